/*
 * Holds one event as a JSON object that starts as a copy of the shared common params and is then
 * extended by callers. put adds top-level keys, while putAll and putMsg add entries under a nested
 * "msg" object, which they create on first use. A JSONException is logged, and the same instance
 * is still returned, so chained calls go on. create is the usual way to get an event, and
 * toJsonString or toIndentedString serialize it.
 */
package com.bridetra.code.analytics.common;

import com.bridetra.code.analytics.RLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共消息参数
 */
public class ReportEvent {
	/**
	 * 内部收集得出来的消息内容
	 */
	private final JSONObject json;

	/**
	 * Copies the static shared params, not anything from the collector argument; build calls it
	 * under the lock that guards them.
	 */
	ReportEvent(ParamCollector collector) {
		json = new JSONObject(ParamCollector.params);
	}

	/**
	 * put msg body ,but do not put msg type
	 */
	public ReportEvent put(String key, Object value) {
		try {

			json.put(key, value);

		} catch (JSONException e) {
			RLog.e(e.getLocalizedMessage());
		}
		return this;
	}

	/**
	 * put the msg
	 */
	public ReportEvent putAll(Map map) {
		// Returning early on a null or empty map means no empty "msg" object is added.
		if (map == null || map.size() <= 0) {
			return this;
		}
		try {

			JSONObject msg = null;
			try {
				// get throws when "msg" is absent; the catch leaves msg null so the next step
				// creates it.
				msg = (JSONObject) json.get("msg");
			} catch (JSONException e) {
				RLog.i(e.getLocalizedMessage());
			}
			if (msg == null) {
				msg = new JSONObject();
				json.put("msg", msg);
			}

			Set<Entry> set = map.entrySet();
			for (Iterator<Entry> iter = set.iterator(); iter.hasNext();) {
				Entry element = iter.next();
				// Keys are cast to String, and a later entry replaces an earlier one with the same
				// key.
				msg.put((String) element.getKey(), element.getValue());
			}

		} catch (JSONException e) {
			RLog.e(e.getLocalizedMessage());
		}
		return this;
	}
	
	/**
	 * 添加一个单独的msg
	 */
public ReportEvent putMsg(String key, Object value) {
		
		try {
			JSONObject msg = null;
			try {
				msg = (JSONObject) json.get("msg");
			} catch (JSONException e) {
				RLog.i(e.getLocalizedMessage());
			}
			if (msg == null) {
				msg = new JSONObject();
				json.put("msg", msg);
			}
			msg.put(key, value);

		} catch (JSONException e) {
			RLog.e(e.getLocalizedMessage());
		}
		return this;
	}

	/**
	 * the certain json
	 */
	public String toJsonString() {
		return json.toString();
	}

	public String toIndentedString(int indentSpaces) {
		String content = "";
		try {
			// On failure content stays "", so callers never get null back.
			content = json.toString(indentSpaces);
		} catch (JSONException e) {
			RLog.e(e.getLocalizedMessage());
		}
		return content;
	}

	/**
	 * 创建一个新的Item ，并存入公共消息
	 */
	public static ReportEvent create() {
		// The new collector empties the shared params, and build then refills them and copies them
		// into this event.
		return new ParamCollector().build();
	}

}
