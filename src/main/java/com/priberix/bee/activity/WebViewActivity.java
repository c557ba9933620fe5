/*
 * Shows one URL in a WebView, with a title bar, a progress bar and back navigation through page
 * history. start puts url, title and the YXT flag into the intent; initData reads them, and
 * initView applies the settings, installs the clients and loads the page. The passed title shows
 * first, and the page's own title replaces it once it arrives unless yxtFlag is true. The back
 * icon and the system back key both go back through web history before finishing, and onDestroy
 * clears the WebView cache.
 */
package com.priberix.bee.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.utils.StringUtils;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    TextView titleView;
    ProgressBar progressBar;
    WebView webView;
    String url;
    String title;
    boolean yxtFlag;//为true时不通过webview抓取title，使用传入的标题
    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    /**
     * The "YXT" key must match initData. Passing true keeps the given title for every page in this
     * session.
     */
    public static void start(Context context, String url, String title, boolean yxt){
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("YXT", yxt);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        yxtFlag = intent.getBooleanExtra("YXT", false);
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        // With a null or empty title, the layout's default text stays until onReceivedTitle sets
        // one, or for good when yxtFlag is true.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        webView = (WebView) findViewById(R.id.wv);
        progressBar = (ProgressBar) findViewById(R.id.pb);

        WebSettings webSettings = webView.getSettings();
        configureWebSettings(webSettings);
        
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling turns away any page with a certificate error, so it never loads.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar is only ever hidden here, never shown again, so later page
                // loads show no progress.
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (!yxtFlag){
                    titleView.setText(pageTitle);
                }
            }
            @Override
            public Bitmap getDefaultVideoPoster() {
                // Gives video elements without a poster a local placeholder image.
                return BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_media_video_poster);
            }

        });
        // The page loads only after both clients are in place, so the first page's callbacks reach
        // them.
        webView.loadUrl(url);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back){
            onBackPressed();
        }
    }

    private void configureWebSettings(WebSettings mSettings) {
        mSettings.setBuiltInZoomControls(true); //显示放大缩小的按钮
        mSettings.setDisplayZoomControls(false); //隐藏缩放控制
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不加载缓存内容
        mSettings.setJavaScriptEnabled(true);//支持JavaScript
        mSettings.setDomStorageEnabled(true);//设置适应Html5的一些方法
        mSettings.setDatabaseEnabled(true);

        // Web database storage is placed in the app's cache directory.
        String dir = this.getApplicationContext().getCacheDir().getAbsolutePath();
        mSettings.setDatabasePath(dir);

        mSettings.setUseWideViewPort(true);
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setPluginState(WebSettings.PluginState.ON);

        // setMediaPlaybackRequiresUserGesture exists only from API 17; false lets media start
        // without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        mSettings.setAppCacheEnabled(true);
        mSettings.setAllowFileAccess(true);

        // Mixed-content mode exists from API 21; NEVER_ALLOW blocks plain HTTP resources on HTTPS
        // pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    @Override
    public void onBackPressed() {
        // The back icon also comes here through onClick, so both step back through web history
        // before closing.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // clearCache(true) also deletes the cached files on disk; LOAD_NO_CACHE above only covers
        // how pages are loaded.
        super.onDestroy();
        if (null != webView) {
            webView.clearCache(true);
        }
    }
}
