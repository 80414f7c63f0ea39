/*
 * Base screen for the app's swipe-back activities. While any subclass is in the foreground it asks
 * the server every 30 seconds whether the signed-in user is still online, and signs the user out
 * locally when the answer is no. onCreate makes one static handler on the main looper. onResume
 * points that handler at the current screen and schedules a pool task whose only job is to post a
 * message to it, so the network call starts on the main thread. onPause clears pending messages
 * and cancels the task. The class also holds font scale at the default, makes the status bar
 * transparent once a layout is set, and hides the keyboard when a swipe-back settles.
 */
package cn.calsaza.nativeui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.calsaza.R;
import cn.calsaza.business.model.AppInfoModel;
import cn.calsaza.function.command.LogoutCommand;
import cn.calsaza.function.command.PushUnBindCommand;
import cn.calsaza.function.command.base.Control;
import cn.calsaza.function.receiver.LogoutReceiver;
import cn.calsaza.function.receiver.PushUnBindReceiver;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.CookieRealmHelper;
import cn.calsaza.function.util.CookieUtils;
import cn.calsaza.function.util.Logger;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.concurrency.ScheduleThreadPoolManager;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.event.EventOnPageRefresh;
import cn.calsaza.nativeui.common.handler.HNWeakHandler;
import cn.calsaza.nativeui.helper.HNMsgKit;
import cn.calsaza.nativeui.realm.HNUserInfo;
import cn.calsaza.nativeui.server.client.HNClientFactory;
import cn.calsaza.nativeui.server.resp.HNUserInfoResp;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;

import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.greenrobot.eventbus.EventBus;

public abstract class HNBaseActivity extends SwipeBackActivity {
    private final String TAG = HNBaseActivity.class.getSimpleName();

    private AppInfoModel appInfo = AppInfoModel.INSTANCE;
    /**
     * Holds the same map object as AppInfoModel.INSTANCE.infos at construction, so subclasses read
     * and write the shared map rather than a private one.
     */
    protected Map<String, Object> infos = appInfo.infos;

    /**
     * Made per instance in the constructor and used only by handleUserStatus for the online check.
     */
    private HNClientFactory clientFactory;

    private static final int MSG_CHECK_USER_STATUS = 100;
    /**
     * Handle of the periodic check. It is replaced on every resume and passed to cancelTask on
     * pause.
     */
    private ScheduledFuture mCheckUserStatusFuture;
    /**
     * Shared by all subclasses. It is created once, bound to the main looper, and each screen
     * binds it to itself on resume, so the check reaches the screen in the foreground.
     */
    private static BaseHandler mHandler;

    /**
     * Runs on a pool thread, so it only posts a message and leaves the real work to the handler.
     * It relies on mHandler having been set in onCreate before onResume schedules it.
     */
    private static final Runnable mCheckUserStatusTask = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(MSG_CHECK_USER_STATUS);
        }
    };

    public HNBaseActivity() {
        clientFactory = new HNClientFactory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first activity created builds the handler. Later screens reuse it and rebind it
        // to themselves in onResume.
        if (mHandler == null) {
            mHandler = new BaseHandler(Looper.getMainLooper(), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding sends the check to this screen and not to whichever screen created the
        // handler.
        mHandler.setOwner(this);
        // The initial delay of 0 asks for a check as soon as the screen resumes, then roughly
        // every 30 seconds.
        mCheckUserStatusFuture = ScheduleThreadPoolManager.getInstance().scheduleWithFixedDelay(mCheckUserStatusTask, 0, 30, TimeUnit.SECONDS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending message and callback, so a check queued just before
        // the pause is not delivered once this screen has left the front.
        mHandler.removeCallbacksAndMessages(null);
        ScheduleThreadPoolManager.getInstance().cancelTask(mCheckUserStatusFuture);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here runs its reset back to the default font scale before the
        // framework applies the new configuration.
        if (newConfig.fontScale != 1.0f) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Each call that finds a non-default font scale, for example 1.3 from the system font-size
     * setting, replaces the configuration with defaults (fontScale 1.0). Text therefore keeps the
     * same size whatever the user has chosen.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1.0f) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Each call adds another swipe listener, so calling setContentView twice closes the
        // keyboard twice per settle.
        super.setContentView(layoutResID);
        setImmersiveStatusBar(this);
        // The keyboard starts hidden even when the layout puts focus on an input field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
                // 2: 页面滑动释放后进入自动滚动状态
                if (state == ViewDragHelper.STATE_SETTLING) {
                    // This closes the keyboard once the drag is released and the page is sliding
                    // away, so the keyboard does not stay over the screen that is closing.
                    closeSoftKeyboard();
                }
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {

            }

            @Override
            public void onScrollOverThreshold() {

            }
        });
    }

    /**
     * Hides the keyboard using the focused view's window token. With no focused view there is no
     * token, so nothing is done.
     */
    protected void closeSoftKeyboard() {
        if (getCurrentFocus() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Same as the no-argument variant, but uses the window token of the given view instead of the
     * focused one.
     */
    protected void closeSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Looks up the platform's status bar dimension by name and returns it in pixels, or 0 when the
     * resource id is not found.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen",
            "android");
        if (resourceId > 0) {
            statusBarHeight = getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @SuppressLint("ObsoleteSdkInt")
    private void setImmersiveStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                // Together with the transparent colour below, these flags let the layout extend
                // under the status bar.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }

            // This replaces the whole visibility value set above: LAYOUT_STABLE is dropped and the
            // light-status-bar flag is added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //设置状态栏为亮色模式，注意内容区的设计避免在不同手机上字体色可能会与状态栏色重合的问题
                activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Window window = getWindow();
                try {
                    // The class and field are platform internals. If either is absent, the
                    // exception is printed and the bar keeps its default scrim.
                    Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                    Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                    field.setAccessible(true);
                    field.setInt(window.getDecorView(), Color.TRANSPARENT);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            } else {
                // Below Android N the translucent-status flag is set through the window
                // attributes.
                Window window = activity.getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(winParams);
            }
        }
    }

    /**
     * 处理用户状态
     */
    private void handleUserStatus() {

        // With no locally stored user there is no one to check, so no request is made.
        HNUserInfo userInfo = AccountUtils.getHNUserInfo();
        if (userInfo == null) {
            return;
        }

        final String userId = userInfo.getUserId();
        // The request is asynchronous. onFail does nothing, so a failed check is simply tried
        // again on the next 30-second poll.
        clientFactory.getUserInfo(userId, new HNCallback<HNUserInfoResp, HNError>() {
            @Override
            public void onSuccess(HNUserInfoResp response) {

                Logger.i(TAG + ", handleUserStatus  online=" + response.isOnline());

                // 假如用户已经不在线，执行登出
                if (!response.isOnline()) {
                    // This logs out, asks open pages to refresh through EventBus, and then shows a
                    // toast.
                    logout();

                    EventBus.getDefault().post(new EventOnPageRefresh());
                    // The toast uses the server-provided localized text. It falls back to the
                    // string resource when the JSON or its site config is missing.
                    String json = MultiLanguageUtils.getMultiLanguageJson(getApplicationContext());
                    MultiLanguageTextResp textResp = new Gson().fromJson(json, MultiLanguageTextResp.class);
                    TextSiteConfigResp siteConfigResp = textResp == null ? null : textResp.getSiteConfig();
                    Toast.makeText(getApplicationContext(), (siteConfigResp == null) ? getString(R.string.toast_account_offline) : siteConfigResp.getTextToastAccountOffline(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFail(HNError error) {

            }
        });
    }

    /**
     * 登出
     */
    public void logout() {
        // The listener's callbacks are all empty; it is only handed to the logout command through
        // the extra map.
        UMAuthListener umAuthListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {

            }
        };
        // Both commands below receive this same map.
        Map<String, Object> extra = new HashMap<>();
        extra.put("cn.calsaza.business.Constant.activity", this);
        extra.put("cn.calsaza.business.Constant.umAuthListener", umAuthListener);
        // The user id is read before clearHNUserInfo runs further down. An empty string is passed
        // when no user is stored.
        HNUserInfo userInfo = AccountUtils.getHNUserInfo();
        extra.put("cn.calsaza.business.Constant.userId", userInfo != null ? userInfo.getUserId() : "");
        // 执行登出命令
        Control.INSTANCE.doCommand(new LogoutCommand(new LogoutReceiver()), extra, null);
        // 解除推送绑定
        Control.INSTANCE.doCommand(new PushUnBindCommand(new PushUnBindReceiver()), extra, null);
        // 退出消息服务
        HNMsgKit.logout();
        // 清理本地数据
        AccountUtils.clearHNUserInfo();
        // Cookies are cleared from both the Realm-backed store and the cookie utility store.
        CookieRealmHelper.clearUserCookie(getApplicationContext());
        CookieUtils.removeCookie(getApplicationContext());
    }

    /**
     * 防止Handler内存泄露
     */
    private static class BaseHandler extends HNWeakHandler<HNBaseActivity> {

        /**
         * Receives check messages on the main looper and calls handleUserStatus on the activity it
         * is bound to.
         */
        public BaseHandler(Looper looper, HNBaseActivity activity) {
            super(looper, activity);
        }

        @Override
        protected void handleMessage(HNBaseActivity activity, Message msg) {
            // Any other message code is ignored.
            if (MSG_CHECK_USER_STATUS == msg.what) {
                activity.handleUserStatus();
            }
        }
    }
}
