/*
 * Shows a bottom-docked, full-width list of DiscernModel entries, each wrapped in an ErasureModel
 * for DiscernAdapter, together with a count label, a delete-all action and a close icon. The
 * constructor keeps the caller's list and builds the view once in init. setDiscernModelList later
 * replaces the entries in place and refreshes both the label and the adapter. Delete-all only
 * calls deleteAllErrorStroke on the owning PaintingActivity; after init, the dialog's lists change
 * only through setDiscernModelList.
 */
package com.welraria.papercloud.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welraria.papercloud.R;
import com.welraria.papercloud.model.DiscernModel;
import com.welraria.papercloud.model.ErasureModel;
import com.welraria.papercloud.view.activity.PaintingActivity;
import com.welraria.papercloud.view.adapter.DiscernAdapter;

import java.util.ArrayList;
import java.util.List;

public class DialogDiscern extends Dialog {


    RecyclerView recycler_view;

    public DiscernAdapter discernAdapter;

    PaintingActivity paintingActivity;

    public TextView tv_error_num;

    List<DiscernModel> discernModelList;

    /**
     * The adapter's list: one ErasureModel per DiscernModel in the same order, rebuilt whenever
     * the DiscernModel list is replaced.
     */
    ArrayList<ErasureModel> erasureModelList = new ArrayList<>();

    public List<DiscernModel> getDiscernModelList() {
        return discernModelList;
    }

    public DialogDiscern(@NonNull Context context, int themeResId, PaintingActivity paintingActivity, List<DiscernModel> discernModelList) {
        super(context, themeResId);
        this.paintingActivity = paintingActivity;
        // The list reference is kept, not copied, and setDiscernModelList clears and refills this
        // same object, so the caller's list changes with it.
        this.discernModelList = discernModelList;
        // Runs after both fields are set, because init reads paintingActivity for inflation and
        // discernModelList for the first label and rows.
        init();
    }

    public void setDiscernModelList(List<DiscernModel> discernModels) {
        // Because the list is cleared before it is refilled, passing the very list the dialog
        // already holds empties it. Any other list is copied in; for example, three entries leave
        // three DiscernModels here.
        discernModelList.clear();
        discernModelList.addAll(discernModels);
        // Rebuilt in the same order, so adapter position i still wraps item i of discernModelList.
        erasureModelList.clear();
        for (DiscernModel discernModel : discernModelList) {
            erasureModelList.add(new ErasureModel(discernModel));
        }
        // Skipped only before init has created the adapter; after construction it is always set,
        // so the label and the rows both refresh.
        if (discernAdapter != null) {
            if (tv_error_num != null)
                tv_error_num.setText("填报错误（" + discernModels.size() + "）");
            discernAdapter.notifyDataSetChanged();
        }

    }


    private void init() {
        View view = LayoutInflater.from(paintingActivity.getBaseContext()).inflate(R.layout.dialog_discern, null);
        setContentView(view);
        recycler_view = view.findViewById(R.id.recycler_view);
        TextView tv_delete = view.findViewById(R.id.tv_delete);
        tv_error_num = view.findViewById(R.id.tv_error_num);
        // The initial label comes from the constructor's list, with the entry count in brackets.
        tv_error_num.setText("填报错误（" + discernModelList.size() + "）");
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //一键删除
                paintingActivity.deleteAllErrorStroke();
            }
        });
        ImageView iv_delete = view.findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        recycler_view.setLayoutManager(new LinearLayoutManager(paintingActivity));

        // The adapter receives the wrapper list, filled here and again by setDiscernModelList.
        for (DiscernModel discernModel : discernModelList) {
            erasureModelList.add(new ErasureModel(discernModel));
        }

        discernAdapter = new DiscernAdapter(erasureModelList, paintingActivity);

        recycler_view.setAdapter(discernAdapter);

        discernAdapter.notifyDataSetChanged();
        //实例化window窗口
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        //设置左右的宽度
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        // Docked to the bottom with no decor padding, so it spans the full screen width.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(layoutParams);


    }

}
