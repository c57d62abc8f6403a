// Stand-in for the library's servers (ad server, game/account server, push server, file host,
// ip-api.com), used by tests and the example: one player account as the stand-in game server holds it.
package standin;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A player account. Fields are read by tests; the server changes them only under its own lock. */
public final class Player {
    public String id = "", phone = "", username = "", nickname = "", email = "", password = "";
    public String question = "", answer = "", imei = "";
    /** This player's own referral code, and the id of the player whose code it entered. */
    public String referralCode = "", referrerId = "";
    /** A phone asked for with SetPhoneNo.php, waiting for SetPhoneNoUser.php. */
    public String pendingPhone = "";
    /** Set by a right ForgetPassAuth.php answer; SetPass.php needs and clears it. */
    public boolean passwordResetAllowed;
    /** Whether the referrer got its reward for this player (MorefiSetReward.php). */
    public boolean referralRewarded;
    /** Values synced with SyncWebData.php (cloud save, scores). */
    public final Map<String, String> data = new LinkedHashMap<>();
    /** Packages reported by addToUserApp.php. */
    public final Set<String> apps = new LinkedHashSet<>();

    @Override
    public String toString() {
        return "Player " + id + " phone=" + phone + " username=" + username + " nickname=" + nickname;
    }
}
