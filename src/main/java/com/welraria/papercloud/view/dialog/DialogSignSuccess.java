/*
 * Shows a result dialog after a signature or void is submitted, with a three-second countdown on
 * the confirm button. Each constructor stores the activity that opened it, so only one of the
 * three activity fields is non-null, and init runs the same setup for all three. When the
 * countdown ends, the dialog dismisses itself and uses that field to pick which home screen update
 * to make and which screens to close. Tapping confirm instead calls the registered listener and
 * cancels the timer, so the automatic path does not run; the listener must be set before the
 * button can be tapped.
 */
package com.welraria.papercloud.view.dialog;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.welraria.common.ZBDensityUtil;
import com.welraria.papercloud.R;
import com.welraria.papercloud.view.activity.ChapterInvalidActivity;
import com.welraria.papercloud.view.activity.ElectronicSealActivity;
import com.welraria.papercloud.view.activity.HomeActivity;
import com.welraria.papercloud.view.activity.PaintingActivity;
import com.welraria.papercloud.view.activity.SignActivity;
import com.welraria.papercloud.view.activity.SigntureActivity;

public class DialogSignSuccess extends Dialog {


    /**
     * Exactly one of these three activity fields is set, by the constructor used, and onFinish
     * tests each in turn to choose its branch.
     */
    SignActivity signActivity;
    ElectronicSealActivity electronicSealActivity;
    ChapterInvalidActivity chapterInvalidActivity;
    private CountDownTimer countDownTimer;
    /**
     * Passed to the home fragment's setViewState; it stays null when the dialog is opened from
     * SignActivity.
     */
    String templateUUID;

    /**
     * Signing from SignActivity: on finish the home file list is refreshed rather than a template
     * state being set.
     */
    public DialogSignSuccess(SignActivity signActivity, int themeResId) {
        super(signActivity, themeResId);
        this.signActivity = signActivity;
        init("签章成功，已完成提交");
    }

    public DialogSignSuccess(ElectronicSealActivity electronicSealActivity, int themeResId,String templateUUID) {
        super(electronicSealActivity, themeResId);
        this.templateUUID = templateUUID;
        this.electronicSealActivity = electronicSealActivity;
        init("签章成功，已完成提交");
    }

    /**
     * Void variant: same flow as sealing, but onFinish marks the template with state 2 instead of
     * 1.
     */
    public DialogSignSuccess(ChapterInvalidActivity chapterInvalidActivity, int themeResId,String templateUUID) {
        super(chapterInvalidActivity, themeResId);
        this.chapterInvalidActivity = chapterInvalidActivity;
        this.templateUUID = templateUUID;
        init("作废成功，已完成提交");
    }
    public void init(String content) {
        // The inflater comes from whichever activity is on top, not from the dialog's own context.
        LayoutInflater inflater = LayoutInflater.from(ActivityUtils.getTopActivity());
        View view = inflater.inflate(R.layout.dialog_sign_success, null);
        //获取布局中的控件
        setContentView(view);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_dialog_content);
        TextView tv_queding = (TextView) view.findViewById(R.id.tv_queding);

        tvContent.setText(content);

        // Three seconds with one-second ticks; the label shows whole seconds by integer division,
        // so 2999 ms left reads as 2.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_queding.setText("确定(" + millisUntilFinished / 1000 + ")");

            }

            @Override
            public void onFinish() {
                // The dialog is dismissed before its owner activity is finished below.
                dismiss();
                if (null != signActivity) {
                    HomeActivity homeActivity = (HomeActivity) SignActivity.getHomeActivity();
                    LogUtils.e(signActivity.currentTask.isReissue() + "");
                    // A reissued task refreshes the whole list for its structure code; any other
                    // task refreshes only the current file list, which also takes the operation
                    // number.
                    if (signActivity.currentTask.isReissue()) {
                        homeActivity.refreshList(signActivity.currentTask.getStructureCode());
                    } else {
                        homeActivity.refreshCurrentFileList(signActivity.currentTask.getStructureCode(),signActivity.currentTask.getOperationNo());
                    }
                    // Closes the sign screen and also any open PaintingActivity, so the user lands
                    // back on the home screen.
                    signActivity.finish();
                    SignActivity.finishActivity(PaintingActivity.class);
                }

                if(null != electronicSealActivity) {
                    HomeActivity homeActivity = (HomeActivity) ElectronicSealActivity.findActivity(HomeActivity.class);
                    // State 1 is used after a seal, and state 2 in the void branch below.
                    homeActivity.signatureFragment.setViewState(templateUUID,1);
                    electronicSealActivity.finish();
                    // Finishes the sealing screen and any open SigntureActivity.
                    ElectronicSealActivity.finishActivity(SigntureActivity.class);
                }

                if(null != chapterInvalidActivity) {
                    HomeActivity homeActivity = (HomeActivity) ChapterInvalidActivity.findActivity(HomeActivity.class);
                    homeActivity.signatureFragment.setViewState(templateUUID,2);
                    chapterInvalidActivity.finish();
                    ChapterInvalidActivity.finishActivity(SigntureActivity.class);
                }

            }
        };
        countDownTimer.start();

        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs first, then the timer is cancelled so onFinish's navigation
                // never happens for a manual confirm.
                clickListenerInterface.doConfirm();
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                }
            }
        });


        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // 设置宽度
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        if(null!=signActivity) {
            //两边留白
            int padding = ZBDensityUtil.dip2px(signActivity, 40);
            getWindow().getDecorView().setPadding(padding, 0, padding, 0);
        }else {
            int padding = ZBDensityUtil.dip2px(getContext(), 40);
            getWindow().getDecorView().setPadding(padding, 0, padding, 0);
        }
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(wl);


    }

    /**
     * Callback for the confirm button, invoked in place of the automatic countdown finish.
     */
    public interface ClickListenerInterface {

        void doConfirm();

    }

    private ClickListenerInterface clickListenerInterface;

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
