/*
 * Callback pair that reports either a result string or an error string.
 */
package com.renlenex.bolanassist.ui.browser;

public interface SimpleActionListener {
    void success(String result);

    void failed(String error);
}
