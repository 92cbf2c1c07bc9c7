/*
 * Binds the signing screen's top level: one card per SignTaskModel with class, name, position, a
 * file-count badge, and an expandable list of operations built with SignatureTypeAdapter. Here the
 * expanded card is keyed by structure name held in SignatureFragment, and the same name is passed
 * down so the content level can tell whether its card is open.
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
import com.welraria.papercloud.model.SignTaskModel;
import com.welraria.papercloud.view.activity.AActivityBase;
import com.welraria.papercloud.view.fragment.SignatureFragment;

import java.util.List;

/**
 * 签章一级目录
 */
public class SignatureAdapter extends BaseQuickAdapter<SignTaskModel, BaseViewHolder> {

    /**
     * Views of the row bound last, reassigned in every convert.
     */
    LinearLayout ll_item;
    ImageView iv_down;
    RelativeLayout rl_title;

    SignatureFragment signatureFragment;


    public SignatureAdapter(List<SignTaskModel> data, SignatureFragment signatureFragment) {
        super(R.layout.item_home, data);

        this.signatureFragment = signatureFragment;


    }


    @Override
    protected void convert(BaseViewHolder holder, SignTaskModel item) {

        TextView tv_type = holder.getView(R.id.tv_type);
        TextView tv_content = holder.getView(R.id.tv_content);
        TextView tv_name = holder.getView(R.id.tv_name);
        RecyclerView recycler_view = holder.getView(R.id.recycler_view);


        tv_type.setText(item.getStructureClassName());
        tv_name.setText(item.getStructureName());
        tv_content.setText(item.getEngineeringPosition());
        ll_item = holder.getView(R.id.ll_item);

        iv_down = holder.getView(R.id.iv_down);
        rl_title = holder.getView(R.id.rl_title);

        TextView tv_num = holder.getView(R.id.tv_num);
        // Counts every file across all operations whatever its state; e.g. operations with 3 and 2
        // files give 5. The count is always written to the badge, including 0.
        int size = 0;
        for (int i = 0; i < item.getOperationList().size(); i++) {
            for (int j = 0; j < item.getOperationList().get(i).getFileList().size(); j++) {
                size++;
            }
        }

        rl_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Tapping a collapsed card selects its structure name; tapping the open one sets
                // "1", collapsing it unless a structure is named "1". Cards sharing a structure
                // name open and close together.
                if (!signatureFragment.getStructureName().equals(item.getStructureName())) {
                    signatureFragment.setStructureName(item.getStructureName());
                } else {
                    signatureFragment.setStructureName("1");
                }
                LogUtils.a("点击的uuid", item.getTaskUUID());
            }
        });

        // Open state is recomputed per bind from the fragment, so a recycled row reflects the
        // current selection.
        if (signatureFragment.getStructureName().equals(item.getStructureName())) {
            LogUtils.e("执行到的StructureName", item.getStructureName());
            ll_item.setVisibility(View.VISIBLE);
            iv_down.setImageResource(R.mipmap.down);
        } else {
            ll_item.setVisibility(View.GONE);
            iv_down.setImageResource(R.mipmap.ic_right);
        }

        tv_num.setText(size + "");

        // The nested adapter gets the structure name and fragment so SignatureContentAdapter loads
        // previews only while this card is the selected one.
        SignatureTypeAdapter typeAdapter = new SignatureTypeAdapter(item.getOperationList(), item.getStructureName(), signatureFragment);
        //使用上面布局管理器
        recycler_view.setLayoutManager(new LinearLayoutManager(AActivityBase.getTopActivity()));

        //设置adapter
        recycler_view.setAdapter(typeAdapter);
        typeAdapter.notifyDataSetChanged();


        // Same five class-name styles as the home page; other names keep the layout default.
        if (item.getStructureClassName().equals("管片预制")) {
            tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.light_green));
            tv_type.setBackgroundResource(R.drawable.border_light_green);
        } else if (item.getStructureClassName().equals("A类浅埋环")) {
            tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.purple));
            tv_type.setBackgroundResource(R.drawable.border_purple);
        } else if (item.getStructureClassName().equals("B类中埋环")) {
            tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.light_blue));
            tv_type.setBackgroundResource(R.drawable.border_blue);
        } else if (item.getStructureClassName().equals("C类深埋环")) {
            tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.orange));
            tv_type.setBackgroundResource(R.drawable.border_orange);
        } else if (item.getStructureClassName().equals("负环")) {
            tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.silver));
            tv_type.setBackgroundResource(R.drawable.border_silver);
        }

        // mutate keeps the alpha of 20 from affecting other views that share this background
        // drawable.
        tv_type.getBackground().mutate().setAlpha(20);


    }
}
