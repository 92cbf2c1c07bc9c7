/*
 * Shows a centered, full-width dialog with one button that calls doConfirm on the listener set
 * through setClickListener. The view is inflated from the top activity, while the padding size
 * comes from the constructor's context. The listener must be set before the button is tapped, and
 * the handler does not dismiss the dialog.
 */
package com.welraria.papercloud.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.welraria.common.ZBDensityUtil;
import com.welraria.papercloud.R;

public class DialogFinish extends Dialog {
    private ClickListenerInterface clickListenerInterface;
    Context mcontext;
    public interface ClickListenerInterface {

        void doConfirm();

    }
    public DialogFinish(Context context, int themeResId) {
        super(context, themeResId);
        this.mcontext = context;
        init();
    }
    public void init() {
        View view = LayoutInflater.from(ActivityUtils.getTopActivity()).inflate(R.layout.dialog_finish, null);
        setContentView(view);
        TextView tv_sur=view.findViewById(R.id.tv_queding);
        tv_sur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListenerInterface.doConfirm();

            }
        });
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The dip2px result for 40 pads both sides of the decor view equally; setAttributes then
        // applies the full width set above.
        int paix = ZBDensityUtil.dip2px(mcontext, 40.0F);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getDecorView().setPadding(paix, 0, paix, 0);
        getWindow().setAttributes(layoutParams);
    }
    public void setClickListener(ClickListenerInterface listenerInterface) {
        this.clickListenerInterface = listenerInterface;
    }
}
