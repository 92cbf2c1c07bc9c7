/*
 * Shows each operation of a task as a titled row that holds a two-column grid of its files, each
 * grid backed by a new TaskContentAdapter. Tapping a file routes by its state. Unfinished files
 * that the current user created and can do open PaintingActivity with the matching TaskFileModel,
 * and finished files open TaskFinishActivity. Every other case only shows a toast.
 */
package com.welraria.papercloud.view.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.TaskManager;
import com.welraria.papercloud.business.UserManager;
import com.welraria.papercloud.model.TaskFileModel;
import com.welraria.papercloud.model.TaskModel;
import com.welraria.papercloud.view.activity.AActivityBase;
import com.welraria.papercloud.view.activity.HomeActivity;
import com.welraria.papercloud.view.activity.PaintingActivity;
import com.welraria.papercloud.view.activity.TaskFinishActivity;
import com.welraria.papercloud.view.fragment.HomePageFragment;

import java.util.List;
import java.util.stream.Collectors;

public class TaskTypeAdapter extends BaseQuickAdapter<TaskModel.OperationListDTO, BaseViewHolder> {
    /**
     * The same list that is passed to the base class.
     */
    List<TaskModel.OperationListDTO> data;

    HomePageFragment homePageFragment;

    /**
     * Reassigned on every bind, so it refers to the grid of the row bound last.
     */
    private RecyclerView recycler_view;

    String taskModelUUID;

    String structureCode;

    public TaskTypeAdapter(List<TaskModel.OperationListDTO> data, String taskModelUUID, HomePageFragment homePageFragment, String structureCode) {
        super(R.layout.item_task_type, data);
        this.taskModelUUID = taskModelUUID;
        this.homePageFragment = homePageFragment;
        this.structureCode = structureCode;
        this.data = data;
    }


    @Override
    protected void convert(final BaseViewHolder holder, final TaskModel.OperationListDTO item) {
        TextView tv_title = holder.getView(R.id.tv_title);
        tv_title.setText(item.getOperationName());

        //配置recyclerView列表显示
        recycler_view = holder.getView(R.id.recycler_view);
        // A new layout manager and adapter are built on every bind, because the row view may be
        // reused for a different operation.
        GridLayoutManager mLayoutManager2 = new GridLayoutManager(AActivityBase.getTopActivity(), 2);
        TaskContentAdapter taskContentAdapter = new TaskContentAdapter(item.getFileList(), taskModelUUID, homePageFragment);
        recycler_view.setLayoutManager(mLayoutManager2);
        recycler_view.setAdapter(taskContentAdapter);
        taskContentAdapter.notifyDataSetChanged();

        taskContentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, final int i) {
                LogUtils.e(UserManager.currentUserInfo.getLoginName(), item.getOperationNo(), structureCode);
                HomeActivity homeActivity = (HomeActivity) AActivityBase.getHomeActivity();
                // i is the tapped position in this operation's file list, so each check reads the
                // file at that same index.
                if (item.getFileList().get(i).getIsFinish() == 0) {
                    if (item.getFileList().get(i).getCreateUsers().contains(UserManager.currentUserInfo.getLoginName())) {
                        // canDo 1 is the only value that opens the editor; 0 or any other value
                        // shows the fill-in-order toast.
                        if (item.getFileList().get(i).getCanDo() == 1) {
                            // Matches loaded task files by task id. If none match, nothing opens
                            // and no message is shown; if several match, the first is used.
                            List<TaskFileModel> taskFileModels = TaskManager.taskFileModelList.stream().filter(model -> model.getTaskId().equals(item.getFileList().get(i).getTaskId())).collect(Collectors.toList());
                            if (taskFileModels != null && taskFileModels.size() > 0) {
                                Intent it = new Intent(homeActivity, PaintingActivity.class);
                                Bundle bundle = new Bundle();
                                // The receiving activity has to read the entry under this same
                                // "task" key.
                                bundle.putSerializable("task", taskFileModels.get(0));
                                it.putExtras(bundle);
                                AActivityBase.getTopActivity().startActivity(it);
                            }
                        } else {
                            AActivityBase.showToast("请按顺序填报");
                        }
                    } else {
                        // Shown when the user is not among the create users of an unfinished file.
                        AActivityBase.showToast("请等待其他人填报");
                    }
                } else {
                    //填报完成 跳转到查看已填报页面
                    Intent it = new Intent(homeActivity, TaskFinishActivity.class);
                    Bundle bundle = new Bundle();
                    // TaskFinishActivity receives the file item itself, not a TaskFileModel, under
                    // the same "task" key.
                    bundle.putSerializable("task", item.getFileList().get(i));
                    it.putExtras(bundle);
                    AActivityBase.getTopActivity().startActivity(it);
                }
            }
        });
    }
}
