package arp.com.adok.ADokLib.commonsCodecAdok.binary;

import java.io.InputStream;

/**
 * Provides Base64 w/ CRLF encoding and decoding in a streaming
 * fashion (unlimited size). When encoding the default lineLength
 * is 76 characters and the default lineEnding is CRLF, but these
 * can be overridden by using the appropriate constructors.
 *
 * <p>
 * The default behaviour of the Base64InputStream is to DECODE, whereas the default behaviour of the Base64OutputStream is to ENCODE, but this behaviour can be overridden by using a different
 * constructor.
 * </p>
 * <p>
 * This class implements section <cite>6.8. Base64 Content-Transfer-Encoding</cite> from RFC 2045 <cite>Multipurpose Internet Mail Extensions (MIME) Part One: Format of Internet Message Bodies</cite>.
 * </p>
 */
public class Base64InputStream extends BaseNCodecInputStream {

    /**
     * Creates a Base64InputStream such that all data read is Base64-decoded from the original provided InputStream.
     *
     * @param in - the provided InputStream.
     */
    public Base64InputStream(final InputStream in) {
        // Reading decodes by default. Encoding happens only when true is passed explicitly.
        this(in, false);
    }

    /**
     * Creates a Base64InputStream such that all data read is either Base64-encoded or Base64-decoded from the original provided InputStream.
     *
     * @param in
     *            - the provided InputStream.
     * @param doEncode
     *            true if we should encode all data read from us, false if we should decode.
     */
    public Base64InputStream(final InputStream in, final boolean doEncode) {
        // No line settings are passed here, so encoding uses the Base64 defaults: 76-character
        // lines ending with CRLF. The false selects the standard alphabet, not the direction.
        super(in, new Base64(false), doEncode);
    }

    /**
     * Creates a Base64InputStream such that all data read is either Base64-encoded or Base64-decoded from the original provided InputStream.
     *
     * @param in - the provided InputStream.
     * @param doEncode - true if we should encode all data read from us, false if we should decode.
     * @param lineLength
     *            the maximum length of encoded lines. 0 for no chunking
     * @param lineSeparator
     *            the sequence of bytes to use to delimit encoded chunks. Used only when chunking.
     */
    public Base64InputStream(final InputStream in, final boolean doEncode, final int lineLength, final byte[] lineSeparator) {
        // lineLength and lineSeparator go to the codec unchanged. Only doEncode decides the
        // direction.
        super(in, new Base64(lineLength, lineSeparator), doEncode);
    }

}
