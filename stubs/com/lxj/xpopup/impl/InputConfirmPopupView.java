// Stand-in for the XPopup dialog library (com.lxj.xpopup), not served by any reachable registry:
// a popup with a title, an optional message, a text field and cancel/confirm buttons. Confirm
// hands the field's text to the OnInputConfirmListener, cancel calls the OnCancelListener; both close it.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class InputConfirmPopupView extends BasePopupView {

    private final EditText editText;
    private final TextView cancelTextView;

    public InputConfirmPopupView(Context context, String title, String content, String inputContent,
                                 String hint, OnInputConfirmListener confirmListener,
                                 OnCancelListener cancelListener) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(dp(20), dp(20), dp(20), dp(12));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        column.addView(titleView);
        if (!TextUtils.isEmpty(content)) {
            TextView contentView = new TextView(context);
            contentView.setText(content);
            contentView.setPadding(0, dp(8), 0, 0);
            column.addView(contentView);
        }
        editText = new EditText(context);
        editText.setText(inputContent);
        editText.setHint(hint);
        column.addView(editText);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        cancelTextView = button(context, "取消");
        TextView confirmTextView = button(context, "确定");
        buttons.addView(cancelTextView);
        buttons.addView(confirmTextView);
        column.addView(buttons);
        addView(column);

        cancelTextView.setOnClickListener(v -> {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        });
        confirmTextView.setOnClickListener(v -> {
            dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirm(editText.getText().toString());
            }
        });
    }

    private TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(16);
        view.setTextColor(Color.rgb(0x21, 0x96, 0xF3));
        view.setPadding(dp(16), dp(12), dp(16), dp(12));
        return view;
    }

    public TextView getCancelTextView() {
        return cancelTextView;
    }
}
