// Stand-in for ML Kit vision (com.google.mlkit.vision.common), not served by any reachable
// registry: an image to recognize, kept as a local file (content: URIs are copied to the cache dir).
package com.google.mlkit.vision.common;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputImage {

    private final File file;

    private InputImage(File file) {
        this.file = file;
    }

    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new InputImage(new File(uri.getPath()));
        }
        File copy = File.createTempFile("input_image", null, context.getCacheDir());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        copy.deleteOnExit();
        return new InputImage(copy);
    }

    /** The image file handed to the recognizer. */
    public File getFile() {
        return file;
    }
}
