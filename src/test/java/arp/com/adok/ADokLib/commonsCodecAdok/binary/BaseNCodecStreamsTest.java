/*
 * Round-trips a fixed block of random bytes through the Base64 and Base32 stream wrappers. Bytes
 * go out through an output stream in 7-byte writes and come back through the matching input stream
 * in 1000-byte reads. Two tests flip the wrappers with a boolean flag, so the input stream encodes
 * and the output stream decodes. DATA is filled once from seed 42, so every run sees the same
 * bytes.
 */
package arp.com.adok.ADokLib.commonsCodecAdok.binary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.Test;

public class BaseNCodecStreamsTest {

    // Large enough that decoding needs several reads from the wrapped stream.
    private static final byte[] DATA = new byte[10000];

    static {
        new Random(42).nextBytes(DATA);
    }

    @Test
    public void base64EncodesMimeLinesAndDecodesBack() throws IOException {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        writeInPieces(new Base64OutputStream(encoded), DATA);

        // The JDK MIME encoder also writes 76-character lines separated by CRLF, but without the
        // CRLF after the last line.
        String expected = java.util.Base64.getMimeEncoder().encodeToString(DATA) + "\r\n";
        // 10000 bytes give 13336 Base64 characters: 175 full lines of 76 plus one line of 36. The
        // stream must match that character for character, including the closing CRLF.
        assertEquals(expected, encoded.toString("US-ASCII"));

        assertArrayEquals(DATA, readAll(new Base64InputStream(new ByteArrayInputStream(encoded.toByteArray()))));
    }

    @Test
    public void base32RoundTrip() throws IOException {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        writeInPieces(new Base32OutputStream(encoded), DATA);

        assertArrayEquals(DATA, readAll(new Base32InputStream(new ByteArrayInputStream(encoded.toByteArray()))));
    }

    @Test
    public void inputStreamEncodes() throws IOException {
        // RFC 4648 test vector, read one byte at a time.
        InputStream in = new Base32InputStream(new ByteArrayInputStream("foobar".getBytes(StandardCharsets.US_ASCII)), true);
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1; c = in.read()) {
            sb.append((char) c);
        }
        assertEquals("MZXW6YTBOI======", sb.toString());
    }

    @Test
    public void outputStreamDecodes() throws IOException {
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        // The MIME text is written in 7-byte pieces, so writes split 4-character groups and CRLF
        // line breaks.
        writeInPieces(new Base64OutputStream(decoded, false), java.util.Base64.getMimeEncoder().encode(DATA));

        assertArrayEquals(DATA, decoded.toByteArray());
    }

    /** Writes data in odd-sized pieces so that encoding groups span several writes, then closes. */
    private static void writeInPieces(OutputStream out, byte[] data) throws IOException {
        // 10000 bytes make 1428 pieces of 7 and a last piece of 4; Math.min keeps that last write
        // inside the array.
        for (int i = 0; i < data.length; i += 7) {
            out.write(data, i, Math.min(7, data.length - i));
        }
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buf = new byte[1000];
        // A read may return fewer bytes than asked, so only c bytes are copied; -1 ends the loop.
        for (int c = in.read(buf, 0, buf.length); c != -1; c = in.read(buf, 0, buf.length)) {
            result.write(buf, 0, c);
        }
        return result.toByteArray();
    }
}
