/*
 * Binds each operation on the signing screen as a titled row with a nested two-column grid of
 * SignatureContentAdapter tiles. A tapped tile opens SigntureActivity only when its file's isHide
 * is neither 1 nor 2 and its preview bitmap has already been cached; otherwise a toast explains
 * why.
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
import com.welraria.papercloud.model.SignTaskModel;
import com.welraria.papercloud.view.activity.AActivityBase;
import com.welraria.papercloud.view.activity.HomeActivity;
import com.welraria.papercloud.view.activity.SigntureActivity;
import com.welraria.papercloud.view.fragment.SignatureFragment;

import java.util.List;

/**
 * 签章二级目录
 */
public class SignatureTypeAdapter extends BaseQuickAdapter<SignTaskModel.OperationListDTO, BaseViewHolder> {

    /**
     * Structure name of the parent card, passed with the fragment to each content adapter so it
     * can check whether its card is expanded.
     */
    String structureName;
    SignatureFragment signatureFragment;

    public SignatureTypeAdapter(List<SignTaskModel.OperationListDTO> data, String structureName, SignatureFragment signatureFragment) {
        super(R.layout.item_task_type, data);

        this.structureName = structureName;
        this.signatureFragment = signatureFragment;

    }


    @Override
    protected void convert(BaseViewHolder holder, SignTaskModel.OperationListDTO item) {

        TextView tv_title = holder.getView(R.id.tv_title);
        RecyclerView recycler_view = holder.getView(R.id.recycler_view);
        tv_title.setText(item.getOperationName());
        // Built fresh on every bind because each row's RecyclerView needs its own layout manager
        // and an adapter over that operation's files.
        GridLayoutManager manager = new GridLayoutManager(AActivityBase.getTopActivity(), 2);
        SignatureContentAdapter typeAdapter = new SignatureContentAdapter(item.getFileList(), structureName, signatureFragment);
        //使用上面布局管理器
        recycler_view.setLayoutManager(manager);
        //设置adapter
        recycler_view.setAdapter(typeAdapter);
        typeAdapter.notifyDataSetChanged();
        // position indexes item.getFileList(), the same list the content adapter was built on.
        typeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {


                // The state checks come first, so a signed or voided file never opens even with a
                // cached bitmap; a null bitmap means the preview fetch hasn't finished or returned
                // nothing.
                if (item.getFileList().get(position).isHide == 1) {
                    AActivityBase.showToast("已签章成功");
                } else if (item.getFileList().get(position).isHide == 2) {
                    AActivityBase.showToast("已签章作废");
                } else if (item.getFileList().get(position).getBitmap() == null) {
                    AActivityBase.showToast("请稍后，正在加载数据");
                } else {
                    // Eight string extras copy the file's identifiers and paths for
                    // SigntureActivity; the intent is started from the home activity with
                    // FLAG_ACTIVITY_NEW_TASK.
                    HomeActivity homeActivity = (HomeActivity) AActivityBase.getHomeActivity();
                    Intent intent = new Intent(homeActivity, SigntureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("taskId", item.getFileList().get(position).getTaskId());

                    bundle.putString("fileName", item.getFileList().get(position).getFileName());

                    bundle.putString("finishFileName", item.getFileList().get(position).getFinishFileName());

                    bundle.putString("filePath", item.getFileList().get(position).getFilePath());

                    bundle.putString("templateCode", item.getFileList().get(position).getTemplateCode());
                    bundle.putString("pdfPath", item.getFileList().get(position).getPdfPath());
                    bundle.putString("tempTaskUUID", item.getFileList().get(position).getTempTaskUUID());
                    bundle.putString("keySn", item.getFileList().get(position).getKeySn());
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    homeActivity.startActivity(intent);


                }


            }
        });


    }
}
