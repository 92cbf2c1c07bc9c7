/*
 * Holds one function-key action: which ZBFunctionKeyEnum function it names, starting as None, plus
 * an untyped parameter.
 */
package com.welraria.functionkey;

public class ZBFunctionAction {

    ZBFunctionKeyEnum function = ZBFunctionKeyEnum.None;
    /**
     * Its runtime type depends on the function: a String, a boxed Integer, or null.
     */
    Object functionParam;

    public ZBFunctionKeyEnum getFunction() {
        return function;
    }

    public void setFunction(ZBFunctionKeyEnum function) {
        this.function = function;
    }

    public Object getFunctionParam() {
        return functionParam;
    }

    public void setFunctionParam(Object functionParam) {
        this.functionParam = functionParam;
    }
}
