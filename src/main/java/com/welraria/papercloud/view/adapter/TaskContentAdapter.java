/*
 * Binds each file of one operation into a grid card that shows its name, page count, a first-page
 * thumbnail and a fill-in status. The thumbnail is a downloaded low-resolution image of page 1. It
 * is halved in each dimension and stored on the item's bitmap field, so later binds reuse it
 * instead of downloading again. Two checks choose the image and the status styling: whether the
 * current user's login name is among the file's create users, and whether the file is finished. A
 * download starts only while the fragment's UUID matches the UUID this adapter was built with.
 */
package com.welraria.papercloud.view.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welraria.bitmap.ZBBitmapUtil;
import com.welraria.papercloud.MyApp;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.BusinessUtil;
import com.welraria.papercloud.business.UserManager;
import com.welraria.papercloud.model.TaskModel;
import com.welraria.papercloud.view.fragment.HomePageFragment;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * TaskTypeAdapter creates a new instance on each bind of an operation row, passing that
 * operation's file list as the data.
 */
public class TaskContentAdapter extends BaseQuickAdapter<TaskModel.OperationListDTO.FileListDTO, BaseViewHolder> {
    /**
     * Asked for its current UUID on every bind, to decide whether a thumbnail download may start.
     */
    HomePageFragment homePageFragment;

    /**
     * The UUID this adapter was created with; thumbnails are fetched only while it equals the
     * fragment's current UUID.
     */
    String taskModelUUID;

    public TaskContentAdapter(List<TaskModel.OperationListDTO.FileListDTO> data, String taskModelUUID, HomePageFragment homePageFragment) {
        super(R.layout.item_task_content, data);
        this.taskModelUUID = taskModelUUID;
        this.homePageFragment = homePageFragment;
    }

    /**
     * All four branches below share the same thumbnail logic and differ only in image source and
     * status styling. Unfinished files use a template image keyed by template id, and finished
     * ones use the completed-task image keyed by task id.
     */
    @Override
    protected void convert(final BaseViewHolder holder, final TaskModel.OperationListDTO.FileListDTO item) {
        TextView tv_title = holder.getView(R.id.tv_title);
        TextView tv_state = holder.getView(R.id.tv_state);
        GifImageView gv_image = holder.getView(R.id.gv_image);
        LinearLayout ll_state = holder.getView(R.id.ll_state);
        TextView tv_num = holder.getView(R.id.tv_num);
        tv_title.setText(item.getFileName());
        //获取文件第一页内容
        final ImageView iv_one = holder.getView(R.id.iv_url);

        tv_num.setText("共" + item.getPageCount() + "页");
        // The user counts as a creator when the create users contain their login name; this needs
        // UserManager.currentUserInfo to be set, since it is dereferenced here.
        if (item.getCreateUsers().contains(UserManager.currentUserInfo.getLoginName())) {
            // isFinish 0 means unfinished; any other value takes the finished branch.
            if (item.getIsFinish() == 0) {   //我发起的 未完成的
                // Downloads only when nothing is cached yet and the fragment still shows the same
                // task model. Otherwise the cached bitmap is drawn, which is null, and so clears
                // the view, when none was ever loaded.
                if (item.bitmap == null && homePageFragment.getUuId().equals(taskModelUUID)) {
                    gv_image.setVisibility(View.VISIBLE);
                    // Requests page 1 in its low-resolution form from the template image folder;
                    // the loading spinner stays visible until the callback runs.
                    ZBBitmapUtil.setBitmapToImageView(BusinessUtil.baseUrl + "templateFile/imgs/" + item.getTemplateId() + "/1@low.png", null, new ZBBitmapUtil.BitmapGetFinishInterface() {
                        @Override
                        public void onBitmapGetFinish(Bitmap bitmap) {
                            if (bitmap == null) {
                                iv_one.setImageResource(R.mipmap.image_load_fail);
                            } else {
                                // Halves both sides with integer division, so a 801×1200 image
                                // becomes 400×600 and the cache keeps a quarter of the pixels.
                                Bitmap newBitmap = ZBBitmapUtil.resizeBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                                iv_one.setImageBitmap(newBitmap);
                                // Stored on the model item, so a later bind of the same item takes
                                // the else branch and skips the download.
                                item.bitmap = newBitmap;
                            }
                            // Runs after success and failure alike, so the spinner is hidden once
                            // any result arrives.
                            gv_image.setVisibility(View.GONE);
                        }
                    });
                } else {
                    iv_one.setImageBitmap(item.bitmap);
                }
                tv_state.setText("待填报");
                // canDo 0 grays the title and status, and TaskTypeAdapter answers a tap on such a
                // file with a fill-in-order prompt; any other value shows the blue bordered status
                // and a black title.
                if (item.getCanDo() == 0) {
                    ll_state.setVisibility(View.VISIBLE);
                    tv_state.setTextColor(MyApp.getInstance().getColor(R.color.text_gray));
                    tv_title.setTextColor(MyApp.getInstance().getColor(R.color.text_gray));
                    ll_state.setBackgroundResource(R.drawable.border_gray);
                } else {
                    ll_state.setVisibility(View.VISIBLE);
                    tv_state.setTextColor(MyApp.getInstance().getColor(R.color.blue));
                    ll_state.setBackgroundResource(R.drawable.border_square);
                    tv_title.setTextColor(MyApp.getInstance().getColor(R.color.black));
                }
            } else {
                // Same caching rule as the unfinished branch, but the image comes from the
                // finished-task folder keyed by task id.
                if (item.bitmap == null && homePageFragment.getUuId().equals(taskModelUUID)) {
                    gv_image.setVisibility(View.VISIBLE);
                    ZBBitmapUtil.setBitmapToImageView(BusinessUtil.baseUrl + "taskFinishFile/imgs/" + item.getTaskId() + "/1@low.png", null, new ZBBitmapUtil.BitmapGetFinishInterface() {
                        @Override
                        public void onBitmapGetFinish(Bitmap bitmap) {
                            if (bitmap == null) {
                                iv_one.setImageResource(R.mipmap.image_load_fail);
                            } else {
                                Bitmap newBitmap = ZBBitmapUtil.resizeBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                                iv_one.setImageBitmap(newBitmap);
                                item.bitmap = newBitmap;
                            }
                            gv_image.setVisibility(View.GONE);
                        }
                    });
                } else {
                    iv_one.setImageBitmap(item.bitmap);
                }
                tv_state.setText("已填报");
                // Finished files hide the status box; the colors are still set because the row
                // view may be reused from an unfinished item.
                ll_state.setVisibility(View.GONE);
                tv_state.setTextColor(MyApp.getInstance().getColor(R.color.red));
                tv_title.setTextColor(MyApp.getInstance().getColor(R.color.black));
            }
        } else {
            // Files the user did not create are always grayed while unfinished, whatever their
            // canDo value.
            if (item.getIsFinish() == 0) {   //未完成的
                if (item.bitmap == null && homePageFragment.getUuId().equals(taskModelUUID)) {
                    gv_image.setVisibility(View.VISIBLE);
                    ZBBitmapUtil.setBitmapToImageView(BusinessUtil.baseUrl + "templateFile/imgs/" + item.getTemplateId() + "/1@low.png", null, new ZBBitmapUtil.BitmapGetFinishInterface() {
                        @Override
                        public void onBitmapGetFinish(Bitmap bitmap) {
                            if (bitmap == null) {
                                iv_one.setImageResource(R.mipmap.image_load_fail);
                            } else {
                                Bitmap newBitmap = ZBBitmapUtil.resizeBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                                iv_one.setImageBitmap(newBitmap);
                                item.bitmap = newBitmap;
                            }
                            gv_image.setVisibility(View.GONE);
                        }
                    });
                } else {
                    iv_one.setImageBitmap(item.bitmap);
                }
                // Uses a label of its own here, telling the user the file is waiting on others.
                tv_state.setText("待他人填报");
                ll_state.setVisibility(View.VISIBLE);
                tv_state.setTextColor(MyApp.getInstance().getColor(R.color.text_gray));
                tv_title.setTextColor(MyApp.getInstance().getColor(R.color.text_gray));
                ll_state.setBackgroundResource(R.drawable.border_gray);
            } else {
                // Same handling as the creator's finished branch; both finished branches produce
                // identical output.
                if (item.bitmap == null && homePageFragment.getUuId().equals(taskModelUUID)) {
                    gv_image.setVisibility(View.VISIBLE);
                    ZBBitmapUtil.setBitmapToImageView(BusinessUtil.baseUrl + "taskFinishFile/imgs/" + item.getTaskId() + "/1@low.png", null, new ZBBitmapUtil.BitmapGetFinishInterface() {
                        @Override
                        public void onBitmapGetFinish(Bitmap bitmap) {
                            if (bitmap == null) {
                                iv_one.setImageResource(R.mipmap.image_load_fail);
                            } else {
                                Bitmap newBitmap = ZBBitmapUtil.resizeBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                                iv_one.setImageBitmap(newBitmap);
                                item.bitmap = newBitmap;
                            }
                            gv_image.setVisibility(View.GONE);
                        }
                    });
                } else {
                    iv_one.setImageBitmap(item.bitmap);
                }
                tv_state.setText("已填报");
                ll_state.setVisibility(View.GONE);
                tv_state.setTextColor(MyApp.getInstance().getColor(R.color.red));
                tv_title.setTextColor(MyApp.getInstance().getColor(R.color.black));
            }
        }
    }
}
