package com.welraria.papercloud.view.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welraria.bitmap.ZBBitmapUtil;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.BusinessUtil;
import com.welraria.papercloud.util.SignImage;

import java.util.List;

/**
 * Each item is a page number of the task taskId, and each row shows that filled-in page.
 */
public class TaskFinishAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    String taskId;

    public TaskFinishAdapter(List<Integer> data, String id) {
        super(R.layout.item_taskfinish, data);
        taskId = id;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final Integer item) {
        ImageView iv_bitmap = holder.getView(R.id.iv_bitmap);
        // The row keeps the page it shows, so a late download of another page is not drawn in it.
        iv_bitmap.setTag(item);
        // Pages are cached in SignImage by task id and page number. A cached page is shown without
        // a request.
        SignImage.PageImage pageImage = SignImage.getPageImageMap(taskId, item);
        if (pageImage != null) {
            iv_bitmap.setImageBitmap(pageImage.getSignBitmap());
        } else {
            // The row may be a reused one: its old page is cleared until this page arrives.
            iv_bitmap.setImageDrawable(null);
            ZBBitmapUtil.setBitmapToImageView(BusinessUtil.baseUrl + "taskFinishFile/imgs/" + taskId + "/" + item + "@height.png", null, new ZBBitmapUtil.BitmapGetFinishInterface() {
                @Override
                public void onBitmapGetFinish(Bitmap bitmap) {
                    // Stored before display so later binds of this page use the cache.
                    SignImage.setPageImageMap(taskId, item, bitmap);
                    if (item.equals(iv_bitmap.getTag())) {
                        iv_bitmap.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }
}
