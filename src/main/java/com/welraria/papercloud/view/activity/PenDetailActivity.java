/*
 * Shows the smart pen's state and lets the user connect it. onCreate reads the pen held by
 * ZBPenManager and the name saved under "penName". With no pen it may start a connection and shows
 * the saved name; otherwise it shows the connected pen's name and battery. Pen events from the
 * base class then drive the loading spinner, the connect button and the labels, and a successful
 * connection closes the screen 1.5 seconds later. penName is shared by both paths, so the name
 * reported on connect is what a later failure shows.
 */
package com.welraria.papercloud.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.tstudy.blepenlib.data.BleDevice;
import com.welraria.common.ZBPrivateFileUtil;
import com.welraria.papercloud.MyApp;
import com.welraria.papercloud.R;
import com.welraria.papercloud.pen.ZBPenEventObject;
import com.welraria.papercloud.pen.ZBPenManager;
import com.welraria.papercloud.pen.ZBPenStateEnum;

/**
 * 笔连接界面
 */
public class PenDetailActivity extends AActivityBase implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_bar_title,tv_dian,tv_sid;
    private ImageView iv_right,iv_loading;
    private Button but_detail,tv_line;
    private LinearLayout ll_back,ll_loading;
    private String penMac,penName;
    /**
     * Null when ZBPenManager held no connected pen at creation time; it is read once and later
     * events do not refresh it.
     */
    private BleDevice connectedPen=null;

    private RelativeLayout rl_yes,rl_no;
    private TextView tv_true,tv_meiyong,detail_idlianjieno;
    private ImageView detail_electricityim,iv_no;
    public PenDetailActivity() {
        super("我的笔");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pen_detail);
        initView();
        connectedPen = ZBPenManager.connectedPen;//获取当前笔对象
        //读取保存的笔的Mac
        penMac = ZBPrivateFileUtil.read(this,"penMac");
        penName = ZBPrivateFileUtil.read(this,"penName");
        LogUtils.e(penMac,"penmac",penName);
        if (connectedPen==null){//为空 没有笔连接
            // Auto-connect runs only when the manager reports UnConnected and the permission check
            // passes; any other state or a failed check skips it and leaves tv_line visible for a
            // manual attempt.
            if (ZBPenManager.penState()==ZBPenStateEnum.UnConnected && ZBPenManager.checkPermissions(PenDetailActivity.this)){
                ZBPenManager.connect(penName);
            }
            tv_dian.setText("--");
            tv_sid.setText(penName);
            // tv_true stays hidden until an onConnectSuccess event arrives.
            tv_true.setVisibility(View.GONE);
        }else {
            tv_sid.setText(connectedPen.getName());
            // The connect button is hidden because a pen is already connected, and tv_dian shows
            // the manager's cached battery value followed by a percent sign.
            tv_line.setVisibility(View.GONE);
            tv_dian.setText(ZBPenManager.currentBattery +"%");
        }
    }

    private void initView() {
        tv_bar_title = findViewById(R.id.tv_bar_title);
        iv_right = findViewById(R.id.iv_right);
        iv_back = findViewById(R.id.iv_back);
        iv_loading = findViewById(R.id.iv_loading);
        ll_back = findViewById(R.id.ll_back);
        detail_electricityim = findViewById(R.id.detail_electricityim);
        ll_loading = findViewById(R.id.ll_loading);
        ll_loading.setVisibility(View.GONE);
        // The spinner is started once here even though ll_loading is hidden, so it is already
        // turning whenever onStartConnect makes the container visible.
        Animation circle_anim = AnimationUtils.loadAnimation(MyApp.getInstance(), R.anim.anim_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();  //设置匀速旋转
        circle_anim.setInterpolator(interpolator);
        iv_loading.startAnimation(circle_anim);  //开始动画
        tv_true = findViewById(R.id.tv_true);
        rl_yes = findViewById(R.id.rl_yes);
        iv_no = findViewById(R.id.iv_no);
        detail_idlianjieno = findViewById(R.id.detail_idlianjieno);
        rl_no = findViewById(R.id.rl_no);
        tv_dian = findViewById(R.id.tv_dian);
        tv_sid = findViewById(R.id.tv_sid);
        tv_meiyong = findViewById(R.id.tv_meiyong);
        but_detail = findViewById(R.id.but_detail);
        but_detail.setOnClickListener(this);

        tv_line = findViewById(R.id.tv_line);
        tv_line.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.but_detail:
                Intent intent = new Intent(PenDetailActivity.this,PenBindActivity.class);
                startActivity(intent);
                break;
            //连接笔蓝牙
            case R.id.tv_line:
                LogUtils.e("执行连");
                // A connection is attempted only after checkPermissions returns true; otherwise
                // this click does nothing.
                if (ZBPenManager.checkPermissions(this)){//检查权限
                    ZBPenManager.connect(penName);
                }
                break;
        }
    }

    @Override
    public void doPenEvent(ZBPenEventObject penEventObject) {
        // The base class handles the event first, and then this screen updates its own views.
        super.doPenEvent(penEventObject);
        switch (penEventObject.getPenEventEnum()){
            case onStartConnect:
                //开始连接
                ll_loading.setVisibility(View.VISIBLE);
                tv_line.setVisibility(View.GONE);
                break;
            case onConnectSuccess:
                //连接成功
                Object[] eventParams = (Object[]) penEventObject.getEventParams();
                tv_sid.setText(eventParams[0].toString());
                penName = eventParams[0].toString();
                tv_true.setVisibility(View.VISIBLE);
                ll_loading.setVisibility(View.GONE);
                tv_line.setVisibility(View.GONE);
                // The battery label is reset to "--" and is filled in only by a later
                // onBatteryChanged event.
                tv_dian.setText("--");
                // The Handler posts to the current thread's looper, and after 1500 ms the screen
                // closes, so the success state is shown briefly.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },1500);
                break;
            case onConnectFailed:
            // Both cases fall through to the same reset: battery "--", the stored name, the
            // success mark hidden and the connect button shown again for a retry.
            case onDisConnected:
                //连接失败、连接断开
                tv_dian.setText("--");
                tv_sid.setText(penName);
                tv_true.setVisibility(View.GONE);
                tv_line.setVisibility(View.VISIBLE);
                ll_loading.setVisibility(View.GONE);
                break;
            case onBatteryChanged:
                //电量更新
                String[] batteryParams = (String[]) penEventObject.getEventParams();
                tv_dian.setText(batteryParams[1]+"%");
                break;
            default:
                break;
        }
    }
}
