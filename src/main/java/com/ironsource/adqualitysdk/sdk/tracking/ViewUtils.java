package com.ironsource.adqualitysdk.sdk.tracking;

import android.view.View;

final class ViewUtils {
    // Whether the view is shown on screen: it and all its ancestors are visible and it is attached.
    static boolean isVisible(View view) {
        return view.isShown();
    }
}
