/*
 * Static file helpers: a recursive size, a readable size string, a recursive delete, a streaming
 * copy, a move that falls back to copy and delete, and UTF-8 text read and write. copy, copyFile,
 * moveFileCompat and bytesToFile throw IOException to the caller. fileToString and stringToFile
 * catch it, print it and return normally. Size units step by 1024.
 */
package com.renlenex.bolanassist.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

public class FileUtil {

    /**
     * Total size in bytes of the files under a folder, or the size of a single file.
     */
    public static long getFolderSize(File file) {
        // A null or missing file counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for a folder that cannot be listed, and that folder then counts as
        // 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * A byte count as text: 0 gives "0B", 1536 gives "1.50KB", 3 MiB gives "3.00MB".
     */
    public static String getFormatedFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Below 1024, the raw byte count is shown without decimals, for example 1023 gives
        // "1023B".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / 1024.0 / 1024.0) + "MB";
        }
        // GB is the largest unit, so 2 TiB gives "2048.00GB".
        return df.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteDirs(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        // Children are deleted first, because File.delete fails on a directory that is not empty.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        // The result is ignored, so an entry that cannot be deleted is left without any error.
        file.delete();
    }

    public static void copy(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        // The destination's missing parent folders are created first.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                // Only the len bytes actually read are written, so a short final read copies
                // correctly.
                out.write(buf, 0, len);
            }
        }
    }

    public static void copyFile(String src, String dst) throws IOException {
        copy(new File(src), new File(dst));
    }

    /**
     * Renames the file, and copies then deletes it where a rename is not possible (another volume).
     */
    public static void moveFileCompat(File src, File dst) throws IOException {
        // Whether renameTo replaces an existing target depends on the platform, so the target is
        // removed first.
        if (dst.exists()) {
            dst.delete();
        }
        if (!src.renameTo(dst)) {
            // If the copy throws, the source is not deleted and the exception reaches the caller.
            copy(src, dst);
            src.delete();
        }
    }

    public static void bytesToFile(String path, byte[] bytes) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /**
     * The file's text in UTF-8, or null when it cannot be read.
     */
    public static String fileToString(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file's length. The loop repeats because a single read
            // can return fewer bytes than asked for.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int len = in.read(bytes, read, bytes.length - read);
                if (len == -1) {
                    break;
                }
                read += len;
            }
            // Only the bytes actually read are decoded, so a file that shrank while being read
            // yields its shorter text.
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the text in UTF-8, replacing the file; errors are printed.
     */
    public static void stringToFile(String content, String path) {
        try {
            // Null content writes an empty file.
            bytesToFile(path, content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
