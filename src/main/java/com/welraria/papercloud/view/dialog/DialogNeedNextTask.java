/*
 * Asks for a confirm-or-cancel choice in a centered, full-width dialog and forwards it as
 * doConfirm or doCancle to the listener set through setClickListener. It can only be built from an
 * ElectronicSealActivity, which it keeps along with a template UUID string given at construction.
 * The listener must be set before either button is tapped, and neither handler dismisses the
 * dialog.
 */
package com.welraria.papercloud.view.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.welraria.common.ZBDensityUtil;
import com.welraria.papercloud.R;
import com.welraria.papercloud.view.activity.ElectronicSealActivity;

public class DialogNeedNextTask extends Dialog {

    //声明控件
    private ClickListenerInterface clickListenerInterface;

    ElectronicSealActivity electronicSealActivity;

    String  templateUUID;

    public interface ClickListenerInterface {
        void doConfirm();
        void doCancle();
    }


    public DialogNeedNextTask(@NonNull ElectronicSealActivity context, int themeResId,String  templateUUID) {
        // The activity itself serves as the Dialog's context, so the dialog's window belongs to
        // that activity.
        super(context, themeResId);
        this.templateUUID =  templateUUID;
        this.electronicSealActivity = context;
        init();
    }

    //自定义方法
    public void init() {
        //加载dialog的布局文件
        View    view  = LayoutInflater.from(ActivityUtils.getTopActivity()).inflate(R.layout.dialog_need_next_task, null);
        //获得布局文件控件
        setContentView(view);
        //初始化控件信息和点击事件
        TextView tv_confirm = view.findViewById(R.id.tv_queding);
        TextView tv_cancle = view.findViewById(R.id.tv_cancle);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListenerInterface.doConfirm();
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickListenerInterface.doCancle();

            }
        });






        //实例化window窗口
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        //设置左右的宽度
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        // The padding size comes from getContext(), the dialog's own context, since no separate
        // context is stored; the result pads both sides of the decor view equally.
        int paix=ZBDensityUtil.dip2px(getContext(), 40.0F);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getDecorView().setPadding(paix, 0, paix, 0);

        // Applies the full width set on layoutParams above.
        getWindow().setAttributes(layoutParams);



    }

    /**
     * 设置确定取消按钮回调
     *
     * @param listenerInterface
     */
    public void setClickListener(ClickListenerInterface listenerInterface) {
        //得到确定接口
        this.clickListenerInterface = listenerInterface;
    }


}
