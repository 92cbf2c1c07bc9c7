/*
 * Holds one request parameter: a key, a value of any type, and a ZBParamType that decides where
 * the client places it.
 */
package com.welraria.httpclient;

public class ZBParam<T> {
    String key;

    public ZBParamType getParamType() {
        return paramType;
    }

    ZBParamType paramType ;

    public T getValue() {
        return value;
    }

    T value;
    public ZBParam(String key,T value,ZBParamType paramType)
    {
        this.key = key;
        this.paramType=paramType;
        this.value = value;
    }

    public String getKey() {
        return key;
    }


}
