/*
 * Holds one byte array and lets callers read it through streams, read-only buffers, copies or
 * single-byte access, none of which hands out the array itself. The cache creates each blob from
 * its own copied array together with that content's key. BlobInputStream reads the shared array
 * with a private position, so many streams can read one blob at the same time.
 */
package xyz.torravia.multi.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * One immutable byte payload.
 *
 * <p>The blob does not expose its backing array. Each instance returned by {@link #open()}
 * has an independent cursor, while every instance returned by {@link #readOnlyBuffer()} has its own
 * {@link ByteBuffer} position, limit and mark values.
 */
public final class ResourceBlob {

    private final byte[] bytes;
    private final ContentKey key;

    public ResourceBlob(byte[] bytes, ContentKey key) {
        // The array is stored as given, not copied, so the caller must not write to it afterwards.
        this.bytes = bytes;
        this.key = key;
    }

    public ContentKey key() {
        return key;
    }

    public int length() {
        return bytes.length;
    }

    public InputStream open() {
        return new BlobInputStream(bytes);
    }

    public ByteBuffer readOnlyBuffer() {
        // Each call makes a new read-only view over the same array; moving one view's position
        // does not affect another.
        return ByteBuffer.wrap(bytes).asReadOnlyBuffer();
    }

    public byte[] toByteArray() {
        // A clone, so writes to the result never reach the stored content.
        return bytes.clone();
    }

    public byte byteAt(int index) {
        // An index outside 0 to length minus 1 throws ArrayIndexOutOfBoundsException.
        return bytes[index];
    }

    public void copyTo(int sourceOffset, byte[] target, int targetOffset, int length) {
        System.arraycopy(bytes, sourceOffset, target, targetOffset, length);
    }

    @Override
    public String toString() {
        return "ResourceBlob[" + key + "]";
    }

    public static final class BlobInputStream extends InputStream {

        private final byte[] source;
        /**
         * Starts at 0 and only grows; when it equals the source length, every read reports end of
         * stream.
         */
        private int position;

        public BlobInputStream(byte[] source) {
            this.source = source;
        }

        @Override
        public int read() {
            if (position == source.length) {
                return -1;
            }
            return source[position++] & 0xFF;
        }

        @Override
        public int read(byte[] target, int offset, int length) {
            if (target == null) {
                throw new NullPointerException("target");
            }
            if (offset < 0 || length < 0 || length > target.length - offset) {
                throw new IndexOutOfBoundsException();
            }
            // A zero-length request returns 0 before the end check, as InputStream requires, even
            // when no bytes remain.
            if (length == 0) {
                return 0;
            }
            int remaining = source.length - position;
            if (remaining == 0) {
                return -1;
            }
            // Copies at most what remains; 3 bytes left and a request of 10 returns 3.
            int read = Math.min(remaining, length);
            System.arraycopy(source, position, target, offset, read);
            position += read;
            return read;
        }

        @Override
        public int available() {
            return source.length - position;
        }

        @Override
        public long transferTo(OutputStream output) throws IOException {
            if (output == null) {
                throw new NullPointerException("target");
            }
            long copied = 0;
            // The buffer is sized to what remains, capped at 8192; with nothing left it has length
            // 0, read returns 0, and the loop ends with 0 copied.
            byte[] buffer = new byte[Math.min(8192, source.length - position)];
            // Stops on the 0 or -1 that read returns once the source is exhausted.
            for (int read; (read = read(buffer, 0, buffer.length)) > 0; ) {
                output.write(buffer, 0, read);
                copied += read;
            }
            return copied;
        }
    }
}
