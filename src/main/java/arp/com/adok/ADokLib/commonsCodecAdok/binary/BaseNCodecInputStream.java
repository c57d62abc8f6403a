package arp.com.adok.ADokLib.commonsCodecAdok.binary;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Superclass for Base-N input streams.
 */
public class BaseNCodecInputStream extends FilterInputStream {

    private final boolean doEncode;
    private final BaseNCodec baseNCodec;
    private final byte[] singleByte = new byte[1];
    /**
     * Holds the bytes read from the wrapped stream before they are handed to the codec.
     */
    private final byte[] inBuffer = new byte[8192];
    /**
     * The context lives as long as the stream. Once the input has ended, the stream cannot be
     * restarted.
     */
    private final BaseNCodec.Context context = new BaseNCodec.Context();

    /**
     * Creates a BaseNCodecInputStream such that all data read is either Base-N encoded or decoded depending upon the specified codec.
     *
     * @param in InputStream to wrap.
     * @param baseNCodec the BaseNCodec
     * @param doEncode true if we should encode all data read from us, false if we should decode.
     */
    public BaseNCodecInputStream(final InputStream in, final BaseNCodec baseNCodec, final boolean doEncode) {
        super(in);
        this.baseNCodec = baseNCodec;
        this.doEncode = doEncode;
    }

    /**
     * Reads one byte.
     *
     * @return the byte as an int in the range 0-255, or -1 at the end of the stream.
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public int read() throws IOException {
        // read(byte[], int, int) gives at least one byte or EOF for a non-empty request.
        return read(singleByte, 0, 1) == BaseNCodec.EOF ? BaseNCodec.EOF : singleByte[0] & 0xff;
    }

    /**
     * Reads up to len converted bytes into b, starting at offset. Blocks until at least one byte is available or the end of the stream is reached.
     *
     * @return the number of bytes read, or -1 at the end of the stream.
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public int read(final byte[] b, final int offset, final int len) throws IOException {
        // These checks follow the InputStream contract. A len of 0 returns before the wrapped
        // stream is touched.
        if (b == null) {
            throw new NullPointerException();
        } else if (offset < 0 || len < 0) {
            throw new IndexOutOfBoundsException();
        } else if (offset > b.length || offset + len > b.length) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }
        // Output left over from earlier input is served before any more is read.
        int readLen = baseNCodec.readResults(b, offset, len, context);
        // A chunk of input can produce no output, e.g. a line separator while decoding, so keep
        // feeding the codec until it has output or has seen the end. A -1 from the wrapped stream
        // is passed on as the end-of-input signal.
        while (readLen == 0) {
            // The buffer is not empty, so c is at least 1 or -1. A -1 sets eof, and then
            // readResults returns EOF, which ends the loop.
            final int c = in.read(inBuffer);
            if (doEncode) {
                baseNCodec.encode(inBuffer, 0, c, context);
            } else {
                baseNCodec.decode(inBuffer, 0, c, context);
            }
            readLen = baseNCodec.readResults(b, offset, len, context);
        }
        // This is a positive count, or EOF.
        return readLen;
    }
}
