/*
 * Decrypts the wrapped stream block by block. fill reads into raw until at least one whole 8-byte
 * block is there, decrypts all whole blocks into plain, and moves the leftover bytes to the front
 * of raw. Both read methods hand out plain until it runs dry, and then call fill again. available
 * adds the undelivered plain bytes to the whole blocks among the buffered and readily available
 * raw bytes.
 */
package ebs.plugins.input.dgt.boco.tea;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;

/**
 * Input stream that decrypts the bytes a boco client sends with TEA (Tiny Encryption Algorithm):
 * 64-bit blocks of two big-endian 32-bit words, a 128-bit key, 32 cycles.
 * <p>
 * Decrypted bytes are handed on as soon as a whole 8-byte block has arrived. A partial block at
 * the end of the stream is dropped. Without decryption the bytes pass through unchanged.
 */
public class TeaInputStream extends InputStream {

    private static final int BLOCK_SIZE = 8;
    private static final int DELTA = 0x9E3779B9;
    private static final int CYCLES = 32;

    // the 128-bit key as four 32-bit words; the board-connection client encrypts with the same key
    private static final int[] KEY = {0x3A9C51E7, 0x0B64D28F, 0xC5171E4A, 0x7F2D8093};

    private final InputStream in;
    private final boolean decrypt;

    // bytes read from in that do not yet form a whole block, starting at index 0
    private final byte[] raw = new byte[512];
    /**
     * Between fill calls rawCount stays below 8, because fill decrypts every whole block it holds.
     */
    private int rawCount = 0;

    // decrypted bytes not yet handed on: plain[plainPos .. plainCount-1]
    private final byte[] plain = new byte[raw.length];
    private int plainPos = 0;
    private int plainCount = 0;

    /**
     * Set once the wrapped stream returns -1; after that fill reads no more from it and available
     * stops asking it.
     */
    private boolean endOfStream = false;

    /**
     * Wraps in; with decrypt false all bytes pass through unchanged.
     */
    public TeaInputStream(InputStream in, boolean decrypt) throws InvalidKeyException {
        this.in = in;
        this.decrypt = decrypt;
    }

    @Override
    public int read() throws IOException {
        if (!decrypt) {
            return in.read();
        }
        if (!fill()) {
            return -1;
        }
        // Masking with 0xFF turns a byte such as -1 into 255, which keeps -1 free as the end
        // marker.
        return plain[plainPos++] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (!decrypt) {
            return in.read(b, off, len);
        }
        // These are the usual InputStream range checks; writing len > b.length - off avoids the
        // int overflow that off + len could cause.
        if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }
        if (!fill()) {
            return -1;
        }
        // Only bytes already decrypted are returned, so a call may return fewer than len bytes
        // even when more are on the way.
        int n = Math.min(len, plainCount - plainPos);
        System.arraycopy(plain, plainPos, b, off, n);
        plainPos += n;
        return n;
    }

    /**
     * Counts the decrypted bytes that can be read without blocking, including whole blocks that
     * the wrapped stream can deliver without blocking.
     */
    @Override
    public int available() throws IOException {
        if (!decrypt) {
            return in.available();
        }
        // Only whole blocks of the pending raw bytes count. Example: 3 plain bytes left, 5 raw
        // bytes buffered and 12 reported by in give 3 + 16 = 19.
        int pending = rawCount + (endOfStream ? 0 : in.available());
        return (plainCount - plainPos) + pending / BLOCK_SIZE * BLOCK_SIZE;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    // makes decrypted bytes available, blocking until a whole block has arrived;
    // returns false at the end of the stream
    private boolean fill() throws IOException {
        if (plainPos < plainCount) {
            return true;
        }
        // Each read appends after rawCount into the free part of raw; a read that returns 0 just
        // loops again.
        while (rawCount < BLOCK_SIZE) {
            if (endOfStream) {
                return false;
            }
            int n = in.read(raw, rawCount, raw.length - rawCount);
            if (n < 0) {
                endOfStream = true;
                // With rawCount now 0 the loop runs again and returns false, since endOfStream is
                // set.
                rawCount = 0; // drop a partial block
            } else {
                rawCount += n;
            }
        }
        // whole rounds down to a multiple of 8: 21 raw bytes give 16 decrypted bytes, and 5 stay
        // for the next call.
        int whole = rawCount / BLOCK_SIZE * BLOCK_SIZE;
        for (int i = 0; i < whole; i += BLOCK_SIZE) {
            decryptBlock(raw, i, plain, i);
        }
        plainPos = 0;
        plainCount = whole;
        // Moving the leftover bytes to index 0 keeps raw starting at its first unused byte.
        System.arraycopy(raw, whole, raw, 0, rawCount - whole);
        rawCount -= whole;
        return true;
    }

    private static void decryptBlock(byte[] src, int srcOff, byte[] dst, int dstOff) {
        int v0 = getInt(src, srcOff);
        int v1 = getInt(src, srcOff + 4);
        // Decryption runs the cycles backwards. sum starts at its value after the last encryption
        // cycle, DELTA times 32 with int wrap-around, and drops by DELTA per cycle; v1 is undone
        // before v0 in each cycle.
        int sum = DELTA * CYCLES;
        for (int i = 0; i < CYCLES; i++) {
            v1 -= ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
            v0 -= ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
            sum -= DELTA;
        }
        putInt(dst, dstOff, v0);
        putInt(dst, dstOff + 4, v1);
    }

    /**
     * Builds a big-endian int from four bytes; the masks stop sign extension of each byte.
     */
    private static int getInt(byte[] b, int off) {
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8
            | (b[off + 3] & 0xFF);
    }

    /**
     * Writes v big-endian, the inverse of getInt.
     */
    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
