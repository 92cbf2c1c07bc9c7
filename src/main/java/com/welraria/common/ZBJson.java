package com.welraria.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class ZBJson<T> {
  /**
	 * 将对象转换成json字符串
	 * 
	 * @param obj
	 * @return
	 */
	public String objectToJsonString(T obj)	{
		return ZBJsonUtil.objectToJsonString(obj);
	}

	/**
	 * 将List集合转成json字符串
	 * 
	 * @param objs
	 * @return
	 */
	public String listToJsonString(List<T> objs) {
		return ZBJsonUtil.listToJsonString((List)objs);
	}

	/**
	 * 将某个json字符串解析成一个具体的对象
	 * 
	 * @param jsonString
	 * @return
	 */
	public T stringToObject(String jsonString){
		// T is erased, so this cast checks nothing; parsing targets Object.class, and a type
		// mismatch shows up only where the caller uses the result as T.
		return (T)_stringToObject(jsonString);
	}

	/**
	 * 解析成List集合
	 * 
	 * @param jsonString
	 * @return
	 */
	public List<T> stringToList(String jsonString){
		return (List<T>)_stringToList(jsonString);
	}

  private Object _stringToObject(String jsonString) {
		try {
			// Invalid JSON returns null without logging, unlike _stringToList.
			return (Object)JSONObject.parseObject(jsonString, Object.class);
		} catch (Exception e) {
			return null;
		}
	}

  private List<Object> _stringToList(String jsonString) {
		try {
			return JSONArray.parseArray(jsonString, Object.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
