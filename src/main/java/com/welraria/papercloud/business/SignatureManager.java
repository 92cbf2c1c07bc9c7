/*
 * Each method fills ZBParams, sends its BusinessType through BusinessUtil.getString and reads the
 * "data" field of the JSON reply. List and page-info calls return null on failure, and seal and
 * void return true only on success. finishSignTask always returns a model, and getSignTaskTime
 * returns "" on failure. getSignTaskList reads UserManager.currentUserInfo and signTheSignature
 * reads the stored sign password, so both need a logged-in user.
 */
package com.welraria.papercloud.business;

import com.alibaba.fastjson.JSONObject;
import com.welraria.httpclient.ZBParams;
import com.welraria.httpclient.ZBResultString;
import com.welraria.papercloud.model.FinishResultModel;
import com.welraria.papercloud.model.SignFileInfoModel;
import com.welraria.papercloud.model.SignTaskModel;

import java.util.List;

/**
 * Documents waiting for the user's electronic seal: list, page info, seal, void and finish.
 * Every call blocks and runs off the UI thread.
 */
public class SignatureManager {

    /**
     * Returns the parsed "data" array, or null when the request fails.
     */
    public static List<SignTaskModel> getSignTaskList() {
        ZBParams params = new ZBParams();
        // The login name is the user id the server matches; currentUserInfo must be set before
        // this call.
        params.addBodyParam("userId", UserManager.currentUserInfo.getLoginName());
        ZBResultString result = BusinessUtil.getString(BusinessType.getSignTaskList, params);
        if (result.isSuccess()) {
            JSONObject jsonObject = JSONObject.parseObject(result.getResult());
            // data is taken as text and parsed again into a list of SignTaskModel.
            return JSONObject.parseArray(jsonObject.getString("data"), SignTaskModel.class);
        } else {
            return null;
        }
    }

    /**
     * Page count and size of the document; the server renders its page images first. Returns
     * null when the request fails.
     */
    public static SignFileInfoModel getSighTaskImg(String taskId, String filePath) {
        ZBParams params = new ZBParams();
        // Both go in the url, matching the GET of getSignTaskImg.
        params.addUrlParam("taskId", taskId);
        params.addUrlParam("filePath", filePath);
        ZBResultString result = BusinessUtil.getString(BusinessType.getSignTaskImg, params);
        if (result.isSuccess()) {
            JSONObject jsonObject = JSONObject.parseObject(result.getResult());
            return JSONObject.parseObject(jsonObject.getString("data"), SignFileInfoModel.class);
        } else {
            return null;
        }
    }

    /**
     * Stamps the seal with its centre at (x, y) in page units. As in TaskManager.signTaskNew the
     * key serial number is also sent as username, with the stored sign password.
     */
    public static boolean signTheSignature(String taskId, String signName, String signSN, String keySN, String unitName, String filePath, double x, double y) {
        ZBParams params = new ZBParams();
        // username and keySN carry the same value.
        params.addBodyParam("username", keySN);
        params.addBodyParam("signPwd", UserManager.getUserSignPwd());
        params.addBodyParam("taskId", taskId);
        params.addBodyParam("signName", signName);
        params.addBodyParam("signSN", signSN);
        params.addBodyParam("keySN", keySN);
        params.addBodyParam("unitName", unitName);
        params.addBodyParam("filePath", filePath);
        // Page units, the same units as SignFileInfoModel's page width and height.
        params.addBodyParam("x", x);
        params.addBodyParam("y", y);
        ZBResultString result = BusinessUtil.getString(BusinessType.signTheSignature, params);
        // The boolean is only the request's success; the reply body is not read.
        if (result.isSuccess()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * type 1 = sealed, 2 = voided (text is then the void reason). Never returns null: a failed
     * request gives a model whose isSuccess is false.
     */
    public static FinishResultModel finishSignTask(String taskId, String text, int type) {
        ZBParams params = new ZBParams();
        params.addBodyParam("taskId", taskId);
        params.addBodyParam("text", text);
        params.addBodyParam("type", type);
        ZBResultString result = BusinessUtil.getString(BusinessType.finishSignTask, params);
        FinishResultModel model = new FinishResultModel();
        if (result.isSuccess()) {
            // data is read as an object; a missing nextTaskId or keySn comes back as null.
            JSONObject data = JSONObject.parseObject(result.getResult()).getJSONObject("data");
            model.setSuccess(true);
            // the next linked document this signer has to seal, if any
            model.setNextTaskId(data.getString("nextTaskId"));
            model.setKeySn(data.getString("keySn"));
        }
        return model;
    }

    /**
     * Voids the document: img is the base64 PNG of the void label, placed at (x, y) with the
     * given size, all in page units.
     */
    public static boolean cancelSignTask(String taskId, String filePath, String templateCode, float x, float y, int width, int height, String img) {
        ZBParams params = new ZBParams();
        params.addBodyParam("taskId", taskId);
        params.addBodyParam("filePath", filePath);
        params.addBodyParam("templateCode", templateCode);
        // float x and y with int width and height, unlike the double position sent by
        // signTheSignature.
        params.addBodyParam("x", x);
        params.addBodyParam("y", y);
        params.addBodyParam("width", width);
        params.addBodyParam("height", height);
        // The whole base64 text goes form-encoded in the body, so a large label makes a large
        // request.
        params.addBodyParam("img", img);
        ZBResultString result = BusinessUtil.getString(BusinessType.cancelSignTask, params);
        if (result.isSuccess()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The server time in milliseconds as text, or "" when the request fails.
     */
    public static String getSignTaskTime() {
        ZBResultString result = BusinessUtil.getString(BusinessType.getSignTaskTime, null);
        if (result.isSuccess()) {
            JSONObject jsonObject = JSONObject.parseObject(result.getResult());
            // Returned as text; a caller that needs a number has to parse it.
            return jsonObject.getString("data");
        } else {
            // An empty string, not null, so callers test with isEmpty.
            return "";
        }
    }
}
