/*
 * Caches the id in a static field after the first read, so the file is touched at most once per
 * process.
 */
package com.example.threelibrary.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/** A random id made on first use and kept in the file "INSTALLATION" of the files dir. */
public final class Installation {
    private static String sID;

    /**
     * synchronized, so two first calls cannot both create the file.
     */
    public static synchronized String id(Context context) {
        if (sID == null) {
            File file = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!file.exists()) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        // A partly written file is removed, so the next call writes a fresh id
                        // instead of reading a truncated one.
                        file.delete();
                        throw e;
                    }
                }
                // Read back even right after writing, so the returned value is always the file's
                // content.
                sID = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // I/O failures reach callers as an unchecked exception.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
