/*
 * Lists nearby pens as they are found and connects to the one the user taps, then keeps that pen's
 * name and Mac in private files and closes. Each found device is appended both to penList and, as
 * a "name\nmac" row, to the adapter, so a row's position is also the device's index in penList.
 * Pen events from the base class drive the loading overlay: shown when a connection starts, hidden
 * on failure. On success the screen closes, and the finish override stops the scan on every call
 * to finish().
 */
package com.welraria.papercloud.view.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tstudy.blepenlib.data.BleDevice;
import com.welraria.common.ZBPrivateFileUtil;
import com.welraria.papercloud.MyApp;
import com.welraria.papercloud.R;
import com.welraria.papercloud.pen.ZBPenEventObject;
import com.welraria.papercloud.pen.ZBPenManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定笔界面：搜索附近的笔，点击连接，连接成功后保存笔名和Mac并关闭
 */
public class PenBindActivity extends AActivityBase {
    private ListView lv_pen;
    private LinearLayout ll_loading;
    private ImageView iv_loading;
    /**
     * Kept in step with the adapter: row N of the list is penList.get(N), which the click handler
     * relies on.
     */
    private List<BleDevice> penList = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public PenBindActivity() {
        super("绑定笔");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pen_bind);
        ll_loading = findViewById(R.id.ll_loading);
        iv_loading = findViewById(R.id.iv_loading);
        Animation circle_anim = AnimationUtils.loadAnimation(MyApp.getInstance(), R.anim.anim_rotate);
        // A linear interpolator keeps the spinner turning at a constant speed instead of easing at
        // each turn.
        circle_anim.setInterpolator(new LinearInterpolator());
        iv_loading.startAnimation(circle_anim);
        lv_pen = findViewById(R.id.lv_pen);
        adapter = new ArrayAdapter<>(this, R.layout.item_pen, new ArrayList<>());
        lv_pen.setAdapter(adapter);
        lv_pen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pen is connected by the name of the device at the tapped row, not by its
                // Mac.
                ZBPenManager.connect(penList.get(position).getName());
            }
        });
        // Without the permissions no scan starts, so the list stays empty.
        if (ZBPenManager.checkPermissions(this)) {
            ZBPenManager.scan(new ZBPenManager.ZBPenScanInterface() {
                @Override
                public void onPenFound(BleDevice device) {
                    // Appended to penList before the row is added, so the two stay in the same
                    // order.
                    penList.add(device);
                    adapter.add(device.getName() + "\n" + device.getMac());
                }
            });
        }
    }

    @Override
    public void doPenEvent(ZBPenEventObject penEventObject) {
        super.doPenEvent(penEventObject);
        switch (penEventObject.getPenEventEnum()) {
            case onStartConnect:
                ll_loading.setVisibility(View.VISIBLE);
                break;
            case onConnectSuccess:
                //连接成功，保存笔名和Mac
                Object[] eventParams = (Object[]) penEventObject.getEventParams();
                ZBPrivateFileUtil.save(this, "penName", eventParams[0].toString());
                ZBPrivateFileUtil.save(this, "penMac", eventParams[1].toString());
                // Goes through the finish override below, which stops the scan.
                finish();
                break;
            case onConnectFailed:
                // The overlay is hidden again so another pen can be tapped.
                ll_loading.setVisibility(View.GONE);
                showToast("连接失败，请重试");
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Stops the scan before the activity closes, whatever path led to finish().
        ZBPenManager.stopScan();
        super.finish();
    }
}
