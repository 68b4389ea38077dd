package com.renlenex.bolanassist.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.renlenex.bolanassist.ActivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UriUtils {

    public interface LoadListener {
        void success(String path);

        void failed(String msg);
    }

    /**
     * The folder that holds the app's own files (downloads, magnet cache, bookmarks, rules):
     * the app's external files folder, or its internal one when there is no external storage.
     * A null context means the current activity.
     */
    public static String getRootDir(Context context) {
        Context ctx = orCurrent(context);
        File dir = ctx.getExternalFilesDir(null);
        if (dir == null) {
            dir = ctx.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static Context orCurrent(Context context) {
        return context != null ? context : ActivityManager.getInstance().getCurrentActivity();
    }

    /**
     * Percent-encodes a name for use in a url path; a blank becomes "%20".
     */
    public static String encodeUrl(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * The display name of a picked document, or the last path segment of other uris.
     */
    public static String getFileName(Uri uri) {
        String name = null;
        Context ctx = orCurrent(null);
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && ctx != null) {
            try (Cursor cursor = ctx.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (StringUtil.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        return name;
    }

    /**
     * Copies what the uri points at into filePath on a worker thread, then reports the path (or
     * the error) on the main thread.
     */
    public static void getFilePathFromURI(Context context, Uri uri, String filePath, LoadListener listener) {
        Context ctx = orCurrent(context);
        ThreadTool.executeNewTask(() -> {
            File file = new File(filePath);
            try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    throw new java.io.IOException("cannot open " + uri);
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                }
                ThreadTool.runOnUI(() -> listener.success(file.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
                ThreadTool.runOnUI(() -> listener.failed(e.getMessage()));
            }
        });
    }
}
