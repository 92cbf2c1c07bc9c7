/*
 * Serializes an object or a list to a JSON string with fastjson's toJSON followed by toString. Any
 * exception is printed and null is returned, so callers must handle null.
 */
package com.welraria.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class ZBJsonUtil {
	public static String objectToJsonString(Object obj) {
		try {
			return JSONObject.toJSON(obj).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String listToJsonString(List<Object> list) {
		try {
			return JSONArray.toJSON(list).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
