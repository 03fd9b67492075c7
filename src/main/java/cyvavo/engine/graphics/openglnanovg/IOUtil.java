package cyvavo.engine.graphics.openglnanovg;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.lwjgl.BufferUtils;

public final class IOUtil {

    private IOUtil() {
    }

    /**
     * Resize the specified buffer to the provided capacity.
     *
     * @param buffer      the buffer to be resized
     * @param newCapacity the new size of the buffer (in case of shrinking
     *                    elements might be lost)
     *
     * @return a new ByteBuffer with the provided capacity containing the
     * content of the provided buffer
     */
    private static ByteBuffer resizeBuffer(ByteBuffer buffer, int newCapacity) {
        // Copies the old buffer's bytes from 0 to its position and leaves the new one positioned
        // after them, so reading can go on into it. newCapacity must hold those bytes, or put
        // throws BufferOverflowException.
        ByteBuffer newBuffer = BufferUtils.createByteBuffer(newCapacity);
        // flip the original buffer to prepare for get (reading)
        buffer.flip();
        newBuffer.put(buffer);
        return newBuffer;
    }

    /**
     * Read the specified file to a ByteBuffer
     *
     * @param resource   the resource name
     * @param bufferSize the size of the ByteBuffer
     *
     * @return ByteBuffer containing the data read
     */
    public static ByteBuffer ioResourceToByteBuffer(String resource, int bufferSize) throws IOException {
        ByteBuffer buffer;

        Path path = Paths.get(resource);
        if (Files.isReadable(path)) {
            try (SeekableByteChannel fc = Files.newByteChannel(path)) {
                // One spare byte keeps the buffer from filling, so read reaches -1 at end of file
                // instead of returning 0 on every pass.
                buffer = BufferUtils.createByteBuffer((int) fc.size() + 1);
                while (fc.read(buffer) != -1) {
                }
            }
        } else {
            try (
                    InputStream source = IOUtil.class.getClassLoader().getResourceAsStream(resource);
                    ReadableByteChannel rbc = Channels.newChannel(source)) {
                buffer = BufferUtils.createByteBuffer(bufferSize);

                int bytes;
                while ((bytes = rbc.read(buffer)) != -1) {
                    if (buffer.remaining() == 0) {
                        // Grows by half when full; for example, 1024 bytes become 1536.
                        buffer = resizeBuffer(buffer, buffer.capacity() * 3 / 2); // 50%
                    }
                }
            }
        }
        // Flip so the caller reads from 0 up to the number of bytes read.
        buffer.flip();
        return buffer;
    }
}
