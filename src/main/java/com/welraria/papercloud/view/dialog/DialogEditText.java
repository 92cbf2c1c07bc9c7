/*
 * Asks for a non-empty line of text in a centered dialog and passes the trimmed text to a
 * listener. init focuses the text field and sets the window to show the soft keyboard. It then
 * wires sure to validate the text and call doConfirm, and cancel to call doCancel. The listener is
 * attached afterwards through setClicklistener and must be in place before either button is
 * tapped; neither handler dismisses the dialog.
 */
package com.welraria.papercloud.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welraria.common.ZBDensityUtil;
import com.welraria.papercloud.R;
import com.welraria.papercloud.view.activity.AActivityBase;

public class DialogEditText extends Dialog {

    private ClickListenerInterface clickListenerInterface;
    Context mcontext;
    private int check=0;


    public interface ClickListenerInterface {

        void doConfirm(String name);

        void doCancel();
    }

    public DialogEditText(Context context, int themeResId) {
        super(context, themeResId);
        this.mcontext = context;
        // init receives the same context already stored in mcontext, which it uses for inflation
        // and padding.
        init(context);
    }

    //自定义方法
    public void init(Context context) {
        //加载dialog的布局文件
        View view = LayoutInflater.from(mcontext).inflate(R.layout.dialog_edit, null);
        //获得布局文件控件
        setContentView(view);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_sure = view.findViewById(R.id.tv_sure);
        EditText et_name = view.findViewById(R.id.et_name);



        showSoftInputFromWindow(et_name);
        et_name.requestFocus();
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text is trimmed before the check, so '   ' counts as empty and only shows
                // the toast, while ' abc ' confirms with 'abc'.
                if(!TextUtils.isEmpty(et_name.getText().toString().trim())){
                    clickListenerInterface.doConfirm(et_name.getText().toString().trim());
                }else{
                    AActivityBase.showToast("请输入作废原因");
                }



            }
        });


        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListenerInterface.doCancel();
            }
        });
        //实例化window窗口
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        //设置左右的宽度
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置左右的边距
        int paix = ZBDensityUtil.dip2px(mcontext, 40.0F);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getDecorView().setPadding(paix, 0, paix, 0);
        getWindow().setAttributes(layoutParams);
    }

    //设置edittext焦点,弹出输入键盘

    public void showSoftInputFromWindow(EditText editText) {


        // Both focus flags are set so requestFocus can succeed even in touch mode.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // ALWAYS_VISIBLE asks the system to show the keyboard when this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 设置确定取消按钮回调
     *
     * @param listenerInterface
     */
    public void setClicklistener(ClickListenerInterface listenerInterface) {
        this.clickListenerInterface = listenerInterface;

    }


}
