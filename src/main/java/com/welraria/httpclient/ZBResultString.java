/*
 * Text result of ZBHttpClient.getString; the status and message fields come from ZBResult.
 */
package com.welraria.httpclient;

public class ZBResultString extends ZBResult {
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    String result;
}
