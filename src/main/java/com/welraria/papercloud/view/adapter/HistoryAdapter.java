/*
 * Lists history tasks as collapsible rows. Each header shows the structure class as a colored
 * badge, the name, the engineering position, and a count of all files across the task's
 * operations, or 补 for a reissued task. Tapping a header asks HistoryFragment to select that task,
 * or null if it was already selected. Each bind reads getSelectedTaskModel() back so only the
 * selected row is expanded, and its body is a nested list of operations built with
 * HistoryTypeAdapter.
 */
package com.welraria.papercloud.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welraria.papercloud.R;
import com.welraria.papercloud.model.TaskUnionModel;
import com.welraria.papercloud.view.activity.AActivityBase;
import com.welraria.papercloud.view.fragment.HistoryFragment;

import java.util.List;

public class HistoryAdapter extends BaseQuickAdapter<TaskUnionModel, BaseViewHolder> {

    /**
     * Owns the selection; the adapter only reads it and asks it to change.
     */
    HistoryFragment historyFragment;
    /**
     * Scratch total shared across binds, reset to 0 before each row is summed.
     */
    int size = 0;
    boolean isShow = false;
    List<TaskUnionModel> data;

    /**
     * Rows use the item_history layout.
     */
    public HistoryAdapter(List<TaskUnionModel> data, HistoryFragment historyFragment) {
        super(R.layout.item_history, data);
        this.historyFragment = historyFragment;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, TaskUnionModel item) {
        TextView tv_type = baseViewHolder.getView(R.id.tv_type);
        TextView tv_content = baseViewHolder.getView(R.id.tv_content);
        TextView tv_name = baseViewHolder.getView(R.id.tv_name);

        RelativeLayout rl_title = baseViewHolder.getView(R.id.rl_title);
        LinearLayout ll_item = baseViewHolder.getView(R.id.ll_item);
        RecyclerView recycler_view = baseViewHolder.getView(R.id.recycler_view);
        ImageView iv_down = baseViewHolder.getView(R.id.iv_down);

        tv_type.setText(item.getTaskModel().getStructureClassName());
        tv_name.setText(item.getTaskModel().getStructureName());
        tv_content.setText(item.getTaskModel().getEngineeringPosition());

        TextView tv_num = baseViewHolder.getView(R.id.tv_num);
        HistoryTypeAdapter historyTypeAdapter;

        size = 0;
        // Adds up the files of every operation: two operations with 3 and 2 files show 5.
        for (int i = 0; i < item.getTaskModel().getOperationList().size(); i++) {
            size += item.getTaskModel().getOperationList().get(i).getFileList().size();
        }


        // A reissued task shows 补 in place of the count.
        if (item.isReissue()) {
            tv_num.setText("补");
        } else {
            tv_num.setText("" + size);
        }


        // The selection is compared by reference. A tap on the selected header passes null and
        // collapses it; a tap on any other header selects this task.
        rl_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyFragment.getSelectedTaskModel() != item) {
                    historyFragment.selectTask(item);
                } else {
                    historyFragment.selectTask(null);
                }
            }
        });


        // Expanded rows show ll_item with the down arrow, others hide it with the right arrow;
        // this is redone every bind because holders are reused.
        if (historyFragment.getSelectedTaskModel() == item) {
            ll_item.setVisibility(View.VISIBLE);
            iv_down.setImageResource(R.mipmap.down);
        } else {
            ll_item.setVisibility(View.GONE);
            iv_down.setImageResource(R.mipmap.ic_right);
        }



        // Badge colors depend on the structure class name; other names get the layout's silver.
        if (item.getTaskModel().getStructureClassName().equals("管片预制")) {
            tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.light_green));
            tv_type.setBackgroundResource(R.drawable.border_light_green);
        } else if (item.getTaskModel().getStructureClassName().equals("A类浅埋环")){
            tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.purple));
            tv_type.setBackgroundResource(R.drawable.border_purple);
        }else if (item.getTaskModel().getStructureClassName().equals("B类中埋环")) {
            tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.light_blue));
            tv_type.setBackgroundResource(R.drawable.border_blue);
        }else if (item.getTaskModel().getStructureClassName().equals("C类深埋环")){
            tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.orange));
            tv_type.setBackgroundResource(R.drawable.border_orange);
        }else if (item.getTaskModel().getStructureClassName().equals("负环")) {
            tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.silver));
            tv_type.setBackgroundResource(R.drawable.border_silver);
        } else {
            tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.silver));
            tv_type.setBackgroundResource(R.drawable.border_silver);
        }
        // mutate() gives this view its own drawable state, so the alpha leaves other rows'
        // backgrounds unchanged; 20 of 255 is about 8% opacity.
        tv_type.getBackground().mutate().setAlpha(20);


        // A new HistoryTypeAdapter and layout manager are made on every bind for the task's
        // operation list, with the top activity as context.
        historyTypeAdapter = new HistoryTypeAdapter(item.getTaskModel().getOperationList());
        recycler_view.setLayoutManager(new LinearLayoutManager(AActivityBase.getTopActivity()));
        recycler_view.setAdapter(historyTypeAdapter);
        historyTypeAdapter.notifyDataSetChanged();
    }

}
