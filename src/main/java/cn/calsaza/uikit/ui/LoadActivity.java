package cn.calsaza.uikit.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.calsaza.nativeui.HNBaseActivity;
import cn.calsaza.uikit.R;

/**
 * The web container: shows the page at the given url.
 */
public class LoadActivity extends HNBaseActivity {
    public static final String EXTRA_URL = "cn.calsaza.uikit.ui.LoadActivity.url";

    protected WebView mWebView;

    public static void open(Activity activity, String url) {
        activity.startActivity(new Intent(activity, LoadActivity.class).putExtra(EXTRA_URL, url));
    }

    public static void openFromFragment(Fragment fragment, String url) {
        fragment.startActivity(new Intent(fragment.getActivity(), LoadActivity.class).putExtra(EXTRA_URL, url));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
