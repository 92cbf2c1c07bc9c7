/*
 * Hosts the four main tabs, reflects pen connection events in them, and keeps the app up to date.
 * onCreate builds the fragments, binds them to the pager and tab bar, and reconnects the last
 * remembered pen. It also starts a background thread that polls the server for a newer version
 * every five minutes. A newer version opens the update dialog. Confirming it checks storage
 * permission and downloads the APK on another thread, and the main-thread handler then installs it
 * only if its signature matches the installed app. Pressing back twice within two seconds ends the
 * process.
 */
package com.welraria.papercloud.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;
import com.google.android.material.tabs.TabLayout;
import com.welraria.common.ZBNetUtil;
import com.welraria.common.ZBPrivateFileUtil;
import com.welraria.control.ZBBarHelper;
import com.welraria.papercloud.MyApp;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.BusinessUtil;
import com.welraria.papercloud.business.TaskManager;
import com.welraria.papercloud.business.UserManager;
import com.welraria.papercloud.model.TaskUnionModel;
import com.welraria.papercloud.model.VersionUpdateModel;
import com.welraria.papercloud.pen.ZBPenEventObject;
import com.welraria.papercloud.pen.ZBPenManager;
import com.welraria.papercloud.view.dialog.DialogVersionsUpdate;
import com.welraria.papercloud.view.fragment.HistoryFragment;
import com.welraria.papercloud.view.fragment.HomePageFragment;
import com.welraria.papercloud.view.fragment.MineFragment;
import com.welraria.papercloud.view.fragment.SignatureFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class HomeActivity extends AActivityBase {

    public TabLayout tablayout;
    private ViewPager viewpager;
    /**
     * Titles and icons are indexed by tab position and must stay in the same order and length as
     * the fragments list built in onCreate.
     */
    private String[] titles = new String[]{"填报", "签章", MyApp.getInstance().getString(R.string.history), MyApp.getInstance().getString(R.string.my)};
    private int[] icons = {
            R.drawable.selector_tab_home,
            R.drawable.selector_tab_subtract,
            R.drawable.selector_tab_history,
            R.drawable.selector_tab_mine,
    };
    private ArrayList<Fragment> fragments;
    private MyAdapter adapter;
    public HomePageFragment homePageFragment;
    public SignatureFragment signatureFragment;
    private HistoryFragment historyFragment;
    private MineFragment mineFragment;
    private LinearLayout ll_red;
    /**
     * Set only by onBackPressed, and finish reads it to decide whether to also end the process.
     */
    boolean isNeedExit = false;
    /**
     * Kept so that a dialog already on screen is reused instead of stacked again.
     */
    DialogVersionsUpdate dialogVersionsUpdate;

    public HomeActivity() {
        super("");
        this.setHomeActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 修改状态栏颜色
        ZBBarHelper.setStatusBar(HomeActivity.this, Color.parseColor("#314DB2"));
        setContentView(R.layout.activity_main);
        // The pen manager is initialised before the connect call further down.
        ZBPenManager.init();
        initView();
        homePageFragment = new HomePageFragment();
        signatureFragment = new SignatureFragment();
        historyFragment = new HistoryFragment();
        mineFragment = new MineFragment();
        fragments = new ArrayList<>();
        fragments.add(homePageFragment);
        fragments.add(signatureFragment);
        fragments.add(historyFragment);
        fragments.add(mineFragment);
        adapter = new MyAdapter(getSupportFragmentManager(), this);
        viewpager.setAdapter(adapter);
        // With four pages, a limit of 4 keeps every fragment alive, so doPenEvent and refreshList
        // can reach their views whichever tab is showing.
        viewpager.setOffscreenPageLimit(4);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views must be
        // attached after it.
        tablayout.setupWithViewPager(viewpager);
        for (int i = 0, j = tablayout.getTabCount(); i < j; i++) {
            TabLayout.Tab tab = tablayout.getTabAt(i);
            View tabView = adapter.getTabView(i);
            tab.setCustomView(tabView);
        }
        // The name of the last paired pen is read from private storage, and an empty or missing
        // name skips reconnecting, as do missing pen permissions.
        String penName = ZBPrivateFileUtil.read(this, "penName");
        if (!TextUtils.isEmpty(penName)) {
            if (ZBPenManager.checkPermissions(this)) {
                ZBPenManager.connect(penName);
            }
        }
        // 每5分钟检查一次新版本，界面销毁时停止
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // An offline round skips the request but still sleeps, so the next check
                        // comes five minutes later.
                        if (ZBNetUtil.isNetWork(HomeActivity.this) ) {
                            // Runs on this background thread, and the result is kept in a field
                            // that the UI thread reads afterwards.
                            version = UserManager.getVersion();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (version != null) {
                                        Log.e("获取当前版本号", AppUtils.getAppVersionCode() + "");
                                        // Example: server version 12 against installed 11 opens
                                        // the dialog, while 11 against 11 does nothing. Each
                                        // five-minute round that still sees a newer version calls
                                        // dialogShow again.
                                        if (version.getVersionId() > AppUtils.getAppVersionCode()) {//最新版本号大于手机版本号
                                            dialogShow(version);
                                        }
                                    }
                                }
                            });
                        }
                        // 300000 ms is five minutes, and the interrupt from onDestroy arrives here
                        // as InterruptedException and ends the loop.
                        Thread.sleep(300000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        return;
                    }
                }
            }
        });
        thread.start();
    }

    private void initView() {
        viewpager = findViewById(R.id.viewpager);
        tablayout = findViewById(R.id.tablayout);
        // A transparent indicator and ripple leave tab highlighting to the custom views'
        // selectors.
        tablayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        tablayout.setFocusableInTouchMode(false);
        tablayout.setTabRippleColor(ColorStateList.valueOf(Color.TRANSPARENT));
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition(); // 获取选中的Tab页的位置
                // Tabs 0 and 3 share the primary colour, tab 1 uses red and tab 2 uses white.
                if (position == 0) {
                    setWindowStatusBarColor(0);
                } else if (position == 1) {
                    setWindowStatusBarColor(1);
                } else if (position == 2) {
                    setWindowStatusBarColor(2);
                } else if (position == 3) {
                    setWindowStatusBarColor(0);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting repeats the same colour choice, so the bar is set again even without a
            // tab change.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition(); // 获取选中的Tab页的位置
                if (position == 0) {
                    setWindowStatusBarColor(0);
                } else if (position == 1) {
                    setWindowStatusBarColor(1);
                } else if (position == 2) {
                    setWindowStatusBarColor(2);
                } else if (position == 3) {
                    setWindowStatusBarColor(0);
                }
            }
        });
    }

    private void setWindowStatusBarColor(int index) {
        LogUtils.e("执行颜色");
        // Any index other than 0, 1 or 2 leaves the status bar unchanged.
        switch (index) {
            case 0:
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), true);
                break;
            case 1:
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.red_), true);
                break;
            case 2:
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
                break;
        }
    }

    @Override
    public void doPenEvent(ZBPenEventObject penEvent) {
        // The base class handles the event first, and this override only updates the fragments'
        // pen indicators.
        super.doPenEvent(penEvent);

        switch (penEvent.getPenEventEnum()) {
            // penState is set before the null-checked view updates, so it changes even when
            // tv_pen_state has not been created yet.
            case onConnectSuccess:
                // 连接成功
                mineFragment.penState = "onConnectSuccess";
                LogUtils.e("连接成功");
                homePageFragment.iv_pen.setImageResource(R.mipmap.pen_w_g);
                if (historyFragment.iv_right != null) {
                    historyFragment.iv_right.setImageResource(R.mipmap.pen_b_g);
                }
                if (mineFragment.tv_pen_state != null) {
                    mineFragment.tv_pen_state.setText("已连接");
                }
                break;
            case onConnectFailed:
            // Failed connects and disconnects are shown the same way.
            case onDisConnected:
                // 连接失败
                mineFragment.penState = "onDisConnected";
                homePageFragment.iv_pen.setImageResource(R.mipmap.pen_w);
                LogUtils.e("连接失败");
                if (historyFragment.iv_right != null) {
                    historyFragment.iv_right.setImageResource(R.mipmap.pen_b);
                    homePageFragment.iv_pen.setImageResource(R.mipmap.pen_w);
                }
                if (mineFragment.tv_pen_state != null) {
                    mineFragment.tv_pen_state.setText("未连接");
                }
                break;
            default:
                break;
        }
    }

    /**
     * mExitTime starts at 0, so the first press always only warns and starts a two-second window.
     * Example: presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms warn twice.
     */
    @Override
    public void onBackPressed() {
        // 两秒内再按一次才退出
        if (System.currentTimeMillis() - mExitTime > 2000) {
            showToast("再按一次退出纸云同步");
            mExitTime = System.currentTimeMillis();
            isNeedExit = false;
        } else {
            isNeedExit = true;
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Only a double back press ends the process, 500 ms after finishing, and every other
        // finish call just closes the screen.
        if (isNeedExit) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 500);
        }
    }

    private long mExitTime;

    public void refreshList(String structureCode) {
        if (!TextUtils.isEmpty(structureCode)) {
            // Picks any reissue entry whose task has this structure code, and if none matches,
            // remove is called with null and the list keeps its entries.
            TaskUnionModel taskUnionModel = TaskManager.taskUnionModels.stream().filter(p -> p.isReissue() && p.getTaskModel().getStructureCode().equals(structureCode)).findAny().orElse(null);
            TaskManager.taskUnionModels.remove(taskUnionModel);

            if (homePageFragment != null) {
                // With a structure code, only the reissue list is refreshed; without one, the home
                // list is pulled again.
                this.homePageFragment.refreshIsReissueList();
            }
        } else {
            if (homePageFragment != null && homePageFragment.smart != null) {
                // Posted to the UI thread so that callers on a background thread can use this
                // method.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        homePageFragment.smart.autoRefresh();
                    }
                });
            }
        }
    }

    public void refreshCurrentFileList(String structureCode, String fileName) {
        if (homePageFragment != null) {
            // Hands straight to the home fragment and does nothing before that fragment exists.
            this.homePageFragment.refreshTaskFile(structureCode, fileName);
        }
    }

    /**
     * Serves the fixed fragments list, and getTabView builds each tab's custom view from the
     * titles and icons at the same position.
     */
    class MyAdapter extends FragmentPagerAdapter {

        private final Context context;

        public MyAdapter(@NonNull FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public View getTabView(int position) {
            View v = LayoutInflater.from(context).inflate(R.layout.tab_content, null);
            TextView tv = v.findViewById(R.id.tv_title);
            ImageView img = v.findViewById(R.id.iv_icon);
            tv.setText(titles[position]);
            img.setImageResource(icons[position]);
            // Copies the tab layout's colour state list so the text follows the selected and
            // unselected states.
            tv.setTextColor(tablayout.getTabTextColors());

            return v;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the version polling thread, which holds a reference to this activity until then.
        thread.interrupt();
    }

    private VersionUpdateModel version;
    private Thread thread;

    /**
     * A dialog that is showing is reused; otherwise a new one is built on the top activity with
     * the new version's name and notes.
     */
    private void dialogShow( VersionUpdateModel version) {
        if (dialogVersionsUpdate == null || !dialogVersionsUpdate.isShowing()) {
            dialogVersionsUpdate = new DialogVersionsUpdate(AActivityBase.getTopActivity(), R.style.dialog_style, version.getVersion(), version.getUpdateContent() + "");
        }
        dialogVersionsUpdate.show();
        dialogVersionsUpdate.setCanceledOnTouchOutside(false);
        // The listener is set again on every call and replaces any earlier one.
        dialogVersionsUpdate.setClicklistener(new DialogVersionsUpdate.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                // When permission is still missing, the request is launched and false is returned,
                // so this tap starts no download.
                if (requestPermission()) {
                    dialogVersionsUpdate.progressBar.setVisibility(View.VISIBLE); // 显示进度条
                    // Confirm is disabled during the download and is enabled again only on the
                    // download failure path.
                    dialogVersionsUpdate.queding.setClickable(false);
                    showDownloadDialog();
                }
            }
            @Override
            public void doCancel() {
                dialogVersionsUpdate.dismiss();
            }
        });
    }
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private int progress;
    private boolean interceptFlag = false;
    /**
     * Created during construction on the main thread, so its messages, including DOWN_OVER sent
     * from the download thread, run installApk there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    dialogVersionsUpdate.setProgress(progress);
                    break;
                case DOWN_OVER:
                    installApk();//安装
                    break;
                default:
                    break;
            }
        };
    };
    private void showDownloadDialog() {
        new Thread(new downloadApk()).start();
    }

    /**
     * Streams the APK from the server into saveFileName in 1 KB chunks, updates the dialog's
     * progress, and signals DOWN_OVER at the end of the stream.
     */
    private class downloadApk implements Runnable {
        @Override
        public void run() {
            try {
                URL url = new URL(BusinessUtil.baseUrl + "download/PaperCloud.apk");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                // savePath becomes a directory, and the APK itself is written beside it as
                // savePath plus ".apk".
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Log.e("下载路径", Environment.getExternalStorageDirectory() + File.separator + "fileprovider");
                File ApkFile = new File(saveFileName);
                FileOutputStream fos = new FileOutputStream(ApkFile);
                int count = 0;
                byte buf[] = new byte[1024];

                do {
                    int numread = is.read(buf);
                    // read returns -1 at the end of the stream, so clamping at zero keeps the byte
                    // count from dropping.
                    count += Math.max(numread, 0);
                    // Example: 500000 of 2000000 bytes gives 25, and an unknown length of -1
                    // leaves progress at 0.
                    progress = length > 0 ? (int) (((float) count / length) * 100) : 0;//下载进度百分比，长度未知时为0
                    dialogVersionsUpdate.setProgress(progress);
                    // At the end of the stream, the main thread is told to install and the loop
                    // exits to close both streams.
                    if (numread <= 0) {
                        //下载完成
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // Any network or file error resets the dialog on the UI thread so the user can tap
                // confirm again.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {// 下载失败，可重新下载
                        dialogVersionsUpdate.progressBar.setVisibility(View.GONE);
                        dialogVersionsUpdate.queding.setClickable(true);
                        showToast("下载失败，请重试");
                    }
                });
            }

        }

    }
    private boolean requestPermission() {
        // API 30 and above need all-files access, which is granted on a settings screen rather
        // than in a runtime dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // android 11.0
            boolean checkStoragePermission = Environment.isExternalStorageManager();
            if (checkStoragePermission) //有存储权限
                return true;
            else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivityForResult(intent, REQUEST_CODE);
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android 6.0
            // API 23 to 29 need both read and write storage permissions granted at run time.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;//存储权限
            }
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, REQUEST_CODE);
            return false;
        }
        // Below API 23, storage permission is already granted at install time.
        return true;// android 6.0以下安装时已授予存储权限
    }
    /**
     * One request code is shared by the settings screen and the runtime permission request.
     */
    private static final int REQUEST_CODE = 0x400;
    private static final String savePath =  Environment.getExternalStorageDirectory()+File.separator+"papercloud";
    /**
     * Evaluates to the external storage root followed by "papercloud.apk".
     */
    private static final String saveFileName= savePath +  ".apk";
    private void installApk() {
        File apkfile = new File(saveFileName);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.addCategory(Intent.CATEGORY_DEFAULT);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent is built first, but nothing starts if the download left no file.
        if (!apkfile.exists()) {
            return;
        }
        // A file whose package or signatures differ from the installed app is deleted and not
        // installed.
        if (!hasSameSigner(apkfile)) {
            apkfile.delete();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags here replaces the earlier flags with the read-URI grant, so the new-task
            // flag is added back on the next line.
            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // From API 24 on, the installer receives a content URI from this app's
                // FileProvider instead of a file URI.
                Uri contentUri = FileProvider.getUriForFile(this, "com.welraria.papercloud.fileprovider", apkfile);
                install.setAction(Intent.ACTION_VIEW);
                install.setDataAndType(contentUri, "application/vnd.android.package-archive");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            install.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            startActivity(install);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the archive parses, names this app's package, carries at least one
     * signature, and has a signature array equal element by element to the installed one. An
     * unknown package gives false.
     */
    private boolean hasSameSigner(File apkfile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
