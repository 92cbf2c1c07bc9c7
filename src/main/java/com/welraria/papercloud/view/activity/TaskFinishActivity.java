/*
 * Shows a finished task's file: its name and code from the "task" intent extra, a pen icon that
 * reflects whether the pen is connected, and a vertical list with one entry per page. onCreate
 * reads the extra, binds the views, and then asks TaskManager for the task's details on a
 * background thread. From those details it builds the page numbers and hands them to a
 * TaskFinishAdapter on the UI thread. Tapping the pen icon opens pen binding or pen details,
 * depending on whether a "penMac" value is stored. currentPageNum converts between the pager's
 * zero-based items and one-based page numbers.
 */
package com.welraria.papercloud.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.welraria.common.ZBPrivateFileUtil;
import com.welraria.control.ZBClickLimitUtil;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.TaskManager;
import com.welraria.papercloud.model.TaskFileModel;
import com.welraria.papercloud.model.TaskModel;
import com.welraria.papercloud.model.TemplateMetadataModel;
import com.welraria.papercloud.pen.ZBPenManager;
import com.welraria.papercloud.pen.ZBPenStateEnum;
import com.welraria.papercloud.util.PaintingViewPager;
import com.welraria.papercloud.view.adapter.TaskFinishAdapter;

import java.util.ArrayList;
import java.util.List;

public class TaskFinishActivity extends AActivityBase{
    private ImageView iv_attribute;
    private RecyclerView recycler_view;
    private TextView tv_title;

    public TaskModel.OperationListDTO.FileListDTO currentTask;
    public List<Integer> pageList = new ArrayList<>();
    private LinearLayout tool_bar,ll_bottom;
    private PaintingViewPager viewpager;
    private RelativeLayout rl_view,rl_all;
    TextView tv_code;
    TextView tv_name;
    private TextView tv_page;
    List<TemplateMetadataModel> metadataModelList = new ArrayList<>();

    public TaskFinishActivity() {
        super("");
    }

    // 当前页码
    public int currentPageNum(){
        // Falls back to page 1 while no pager is bound; otherwise item 0 reports page 1 and item 4
        // reports page 5.
        if(viewpager==null) return 1;
        return viewpager.getCurrentItem()+1;
    }

    /**
     * Moves the pager to a one-based page number without animation, so page 3 selects item 2; does
     * nothing when no pager is bound.
     */
    public void currentPageNum(int pageNum){
        if(viewpager==null) return ;
        viewpager.setCurrentItem((pageNum - 1),false);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_finish);
        // The "task" extra is required, because the header texts and the worker thread below both
        // read currentTask without a null check.
        currentTask = (TaskModel.OperationListDTO.FileListDTO) getIntent().getSerializableExtra("task");
        initView();
        // Only the Connected state picks the highlighted pen image; every other state gets the
        // plain one.
        if(ZBPenStateEnum.Connected==(ZBPenManager.penState())){
            iv_attribute.setImageResource(R.mipmap.pen_b_g);
        }else{
            iv_attribute.setImageResource(R.mipmap.pen_b);
        }
        tv_name.setText(currentTask.getFileName());
        tv_code.setText(currentTask.getFileCode());
        // The task details are fetched off the main thread; only the adapter setup is posted back
        // with runOnUiThread, because views may be touched only on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskFileModel taskFileModel = TaskManager.getTaskMessage(currentTask.getTaskId());
                // When no details come back, no adapter is set and the list stays empty.
                if(taskFileModel!=null){
                    //页面总数包括模板页和用户页
                    int pageSize = currentTask.getPageCount();
                    LogUtils.e(currentTask.getPageCount());
                    //判断是否存在用户页
                    if(taskFileModel.getPages()!=null && taskFileModel.getPages().size()>0){
                        // For example, a file with 4 template pages and 2 user pages gives a
                        // pageSize of 6, so pageList becomes 1 through 6.
                        pageSize += taskFileModel.getPages().size();
                    }
                    // Page numbers are one-based, matching what currentPageNum reports.
                    for (int i = 0; i < pageSize; i++) {
                        pageList.add(i+1);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter receives the page numbers and the task id; the layout
                            // manager and adapter are attached only after the whole list has been
                            // built.
                            TaskFinishAdapter adapter = new TaskFinishAdapter(pageList,currentTask.getTaskId());
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TaskFinishActivity.this);
                            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                            recycler_view.setLayoutManager(linearLayoutManager);
                            recycler_view.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    private void initView(){
        iv_attribute = (ImageView) findViewById(R.id.iv_attribute);
        recycler_view = findViewById(R.id.recycler_view);
        tv_title = findViewById(R.id.tv_title);
        tool_bar = findViewById(R.id.tool_bar);
        viewpager = findViewById(R.id.viewpager);
        rl_view = findViewById(R.id.rl_view);
        ll_bottom = findViewById(R.id.ll_bottom);
        rl_all = findViewById(R.id.rl_all);
        LinearLayout ll_sign = findViewById(R.id.ll_sign);
        tv_name = findViewById(R.id.tv_name);
        tv_code = findViewById(R.id.tv_code);
        tv_page = findViewById(R.id.tv_page);
        iv_attribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only when ZBClickLimitUtil.isFastClick() returns true.
                if(ZBClickLimitUtil.isFastClick()){
                    // An empty or absent stored "penMac" value leads to pen binding; any stored
                    // value opens the pen detail screen instead.
                    if (TextUtils.isEmpty(ZBPrivateFileUtil.read(TaskFinishActivity.this,"penMac"))) {
                        Intent intent = new Intent(TaskFinishActivity.this, PenBindActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(TaskFinishActivity.this, PenDetailActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

}
