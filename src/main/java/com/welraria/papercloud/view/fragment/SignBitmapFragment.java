package com.welraria.papercloud.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.welraria.papercloud.R;
import com.welraria.papercloud.util.SignTaskFileUtil;
import com.welraria.papercloud.view.activity.SigntureActivity;

import pl.droidsonroids.gif.GifImageView;

/**
 * Shows one page image of a sign task; the root view's tag holds pageNum.
 */
public class SignBitmapFragment extends Fragment {

    int pageNum;
    SigntureActivity signtureActivity;

    /**
     * pageNum is passed to SignTaskFileUtil along with the activity's taskId and filePath. It is
     * kept in the arguments too, for a fragment the system rebuilds.
     */
    public SignBitmapFragment(SigntureActivity signtureActivity, int pageNum){
        this.signtureActivity=signtureActivity;
        this.pageNum=pageNum;
        Bundle bundle = new Bundle();
        bundle.putInt("pageNum", pageNum);
        setArguments(bundle);
    }

    /**
     * Used by the system when it rebuilds the screen (rotation, process death).
     */
    public SignBitmapFragment(){
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {
        // Rebuilt by the system: the page comes back from the arguments, on the screen now shown.
        if (signtureActivity == null) {
            signtureActivity = (SigntureActivity) getActivity();
            pageNum = getArguments().getInt("pageNum");
        }
        View view = inflater.inflate(R.layout.fragment_sign_bitmap, container, false);
        ImageView iv_image=view.findViewById(R.id.iv_image);
        GifImageView gv_image = view.findViewById(R.id.gv_image);
        CardView cd_view = view.findViewById(R.id.cd_view);

        // The GIF is visible while loading. It is hidden once the callback runs, whether or not a
        // bitmap arrived.
        gv_image.setVisibility(View.VISIBLE);
        SignTaskFileUtil.getSignTaskBitmap(signtureActivity.taskId, signtureActivity.filePath, pageNum, new SignTaskFileUtil.BitmapGetInterface() {
            @Override
            public void getBitmap(Bitmap bitmap) {
                // The callback can come from another thread, so views are touched only through
                // runOnUiThread.
                signtureActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap shows the load-failure image instead.
                        if (bitmap==null){
                            iv_image.setImageResource(R.mipmap.image_load_fail);
                        }else{
                            iv_image.setImageBitmap(bitmap);
                        }
                        gv_image.setVisibility(View.GONE);
                    }
                });
            }
        });
        view.setTag(pageNum);
        return view;
    }
}
