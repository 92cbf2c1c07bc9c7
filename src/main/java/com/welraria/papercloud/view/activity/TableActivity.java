/*
 * Shows the recognized handwriting of a task as one table page per task page. onCreate copies each
 * recognized field's edited value over its value and serializes the list again. It then hands that
 * JSON, the template model and the PaintingActivity to every TableFragment. The page count comes
 * from PaintingActivity's current task plus any extra pages in the intent's task message. The sign
 * button reopens the data in SignActivity and closes this screen, and any written pen point also
 * closes it.
 */
package com.welraria.papercloud.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.welraria.papercloud.R;
import com.welraria.papercloud.model.DiscernModel;
import com.welraria.papercloud.model.TaskFileModel;
import com.welraria.papercloud.model.TemplateMetadataModel;
import com.welraria.papercloud.pen.ZBPenEventObject;
import com.welraria.papercloud.util.PaintingViewPager;
import com.welraria.papercloud.view.adapter.FragmentAdapter;
import com.welraria.papercloud.view.fragment.TableFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 表格
 */
public class TableActivity extends AActivityBase {

    private LinearLayout toolBar;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvSubmit;
    private LinearLayout rlView;
    private PaintingViewPager viewPager;
    private LinearLayout llSign;
    /**
     * Template metadata from the "sign" extra; it is passed to each fragment and forwarded
     * unchanged to SignActivity.
     */
    TemplateMetadataModel signModel;
    private PaintingActivity paintingActivity;
    private TaskFileModel taskMessage;
    //任务页ViewPager
    private FragmentAdapter fragmentAdapter;
    private List<Fragment> fragments=new ArrayList<>();
    private TaskFileModel currentTask;
    /**
     * Public so other code can reach the created fragments; it is cleared in onCreate before being
     * refilled.
     */
    public List<TableFragment> tableFragmentList = new ArrayList<>();
    private String discernStrokeString;//识别后的笔迹集合字符串

    public TableActivity() {
        super("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);
        initView();
        // Null when findActivity finds no PaintingActivity; currentTask then stays null and setup
        // stops early.
        paintingActivity = (PaintingActivity) findActivity(PaintingActivity.class);
        signModel = (TemplateMetadataModel) getIntent().getSerializableExtra("sign");
        taskMessage= (TaskFileModel) getIntent().getSerializableExtra("taskMessage");
        //获取识别后的笔迹集合字符串
        discernStrokeString = getIntent().getStringExtra("discernStrokeAllList");
        //识别后的笔迹集合
        List<DiscernModel> discernStrokeAllList = JSONObject.parseArray(discernStrokeString, DiscernModel.class);
        //1. 根据笔迹的自定义值 设置字段内容
        for (DiscernModel discernModel : discernStrokeAllList) {
            // A non-null changeValue replaces value, so a field edited to "12" is shown and
            // forwarded as "12" whatever was recognized.
            if (discernModel.getChangeValue()!=null){
                discernModel.setValue(discernModel.getChangeValue());
            }
        }
        // The string is rebuilt after the overwrite so the fragments and SignActivity receive the
        // edited values rather than the raw intent extra.
        discernStrokeString = JSONObject.toJSON(discernStrokeAllList).toString();
        LogUtils.e("最新discernStrokeString", discernStrokeString);
        // Fields whose isChange equals 1 are collected here only for logging.
        List<DiscernModel> isChangeList = discernStrokeAllList.stream().filter(discernModel -> discernModel.getIsChange()==1).collect(Collectors.toList());
        if (isChangeList!=null){
            for (DiscernModel discernModel : isChangeList) {
                LogUtils.e("已改变",discernModel.getIsChange(),discernModel.getValue(),discernModel.getChangeValue());
            }
        }

        tableFragmentList.clear();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (paintingActivity!=null)
        {//拿到当前任务
            currentTask = paintingActivity.currentTask;
        }
        // Returning here leaves the pager without an adapter and the sign button without a
        // listener, so only the back button works.
        if (currentTask==null)
        {//任务为空
            return;
        }
        int pageSize = currentTask.getPageCount();
        LogUtils.e(currentTask.getPageCount());
        //拿到任务最新页数
        if (taskMessage.getPages()!=null&& taskMessage.getPages().size()>0){//存在加减页
            // Extra pages are added to the base count: a task of 3 pages with 2 entries in
            // getPages gives 5 fragments.
            pageSize = currentTask.getPageCount()+taskMessage.getPages().size();
        }
        for (int i = 0;i<pageSize;i++){
            //创建Fragment
            TableFragment tableFragment = new TableFragment(i+1,paintingActivity,signModel,discernStrokeString,pageSize);
            tableFragmentList.add(tableFragment);
            fragments.add(tableFragment);
        }
        fragmentAdapter=new FragmentAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(fragmentAdapter);
        // Keeps up to five pages on each side of the current one alive, so table pages are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(5);
        llSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TableActivity.this, SignActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("sign", signModel);
                intent.putExtras(bundle);
                //识别后的笔迹集合字符串
                intent.putExtra("discernStrokeAllList", discernStrokeString);
                startActivity(intent);
                // This screen finishes after starting SignActivity, so going back from there skips
                // the table.
                finish();
            }
        });
    }

    private void initView() {
        toolBar = findViewById(R.id.tool_bar);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvSubmit = findViewById(R.id.tv_submit);
        rlView = findViewById(R.id.rl_view);
        viewPager = findViewById(R.id.view_pager);
        llSign = findViewById(R.id.ll_sign);
    }

    @Override
    public void doPenEvent(ZBPenEventObject penEventObject) {
        super.doPenEvent(penEventObject);
        switch (penEventObject.getPenEventEnum()){
            // Any point written with the pen closes the table and returns to the screen beneath
            // it.
            case onPointWrite:
                finish();
                break;
            default:
                break;
        }
    }

}
