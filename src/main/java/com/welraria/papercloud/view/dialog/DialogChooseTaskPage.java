/*
 * Builds a centered, full-width dialog holding a two-column RecyclerView grid with cancel and sure
 * buttons. The constructor stores the fragment list and the context, then calls init once. init
 * inflates the layout from the top activity, wires cancel to the listener's doCancel and sizes the
 * window. The caller attaches a ClickListenerInterface afterwards through setClickListener, and it
 * must be set before the user taps cancel, because the handler calls it directly.
 */
package com.welraria.papercloud.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.welraria.common.ZBDensityUtil;
import com.welraria.papercloud.R;
import com.welraria.papercloud.view.fragment.DrawPaintFragment;

import java.util.List;

public class DialogChooseTaskPage extends Dialog {

    //声明控件
    private ClickListenerInterface clickListenerInterface;
    List<DrawPaintFragment> drawPaintFragments;
    Context mcontext;

    public interface ClickListenerInterface {
        void doConfirm(int pos);
        void doCancel();
    }

    public DialogChooseTaskPage(Context context, int themeResId, List<DrawPaintFragment> drawPaintFragments) {
        super(context, themeResId);
        this.drawPaintFragments = drawPaintFragments;
        this.mcontext=context;
        // Runs last so mcontext is already set, because init reads it for the grid layout manager
        // and the padding size.
        init();
    }

    //自定义方法
    public void init() {
        //加载dialog的布局文件
       View   view = LayoutInflater.from(ActivityUtils.getTopActivity()).inflate(R.layout.activity_choose_task_page, null);
        //获得布局文件控件
        setContentView(view);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_sure = view.findViewById(R.id.tv_sure);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);

        // Two spans per row, so items are laid out in pairs.
        recyclerView.setLayoutManager(new GridLayoutManager(mcontext,2));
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
        int paix=ZBDensityUtil.dip2px(mcontext, 40.0F);
        // The dip2px result for 40 is used as equal left and right padding on the decor view,
        // which insets the full-width window; setAttributes then applies the width change made to
        // layoutParams.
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
