/*
 * Shows a centered, full-width dialog with a caller-supplied title and message, plus two tappable
 * areas that call doConfirm or doCancel on the listener. The constructor stores both strings and
 * the context, then builds everything once in init. The listener is attached through
 * setClickListener and must be set before either area is tapped; neither handler dismisses the
 * dialog.
 */
package com.welraria.papercloud.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.welraria.common.ZBDensityUtil;
import com.welraria.papercloud.R;

public class DialogHint extends Dialog {

    //声明控件

    private ClickListenerInterface clickListenerInterface;
    Context mcontext;
    private String title;
    private String content;

    public interface ClickListenerInterface {

        void doConfirm();

        void doCancel();

    }

    public DialogHint(Context context, int themeResId, String title, String content) {
        super(context, themeResId);
        this.title = title;
        this.mcontext = context;
        this.content = content;
        // Called last because init reads title and content for the text views and mcontext for the
        // padding; if called earlier, the views would show empty text.
        init();
    }


    //自定义方法
    public void init() {
        //加载dialog的布局文件
        View view = LayoutInflater.from(ActivityUtils.getTopActivity()).inflate(R.layout.dialog_hint, null);
        //获得布局文件控件
        setContentView(view);
        //初始化控件信息和点击事件
        LinearLayout queding = view.findViewById(R.id.ll_qveding);
        LinearLayout cancle = view.findViewById(R.id.ll_cancle);
        TextView dialog_title = view.findViewById(R.id.tv_dialog_title);
        TextView dialog_content = view.findViewById(R.id.tv_dialog_content);


        // A null title or content shows as empty text, since TextView treats null as an empty
        // string.
        dialog_title.setText(title);
        dialog_content.setText(content);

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
        int paix = ZBDensityUtil.dip2px(mcontext, 40.0F);
        // The dip2px result for 40 pads the decor view equally on the left and right;
        // setAttributes then applies the full width set above.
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
