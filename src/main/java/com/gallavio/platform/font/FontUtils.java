/*
 * Applies the medium sans-serif typeface to a toolbar's text views when the app customization asks
 * for a custom title font.
 */
package com.gallavio.platform.font;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.gallavio.client.controller.Controller;

public class FontUtils {

    /**
     * Sets the title font on the toolbar's texts when the customization uses a custom title font.
     */
    public static void setToolbarCustomFont(Toolbar toolbar, Activity activity) {
        if (toolbar == null || !Controller.getInstance().getCustomization().isUsingCustomTitleFont()) {
            return;
        }
        Typeface titleFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        // Only direct children that are TextViews at call time change; nested views and titles
        // added later keep their font.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(titleFont);
            }
        }
    }
}
