// Stand-in for the XPopup dialog library (com.lxj.xpopup), not served by any reachable registry:
// called with the text of an input popup when its confirm button is pressed.
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
