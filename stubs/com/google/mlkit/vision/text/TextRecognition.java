// Stand-in for ML Kit text recognition (com.google.mlkit.vision.text), not served by any
// reachable registry. The recognizer really reads the image: it runs the tesseract command
// (Debian's tesseract-ocr) on the image file on a background thread, and splits its output
// into blocks at blank lines and into lines within a block.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TextRecognition {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "text-recognition");
        thread.setDaemon(true);
        return thread;
    });

    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return image -> {
            TaskCompletionSource<Text> source = new TaskCompletionSource<>();
            EXECUTOR.execute(() -> {
                try {
                    source.setResult(parse(runTesseract(image.getFile().getAbsolutePath(), options.getLanguages())));
                } catch (Exception e) {
                    source.setException(e);
                }
            });
            return source.getTask();
        };
    }

    private static String runTesseract(String path, String languages) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("tesseract", path, "stdout", "-l", languages).start();
        process.getOutputStream().close();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        Thread errReader = new Thread(() -> copy(process.getErrorStream(), err));
        errReader.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(process.getInputStream(), out);
        int code = process.waitFor();
        errReader.join();
        if (code != 0) {
            throw new IOException("tesseract failed (" + code + "): " + err.toString("UTF-8").trim());
        }
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) {
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ignored) {
            // the stream ends with the process
        }
    }

    /** Blank lines end a block; spaces tesseract puts between two Chinese characters are dropped. */
    static Text parse(String output) {
        List<Text.TextBlock> blocks = new ArrayList<>();
        List<Text.Line> lines = new ArrayList<>();
        for (String raw : (output.replace('\f', '\n') + "\n").split("\n", -1)) {
            String line = raw.trim().replaceAll("(?<=[\\u3000-\\u9fff\\uff00-\\uffef]) +(?=[\\u3000-\\u9fff\\uff00-\\uffef])", "");
            if (line.isEmpty()) {
                if (!lines.isEmpty()) {
                    blocks.add(new Text.TextBlock(lines));
                    lines = new ArrayList<>();
                }
            } else {
                lines.add(new Text.Line(line));
            }
        }
        return new Text(blocks);
    }
}
