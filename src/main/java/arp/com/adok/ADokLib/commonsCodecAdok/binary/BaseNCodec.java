package arp.com.adok.ADokLib.commonsCodecAdok.binary;

import java.util.Arrays;

/**
 * Superclass for Base-N codecs used by the Base-N streams.
 *
 * <p>
 * Input is handed to {@link #encode} or {@link #decode} in pieces of any size, each time with the same {@link Context}, which keeps the unfinished bits and the output not yet read. A negative
 * inAvail marks the end of input. The output is collected with {@link #readResults}.
 * </p>
 * <p>
 * Encoded output is padded with '=' to a whole block and, if a line length is set, broken into lines of at most that many characters, each ending with the line separator (the last line too).
 * Decoding skips bytes outside the alphabet, such as line separators, and stops at the first '='.
 * </p>
 */
public abstract class BaseNCodec {

    /** Returned by readResults once the input has ended and all output has been read. */
    static final int EOF = -1;

    /**
     * This is the first size of the output buffer. put doubles it whenever it is full, e.g. 8192
     * to 16384.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;
    private static final byte PAD = '=';

    /**
     * State of one continuous encoding or decoding run.
     */
    static class Context {
        /** Input bits not yet turned into output; only the low {@code bits} bits are kept. */
        int bitWorkArea;
        /**
         * The number of valid bits in bitWorkArea. It stays below bitsPerChar after each encoded
         * byte and below 8 after each decoded character.
         */
        int bits;
        /** Characters written in the current encoded block, so the last block can be padded. */
        int modulus;
        /** Characters written on the current encoded line. */
        int currentLinePos;
        /** Output not yet read lies in buffer[readPos, pos). */
        byte[] buffer;
        int pos;
        int readPos;
        /** Set by the end of input, or when decoding by a pad character. Later input is ignored. */
        boolean eof;
    }

    private final int bitsPerChar;
    private final int charsPerBlock;
    private final byte[] encodeTable;
    private final byte[] decodeTable = new byte[128];
    private final int lineLength;
    private final byte[] lineSeparator;

    /**
     * @param bitsPerChar number of input bits each encoded character carries
     * @param charsPerBlock number of characters the encoded output is padded to a multiple of
     * @param alphabet the 2^bitsPerChar encoding characters, in order
     * @param lineLength the maximum length of encoded lines. 0 or less for no chunking
     * @param lineSeparator the sequence of bytes to use to delimit encoded chunks. Used only when chunking.
     */
    BaseNCodec(final int bitsPerChar, final int charsPerBlock, final String alphabet, final int lineLength, final byte[] lineSeparator) {
        this.bitsPerChar = bitsPerChar;
        this.charsPerBlock = charsPerBlock;
        this.lineLength = lineLength;
        this.lineSeparator = lineSeparator;
        // The alphabet length must be a power of two (2^bitsPerChar), because encode masks indices
        // with length - 1.
        encodeTable = new byte[alphabet.length()];
        // This fill must come before the loop, so that every byte outside the alphabet stays -1.
        Arrays.fill(decodeTable, (byte) -1);
        for (int i = 0; i < encodeTable.length; i++) {
            encodeTable[i] = (byte) alphabet.charAt(i);
            decodeTable[encodeTable[i]] = (byte) i;
        }
    }

    /**
     * Encodes inAvail bytes of in, starting at inPos. A negative inAvail signals the end of input: the remaining bits, the padding and, when chunking, the final line separator are written.
     */
    void encode(final byte[] in, final int inPos, final int inAvail, final Context context) {
        // eof is never reset, so a Context serves one run only. Later calls do nothing.
        if (context.eof) {
            return;
        }
        if (inAvail < 0) {
            context.eof = true;
            // Example for Base64 with one input byte: one character uses the top 6 bits and leaves
            // bits = 2. Those 2 bits are shifted left by 4 to make the second character, and
            // modulus = 2 then brings two '='.
            if (context.bits > 0) {
                // Fill the last character with zero bits.
                putChar(encodeTable[(context.bitWorkArea << (bitsPerChar - context.bits)) & (encodeTable.length - 1)], context);
            }
            // Each putChar advances modulus, so this loop stops at a block boundary. Nothing is
            // added when the output already fills whole blocks.
            while (context.modulus != 0) {
                putChar(PAD, context);
            }
            // If the last line is exactly full, putChar has already written its separator and
            // reset currentLinePos, so no second separator is written.
            if (lineLength > 0 && context.currentLinePos > 0) {
                putSeparator(context);
            }
            return;
        }
        for (int i = inPos; i < inPos + inAvail; i++) {
            // The & 0xff keeps the byte's sign bits from spreading into bitWorkArea.
            context.bitWorkArea = (context.bitWorkArea << 8) | (in[i] & 0xff);
            context.bits += 8;
            // Example for Base32: the first byte gives bits = 8, which yields one character and
            // leaves 3. The next byte gives 11, which yields two characters and leaves 1.
            while (context.bits >= bitsPerChar) {
                context.bits -= bitsPerChar;
                putChar(encodeTable[(context.bitWorkArea >>> context.bits) & (encodeTable.length - 1)], context);
            }
            // This drops the bits already written, so the next shift by 8 cannot overflow the int.
            context.bitWorkArea &= (1 << context.bits) - 1;
        }
    }

    /**
     * Decodes inAvail bytes of in, starting at inPos. A negative inAvail signals the end of input. Bits left over at the end are the zero fill of the last character and are dropped.
     */
    void decode(final byte[] in, final int inPos, final int inAvail, final Context context) {
        if (context.eof) {
            return;
        }
        if (inAvail < 0) {
            // Fewer than 8 bits can be left at this point, and they are dropped.
            context.eof = true;
            return;
        }
        for (int i = inPos; i < inPos + inAvail; i++) {
            final byte b = in[i];
            // A pad ends decoding even in the middle of a buffer. The rest of this input and all
            // later input are ignored.
            if (b == PAD) {
                context.eof = true;
                return;
            }
            // Bytes 128-255 are negative in Java, so b < 0 has to be tested before indexing.
            // Skipped bytes include CR, LF and spaces.
            if (b < 0 || decodeTable[b] < 0) {
                continue;
            }
            // bits was below 8 before this character, so at most one byte is ready afterwards, and
            // an if is enough.
            context.bitWorkArea = (context.bitWorkArea << bitsPerChar) | decodeTable[b];
            context.bits += bitsPerChar;
            if (context.bits >= 8) {
                context.bits -= 8;
                // The cast keeps the low 8 bits. Higher bits were already masked off.
                put((byte) (context.bitWorkArea >>> context.bits), context);
                context.bitWorkArea &= (1 << context.bits) - 1;
            }
        }
    }

    /**
     * Returns the number of output bytes waiting to be read.
     */
    int available(final Context context) {
        return context.pos - context.readPos;
    }

    /**
     * Moves up to bAvail waiting output bytes into b, starting at bPos.
     *
     * @return the number of bytes moved, or EOF if the input has ended and nothing is left to read.
     */
    int readResults(final byte[] b, final int bPos, final int bAvail, final Context context) {
        final int avail = available(context);
        // 0 means more input is needed. EOF only comes once the input has ended and everything has
        // been read.
        if (avail == 0) {
            return context.eof ? EOF : 0;
        }
        final int len = Math.min(avail, bAvail);
        System.arraycopy(context.buffer, context.readPos, b, bPos, len);
        context.readPos += len;
        if (context.readPos == context.pos) {
            // Everything has been read, so new output can start again at the beginning.
            context.readPos = 0;
            context.pos = 0;
        }
        return len;
    }

    private void putChar(final byte c, final Context context) {
        put(c, context);
        // modulus wraps to 0 at the end of each block, e.g. after 4 characters in Base64.
        context.modulus = (context.modulus + 1) % charsPerBlock;
        // The increment happens only when chunking is on. Padding counts toward the line, but
        // separator bytes do not.
        if (lineLength > 0 && ++context.currentLinePos == lineLength) {
            putSeparator(context);
        }
    }

    private void putSeparator(final Context context) {
        for (byte b : lineSeparator) {
            put(b, context);
        }
        context.currentLinePos = 0;
    }

    private static void put(final byte b, final Context context) {
        if (context.buffer == null) {
            // The buffer is created on the first write.
            context.buffer = new byte[DEFAULT_BUFFER_SIZE];
        } else if (context.pos == context.buffer.length) {
            context.buffer = Arrays.copyOf(context.buffer, context.pos * 2);
        }
        context.buffer[context.pos++] = b;
    }
}
