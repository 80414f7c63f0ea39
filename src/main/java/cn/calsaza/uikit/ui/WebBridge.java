package cn.calsaza.uikit.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.event.EventOnPageRefresh;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.kumanIM.KMUserInfo;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.common.helper.LocationHelper;
import cn.calsaza.uikit.model.LocationInfo;
import cn.calsaza.uikit.ui.chat.KumanChatActivity;
import cn.calsaza.uikit.ui.chat.RongChatActivity;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.greenrobot.eventbus.EventBus;

/**
 * The JavaScript bridge of the app's web pages (window.HNBridge). Each action a page asks for is
 * handed, on the main thread, to the page's host, which runs it behind its permission. The file
 * chooser of an input type=file comes the same way. The work the hosts share is here too.
 */
public class WebBridge {
    public static final String NAME = "HNBridge";
    /** Request code of the scan's camera photo. */
    public static final int REQUEST_SCAN = 120;
    /** Request code of ChooseAlbumActivity.open. */
    public static final int REQUEST_CHOOSE_FILE = 995;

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

        default void live(String roomId, double limitMinutes) {
        }

        default void record(boolean voiceIntro) {
        }

        default void scan() {
        }

        default void sendMsg(String phone, String text) {
        }
    }

    private final Page mPage;
    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private WebBridge(Page page, Activity activity) {
        this.mPage = page;
        this.mActivity = activity;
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
        webView.addJavascriptInterface(new WebBridge(page,
                webView.getContext() instanceof Activity ? (Activity) webView.getContext() : null), NAME);
    }

    /** The image as a URL or base64 data. */
    @JavascriptInterface
    public void saveImage(String data) {
        mHandler.post(() -> mPage.saveImage(data));
    }

    /** The fix goes back to the page as callback(location), or callback(null) when locating fails. */
    @JavascriptInterface
    public void location(String callback) {
        mHandler.post(() -> mPage.locate(callback));
    }

    @JavascriptInterface
    public void live(String roomId, double limitMinutes) {
        mHandler.post(() -> mPage.live(roomId, limitMinutes));
    }

    @JavascriptInterface
    public void record(boolean voiceIntro) {
        mHandler.post(() -> mPage.record(voiceIntro));
    }

    /** A QR code is photographed and its link opened. */
    @JavascriptInterface
    public void scan() {
        mHandler.post(mPage::scan);
    }

    @JavascriptInterface
    public void sendMsg(String phone, String text) {
        mHandler.post(() -> mPage.sendMsg(phone, text));
    }

    /** Opens the app's chat between the two users (ids). */
    @JavascriptInterface
    public void openChat(String sendUserId, String targetUserId) {
        mHandler.post(() -> KumanChatActivity.open(mActivity, new KMUserInfo(sendUserId, null, null),
                new KMUserInfo(targetUserId, null, null)));
    }

    /** Opens the Rong chat screen. */
    @JavascriptInterface
    public void openRongChat() {
        mHandler.post(() -> RongChatActivity.open(mActivity));
    }

    /** The page has signed the user (id) in: the user is stored and the module homes are built again for it. */
    @JavascriptInterface
    public void signIn(String userId) {
        mHandler.post(() -> {
            AccountUtils.updateHNUserInfo(userId);
            EventBus.getDefault().post(new EventOnPageRefresh());
        });
    }

    /**
     * A host's activity result: ChooseAlbumActivity's file (null when none was chosen) goes to
     * files, the link of a scanned QR code to open; a photo without one is told in a toast.
     */
    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data,
                                        ValueCallback<Uri[]> files, ValueCallback<String> open) {
        if (requestCode == REQUEST_CHOOSE_FILE) {
            files.onReceiveValue(resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                    ? null : new Uri[]{data.getData()});
        } else if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
            String link = decodeQr(data);
            if (TextUtils.isEmpty(link)) {
                Toast.makeText(context, R.string.web_scan_no_code, Toast.LENGTH_SHORT).show();
            } else {
                open.onReceiveValue(link);
            }
        }
    }

    /** The camera's photo for a scan. */
    public static Intent scanIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /** The text of the QR code in the camera's photo, or null when there is none. */
    private static String decodeQr(Intent data) {
        Bundle extras = data == null ? null : data.getExtras();
        if (extras == null || !(extras.get("data") instanceof Bitmap)) {
            return null;
        }
        Bitmap photo = (Bitmap) extras.get("data");
        int width = photo.getWidth();
        int height = photo.getHeight();
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    public static void sendSms(String phone, String text) {
        SmsManager.getDefault().sendTextMessage(phone, null, text, null, null);
    }

    /** Locates once with the app's map type; the fix (or null) goes to the page's callback. */
    public static void locate(Context context, WebView webView, String callback) {
        new LocationHelper(context).startLocate(true, AccountUtils.getMapType(context), new HNCallback<LocationInfo, HNError>() {
            @Override
            public void onSuccess(LocationInfo result) {
                callPage(webView, callback, new Gson().toJson(result));
            }

            @Override
            public void onFail(HNError error) {
                callPage(webView, callback, "null");
            }
        }, null);
    }

    private static void callPage(WebView webView, String callback, String json) {
        if (!TextUtils.isEmpty(callback)) {
            webView.evaluateJavascript(callback + "(" + json + ")", null);
        }
    }
}
