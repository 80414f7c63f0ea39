/*
 * Picks a module's first screen by its code. The article module opens the news home, and the
 * takeout module opens its own home with the name, code and url as extras. Any other module opens
 * its url in LoadActivity.
 */
package cn.calsaza.uikit.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.ui.news.NewsHomeActivity;
import cn.calsaza.uikit.ui.takeout.TakeOutHomeActivity;

/**
 * Opens a module's native home; a module without one opens its page.
 */
public final class ModuleHomeActivity {
    private ModuleHomeActivity() {
    }

    public static void open(Activity activity, String name, String code, String url) {
        if (BaseActivity.MODULE_CODE_ARTICLE.equals(code)) {
            NewsHomeActivity.open(activity, name, false);
        } else if (BaseActivity.MODULE_CODE_TAKEOUT.equals(code)) {
            Intent intent = new Intent(activity, TakeOutHomeActivity.class);
            intent.putExtra("title", name);
            intent.putExtra("moduleCode", code);
            intent.putExtra("moduleUrl", url);
            activity.startActivity(intent);
        } else if (!TextUtils.isEmpty(url)) {
            LoadActivity.open(activity, url);
        }
    }
}
