/*
 * WebViewTracker calls each attached listener on the UI thread after its page reports a layout
 * change.
 */
package com.ironsource.adqualitysdk.sdk.tracking;

import android.view.View;

interface LayoutListener {
    void onLayoutChanged(View view);
}
