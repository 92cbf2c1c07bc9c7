/*
 * Lists the user's signatures, each with a name, an image decoded from Base64 text and a checkbox
 * marking the selected one. It serves either SignActivity or ElectronicSealActivity, depending on
 * which constructor was used. The chosen host supplies the current selection and receives taps
 * through changeSelectedSign.
 */
package com.welraria.papercloud.view.adapter;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welraria.papercloud.R;
import com.welraria.papercloud.model.UserSignModel;
import com.welraria.papercloud.view.activity.ElectronicSealActivity;
import com.welraria.papercloud.view.activity.SignActivity;

import java.util.List;

public class UserSignAdapter extends BaseQuickAdapter<UserSignModel, BaseViewHolder> {

    /**
     * Each constructor sets one of these two fields and leaves the other null, and convert checks
     * both.
     */
    SignActivity signActivity;
    ElectronicSealActivity electronicSealActivity;

    public UserSignAdapter(List<UserSignModel> data, SignActivity signActivity) {
        super(R.layout.item_user_sign, data);
        this.signActivity = signActivity;
    }

    public UserSignAdapter(List<UserSignModel> data, ElectronicSealActivity electronicSealActivity) {
        super(R.layout.item_user_sign, data);
        this.electronicSealActivity = electronicSealActivity;
    }

    @Override
    protected void convert(BaseViewHolder holder, final UserSignModel item) {
        ImageView iv_sign = holder.getView(R.id.iv_sign);
        TextView tv_sign_name = holder.getView(R.id.tv_sign_name);
        LinearLayout ll_all = holder.getView(R.id.ll_all);
        CheckBox ck_isSelected = holder.getView(R.id.ck_is_selected);
        if (signActivity != null) {
            // Compared by reference, so the selection must be the same object that is in this
            // list. The checkbox is set in both cases because rows are reused.
            if (signActivity.getSelectedSignModel() == item) {
                ck_isSelected.setChecked(true);
            } else {
                ck_isSelected.setChecked(false);
            }
            ll_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signActivity.changeSelectedSign(item);
                }
            });
        }

        if (electronicSealActivity != null) {
            if (electronicSealActivity.getSelectedSignModel() == item) {
                ck_isSelected.setChecked(true);
            } else {
                ck_isSelected.setChecked(false);
            }
            ll_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    electronicSealActivity.changeSelectedSign(item);
                }
            });
        }
        tv_sign_name.setText(item.getSignName());
        // Expects a prefix, a comma and then the Base64 payload, as in a data URI; the text after
        // the first comma, up to any next comma, is decoded. BitmapFactory returns null for bytes
        // it cannot decode, which leaves the image empty.
        byte[] decode = Base64.decode(item.getImgData().split(",")[1], Base64.DEFAULT);
        //把图片显示在imageView中
        iv_sign.setImageBitmap(BitmapFactory.decodeByteArray(decode, 0, decode.length));
    }
}
