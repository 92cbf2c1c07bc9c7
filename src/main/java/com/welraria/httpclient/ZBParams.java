/*
 * Collects request parameters in one list, in the order added, each tagged with a ZBParamType by
 * the add method used. ZBHttpClient later pulls them out by type with getParams. The overload is
 * picked from the value's static type at the call site: String, int, boolean, float, long and
 * Double become BodyParam, a List becomes BodyListParam, and anything else becomes
 * BodyObjectParam. Duplicate keys are all kept.
 */
package com.welraria.httpclient;

import java.util.ArrayList;
import java.util.List;

public class ZBParams {
    public void addHeader(String key,String value)
    {
        ZBParam param = new ZBParam(key,value,ZBParamType.Header);
        this.params.add(param);
    }
    public void addUrlParam(String key,String value)
    {
        ZBParam param = new ZBParam(key,value,ZBParamType.UrlParam);
        this.params.add(param);
    }
    public void addPathParam(String value)
    {
        // Path entries carry an empty key; only the value is used, appended to the url in the
        // order added.
        ZBParam param = new ZBParam("",value,ZBParamType.Path);
        this.params.add(param);
    }
    public void addBodyParam(String key,String value)
    {
        ZBParam param = new ZBParam(key,value,ZBParamType.BodyParam);
        this.params.add(param);
    }
    public void addBody(String value)
    {
        // Stored under the key body; the client sends only the first such entry as-is and then
        // skips every other body parameter.
        ZBParam param = new ZBParam("body",value,ZBParamType.Body);
        this.params.add(param);
    }
    public void addBodyParam(String key,int value)
    {
        ZBParam param = new ZBParam(key,value,ZBParamType.BodyParam);
        this.params.add(param);
    }
    public void addBodyParam(String key,boolean value)
    {
        ZBParam param = new ZBParam(key,value,ZBParamType.BodyParam);
        this.params.add(param);
    }
    public void addBodyParam(String key,float value)
    {
        ZBParam param = new ZBParam(key,value,ZBParamType.BodyParam);
        this.params.add(param);
    }
    public void addBodyParam(String key,long value)
    {
        ZBParam param = new ZBParam(key,value,ZBParamType.BodyParam);
        this.params.add(param);
    }
    public void addBodyParam(String key,Double value)
    {
        ZBParam param = new ZBParam(key,value,ZBParamType.BodyParam);
        this.params.add(param);
    }
    /**
     * Chosen for any value whose static type fits no other overload, such as a Map or a custom
     * object; the client serializes these to JSON.
     */
    public void addBodyParam(String key,Object value)
    {
        ZBParam param = new ZBParam(key,value,ZBParamType.BodyObjectParam);
        this.params.add(param);
    }
    public void addBodyParam(String key, List<?> value)
    {
        ZBParam param = new ZBParam(key,value,ZBParamType.BodyListParam);
        this.params.add(param);
    }
    public void addBodyFileParam(String key ,ZBFileParam value)
    {
        ZBParam param = new ZBParam(key,value,ZBParamType.BodyFileParam);
        this.params.add(param);
    }
    private List<ZBParam> params=new ArrayList<ZBParam>();

    /**
     * Returns a new list, possibly empty but never null, holding the entries of the given type in
     * the order they were added; changing that list does not change this collection.
     */
    public List<ZBParam> getParams(ZBParamType paramType) {
        List<ZBParam> list = new ArrayList<ZBParam>();
        for (ZBParam p:this.params
             ) {
            if(p.getParamType()==paramType)
            {
                list.add(p);
            }
        }
        return list;
    }



}
