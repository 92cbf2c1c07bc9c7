/*
 * Lets the user pick one page out of those an open PaintingActivity shows at a given page number,
 * and sends that choice back to it. onCreate finds PaintingActivity in the activity stack and
 * collects the page of every paint fragment whose show page equals the "pageNum" extra. It shows
 * those pages in a two-column grid with an empty view. setChoosePage records a pick and redraws
 * the grid, and confirm passes the pick to currentPageNum and closes.
 */
package com.welraria.papercloud.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.welraria.papercloud.R;
import com.welraria.papercloud.view.adapter.ChooseTaskPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseTaskPageActivity extends AppCompatActivity {
    /**
     * -1 means no page chosen, and both buttons reset it to -1 before closing.
     */
    private int choosePage = -1;

    public int getChoosePage() {
        return choosePage;
    }

    /**
     * Needs the adapter built in onCreate, which exists only when PaintingActivity was found.
     */
    public void setChoosePage(int choosePage) {
        this.choosePage = choosePage;
        this.chooseTaskPageAdapter.notifyDataSetChanged();
    }

    ChooseTaskPageAdapter chooseTaskPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_task_page);
        TextView tv_cancel = findViewById(R.id.tv_cancel);
        TextView tv_sure = findViewById(R.id.tv_sure);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);

        String taskId = getIntent().getStringExtra("taskId");
        // A missing extra gives -1, which then matches only fragments whose show page is -1.
        int pageNum = getIntent().getIntExtra("pageNum", -1);
        PaintingActivity paintingActivity = (PaintingActivity) AActivityBase.findActivity(PaintingActivity.class);

        if (paintingActivity != null) {

            List<Integer> pageList = new ArrayList<>();
            for (int i = 0; i < paintingActivity.drawPaintFragmentsList.size(); i++) {
                // Example: fragments with show pages 3, 3 and 4 and a pageNum of 3 list the pages
                // of the first two fragments.
                if (paintingActivity.drawPaintFragmentsList.get(i).getShowPage() == pageNum) {
                    pageList.add(paintingActivity.drawPaintFragmentsList.get(i).getPage());
                }
            }

            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            chooseTaskPageAdapter = new ChooseTaskPageAdapter(pageList, taskId, paintingActivity, pageNum, this);
            chooseTaskPageAdapter.setEmptyView(View.inflate(this, R.layout.empty_content, null));
            recyclerView.setAdapter(chooseTaskPageAdapter);
            chooseTaskPageAdapter.notifyDataSetChanged();

            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A confirm with no pick passes -1.
                    paintingActivity.currentPageNum(choosePage);
                    choosePage = -1;
                    finish();
                }
            });
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePage = -1;
                    finish();
                }
            });
        } else {
            // Without PaintingActivity the buttons get no listeners, so the screen closes only
            // through back.
            LogUtils.e("null");
        }

    }
}
