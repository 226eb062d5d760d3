/*
 * Base of the trackers: collectData stores the page URL that getPageUrl returns for the user tag
 * under pageUrlKey, and cleanData removes it again.
 */
package com.ironsource.adqualitysdk.sdk.tracking;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseTracker {
    void collectData(JSONObject data, Object view, Object userTag) {
        try {
            data.put(JsonKeys.pageUrlKey, getPageUrl(userTag));
        } catch (JSONException ignored) {
        }
    }

    void cleanData(JSONObject data, Object view, Object userTag) {
        data.remove(JsonKeys.pageUrlKey);
    }

    abstract String getPageUrl(Object userTag);
}
