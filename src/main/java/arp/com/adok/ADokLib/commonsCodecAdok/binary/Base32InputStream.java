package arp.com.adok.ADokLib.commonsCodecAdok.binary;

import java.io.InputStream;

/**
 * Provides Base32 encoding and decoding in a streaming fashion (unlimited size).
 *
 * <p>
 * The default behaviour of the Base32InputStream is to DECODE, whereas the default behaviour of the Base32OutputStream is to ENCODE, but this behaviour can be overridden by using a different constructor.
 * <p>
 * <p>
 * Note: It is mandatory to close the stream after the last byte has been written to it, otherwise the final padding will be omitted and the resulting data will be incomplete/inconsistent.
 * </p>
 */
public class Base32InputStream extends BaseNCodecInputStream {

    /**
     * Creates a Base32InputStream such that all data read is Base32-decoded from the original provided InputStream.
     *
     * @param in - the provided InputStream.
     */
    public Base32InputStream(final InputStream in) {
        // Reading decodes by default. Encoding happens only when true is passed explicitly.
        this(in, false);
    }

    /**
     * Creates a Base32InputStream such that all data read is either Base32-encoded or Base32-decoded from the original provided InputStream.
     *
     * @param in
     *            - the provided InputStream.
     * @param doEncode
     *            true if we should encode all data read from us, false if we should decode.
     */
    public Base32InputStream(final InputStream in, final boolean doEncode) {
        // The stream passes Base32 its direction but no line settings. Chunking is requested only
        // through the four-argument constructor.
        super(in, new Base32(false), doEncode);
    }

    /**
     * Creates a Base32InputStream such that all data read is either Base32-encoded or Base32-decoded from the original provided InputStream.
     *
     * @param in - the provided InputStream.
     * @param doEncode - true if we should encode all data read from us, false if we should decode.
     * @param lineLength
     *            the maximum length of encoded lines. 0 for no chunking
     * @param lineSeparator
     *            the sequence of bytes to use to delimit encoded chunks. Used only when chunking.
     */
    public Base32InputStream(final InputStream in, final boolean doEncode, final int lineLength, final byte[] lineSeparator) {
        // lineLength and lineSeparator go to the codec unchanged. Only doEncode decides the
        // direction.
        super(in, new Base32(lineLength, lineSeparator), doEncode);
    }

}
