/*
 * Handles login and account requests and keeps the logged-in user in the static currentUserInfo,
 * which TaskManager reads for the userId it sends. userLogin and getUserInfo both set
 * currentUserInfo, and userLogin also saves the access token to private storage. The sign password
 * is stored per login name in private storage. getUserSignList saves it when the server accepts it
 * and blanks it otherwise, and getUserSignPwd reads it back for signing requests.
 */
package com.welraria.papercloud.business;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welraria.common.ZBPrivateFileUtil;
import com.welraria.httpclient.ZBParams;
import com.welraria.httpclient.ZBResultString;
import com.welraria.papercloud.MyApp;
import com.welraria.papercloud.model.UserInfoModel;
import com.welraria.papercloud.model.UserSignModel;
import com.welraria.papercloud.model.VersionUpdateModel;
import com.welraria.papercloud.view.activity.AActivityBase;

import java.util.List;

public class UserManager {
    /**
     * Null until userLogin or getUserInfo succeeds. While it is null, saveUserSignPwd does nothing
     * and getUserSignPwd returns an empty string.
     */
    public static UserInfoModel currentUserInfo;

    /**
     * Requests a verification code for the mobile number. It returns true only when the request
     * succeeds and data is true. On failure, the server message is shown as a toast if an activity
     * is on top.
     */
    public static boolean getCode(String mobile) {
        ZBParams params = new ZBParams();
        params.addUrlParam("mobile", mobile);
        ZBResultString result = BusinessUtil.getString(BusinessType.getCode, params);
        if (result.isSuccess()) {
            JSONObject jsonObject = JSONObject.parseObject(result.getResult());
            if (jsonObject.getBoolean("data")) {
                return true;
            }
        } else if (AActivityBase.getTopActivity() != null) {
            // The toast goes through runOnUiThread so this method can be called from a background
            // thread.
            AActivityBase.getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AActivityBase.showToast(result.getMessage());
                }
            });
        }
        return false;
    }

    /**
     * Logs in with the mobile number and code. On success it sets currentUserInfo from
     * data.sysUser, saves data.accessToken under the key accessToken and returns the user. On
     * failure it shows the message as getCode does and returns null.
     */
    public static UserInfoModel userLogin(String mobile, String code) {
        ZBParams params = new ZBParams();
        params.addBodyParam("code", code);
        params.addBodyParam("mobile", mobile);
        ZBResultString result = BusinessUtil.getString(BusinessType.userLogin, params);
        if (result.isSuccess()) {
            JSONObject jsonObject = JSONObject.parseObject(result.getResult());

            currentUserInfo = jsonObject.getJSONObject("data").getObject("sysUser", UserInfoModel.class);
            ZBPrivateFileUtil.save(MyApp.getInstance(), "accessToken", jsonObject.getJSONObject("data").getString("accessToken"));

            return currentUserInfo;
        } else if (AActivityBase.getTopActivity() != null) {
            AActivityBase.getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AActivityBase.showToast(result.getMessage());
                }
            });
        }
        return null;
    }

    /**
     * Reloads the user from data without sending any parameters. On failure it returns null and
     * leaves currentUserInfo unchanged.
     */
    public static UserInfoModel getUserInfo() {
        ZBResultString result = BusinessUtil.getString(BusinessType.getUserInfo, null);
        if (result.isSuccess()) {
            JSONObject jsonObject = JSONObject.parseObject(result.getResult());
            currentUserInfo = JSONObject.parseObject(jsonObject.getString("data"), UserInfoModel.class);
            return currentUserInfo;
        } else {
            return null;
        }
    }

    public static String getUserSignPwd() {
        if (currentUserInfo != null) {
            // Storage key example: login name u1 is stored under u1_sign_pwd.
            String signPwd = ZBPrivateFileUtil.read(MyApp.getInstance(), currentUserInfo.getLoginName() + "_sign_pwd");
            if (!TextUtils.isEmpty(signPwd)) {
                return signPwd;
            }
        }
        return "";
    }

    public static void saveUserSignPwd(String pwd) {
        if (currentUserInfo != null) {
            ZBPrivateFileUtil.save(MyApp.getInstance(), currentUserInfo.getLoginName() + "_sign_pwd", pwd);
        }
    }

    /**
     * Fetches the signatures for the given key and password. Success stores the password for the
     * current user and failure stores an empty one, so later signing requests send an empty
     * password after a rejected one.
     */
    public static List<UserSignModel> getUserSignList(String username, String signPwd) {
        ZBParams params = new ZBParams();
        params.addBodyParam("username", username);
        params.addBodyParam("signPwd", signPwd);
        ZBResultString result = BusinessUtil.getString(BusinessType.getUserSignList, params);
        if (result.isSuccess()) {
            JSONObject jsonObject = JSONObject.parseObject(result.getResult());
            List<UserSignModel> models = JSONObject.parseArray(jsonObject.getString("data"), UserSignModel.class);
            // points to millimetres (72 / 25.4)
            for (UserSignModel t : models) {
                // For example, a width of 56.69 becomes about 20.0.
                t.setHeight(t.getHeight() / 2.834645669291339);
                t.setWidth(t.getWidth() / 2.834645669291339);
            }
            saveUserSignPwd(signPwd);
            return models;
        } else {
            saveUserSignPwd("");
            return null;
        }
    }

    /**
     * Asks for the latest version record of type android. It returns null on failure or when data
     * is missing.
     */
    public static VersionUpdateModel getVersion() {
        ZBParams params = new ZBParams();
        params.addUrlParam("type", "android");
        ZBResultString result = BusinessUtil.getString(BusinessType.getVersion, params);
        if (result.isSuccess()) {
            JSONObject jsonObject = JSONObject.parseObject(result.getResult());
            VersionUpdateModel model = JSONObject.parseObject(jsonObject.getString("data"), VersionUpdateModel.class);
            if (model != null) {
                return model;
            }
        }
        return null;
    }
}
