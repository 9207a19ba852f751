/*
 * Walks a view tree depth first and applies one enabled state to every node in it.
 */
package ua.renlalix.beershop.util;

import android.view.View;
import android.view.ViewGroup;

public class WidgetUtil {

    /**
     * Enables or disables the group and every view inside it.
     */
    public static void setViewGroupEnabled(ViewGroup viewGroup, boolean enabled) {
        viewGroup.setEnabled(enabled);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                // The recursive call sets the nested group itself first, so a layout holding a
                // frame holding a button changes all three.
                setViewGroupEnabled((ViewGroup) child, enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }
}
