package com.ironsource.adqualitysdk.sdk.tracking;

import android.view.View;

// Reports a view's position on screen, its size and whether it is visible, under its key.
final class LayoutTracker {
    private final String key;
    private final boolean trackInvisible;

    LayoutTracker(String key, boolean trackInvisible) {
        this.key = key;
        this.trackInvisible = trackInvisible;
    }

    void notifyView(View view) {
        boolean visible = ViewUtils.isVisible(view);
        if (!visible && !trackInvisible) {
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Logger.info(key, "at " + location[0] + "," + location[1] + " size " + view.getWidth() + "x" + view.getHeight()
                + (visible ? " visible" : " invisible"));
    }
}
