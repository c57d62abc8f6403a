package arp.com.adok.ADokLib.commonsCodecAdok.binary;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Superclass for Base-N output streams.
 */
public class BaseNCodecOutputStream extends FilterOutputStream {

    private final boolean doEncode;
    private final BaseNCodec baseNCodec;
    /**
     * write(int) and eof() both reuse this buffer, so calls on one stream must not overlap.
     */
    private final byte[] singleByte = new byte[1];
    /**
     * The codec state persists across all writes and is never reset, so one stream instance
     * handles exactly one continuous input.
     */
    private final BaseNCodec.Context context = new BaseNCodec.Context();

    /**
     * Creates a BaseNCodecOutputStream such that all data written is either Base-N encoded or decoded depending upon the specified codec.
     *
     * @param out OutputStream to wrap.
     * @param basenCodec the BaseNCodec
     * @param doEncode true if we should encode all data written to us, false if we should decode.
     */
    public BaseNCodecOutputStream(final OutputStream out, final BaseNCodec basenCodec, final boolean doEncode) {
        super(out);
        this.baseNCodec = basenCodec;
        this.doEncode = doEncode;
    }

    @Override
    public void write(int i) throws IOException {
        // Only the low 8 bits of i are kept. For example, 0x141 is written as 0x41.
        singleByte[0] = (byte) i;
        write(singleByte, 0, 1);
    }

    /** {@inheritDoc} */
    @Override
    public void write(final byte[] b, final int offset, final int len) throws IOException {
        // A len of 0 passes the checks but never reaches the codec or the wrapped stream.
        if (b == null) {
            throw new NullPointerException();
        } else if (offset < 0 || len < 0) {
            throw new IndexOutOfBoundsException();
        } else if (offset > b.length || offset + len > b.length) {
            throw new IndexOutOfBoundsException();
        } else if (len > 0) {
            if (doEncode) {
                baseNCodec.encode(b, offset, len, context);
            } else {
                baseNCodec.decode(b, offset, len, context);
            }
            // Whatever this chunk produced is forwarded immediately, but the wrapped stream itself
            // is not flushed.
            flush(false);
        }
    }

    /**
     * Flushes this output stream and forces any buffered output bytes
     * to be written out to the stream. If propagate is true, the wrapped
     * stream will also be flushed.
     *
     * @param propagate boolean flag to indicate whether the wrapped OutputStream
     *                  should also be flushed.
     * @throws java.io.IOException If an I/O error occurs.
     */
    private void flush(final boolean propagate) throws IOException {
        // Only the bytes the codec already has ready are drained. An incomplete input group stays
        // in the context until more data or eof() arrives.
        int avail = baseNCodec.available(context);
        if (avail > 0) {
            byte[] buf = new byte[avail];
            int c = baseNCodec.readResults(buf, 0, avail, context);
            if (c > 0) {
                out.write(buf, 0, c);
            }
        }
        if (propagate) {
            out.flush();
        }
    }

    /**
     * Flushes this output stream and forces any buffered output bytes
     * to be written out to the stream.
     *
     * @throws java.io.IOException If an I/O error occurs.
     */
    @Override
    public void flush() throws IOException {
        flush(true);
    }

    /**
     * Closes this output stream, flushes it, and closes the wrapped OutputStream.
     *
     * @throws java.io.IOException If an I/O error occurs.
     */
    @Override
    public void close() throws IOException {
        // Notify the BaseNCodec of EOF by passing a negative value.
        eof();
        // Flushing must follow eof() so the trailing output it produces reaches the wrapped stream
        // before that stream is closed.
        flush();
        out.close();
    }

    /**
     * Handles any necessary separators and trailers during encoding
     * (if applicable). This method will be invoked when this instance
     * is closed.
     *
     * @throws java.io.IOException if an I/O error occurs in this stream.
     */
    public void eof() throws IOException {
        // Notify encoder of EOF (-1).
        if (doEncode) {
            baseNCodec.encode(singleByte, 0, -1, context);
        } else {
            baseNCodec.decode(singleByte, 0, -1, context);
        }

    }
}
