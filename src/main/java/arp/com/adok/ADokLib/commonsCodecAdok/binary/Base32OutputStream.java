package arp.com.adok.ADokLib.commonsCodecAdok.binary;

import java.io.OutputStream;

/**
 * Provides Base32 encoding and decoding in a streaming fashion (unlimited size).
 *
 * <p>
 * The default behaviour of the Base32OutputStream is to ENCODE, whereas the default behaviour of the Base32InputStream is to DECODE. But this behaviour can be overridden by using a different
 * constructor.
 * </p>
 *
 * <p>
 * Note: It is mandatory to close the stream after the last byte has been written to it, otherwise the final padding will be omitted and the resulting data will be incomplete/inconsistent.
 * </p>
 */
public class Base32OutputStream extends BaseNCodecOutputStream {

    /**
     * Creates a Base32OutputStream such that all data written is Base32-encoded to the original provided OutputStream.
     *
     * @param out - the OutputStream to decode/encode the data to
     */
    public Base32OutputStream(final OutputStream out) {
        // Writing encodes by default. The output is complete only after close(), because flush()
        // never sends the end-of-input signal that lets the codec emit its final block.
        this(out, true);
    }

    /**
     * Creates a Base32OutputStream such that all data written is either Base32-encoded or Base32-decoded to the original provided OutputStream.
     *
     * @param out - the OutputStream to decode/encode the data to
     * @param doEncode
     *            true if we should encode all data written to us, false if we should decode.
     */
    public Base32OutputStream(final OutputStream out, final boolean doEncode) {
        // No line settings are passed here. Chunking is requested only through the four-argument
        // constructor.
        super(out, new Base32(false), doEncode);
    }

    /**
     * Creates a Base32OutputStream such that all data written is either Base32-encoded or Base32-decoded to the original provided OutputStream, specifying a line length and a line separator.
     *
     * @param out               - the OutputStream to decode/encode the data to
     * @param doEncode          true if we should encode all data written to us, false if we should decode.
     * @param lineLength        the maximum length of encoded lines. 0 for no chunking
     * @param lineSeparator     the sequence of bytes to use to delimit encoded chunks. Used only when chunking.
     */
    public Base32OutputStream(final OutputStream out, final boolean doEncode, final int lineLength, final byte[] lineSeparator) {
        // lineLength and lineSeparator go to the codec unchanged. Only doEncode decides the
        // direction.
        super(out, new Base32(lineLength, lineSeparator), doEncode);
    }

}
