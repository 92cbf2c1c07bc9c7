/*
 * Lets the user place one of their electronic seals, with a date label, on a page of the task open
 * in PaintingActivity, and then submit it. onCreate fetches the user's seals off the UI thread and
 * overlays a canvas on the page bitmap, sized to the page's aspect ratio. changeSelectedSign sizes
 * and positions the seal and date from the template's coordinates. Dragging the seal moves both
 * views together, while pinching and dragging the outer view zoom and pan the card. Submitting
 * converts view offsets back to page units, runs signing, optional stroke recognition and task
 * finishing on a worker thread, then snapshots every page and shows a success or failure dialog.
 */
package com.welraria.papercloud.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.welraria.bitmap.ZBBitmapUtil;
import com.welraria.control.ZBBaseActivity;
import com.welraria.control.ZBClickLimitUtil;
import com.welraria.papercloud.MyApp;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.SignatureManager;
import com.welraria.papercloud.business.StrokeManager;
import com.welraria.papercloud.business.TaskManager;
import com.welraria.papercloud.business.UserManager;
import com.welraria.papercloud.model.TaskFileModel;
import com.welraria.papercloud.model.TemplateMetadataModel;
import com.welraria.papercloud.model.UserSignModel;
import com.welraria.papercloud.pen.ZBCanvasFrame;
import com.welraria.papercloud.pen.ZBPenEventObject;
import com.welraria.papercloud.pen.ZBPenManager;
import com.welraria.papercloud.util.GPSManager;
import com.welraria.papercloud.util.SignImage;
import com.welraria.papercloud.view.adapter.UserSignAdapter;
import com.welraria.papercloud.view.dialog.DialogSignFail;
import com.welraria.papercloud.view.dialog.DialogSignSuccess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;

/**
 * Depends on a PaintingActivity in the activity stack and on the "sign" extra; without them
 * onCreate returns early or skips the canvas, and the seal drag listener is never attached.
 */
public class SignActivity extends AActivityBase {
    RelativeLayout rl_sign_pwd;
    RecyclerView rv_sign_list;
    EditText et_password;
    TextView tv_error_message;
    LinearLayout ll_edit_pwd;
    LinearLayout ll_loading_messgae;
    TextView tv_loading_message;
    ImageView iv_loading;
    private GPSManager gpsManager;
    TextView tv_quxiao;
    TextView tv_queding;
    TextView tv_submit;
    ImageView iv_back;
    ImageView iv_sign;
    CardView cardView;
    /**
     * Zoom factor applied to cardView, kept between 1 and 5 by the pinch handler; a one-finger
     * drag pans only while it is above 1.
     */
    private float scale = 1f;
    UserSignAdapter userSignAdapter;
    List<UserSignModel> userSignList;
    /**
     * Shared by both touch listeners. The outer view clears it when a second finger lifts, and
     * while it is null that view ignores moves until the next ACTION_DOWN.
     */
    private PointF onDownPoint;
    /**
     * Raw screen position seen at the previous touch step; each move applies only the delta from
     * it, then replaces it.
     */
    private PointF lastPoint;
    /**
     * Copy of the event that sets the pinch baseline. While it is non-null the outer view treats
     * moves as pinch rather than pan.
     */
    private MotionEvent lastEvent;
    /**
     * Counts pinch moves so that the scale changes only on every third one.
     */
    private int moveCount = 0;
    TextView tv_date;
    /**
     * Stays null until changeSelectedSign runs; while it is null, submitting only shows a toast.
     */
    private UserSignModel selectedSignModel = null;
    /**
     * Template field read from the "sign" extra; supplies the 1-based page number and the default
     * seal position in page units.
     */
    TemplateMetadataModel signModel;
    PaintingActivity paintingActivity;

    public TaskFileModel currentTask;
    ZBCanvasFrame zbCanvasFrame;
    ImageView iv_bitmap;

    private DialogSignSuccess dialogSignSuccess;
    private DialogSignFail dialogSignFail;

    RelativeLayout rl_cardView;
    RelativeLayout rl_all;

    /**
     * Stroke data from the "discernStrokeAllList" extra. When non-empty, recognition must succeed
     * before the task is finished.
     */
    private String discernStrokeString;

    public SignActivity() {
        // Passes the screen title to the base activity.
        super("电子签章");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by id.
        setContentView(R.layout.activity_sign);
        initView();
        // UI初始化 和定位
        if (ZBPenManager.checkPermissions(this)) {
            // Created only when the permission check passes; otherwise the field stays null here
            // until onResume creates one.
            gpsManager = new GPSManager(this);
            if (gpsManager.isOpen()) {
                try {
                    gpsManager.getPositionalInformation(this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The painting screen supplies both the task and the per-page fragments whose bitmaps and
        // strokes are shown here.
        paintingActivity = (PaintingActivity) findActivity(PaintingActivity.class);
        if (paintingActivity != null) {
            currentTask = paintingActivity.currentTask;
        }
        if (currentTask == null) {// 任务为空（填报界面已不在），不取签章
            return;
        }
        // The stored seal password is tried first, with a fixed fallback when it is empty. If the
        // fetch returns no seals, the error panel asks the user to enter the password.
        String userSignPwd = UserManager.getUserSignPwd();
        if (TextUtils.isEmpty(userSignPwd)){
            getUserSignList("123456");
        }else {
            getUserSignList(userSignPwd);
        }

        // When this extra is missing, neither the canvas nor the seal drag listener is set up, so
        // the seal cannot be moved.
        signModel = (TemplateMetadataModel) this.getIntent().getSerializableExtra("sign");
        discernStrokeString = this.getIntent().getStringExtra("discernStrokeAllList"); // 获取画图笔画集合
        Log.e("tag", "" + discernStrokeString);
        LogUtils.w("" + discernStrokeString);

        if (currentTask != null && signModel != null) {
            // 按页面尺寸创建笔迹画布
            zbCanvasFrame = new ZBCanvasFrame(this, currentTask.getPageWidth(), currentTask.getPageHeight());

            rl_cardView = findViewById(R.id.rl_cardView);
            iv_bitmap = findViewById(R.id.iv_bitmap);
            // Page numbers are 1-based, so page 1 is fragment index 0.
            Bitmap bitmap1 = paintingActivity.drawPaintFragmentsList.get(signModel.getPageNum() - 1).getBitmap();
            iv_bitmap.setImageBitmap(bitmap1);

            rl_all = findViewById(R.id.rl_all);
            // Measured sizes are zero before layout, so sizing waits for the first global layout.
            // The listener removes itself so that it runs only once.
            rl_all.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rl_all.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    double h_w_ratio = paintingActivity.currentTask.getPageHeight()
                            / paintingActivity.currentTask.getPageWidth();

                    // Fits the page inside rl_all while keeping its aspect ratio. Example: rl_all
                    // is 1000×1200 and the ratio is 1.5. Since 1000×1.5 = 1500 > 1200, the height
                    // is limited to 1200 and the width becomes 800. Otherwise the full width is
                    // used and the height follows from it.
                    if (rl_all.getMeasuredWidth() * h_w_ratio > rl_all.getMeasuredHeight()) {
                        zbCanvasFrame.setLayoutParams(new ViewGroup.LayoutParams(
                                (int) (rl_all.getMeasuredHeight() / h_w_ratio), rl_all.getMeasuredHeight()));
                    } else {
                        zbCanvasFrame.setLayoutParams(new ViewGroup.LayoutParams(
                                rl_all.getMeasuredWidth(), (int) (rl_all.getMeasuredWidth() * h_w_ratio)));
                    }
                    rl_cardView.addView(zbCanvasFrame);
                    // Only strokes whose getE() is 0 are redrawn on the canvas.
                    zbCanvasFrame.drawStrokes(paintingActivity.drawPaintFragmentsList
                            .get(signModel.getPageNum() - 1).currentPageStrokes.stream().filter(strokeModel -> strokeModel.getE() == 0).collect(Collectors.toList()));

                }
            });

            // Drags the seal inside the card and keeps the date label centred 5 px below it.
            iv_sign.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // Raw screen coordinates are used because the seal itself moves, so
                            // coordinates local to the view would shift with every translation.
                            onDownPoint = new PointF(event.getRawX(), event.getRawY());
                            lastPoint = onDownPoint;
                            break;
                        }

                        case MotionEvent.ACTION_MOVE: {
                            PointF nowPoint = new PointF(event.getRawX(), event.getRawY());
                            // The new translation is the old one plus the finger's movement,
                            // floored at 0 so the seal cannot go past the card's left or top edge.
                            float newImgViewTranslationX = Math.max(0, ((iv_sign.getTranslationX() + nowPoint.x) - lastPoint.x));
                            float newImgViewTranslationY = Math.max(0, ((iv_sign.getTranslationY() + nowPoint.y) - lastPoint.y));

                            float newUserSignTvTranslationX = 0;
                            float newYserSignTvTranslationY = newImgViewTranslationY + iv_sign.getHeight() + 5f;

                            float iv_sign_w = iv_sign.getWidth() / 2;
                            float tv_date_w = tv_date.getWidth() / 2;


                            // Right-edge clamp. Example: card width 600, seal width 100, proposed
                            // x 550. Since 550 + 100 > 600, x becomes 495, leaving a 5 px gap. The
                            // date x set here is replaced by the centring below.
                            if (newImgViewTranslationX + iv_sign.getWidth() > cardView.getWidth()) {
                                newUserSignTvTranslationX = cardView.getWidth() - iv_sign.getWidth() - 5;// 减去5是为了和图片的右侧有一个间隙
                                newImgViewTranslationX = newUserSignTvTranslationX;
                            }
                            // Bottom clamp: the date is moved up to fit with a 5 px margin, then
                            // the seal is placed 5 px above the date.
                            if (newYserSignTvTranslationY + tv_date.getHeight() > cardView.getHeight()) {
                                newYserSignTvTranslationY = cardView.getHeight() - tv_date.getHeight() - 5;
                                newImgViewTranslationY = newYserSignTvTranslationY - 5 - iv_sign.getHeight();// 减去5是为了和图片都日期有一个间隙
                            }

                            // Centres the date under the seal. Example: seal 100 wide, date 60
                            // wide, seal x 200, giving date x 200 + 50 − 30 = 220. Both branches
                            // reduce to that same centred offset.
                            if (iv_sign.getWidth() > tv_date.getWidth()) {
                                newUserSignTvTranslationX = (iv_sign_w - tv_date_w) + newImgViewTranslationX;
                            }
                            if (iv_sign.getWidth() <= tv_date.getWidth()) {
                                newUserSignTvTranslationX = newImgViewTranslationX - (tv_date_w - iv_sign_w);
                            }

                            iv_sign.setTranslationX(newImgViewTranslationX);// 关于touch事件和View的坐标原点
                            iv_sign.setTranslationY(newImgViewTranslationY);
                            tv_date.setTranslationX(newUserSignTvTranslationX);
                            tv_date.setTranslationY(newYserSignTvTranslationY);
                            // Updating the reference point keeps each move incremental, rather
                            // than measured from the first touch.
                            lastPoint = nowPoint;
                            break;
                        }
                    }
                    // Consuming the event keeps the move events for this gesture arriving at this
                    // listener.
                    return true;
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 定位
        if (ZBPenManager.checkPermissions(this)) {
            // onCreate and onResume both run on first start, so this also replaces the listener
            // that onCreate created, instead of keeping two.
            if (gpsManager != null) {// 释放上一次的定位监听
                gpsManager.mLocationManagerDestory();
            }
            gpsManager = new GPSManager(this);
            if (gpsManager.isOpen()) {
                try {
                    gpsManager.getPositionalInformation(this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtils.e("onResume");
    }

    @Override
    public void doPenEvent(ZBPenEventObject obj) {
        super.doPenEvent(obj);
        // Any point written with the pen closes this screen; every other pen event goes only to
        // the base handler.
        switch (obj.getPenEventEnum()) {
            case onPointWrite:
                finish();
                break;
        }
    }

    private void initView() {
        rl_sign_pwd = findViewById(R.id.rl_sign_pwd);
        et_password = findViewById(R.id.et_password);
        tv_quxiao = findViewById(R.id.tv_quxiao);
        cardView = findViewById(R.id.cv_canvas);
        LinearLayout rl_view = findViewById(R.id.rl_view);
        // Pinch zoom and one-finger pan for the whole card, separate from the seal drag.
        rl_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK removes the pointer index bits, so POINTER_DOWN and POINTER_UP match
                // for whichever finger changes.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        onDownPoint = new PointF(event.getRawX(), event.getRawY());
                        lastPoint = onDownPoint;
                        lastEvent = null;
                        moveCount = 0;
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        // obtain makes a copy because the framework reuses MotionEvent objects
                        // after dispatch; the copy holds the starting finger spacing.
                        lastEvent = MotionEvent.obtain(event);
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        lastEvent = null;
                        // After a finger lifts, moves are ignored until a fresh ACTION_DOWN resets
                        // the state.
                        onDownPoint = null;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (onDownPoint == null) break;
                        if (lastEvent != null) {
                            moveCount++;
                            // Every third pinch move, the scale is multiplied by the ratio of the
                            // finger spacings. Example: scale 1.0, spacing 200 then 300, giving
                            // 1.5. The result is clamped to the range 1 to 5.
                            if (moveCount == 3) {
                                float distLast = getSpacing(lastEvent);
                                float distCurrent = getSpacing(MotionEvent.obtain(event));
                                float oldScale = scale;
                                scale = scale * distCurrent / distLast;
                                scale = Math.min(5, Math.max(1, scale));

                                cardView.setScaleX(scale);
                                cardView.setScaleY(scale);

                                // When zooming out, the translation is shifted and clamped to
                                // ±(size×scale − size)/2. Example: width 400 at scale 2 allows
                                // ±200. At scale 1 the range is 0, which recentres the card.
                                if (scale < oldScale) {
                                    float w = (cardView.getWidth()) * (scale - oldScale);
                                    float h = (cardView.getHeight()) * (scale - oldScale);

                                    float tx = Math.min((cardView.getWidth() * scale - cardView.getWidth()) * 0.5f,
                                            Math.max((-cardView.getWidth() * scale + cardView.getWidth()) * 0.5f,
                                                    cardView.getTranslationX() - w));
                                    float ty = Math.min((cardView.getHeight() * scale - cardView.getHeight()) * 0.5f,
                                            Math.max((-cardView.getHeight() * scale + cardView.getHeight()) * 0.5f,
                                                    cardView.getTranslationY() - h));
                                    cardView.setTranslationX(tx);
                                    cardView.setTranslationY(ty);
                                }

                                // Resets the baseline so the next ratio is measured from this
                                // event.
                                lastEvent = MotionEvent.obtain(event);
                                moveCount = 0;
                            }
                        } else if (scale > 1) {
                            float dx = event.getRawX() - (lastPoint.x);
                            float dy = event.getRawY() - (lastPoint.y);
                            float w = (cardView.getWidth()) * scale;
                            float h = (cardView.getHeight()) * scale;
                            dx = Math.min((w - cardView.getWidth()) * 0.5f, Math.max((-w + cardView.getWidth()) * 0.5f, cardView.getTranslationX() + dx));
                            dy = Math.min((h - cardView.getHeight()) * 0.5f, Math.max((-h + cardView.getHeight()) * 0.5f, cardView.getTranslationY() + dy));
                            cardView.setTranslationX(dx);
                            cardView.setTranslationY(dy);
                            lastPoint = new PointF(event.getRawX(), event.getRawY());
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        // Clearing the pinch baseline means the next gesture starts fresh.
                        lastEvent = null;
                        break;
                }
                return true;
            }
        });
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_queding = findViewById(R.id.tv_queding);
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty password shows an error without making a request; otherwise the trimmed
                // text is used to fetch seals.
                if (TextUtils.isEmpty(et_password.getEditableText().toString().trim())) {
                    showErrorMessage("请输入签章密码");
                } else {
                    getUserSignList(et_password.getEditableText().toString().trim());
                }
            }
        });
        tv_loading_message = findViewById(R.id.tv_loading_message);
        tv_error_message = findViewById(R.id.tv_error_message);
        rv_sign_list = findViewById(R.id.rv_sign_list);
        ll_edit_pwd = findViewById(R.id.ll_edit_pwd);
        ll_loading_messgae = findViewById(R.id.ll_loading_messgae);
        iv_loading = findViewById(R.id.iv_loading);
        iv_sign = findViewById(R.id.iv_sign);
        iv_back = findViewById(R.id.iv_back);
        rl_cardView = findViewById(R.id.rl_cardView);
        rl_all = findViewById(R.id.rl_all);

        tv_date = findViewById(R.id.tv_date);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_submit = findViewById(R.id.tv_submit);
        // 提交签章到服务器
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ZBClickLimitUtil.isFastClick()) {
                    // Opens location settings if GPS is off. While coarse location is not granted,
                    // it returns false and this tap does nothing.
                    if (chePermissions()) {
                        String positionalInformation = null;
                        try {
                            // The position is read at tap time. A JSONException leaves it null,
                            // and submission then goes ahead with null.
                            positionalInformation = gpsManager.getPositionalInformation(SignActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogUtils.e("" + positionalInformation);
                        // Copied into an effectively final local so the worker thread can capture
                        // it.
                        String finalPositionalInformation = positionalInformation;
                        if (selectedSignModel == null) {
                            showToast("请选择签章");
                        } else {
                            showLoadingMessage("正在签章,请稍后...");
                            // The views' backgrounds are removed so they are not drawn into the
                            // page snapshots taken after success.
                            tv_date.setBackground(null);
                            iv_sign.setBackground(null);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // cardView 中签章宽高都放大了8/3
                                    double factor = cardView.getWidth() / (currentTask.getPageWidth() * 8.0 / 3.0);

                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Sends the seal centre, the date's left x, and a y at 80% of
                                    // the seal's height, each as pixels / factor / 8 × 3. Example:
                                    // factor 1, seal x 350 and width 100 give a centre of 400 px,
                                    // which becomes 150 page units.
                                    boolean signTaskNew = TaskManager.signTaskNew(selectedSignModel, currentTask,
                                            signModel.getPageNum(),
                                            (iv_sign.getTranslationX() + (iv_sign.getWidth() * 0.5)) / factor / (8.0) * 3.0,
                                            (iv_sign.getTranslationY() + (iv_sign.getHeight() * 0.5)) / factor / (8.0) * 3.0,
                                            (tv_date.getTranslationX()) / factor / (8.0) * 3.0,
                                            (iv_sign.getTranslationY() + (iv_sign.getHeight() * 0.8)) / factor / (8.0) * 3.0);
                                    // finishTask runs only after signing succeeds and, when a
                                    // stroke string was passed in, only after recognizeData
                                    // returns true. If recognition returns false, signTaskNew
                                    // becomes false and finishTask is not called.
                                    if (signTaskNew) {
                                        // 提交笔画集合到服务器
                                        if (!TextUtils.isEmpty(discernStrokeString)) {
                                            boolean isRecognize = StrokeManager.recognizeData(currentTask.getTaskId(), discernStrokeString);
                                            if (isRecognize) {
                                                signTaskNew = TaskManager.finishTask(currentTask.getTaskId(), finalPositionalInformation);
                                            } else {
                                                signTaskNew = false;
                                            }
                                        } else {
                                            signTaskNew = TaskManager.finishTask(currentTask.getTaskId(), finalPositionalInformation);
                                        }
                                    }
                                    // Final copy so the UI runnable can read the outcome.
                                    boolean finalIsSuccess = signTaskNew;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Hides the loading panel and keyboard in both
                                            // outcomes.
                                            showSignPainting();
                                            // 更新显示
                                            if (finalIsSuccess) {// 提交服务器成功
                                                // 生成每一页签章后的图片（改动和测量控件，须在主线程）
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // For each page, this puts the page bitmap into
                                                        // iv_bitmap, redraws that page's strokes on the
                                                        // shared canvas, captures rl_cardView, and stores a
                                                        // copy keyed by task id and 1-based page number.
                                                        for (int i = 0; i < paintingActivity.drawPaintFragmentsList.size(); i++) {
                                                            Bitmap bitmap = paintingActivity.drawPaintFragmentsList.get(i).getBitmap();
                                                            iv_bitmap.setImageBitmap(bitmap);
                                                            iv_sign.setBackground(null);
                                                            zbCanvasFrame.drawStrokes(paintingActivity.drawPaintFragmentsList
                                                                    .get(i).currentPageStrokes.stream().filter(strokeModel -> strokeModel.getE() == 0).collect(Collectors.toList()));

                                                            rl_cardView.setDrawingCacheEnabled(true);
                                                            rl_cardView.measure(View.MeasureSpec.makeMeasureSpec(0,
                                                                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                                                                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                                            // Copying gives each page its own bitmap instead of
                                                            // the view's reused drawing cache.
                                                            Bitmap bitmap1 = rl_cardView.getDrawingCache()
                                                                    .copy(Bitmap.Config.ARGB_8888, false);
                                                            SignImage.setPageImageMap(currentTask.getTaskId(), i + 1,
                                                                    bitmap1);
                                                        }
                                                    }
                                                });

                                                // The dialog cannot be cancelled, so leaving goes
                                                // only through doConfirm.
                                                dialogSignSuccess = new DialogSignSuccess(SignActivity.this, R.style.dialog_style);
                                                dialogSignSuccess.setCanceledOnTouchOutside(false);
                                                dialogSignSuccess.setCancelable(false);
                                                dialogSignSuccess.show();
                                                dialogSignSuccess.setClickListener(new DialogSignSuccess.ClickListenerInterface() {
                                                    @Override
                                                    public void doConfirm() {
                                                        HomeActivity homeActivity = (HomeActivity) ZBBaseActivity.getHomeActivity();
                                                        LogUtils.e(currentTask.isReissue() + "");
                                                        // Reissued tasks refresh the home list by structure
                                                        // code alone; other tasks refresh by structure code
                                                        // and operation number. Both this screen and the
                                                        // painting screen then close.
                                                        if (currentTask.isReissue()) {
                                                            homeActivity.refreshList(currentTask.getStructureCode());
                                                        } else {
                                                            homeActivity.refreshCurrentFileList(currentTask.getStructureCode(), currentTask.getOperationNo());
                                                        }

                                                        SignActivity.this.finish();
                                                        ZBBaseActivity.finishActivity(PaintingActivity.class);
                                                    }
                                                });

                                            } else {// 提交服务器失败
                                                dialogSignFail = new DialogSignFail(SignActivity.this, R.style.dialog_style);
                                                dialogSignFail.setCanceledOnTouchOutside(false);
                                                dialogSignFail.setCancelable(false);
                                                dialogSignFail.show();
                                                dialogSignFail.setClickListener(new DialogSignFail.ClickListenerInterface() {
                                                    @Override
                                                    public void doConfirm() {
                                                        HomeActivity homeActivity = (HomeActivity) ZBBaseActivity.getHomeActivity();
                                                        // After a failure, the home list is refreshed with
                                                        // an empty code and both screens close.
                                                        homeActivity.refreshList("");
                                                        SignActivity.this.finish();
                                                        ZBBaseActivity.finishActivity(PaintingActivity.class);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                }
            }
        });

        // Starts the rotation animation on the loading icon once, at setup.
        Animation rotate = AnimationUtils.loadAnimation(MyApp.getInstance(), R.anim.anim_rotate);
        LinearInterpolator interpolator = new LinearInterpolator(); //匀速旋转
        rotate.setInterpolator(interpolator);
        iv_loading.startAnimation(rotate);
    }

    // 保存到本地
    private void saveToLocal(Bitmap bitmap) {
        // Writes the bitmap into a "Poster" folder under external storage, using a timestamped
        // file name.
        try {
            //判断文件夹是否存在
            File file = new File(Environment.getExternalStorageDirectory(), "Poster");
            if (!file.exists()) {
                //不存在的话创建一个
                file.mkdir();
            }
            //文件名
            File f = new File(file, "view_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream fos = new FileOutputStream(f);
                // PNG compression ignores the quality argument. Flush, close, the media-scan
                // broadcast and the toast happen only when compress returns true.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                    fos.flush();
                    fos.close();
                    //通知媒体库扫描该文件
                    Uri uri = Uri.fromFile(f);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    sendBroadcast(intent);
                    showToast("保存图片到相册成功");
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Euclidean distance between pointers 0 and 1, so the event must hold at least two pointers.
     * Example: (0,0) and (30,40) give 50.
     */
    private float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onDestroy() {

        // Dialogs are dismissed before the activity is torn down, so no window stays attached to a
        // destroyed activity.
        if (dialogSignSuccess != null) {
            dialogSignSuccess.dismiss();
        }

        if (dialogSignFail != null) {
            dialogSignFail.dismiss();
        }

        super.onDestroy();
        // Releases the location listener, the same one onResume replaces.
        if (gpsManager != null) {
            gpsManager.mLocationManagerDestory();
        }
    }

    /**
     * An empty password shows the password entry panel. Otherwise the keyboard is hidden, a
     * loading message is shown, and seals are fetched on a worker thread.
     */
    void getUserSignList(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            showSignPwd();
        } else {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }


            showLoadingMessage("正在获取用户签章...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Seals are requested by the task's keySn when it has one, and otherwise by
                    // the current user's login name.
                    if (TextUtils.isEmpty(currentTask.getKeySn())) {
                        userSignList = UserManager.getUserSignList(UserManager.currentUserInfo.getLoginName(), pwd);
                    } else {
                        userSignList = UserManager.getUserSignList(currentTask.getKeySn(), pwd);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty result is treated as a wrong password. A non-empty
                            // one fills a horizontal list and hides the panel.
                            if (userSignList != null && userSignList.size() != 0) {
                                showSignPainting();
                                userSignAdapter = new UserSignAdapter(userSignList, SignActivity.this);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SignActivity.this);
                                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                rv_sign_list.setLayoutManager(linearLayoutManager);
                                rv_sign_list.setAdapter(userSignAdapter);
                                userSignAdapter.notifyDataSetChanged();
                            } else {
                                showToast("未获取到用户签章");
                                rl_sign_pwd.setVisibility(View.GONE);
                                showErrorMessage("密码错误，获取签章失败");
                            }
                        }
                    });
                }
            }).start();
        }
    }

    private boolean chePermissions() {
        // 开启定位
        if (!ZBPenManager.gpsIsOpen(this)) {
            //打开定位界面
            Intent intent1 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent1, 0);
        }

        // Runtime permission checks apply only from API 23; on older versions this always returns
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // If a rationale is due, the user is asked by toast to grant it manually.
                // Otherwise coarse and fine location are requested with request code 2. Both paths
                // return false.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(MyApp.getInstance(), "请手动打开位置权限", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                }
                return false;
            }
        }

        return true;
    }


    void showSignPwd() {
        // rl_sign_pwd holds three states (password entry, loading and error), and showSignPainting
        // hides it. Each method sets every child it depends on, so they can be called in any
        // order.
        rl_sign_pwd.setVisibility(View.VISIBLE);
        et_password.setText("");
        tv_error_message.setText("");
        ll_loading_messgae.setVisibility(View.GONE);
        ll_edit_pwd.setVisibility(View.VISIBLE);
    }

    void showLoadingMessage(String message) {
        // Shows only the spinner and message, hiding the entry field so no new password can be
        // typed meanwhile.
        rl_sign_pwd.setVisibility(View.VISIBLE);
        ll_loading_messgae.setVisibility(View.VISIBLE);
        ll_edit_pwd.setVisibility(View.GONE);
        tv_error_message.setText("");
        tv_loading_message.setText(message);
    }

    void showErrorMessage(String message) {
        rl_sign_pwd.setVisibility(View.VISIBLE);
        // The error state clears the typed password and shows the entry field again for a retry.
        et_password.setText("");
        tv_error_message.setText(message);
        ll_loading_messgae.setVisibility(View.GONE);
        ll_edit_pwd.setVisibility(View.VISIBLE);
    }

    void showSignPainting() {
        // Hides the overlay and the soft keyboard so the page and seal list can be used.
        rl_sign_pwd.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public UserSignModel getSelectedSignModel() {
        // Returns null until a seal has been chosen.
        return selectedSignModel;
    }

    // 改变签章图片
    public void changeSelectedSign(UserSignModel selectedSignModel) {
        this.selectedSignModel = selectedSignModel;
        // Redraws the seal list after the selection changes.
        userSignAdapter.notifyDataSetChanged();
        // imgData is split at commas and index 1 is decoded as base64. With no comma, that index
        // is out of range and this throws.
        Bitmap signBitmap = ZBBitmapUtil.base64ToBitmap(this.selectedSignModel.getImgData().split(",")[1]);
        // Maps page units to card pixels for the template position. Example: card 800 px and page
        // width 300 give about 2.667, so template x 60 becomes 160 px.
        double factor = (double) cardView.getWidth() / currentTask.getPageWidth();
        LogUtils.e(factor);
        iv_sign.setVisibility(View.VISIBLE);
        tv_date.setAlpha(1f);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        // The date comes from SignatureManager on a worker thread. The label changes only when a
        // non-empty value arrives; otherwise it keeps its previous text.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String signTaskTime = SignatureManager.getSignTaskTime();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(signTaskTime)) {
                            Date signDate = new Date(Long.parseLong(signTaskTime));
                            tv_date.setText(sdf.format(signDate));
                        }
                    }
                });
            }
        }).start();

        iv_sign.setImageBitmap(signBitmap);
        // Seal size in pixels is size × 8/3 × factor2, which equals size × card width / page
        // width. Example: card 800, page 300, seal width 45 gives 120 px.
        double factor2 = (double) cardView.getWidth() / (currentTask.getPageWidth() * 8.0 / 3.0);
        iv_sign.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) (selectedSignModel.getWidth() * 8.0 / 3.0 * factor2),
                (int) (selectedSignModel.getHeight() * 8.0 / 3.0 * factor2)));

        // Both offsets are floored at 0, as in the drag handler.
        float newImgViewTranslationX = Math.max(0, (float) (signModel.getX() * factor));
        float newImgViewTranslationY = Math.max(0, (float) (signModel.getY() * factor));

        // Sizes here come from the model rather than from iv_sign.getWidth(), because new layout
        // params take effect only on the next layout pass.
        float newYserSignTvTranslationY = (float) (newImgViewTranslationY + selectedSignModel.getHeight() * 8.0 / 3.0 * factor2 + 5.0);

        // Right-edge clamp with a 5 px gap, matching the drag handler.
        if (newImgViewTranslationX + selectedSignModel.getWidth() * 8.0 / 3.0 * factor2 > cardView.getWidth()) {
            newImgViewTranslationX = (float) (cardView.getWidth() - selectedSignModel.getWidth() * 8.0 / 3.0 * factor2 - 5.0);// 减去5是为了和图片的右侧有一个间隙
        }
        // Uses tv_date's current laid-out height. Its text may still change when the date arrives,
        // which happens after this runs.
        if (newYserSignTvTranslationY + tv_date.getHeight() > cardView.getHeight()) {
            newYserSignTvTranslationY = cardView.getHeight() - tv_date.getHeight() - 5;
            newImgViewTranslationY = (float) (newYserSignTvTranslationY - 5 - selectedSignModel.getHeight() * 8.0 / 3.0 * factor2);// 减去5是为了和图片都日期有一个间隙
        }

        // Centres the date under the seal. Example: seal 120 px, date 80 px, seal x 100 give date
        // x 100 + 60 − 40 = 120.
        float newUserSignTvTranslationX = (float) (newImgViewTranslationX + selectedSignModel.getWidth() * 8.0 / 3.0 * factor2 * 0.5 - tv_date.getWidth() * 0.5);

        iv_sign.setTranslationX(newImgViewTranslationX);// 关于touch事件和View的坐标原点
        iv_sign.setTranslationY(newImgViewTranslationY);
        tv_date.setTranslationX(newUserSignTvTranslationX);
        tv_date.setTranslationY(newYserSignTvTranslationY);
    }
}
