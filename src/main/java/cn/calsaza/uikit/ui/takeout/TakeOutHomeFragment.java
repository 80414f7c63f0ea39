/*
 * Shows a takeout module's web page in a WebView and gives the page the device location through
 * WebBridge. The view is built and the url loaded in onCreateView, and WebBridge gets this
 * fragment as its page. On first creation, onViewCreated starts a location request through the
 * permissions dispatcher. Each request, at start or from the page, goes through the dispatcher's
 * permission check. The location call itself is requestLocationPermission, which sends the fix to
 * whichever callback name was stored last. A refusal, or a "never ask again", shows the same
 * location hint.
 */
package cn.calsaza.uikit.ui.takeout;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.calsaza.function.helper.PermissionHelper;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.WebBridge;

/**
 * The takeout module's page. It is located on start, the fix going to the page's onLocation; the
 * page can ask for the location again.
 */
public class TakeOutHomeFragment extends Fragment implements WebBridge.Page {
    private static final String ARG_MODULE_URL = "moduleUrl";
    /** The page function that gets the fix taken on start. */
    private static final String LOCATION_CALLBACK = "onLocation";

    private WebView mWebView;
    /**
     * Holds the page function that the next fix goes to. It starts as onLocation, and locate
     * replaces it, so each later request uses the newest name.
     */
    private String mLocationCallback = LOCATION_CALLBACK;

    /**
     * The url travels in the arguments, so it is still there when the system recreates the
     * fragment.
     */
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
        // getArguments is null unless the fragment came from newInstance, so this line needs that
        // factory.
        mWebView.loadUrl(getArguments().getString(ARG_MODULE_URL));
        return mWebView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks only on first creation; a fragment restored from saved state does not ask again.
        if (savedInstanceState == null) {
            TakeOutHomeFragmentPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission result on so the dispatcher can finish the request it started.
        TakeOutHomeFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void locate(String callback) {
        // The name is stored before the check, so the fix from this request goes to the page's own
        // callback.
        mLocationCallback = callback;
        TakeOutHomeFragmentPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(this);
    }

    /**
     * Needs mWebView, so it may only run after onCreateView.
     */
    void requestLocationPermission() {
        WebBridge.locate(getContext(), mWebView, mLocationCallback);
    }

    void showLocationNeverAskAgain() {
        showLocationDenied();
    }

    void showLocationDenied() {
        PermissionHelper.showPermissionHint(getActivity(), R.string.web_permission_hint_location);
    }
}
