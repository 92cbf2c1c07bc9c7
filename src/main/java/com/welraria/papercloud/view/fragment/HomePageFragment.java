/*
 * Shows the home task list and a header that counts the files the current user still has to fill,
 * with a red dot on the first tab of HomeActivity. The adapter reads the shared
 * TaskManager.taskUnionModels, and the counts come from TaskManager.taskFileModelList. refreshList
 * calls TaskManager.getTaskList on a worker thread. It then redraws on the UI thread, scrolls to
 * the row whose uuid equals uuId, and recomputes the counts. refreshIsReissueList does the same
 * redraw without a fetch, and refreshTaskFile reloads one structure's files and redraws one row.
 * uuId, set through selectuuId or setUuId, is the selection all three use.
 */
package com.welraria.papercloud.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welraria.common.ZBPrivateFileUtil;
import com.welraria.control.ZBClickLimitUtil;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.TaskManager;
import com.welraria.papercloud.business.UserManager;
import com.welraria.papercloud.model.TaskFileModel;
import com.welraria.papercloud.pen.ZBPenManager;
import com.welraria.papercloud.pen.ZBPenStateEnum;
import com.welraria.papercloud.view.activity.AActivityBase;
import com.welraria.papercloud.view.activity.HomeActivity;
import com.welraria.papercloud.view.activity.PenBindActivity;
import com.welraria.papercloud.view.activity.PenDetailActivity;
import com.welraria.papercloud.view.adapter.HomePageAdapter;

import java.util.List;
import java.util.stream.Collectors;

public class HomePageFragment extends Fragment {

    private RecyclerView recycler_view;
    public SmartRefreshLayout smart;
    private HomePageAdapter homePageAdapter;

    public String getUuId() {
        return uuId;
    }

    /**
     * Unlike selectuuId, this stores the value without redrawing.
     */
    public void setUuId(String uuId) {
        this.uuId = uuId;
    }

    private int size = 0;
    /**
     * Compared with each task's getUuid() to find the selected row, and only the first match is
     * used.
     */
    private String uuId = "1";
    private TextView tv_size;
     public ImageView iv_pen;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in the view field and returned on later calls. It is first
        // detached from its old parent, because a view that still has a parent cannot be added to
        // a new container.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }
        view = inflater.inflate(R.layout.fragment_home_page, container, false);

        return view;
    }

    View view;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here from the cached view that onCreateView set.
        iv_pen = view.findViewById(R.id.iv_pen);
        tv_size = view.findViewById(R.id.tv_size);
        recycler_view = view.findViewById(R.id.recycler_view);
        // The adapter is handed the list object in TaskManager.taskUnionModels rather than a copy.
        // Changes made to that same list appear once notifyDataSetChanged runs.
        homePageAdapter = new HomePageAdapter(TaskManager.taskUnionModels, this);
        View empty = View.inflate(getActivity(), R.layout.empty_content, null);
        homePageAdapter.setEmptyView(empty);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_view.setAdapter(homePageAdapter);
        smart = view.findViewById(R.id.smart);

        smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshList();
            }
        });
        // Fires onRefresh, so refreshList runs once at start.
        smart.autoRefresh();

        iv_pen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ZBClickLimitUtil.isFastClick()) {
                    // Reads "penMac", where HistoryFragment reads "penName". With a stored value
                    // the detail screen opens; with none, the bind screen opens only in the
                    // UnConnected state.
                    String penMac = ZBPrivateFileUtil.read(getActivity(), "penMac");
                    if (TextUtils.isEmpty(penMac)) {
                        if (ZBPenManager.penState() == ZBPenStateEnum.UnConnected) {
                            startActivity(new Intent(getActivity(), PenBindActivity.class));
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), PenDetailActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }


    boolean isFreshStart = false;

    /**
     * Returns at once while a refresh is running or when no user is logged in, since the counts
     * need the login name. On these early returns the refresh animation is left as it is.
     */
    public void refreshList() {
        if (isFreshStart) return;
        if (UserManager.currentUserInfo == null) return;
        isFreshStart = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Results are read back from TaskManager's static fields, not from a return value.
                TaskManager.getTaskList();
                // Detached once the user has left Home: there is nothing to show then.
                Activity activity = getActivity();
                if (activity == null) {
                    isFreshStart = false;
                    return;
                }
                if (TaskManager.taskUnionModels == null || TaskManager.taskUnionModels.size() <= 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The red dot sits in the first tab of HomeActivity's tab layout,
                            // reached through AActivityBase.getHomeActivity() rather than through
                            // this fragment's activity.
                            LinearLayout ll_red = (LinearLayout) ((HomeActivity) AActivityBase.getHomeActivity()).tablayout.getTabAt(0).view.findViewById(R.id.ll_red);
                            ll_red.setVisibility(View.GONE);
                            tv_size.setText("您有0个文件需要填报");

                        }
                    });

                    isFreshStart = false;
                    smart.finishRefresh(200);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            homePageAdapter.notifyDataSetChanged();
                            //开始选择
                            for (int i = 0; i < TaskManager.taskUnionModels.size(); i++) {
                                // scrollToPositionWithOffset(i, 0) puts the first row whose uuid
                                // equals uuId at the top of the list; with no match the list stays
                                // where it was.
                                if (TaskManager.taskUnionModels.get(i).getUuid().equals(uuId)) {
                                    LinearLayoutManager layoutManager = (LinearLayoutManager) recycler_view.getLayoutManager();
                                    layoutManager.scrollToPositionWithOffset(i, 0);
                                    break;
                                }
                            }
                            LogUtils.a("设置完成的uuid", uuId + "");

                            //计算小红点
                            List<TaskFileModel> collect = TaskManager.taskFileModelList.stream().filter(model -> model.getIsFinish() == 0).collect(Collectors.toList());
                            int countAll = 0;
                            int countOne = 0;
                            for (int i = 0; i < collect.size(); i++) {
                                if (collect.get(i).getCreateUsers().contains(UserManager.currentUserInfo.getLoginName())) {
                                    countAll++;
                                    if (collect.get(i).getCanDo() == 1) {
                                        countOne++;
                                    }
                                }
                            }
                            tv_size.setText("您共有" + countAll + "个文件需要填报,当前可填报(" + countOne + ")个");
                            LinearLayout ll_red = (LinearLayout) ((HomeActivity) AActivityBase.getHomeActivity()).tablayout.getTabAt(0).view.findViewById(R.id.ll_red);
                            // The dot depends only on fillable files: two pending files with none
                            // fillable leave it hidden.
                            if (countOne > 0) {
                                ll_red.setVisibility(View.VISIBLE);
                            } else {
                                ll_red.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Cleared once the update is posted, not after it runs.
                    isFreshStart = false;
                    smart.finishRefresh(200);

                }

            }
        }).start();


    }
    /**
     * Same UI update as refreshList, but it uses the lists already loaded and does not call
     * TaskManager.getTaskList. It runs on the calling thread and calls getActivity() directly, so
     * the fragment must be attached. The flag is set and cleared within this call, yet the method
     * still returns early while a refreshList fetch is in flight.
     */
    public void refreshIsReissueList() {
        if (isFreshStart) return;
        if (UserManager.currentUserInfo == null) return;
        isFreshStart = true;
        if (TaskManager.taskUnionModels == null || TaskManager.taskUnionModels.size() <= 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter exists only after onActivityCreated.
                    if(homePageAdapter!=null) {
                        homePageAdapter.notifyDataSetChanged();
                    }
                    LinearLayout ll_red = (LinearLayout) ((HomeActivity) AActivityBase.getHomeActivity()).tablayout.getTabAt(0).view.findViewById(R.id.ll_red);
                    ll_red.setVisibility(View.GONE);
                    tv_size.setText("您有0个文件需要填报");

                }
            });

            isFreshStart = false;
            smart.finishRefresh(200);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(homePageAdapter!=null) {
                        homePageAdapter.notifyDataSetChanged();
                    }
                    //开始选择
                    for (int i = 0; i < TaskManager.taskUnionModels.size(); i++) {
                        if (TaskManager.taskUnionModels.get(i).getUuid().equals(uuId)) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recycler_view.getLayoutManager();
                            layoutManager.scrollToPositionWithOffset(i, 0);
                            break;
                        }
                    }
                    LogUtils.a("设置完成的uuid", uuId + "");

                    //计算小红点
                    List<TaskFileModel> collect = TaskManager.taskFileModelList.stream().filter(model -> model.getIsFinish() == 0).collect(Collectors.toList());
                    int countAll = 0;
                    int countOne = 0;
                    for (int i = 0; i < collect.size(); i++) {
                        if (collect.get(i).getCreateUsers().contains(UserManager.currentUserInfo.getLoginName())) {
                            countAll++;
                            if (collect.get(i).getCanDo() == 1) {
                                countOne++;
                            }
                        }
                    }
                    tv_size.setText("您共有" + countAll + "个文件需要填报,当前可填报(" + countOne + ")个");
                    LinearLayout ll_red = (LinearLayout) ((HomeActivity) AActivityBase.getHomeActivity()).tablayout.getTabAt(0).view.findViewById(R.id.ll_red);
                    if (countOne > 0) {
                        ll_red.setVisibility(View.VISIBLE);
                    } else {
                        ll_red.setVisibility(View.GONE);
                    }
                }
            });
            isFreshStart = false;
            smart.finishRefresh(200);

        }
    }

    /**
     * This has no isFreshStart guard. It reloads files for one structure code and operation
     * number, and updates the UI only when that call returns true and the fragment is still
     * attached.
     */
    public void refreshTaskFile(String structureCode, String operationNo) {
        // Without a current user there is no login name for the counts, so nothing runs.
        if (UserManager.currentUserInfo == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                //查询当前环号下所有的待填报文件
                boolean success = TaskManager.getListUserTaskNew(structureCode, operationNo);
                // Detached once the user has left Home: there is nothing to show then.
                Activity activity = getActivity();
                if (success && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //查询到对象
                            for (int i = 0; i < TaskManager.taskUnionModels.size(); i++) {
                                if (TaskManager.taskUnionModels.get(i).getUuid().equals(uuId)) {
                                    homePageAdapter.refreshNotifyItemChanged(i);
                                    break;
                                }
                            }
                        }
                    });
                    //刷新头部
                    // Counted as refreshList counts: the user's unfinished files, and of those the
                    // ones that can be filled now.
                    long count = TaskManager.taskFileModelList.stream().filter(model -> model.getIsFinish() == 0 && model.getCreateUsers().contains(UserManager.currentUserInfo.getLoginName()) && model.getCanDo() == 1).count();
                    // Example: three unfinished files for this user, one of them with canDo 1,
                    // give countAll 3 and count 1. Both streams run on the worker thread over
                    // TaskManager.taskFileModelList.
                    long countAll = TaskManager.taskFileModelList.stream().filter(model -> model.getIsFinish() == 0 && model.getCreateUsers().contains(UserManager.currentUserInfo.getLoginName())).count();
                    // When countAll is 0 the zero message is shown. The red dot is not touched
                    // here.
                    if (countAll != 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_size.setText("您共有" + countAll + "个文件需要填报,当前可填报(" + count + ")个");
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_size.setText("您有0个文件需要填报");
                            }
                        });
                    }
                }
            }
        }).start();


    }


    public void selectuuId(String uuId) {
        // Needs onActivityCreated to have built homePageAdapter. The whole list is redrawn with
        // the new value, and later refreshes scroll to that row.
        this.uuId = uuId;
        homePageAdapter.notifyDataSetChanged();
    }


}
