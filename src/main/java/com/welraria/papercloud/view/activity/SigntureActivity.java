/*
 * Shows the pages of a signing task file and leads on to the seal and invalidation screens.
 * onCreate reads the task identifiers from the launching intent and asks SignTaskFileUtil for the
 * file's info. When that info exists, it builds one SignBitmapFragment per page in a ViewPager.
 * When it is missing, it shows a dialog that cannot be cancelled and starts a background fetch of
 * the task image. The same identifiers are forwarded in bundles to ElectronicSealActivity and
 * ChapterInvalidActivity, so those screens rely on the extras this one received.
 */
package com.welraria.papercloud.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welraria.papercloud.R;
import com.welraria.papercloud.business.SignatureManager;
import com.welraria.papercloud.model.SignFileInfoModel;
import com.welraria.papercloud.util.PaintingViewPager;
import com.welraria.papercloud.util.SignTaskFileUtil;
import com.welraria.papercloud.view.adapter.FragmentAdapter;
import com.welraria.papercloud.view.dialog.DialogMessage;
import com.welraria.papercloud.view.fragment.SignBitmapFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务ID： taskId
 * 任务文件名称: fileName
 * 结束后文件名称： finishFileName
 * keySn（当前文件ID）
 * filePath（任务文件路径）
 * templateCode（摸板code）
 * tempTaskUUID（摸板ID）
 */
public class SigntureActivity extends AActivityBase {
    private RelativeLayout rlAll;
    private LinearLayout toolBar;
    private PaintingViewPager viewpager;
    private TextView tvName;
    private TextView tvCode;
    private TextView tvTitle;    //导航栏标题
    private ImageView ivAttribute;
    private LinearLayout llTitle; //顶部布局
    private LinearLayout llBack;    //返回
    private RelativeLayout rlView;
    private RelativeLayout rlEraser,rlCardBg;
    /**
     * Null when SignTaskFileUtil has no info for taskId and filePath; initData runs only when it
     * is non-null, because it reads the page count.
     */
    private SignFileInfoModel signTaskFileInfo;
    private TextView eraserClearAll;    //初始化按钮
    private LinearLayout llClose;   //关闭按钮
    private TextView tvPage;  //页数
    private LinearLayout llBottom,llSign,llCancellation;    //底部布局
    private FragmentAdapter fragmentAdapter;
    private List<Fragment> fragments=new ArrayList<>();
    private DialogMessage dialogMessage;
    /**
     * Public fields, filled from intent extras in onCreate before any view is set up.
     */
    public String taskId,filePath,keySn,tempTaskUUID;
    /**
     * 任务ID： taskId
     * 任务文件名称: fileName
     * 结束后文件名称： finishFileName
     * keySn（当前文件ID）
     * filePath（任务文件路径）
     * templateCode（摸板code）
     * tempTaskUUID（摸板ID）
     */
    private String fileName,finishFileName,templateCode;


    public SigntureActivity(){
        super("电子签章");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signture);
        // Any extra may be null if the caller left it out; the values are only copied and
        // forwarded, never checked.
        taskId = getIntent().getStringExtra("taskId");
        keySn = getIntent().getStringExtra("keySn");
        fileName = getIntent().getStringExtra("fileName");
        finishFileName = getIntent().getStringExtra("finishFileName");   //任务文件名称
        filePath = getIntent().getStringExtra("filePath");
        templateCode = getIntent().getStringExtra("templateCode");    //模板code
        tempTaskUUID = getIntent().getStringExtra("tempTaskUUID");
        //获取文件信息
        signTaskFileInfo = SignTaskFileUtil.getSignTaskFileInfo(taskId, filePath);
        if (signTaskFileInfo==null)
        {//没有文件信息
            // Any earlier dialog is dismissed and dropped before a new one is built, so only one
            // error dialog is held.
            if(dialogMessage != null){
                dialogMessage.dismiss();
                dialogMessage= null;
            }
            dialogMessage = new DialogMessage(this, R.style.dialog_style, "文件信息有误\n请联系管理员");
            // The dialog is shown only when findActivity returns a SigntureActivity instance; the
            // flags and listener below are attached either way.
            SigntureActivity dialogActivity = (SigntureActivity) findActivity(SigntureActivity.class);
            if (dialogActivity != null) {
                dialogMessage.show();
            }
            // Together these two flags make the confirm button the only way to close the dialog.
            dialogMessage.setCanceledOnTouchOutside(false); //设置dialog在点击外围不可取消
            dialogMessage.setCancelable(false); //设置dialog不可取消
            dialogMessage.setClickListener(new DialogMessage.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    // On confirm the activity closes if findActivity still returns an instance;
                    // otherwise the dialog is shown again.
                    SigntureActivity dialogActivity = (SigntureActivity) findActivity(SigntureActivity.class);
                    if (dialogActivity != null) {
                        finish();
                    }else {
                        dialogMessage.show();
                    }
                }
            });
            //启动线程获取文件图片
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SignFileInfoModel signFileInfoModel = SignatureManager.getSighTaskImg(taskId,filePath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (signFileInfoModel!=null)
                            {//获取图片并保存本地
                                // Only page 1 is requested, with a null last argument, and only
                                // when the fetch returned a model.
                                SignTaskFileUtil.getSignTaskBitmap(taskId,filePath,1,null);

                            }
                        }
                    });
                }
            }).start();
        }else {
            // The file info is known here, so the pages can be built at once.
            initData();//调用初始化数据
        }
    }
    private void initData() {
        initView();
        // Page numbers are 1-based, so a page count of 4 gives fragments 1, 2, 3 and 4, matching
        // the "1/4" style labels.
        for (int i = 0;i<signTaskFileInfo.getPageCount();i++){//id= 1/4 2/4 3/4
            SignBitmapFragment signBitmapFragment = new SignBitmapFragment(this,i+1);//fragment 适配器 填充图片
            fragments.add(signBitmapFragment);
        }
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        // The counter starts at "1/N" because the pager opens on its first item.
        tvPage.setText("1"+"/"+signTaskFileInfo.getPageCount());
        viewpager.setAdapter(fragmentAdapter);
        tvName.setText(fileName);
        tvCode.setText(templateCode);
        //页面切换监听
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so the third page of four shows "3/4".
                tvPage.setText((position+1)+"/"+signTaskFileInfo.getPageCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //初始化控件
    private void initView() {
        rlAll = findViewById(R.id.rl_all);
        toolBar = findViewById(R.id.tool_bar);
        viewpager = findViewById(R.id.viewpager);
        tvTitle = findViewById(R.id.tv_title);
        ivAttribute = findViewById(R.id.iv_attribute);
        llTitle = findViewById(R.id.ll_title);
        tvName = findViewById(R.id.tv_name);
        tvCode = findViewById(R.id.tv_code);
        rlView = findViewById(R.id.rl_view);
        rlEraser = findViewById(R.id.rl_eraser);
        rlCardBg = findViewById(R.id.rl_card_bg);
        eraserClearAll = findViewById(R.id.eraser_clear_all);
        llClose = findViewById(R.id.ll_close);
        tvPage = findViewById(R.id.tv_page);
        llBottom = findViewById(R.id.ll_bottom);
        llSign = findViewById(R.id.ll_sign);
        llCancellation = findViewById(R.id.ll_cancellation);
        llBack = findViewById(R.id.ll_back);
        // Invalidation gets the template id under the key "templateUUID" and no keySn, while the
        // seal screen below gets "tempTaskUUID" and keySn; these key names are what each target
        // screen has to read.
        llCancellation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SigntureActivity.this,ChapterInvalidActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("taskId",taskId);
                bundle.putString("fileName",fileName);
                bundle.putString("finishFileName",finishFileName);
                bundle.putString("filePath",filePath);
                bundle.putString("templateCode",templateCode);
                bundle.putString("templateUUID",tempTaskUUID);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        llSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SigntureActivity.this,ElectronicSealActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("taskId",taskId);
                bundle.putString("fileName",fileName);
                bundle.putString("finishFileName",finishFileName);
                bundle.putString("filePath",filePath);
                bundle.putString("templateCode",templateCode);
                bundle.putString("keySn",keySn);
                bundle.putString("tempTaskUUID",tempTaskUUID);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed only if it exists and is still showing, so its window is not
        // left attached to a destroyed activity.
        if(dialogMessage != null && dialogMessage.isShowing()){
            dialogMessage.dismiss();
        }
    }

}
