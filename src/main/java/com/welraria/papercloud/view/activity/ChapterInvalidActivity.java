/*
 * Screen that voids a signature task. It shows the task's page image in a zoomable card, asks for
 * a text through an input dialog at start, lets the user drag that text over the page, then
 * renders the text to a PNG and sends it with its page position. The intent extras identify the
 * task and are read before initView, which starts the page image load and installs the touch
 * handlers. Submission runs on a worker thread: cancelSignTask goes first, finishSignTask runs
 * only if that succeeded, and the result comes back to the UI thread to show a success or failure
 * dialog. The touch state fields are shared by the card and label handlers.
 */
package com.welraria.papercloud.view.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.welraria.bitmap.ZBBitmapUtil;
import com.welraria.control.ZBClickLimitUtil;
import com.welraria.papercloud.MyApp;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.SignatureManager;
import com.welraria.papercloud.model.SignFileInfoModel;
import com.welraria.papercloud.util.SignTaskFileUtil;
import com.welraria.papercloud.view.dialog.DialogEditText;
import com.welraria.papercloud.view.dialog.DialogSignFail;
import com.welraria.papercloud.view.dialog.DialogSignSuccess;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChapterInvalidActivity extends AActivityBase {


    private String taskId;
    private String fileName;
    private String finishFileName;
    private String filePath;

    private String templateCode;
    private String templateUUID;
    private RelativeLayout rlAll;

    //标题栏
    private LinearLayout toolBar;
    private TextView tvTitle;
    private ImageView iv_back;
    private TextView tvSubmit;

    //计算按下的位置
    private PointF onDownPoint;
    private PointF lastPoint;
    /**
     * Copy of the event where the second finger came down, or of the last zoom step; non-null
     * means a pinch is in progress.
     */
    private MotionEvent lastEvent;

    //外层CardView
    private CardView cvCanvas;
    private RelativeLayout rlCardView;
    private LinearLayout rlView;
    //显示签名的控件
    private ImageView ivBitmap;
    private ImageView ivSign;

    //日期
    private TextView tvDate;
    //缩放比例
    private float scale = 1;

    //加载
    private RelativeLayout rlLoad;
    private LinearLayout llLoadingMessgae;
    private ImageView ivLoading;

    private EditText etPassword;
    private LinearLayout llEditPwd;
    private TextView tvDialogTitle;
    private TextView tvErrorMessage;
    private TextView tvQueding;
    private TextView tvQuxiao;

    //签名任务图片信息
    private SignFileInfoModel signTaskFileInfo;
    //签名失败弹框
    private DialogSignFail dialogSignFail;
    //签名成功弹框
    private DialogSignSuccess dialogSignSuccess;

    public ChapterInvalidActivity() {
        super("签章作废");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_invalid);
        taskId = getIntent().getStringExtra("taskId");
        fileName = getIntent().getStringExtra("fileName");
        finishFileName = getIntent().getStringExtra("finishFileName");
        filePath = getIntent().getStringExtra("filePath");
        templateCode = getIntent().getStringExtra("templateCode");
        templateUUID = getIntent().getStringExtra("templateUUID");
        initView();
        //获取图片的任务
        signTaskFileInfo = SignTaskFileUtil.getSignTaskFileInfo(taskId, filePath);
        Animation operatingAnim = AnimationUtils.loadAnimation(MyApp.getInstance(), R.anim.anim_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        // The spinner starts rotating now, but it only becomes visible when rlLoad is shown on
        // submit.
        ivLoading.startAnimation(operatingAnim);


        dialogEditText = new DialogEditText(ChapterInvalidActivity.this, R.style.dialog_style);
        dialogEditText.show();
        // With outside taps and back disabled, the dialog closes only by confirm (the text goes
        // into tvDate and becomes visible) or by cancel (the activity finishes).
        dialogEditText.setCanceledOnTouchOutside(false);
        dialogEditText.setCancelable(false);
        dialogEditText.setClicklistener(new DialogEditText.ClickListenerInterface() {
            @Override
            public void doConfirm(String content) {
                tvDate.setText(content);
                tvDate.setVisibility(View.VISIBLE);
                dialogEditText.dismiss();
            }

            @Override
            public void doCancel() {
                dialogEditText.dismiss();
                dialogEditText = null;
                finish();
            }
        });
    }

    private void initView() {
        toolBar = (LinearLayout) findViewById(R.id.tool_bar);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        rlView = (LinearLayout) findViewById(R.id.rl_view);
        rlAll = (RelativeLayout) findViewById(R.id.rl_all);
        cvCanvas = (CardView) findViewById(R.id.cv_canvas);

        rlCardView = (RelativeLayout) findViewById(R.id.rl_cardView);


        ivBitmap = (ImageView) findViewById(R.id.iv_bitmap);
        ivSign = (ImageView) findViewById(R.id.iv_sign);
        tvDate = (TextView) findViewById(R.id.tv_date);
        // Page 1's bitmap arrives through a callback, and the view is only touched after posting
        // to the UI thread; a null bitmap shows the load-failure image.
        SignTaskFileUtil.getSignTaskBitmap(taskId, filePath, 1, new SignTaskFileUtil.BitmapGetInterface() {
            @Override
            public void getBitmap(Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            ivBitmap.setImageResource(R.mipmap.image_load_fail);
                        } else {
                            ivBitmap.setImageBitmap(bitmap);
                        }
                    }
                });

            }
        });
        rlView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Masking off the pointer index lets second-finger down and up events match their
                // cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: // 第一个手指按下事件
                        onDownPoint = new PointF(event.getRawX(), event.getRawY());
                        // Pan deltas start from the touch-down position.
                        lastPoint = onDownPoint;
                        lastEvent = null;
                        moveCount = 0;
                        break;
                    case MotionEvent.ACTION_UP:
                        lastEvent = null;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN: // 当屏幕上已经有一个手指按下的状态后,又有一个手指按下事件
                        // A copy is kept because the system may reuse the original event object
                        // after dispatch.
                        lastEvent = MotionEvent.obtain(event);
                        break;
                    case MotionEvent.ACTION_POINTER_UP: // 有手指抬起时结束缩放和拖动
                        lastEvent = null;
                        // Clearing onDownPoint stops the remaining finger from starting a pan in
                        // the middle of the gesture.
                        onDownPoint = null;
                        break;
                    case MotionEvent.ACTION_MOVE: // 有手指移动
                        if (onDownPoint != null) {

                            if (lastEvent != null) {
                                moveCount++;
                                // Zoom is recomputed only on every third move event, measured
                                // against the spacing saved at the previous step.
                                if (moveCount == 3) {
                                    // 计算2根手指之间的距离
                                    float lastSpacing = getSpacing(lastEvent);
                                    float currentSpacing = getSpacing(MotionEvent.obtain(event));

                                    // 记录当前按下时的scale值
                                    float lastScale = scale;

                                    // Example: at scale 1.5, fingers moving from 200 to 300 px
                                    // apart give 1.5*300/200 = 2.25. Going from 200 to 100 px
                                    // gives 0.75, which is then clamped to 1.
                                    scale = scale * currentSpacing / lastSpacing; // 之前的scale是当前的，之后的是缩放后的
                                    scale = Math.max(1.0f, scale); // 不允许缩小
                                    scale = Math.min(5.0f, scale); // 最大是原始图5倍大小
                                    cvCanvas.setScaleX(scale);
                                    cvCanvas.setScaleY(scale);

                                    // A card scaled by s around its center overhangs each side by
                                    // 0.5*w*(s-1). The translation must stay within plus or minus
                                    // that amount so the card keeps covering its original area:
                                    // w=400 at s=2 allows ±200, and at s=1 both limits are 0,
                                    // which recentres the card.
                                    if (scale < lastScale) { // 缩小的话可能（要）需要调整其位置,这是计算中心点相对偏移变化的计算方法
                                        // On a shrink, scale-lastScale is negative, so dx and dy
                                        // are positive. For example, w=400 going from 2 to 1.5
                                        // gives dx=200 before clamping.
                                        float dx = -cvCanvas.getWidth() * (scale - lastScale);
                                        float dy = -cvCanvas.getHeight() * (scale - lastScale);
                                        // 下面边界计算,作为调整的依据
                                        float ls = 0.5f * (cvCanvas.getWidth() * scale - cvCanvas.getWidth()); // 左边的极限位置
                                        float rs = 0.5f * (-cvCanvas.getWidth() * scale + cvCanvas.getWidth()); // 右边的极限位置
                                        float ts = 0.5f * (cvCanvas.getHeight() * scale - cvCanvas.getHeight()); // 上边的极限位置
                                        float bs = 0.5f * (-cvCanvas.getHeight() * scale + cvCanvas.getHeight()); // 下边的极限位置
                                        // ls and ts are reused here to hold the clamped
                                        // translation instead of the limits.
                                        ls = Math.max(rs, cvCanvas.getTranslationX() + dx); // 这是当根据dx移动后与边界的关系,限制不超过边界，下同
                                        ls = Math.min(ls, 0.5f * (cvCanvas.getWidth() * scale - cvCanvas.getWidth()));
                                        ts = Math.max(bs, cvCanvas.getTranslationY() + dy);
                                        ts = Math.min(ts, 0.5f * (cvCanvas.getHeight() * scale - cvCanvas.getHeight()));

                                        cvCanvas.setTranslationX(ls);
                                        cvCanvas.setTranslationY(ts);
                                    }

                                    // Becomes the reference for the next three-move zoom step.
                                    lastEvent = MotionEvent.obtain(event);
                                    moveCount = 0;
                                }
                            } else {
                                // Single-finger panning only happens when zoomed; at scale 1 both
                                // limits are 0, leaving no room to move.
                                if(scale > 1){
                                    float dx = event.getRawX() - lastPoint.x;
                                    float dy = event.getRawY() - lastPoint.y;

                                    // Example: w=400 at scale 2 gives targetWidth 800, so the
                                    // translation runs from targetRight -200 to targetLeft 200.
                                    float targetWidth = cvCanvas.getWidth() * scale
                                            , targetHeight = cvCanvas.getHeight() * scale;
                                    float targetLeft = 0.5f * (targetWidth - cvCanvas.getWidth()); // 平移量的上限，目标图左边与父容器左边对齐
                                    float targetRight = 0.5f * (-targetWidth + cvCanvas.getWidth()); // 平移量的下限，目标图右边与父容器右边对齐

                                    float targetTop = 0.5f * (targetHeight - cvCanvas.getHeight());
                                    float targetBottom = 0.5f * (-targetHeight + cvCanvas.getHeight());
                                    float cts = Math.max(targetRight, cvCanvas.getTranslationX() + dx);
                                    if (cts > targetLeft) { // 超出边界时停在边界上，下同
                                        cts = targetLeft;
                                    }
                                    cvCanvas.setTranslationX(cts);

                                    cts = Math.max(targetBottom, cvCanvas.getTranslationY() + dy);
                                    if (cts > targetTop) {
                                        cts = targetTop;
                                    }
                                    cvCanvas.setTranslationY(cts);
                                    // Updating lastPoint each time makes every move apply only its
                                    // own increment.
                                    lastPoint = new PointF(event.getRawX(), event.getRawY());
                                }

                            }
                        }

                        break;
                    default:
                        return true;
                }
                return true;
            }
        });



        tvDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Unmasked action, so only single-finger down and move are handled. Returning true
                // keeps the rest of the gesture coming to this view.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录触屏位置，用于计算滑动位移
                        onDownPoint = new PointF(event.getRawX(), event.getRawY());
                        lastPoint = onDownPoint;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        PointF point = new PointF(event.getRawX(), event.getRawY());
                        float tx = tvDate.getTranslationX();
                        float ty = tvDate.getTranslationY();
                        // The translation is kept at 0 or more and inside the card with a 5 px
                        // margin. Example: card 400 wide, label 100 wide, requested dx 350 exceeds
                        // the card, so dx becomes 400-100-5 = 295.
                        float dx = Math.max(0, tx + point.x - lastPoint.x);
                        float dy = Math.max(0, ty + point.y - lastPoint.y);
                        if(dx + tvDate.getWidth() > cvCanvas.getWidth()){
                            dx = cvCanvas.getWidth() - tvDate.getWidth() - 5;
                        }
                        if(dy + tvDate.getHeight() > cvCanvas.getHeight()){
                            dy = cvCanvas.getHeight() - tvDate.getHeight() - 5;
                        }
                        tvDate.setTranslationX(dx);
                        tvDate.setTranslationY(dy);
                        lastPoint = point;
                        break;
                }
                return true;
            }
        });
        /*
        提交
         */
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ZBClickLimitUtil.isFastClick()) {

                    // Removing the background keeps only the text in the rendered image.
                    tvDate.setBackground(null);
                    // The loading overlay stays up until the UI-thread result handler hides it.
                    rlLoad.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //换算比例为8/3
                            //裁剪矩形
                            double canvasScale = cvCanvas.getWidth() / (signTaskFileInfo.getPageWidth() * 8.0 / 3.0);
                            double left = tvDate.getTranslationX();
                            double top = tvDate.getTranslationY();
                            double right = tvDate.getTranslationX() + tvDate.getWidth();
                            double bottom = tvDate.getTranslationY() + tvDate.getHeight();
                            // Label size in page-bitmap units: a 250x50 px label at 1.25 gives a
                            // 200x40 bitmap.
                            int width = (int) ((right - left) / canvasScale);
                            int height = (int) ((bottom - top) / canvasScale);
                            //直接裁剪控件bitmap
                            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            // Scaling by 1/canvasScale fits the label's drawing into that bitmap.
                            // The translation is zero because left and top equal the label's
                            // translation, so the label draws at the bitmap origin.
                            canvas.scale((float) (1.0 / canvasScale), (float) (1.0 / canvasScale));
                            canvas.translate((float) (tvDate.getTranslationX() - left), (float) (tvDate.getTranslationY() - top));
                            tvDate.draw(canvas);
                            // Line breaks, and any whitespace after them, are stripped from the
                            // Base64 text before sending.
                            String imageStr = replaceBlank(ZBBitmapUtil.bitmapToBase64(bitmap, Bitmap.CompressFormat.PNG));
                            // Position and size are divided by canvasScale and multiplied by 3/8
                            // to convert back to page units. Example: a translation of 125 px at
                            // 1.25 gives 100, then 37.5.
                            boolean isSuccess = SignatureManager.cancelSignTask(taskId, filePath, templateCode, (float) (tvDate.getTranslationX() / canvasScale / 8.0 * 3.0), (float) (tvDate.getTranslationY() / canvasScale / 8.0 * 3.0), (int) (tvDate.getWidth() / canvasScale / 8.0 * 3.0), (int) (tvDate.getHeight() / canvasScale / 8.0 * 3.0), imageStr);

                            // Finishing the task with the trimmed label text and state 2 is only
                            // attempted after the cancel call succeeded.
                            if(isSuccess){
                                isSuccess = SignatureManager.finishSignTask(taskId,tvDate.getText().toString().trim(),2).isSuccess();
                            }

                            final boolean finalIsSuccess = isSuccess;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rlLoad.setVisibility(View.GONE);
                                    // Hides the soft keyboard before either dialog appears.
                                    showSignPainting();
                                    if (finalIsSuccess) {
                                        //签名成功
                                        dialogSignSuccess = new DialogSignSuccess(ChapterInvalidActivity.this, R.style.dialog_style,templateUUID);
                                        dialogSignSuccess.setCanceledOnTouchOutside(false);
                                        dialogSignSuccess.setCancelable(false);
                                        dialogSignSuccess.show();
                                        dialogSignSuccess.setClickListener(new DialogSignSuccess.ClickListenerInterface() {
                                            @Override
                                            public void doConfirm() {

                                                // On success, HomeActivity's signature fragment
                                                // marks templateUUID with state 2, then both this
                                                // screen and SigntureActivity are closed to return
                                                // home.
                                                HomeActivity activity = (HomeActivity) findActivity(HomeActivity.class);
                                                activity.signatureFragment.setViewState(templateUUID, 2);
                                                finish();
                                                //退回到首页
                                                finishActivity(SigntureActivity.class);
                                            }
                                        });
                                    } else {
                                        //签名失败
                                        dialogSignFail = new DialogSignFail(ChapterInvalidActivity.this, R.style.dialog_style);
                                        dialogSignFail.setCanceledOnTouchOutside(false);
                                        dialogSignFail.setCancelable(false);
                                        rlLoad.setVisibility(View.GONE);
                                        dialogSignFail.show();
                                        dialogSignFail.setClickListener(new DialogSignFail.ClickListenerInterface() {
                                            @Override
                                            public void doConfirm() {
                                                // On failure, the home list is refreshed and only
                                                // this screen closes.
                                                HomeActivity activity = (HomeActivity) findActivity(HomeActivity.class);
                                                activity.signatureFragment.refreshList();
                                                finish();
                                            }
                                        });
                                    }

                                }
                            });
                        }
                    }).start();

                }

            }
        });

        rlLoad = (RelativeLayout) findViewById(R.id.rl_load);
        llLoadingMessgae = (LinearLayout) findViewById(R.id.ll_loading_messgae);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);

    }

    //图片转字符串去空格
    public static String replaceBlank(String str) {
        // A null input returns an empty string instead of null.
        String dest = "";
        if (str != null) {
            // Removes each newline together with the whitespace after it, leaving other spaces
            // alone: "ab\n  cd" becomes "abcd".
            Pattern p = Pattern.compile("\n\\s*");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * 计算两根手指之间的距离
     */
    private float getSpacing(MotionEvent event) {
        // Reads pointer indices 0 and 1, so the event must carry at least two pointers. Example:
        // points (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Counts pinch move events since the last zoom step; it is reset on first-finger down and
     * after each step.
     */
    private int moveCount = 0;
    private DialogEditText dialogEditText;

    /**
     * Hides the keyboard only when a view has focus, since its window token is needed.
     */
    void showSignPainting() {
        InputMethodManager imm = (InputMethodManager) this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    protected void onDestroy() {
        // Each dialog still referenced is dismissed before the window goes away in
        // super.onDestroy.
        if (dialogEditText != null) {
            dialogEditText.dismiss();
        }
        if (dialogSignSuccess != null) {
            dialogSignSuccess.dismiss();
        }
        if (dialogSignFail != null) {
            dialogSignFail.dismiss();
        }
        super.onDestroy();
    }
}
