/*
 * Turns the records of a RecordCache into an upload body. Each record's msg object is replaced by
 * its JSON text in Base64, and the records are put into one array. buildQuery sends that array,
 * Base64-encoded again, under the action of the last record. describe renders the same array for
 * logging, along with the record count.
 */
package com.bridetra.code.analytics.upload;

import com.bridetra.code.analytics.common.encode.Base64;
import com.bridetra.code.analytics.store.RecordCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPayload {

	private JSONObject singleMsg;
	private JSONArray msgArray;
	private String action;
	private int count;

	private static String[] KEYS = new String[] { "ua", "deviceid", "carrierinfo", "net_status", "mac_wifi", "mac_3g",
			"platform", "sdkver", "channelid", "appid", "duokuid", "baiduid" };

	public UploadPayload(RecordCache logCache) {
		if (logCache != null) {
			fillMessages(logCache.getRecords());
		}

	}

	private void fillMessages(JSONArray messages) {
		// With an empty cache msgArray stays null, so buildQuery returns null and describe reports
		// length 0.
		if (messages.length() == 0)
			return;
		JSONObject msgObj = null;
		msgArray = new JSONArray();
		try {
			for (int i = 0; i < messages.length(); i++) {
				JSONObject record = (JSONObject) messages.get(i);
				String recordAction = record.getString("action");
				msgObj = record.optJSONObject("msg");
				// Records without a msg are sent as the encoded text "unknown".
				String msgText = "unknown";
				if (null != msgObj) {
					msgText = msgObj.toString();
				}
				record.put("msg", Base64.encodeString(msgText));

				msgArray.put(record);
				// Only the last record sets action and count, so three records with actions a, b,
				// c give ac=c and count 3.
				if (i == messages.length() - 1) {
					action = recordAction;
					count = messages.length();
				}
			}
		} catch (JSONException e) {
			// If a record has no action, getString throws and the loop stops; records already
			// added stay in msgArray, while action stays null and count stays 0.
			e.printStackTrace();
		}
	}

	public static UploadPayload create(RecordCache cache) {
		return new UploadPayload(cache);
	}

	public String buildQuery() {
		if (msgArray != null && msgArray.length() > 0) {
			return "ac=" + action + "&data=" + Base64.encodeString(msgArray.toString());
		} else {
			return null;
		}
	}

	public String describe() {
		String tmp = null;
		try {
			if (msgArray != null) {
				tmp = msgArray.toString(2);
			} else if (singleMsg != null) {
				tmp = singleMsg.toString(2);
			} else {
				tmp = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "post length:" + count + " Content:\n" + tmp;
	}
}
