package arp.com.adok.ADokLib.commonsCodecAdok.binary;

/**
 * Base64 codec as described in RFC 2045 (MIME): encoded output is padded with '=' and, by default, broken into lines of 76 characters, each ending with CRLF.
 */
public class Base64 extends BaseNCodec {

    /**
     * A character's position in this string is the 6-bit value it encodes.
     */
    private static final String STANDARD_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /**
     * Only the last two characters differ from STANDARD_ALPHABET. A URL-safe decoder therefore
     * skips '+' and '/' as bytes outside its alphabet.
     */
    private static final String URL_SAFE_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final int MIME_CHUNK_SIZE = 76;
    /**
     * This array is shared by every instance, and putSeparator only reads it.
     */
    private static final byte[] CHUNK_SEPARATOR = {'\r', '\n'};

    /**
     * Creates a Base64 codec with the default line settings: 76-character lines ending with CRLF.
     *
     * @param urlSafe true to use '-' and '_' instead of '+' and '/' (the URL-safe alphabet of RFC 4648).
     */
    public Base64(final boolean urlSafe) {
        // Each character carries 6 bits, and output is padded to blocks of 4 characters, which is
        // 24 bits or 3 input bytes.
        super(6, 4, urlSafe ? URL_SAFE_ALPHABET : STANDARD_ALPHABET, MIME_CHUNK_SIZE, CHUNK_SEPARATOR);
    }

    /**
     * Creates a Base64 codec with the standard alphabet.
     *
     * @param lineLength the maximum length of encoded lines. 0 for no chunking
     * @param lineSeparator the sequence of bytes to use to delimit encoded chunks. Used only when chunking.
     */
    public Base64(final int lineLength, final byte[] lineSeparator) {
        super(6, 4, STANDARD_ALPHABET, lineLength, lineSeparator);
    }
}
