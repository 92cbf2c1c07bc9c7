/*
 * Shows a centered, full-width loading dialog whose image runs the pen_connecting animation from
 * the moment the dialog is built. The image view is public so callers can reach it directly. A
 * cancel listener can be stored through setClicklistener.
 */
package com.welraria.papercloud.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.welraria.common.ZBDensityUtil;
import com.welraria.papercloud.R;

public class DialogLoading extends Dialog {
    private ClickListenerInterface clickListenerInterface;

    Context mcontext;
    public ImageView iv_image;

    public interface ClickListenerInterface {

        void doCancel();

    }

    public DialogLoading(Context context, int themeResId) {
        super(context, themeResId);
        this.mcontext = context;
        init(context);
    }

    //自定义方法
    public void init(Context context) {
        //加载dialog的布局文件
        View view = LayoutInflater.from(mcontext).inflate(R.layout.dialg_loading, null);
        //获得布局文件控件
        setContentView(view);

        iv_image = view.findViewById(R.id.iv_image);

        // Loaded with getContext(), the dialog's own context, while the layout was inflated with
        // mcontext.
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.pen_connecting);
        // Set after loading, so it replaces any interpolator the resource declares and the
        // animation runs at a constant rate.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        iv_image.startAnimation(rotateAnimation);

        //实例化window窗口
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        //设置左右的宽度
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置左右的边距
        int paix = ZBDensityUtil.dip2px(mcontext, 40.0F);
        // The dip2px result for 40 pads both sides of the decor view equally; setAttributes then
        // applies the full width set above.
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getDecorView().setPadding(paix, 0, paix, 0);
        getWindow().setAttributes(layoutParams);
    }

    /**
     * 设置取消回调
     *
     * @param listenerInterface
     */
    public void setClicklistener(ClickListenerInterface listenerInterface) {
        this.clickListenerInterface = listenerInterface;
    }

}
