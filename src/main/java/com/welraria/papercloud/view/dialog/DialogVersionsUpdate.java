/*
 * Shows a non-cancellable prompt for a new app version, with the version name in the title, a
 * message, a progress bar and cancel and confirm buttons. Both buttons only forward to the
 * listener set through setClicklistener, which must be set before either button is tapped; the
 * dialog never closes itself. Callers update the bar through setProgress.
 */
package com.welraria.papercloud.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welraria.common.ZBDensityUtil;
import com.welraria.papercloud.R;

public class DialogVersionsUpdate extends Dialog{
    private Context mContext;
    TextView tvCancle;
    private String versionName;
    public TextView queding;
    public ProgressBar progressBar;

    /**
     * Forwards straight to the bar; the valid range is whatever maximum the layout gives the bar.
     */
    public void setProgress(int pro){
        progressBar.setProgress(pro);
    }

    public DialogVersionsUpdate(Context context, int themeResId, String versionName, String msg) {
        super(context,themeResId);
        this.mContext=context;
        this.versionName = versionName;
        init(context, versionName, msg);
        // Back press and outside touches cannot close the dialog, so only the caller's listener
        // can dismiss it.
        this.setCancelable(false);
    }

    public void init(Context context, String versionName, String msg) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_versions_update, null);
        //获取布局中的控件
        setContentView(view);
        tvCancle=(TextView) view.findViewById(R.id.tv_quxiao);
        TextView tvTitle=(TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("[发现新版本V" + versionName + "]");
        queding=(TextView) view.findViewById(R.id.tv_quding);


        TextView tv_msg=(TextView) view.findViewById(R.id.tv_msg);
        // Appending to a string turns a null message into the text null rather than failing.
        tv_msg.setText(msg + "");

        progressBar=(ProgressBar) view.findViewById(R.id.pb);


        //为按钮绑定事件
        //取消
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListenerInterface.doCancel();
            }
        });
        //确定
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.doConfirm();
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // 设置宽度
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Centred, full-width window with 40 dp of decor-view padding on each side.
        int padding = ZBDensityUtil.dip2px(mContext, 40);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getDecorView().setPadding(padding, 0, padding, 0);
        getWindow().setAttributes(wl);
    }


    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Callbacks for the two buttons; neither one dismisses the dialog, so the implementation
     * decides what happens next.
     */
    public interface ClickListenerInterface {

        void doConfirm();

        void doCancel();
    }

    private ClickListenerInterface clickListenerInterface;

}
