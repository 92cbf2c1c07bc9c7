/*
 * Shows a centered agreement dialog that the user cannot close with the back key or by touching
 * outside. Tapping the agreement text opens WebActivity, passing a page address and a title as
 * Intent extras. The confirm and cancel areas forward to doConfirm and doCancel on the listener
 * given through setClickListener. Neither area dismisses the dialog itself, so closing it is left
 * to the caller, and the listener must be set before either area is tapped.
 */
package com.welraria.papercloud.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.welraria.common.ZBDensityUtil;
import com.welraria.papercloud.R;
import com.welraria.papercloud.view.activity.WebActivity;

public class DialogClause extends Dialog {

    //声明控件
    private ClickListenerInterface clickListenerInterface;
    Context mcontext;


    public interface ClickListenerInterface {
        void doConfirm();
        void doCancel();
    }

    public DialogClause(Context context, int themeResId) {
        super(context, themeResId);
        this.mcontext=context;
        init();
          // With cancelable set to false, neither the back key nor an outside tap cancels the
          // dialog.
          setCanceledOnTouchOutside(false);
          setCancelable(false);
    }

    //自定义方法
    public void init() {
        //加载dialog的布局文件
       View   view = LayoutInflater.from(ActivityUtils.getTopActivity()).inflate(R.layout.dialog_clause, null);
        //获得布局文件控件
        setContentView(view);
        //初始化控件信息和点击事件
        LinearLayout queding = view.findViewById(R.id.ll_qveding);
        LinearLayout cancle = view.findViewById(R.id.ll_cancle);
        TextView tv_agreeme = view.findViewById(R.id.tv_agreement);
        tv_agreeme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launched from mcontext, the constructor's context, rather than from the top
                // activity used for inflation.
                Intent intent = new Intent(mcontext, WebActivity.class);
                // The address and heading travel as the 'url' and 'title' string extras, so these
                // key names must match what WebActivity reads.
                intent.putExtra("url","https://app.example/jyPolicy");
                intent.putExtra("title","隐私政策");
                mcontext.startActivity(intent);
            }
        });





        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListenerInterface.doCancel();
            }
        });
        queding.setOnClickListener(new View.OnClickListener() {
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
        int paix=ZBDensityUtil.dip2px(mcontext, 40.0F);
        // The dip2px result for 40 pads the decor view equally on the left and right, so the
        // full-width window keeps a side margin; setAttributes applies the new width.
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getDecorView().setPadding(paix, 0, paix, 0);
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
