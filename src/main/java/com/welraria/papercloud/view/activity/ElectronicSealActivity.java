/*
 * Lets the user place an electronic seal image on a rendered document page and submit it. On
 * creation it reads the task id, file path, temporary task id and key serial from the intent.
 * Worker threads load the page bitmap and page size, and fetch the user's seals with a password,
 * while one overlay panel switches between password entry, loading and error states. One touch
 * listener zooms and pans the page card between 1x and 5x, and another drags the seal and its date
 * label inside the card. Submitting converts the seal centre from view pixels to page units, signs
 * the task and finishes it, then either offers a linked next task or closes this screen and
 * SigntureActivity.
 */
package com.welraria.papercloud.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.welraria.bitmap.ZBBitmapUtil;
import com.welraria.control.ZBBaseActivity;
import com.welraria.control.ZBClickLimitUtil;
import com.welraria.papercloud.MyApp;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.SignatureManager;
import com.welraria.papercloud.business.UserManager;
import com.welraria.papercloud.model.FinishResultModel;
import com.welraria.papercloud.model.SignFileInfoModel;
import com.welraria.papercloud.model.UserSignModel;
import com.welraria.papercloud.pen.ZBPenEventObject;
import com.welraria.papercloud.util.SignTaskFileUtil;
import com.welraria.papercloud.view.adapter.UserSignAdapter;
import com.welraria.papercloud.view.dialog.DialogNeedNextTask;
import com.welraria.papercloud.view.dialog.DialogSignFail;
import com.welraria.papercloud.view.dialog.DialogSignSuccess;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ElectronicSealActivity extends AActivityBase {


    /**
     * Overlay panel holding both the password form (ll_edit_pwd) and the loading message
     * (ll_loading_messgae); showSignPwd, showLoadingMessage, showErrorMessage and showSignPaiting
     * decide which of them is visible.
     */
    RelativeLayout rl_sign_pwd;
    ImageView iv_bitmap;
    EditText et_password;
    TextView tv_quxiao;
    CardView cardView;
    private GifImageView gv_image;
    /**
     * taskId is replaced when the user accepts a linked next task, so a later submit signs that
     * task; filePath and tempTaskUUID keep their intent values.
     */
    private String taskId,filePath,tempTaskUUID;
    /**
     * Page size of the current task, set in the bitmap callback; changeSelectedSign and the submit
     * thread both divide by its page width, so they depend on it being loaded first.
     */
    private SignFileInfoModel signTaskFileInfo;
    /**
     * Last raw screen point seen by a touch listener; the page listener and the seal listener both
     * write it, together with onDownPoint.
     */
    private PointF lastPoint;

    /**
     * Copy of the last two-finger event, used as the reference spacing for pinch zoom; while null,
     * a move is treated as a one-finger pan.
     */
    private MotionEvent lastEvent;
    /**
     * Current zoom of cardView, kept within [1, 5] by the pinch code.
     */
    private float scale=1.0f;
    /**
     * Set to null when a secondary finger lifts, which stops any panning until the next
     * first-finger down.
     */
    private PointF onDownPoint;
    /**
     * Counts two-finger moves; the scale is recomputed only on every third one and the counter
     * then resets.
     */
    private int moveCount=0;
    LinearLayout ll_edit_pwd,ll_loading_messgae;
    TextView tv_queding,tv_loading_message,tv_error_message;
    private List<UserSignModel> userSignList;
    RecyclerView rv_sign_list;
    private UserSignAdapter userSignAdapter;
    ImageView iv_loading,iv_sign,iv_back;
    TextView tv_date,tv_submit;
    /**
     * Seal chosen in the list through changeSelectedSign; submit stops with a toast while it is
     * null.
     */
    private UserSignModel selectedSignModel=null;
    /**
     * Key serial from the intent, possibly replaced by the finish result; when non-empty it is
     * used instead of the login name to look up seals.
     */
    private String keySn;
    private DialogNeedNextTask dialogNeedNextTask;
    private DialogSignSuccess dialogSignSuccess;
    private DialogSignFail dialogSignFail;

    @Override
    public void doPenEvent(ZBPenEventObject eventObject) {
        super.doPenEvent(eventObject);
        // A pen onPointWrite event closes this screen.
        switch (eventObject.getPenEventEnum()) {
            case onPointWrite:
                finish();
            default:
                break;
        }
    }
    public ElectronicSealActivity() {
        super("签章");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_seal);
        initView();
        RelativeLayout rl_cardView=findViewById(R.id.rl_cardView);
        // The intent extras select the task and file to render and sign; taskId is logged only
        // when present.
        taskId=getIntent().getStringExtra("taskId");
        if(!TextUtils.isEmpty(taskId)){
            LogUtils.e(""+taskId);
        }
        filePath=getIntent().getStringExtra("filePath");
        tempTaskUUID=getIntent().getStringExtra("tempTaskUUID");
        keySn=getIntent().getStringExtra("keySn");
        // The GIF loader stays visible until the page bitmap callback hides it.
        gv_image.setVisibility(View.VISIBLE);
        // The callback is posted to the UI thread with runOnUiThread before views are touched; a
        // null bitmap shows a load-failure image instead of the page.
        SignTaskFileUtil.getSignTaskBitmap(taskId, filePath,1,
                new SignTaskFileUtil.BitmapGetInterface() {
            @Override
            public void getBitmap(Bitmap bitmap) {
              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      gv_image.setVisibility(View.GONE);
                      // Cached here because changeSelectedSign and the submit thread read the page
                      // width from it.
                      signTaskFileInfo=SignTaskFileUtil.getSignTaskFileInfo(taskId, filePath);
                      if(bitmap==null){
                          iv_bitmap.setImageResource(R.mipmap.image_load_fail);
                      }else{
                          iv_bitmap.setImageBitmap(bitmap);
                      }
                  }
              });
            }
        });
        // A stored seal password is tried first, otherwise a fixed default; both are non-empty, so
        // the password form appears from here only through the error path when the lookup fails.
        String userSignPwd= UserManager.getUserSignPwd();
        if(TextUtils.isEmpty(userSignPwd)){
            getUserSignList("123456");
        }else{
            getUserSignList(userSignPwd);
        }
        RelativeLayout rl_all=findViewById(R.id.rl_all);
        // Page info is fetched off the UI thread; if it is null the card keeps its layout size.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SignFileInfoModel signFileInfoModel= SignatureManager.getSighTaskImg(taskId, filePath);
                if(signFileInfoModel!=null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Waits for a layout pass so rl_all has measured sizes; the listener
                            // removes itself first, so the card is resized only once.
                            rl_all.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    rl_all.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    // Fits the card to the page's height/width ratio inside
                                    // rl_all. If full width would be too tall, the height is fixed
                                    // and the width derived, otherwise the reverse. Example:
                                    // rl_all 1080x1500 with a ratio of 1.4 gives 1512 > 1500, so
                                    // the card becomes 1071x1500.
                                    double h_w_ratio=signFileInfoModel.getPageHeight()/signFileInfoModel.getPageWidth();
                                    if(rl_all.getMeasuredWidth()*h_w_ratio>rl_all.getMeasuredHeight()){
                                        rl_cardView.setLayoutParams(new RelativeLayout.LayoutParams(
                                                (int) (rl_all.getMeasuredHeight() / h_w_ratio), rl_all.getMeasuredHeight()));
                                    }else{
                                        rl_cardView.setLayoutParams(new RelativeLayout.LayoutParams(rl_all.getMeasuredWidth(),
                                                (int) (rl_all.getMeasuredWidth()*h_w_ratio)));
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }).start();

        // Drags the seal inside the card and keeps the date label under it; returning true keeps
        // every event for the seal view.
        iv_sign.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Each later move applies only the delta since lastPoint, which this
                        // listener shares with the page listener.
                        onDownPoint = new PointF(event.getRawX(),event.getRawY());
                        lastPoint = onDownPoint;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        PointF point = new PointF(event.getRawX(),event.getRawY());
                        // Raw screen deltas move the seal; clamping at 0 keeps it from moving
                        // above or left of its layout origin.
                        float x =  Math.max(0,iv_sign.getTranslationX() + point.x - lastPoint.x);
                        float y =  Math.max(0,iv_sign.getTranslationY() + point.y - lastPoint.y);

                        // Half widths of the seal and date label, used below to give both the same
                        // horizontal centre.
                        float iv_width=iv_sign.getWidth()/2;
                        float tv_width=tv_date.getWidth()/2;
                        // The date label sits 5 px below the seal's bottom edge.
                        float tv_y=y+iv_sign.getHeight()+5;
                        float translationX=0;
                        // 确定右边界和下边界
                        if(x+iv_sign.getWidth()>cardView.getWidth()){
                            x= cardView.getWidth()-iv_sign.getWidth()-5;
                            translationX=x;
                        }
                        // If the date would cross the card's bottom it is pinned 5 px above it and
                        // the seal moved up to stay 5 px above the date. Example: card height 1000
                        // and date height 40 give tv_y 955; with a seal 100 high, y becomes 850.
                        if(tv_y+tv_date.getHeight()>cardView.getHeight()){
                            tv_y= cardView.getHeight()-tv_date.getHeight()-5;
                            y=tv_y-5-iv_sign.getHeight();
                        }
                        // When the widths differ, the date's left is shifted so both share a
                        // centre. Example: a seal 200 wide at x 100 and a date 120 wide give 100 +
                        // 100 - 60 = 140.
                        if(iv_sign.getWidth()>tv_date.getWidth()){
                            translationX=x+iv_width-tv_width;
                        }
                        // For a narrower seal the same centring puts the date's left before x.
                        if(iv_sign.getWidth()<tv_date.getWidth()){
                            translationX=x-(tv_width-iv_width);
                        }
                        iv_sign.setTranslationX(x);
                        iv_sign.setTranslationY(y);
                        tv_date.setTranslationX(translationX);
                        tv_date.setTranslationY(tv_y);
                        lastPoint = point;
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private void initView() {
        rl_sign_pwd=findViewById(R.id.rl_sign_pwd);
        iv_bitmap=findViewById(R.id.iv_bitmap);
        et_password=findViewById(R.id.et_password);
        tv_quxiao=findViewById(R.id.tv_quxiao);
        cardView=findViewById(R.id.cv_canvas);
        gv_image=findViewById(R.id.gv_image);
        LinearLayout rl_view=findViewById(R.id.rl_view);
        // Handles one-finger panning, only while zoomed in, and two-finger pinch zoom of cardView;
        // returning true keeps the whole gesture on this view.
        rl_view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // 第一个手指按下事件
                    case MotionEvent.ACTION_DOWN:
                        // A fresh first finger resets the pinch reference and the move counter.
                        onDownPoint = new PointF(event.getRawX(),event.getRawY());
                        lastPoint = onDownPoint;
                        lastEvent = null;
                        moveCount=0;
                        break;
                    case MotionEvent.ACTION_UP:
                            lastEvent = null;
                        break;

                    // 第二个手指按下事件
                    case MotionEvent.ACTION_POINTER_DOWN:
                            // Snapshot taken when a second finger lands, giving the starting
                            // spacing for the pinch.
                            lastEvent = MotionEvent.obtain(event);
                        break;
                    // 手指离开事件
                    case MotionEvent.ACTION_POINTER_UP:
                        // Clearing onDownPoint blocks any pan from the remaining finger until a
                        // new gesture starts.
                        lastEvent = null;
                        onDownPoint = null;

                        break;
                    // 手指移动事件
                    case MotionEvent.ACTION_MOVE:
                        if (onDownPoint != null) {
                            if (lastEvent == null) {// 单触点移动
                                // At scale 1 the card cannot be panned.
                                if(scale>1) {
                                    float dx = event.getRawX() - lastPoint.x;
                                    float dy = event.getRawY() - lastPoint.y;
                                    // mW and mH are the scaled card sizes; translation is limited
                                    // to half of the overhang on each side. Example: width 1000 at
                                    // scale 2 keeps tx within [-500, 500].
                                    float mW = cardView.getWidth() * scale;
                                    float mH = cardView.getHeight() * scale;
                                    float tx = Math.min(0.5f * (mW - cardView.getWidth()),
                                            Math.max(0.5f * (-mW + cardView.getWidth()), cardView.getTranslationX() + dx));
                                    float ty = Math.min(0.5f * (mH - cardView.getHeight()),
                                            Math.max(0.5f * (-mH + cardView.getHeight()), cardView.getTranslationY() + dy));
                                    cardView.setTranslationX(tx);
                                    cardView.setTranslationY(ty);
                                    // lastPoint advances only while panning, so the next delta is
                                    // measured from here.
                                    lastPoint = new PointF(event.getRawX(), event.getRawY());
                                }
                            } else {// 多触点缩放
                                // Spacing is compared only on every third move, which smooths the
                                // scale changes.
                                moveCount++;
                                if(moveCount==3){
                                    float lastDistance = getSpacing(lastEvent);
                                    float newDistance = getSpacing(MotionEvent.obtain(event));
                                    float oldScale=scale;
                                    // Scale follows the ratio of finger spacings and is then
                                    // clamped to [1, 5]. Example: spacing 200 then 300 at scale
                                    // 1.2 gives 1.8.
                                    scale = scale * newDistance / lastDistance;
                                    scale = Math.min(5.0f, Math.max(1.0f, scale));
                                    cardView.setScaleX(scale);
                                    cardView.setScaleY(scale);
                                    // 根据缩放新的位置是否合法
                                    if (scale < oldScale) {
                                        // 缩小处理
                                        float dmw = cardView.getWidth() * (scale - oldScale);
                                        // When shrinking, dmw and dmh are negative, so the
                                        // translation is shifted and then re-clamped to the
                                        // smaller range; at scale 1 the range is 0 and the card
                                        // returns to its layout position.
                                        float dmh = cardView.getHeight() * (scale - oldScale);
                                        float x = Math.min(0.5f * (cardView.getWidth() * scale - cardView.getWidth()),
                                                Math.max(0.5f * (-cardView.getWidth() * scale + cardView.getWidth()), cardView.getTranslationX() - dmw));
                                        float y = Math.min(0.5f * (cardView.getHeight() * scale - cardView.getHeight()),
                                                Math.max(0.5f * (-cardView.getHeight() * scale + cardView.getHeight()), cardView.getTranslationY() - dmh));
                                        cardView.setTranslationX(x);
                                        cardView.setTranslationY(y);
                                    }
                                    // The current event becomes the new reference, so each step
                                    // scales relative to the previous sample.
                                    lastEvent = MotionEvent.obtain(event);
                                    moveCount=0;
                                }
                            }
                        }
                        break;
                }
                return true;
            }
        });
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_queding=findViewById(R.id.tv_queding);
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty trimmed password shows an error and keeps the form open; otherwise the
                // seal lookup is retried with the trimmed input.
                if(TextUtils.isEmpty(et_password.getEditableText().toString().trim())){
                    showErrorMessage("请输入签章密码");
                    return;
                }else{
                    getUserSignList(et_password.getEditableText().toString().trim());
                }
            }
        });
        tv_loading_message=findViewById(R.id.tv_loading_message);
        tv_error_message=findViewById(R.id.tv_error_message);
        rv_sign_list=findViewById(R.id.rv_sign_list);
        ll_edit_pwd=findViewById(R.id.ll_edit_pwd);
        ll_loading_messgae=findViewById(R.id.ll_loading_messgae);
        iv_loading=findViewById(R.id.iv_loading);
        iv_sign=findViewById(R.id.iv_sign);
        iv_back=findViewById(R.id.iv_back);
        tv_date=findViewById(R.id.tv_date);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_submit=findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeds only when ZBClickLimitUtil.isFastClick() returns true, and then only if
                // a seal has been selected.
                if(ZBClickLimitUtil.isFastClick()){
                    if(selectedSignModel==null){
                        showToast("请选择签章");
                        return;
                    }
                    showLoadingMessage("正在签章,请稍后...");
                    // Backgrounds on the date label and the seal are removed as signing starts.
                    tv_date.setBackground(null);
                    iv_sign.setBackground(null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // ratio is card pixels per page unit divided by 8/3, so dividing the
                            // seal centre by ratio and multiplying by 3/8 gives page units, i.e.
                            // centre × pageWidth / cardWidth. Example: card 1000 and page 600 give
                            // ratio 0.625, and a centre x of 500 maps to 300.
                            double ratio=cardView.getWidth()/(signTaskFileInfo.getPageWidth()*8.0/3);
                            boolean isSuccess=SignatureManager.signTheSignature(taskId,selectedSignModel.getSignName(),
                                    selectedSignModel.getSignSN(),
                                    selectedSignModel.getKeySN(),selectedSignModel.getUnitName(),
                                    filePath, (iv_sign.getTranslationX()+iv_sign.getWidth()*0.5)/ratio/8*3,
                                    (iv_sign.getTranslationY()+iv_sign.getHeight()*0.5)/ratio/8*3);

                            LogUtils.e("x",(iv_sign.getTranslationX()+iv_sign.getWidth()*0.5)/ratio/8*3,"y",
                                    (iv_sign.getTranslationY()+iv_sign.getHeight()*0.5)/ratio/8*3);
                            // The task is finished only after the seal is applied, and the finish
                            // result then decides overall success.
                            FinishResultModel finishResultModel=null;
                            if(isSuccess){
                                finishResultModel=SignatureManager.finishSignTask(taskId,"",1);
                                isSuccess=finishResultModel.isSuccess();
                            }
                            boolean finalIsSuccess = isSuccess;
                            FinishResultModel finalFinishResultModel = finishResultModel;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Hides the loading overlay before any result dialog is shown.
                                    showSignPaiting();
                                    // 签章成功
                                    if(finalIsSuccess){
                                        if(finalFinishResultModel!=null){
                                            // 还有链接的任务需要签章
                                            if(!TextUtils.isEmpty(finalFinishResultModel.getNextTaskId())){
                                                // A linked next task reuses filePath; its page
                                                // bitmap replaces the current one and
                                                // signTaskFileInfo is refreshed for the next
                                                // placement.
                                                SignTaskFileUtil.getSignTaskBitmap(finalFinishResultModel.getNextTaskId(),
                                                        filePath, 1, new SignTaskFileUtil.BitmapGetInterface() {
                                                            @Override
                                                            public void getBitmap(Bitmap bitmap) {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        gv_image.setVisibility(View.GONE);
                                                                        signTaskFileInfo=SignTaskFileUtil.getSignTaskFileInfo(
                                                                                finalFinishResultModel.getNextTaskId(), filePath);
                                                                        if(bitmap==null){
                                                                            iv_bitmap.setImageResource(R.mipmap.image_load_fail);
                                                                        }else{
                                                                            iv_bitmap.setImageBitmap(bitmap);
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        });
                                                // The dialog cannot be dismissed by back or an
                                                // outside touch, so the user must choose to continue
                                                // or stop.
                                                dialogNeedNextTask = new DialogNeedNextTask
                                                        (ElectronicSealActivity.this, R.style.dialog_style, tempTaskUUID);
                                                dialogNeedNextTask.setCanceledOnTouchOutside(false);
                                                dialogNeedNextTask.setCancelable(false);
                                                dialogNeedNextTask.show();
                                                dialogNeedNextTask.setClickListener(new DialogNeedNextTask.ClickListenerInterface() {

                                                    @Override
                                                    public void doConfirm() {
                                                        dialogNeedNextTask.dismiss();
                                                        // Confirming retargets this screen to the next task
                                                        // so the next submit signs it; the selected seal and
                                                        // its position stay as they are.
                                                        taskId=finalFinishResultModel.getNextTaskId();
                                                        filePath=filePath;
                                                        tempTaskUUID=tempTaskUUID;
                                                        // keySn is replaced only when the finish result
                                                        // carries one; it is read only by getUserSignList.
                                                        if(finalFinishResultModel.getKeySn()!=null){
                                                            keySn=finalFinishResultModel.getKeySn();
                                                        }
                                                        LogUtils.e("执行成功",taskId,finalFinishResultModel.getNextTaskId());

                                                    }

                                                    // Cancelling marks the temporary task with state 1
                                                    // in the home screen's signature fragment, then
                                                    // closes this screen and SigntureActivity.
                                                    @Override
                                                    public void doCancle() {
                                                        ((HomeActivity) ZBBaseActivity.findActivity(HomeActivity.class)).
                                                                signatureFragment.setViewState(tempTaskUUID,1);
                                                        finish();
                                                        ZBBaseActivity.finishActivity(SigntureActivity.class);
                                                    }
                                                });
                                                // Returning here skips the plain success dialog.
                                                return;
                                            }
                                        }
                                        // Reached on success without a linked next task;
                                        // confirming updates the home fragment state and closes
                                        // both screens.
                                        dialogSignSuccess = new DialogSignSuccess
                                                (ElectronicSealActivity.this, R.style.dialog_style,tempTaskUUID);
                                        dialogSignSuccess.setCanceledOnTouchOutside(false);
                                        dialogSignSuccess.setCancelable(false);
                                        dialogSignSuccess.show();
                                        dialogSignSuccess.setClickListener(new DialogSignSuccess.ClickListenerInterface() {

                                            @Override
                                            public void doConfirm() {
                                                ((HomeActivity) ZBBaseActivity.findActivity(HomeActivity.class)).
                                                        signatureFragment.setViewState(tempTaskUUID,1);
                                                finish();
                                                ZBBaseActivity.finishActivity(SigntureActivity.class);
                                            }
                                        });
                                    }else{
                                        // On failure, confirming refreshes the home list and
                                        // closes both screens.
                                        dialogSignFail=new DialogSignFail(ElectronicSealActivity.this,R.style.dialog_style);
                                        dialogSignFail.setCanceledOnTouchOutside(false);
                                        dialogSignFail.setCancelable(false);
                                        dialogSignFail.show();
                                        dialogSignFail.setClickListener(new DialogSignFail.ClickListenerInterface() {

                                            @Override
                                            public void doConfirm() {
                                                ((HomeActivity) ZBBaseActivity.getHomeActivity()).refreshList("");
                                                finish();
                                                ZBBaseActivity.finishActivity(SigntureActivity.class);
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
        //加载动画
        Animation operatingAnim = AnimationUtils.loadAnimation(MyApp.getInstance(), R.anim.anim_rotate);
        // A linear interpolator makes the loading spinner rotate at constant speed; it starts
        // while the views are set up.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        iv_loading.startAnimation(operatingAnim);

    }
    /**
     * Distance between the first two pointers, so the event must hold at least two. Example: (0,
     * 0) and (30, 40) give 50.
     */
    private float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onDestroy() {
        // Dismisses each dialog that was created so none stays attached to a destroyed activity
        // window.
        if(dialogNeedNextTask!=null){
            dialogNeedNextTask.dismiss();
        }
        if(dialogSignSuccess!=null){
            dialogSignSuccess.dismiss();
        }
        if(dialogSignFail!=null){
            dialogSignFail.dismiss();
        }
        super.onDestroy();
    }
    /**
     * With an empty password it only shows the password form; otherwise it looks up the user's
     * seals on a worker thread and shows them or an error.
     */
    void getUserSignList(String signPwd){
        if(TextUtils.isEmpty(signPwd)){
            showSignPwd();
        }else{
            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // 隐藏输入法
            if(imm != null && getCurrentFocus() != null){
                // Hides the soft keyboard before the loading state replaces the form.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            showLoadingMessage("正在获取用户签章...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Seals are looked up by key serial when one is known, otherwise by the
                    // current user's login name.
                    if(TextUtils.isEmpty(keySn)){
                        userSignList= UserManager.
                                getUserSignList(UserManager.currentUserInfo.getLoginName(),signPwd);
                    }else{
                        userSignList= UserManager.getUserSignList(keySn,signPwd);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null list is treated as a failed lookup and reopens the form with
                            // an error message.
                            if(userSignList==null){
                                showErrorMessage("密码错误，获取签章失败");
                            }else{
                                showSignPaiting();
                                userSignAdapter=new UserSignAdapter(userSignList,ElectronicSealActivity.this);
                                LinearLayoutManager layoutManager=new LinearLayoutManager(ElectronicSealActivity.this);
                                // Seals are listed horizontally in a new adapter built from the
                                // fetched list.
                                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                rv_sign_list.setLayoutManager(layoutManager);
                                rv_sign_list.setAdapter(userSignAdapter);
                                userSignAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }).start();
        }
    }
    /**
     * Password-entry state: the form is shown with cleared input and error text, and the loading
     * message is hidden.
     */
    void showSignPwd(){
        rl_sign_pwd.setVisibility(View.VISIBLE);
        et_password.setText("");
        tv_error_message.setText("");
        ll_loading_messgae.setVisibility(View.GONE);
        ll_edit_pwd.setVisibility(View.VISIBLE);

    }
    /**
     * Loading state: the form is hidden, the message shown and any old error cleared.
     */
    void showLoadingMessage(String message){
        rl_sign_pwd.setVisibility(View.VISIBLE);
        ll_loading_messgae.setVisibility(View.VISIBLE);
        ll_edit_pwd.setVisibility(View.GONE);
        tv_error_message.setText("");
        tv_loading_message.setText(message);

    }
    /**
     * Error state: the form returns with the password cleared and the error text set.
     */
    void showErrorMessage(String message){
        rl_sign_pwd.setVisibility(View.VISIBLE);
        et_password.setText("");
        tv_error_message.setText(message);
        ll_loading_messgae.setVisibility(View.GONE);
        ll_edit_pwd.setVisibility(View.VISIBLE);

    }
    /**
     * Hides the whole overlay and the soft keyboard so the page and seal can be handled.
     */
    void showSignPaiting(){
        rl_sign_pwd.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏输入法
        if(imm != null && getCurrentFocus() != null){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns the seal set by changeSelectedSign, or null before any selection.
     */
    public UserSignModel getSelectedSignModel() {
        return selectedSignModel;
    }
        /**
         * Applies a newly chosen seal: it refreshes the list, decodes the seal image, sizes it to
         * the page scale, fetches a time for the date label and places both near the card's
         * top-left. It reads signTaskFileInfo and userSignAdapter, so the page info and the seal
         * list must both be loaded.
         */
        @SuppressLint("SimpleDateFormat")
        public void changeSelectedSign(UserSignModel userSignModel){
            this.selectedSignModel=userSignModel;
            userSignAdapter.notifyDataSetChanged();
            // Decodes the second comma-separated segment of the image data as Base64, so the data
            // must contain a comma.
            Bitmap bitmap=ZBBitmapUtil.base64ToBitmap(selectedSignModel.getImgData().split(",")[1]);
            double scale=cardView.getWidth()/signTaskFileInfo.getPageWidth();
            LogUtils.e(scale);
            iv_sign.setVisibility(View.VISIBLE);
            tv_date.setAlpha(1);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The time string is parsed as epoch milliseconds and shown as year, month and
                    // day; an empty value leaves the label's text unchanged.
                    String time= SignatureManager.getSignTaskTime();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!TextUtils.isEmpty(time)){
                                Date date = new Date(Long.parseLong(time));
                                LogUtils.e(date.toString());
                                tv_date.setText(sdf.format(date));
                            }
                        }
                    });
                }
            }).start();
            iv_sign.setImageBitmap(bitmap);
            // The seal's on-screen size is its stored size × 8/3 × ratio, i.e. size × cardWidth /
            // pageWidth. Example: a seal 150 wide on a card 1000 wide and a page 600 wide gives
            // 250 px.
            double ratio=cardView.getWidth()/(signTaskFileInfo.getPageWidth()*8.0/3);
            iv_sign.setLayoutParams(new RelativeLayout.LayoutParams((int)
                    (selectedSignModel.getWidth()*8.0/3*ratio),
                    (int) (selectedSignModel.getHeight()*8.0/3*ratio)));
            // Initial position is 55 page units from the left and top, converted to card pixels.
            float x =  Math.max(0,(float)(scale*55));
            float y =  Math.max(0,(float) (scale*55));

            int iv_width=(int) selectedSignModel.getWidth();
            int tv_width=tv_date.getWidth()/2;

            // The date starts 5 px below the seal's computed bottom edge.
            float tv_y=(float) (y+selectedSignModel.getHeight()*8.0/3*ratio+5);
            // 确定右边界和下边界
            if(x+selectedSignModel.getWidth()*8.0/3*ratio>cardView.getWidth()){
                x=(float) (cardView.getWidth()-selectedSignModel.getWidth()*8.0/3*ratio-5);
            }
            if(tv_y+tv_date.getHeight()>cardView.getHeight()){
                tv_y= cardView.getHeight()-tv_date.getHeight()-5;
                y=(float) (tv_y-5-selectedSignModel.getHeight()*8.0/3*ratio);
            }
            // Centres the date under the seal. Example: x 40, a seal 250 wide and a date 120 wide
            // give 40 + 125 - 60 = 105.
            float translationX=(float)(x+selectedSignModel.getWidth()*8.0/3*ratio*0.5-tv_date.getWidth()*0.5);
            iv_sign.setTranslationX(x);
            iv_sign.setTranslationY(y);
            tv_date.setTranslationX(translationX);
            tv_date.setTranslationY(tv_y);
        }


}
