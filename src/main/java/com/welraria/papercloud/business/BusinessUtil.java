/*
 * Turns a BusinessType and optional params into one blocking HTTP call. It adds the stored token,
 * builds the request from baseUrl and the type, and on failure swaps in the server's own message.
 */
package com.welraria.papercloud.business;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welraria.common.ZBPrivateFileUtil;
import com.welraria.httpclient.ZBHttpClient;
import com.welraria.httpclient.ZBParams;
import com.welraria.httpclient.ZBRequest;
import com.welraria.httpclient.ZBResultString;
import com.welraria.papercloud.MyApp;

/**
 * Sends one BusinessType call to the server. Blocking: every caller runs it off the UI thread.
 */
public class BusinessUtil {
    /**
     * The server address every call and image url starts with; runs and tests point it elsewhere.
     */
    public static String baseUrl = "http://203.0.113.1:8001/papercloud/";

    /**
     * Adds the saved login token as the "accessToken" header. On failure the body's "msg", when
     * there is one, replaces the HTTP reason phrase as the result's message.
     */
    public static ZBResultString getString(BusinessType type, ZBParams params) {
        // A null params is replaced so the token header can still be added.
        if (params == null) {
            params = new ZBParams();
        }
        // Read from private storage on every call, so a new login takes effect at once; when it is
        // empty or missing, the request goes out without the header.
        String accessToken = ZBPrivateFileUtil.read(MyApp.getInstance(), "accessToken");
        if (!TextUtils.isEmpty(accessToken)) {
            params.addHeader("accessToken", accessToken);
        }
        ZBRequest request = new ZBRequest(baseUrl + type.getPath(), type.getMethod(), type.getContentType());
        ZBResultString result = new ZBHttpClient(request, params).getString();
        // The body is parsed here only on failure, and only when one arrived; on success the
        // caller parses it.
        if (!result.isSuccess() && !TextUtils.isEmpty(result.getResult())) {
            try {
                // getString gives null when the JSON has no msg, and the reason phrase then stays.
                String msg = JSONObject.parseObject(result.getResult()).getString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    result.setMessage(msg);
                }
            } catch (Exception e) {
                // the body is not JSON (e.g. a proxy error page): keep the reason phrase
                e.printStackTrace();
            }
        }
        return result;
    }
}
