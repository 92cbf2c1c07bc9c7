/*
 * Shows a centered, full-width message dialog with caller-supplied text and one button that calls
 * doConfirm on the listener. The constructor stores the text and the context before building the
 * view in init. The listener comes later through setClickListener and must be set before the
 * button is tapped; the handler does not dismiss the dialog.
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

public class DialogMessage extends Dialog {
    private ClickListenerInterface clickListenerInterface;
    Context mcontext;
    private String content;

    public interface ClickListenerInterface {

        void doConfirm();

    }

    public DialogMessage(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mcontext = context;
        this.content = content;
        // Runs after content and mcontext are assigned, because init displays content and sizes
        // the padding from mcontext.
        init();
    }


    //自定义方法
    public void init() {
        //加载dialog的布局文件
        View view = LayoutInflater.from(ActivityUtils.getTopActivity()).inflate(R.layout.dialog_message, null);
        //获得布局文件控件
        setContentView(view);
        //初始化控件信息和点击事件
        TextView tv_content = view.findViewById(R.id.tv_dialog_content);
        // Null content displays as empty text.
        tv_content.setText(content);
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
        int paix = ZBDensityUtil.dip2px(mcontext, 40.0F);
        // The dip2px result for 40 pads the decor view equally on the left and right;
        // setAttributes then applies the full width set above.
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
