// Stand-in for the library's servers (ad server, game/account server, push server, file host,
// ip-api.com), used by tests and the example: the game/account server's pages under /GamesData/ADok/.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.*;

/**
 * Players, codes, synced data, leaderboards, leagues, rewards, referrals and avatars, in memory.
 * page() answers one request (form/query fields in p) the way its caller in the library parses it,
 * or returns null for a page it does not know. Callers hold no lock; page() takes this object's.
 */
final class GameServer {
    static final class League {
        String id, name;
        long expires;
        final Set<String> members = new LinkedHashSet<>();
        final Map<String, Map<String, String>> data = new LinkedHashMap<>();   // pid -> values synced for the league
        final List<Reward> rewards = new ArrayList<>();
        boolean expired() { return System.currentTimeMillis() >= expires; }
    }

    static final class Reward {
        String id, title;
        int fromRank, toRank;
        final Set<String> takenBy = new HashSet<>();
    }

    /** The SendDataPost pages, as the library names them after /GamesData/ADok/. */
    private static final Set<String> POST_PAGES = new HashSet<>(Arrays.asList(
            "GetLeagueData.php", "SyncWebData.php", "GetWebDataLeader.php", "GetWebMyDataLeader.php",
            "GetWebData.php", "v1.5/RegisterUser.php", "v1.5/CheckPhone.php", "getCodeTaied.php",
            "v1.5/ForgetPassAuth.php", "v1.5/GetPassWithPhone.php", "v1.5/SetPass.php",
            "LoginUserWithUserPass.php", "v1.5/SetPhoneNoUser.php", "v1.5/getMorefiCount.php",
            "v1.5/MorefiSetReward.php", "v1.5/getMorefiCountAll.php", "v1.5/LoginUser.php", "v1.5/LogOut.php",
            "GetDate.php", "GetTime.php", "ChangePass.php", "ChangeNickName.php", "v1.5/SetPhoneNo.php",
            "v1.5/ChangeUsername.php", "GetJoinLeagueData.php", "GetLeagueSavedData.php",
            "SyncWebDataLeague.php", "GetWebDataLeaderLeague.php", "GetWebDataReward.php",
            "SetWebDataReward.php", "v1.5/UploadAvatar.php", "v1.5/CodeMoarefUser.php"));
    private static final SecureRandom RND = new SecureRandom();

    final Map<String, String> apps = new LinkedHashMap<>();       // apiKey -> appId
    final Map<String, Player> players = new LinkedHashMap<>();    // id -> player
    final Map<String, String> codes = new HashMap<>();            // phone -> code last sent
    final Map<String, Integer> resends = new HashMap<>();         // phone -> resends since CheckPhone
    final Map<String, League> leagues = new LinkedHashMap<>();
    final Map<String, byte[]> avatars = new HashMap<>();          // pid -> uploaded JPEG
    private int nextPlayer = 1001, nextLeague = 1, nextReward = 1;

    // ---- wire encoding: the scheme of the library's CryptoHelper --------------------------------

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = MessageDigest.getInstance("MD5").digest("YOUR_SECRET_KEY".getBytes(StandardCharsets.UTF_8));
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, 0, 16));
        return c;
    }

    static String enc(Object text) {
        try {
            byte[] iv = new byte[16];
            RND.nextBytes(iv);
            byte[] e = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, 16 + e.length);
            System.arraycopy(e, 0, all, 16, e.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Null for text that is not in the scheme. */
    static String dec(String text) {
        try {
            byte[] all = Base64.getMimeDecoder().decode(text.trim());
            return new String(cipher(Cipher.DECRYPT_MODE, all).doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) { return null; }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static JSONObject j(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) { throw new IllegalStateException(e); }
        return o;
    }

    // ---- state helpers --------------------------------------------------------------------------

    synchronized String registerApp(String apiKey) {
        return apps.computeIfAbsent(apiKey, k -> String.valueOf(100 + apps.size()));
    }

    Player newPlayer(String imei) {
        Player pl = new Player();
        pl.id = String.valueOf(nextPlayer++);
        pl.nickname = pl.username = "Player" + pl.id;
        pl.referralCode = "M" + pl.id;
        pl.imei = imei == null ? "" : imei;
        players.put(pl.id, pl);
        return pl;
    }

    Player byPhone(String phone) {
        for (Player pl : players.values()) if (!pl.phone.isEmpty() && pl.phone.equals(phone)) return pl;
        return null;
    }

    /** A player named by username or phone. */
    Player byUser(String user) {
        for (Player pl : players.values()) if (user != null && pl.username.equals(user.trim())) return pl;
        return user == null ? null : byPhone(user.trim());
    }

    static boolean validPhone(String ph) { return ph != null && ph.matches("\\+?[0-9]{7,15}"); }

    /** "Sends" a new confirmation code by SMS to phone: the stand-in just remembers it. */
    String sendCode(String phone) {
        String c = String.valueOf(10000 + RND.nextInt(90000));
        codes.put(phone, c);
        return c;
    }

    synchronized String addLeague(String name, long expiresAtMillis) {
        League l = new League();
        l.id = String.valueOf(nextLeague++);
        l.name = name;
        l.expires = expiresAtMillis;
        leagues.put(l.id, l);
        return l.id;
    }

    synchronized String addReward(String leagueId, String title, int fromRank, int toRank) {
        League l = leagues.get(leagueId);
        if (l == null) throw new IllegalArgumentException("no league " + leagueId);
        Reward r = new Reward();
        r.id = String.valueOf(nextReward++);
        r.title = title;
        r.fromRank = fromRank;
        r.toRank = toRank;
        l.rewards.add(r);
        return r.id;
    }

    /** "k_dot_v_htg_..." (the GetWebData format), a JSON object, or a bare value (taken as "score"). */
    static Map<String, String> parseValues(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        s = s.trim();
        try {
            JSONObject o = s.startsWith("{") ? new JSONObject(s) : null;
            for (Iterator<String> it = o == null ? null : o.keys(); it != null && it.hasNext(); ) {
                String k = it.next();
                m.put(k, o.getString(k));
            }
        } catch (JSONException e) { m.clear(); }
        for (String item : m.isEmpty() ? s.split("_htg_") : new String[0]) {
            String[] kv = item.trim().split("_dot_", 2);
            if (kv.length == 2 && !kv[0].isEmpty()) m.put(kv[0], kv[1]);
        }
        if (m.isEmpty() && !s.isEmpty()) m.put("score", s);
        return m;
    }

    static String formatValues(Map<String, String> m) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) sb.append(e.getKey()).append("_dot_").append(e.getValue()).append("_htg_");
        return sb.toString();
    }

    /** Players whose value is a number, best first, as {rank, pid, nickname, username, score}. */
    JSONArray ranking(Map<String, String> pidToScore) {
        List<String[]> rows = new ArrayList<>();
        for (Map.Entry<String, String> e : pidToScore.entrySet())
            if (e.getValue().trim().matches("-?[0-9]+(\\.[0-9]+)?")) rows.add(new String[]{e.getKey(), e.getValue().trim()});
        rows.sort((a, b) -> Double.compare(Double.parseDouble(b[1]), Double.parseDouble(a[1])));
        JSONArray out = new JSONArray();
        for (String[] r : rows) {
            Player pl = players.get(r[0]);
            out.put(j("rank", String.valueOf(out.length() + 1), "pid", r[0], "nickname", pl == null ? "" : pl.nickname,
                    "username", pl == null ? "" : pl.username, "score", r[1]));
        }
        return out;
    }

    JSONArray leagueRanking(League l) {
        Map<String, String> scores = new LinkedHashMap<>();
        for (String pid : l.members)
            if (l.data.containsKey(pid) && l.data.get(pid).containsKey("score")) scores.put(pid, l.data.get(pid).get("score"));
        return ranking(scores);
    }

    static JSONArray slice(JSONArray a, int from, int to) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, from); i < Math.min(a.length(), to); i++) out.put(a.opt(i));
        return out;
    }

    static int indexOfPid(JSONArray a, String pid) {
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optString("pid").equals(pid)) return i;
        return -1;
    }

    static int number(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; }
    }

    static JSONObject account(Player pl, String cTaied) {
        return j("pid", pl.id, "plname", pl.nickname, "plemail", pl.email, "plphone", pl.phone, "username", pl.username,
                "plusername", pl.username, "cTaied", cTaied, "code", pl.referralCode);
    }

    /** Every account key set to mark (the callers' "no player" value), with cTaied. */
    static JSONObject noAccount(String mark, String cTaied) {
        return j("pid", mark, "plname", mark, "plemail", mark, "plphone", mark, "username", mark,
                "plusername", mark, "cTaied", cTaied, "code", mark);
    }

    // ---- pages ----------------------------------------------------------------------------------

    synchronized String page(String page, Map<String, String> p) {
        String imei = p.getOrDefault("imei", ""), phoneno = p.getOrDefault("phoneno", "").trim();
        String name = p.getOrDefault("Name", "").trim();
        switch (page) {   // GET pages of HandleUser and LoginActivity: plain JSON
            case "v1.5/AddUser.php":      // HandleUser: anonymous player, signed h = md5(imei + BRAND + MODEL)
                boolean signed = p.getOrDefault("h", "").equals(md5(imei + p.getOrDefault("BRAND", "") + p.getOrDefault("MODEL", "")));
                return (imei.isEmpty() || !signed ? noAccount("none", "-1") : account(newPlayer(imei), "")).toString();
            case "AddUser.php": {         // LoginActivity: anonymous (phoneno=none) or with phone, e-mail and name
                if (phoneno.isEmpty() || phoneno.equals("none"))
                    return (imei.isEmpty() ? noAccount("none", "-1") : account(newPlayer(imei), "")).toString();
                if (!validPhone(phoneno) || byPhone(phoneno) != null) return noAccount("-1", validPhone(phoneno) ? "-2" : "-3").toString();
                Player pl = newPlayer(imei);
                pl.phone = phoneno;
                pl.email = p.getOrDefault("email", "").replace("none", "");
                pl.nickname = name.isEmpty() ? pl.nickname : name;
                return account(pl, sendCode(phoneno)).toString();
            }
            case "LoginUser.php": {       // LoginActivity: a code for a known phone
                Player pl = byPhone(phoneno);
                if (pl == null) return noAccount("-1", "-3").toString();
                pl.imei = imei;
                return account(pl, sendCode(phoneno)).toString();
            }
            case "updateUser.php": {      // LoginActivity: phone, e-mail and name for the current player
                Player pl = players.get(p.getOrDefault("playerId", "")), other = byPhone(phoneno);
                // sent with no player id ("" or "-1"): the device's player, the last one holding its imei
                if (pl == null && !imei.isEmpty()) for (Player x : players.values()) if (x.imei.equals(imei)) pl = x;
                if (pl == null || !validPhone(phoneno)) return noAccount("-1", "-3").toString();
                if (other != null && other != pl) return noAccount("-1", "-2").toString();
                pl.phone = phoneno;
                pl.email = p.getOrDefault("email", "");
                pl.nickname = name.isEmpty() ? pl.nickname : name;
                return account(pl, sendCode(phoneno)).toString();
            }
            case "reqCode.php": {         // LoginActivity: send the code again
                Player pl = players.get(p.getOrDefault("pid", ""));
                String ph = validPhone(p.get("phone")) || pl == null ? p.getOrDefault("phone", "").trim() : pl.phone;
                if (!validPhone(ph)) return j("cTaied", "-3").toString();
                if (!codes.containsKey(ph) && byPhone(ph) == null) return j("cTaied", "-2").toString();
                return j("cTaied", sendCode(ph)).toString();
            }
            case "addToUserApp.php": {    // LoginActivity: the player's share (referral) code
                Player pl = players.get(p.getOrDefault("playerId", ""));
                if (pl == null || !apps.containsKey(p.getOrDefault("apiKey", ""))) return j("shareCode", "-1").toString();
                pl.apps.add(p.getOrDefault("pkgName", ""));
                return j("shareCode", pl.referralCode).toString();
            }
            default:
                break;
        }
        if (!POST_PAGES.contains(page)) return null;
        // SendDataPost pages. A plain "-1" is the failure every caller knows; "data" comes encoded.
        if (!apps.containsKey(p.getOrDefault("apikey", "")))
            return page.equals("GetLeagueSavedData.php") ? enc("fail:appNotFound") : "-1";
        Player me = players.get(p.getOrDefault("playerId", ""));
        String data = p.containsKey("data") ? dec(p.get("data")) : null;
        if (p.containsKey("data") && data == null) return "-1";
        League league = leagues.get(p.getOrDefault("lId", p.getOrDefault("leagueId", "")));

        switch (page) {
            case "SyncWebData.php":
                if (me == null || data == null) return "-1";
                me.data.putAll(parseValues(data));
                return "1";
            case "GetWebData.php":
                return me == null ? "-1" : me.data.isEmpty() ? "none" : enc(formatValues(me.data));
            case "GetWebDataLeader.php":        // data: the key ranked; per rows a page; pages count from 1
            case "GetWebMyDataLeader.php": {    // my row and up to "per" rows on each side
                if (data == null) return "-1";
                Map<String, String> scores = new LinkedHashMap<>();
                for (Player pl : players.values()) if (pl.data.containsKey(data.trim())) scores.put(pl.id, pl.data.get(data.trim()));
                JSONArray all = ranking(scores);
                if (page.equals("GetWebMyDataLeader.php")) {
                    int at = me == null ? -1 : indexOfPid(all, me.id), per = Math.max(0, number(p.getOrDefault("per", ""), 0));
                    return at < 0 ? "-1" : enc(slice(all, at - per, at + per + 1));
                }
                int per = Math.max(1, number(p.getOrDefault("per", ""), 10)), pg = Math.max(1, number(p.getOrDefault("page", ""), 1));
                int pages = (all.length() + per - 1) / per;
                return pg > pages ? "-1" : enc(pages + "_htg_" + slice(all, (pg - 1) * per, pg * per));
            }
            case "v1.5/CheckPhone.php": {       // l=1: login (phone must be known), else registration (must not be)
                if (data == null) return "-1";
                String ph = data.trim();
                boolean login = "1".equals(p.get("l")), known = byPhone(ph) != null;
                String c = !validPhone(ph) || (login && !known) ? "-3" : !login && known ? "-2" : null;
                if (c == null) resends.remove(ph);
                return enc(j("cTaied", c == null ? sendCode(ph) : c));
            }
            case "getCodeTaied.php": {          // resend to the phone CheckPhone had; up to 3 times
                String ph = p.getOrDefault("phone", "").trim();
                if (!codes.containsKey(ph)) return enc(j("cTaied", "-2"));
                return enc(j("cTaied", resends.merge(ph, 1, Integer::sum) > 3 ? "-4" : sendCode(ph)));
            }
            case "v1.5/RegisterUser.php": {     // data "phone" (after CheckPhone's code) or "phone:pass:question:answer"
                if (data == null) return "-1";
                boolean withPass = "1".equals(p.get("withPass"));
                String[] f = data.split(":", 4);
                String ph = f[0].trim();
                String c = !validPhone(ph) ? "-3" : byPhone(ph) != null ? "-2" : withPass && (f.length < 4 || f[1].isEmpty()) ? "-3"
                        : !withPass && !codes.containsKey(ph) ? "-4" : null;
                if (c != null) return enc(noAccount("none", c));
                Player pl = me != null && me.phone.isEmpty() ? me : newPlayer(imei);   // the anonymous player becomes it
                pl.phone = ph;
                if (withPass) { pl.password = f[1]; pl.question = f[2]; pl.answer = f[3]; }
                return enc(account(pl, withPass ? sendCode(ph) : codes.get(ph)));
            }
            case "v1.5/LoginUser.php": {        // withPass=1: "phone:pass"; else "phone" or "phone:code", after a code was sent
                if (data == null) return "-1";
                boolean withPass = "1".equals(p.get("withPass"));
                String[] f = data.split(":", 2);
                Player pl = byPhone(f[0].trim());
                if (pl == null) return enc(noAccount("none", "-2"));
                String code = codes.get(pl.phone);
                boolean ok = withPass ? f.length == 2 && !pl.password.isEmpty() && pl.password.equals(f[1])
                        : code != null && (f.length < 2 || f[1].trim().equals(code));
                if (!ok) return enc(noAccount("none", "-3"));
                pl.imei = imei;
                return enc(account(pl, withPass ? "1" : code));
            }
            case "LoginUserWithUserPass.php": { // data "user:pass:sms" (user: username or phone; sms "1" sends a code)
                if (data == null) return "-1";
                String[] f = data.split(":");
                Player pl = byUser(f[0]);
                if (pl == null) return enc(noAccount("none", "-2"));
                if (f.length < 2 || pl.password.isEmpty() || !pl.password.equals(f[1])) return enc(noAccount("none", "-3"));
                pl.imei = imei;
                return enc(account(pl, f.length > 2 && f[2].equals("1") && !pl.phone.isEmpty() ? sendCode(pl.phone) : "1"));
            }
            case "v1.5/LogOut.php":             // a registered player leaves; the device gets a new anonymous one
                return enc(me == null || me.phone.isEmpty() ? noAccount("none", "-1") : account(newPlayer(imei), ""));
            case "v1.5/ForgetPassAuth.php": {
                Player pl = byUser(p.get("username"));
                boolean ok = pl != null && !pl.question.isEmpty() && pl.question.equals(p.getOrDefault("q", ""))
                        && pl.answer.trim().equalsIgnoreCase(p.getOrDefault("answer", "").trim());
                if (pl != null) pl.passwordResetAllowed = ok;
                return enc(ok ? "1" : "-1");
            }
            case "v1.5/GetPassWithPhone.php": { // the password goes to the phone by SMS
                Player pl = byPhone(phoneno);
                return enc(pl != null && !pl.password.isEmpty() ? "1" : "-1");
            }
            case "v1.5/SetPass.php": {          // only after a right ForgetPassAuth for that user
                Player pl = byUser(p.get("username"));
                String pass = p.getOrDefault("pass", "");
                if (pl == null || !pl.passwordResetAllowed || pass.isEmpty()) return enc("-1");
                pl.password = pass;
                pl.passwordResetAllowed = false;
                return enc("1");
            }
            case "ChangePass.php": {            // data "old:new:pid"
                int a = data == null ? -1 : data.indexOf(':'), b = data == null ? -1 : data.lastIndexOf(':');
                if (a < 0 || a == b) return "-1";
                Player pl = players.get(data.substring(b + 1));
                String newPass = data.substring(a + 1, b);
                String r = pl == null ? "-1" : !pl.password.equals(data.substring(0, a)) ? "-2" : newPass.isEmpty() ? "-3" : "1";
                if (r.equals("1")) pl.password = newPass;
                return enc(j("result", r));
            }
            case "ChangeNickName.php": {        // data "nickname:pid"
                if (data == null || data.indexOf(':') < 0) return "-1";
                Player pl = players.get(data.substring(data.lastIndexOf(':') + 1));
                String nick = data.substring(0, data.lastIndexOf(':')).trim();
                String r = pl == null ? "-1" : nick.isEmpty() ? "-2" : "1";
                if (r.equals("1")) pl.nickname = nick;
                return enc(j("result", r));
            }
            case "v1.5/ChangeUsername.php": {
                String u = p.getOrDefault("username", "").trim();
                Player other = byUser(u);
                String r = me == null ? "-1" : u.isEmpty() ? "-3" : other != null && other != me ? "-2" : "1";
                if (r.equals("1")) me.username = u;
                return enc(r);
            }
            case "v1.5/SetPhoneNo.php": {       // a code to the new phone; SetPhoneNoUser.php then sets it
                Player other = byPhone(phoneno);
                String c = me == null ? "-3" : !validPhone(phoneno) ? "-1" : other != null && other != me ? "-2" : null;
                if (c == null) me.pendingPhone = phoneno;
                return enc(j("cTaied", c == null ? sendCode(phoneno) : c));
            }
            case "v1.5/SetPhoneNoUser.php": {
                if (me == null) return enc(j("plphone", "", "cTaied", "-3"));
                Player other = byPhone(phoneno);
                if (other != null && other != me) return enc(j("plphone", me.phone, "cTaied", "-2"));
                if (phoneno.isEmpty() || !phoneno.equals(me.pendingPhone)) return enc(j("plphone", me.phone, "cTaied", "-4"));
                me.phone = phoneno;
                me.pendingPhone = "";
                return enc(j("plphone", me.phone, "cTaied", codes.get(phoneno)));
            }
            case "v1.5/CodeMoarefUser.php": {   // enter another player's referral code, once
                Player owner = null;
                for (Player pl : players.values()) if (pl.referralCode.equalsIgnoreCase(p.getOrDefault("code", "").trim())) owner = pl;
                String r = me == null || owner == null ? "-1" : owner == me ? "-3" : !me.referrerId.isEmpty() ? "-2" : "1";
                if (r.equals("1")) me.referrerId = owner.id;
                return enc(r);
            }
            case "v1.5/getMorefiCount.php":     // players referred and not yet rewarded
            case "v1.5/getMorefiCountAll.php":  // all players referred
            case "v1.5/MorefiSetReward.php": {  // rewards the unrewarded ones; answers how many
                if (me == null) return enc("-1");
                int n = 0;
                for (Player pl : players.values()) {
                    if (!pl.referrerId.equals(me.id) || (pl.referralRewarded && !page.endsWith("All.php"))) continue;
                    n++;
                    if (page.endsWith("SetReward.php")) pl.referralRewarded = true;
                }
                return enc(String.valueOf(n));
            }
            case "GetDate.php":
                return "ok:" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            case "GetTime.php":
                return "ok:" + new SimpleDateFormat("HH:mm:ss").format(new Date());
            case "v1.5/UploadAvatar.php": {
                byte[] img;
                try { img = Base64.getMimeDecoder().decode(p.getOrDefault("avatar", "")); } catch (IllegalArgumentException e) { img = new byte[0]; }
                if (me == null || img.length == 0) return "-1";
                avatars.put(me.id, img);
                return "1";
            }
            case "GetLeagueData.php": {         // tp "1": running leagues only
                JSONArray a = new JSONArray();
                for (League l : leagues.values())
                    if (!"1".equals(p.get("tp")) || !l.expired())
                        a.put(j("lId", l.id, "name", l.name, "expire", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(l.expires)),
                                "expired", l.expired() ? "1" : "0", "joined", me != null && l.members.contains(me.id) ? "1" : "0",
                                "members", String.valueOf(l.members.size()), "rewards", String.valueOf(l.rewards.size())));
                return enc(a);
            }
            case "GetJoinLeagueData.php":
                return enc(league == null ? "fail:NotFound" : league.expired() ? "fail:Expired" : me == null ? "fail:NoPlayer"
                        : !league.members.add(me.id) ? "fail:Already" : "ok");
            case "GetLeagueSavedData.php": {    // the player's values for the league, as GetWebData.php gives them
                Map<String, String> d = league == null || me == null ? null : league.data.get(me.id);
                return enc(d == null || d.isEmpty() ? "fail:NoDataFound" : formatValues(d));
            }
            case "SyncWebDataLeague.php":       // values for a joined, running league; its board ranks "score"
                if (league == null || me == null || data == null) return "-1";
                if (league.expired()) return "-2";
                if (!league.members.contains(me.id)) return "0";
                league.data.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).putAll(parseValues(data));
                return "1";
            case "GetWebDataLeaderLeague.php": {   // myCount: how many rows (all when not a number > 0)
                if (league == null) return "-1";
                int n = number(p.getOrDefault("myCount", ""), 0);
                return enc(n > 0 ? slice(leagueRanking(league), 0, n) : leagueRanking(league));
            }
            case "GetWebDataReward.php": {
                if (league == null) return "-1";
                int at = me == null ? -1 : indexOfPid(leagueRanking(league), me.id);
                JSONArray a = new JSONArray();
                for (Reward r : league.rewards)
                    a.put(j("rewardId", r.id, "leagueId", league.id, "title", r.title, "fromRank", String.valueOf(r.fromRank),
                            "toRank", String.valueOf(r.toRank), "myRank", String.valueOf(at + 1),
                            "taken", me != null && r.takenBy.contains(me.id) ? "1" : "0"));
                return enc(a);
            }
            case "SetWebDataReward.php": {      // take a reward the player's league rank earns, once
                Reward r = null;
                for (Reward x : league == null ? new ArrayList<Reward>() : league.rewards) if (x.id.equals(p.get("rewardId"))) r = x;
                if (r == null || me == null) return "-1";
                if (r.takenBy.contains(me.id)) return "-2";
                int rank = indexOfPid(leagueRanking(league), me.id) + 1;
                if (rank == 0 || rank < r.fromRank || rank > r.toRank) return "-1";
                r.takenBy.add(me.id);
                return "1";
            }
            default:
                return null;
        }
    }
}
