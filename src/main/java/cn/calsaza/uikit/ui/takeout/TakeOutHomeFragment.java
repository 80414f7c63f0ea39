package cn.calsaza.uikit.ui.takeout;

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
 * The takeout module's page, with the app's bridge.
 */
public class TakeOutHomeFragment extends Fragment implements WebBridge.Page {
    private static final String ARG_MODULE_URL = "moduleUrl";

    private WebView mWebView;

    public static TakeOutHomeFragment newInstance(String moduleUrl) {
        TakeOutHomeFragment fragment = new TakeOutHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MODULE_URL, moduleUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mWebView = new WebView(inflater.getContext());
        WebBridge.attach(mWebView, this);
        mWebView.loadUrl(getArguments().getString(ARG_MODULE_URL));
        return mWebView;
    }
}
