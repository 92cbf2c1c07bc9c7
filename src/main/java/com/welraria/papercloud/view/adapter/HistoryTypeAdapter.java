/*
 * Binds each operation of a task's history as a titled row holding a nested two-column grid of its
 * files, built fresh with a HistoryContentAdapter on every bind. Tapping a file in that grid opens
 * TaskFinishActivity with the file object passed as a serializable extra under the key "task".
 */
package com.welraria.papercloud.view.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welraria.papercloud.R;
import com.welraria.papercloud.model.TaskModel;
import com.welraria.papercloud.view.activity.AActivityBase;
import com.welraria.papercloud.view.activity.HomeActivity;
import com.welraria.papercloud.view.activity.TaskFinishActivity;

import java.util.List;

/**
 * 历史二级目录
 */
public class HistoryTypeAdapter extends BaseQuickAdapter<TaskModel.OperationListDTO, BaseViewHolder> {

    /**
     * Holds the nested grid of whichever row was bound most recently; convert reassigns it on each
     * bind and reads it only within that same call.
     */
    private RecyclerView recycler_view;

    public HistoryTypeAdapter(List<TaskModel.OperationListDTO> data) {
        super(R.layout.item_task_type, data);
    }


    @Override
    protected void convert(BaseViewHolder holder, TaskModel.OperationListDTO item) {

        TextView tv_title = holder.getView(R.id.tv_title);


        tv_title.setText(item.getOperationName());


        recycler_view = holder.getView(R.id.recycler_view);
        // Each row gets its own new layout manager and adapter, because a layout manager can
        // belong to only one RecyclerView and each operation carries a different file list.
        GridLayoutManager manager = new GridLayoutManager(AActivityBase.getTopActivity(), 2);
        HistoryContentAdapter typeAdapter = new HistoryContentAdapter(item.getFileList());
        //使用上面布局管理器
        recycler_view.setLayoutManager(manager);
        //设置adapter
        recycler_view.setAdapter(typeAdapter);
        typeAdapter.notifyDataSetChanged();
        typeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The intent's context comes from the home activity, while startActivity is called
                // on whichever activity is currently on top.
                HomeActivity homeActivity = (HomeActivity) AActivityBase.getHomeActivity();
                Intent intent = new Intent(homeActivity, TaskFinishActivity.class);
                Bundle bundle = new Bundle();
                // position indexes the file list of the operation captured at bind time.
                bundle.putSerializable("task", item.getFileList().get(position));
                intent.putExtras(bundle);
                AActivityBase.getTopActivity().startActivity(intent);


            }
        });


    }
}
