package com.welraria.papercloud.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welraria.papercloud.R;
import com.welraria.papercloud.business.UserManager;

/**
 * 我的账号：显示当前登录用户的姓名、单位和账号
 */
public class MyAccountActivity extends AActivityBase {
    private TextView tv_name, tv_oname, tv_login_name;

    public MyAccountActivity() {
        super("我的账号");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        tv_name = findViewById(R.id.tv_name);
        tv_oname = findViewById(R.id.tv_oname);
        tv_login_name = findViewById(R.id.tv_login_name);
        // 没有当前用户时保持空白，和MineFragment一样
        if (UserManager.currentUserInfo != null) {
            tv_name.setText(UserManager.currentUserInfo.getName());
            tv_oname.setText(UserManager.currentUserInfo.getOname());
            tv_login_name.setText(UserManager.currentUserInfo.getLoginName());
        }
    }
}
