package arp.com.adok.ADokLib.commonsCodecAdok.binary;

/**
 * Base32 codec as described in RFC 4648: encoded output is padded with '=' to a multiple of 8 characters.
 */
public class Base32 extends BaseNCodec {

    /**
     * A character's position in this string is the 5-bit value it encodes.
     */
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final String HEX_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUV";

    /**
     * Creates a Base32 codec that does not break its output into lines.
     *
     * @param useHex true to use the "Extended Hex" alphabet of RFC 4648 instead of the standard one.
     */
    public Base32(final boolean useHex) {
        // Each character carries 5 bits, and output is padded to blocks of 8 characters, which is
        // 40 bits or 5 input bytes. A line length of 0 turns off chunking, so the null separator
        // is never read.
        super(5, 8, useHex ? HEX_ALPHABET : ALPHABET, 0, null);
    }

    /**
     * Creates a Base32 codec with the standard alphabet.
     *
     * @param lineLength the maximum length of encoded lines. 0 for no chunking
     * @param lineSeparator the sequence of bytes to use to delimit encoded chunks. Used only when chunking.
     */
    public Base32(final int lineLength, final byte[] lineSeparator) {
        // A lineLength of 0 or less turns off chunking. A positive lineLength needs a non-null
        // lineSeparator.
        super(5, 8, ALPHABET, lineLength, lineSeparator);
    }
}
