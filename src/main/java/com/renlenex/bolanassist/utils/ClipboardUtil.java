package com.renlenex.bolanassist.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    /**
     * Puts the text on the clipboard, replacing what is there, and tells the user.
     */
    public static void copyToClipboardForce(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastMgr.shortBottomCenter(context, "已复制到剪贴板");
    }
}
