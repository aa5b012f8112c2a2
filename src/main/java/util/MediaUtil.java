/*
 * clamp bounds an int; inflate decompresses the zlib bytes from input.position to input.limit into
 * output and leaves input.position where it was.
 */
package util;

import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class MediaUtil {
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Inflates the zlib data left in input into output, from its start. False when the data is
     * incomplete or broken; output is then unchanged.
     */
    public static boolean inflate(ByteReader input, ByteReader output, Inflater inflater) {
        if (input.bytesLeft() <= 0) return false;
        // The first buffer is twice the compressed size, or output's own array when that is
        // already big enough.
        byte[] buffer = output.data.length < input.bytesLeft() * 2 ? new byte[input.bytesLeft() * 2] : output.data;
        inflater.setInput(input.data, input.position, input.bytesLeft());
        try {
            int size = 0;
            while (!inflater.finished()) {
                if (size == buffer.length) buffer = Arrays.copyOf(buffer, buffer.length * 2);
                int inflated = inflater.inflate(buffer, size, buffer.length - size);
                // No output while the inflater wants more input or a dictionary means the stream
                // cannot finish, so it returns false instead of looping forever.
                if (inflated == 0 && (inflater.needsInput() || inflater.needsDictionary())) return false;
                size += inflated;
            }
            output.reset(buffer, size);
            return true;
        } catch (DataFormatException e) {
            return false;
        } finally {
            // Resetting in finally lets the caller reuse the same Inflater after any outcome.
            inflater.reset();
        }
    }
}
