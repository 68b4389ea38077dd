package com.renlenex.bolanassist.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenex.bolanassist.R;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.flag.FlagView;

public class CustomFlag extends FlagView {

  private final TextView textView;
  private final LinearLayout flag_color_bg;

  public CustomFlag(Context context, int layout) {
    super(context, layout);
    this.textView = findViewById(R.id.flag_color_code);
    this.flag_color_bg = findViewById(R.id.flag_color_bg);
  }

  @Override public void onRefresh(ColorEnvelope colorEnvelope) {
    textView.setText("#" + colorEnvelope.getHexCode());
    textView.setBackgroundColor(colorEnvelope.getColor());
    boolean dark = isDark(colorEnvelope.getColor());
    // Light text on dark colors keeps the hex code readable against its own color.
    textView.setTextColor(dark ? Color.WHITE : 0xff222222);
    flag_color_bg.setBackgroundColor(dark ? Color.WHITE : 0xff666666);
  }

  public static boolean isDark(int color) {
    // The alpha bits are masked out, so only RGB decides. For example, 0xFF808080 gives 128 per
    // channel, which weighs to about 128 and counts as dark.
    return isDark(Double.valueOf((color & 0xff0000) >> 16), Double.valueOf((color & 0xff00) >> 8), Double.valueOf(color & 0xff));
  }

  // weighted brightness of the RGB channels; below 192 counts as dark
  public static boolean isDark(Double r, Double g, Double b) {
    // White weighs 255 and is not dark. Pure red weighs about 76.2 and is dark.
    return !(r * 0.299 + g * 0.587 + b * 0.114 >= 192);
  }
}
