/*
 * Shows the pages of one sheet as numbered rows with thumbnails, each taken from
 * PaintingActivity's loaded page list. The chosen page is read from ChooseTaskPageActivity, and
 * the row that matches it gets the primary colour and the ticked icon. A tap on a row passes its
 * page number back through setChoosePage.
 */
package com.welraria.papercloud.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welraria.papercloud.MyApp;
import com.welraria.papercloud.R;
import com.welraria.papercloud.view.activity.ChooseTaskPageActivity;
import com.welraria.papercloud.view.activity.PaintingActivity;

import java.util.List;

/**
 * 同一张纸对应的多个页面，点击一页即选中它，选中的一页打勾
 */
public class ChooseTaskPageAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    /**
     * Source of the thumbnails; its drawPaintFragmentsList must already hold every page listed
     * here.
     */
    PaintingActivity paintingActivity;
    ChooseTaskPageActivity chooseTaskPageActivity;

    public ChooseTaskPageAdapter(List<Integer> data, String taskId, PaintingActivity paintingActivity, int pageNum, ChooseTaskPageActivity chooseTaskPageActivity) {
        super(R.layout.item_choose_task_page, data);
        this.paintingActivity = paintingActivity;
        this.chooseTaskPageActivity = chooseTaskPageActivity;
    }

    @Override
    protected void convert(BaseViewHolder holder, final Integer item) {
        LinearLayout ll_all = holder.getView(R.id.ll_all);
        ImageView iv_bitmap = holder.getView(R.id.iv_bitmap);
        TextView tv_page = holder.getView(R.id.tv_page);
        ImageView iv_select = holder.getView(R.id.iv_select);
        // Items are page numbers counted from 1, so page 3 reads "第3页".
        tv_page.setText("第" + item + "页");
        // 缩略图取这一页已加载的页面图片（列表下标为页码-1）
        iv_bitmap.setImageBitmap(paintingActivity.drawPaintFragmentsList.get(item - 1).getBitmap());
        // The row whose number equals the activity's chosen page is drawn as selected; all others
        // get black text and the unticked icon.
        if (chooseTaskPageActivity.getChoosePage() == item) {
            tv_page.setTextColor(MyApp.getInstance().getColor(R.color.colorPrimary));
            iv_select.setImageResource(R.mipmap.icon_slices);
        } else {
            tv_page.setTextColor(MyApp.getInstance().getColor(R.color.black));
            iv_select.setImageResource(R.mipmap.icon_slicesno);
        }
        ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stores the choice in the activity; the row's look changes when it is bound
                // again.
                chooseTaskPageActivity.setChoosePage(item);
            }
        });
    }
}
