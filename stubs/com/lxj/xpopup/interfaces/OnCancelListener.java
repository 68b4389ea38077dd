// Stand-in for the XPopup dialog library (com.lxj.xpopup), not served by any reachable registry:
// called when the cancel button of a popup is pressed.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
