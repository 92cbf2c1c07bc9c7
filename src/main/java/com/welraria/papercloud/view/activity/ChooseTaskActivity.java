/*
 * Shows the current tasks as a two-column grid, lets the user pick one, and on confirm either
 * opens PaintingActivity for it or closes with a message. onCreate reads the "currentPageAddress"
 * and "uuid" extras, asks TaskManager for the matching tasks and hands them, together with this
 * activity, to ChooseTaskAdapter. selectTask stores the pick and redraws the grid, and
 * getSelectedTaskFileModel exposes it to code holding this activity. Every confirm or cancel path
 * ends with finish.
 */
package com.welraria.papercloud.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welraria.papercloud.R;
import com.welraria.papercloud.business.TaskManager;
import com.welraria.papercloud.business.UserManager;
import com.welraria.papercloud.model.TaskFileModel;
import com.welraria.papercloud.view.adapter.ChooseTaskAdapter;

import java.util.List;

/**
 * 选择任务界面
 */
public class ChooseTaskActivity extends AppCompatActivity {
    private RecyclerView recycler_view;
    private List<TaskFileModel> taskFileModelList;
    /**
     * Stays null until selectTask is called, and the confirm button treats null as nothing chosen.
     */
    private TaskFileModel selectedTaskFileModel = null;
    ChooseTaskAdapter chooseTaskAdapter;

    public TaskFileModel getSelectedTaskFileModel() {
        return selectedTaskFileModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_task);

        // 获取所有任务
        String currentPageAddress = getIntent().getStringExtra("currentPageAddress");
        String uuid = getIntent().getStringExtra("uuid");
        // The returned list goes to the adapter as is, so the grid shows exactly what TaskManager
        // returns for these two extras.
        this.taskFileModelList = TaskManager.getCurrentTask(currentPageAddress, uuid);

        TextView tv_cancel = findViewById(R.id.tv_cancel);
        TextView tv_sure = findViewById(R.id.tv_sure);
        recycler_view = findViewById(R.id.recycleview);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recycler_view.setLayoutManager(mLayoutManager);
        chooseTaskAdapter = new ChooseTaskAdapter(taskFileModelList, this);
        recycler_view.setAdapter(chooseTaskAdapter);
        chooseTaskAdapter.notifyDataSetChanged();

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTaskFileModel == null) {
                    if (AActivityBase.getTopActivity() != null)
                        AActivityBase.showToast("请选择填报任务");
                    finish();
                } else {
                    // Only users whose login name is in the task's creator list may fill it in,
                    // and UserManager.currentUserInfo must already be set when confirm is tapped.
                    if (selectedTaskFileModel.getCreateUsers().contains(UserManager.currentUserInfo.getLoginName())) {
                        Intent intent = new Intent(ChooseTaskActivity.this, PaintingActivity.class);
                        Bundle bundle = new Bundle();
                        // PaintingActivity receives the whole task model as a serializable extra
                        // under the key "task".
                        bundle.putSerializable("task", selectedTaskFileModel);
                        intent.putExtras(bundle);
                        // 发起填报请求
                        AActivityBase.getTopActivity().startActivity(intent);
                        finish();
                    } else {
                        if (AActivityBase.getTopActivity() != null)
                            AActivityBase.showToast("请等待其他人填报");
                        finish();
                    }
                }
            }
        });

    }

    public void selectTask(TaskFileModel taskFileModel) {
        // Redrawing every cell lets the adapter re-mark which task is selected.
        this.selectedTaskFileModel = taskFileModel;
        chooseTaskAdapter.notifyDataSetChanged();
    }


}
