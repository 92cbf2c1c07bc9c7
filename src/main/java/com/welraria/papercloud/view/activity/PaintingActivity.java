package com.welraria.papercloud.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.welraria.bitmap.ZBBitmapUtil;
import com.welraria.common.ZBFormUtil;
import com.welraria.common.ZBPrivateFileUtil;
import com.welraria.common.ZBStrokePoint;
import com.welraria.common.ZBStrokeUtil;
import com.welraria.control.ZBClickLimitUtil;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.BusinessUtil;
import com.welraria.papercloud.business.StrokeManager;
import com.welraria.papercloud.business.TaskManager;
import com.welraria.papercloud.model.DiscernModel;
import com.welraria.papercloud.model.ErasureModel;
import com.welraria.papercloud.model.StrokeModel;
import com.welraria.papercloud.model.TaskFileModel;
import com.welraria.papercloud.model.TemplateMetadataModel;
import com.welraria.papercloud.pen.ZBCanvasFrame;
import com.welraria.papercloud.pen.ZBPenEventObject;
import com.welraria.papercloud.pen.ZBPenManager;
import com.welraria.papercloud.pen.ZBPenStateEnum;
import com.welraria.papercloud.util.PaintingViewPager;
import com.welraria.papercloud.view.adapter.FragmentAdapter;
import com.welraria.papercloud.view.dialog.DialogDiscern;
import com.welraria.papercloud.view.fragment.DrawPaintFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 填报: the pages of a task file, written on with the pen. Pages are the template pages plus the
 * added copies; submit reviews the recognised values, then goes on to the table and signing.
 */
public class PaintingActivity extends AActivityBase {

    public TaskFileModel currentTask;
    public List<DrawPaintFragment> drawPaintFragmentsList = new ArrayList<>();
    // 识别错误中被勾选为"过滤"的行
    public List<ErasureModel> listAdapter = new ArrayList<>();
    public DialogDiscern dialogDiscern;
    public List<DiscernModel> discernModelList = new ArrayList<>();
    public List<DiscernModel> discernStrokeAllList = new ArrayList<>();

    private PaintingViewPager viewpager;
    private ImageView iv_right;
    private TextView tv_page;
    private TextView tv_eraser;
    private boolean isEraser = false;

    // 正在书写的笔迹及其所在页
    private StrokeModel currentStroke;
    private DrawPaintFragment currentStrokeFragment;
    private static long lastStrokeId = 0;

    public PaintingActivity() {
        super("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_painting);
        currentTask = (TaskFileModel) getIntent().getSerializableExtra("task");
        initView();
        ((TextView) findViewById(R.id.tv_bar_title)).setText(currentTask.getFileName());
        loadPages(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        iv_right.setImageResource(ZBPenStateEnum.Connected == ZBPenManager.penState() ? R.mipmap.pen_b_g : R.mipmap.pen_b);
    }

    private void initView() {
        iv_right = findViewById(R.id.iv_right);
        viewpager = findViewById(R.id.viewpager);
        tv_page = findViewById(R.id.tv_page);
        tv_eraser = findViewById(R.id.tv_eraser);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ZBClickLimitUtil.isFastClick()) {
                    if (TextUtils.isEmpty(ZBPrivateFileUtil.read(PaintingActivity.this, "penMac"))) {
                        startActivity(new Intent(PaintingActivity.this, PenBindActivity.class));
                    } else {
                        startActivity(new Intent(PaintingActivity.this, PenDetailActivity.class));
                    }
                }
            }
        });
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tv_page.setText((position + 1) + "/" + drawPaintFragmentsList.size());
                setEraser(isEraser);
            }
        });
        tv_eraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEraser(!isEraser);
            }
        });
        findViewById(R.id.tv_add_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawPaintFragmentsList.size() == 0) return;
                int showPage = drawPaintFragmentsList.get(viewpager.getCurrentItem()).getShowPage();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 先同步笔迹, 重建页面时从服务器重新读取
                        ZBPenManager.syncNow();
                        if (TaskManager.copyTaskPage(currentTask.getTaskId(), showPage)) {
                            // 新页排在最后
                            loadPages(Integer.MAX_VALUE);
                        } else {
                            runOnUiThread(() -> showToast("添加页失败"));
                        }
                    }
                }).start();
            }
        });
        findViewById(R.id.tv_delete_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawPaintFragmentsList.size() == 0) return;
                int position = viewpager.getCurrentItem();
                String pageId = drawPaintFragmentsList.get(position).getPageId();
                if (TextUtils.isEmpty(pageId)) {
                    showToast("只能删除添加的页");
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ZBPenManager.syncNow();
                        if (TaskManager.deleteTaskPage(pageId)) {
                            loadPages(position);
                        } else {
                            runOnUiThread(() -> showToast("删除页失败"));
                        }
                    }
                }).start();
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ZBClickLimitUtil.isFastClick()) {
                    submit();
                }
            }
        });
    }

    // 当前页码
    public void currentPageNum(int pageNum) {
        viewpager.setCurrentItem((pageNum - 1), false);
    }

    /**
     * Builds one DrawPaintFragment per page (template pages 1..pageCount, then the added copies),
     * off the main thread for getTaskMessage, and selects the 1-based page given (clamped).
     */
    private void loadPages(int selectPage) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskFileModel taskMessage = TaskManager.getTaskMessage(currentTask.getTaskId());
                if (taskMessage == null) {
                    runOnUiThread(() -> showToast("获取任务页面失败"));
                    return;
                }
                List<DrawPaintFragment> list = new ArrayList<>();
                for (int i = 1; i <= currentTask.getPageCount(); i++) {
                    list.add(new DrawPaintFragment(PaintingActivity.this, i, i, null));
                }
                if (taskMessage.getPages() != null) {
                    for (TaskFileModel.PagesDTO pagesDTO : taskMessage.getPages()) {
                        list.add(new DrawPaintFragment(PaintingActivity.this, list.size() + 1, pagesDTO.getOriginalPage(), pagesDTO.getPageId()));
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPages(list, Math.min(selectPage, list.size()));
                    }
                });
            }
        }).start();
    }

    private void showPages(List<DrawPaintFragment> list, int selectPage) {
        setEraser(false);
        currentStroke = null;
        // 旧页面的Fragment先移除 (含界面重建时系统恢复的), 否则适配器会按位置复用它们
        viewpager.setAdapter(null);
        List<Fragment> oldPages = new ArrayList<>(getSupportFragmentManager().getFragments());
        oldPages.addAll(drawPaintFragmentsList);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : oldPages) {
            transaction.remove(fragment);
        }
        transaction.commitNowAllowingStateLoss();

        drawPaintFragmentsList = list;
        // 所有页都创建, 以便每页的笔迹都已读取 (表格与签章页会用到)
        viewpager.setOffscreenPageLimit(list.size());
        viewpager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), list));
        viewpager.setCurrentItem(selectPage - 1, false);
        tv_page.setText(selectPage + "/" + list.size());

        for (DrawPaintFragment fragment : list) {
            String url = BusinessUtil.baseUrl + "templateFile/imgs/" + currentTask.getTemplateId() + "/" + fragment.getShowPage() + ".png";
            ZBBitmapUtil.setBitmapToImageView(url, null, new ZBBitmapUtil.BitmapGetFinishInterface() {
                @Override
                public void onBitmapGetFinish(Bitmap bitmap) {
                    fragment.setBitmap(bitmap);
                }
            });
        }
    }

    private void setEraser(boolean eraser) {
        isEraser = eraser;
        // 橡皮模式下翻页器不拦截触摸, 触摸交给当前页的橡皮层
        viewpager.setCanScale(!eraser);
        tv_eraser.setTextColor(getColor(eraser ? R.color.colorPrimary : R.color.black));
        // 只有当前页显示橡皮层
        for (DrawPaintFragment fragment : drawPaintFragmentsList) {
            if (fragment.eraser_layout != null) {
                fragment.eraser_layout.setVisibility(eraser && fragment.getPage() == viewpager.getCurrentItem() + 1 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void doPenEvent(ZBPenEventObject object) {
        super.doPenEvent(object);
        switch (object.getPenEventEnum()) {
            case onPointWrite:
                Object[] params = (Object[]) object.getEventParams();
                pointWrite((String) params[0], (ZBStrokePoint) params[1], (Integer) params[2]);
                break;
            default:
                break;
        }
    }

    /**
     * One pen dot. The address gives the printed page; a page with copies is written on only while
     * one of its copies is shown, otherwise the user is asked which copy.
     */
    private void pointWrite(String pageAddress, ZBStrokePoint point, int action) {
        if (action == MotionEvent.ACTION_DOWN) {
            currentStroke = null;
            // 只有最新的填报界面(用户正在看的)接收笔迹
            if (drawPaintFragmentsList.size() == 0 || findActivity(PaintingActivity.class) != this) return;
            int pageNum = ZBFormUtil.GetPageNum(currentTask.getStartPageAddress(), currentTask.getPageCount(), pageAddress);
            if (pageNum == -1) {
                // 同组其他文件的页
                List<TaskFileModel> taskFileModels = TaskManager.getCurrentTask(pageAddress, currentTask.getUuId());
                if (taskFileModels != null && taskFileModels.size() > 0) {
                    Intent intent = new Intent(this, ChooseTaskActivity.class);
                    intent.putExtra("currentPageAddress", pageAddress);
                    intent.putExtra("uuid", currentTask.getUuId());
                    startActivity(intent);
                }
                return;
            }
            List<DrawPaintFragment> pages = drawPaintFragmentsList.stream().filter(f -> f.getShowPage() == pageNum).collect(Collectors.toList());
            DrawPaintFragment current = drawPaintFragmentsList.get(viewpager.getCurrentItem());
            DrawPaintFragment target;
            if (pages.contains(current)) {
                target = current;
            } else if (pages.size() == 1) {
                target = pages.get(0);
                viewpager.setCurrentItem(target.getPage() - 1, false);
            } else {
                Intent intent = new Intent(this, ChooseTaskPageActivity.class);
                intent.putExtra("taskId", currentTask.getTaskId());
                intent.putExtra("pageNum", pageNum);
                startActivity(intent);
                return;
            }
            currentStroke = new StrokeModel();
            currentStroke.setC("#000000");
            currentStroke.setT(10);
            currentStroke.setE(0);
            currentStrokeFragment = target;
        }
        if (currentStroke == null) return;
        currentStroke.getPoints().add(point);
        ZBCanvasFrame canvasFrame = currentStrokeFragment.getZbCanvasFrame();
        if (action != MotionEvent.ACTION_UP) {
            if (canvasFrame != null) canvasFrame.drawCurrentStroke(currentStroke);
            return;
        }
        // 抬笔: 笔迹完成, 加入本页并交给同步上传
        StrokeModel stroke = currentStroke;
        currentStroke = null;
        stroke.setP(ZBStrokeUtil.getSvgPointsPath(stroke.getPoints()));
        long id = Math.max(System.currentTimeMillis(), lastStrokeId + 1);
        lastStrokeId = id;
        stroke.setSt(String.valueOf(id));
        currentStrokeFragment.currentPageStrokes.add(stroke);
        ZBPenManager.addUploadStroke(currentTask.getTaskId(), currentStrokeFragment.getPage(), stroke);
        if (canvasFrame != null) {
            canvasFrame.drawCurrentStroke(null);
            canvasFrame.drawStrokes(visibleStrokes(currentStrokeFragment));
        }
    }

    private List<StrokeModel> visibleStrokes(DrawPaintFragment fragment) {
        return fragment.currentPageStrokes.stream().filter(model -> model.getE() == 0).collect(Collectors.toList());
    }

    /**
     * Erases the strokes with a point inside the model's box (page units) on its page, as the
     * eraser of DrawPaintFragment does.
     */
    public void eraserData(DiscernModel discernModel) {
        DrawPaintFragment fragment = drawPaintFragmentsList.get(discernModel.getPageNum() - 1);
        double size = ZBFormUtil.FormChangeSize;
        List<String> deleteStrokeId = new ArrayList<>();
        for (StrokeModel strokeModel : visibleStrokes(fragment)) {
            boolean inside = strokeModel.getPoints().stream().anyMatch(point ->
                    point.getX() >= discernModel.getX() * size && point.getX() <= (discernModel.getX() + discernModel.getWidth()) * size
                            && point.getY() >= discernModel.getY() * size && point.getY() <= (discernModel.getY() + discernModel.getHeight()) * size);
            if (inside) {
                strokeModel.setE(1);
                deleteStrokeId.add(strokeModel.getSt());
            }
        }
        if (deleteStrokeId.size() > 0) {
            String key = currentTask.getTaskId() + "_" + fragment.getPage();
            if (!ZBPenManager.deleteStrokeMap.containsKey(key)) {
                ZBPenManager.deleteStrokeMap.put(key, new ArrayList<>());
            }
            ZBPenManager.deleteStrokeMap.get(key).addAll(deleteStrokeId);
            if (fragment.getZbCanvasFrame() != null) {
                fragment.getZbCanvasFrame().drawStrokes(visibleStrokes(fragment));
            }
        }
    }

    // 一键删除
    public void deleteAllErrorStroke() {
        for (DiscernModel discernModel : discernModelList) {
            eraserData(discernModel);
        }
    }

    /**
     * 提交: syncs the strokes, gets the recognition, and opens the review dialog for the cells
     * that are blank or out of range; with none, goes on to the table.
     */
    private void submit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZBPenManager.syncNow();
                List<DiscernModel> discernModels = StrokeManager.getDiscernStroke(currentTask.getTaskId());
                List<DiscernModel> errorList = discernModels.stream().filter(model -> model.getValue() == null
                        || model.getValue() < model.getMinValue() || model.getValue() > model.getMaxValue()).collect(Collectors.toList());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        discernStrokeAllList = discernModels;
                        discernModelList.clear();
                        discernModelList.addAll(errorList);
                        listAdapter.clear();
                        if (discernModelList.size() == 0) {
                            openTable();
                            return;
                        }
                        dialogDiscern = new DialogDiscern(PaintingActivity.this, R.style.dialog_style, PaintingActivity.this, discernModelList);
                        dialogDiscern.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // 所有错误都已处理
                                if (discernModelList.size() == 0) {
                                    openTable();
                                }
                            }
                        });
                        dialogDiscern.show();
                    }
                });
            }
        }).start();
    }

    private void openTable() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<TemplateMetadataModel> metadataModels = TaskManager.getTemplateMetadata(currentTask.getTemplateId());
                TaskFileModel taskMessage = TaskManager.getTaskMessage(currentTask.getTaskId());
                if (metadataModels == null || taskMessage == null) {
                    runOnUiThread(() -> showToast("获取任务信息失败"));
                    return;
                }
                TemplateMetadataModel signModel = metadataModels.stream().filter(model -> "sign".equals(model.getType())).findAny().orElse(null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(PaintingActivity.this, TableActivity.class);
                        intent.putExtra("sign", signModel);
                        intent.putExtra("taskMessage", taskMessage);
                        intent.putExtra("discernStrokeAllList", JSON.toJSONString(discernStrokeAllList));
                        startActivity(intent);
                    }
                });
            }
        }).start();
    }
}
