package cn.calsaza.uikit.ui.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.calsaza.uikit.ui.WebBridge;

/**
 * A web page of the app inside a module home: the page at the given url, with the app's bridge.
 */
public class PageLoadFragment extends Fragment implements WebBridge.Page {
    private static final String ARG_URL = "url";

    private WebView mWebView;

    public static PageLoadFragment newInstance(String url) {
        PageLoadFragment fragment = new PageLoadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mWebView = new WebView(inflater.getContext());
        WebBridge.attach(mWebView, this);
        mWebView.loadUrl(getArguments().getString(ARG_URL));
        return mWebView;
    }
}
