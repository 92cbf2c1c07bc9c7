/*
 * Shows the user's signing tasks in a list with pull-to-refresh, a file-count label and a red dot
 * on the home tab. onCreateView binds the views. onActivityCreated builds SignatureAdapter over
 * listAdapter, hooks the refresh listener and starts an automatic refresh. refreshList loads tasks
 * from SignatureManager on a background thread, counts their files, and on the UI thread replaces
 * the list, updates the label and the dot, and scrolls to the task whose structure name matches
 * structureName. setViewState and setStructureName change list or adapter state and redraw, so
 * both need onActivityCreated to have run.
 */
package com.welraria.papercloud.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.SignatureManager;
import com.welraria.papercloud.model.SignTaskModel;
import com.welraria.papercloud.view.activity.AActivityBase;
import com.welraria.papercloud.view.activity.HomeActivity;
import com.welraria.papercloud.view.adapter.SignatureAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SignatureFragment extends Fragment {

    private TextView tvSize;
    public SmartRefreshLayout smart;
    private RecyclerView recyclerView;
    private SignatureAdapter signatureAdapter;
    private ImageView ivPen;
    /**
     * The same list object goes to the adapter and is only changed in place with clear/addAll,
     * never reassigned. Changes are made on the UI thread.
     */
    private List<SignTaskModel> listAdapter = new ArrayList<>();
    /**
     * The structure name that refreshList scrolls to. setStructureName updates it, and
     * getStructureName exposes it. It starts as "1".
     */
    private String structureName = "1";

    public String getStructureName() {
        return structureName;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signature, container, false);
        tvSize= view.findViewById(R.id.tv_size);
        smart = view.findViewById(R.id.smart);
        recyclerView = view.findViewById(R.id.recycler_view);
        ivPen= view.findViewById(R.id.iv_pen);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter receives this fragment as well as the list. It is created here rather than
        // in onCreateView, after the views exist.
        signatureAdapter = new SignatureAdapter(listAdapter, this);
        View inflate = View.inflate(getActivity(), R.layout.sign_empty, null);
        signatureAdapter.setEmptyView(inflate);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(signatureAdapter);
        smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshList();
            }
        });
        // Starts the refresh animation and fires the listener above, so the list loads as soon as
        // the screen is created.
        smart.autoRefresh();
    }


    public void refreshList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SignTaskModel> signTaskList = SignatureManager.getSignTaskList();
                // Detached once the user has left the screen: there is nothing to show then.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The list is changed on the UI thread, where the adapter reads it. It is cleared
                // even when the fetch returns null or empty, so the adapter then shows its empty
                // view.
                if (signTaskList != null && signTaskList.size() > 0) {

                    // Total files across every task and operation. For example, task A has
                    // operations with 2 and 1 files and task B has one operation with 3 files,
                    // giving 2 + 1 + 3 = 6, and the label reads that there are 6 files to sign.
                    int finalSize = 0;
                    for (int i = 0; i < signTaskList.size(); i++) {
                        for (int j = 0; j < signTaskList.get(i).getOperationList().size(); j++) {
                            for (int k = 0; k < signTaskList.get(i).getOperationList().get(j).getFileList().size(); k++) {
                                finalSize++;
                            }
                        }
                    }
                    // An effectively final copy is needed because the count is read inside the
                    // anonymous Runnable.
                    int finalSize1 = finalSize;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.clear();
                            listAdapter.addAll(signTaskList);
                            tvSize.setText("您有" + finalSize1 + "个文件需要签章");
                            signatureAdapter.notifyDataSetChanged();
                            // The home screen is assumed to be a HomeActivity. Its tab at index 1
                            // carries the ll_red dot, which is visible only while the file count
                            // is above zero.
                            HomeActivity homeActivity = (HomeActivity) AActivityBase.getHomeActivity();
                            TabLayout.Tab tabAt = homeActivity.tablayout.getTabAt(1);
                            LinearLayout viewById = tabAt.view.findViewById(R.id.ll_red);
                            if (finalSize1 > 0) {
                                viewById.setVisibility(View.VISIBLE);
                            } else {
                                viewById.setVisibility(View.GONE);
                            }

                            // The first task whose structure name equals structureName is scrolled
                            // to the top with offset 0. With no match, the scroll position stays
                            // where it was.
                            for (int i = 0; i < signTaskList.size(); i++) {
                                if (signTaskList.get(i).getStructureName().equals(structureName)){
                                    LogUtils.a(signTaskList.get(i).getStructureName(),structureName);
                                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i,0);
                                    break;
                                }
                            }
                        }
                    });

                    // Called from the background thread right after the UI work is posted.
                    // SmartRefreshLayout ends the refresh animation after the given 200 ms delay.
                    smart.finishRefresh(200);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.clear();

                            HomeActivity homeActivity = (HomeActivity) AActivityBase.getHomeActivity();
                            TabLayout.Tab tabAt = homeActivity.tablayout.getTabAt(1);
                            LinearLayout viewById = tabAt.view.findViewById(R.id.ll_red);
                            viewById.setVisibility(View.GONE);

                            tvSize.setText("您有0个文件需要签章");
                            signatureAdapter.notifyDataSetChanged();
                        }
                    });

                    smart.finishRefresh(200);
                }

            }
        }).start();
    }

    /**
     * Each file whose tempTaskUUID matches is found by a stream filter per operation, and only the
     * first match gets isHide. The break leaves only the operation loop, so each task changes at
     * most one file and the following tasks are still searched. The adapter is redrawn after each
     * change, and not at all if nothing matched.
     */
    public void setViewState(String tempTaskUUID, int isHide) {
        for (int i = 0; i < listAdapter.size(); i++) {
            for (int j = 0; j < listAdapter.get(i).getOperationList().size(); j++) {
                List<SignTaskModel.OperationListDTO.FileListDTO> collect = listAdapter.get(i).getOperationList().get(j).getFileList().stream().filter(f -> f.getTempTaskUUID().equals(tempTaskUUID)).collect(Collectors.toList());
                if (collect != null && collect.size() > 0) {

                    collect.get(0).setIsHide(isHide);

                    signatureAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * The adapter is redrawn at once, but no scroll happens. Scrolling to the matching task occurs
     * only in refreshList.
     */
    public void setStructureName(String structureName) {
        this.structureName = structureName;
        signatureAdapter.notifyDataSetChanged();
    }
}
