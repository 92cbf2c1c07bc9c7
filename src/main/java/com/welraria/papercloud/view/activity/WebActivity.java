/*
 * Shows a web page in a WebView, taking the address and the bar title from the "url" and "title"
 * intent extras; tapping the back area closes the screen. The settings enable JavaScript, DOM
 * storage, single-column layout and built-in zoom controls, and the default zoom is picked from
 * the screen density. Any SSL error cancels the load, and onDestroy tears the WebView down.
 */
package com.welraria.papercloud.view.activity;

import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welraria.control.ZBBarHelper;
import com.welraria.papercloud.R;

public class WebActivity extends AppCompatActivity {
    private WebView webview_id;
    private  TextView tv_bar_title;
    private ImageView iv_right,iv_back;
    private LinearLayout ll_back;
    private WebView webviewId;
    private String title,url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ZBBarHelper.setStatusBar(this,Color.WHITE);
        initView();
         // These extras are read after initView, so the title text view already exists when the
         // title is set.
         url=getIntent().getStringExtra("url");
         title=getIntent().getStringExtra("title");
        tv_bar_title.setText(""+title);

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebSettings webSettings = webview_id.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //设置使页面支持适应大小
        webSettings.setLoadWithOverviewMode(true);
        //开启 DOM storage 功能
        webSettings.setDomStorageEnabled(true);
        //设置布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置默认的缩放比例
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        //设置不支持缩放
        webSettings.setSupportZoom(false);
        //根据不同的手机分辨率来进行缩放
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // This replaces the FAR zoom set just above: low density gets CLOSE, medium gets MEDIUM,
        // and every other density, for example 480 dpi, keeps FAR.
        switch (dm.densityDpi){
            case DisplayMetrics.DENSITY_LOW:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;
            default:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
        }
        //设置内建缩放控件
        webSettings.setBuiltInZoomControls(true);

        //加载url
        webview_id.loadUrl(url);
        webview_id.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default behaviour returns false, so tapped links load inside this WebView
                // rather than being handed to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error, so the page is left
                // unloaded.
                handler.cancel();
            }

        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views and history are cleared before destroy, because the WebView must not be used
        // once destroy has been called.
        webview_id.removeAllViews();
        webview_id.clearHistory();
        webview_id.destroy();
    }

    private void initView() {
        webview_id = findViewById(R.id.webview_id);
        tv_bar_title = findViewById(R.id.tv_bar_title);
        iv_right = findViewById(R.id.iv_right);
        ll_back = findViewById(R.id.ll_back);
        iv_back = findViewById(R.id.iv_back);
        webviewId = findViewById(R.id.webview_id);
    }
}
