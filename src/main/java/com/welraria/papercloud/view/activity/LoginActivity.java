package com.welraria.papercloud.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welraria.common.ZBPrivateFileUtil;
import com.welraria.common.ZBStringUtil;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.UserManager;
import com.welraria.papercloud.model.UserInfoModel;
import com.welraria.papercloud.util.Ticker;
import com.welraria.papercloud.view.dialog.DialogClause;

/**
 * 登录界面，也是启动界面。
 * 首次使用先同意隐私条款；有保存的accessToken时先用它恢复会话，成功直接进首页，
 * 没有token或服务器拒绝时显示手机号+验证码登录表单。
 */
public class LoginActivity extends AActivityBase {
    private LinearLayout ll_form;
    private EditText et_mobile, et_code;
    private TextView tv_get_code;
    private Button btn_login;
    private DialogClause dialogClause;

    public LoginActivity() {
        super("登录");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        // 已同意过条款的直接继续，否则先弹出条款对话框
        if ("1".equals(ZBPrivateFileUtil.read(this, "agreeClause"))) {
            restoreSession();
        } else {
            dialogClause = new DialogClause(this, R.style.dialog_style);
            dialogClause.setClickListener(new DialogClause.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    dialogClause.dismiss();
                    ZBPrivateFileUtil.save(LoginActivity.this, "agreeClause", "1");
                    restoreSession();
                }

                @Override
                public void doCancel() {
                    dialogClause.dismiss();
                    finish();
                }
            });
            dialogClause.show();
        }
    }

    private void initView() {
        ll_form = findViewById(R.id.ll_form);
        et_mobile = findViewById(R.id.et_mobile);
        et_code = findViewById(R.id.et_code);
        tv_get_code = findViewById(R.id.tv_get_code);
        btn_login = findViewById(R.id.btn_login);
        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile = et_mobile.getText().toString().trim();
                if (!ZBStringUtil.isPhoneNumber(mobile)) {
                    showToast("请输入正确的手机号");
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 发送失败时UserManager已提示服务器的消息
                        if (UserManager.getCode(mobile)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Ticker(60, 1, true).SetTick(tv_get_code, "重新获取", "获取验证码", getResources().getColor(R.color.text_gray));
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile = et_mobile.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 登录失败时UserManager已提示服务器的消息，表单保持不变
                        UserInfoModel userInfo = UserManager.userLogin(mobile, code);
                        if (userInfo != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toHome();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * 有保存的token时用它取用户信息，成功进首页；没有token（退出登录后为""）或取不到时显示登录表单
     */
    private void restoreSession() {
        String accessToken = ZBPrivateFileUtil.read(this, "accessToken");
        if (TextUtils.isEmpty(accessToken)) {
            ll_form.setVisibility(View.VISIBLE);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserInfoModel userInfo = UserManager.getUserInfo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (userInfo != null) {
                            toHome();
                        } else {
                            ll_form.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();
    }

    private void toHome() {
        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
        finish();
    }
}
