/*
 * Binds each file of a signing operation as a tile with its name, a signing state and a preview
 * image. Previews are fetched through SignTaskFileUtil only when the file has no cached bitmap and
 * its card is the one expanded in SignatureFragment; the result is halved, shown and cached on the
 * file, and SignatureTypeAdapter reads that cache to decide whether a tap may open the signing
 * screen.
 */
package com.welraria.papercloud.view.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welraria.bitmap.ZBBitmapUtil;
import com.welraria.papercloud.MyApp;
import com.welraria.papercloud.R;
import com.welraria.papercloud.model.SignTaskModel;
import com.welraria.papercloud.util.SignTaskFileUtil;
import com.welraria.papercloud.view.activity.AActivityBase;
import com.welraria.papercloud.view.fragment.SignatureFragment;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 签章三级目录
 */
public class SignatureContentAdapter extends BaseQuickAdapter<SignTaskModel.OperationListDTO.FileListDTO, BaseViewHolder> {

    private RelativeLayout rl_view;
    String structureName;
    SignatureFragment signatureFragment;

    public SignatureContentAdapter(List<SignTaskModel.OperationListDTO.FileListDTO> data, String structureName, SignatureFragment signatureFragment) {
        super(R.layout.sign_content, data);
        this.structureName = structureName;
        this.signatureFragment = signatureFragment;
    }

    @Override
    protected void convert(BaseViewHolder holder, SignTaskModel.OperationListDTO.FileListDTO item) {

        TextView tv_title = holder.getView(R.id.tv_title);
        TextView tv_state = holder.getView(R.id.tv_state);
        LinearLayout ll_state = holder.getView(R.id.ll_state);
        GifImageView gv_image = holder.getView(R.id.gv_image);
        rl_view = holder.getView(R.id.rl_view);
        tv_title.setText(item.getFileName());


        ImageView iv_url = holder.getView(R.id.iv_url);

        // isHide drives the state: 1 and 2 grey the title and hide ll_state with their own labels,
        // 0 shows the pending label in red with ll_state visible; any other value leaves the texts
        // and colors a recycled view already had.
        if (item.isHide == 1) {
            tv_state.setText("签章成功");
            ll_state.setVisibility(View.GONE);
            tv_state.setTextColor(MyApp.getInstance().getColor(R.color.black));
            tv_title.setTextColor(MyApp.getInstance().getColor(R.color.text_gray));
        } else if (item.isHide == 0) {
            tv_state.setText("待签");
            ll_state.setVisibility(View.VISIBLE);
            tv_title.setTextColor(MyApp.getInstance().getColor(R.color.black));
            tv_state.setTextColor(MyApp.getInstance().getColor(R.color.red));

        } else if (item.isHide == 2) {
            tv_state.setText("签章作废");
            ll_state.setVisibility(View.GONE);
            tv_state.setTextColor(MyApp.getInstance().getColor(R.color.black));
            tv_title.setTextColor(MyApp.getInstance().getColor(R.color.text_gray));
        }

        // Fetching only for the selected structure avoids loading previews for collapsed cards;
        // gv_image serves as the loading indicator until the callback hides it.
        if (item.getBitmap() == null && signatureFragment.getStructureName().equals(structureName)) {
            gv_image.setVisibility(View.VISIBLE);


            SignTaskFileUtil.getSignTaskBitmap(item.getTaskId(), item.getFilePath(), 1, new SignTaskFileUtil.BitmapGetInterface() {
                @Override
                public void getBitmap(Bitmap bitmap) {
                    // The result is posted onto the UI thread through the top activity, since
                    // views may only be changed there.
                    AActivityBase.getTopActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            if (bitmap == null) {
                                // A failed load is not cached, so the next bind of this file
                                // starts the fetch again.
                                iv_url.setImageResource(R.mipmap.image_load_fail);
                            } else {
                                // Halves each side, e.g. 1200x1600 becomes 600x800, and caches the
                                // result so later binds take the else branch without fetching.
                                Bitmap bitmap1 = ZBBitmapUtil.resizeBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

                                iv_url.setImageBitmap(bitmap1);

                                item.setBitmap(bitmap1);


                            }

                            gv_image.setVisibility(View.GONE);

                        }
                    });
                }
            });

        } else {
            // Reached when a bitmap is cached or the card isn't selected; in the latter case
            // getBitmap can be null, which clears the image.
            gv_image.setVisibility(View.GONE);
            iv_url.setImageBitmap(item.getBitmap());
        }


    }
}
