// Stand-in for the XPopup dialog library (com.lxj.xpopup), not served by any reachable registry.
// Own code: a popup is a FrameLayout shown as the content of a plain android.app.Dialog.
// Subclasses either add their views in the constructor or name a layout in getImplLayoutId(),
// which is inflated into the popup before onCreate() on the first show().
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {

    private Dialog dialog;
    private boolean created;
    private float borderRadius = -1;

    public BasePopupView(Context context) {
        super(context);
    }

    /** Layout inflated into the popup on the first show; 0 when the subclass builds its views itself. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once, after the layout of getImplLayoutId() is inflated. */
    protected void onCreate() {
    }

    /** Gravity of the popup in the window. */
    protected int getPopupGravity() {
        return Gravity.CENTER;
    }

    /** Corner radius in pixels, set by XPopup.Builder.borderRadius. */
    public void setBorderRadius(float radius) {
        borderRadius = radius;
    }

    protected int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public BasePopupView show() {
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            }
            onCreate();
        }
        if (dialog == null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            float radius = borderRadius >= 0 ? borderRadius : dp(15);
            boolean bottom = getPopupGravity() == Gravity.BOTTOM;
            background.setCornerRadii(bottom
                    ? new float[]{radius, radius, radius, radius, 0, 0, 0, 0}
                    : new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            setBackground(background);

            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = getPopupGravity();
                params.width = bottom ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (metrics.widthPixels * 0.85f);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }
}
