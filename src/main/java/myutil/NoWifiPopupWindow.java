/*
 * An empty PopupWindow subclass that adds nothing to the platform popup.
 */
package myutil;

import android.widget.PopupWindow;

public class NoWifiPopupWindow extends PopupWindow {
}
