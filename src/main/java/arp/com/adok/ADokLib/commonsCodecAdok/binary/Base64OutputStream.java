package arp.com.adok.ADokLib.commonsCodecAdok.binary;

import java.io.OutputStream;

/**
 * Provides Base64 w/ CRLF encoding and decoding in a streaming fashion (unlimited size). When encoding the default lineLength is 76 characters and the default lineEnding is CRLF, but these can
 * be overridden by using the appropriate constructors.
 *
 * <p>
 * The default behaviour of the Base64OutputStream is to ENCODE, whereas the default behaviour of the Base64InputStream is to DECODE. But this behaviour can be overridden by using a different
 * constructor.
 * </p>
 * <p>
 * This class implements section <cite>6.8. Base64 Content-Transfer-Encoding</cite> from RFC 2045 <cite>Multipurpose Internet Mail Extensions (MIME) Part One: Format of Internet Message Bodies</cite>.
 * </p>
 */
public class Base64OutputStream extends BaseNCodecOutputStream {

    /**
     * Creates a Base64OutputStream such that all data written is Base64-encoded to the original provided OutputStream.
     *
     * @param out - the OutputStream to decode/encode the data to
     */
    public Base64OutputStream(final OutputStream out) {
        // Writing encodes by default. The output is complete only after close(), because flush()
        // never sends the end-of-input signal that lets the codec emit its final padding.
        this(out, true);
    }

    /**
     * Creates a Base64OutputStream such that all data written is either Base64-encoded or Base64-decoded to the original provided OutputStream.
     *
     * @param out - the OutputStream to decode/encode the data to
     * @param doEncode
     *            true if we should encode all data written to us, false if we should decode.
     */
    public Base64OutputStream(final OutputStream out, final boolean doEncode) {
        // No line settings are passed here, so encoding uses the Base64 defaults: 76-character
        // lines ending with CRLF.
        super(out, new Base64(false), doEncode);
    }

    /**
     * Creates a Base64OutputStream such that all data written is either Base64-encoded or Base64-decoded to the original provided OutputStream, specifying a line length and a line separator.
     *
     * @param out               - the OutputStream to decode/encode the data to
     * @param doEncode          true if we should encode all data written to us, false if we should decode.
     * @param lineLength        the maximum length of encoded lines. 0 for no chunking
     * @param lineSeparator     the sequence of bytes to use to delimit encoded chunks. Used only when chunking.
     */
    public Base64OutputStream(final OutputStream out, final boolean doEncode, final int lineLength, final byte[] lineSeparator) {
        // lineLength and lineSeparator go to the codec unchanged. Only doEncode decides the
        // direction.
        super(out, new Base64(lineLength, lineSeparator), doEncode);
    }

}
