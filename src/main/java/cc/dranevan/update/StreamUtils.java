/*
 * Drains an InputStream into memory in 4 KB chunks and returns it as UTF-8 text, closing the
 * stream even when reading fails.
 */
package cc.dranevan.update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String read(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            // The whole content is held in memory before it is decoded.
            return output.toString("UTF-8");
        } finally {
            input.close();
        }
    }
}
