/*
 * Shows one row per TaskFileModel with its file name, operation name and page count. The selection
 * is read from ChooseTaskActivity, which highlights the selected row's title and gives it the
 * ticked icon. A tap on a row hands the item back to the activity through selectTask.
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
import com.welraria.papercloud.model.TaskFileModel;
import com.welraria.papercloud.view.activity.ChooseTaskActivity;

import java.util.List;

/**
 * 选择任务的列表，点击一项即选中它，选中的一项打勾
 */
public class ChooseTaskAdapter extends BaseQuickAdapter<TaskFileModel, BaseViewHolder> {
    /**
     * The activity owns the selection; this adapter only reads it when binding and reports taps to
     * it.
     */
    ChooseTaskActivity chooseTaskActivity;

    public ChooseTaskAdapter(List<TaskFileModel> data, ChooseTaskActivity chooseTaskActivity) {
        super(R.layout.item_choose_task, data);
        this.chooseTaskActivity = chooseTaskActivity;
    }

    @Override
    protected void convert(BaseViewHolder holder, final TaskFileModel item) {
        LinearLayout ll_all = holder.getView(R.id.ll_all);
        TextView tv_title = holder.getView(R.id.tv_title);
        TextView tv_num = holder.getView(R.id.tv_num);
        ImageView iv_select = holder.getView(R.id.iv_select);
        tv_title.setText(item.getFileName());
        // For an operation named "Scan" with 3 pages the line reads "Scan 共3页".
        tv_num.setText(item.getOperationName() + " 共" + item.getPageCount() + "页");
        // Compared by reference, so only the very object the activity holds counts as selected,
        // not an equal copy.
        if (chooseTaskActivity.getSelectedTaskFileModel() == item) {
            tv_title.setTextColor(MyApp.getInstance().getColor(R.color.colorPrimary));
            iv_select.setImageResource(R.mipmap.icon_slices);
        } else {
            tv_title.setTextColor(MyApp.getInstance().getColor(R.color.black));
            iv_select.setImageResource(R.mipmap.icon_slicesno);
        }
        ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the choice; a row's look changes when it is bound again.
                chooseTaskActivity.selectTask(item);
            }
        });
    }
}
