/*
 * Applies the server's reply to a configuration request to the RecordConfig instance. A reply with
 * code 1001 marks the configuration invalid, any other nonzero code is ignored, and code 0 lets
 * the 'enabled' and 'flush_interval' fields switch recording on or off and change the flush
 * interval.
 */
package com.bridetra.code.analytics.record;

import android.text.TextUtils;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.upload.UploadCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigResponseHandler implements UploadCallback {
    @Override
    public void onResult(String response) {
        // An empty or null reply changes nothing.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject resultObject = new JSONObject(response);
            // A missing 'code' key makes get throw JSONException, which lands in the outer catch
            // so no setting changes; a reply that is not JSON ends the same way.
            int appState = (Integer) resultObject.get("code");
            if (1001 == appState) {
                RecordConfig.getInstance().setValid(false);
                RLog.u("'APP_ID' is Invalid");
                return;
            }
            if (appState != 0) {
                return;
            }

            // Each field is read in its own try, so a missing 'enabled' key still lets
            // 'flush_interval' be applied.
            try {
                int enabled = (Integer) resultObject.get("enabled");
                // 0 keeps the current open state, 2 opens recording, and any other value, such as
                // 1, closes it.
                if (0 == enabled) {

                } else if (2 == enabled) {
                    RecordConfig.getInstance().setOpen(true);
                } else {
                    RecordConfig.getInstance().setOpen(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                int flushInterval = (Integer) resultObject.get("flush_interval");
                // 0 keeps the current interval; any other value replaces it, and WorkerHandler
                // multiplies it by 1000, so 30 delays a scheduled flush by 30000 ms.
                if (0 == flushInterval) {

                } else {
                    RecordConfig.getInstance().setFlushInterval(flushInterval);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                int enabled = (Integer) resultObject.get("enabled");
                if (0 == enabled) {

                } else if (2 == enabled) {
                    RecordConfig.getInstance().setOpen(true);
                } else {
                    RecordConfig.getInstance().setOpen(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                int enabled = (Integer) resultObject.get("enabled");
                if (0 == enabled) {

                } else if (2 == enabled) {
                    RecordConfig.getInstance().setOpen(true);
                } else {
                    RecordConfig.getInstance().setOpen(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                int enabled = (Integer) resultObject.get("enabled");
                if (0 == enabled) {

                } else if (2 == enabled) {
                    RecordConfig.getInstance().setOpen(true);
                } else {
                    RecordConfig.getInstance().setOpen(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
    }
}
