package fileio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a stream into a file.
 */
public final class StreamCopier {

    /**
     * Copies the stream into the file, making its parent folders, and closes the stream.
     */
    public static void copy(InputStream in, File file) throws IOException {
        // The caller's stream is closed even when the copy fails.
        try (InputStream input = in) {
            // The absolute file always has a parent, even for a bare relative name.
            file.getAbsoluteFile().getParentFile().mkdirs();
            // Copies until end of stream, so a stream that reports no bytes available still copies
            // in full.
            Files.copy(input, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
