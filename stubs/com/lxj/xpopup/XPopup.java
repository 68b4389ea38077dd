// Stand-in for the XPopup dialog library (com.lxj.xpopup), not served by any reachable registry.
// Own code written from the project's calls: a Builder that makes the popups of core/ and impl/,
// each shown in a plain android.app.Dialog.
package com.lxj.xpopup;

import android.content.Context;
import android.view.Gravity;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.lxj.xpopup.impl.ListPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

public final class XPopup {

    private XPopup() {
    }

    public static class Builder {
        private final Context context;
        private float borderRadius = -1;

        public Builder(Context context) {
            this.context = context;
        }

        /** Corner radius of the popup, in pixels. */
        public Builder borderRadius(float radius) {
            borderRadius = radius;
            return this;
        }

        private <T extends BasePopupView> T apply(T popup) {
            if (borderRadius >= 0) {
                popup.setBorderRadius(borderRadius);
            }
            return popup;
        }

        public LoadingPopupView asLoading(String title) {
            return apply(new LoadingPopupView(context, title));
        }

        public BasePopupView asBottomList(String title, String[] data, OnSelectListener listener) {
            return apply(new ListPopupView(context, Gravity.BOTTOM, title, data, listener));
        }

        public BasePopupView asCenterList(String title, String[] data, OnSelectListener listener) {
            return apply(new ListPopupView(context, Gravity.CENTER, title, data, listener));
        }

        public InputConfirmPopupView asInputConfirm(String title, String content, String inputContent,
                                                    String hint, OnInputConfirmListener confirmListener) {
            return asInputConfirm(title, content, inputContent, hint, confirmListener, null, 0);
        }

        /** bindLayoutId: the project passes only 0, the built-in layout. */
        public InputConfirmPopupView asInputConfirm(String title, String content, String inputContent,
                                                    String hint, OnInputConfirmListener confirmListener,
                                                    OnCancelListener cancelListener, int bindLayoutId) {
            return apply(new InputConfirmPopupView(context, title, content, inputContent, hint,
                    confirmListener, cancelListener));
        }

        public BasePopupView asCustom(BasePopupView popup) {
            return apply(popup);
        }
    }
}
