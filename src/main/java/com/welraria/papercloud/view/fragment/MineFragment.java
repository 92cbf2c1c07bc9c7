/*
 * Builds the user's profile screen: it inflates the layout, fills the avatar, name and Oname from
 * UserManager.currentUserInfo, shows the app version, and labels the pen link from
 * ZBPenManager.connectedPen. Clicks open the about, account, pen-bind or pen-detail screens, or a
 * logout confirmation. The pen label is set in onCreateView and again in onResume, so it follows
 * changes made on other screens. Confirming logout stops and disconnects the pen, clears the
 * stored token, the sign password and the current user, then swaps this activity for
 * LoginActivity.
 */
package com.welraria.papercloud.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.AppUtils;
import com.welraria.bitmap.ZBBitmapUtil;
import com.welraria.common.ZBPrivateFileUtil;
import com.welraria.control.ZBClickLimitUtil;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.UserManager;
import com.welraria.papercloud.pen.ZBPenManager;
import com.welraria.papercloud.view.activity.AboutActivity;
import com.welraria.papercloud.view.activity.LoginActivity;
import com.welraria.papercloud.view.activity.MyAccountActivity;
import com.welraria.papercloud.view.activity.PenBindActivity;
import com.welraria.papercloud.view.activity.PenDetailActivity;
import com.welraria.papercloud.view.dialog.DialogHint;

public class MineFragment extends Fragment {


    private ImageView iv_header;
    private TextView tv_name, tv_type, tv_number, tv_code, tv_guanyu;
    public TextView tv_pen_state;
    public String penState = "onDisConnected";
    private RelativeLayout tv_my, tv_about, top_border;
    private Button btn_login_out;
    /**
     * Created on the first logout click and reused on later clicks. Its click listener is set
     * again on each click.
     */
    private DialogHint dilogHint;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflater and container parameters are not used. Inflating with a null root means
        // layout params declared on the XML root are not applied.
        View view = View.inflate(getContext(), R.layout.fragment_mine, null);
        iv_header = view.findViewById(R.id.iv_header);
        tv_name = view.findViewById(R.id.tv_name);
        tv_guanyu = view.findViewById(R.id.tv_guanyu);
        tv_type = view.findViewById(R.id.tv_type);
        top_border = view.findViewById(R.id.top_border);
        tv_my = view.findViewById(R.id.tv_my);
        tv_code = view.findViewById(R.id.tv_code);
        tv_number = view.findViewById(R.id.tv_number);
        tv_pen_state = view.findViewById(R.id.tv_pen_state);
        tv_about = view.findViewById(R.id.tv_about);
        btn_login_out = view.findViewById(R.id.btn_login_out);

        tv_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The about screen opens only when ZBClickLimitUtil.isFastClick() returns true.
                // The account item below uses the same guard.
                if (ZBClickLimitUtil.isFastClick()) {
                    Intent intent = new Intent(getActivity(), AboutActivity.class);
                    startActivity(intent);
                }
            }
        });

        tv_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ZBClickLimitUtil.isFastClick()) {
                    Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                    startActivity(intent);
                }
            }
        });

        btn_login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built once, with a title and a question asking whether to log out.
                // Later clicks show the same instance.
                if (dilogHint == null) {
                    dilogHint = new DialogHint(getActivity(), R.style.dialog_style, "温馨提示", "确定要退出登录吗？");
                }
                dilogHint.show();
                // The listener is set after show(). Nothing fires until the user taps a button, so
                // this order is enough.
                dilogHint.setClickListener(new DialogHint.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        dilogHint.dismiss();
                        // The pen thread is stopped and the pen disconnected before the session is
                        // cleared. The token is overwritten with "" rather than removed, and the
                        // user info is set to null, so screens that read UserManager see no
                        // signed-in user.
                        ZBPenManager.stopThread();
                        ZBPenManager.disconnect();
                        ZBPrivateFileUtil.save(getActivity(), "accessToken", "");
                        UserManager.saveUserSignPwd("");
                        UserManager.currentUserInfo = null;
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        // Finishing the host activity takes it off the back stack, so Back from
                        // the login screen does not return here.
                        getActivity().finish();
                    }

                    @Override
                    public void doCancel() {
                        dilogHint.dismiss();
                    }
                });
            }
        });

        // Checked once at creation. Null shows the "not connected" text, and anything else shows
        // "connected".
        if (ZBPenManager.connectedPen == null) {
            tv_pen_state.setText("未连接");
        } else {
            tv_pen_state.setText("已连接");
        }
        tv_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target is chosen at click time: with no pen, the bind screen opens; with a
                // pen, the detail screen opens.
                if (ZBPenManager.connectedPen == null) {
                    startActivity(new Intent(getActivity(), PenBindActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), PenDetailActivity.class));
                }
            }
        });

        // With no signed-in user, the avatar and text views keep whatever the layout defines.
        if (UserManager.currentUserInfo != null) {
            ZBBitmapUtil.setBitmapToImageView(UserManager.currentUserInfo.getAvatar(), iv_header);
            tv_name.setText(UserManager.currentUserInfo.getName());
            tv_type.setText(UserManager.currentUserInfo.getOname());
        }

        // The version name is shown with a "v" prefix, for example "1.4.2" becomes "v1.4.2".
        tv_code.setText("v" + AppUtils.getAppVersionName());

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the creation-time check, so the label catches a pen bound or unbound while
        // another screen was on top.
        if (ZBPenManager.connectedPen == null) {
            tv_pen_state.setText("未连接");
        } else {
            tv_pen_state.setText("已连接");
        }
    }
}
