/*
 * Binds the home page's top level: one card per TaskUnionModel showing the structure class, name
 * and engineering position, a count badge, and an expandable list of that task's operations. The
 * fragment owns the expanded card's uuid: tapping a card's title bar hands a uuid to selectuuId,
 * and every bind reads getUuId back to decide whether the card's operation list is shown. The
 * nested TaskTypeAdapter receives only the operations that have files.
 */
package com.welraria.papercloud.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.UserManager;
import com.welraria.papercloud.model.TaskModel;
import com.welraria.papercloud.model.TaskUnionModel;
import com.welraria.papercloud.view.activity.AActivityBase;
import com.welraria.papercloud.view.fragment.HomePageFragment;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 首页一级目录
 */
public class HomePageAdapter extends BaseQuickAdapter<TaskUnionModel, BaseViewHolder> {
    /**
     * These view fields and size hold values from the row bound last; convert overwrites them on
     * each call before using them.
     */
    LinearLayout ll_item;
    ImageView iv_down;
    RelativeLayout rl_title;
    int size = 0;
    int all = 0;

    List<TaskUnionModel> data;
    HomePageFragment homePageFragment;

    public HomePageAdapter(List<TaskUnionModel> data, HomePageFragment homePageFragment) {
        super(R.layout.item_home, data);
        this.data = data;
        this.homePageFragment = homePageFragment;

    }


    @Override
    protected void convert(BaseViewHolder holder, TaskUnionModel item) {

        TextView tv_type = holder.getView(R.id.tv_type);
        TextView tv_content = holder.getView(R.id.tv_content);
        TextView tv_name = holder.getView(R.id.tv_name);
        RecyclerView recycler_view = holder.getView(R.id.recycler_view);
        tv_type.setText(item.getTaskModel().getStructureClassName());
        tv_name.setText(item.getTaskModel().getStructureName());
        tv_content.setText(item.getTaskModel().getEngineeringPosition());
        ll_item = holder.getView(R.id.ll_item);

        iv_down = holder.getView(R.id.iv_down);
        rl_title = holder.getView(R.id.rl_title);





        TextView tv_num = holder.getView(R.id.tv_num);
        // Reset per row because size is a field shared across binds; without it the count would
        // keep adding onto earlier rows.
        size = 0;
        //遍历利用canDo和isFinish未完成任务字段
        for (int ii = 0; ii < item.getTaskModel().getOperationList().size(); ii++) {
            List<TaskModel.OperationListDTO.FileListDTO> list = item.getTaskModel().getOperationList().get(ii).getFileList();

            for (int j = 0; j < list.size(); j++) {
                // A file counts only if unfinished (isFinish 0), doable (canDo 1) and its
                // createUsers contains the logged-in login name. E.g. files {finished}, {open,
                // doable, user listed}, {open, doable, user absent} give size 1.
                if (list.get(j).getIsFinish() == 0 && list.get(j).getCanDo() == 1) {
                    if (!list.get(j).getCreateUsers().contains(UserManager.currentUserInfo.getLoginName())) {
                        continue;
                    }
                    size++;
                }
            }


        }

        // A reissued task always shows the 补 marker instead of the count; otherwise the badge is
        // hidden at zero and shows the number above it.
        if (item.isReissue()) {
            tv_num.setVisibility(View.VISIBLE);
            tv_num.setText("补");
        } else {
            if (size == 0) {
                tv_num.setVisibility(View.GONE);
            } else {
                tv_num.setVisibility(View.VISIBLE);
                tv_num.setText(size + "");
            }
        }

        rl_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a collapsed card selects its uuid; tapping the expanded one replaces the
                // selection with "1", which collapses it unless an item's uuid is itself "1". The
                // fragment holds one uuid, so one selection exists at a time.
                if (!homePageFragment.getUuId().equals(item.getUuid())) {
                    homePageFragment.selectuuId(item.getUuid());
                } else {
                    homePageFragment.selectuuId("1");
                }


                LogUtils.a("点击的uuid", item.getUuid());
            }
        });
        // Open state is recomputed on every bind from the fragment's uuid, so a recycled row never
        // keeps another card's expansion or arrow icon.
        if (homePageFragment.getUuId().equals(item.getUuid())) {
            LogUtils.e("执行到的uuid", item.getUuid());
            ll_item.setVisibility(View.VISIBLE);
            iv_down.setImageResource(R.mipmap.down);
        } else {
            ll_item.setVisibility(View.GONE);
            iv_down.setImageResource(R.mipmap.ic_right);
        }


        // Five known class names get a matching text color and border; any other name keeps the
        // layout's default styling.
        if (item.getTaskModel().getStructureClassName().equals("管片预制")) {
            tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.light_green));
            tv_type.setBackgroundResource(R.drawable.border_light_green);
        } else if (item.getTaskModel().getStructureClassName().equals("A类浅埋环")) {
            tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.purple));
            tv_type.setBackgroundResource(R.drawable.border_purple);
        } else if (item.getTaskModel().getStructureClassName().equals("B类中埋环")) {
            tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.light_blue));
            tv_type.setBackgroundResource(R.drawable.border_blue);
        } else if (item.getTaskModel().getStructureClassName().equals("C类深埋环")) {
            tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.orange));
            tv_type.setBackgroundResource(R.drawable.border_orange);
        } else if (item.getTaskModel().getStructureClassName().equals("负环")) {
            tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.silver));
            tv_type.setBackgroundResource(R.drawable.border_silver);
        }


        // Operations with empty file lists are dropped so the nested list shows no empty groups.
        List<TaskModel.OperationListDTO> models = item.getTaskModel().getOperationList().stream()
                .filter(dto -> dto.getFileList().size() > 0).collect(Collectors.toList());


        // mutate gives this view its own drawable state, so the alpha of 20 (out of 255) doesn't
        // spread to other views sharing the same background resource.
        tv_type.getBackground().mutate().setAlpha(20);

        // A new TaskTypeAdapter is built per bind, carrying the card's uuid, the fragment and the
        // structure code down to the next level.
        TaskTypeAdapter typeAdapter = new TaskTypeAdapter(models, item.getUuid(), homePageFragment, item.getTaskModel().getStructureCode());
        //使用上面布局管理器
        recycler_view.setLayoutManager(new LinearLayoutManager(AActivityBase.getTopActivity()));

        //设置adapter
        recycler_view.setAdapter(typeAdapter);
        typeAdapter.notifyDataSetChanged();


    }

}
