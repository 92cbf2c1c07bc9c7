/*
 * Shows the pen's connection state as an icon in a layout you can tap, inflated from
 * R.layout.pencontrol. The constructor registers the view with ZBPenManager, sets up the click
 * handler and paints the current state. After that, ZBPenManager delivers events through
 * doZBPenEvent, which repaints when the connection changes. The view keeps no state of its own:
 * each decision reads ZBPenManager.penState() again.
 */
package com.welraria.papercloud.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.welraria.papercloud.R;
import com.welraria.papercloud.pen.ZBPenEventObject;
import com.welraria.papercloud.pen.ZBPenManager;
import com.welraria.papercloud.pen.ZBPenStateEnum;
import com.welraria.papercloud.view.activity.AActivityBase;
import com.welraria.papercloud.view.activity.PenBindActivity;
import com.welraria.papercloud.view.activity.PenDetailActivity;

public class PenControl extends RelativeLayout implements ZBPenManager.ZBPenMangerInterface {

    @Override
    public AActivityBase getActivity() {
        return null;
    }

    public PenControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        ZBPenManager.register(this);
        LayoutInflater.from(context)
                .inflate(R.layout.pencontrol, this);

        RelativeLayout rl_pen_state = findViewById(R.id.rl_pen_state);
        rl_pen_state.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                // Only UnConnected opens the bind screen. Connecting and Connected both open the
                // detail screen.
                if (ZBPenManager.penState() == ZBPenStateEnum.UnConnected) {
                    ActivityUtils.startActivity(PenBindActivity.class);
                } else {
                    ActivityUtils.startActivity(PenDetailActivity.class);
                }
            }
        });

        LogUtils.e(ZBPenManager.penState());

        // This must come after the inflate call, because refreshPenState looks up iv_pen_state
        // among the inflated children.
        refreshPenState();


    }

    public void refreshPenState() {
        ImageView iv_pen_state = findViewById(R.id.iv_pen_state);
        // Clearing first stops a running connecting animation when the state moves on to Connected
        // or UnConnected.
        iv_pen_state.clearAnimation();
        switch (ZBPenManager.penState()) {
            case Connecting:
                // There is no break here, so Connecting falls through and shows the pen_b image
                // with the pen_connecting animation running on it.
                iv_pen_state.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pen_connecting));
            case UnConnected:
                iv_pen_state.setImageResource(R.mipmap.pen_b);
                break;
            case Connected:
                iv_pen_state.setImageResource(R.mipmap.pen_b_g);
                break;
        }
    }

    @Override
    public void doZBPenEvent(ZBPenEventObject penEventObject) {
        // Only these four events repaint. Any other event leaves the icon as it is.
        switch (penEventObject.getPenEventEnum()) {
            case onConnectSuccess:
            case onStartConnect:
            case onDisConnected:
            case onConnectFailed:
                refreshPenState();
                break;

        }
    }
}
