package cn.calsaza.uikit.ui;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The JavaScript bridge of the app's web pages (window.HNBridge). Each action a page asks for is
 * handed, on the main thread, to the page's host, which runs it behind its permission. The file
 * chooser of an input type=file comes the same way.
 */
public class WebBridge {
    public static final String NAME = "HNBridge";

    /**
     * What a page host does. An action the host doesn't offer is ignored; a file chooser it doesn't
     * offer is cancelled.
     */
    public interface Page {
        default void chooseFile(ValueCallback<Uri[]> callback) {
            callback.onReceiveValue(null);
        }

        default void saveImage(String data) {
        }

        default void locate(String callback) {
        }

        default void live(String roomId, String limitMinutes) {
        }

        default void record(boolean voiceIntro) {
        }

        default void scan() {
        }

        default void sendMsg(String phone, String text) {
        }
    }

    private final Page mPage;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private WebBridge(Page page) {
        this.mPage = page;
    }

    /** Sets the WebView up for a page of the app, with this bridge. */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public static void attach(WebView webView, Page page) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                page.chooseFile(callback);
                return true;
            }
        });
        webView.addJavascriptInterface(new WebBridge(page), NAME);
    }

    @JavascriptInterface
    public void saveImage(String data) {
        mHandler.post(() -> mPage.saveImage(data));
    }

    /** The fix goes back to the page as callback(location). */
    @JavascriptInterface
    public void location(String callback) {
        mHandler.post(() -> mPage.locate(callback));
    }

    @JavascriptInterface
    public void live(String roomId, String limitMinutes) {
        mHandler.post(() -> mPage.live(roomId, limitMinutes));
    }

    @JavascriptInterface
    public void record(boolean voiceIntro) {
        mHandler.post(() -> mPage.record(voiceIntro));
    }

    @JavascriptInterface
    public void scan() {
        mHandler.post(mPage::scan);
    }

    @JavascriptInterface
    public void sendMsg(String phone, String text) {
        mHandler.post(() -> mPage.sendMsg(phone, text));
    }
}
