/*
 * Shows a centered, full-width dialog with one button that calls doConfirm on the listener set
 * through setClickListener. The constructor stores its context before init, which needs it for the
 * padding size, while the layout itself is inflated from the top activity. The listener must be
 * set before the button is tapped, and the handler does not dismiss the dialog.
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

public class DialogSignFail extends Dialog {

    //声明控件

    private ClickListenerInterface clickListenerInterface;
    private Context context;

    public interface ClickListenerInterface {

        void doConfirm();

    }
    public DialogSignFail(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        init();
    }


    //自定义方法
    public void init() {

        // Inflated from ActivityUtils.getTopActivity(), the foreground activity, rather than from
        // the stored context.
        View view = LayoutInflater.from(ActivityUtils.getTopActivity()).inflate(R.layout.dialog_sign_fail, null);
        //获得布局文件控件
        setContentView(view);
        TextView tv_qd = view.findViewById(R.id.tv_queding);
        tv_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListenerInterface.doConfirm();
            }
        });

        //实例化window窗口
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        //设置左右的宽度
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置左右的边距
        int paix = ZBDensityUtil.dip2px(context, 40.0F);
        // The dip2px result for 40 pads both sides of the decor view equally; setAttributes then
        // applies the full width set above.
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getDecorView().setPadding(paix, 0, paix, 0);
        getWindow().setAttributes(layoutParams);
    }


    /**
     * 设置确定按钮回调
     *
     * @param listenerInterface
     */
    public void setClickListener(ClickListenerInterface listenerInterface) {
        //得到确定接口
        this.clickListenerInterface = listenerInterface;
    }


}
