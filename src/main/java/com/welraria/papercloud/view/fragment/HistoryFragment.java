/*
 * Shows the user's task history in a pull-to-refresh list, with a horizontal category bar above it
 * and a search box that folds away. refreshList fetches on a worker thread and fills two lists on
 * the UI thread: adapterList keeps the full result and list holds what HistoryAdapter shows. A
 * category click filters adapterList into list, a search replaces list with a query result, and
 * cancel copies adapterList back. selectTask records the chosen row and redraws the list. The
 * first fetch comes from the autoRefresh in onActivityCreated, which uses the views found in
 * onCreateView.
 */
package com.welraria.papercloud.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.welraria.control.ZBInputUtil;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.TaskManager;
import com.welraria.papercloud.model.TaskUnionModel;
import com.welraria.papercloud.pen.ZBPenManager;
import com.welraria.papercloud.pen.ZBPenStateEnum;
import com.welraria.papercloud.view.activity.AActivityBase;
import com.welraria.papercloud.view.activity.PenBindActivity;
import com.welraria.papercloud.view.activity.PenDetailActivity;
import com.welraria.papercloud.view.adapter.HistoryAdapter;
import com.welraria.papercloud.view.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class HistoryFragment extends Fragment {
    public ImageView iv_right;
    private TextView tv_bar_title;
    private RecyclerView recycler_view_top;
    private RecyclerView rv_content;
    private HistoryAdapter historyAdapter;
    private MenuAdapter menuAdapter;
    /**
     * Labels of the category bar, in the same order as the bar's positions, so a clicked position
     * indexes straight into this list.
     */
    private List<String> menuList = new ArrayList<>();
    /**
     * Backs HistoryAdapter directly; it is only cleared and refilled in place, never reassigned,
     * so the adapter keeps reading the same object.
     */
    private List<TaskUnionModel> list = new ArrayList<>();
    /**
     * Row picked through selectTask. It is reset to null when a search returns or when a refresh
     * returns a non-empty result.
     */
    TaskUnionModel selectedTaskModel;
    private TextView tv_cancel;
    private EditText etText;//输入框
    private ImageView iv_search;
    private LinearLayout ll_search;
    private TextView tv_hint_search;
    public SmartRefreshLayout smart;

    public void setSelectedTaskModel(TaskUnionModel selectedTaskModel) {
        this.selectedTaskModel = selectedTaskModel;
    }

    public TaskUnionModel getSelectedTaskModel() {
        return selectedTaskModel;
    }

    /**
     * Full result of the last refresh, which category filters and cancel copy from; only
     * refreshList writes it, and it does so on the UI thread.
     */
    List<TaskUnionModel> adapterList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_history, null);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        etText = view.findViewById(R.id.et_text);
        // Gives the keyboard a search key, which the editor action listener below turns into a
        // query.
        etText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        ZBInputUtil.setNoSpecialChar(etText);
        ZBInputUtil.setNoSpaceChar(etText);
        iv_right = view.findViewById(R.id.iv_right);
        tv_hint_search = view.findViewById(R.id.tv_hint_search);
        iv_search = view.findViewById(R.id.iv_search);
        ll_search = view.findViewById(R.id.ll_search);
        smart = view.findViewById(R.id.smart);
        recycler_view_top = view.findViewById(R.id.recycler_view_top);
        rv_content = view.findViewById(R.id.rv_content);
        // Starting state is search box hidden and search icon shown; the iv_search and tv_cancel
        // clicks switch between the two states.
        ll_search.setVisibility(View.GONE);
        iv_search.setVisibility(View.VISIBLE);
        tv_cancel.setVisibility(View.GONE);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_search.setVisibility(View.VISIBLE);
                iv_search.setVisibility(View.GONE);
                tv_hint_search.setVisibility(View.GONE);
                tv_cancel.setVisibility(View.VISIBLE);
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_search.setVisibility(View.GONE);
                iv_search.setVisibility(View.VISIBLE);
                tv_hint_search.setVisibility(View.VISIBLE);
                tv_cancel.setVisibility(View.GONE);
                // Clearing the text and copying adapterList back undoes any search and any
                // category filter, though the menu's highlighted position is left as it was.
                etText.setText(null);
                list.clear();
                list.addAll(adapterList);
                historyAdapter.notifyDataSetChanged();
                //隐藏键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    // Every view in the window shares one window token, so the root view works
                    // whichever field has focus.
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        etText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is handled. Returning true consumes it, while other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = etText.getText().toString().trim();
                    queryTaskList(key);
                    return true;
                }
                return false;
            }
        });

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ZBClickLimitUtil.isFastClick()) {
                    // With a stored pen name the detail screen opens; with none, the bind screen
                    // opens only while the pen state is UnConnected, and any other state does
                    // nothing.
                    String penName = ZBPrivateFileUtil.read(getActivity(), "penName");
                    if (TextUtils.isEmpty(penName)) {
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
        return view;
    }

    /**
     * The query runs off the main thread. The selection is cleared, then list is replaced in place
     * and the adapter notified on the UI thread. adapterList is not changed, so cancel can still
     * restore it.
     */
    private void queryTaskList(String key) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The trimmed key goes in as the second argument, with empty first and third
                // arguments. The result replaces only list, so the category bar keeps its
                // highlighted position.
                List<TaskUnionModel> historyTaskList = TaskManager.getHistoryTaskList("", key,"");
                // Detached once the user has left the screen: there is nothing to show then.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // selectTask posts its redraw to the top activity, so it can be called from this
                // worker thread.
                selectTask(null);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        list.addAll(historyTaskList);
                        historyAdapter.notifyDataSetChanged();
                    }
                });

            }
        }).start();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cleared first so a second onActivityCreated does not append the six labels again.
        // Position 0, "全部", is the label upDataAdapter treats as no filter; the others are
        // compared with structure class names.
        menuList.clear();
        menuList.add("全部");
        menuList.add("管片预制");
        menuList.add("A类浅埋环");
        menuList.add("B类中埋环");
        menuList.add("C类深埋环");
        menuList.add("负环");
        //横向的
        menuAdapter =new MenuAdapter(menuList,getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_view_top.setLayoutManager(layoutManager);
        recycler_view_top.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();

        menuAdapter.setClickListener(new MenuAdapter.ClickListenerInterface() {
            @Override
            public void doChange(int position) {
                // The label at the clicked position chooses the filter.
                String s = menuList.get(position );
                upDataAdapter(s);
            }
        });



        rv_content.setLayoutManager(new LinearLayoutManager(getContext()));
        // HistoryAdapter is handed list itself together with this fragment.
        historyAdapter = new HistoryAdapter(list,this);
        rv_content.setAdapter(historyAdapter);
        historyAdapter.notifyDataSetChanged();

        smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshList("");
            }
        });
        // Fires onRefresh, so refreshList("") runs once at start while the refresh animation
        // shows.
        smart.autoRefresh();

    }

    /**
     * Rebuilds list from adapterList for one category label. "全部" copies everything; any other
     * label keeps only the models whose task structure class name equals it exactly. Example:
     * adapterList holds four models, two with class name "负环"; choosing "负环" leaves those two in
     * list, and a label with no match leaves list empty. The menu click calls it on the UI thread.
     */
    public void upDataAdapter(String s){
        list.clear();
        if(s.equals("全部")){
            list.addAll(adapterList);
        }else{
            List<TaskUnionModel> collect = adapterList.stream().filter(model -> model.getTaskModel().getStructureClassName().equals(s)).collect(Collectors.toList());
            if (collect != null && collect.size() > 0){
                list.addAll(collect);
            }
        }
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Set while a fetch is in flight, so further pull-to-refresh gestures or calls are dropped.
     * Each exit of the worker clears it right after posting its update, not after the update has
     * run.
     */
    boolean isFreshStart = false;
    public void refreshList(String operationNo){
        if(isFreshStart)return;
        isFreshStart = true;
        LogUtils.e("执行获取历史列表");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // operationNo is passed as the first argument, with an empty key and an empty
                // third argument.
                List<TaskUnionModel> historyTaskList = TaskManager.getHistoryTaskList(operationNo,"","");
                // Detached once the user has left the screen: there is nothing to show then.
                Activity activity = getActivity();
                if (activity == null) {
                    // Cleared here as well, or no later refresh could ever start; the refresh
                    // animation is not finished on this path.
                    isFreshStart = false;
                    return;
                }
                // The lists are changed on the UI thread, where the adapters read them. On a null
                // or empty result both are cleared, the list view is told, and the refresh
                // animation is ended.
                if (historyTaskList ==null || historyTaskList.size()<=0){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapterList.clear();
                            list.clear();
                            historyAdapter.notifyDataSetChanged();
                        }
                    });
                    isFreshStart = false;
                    // Ends the refresh animation after a 200 ms delay.
                    smart.finishRefresh(200);
                }else{
                    LogUtils.e("获取历史列表成功");
                    // The selection is cleared only on this path, not when the result is empty.
                    selectTask(null);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapterList.clear();
                            list.clear();
                            adapterList.addAll(historyTaskList);
                            list.addAll(historyTaskList);
                            historyAdapter.notifyDataSetChanged();
                            // Position 0 is "全部", so the bar matches the list, which is now
                            // unfiltered.
                            menuAdapter.setSelectedPosition(0);
                            menuAdapter.notifyDataSetChanged();
                        }
                    });
                    isFreshStart = false;
                    smart.finishRefresh(200);
                }



            }
        }).start();

        // Runs on the calling thread right after the worker starts, without waiting for it: the
        // search box closes and its text is cleared, so the caller must be on the UI thread.
        ll_search.setVisibility(View.GONE);
        iv_search.setVisibility(View.VISIBLE);
        tv_cancel.setVisibility(View.GONE);
        tv_hint_search.setVisibility(View.VISIBLE);
        etText.setText(null);
    }



    //选中
    public void selectTask(TaskUnionModel taskModel) {
        // The redraw is posted through the top activity instead of this fragment's activity, so
        // worker threads can call this. The null check covers calls made before onActivityCreated
        // has built the adapter.
        selectedTaskModel = taskModel;
        AActivityBase.getTopActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
