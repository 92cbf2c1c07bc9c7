/*
 * Base activity for the app's screens. Each instance joins the global pen-event listener list for
 * its lifetime, wires a standard title bar found in its content view, shares one toast across all
 * screens, and pins the font scale to defaults. Pen events arrive through the final doZBPenEvent
 * and are passed on to doPenEvent, so subclasses override doPenEvent without bypassing the base.
 * The title comes from the constructor argument and is applied in onContentChanged, which Android
 * calls after setContentView.
 */
package com.welraria.papercloud.view.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welraria.control.ZBBarHelper;
import com.welraria.control.ZBBaseActivity;
import com.welraria.papercloud.R;
import com.welraria.papercloud.pen.ZBPenEventObject;
import com.welraria.papercloud.pen.ZBPenManager;

/**
 * 这个类是全局所有Activity的基类
 */
public class AActivityBase extends ZBBaseActivity implements ZBPenManager.ZBPenMangerInterface {
    private static final int REQUEST_OVERLAY_CODE = 1;
    private static Toast mToast;
    protected String activityTitle;

    public AActivityBase(String title) {
        this.activityTitle = title;
        // Registration happens at construction, before onCreate; finish() or onDestroy removes it,
        // so the global pen listener list follows the activity's lifetime.
        ZBPenManager.register(this);//这个activity加载进来时用于注册笔事件,全局的
        Log.e("pen", "笔事件注册:" + getClass().getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZBBarHelper.setStatusBar(this, Color.WHITE);
        Log.e("onCreate", getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZBPenManager.remove(this);// 未经finish销毁（如旋转屏幕）时也移除
    }

    /**
     * The pen icon is looked up on each event instead of being cached, so layouts without iv_right
     * just skip the update. Only a successful connection changes the icon; all other events are
     * ignored here.
     */
    public void doPenEvent(ZBPenEventObject object) {
        ImageView mImgRight = (ImageView) findViewById(R.id.iv_right);// 界面标题栏(common_title)的笔图标
        switch (object.getPenEventEnum()) {
            case onConnectSuccess:
                if (mImgRight != null) mImgRight.setImageResource(R.mipmap.pen_b_g);
                break;
            default:
                break;
        }
    }

    @Override
    public final void doZBPenEvent(ZBPenEventObject object) {
        doPenEvent(object);
    }

    /**
     * 处理返回按钮，并且Activity中的标题栏不再需要单独处理了，直接给LinearLayout开ID
     * ll_back 返回按钮
     * tv_bar_title 标题文本框
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        if (ll_back != null) {
            ll_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Any layout containing tv_bar_title gets the constructor's title without code in the
        // subclass.
        TextView tv_bar_title = (TextView) findViewById(R.id.tv_bar_title);
        if (tv_bar_title != null) {
            tv_bar_title.setText(activityTitle);
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Removing here takes the listener off as soon as the activity finishes, before
        // destruction; onDestroy repeats the removal later.
        ZBPenManager.remove(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public static void showToast(String message) {
        // Cancelling the previous toast first means rapid calls replace the message instead of
        // queueing behind it; the new toast uses the context from getTopActivity().
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
            mToast = Toast.makeText(getTopActivity(), message, Toast.LENGTH_SHORT);
        } else {
            mToast = Toast.makeText(getTopActivity(), message, Toast.LENGTH_SHORT);

        }
        mToast.show();
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    /**
     * 在AActivityBase中复写getResources()重置字体大小，这样所有继承于AActivityBase类的Activity都默认字体大小不受系统影响
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        // setToDefaults gives a font scale of 1, so each call resets text scaling on the shared
        // Resources before returning them.
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public AActivityBase getActivity() {
        return null;
    }
}
