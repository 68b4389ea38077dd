package com.renlenex.bolanassist.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * Hands a link or a file to another app through the system chooser. Local files go out as
 * content uris of the app's FileProvider (authority "<package>.fileprovider").
 */
public class ShareUtil {

    /**
     * Opens the url with an app the user picks.
     */
    public static void findChooserToDeal(Context context, String url) {
        findChooserToDeal(context, url, null);
    }

    /**
     * Opens the url or file with an app the user picks that handles the given mime type.
     */
    public static void findChooserToDeal(Context context, String url, String type) {
        if (context == null || StringUtil.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = toUri(context, url);
            if (StringUtil.isEmpty(type)) {
                intent.setData(uri);
            } else {
                intent.setDataAndType(uri, type);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startChooser(context, intent, "选择打开方式");
        } catch (Exception e) {
            e.printStackTrace();
            ToastMgr.shortBottomCenter(context, "没有找到可以打开的应用");
        }
    }

    /**
     * Sends a local file to an app the user picks.
     */
    public static void findChooserToSend(Context context, String path) {
        if (context == null || StringUtil.isEmpty(path)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, toUri(context, path));
            intent.setType(getIntentType(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startChooser(context, intent, "发送到");
        } catch (Exception e) {
            e.printStackTrace();
            ToastMgr.shortBottomCenter(context, "没有找到可以发送的应用");
        }
    }

    /**
     * A mime type from the file name's extension: "a.mp4" gives video, unknown extensions any type.
     */
    public static String getIntentType(String fileName) {
        if (StringUtil.isEmpty(fileName) || !fileName.contains(".")) {
            return "*/*";
        }
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "mp4": case "mkv": case "avi": case "flv": case "mov": case "wmv": case "rmvb":
            case "rm": case "ts": case "m3u8": case "webm": case "3gp": case "mpg": case "mpeg":
                return "video/*";
            case "mp3": case "wav": case "flac": case "aac": case "m4a": case "ogg": case "wma":
                return "audio/*";
            case "jpg": case "jpeg": case "png": case "gif": case "webp": case "bmp":
                return "image/*";
            case "txt": case "srt": case "vtt": case "ass": case "json": case "log":
                return "text/plain";
            case "torrent":
                return "application/x-bittorrent";
            case "apk":
                return "application/vnd.android.package-archive";
            default:
                return "*/*";
        }
    }

    private static Uri toUri(Context context, String url) {
        String path = null;
        if (url.startsWith("file://")) {
            path = Uri.parse(url).getPath();
        } else if (url.startsWith(File.separator)) {
            path = url;
        }
        if (path == null) {
            return Uri.parse(url);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    private static void startChooser(Context context, Intent intent, String title) {
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
