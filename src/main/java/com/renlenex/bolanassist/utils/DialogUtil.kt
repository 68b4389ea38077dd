/*
 * Shows an AlertDialog with a card background, sized to a fraction of the screen's smaller side.
 * showAsCard applies the background, shows the dialog, then sets its window width in fifths of
 * that side.
 */
package com.renlenex.bolanassist.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.renlenex.bolanassist.R

object DialogUtil {


    /**
     * 当你的View有了圆角弹起的时候可以用这个，不然还是看你自己喜欢
     * @param alertDialog Dialog的引用
     */
    private fun useCardBg(alertDialog: AlertDialog?) {
        alertDialog?.window?.setBackgroundDrawableResource(R.drawable.shape_dialog_cardbg)
    }

    /**
     * 显示一个有长度的弹窗，其实就是5等分的w
     *
     */
    @JvmOverloads
    fun showAsCard(context: Context, alertDialog: AlertDialog, w: Int = 4) {
        useCardBg(alertDialog)
        // Width is set after show(), once the dialog's window has been created.
        alertDialog.show()
        alertDialog.window?.let {
            val params = it.attributes
            val screenMin = ScreenUtil.getScreenMin(context)
            if (screenMin > 0) {
                // With screenMin 1080 and w 4, the width is 4*1080/5 = 864; w = 5 gives the full
                // side. If screenMin is not positive, the default width is kept.
                params.width = w * screenMin / 5
                it.attributes = params
            }
        }
    }

    private fun getPopupWidth(context: Context, w: Int = 4): Int {
        return w * ScreenUtil.getScreenMin(context) / 5
    }
}
