/*
 * Typed wrapper over fastjson for one element type. Serialization delegates to ZBJsonUtil, while
 * parsing passes the Class given at construction so fastjson can build instances of T. Parse
 * failures return null instead of throwing.
 */
package com.welraria.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class ZBJson<T> {
	private final Class<T> clazz;

	/**
	 * @param clazz 解析结果的类型（T 在运行时已擦除，由它给出）
	 */
	public ZBJson(Class<T> clazz) {
		this.clazz = clazz;
	}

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
		// The raw cast is needed because a List<T> is not a List<Object>. It is unchecked and only
		// affects compile-time typing.
		return ZBJsonUtil.listToJsonString((List)objs);
	}

	/**
	 * 将某个json字符串解析成一个具体的对象
	 * 
	 * @param jsonString
	 * @return
	 */
	public T stringToObject(String jsonString){
		return _stringToObject(jsonString);
	}

	/**
	 * 解析成List集合
	 * 
	 * @param jsonString
	 * @return
	 */
	public List<T> stringToList(String jsonString){
		return _stringToList(jsonString);
	}

  private T _stringToObject(String jsonString) {
		try {
			// Exceptions here are swallowed without a trace, unlike the list parser, which prints
			// the stack trace; both return null.
			return JSONObject.parseObject(jsonString, clazz);
		} catch (Exception e) {
			return null;
		}
	}

  private List<T> _stringToList(String jsonString) {
		try {
			// Each array element is converted to an instance of clazz.
			return JSONArray.parseArray(jsonString, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
