/*
 * Binds one finished file per row: its name, a page count shown only above one page, and a
 * thumbnail fetched from the server by task id and halved before display.
 */
package com.welraria.papercloud.view.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welraria.bitmap.ZBBitmapUtil;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.BusinessUtil;
import com.welraria.papercloud.model.TaskModel;

import java.util.List;

public class HistoryContentAdapter extends BaseQuickAdapter<TaskModel.OperationListDTO.FileListDTO, BaseViewHolder> {

    public HistoryContentAdapter( List<TaskModel.OperationListDTO.FileListDTO> arraylist) {
        super(R.layout.item_history_content, arraylist);
    }
    @Override
    protected void convert(BaseViewHolder baseViewHolder, TaskModel.OperationListDTO.FileListDTO item) {
        TextView tv_title = baseViewHolder.getView(R.id.tv_title);
        TextView tv_num = baseViewHolder.getView(R.id.tv_num);
        tv_title.setText(item.getFileName());
        ImageView iv_one = baseViewHolder.getView(R.id.iv_url);
        // A one-page file hides the 共N页 label.
        tv_num.setText("共"+item.getPageCount()+"页");
        if(item.getPageCount()>1){
            tv_num.setVisibility(View.VISIBLE);
        }else {
            tv_num.setVisibility(View.GONE);
        }

        // The row keeps the file it shows, so a late thumbnail of another file is not drawn in it.
        iv_one.setTag(item);
        // The image path is built only from baseUrl and the task id, so files of one task load the
        // same image.
        ZBBitmapUtil.setBitmapToImageView(BusinessUtil.baseUrl + "taskFinishFile/imgs/" + item.getTaskId() + "/1@low.png", null, new ZBBitmapUtil.BitmapGetFinishInterface() {
            @Override
            public void onBitmapGetFinish(Bitmap bitmap) {
                // A failed load (null) draws nothing.
                if (bitmap == null || iv_one.getTag() != item) {
                    return;
                }
                // Halved in both sides before display: 800x600 becomes 400x300.
                Bitmap bitmapNew = ZBBitmapUtil.resizeBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                iv_one.setImageBitmap(bitmapNew);
            }
        });
    }
}
