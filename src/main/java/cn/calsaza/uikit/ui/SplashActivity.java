package cn.calsaza.uikit.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.calsaza.business.API;
import cn.calsaza.business.request.AppConfigRequest;
import cn.calsaza.business.request.base.Request;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.news.NewsHomeActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;

/**
 * The launcher: loads the app config and the site texts, stores them, and opens the news home as
 * the app's home.
 */
public class SplashActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppConfigRequest().request(null, configReply -> {
            AccountUtils.updateAppConfigs(getApplicationContext(), dataOf(configReply));
            Request.get(API.getInstance().getBaseUrl() + "api/app/texts", new HashMap<>(), textsReply -> {
                MultiLanguageUtils.updateMultiLanguageJson(getApplicationContext(), dataOf(textsReply));
                NewsHomeActivity.open(this, getString(R.string.news_home_title), true);
                finish();
            });
        });
    }

    /** The data of a reply {"code":0,"msg":"ok","data":...} as JSON, null when it has none. */
    private static String dataOf(String reply) {
        JsonElement data = new JsonParser().parse(reply).getAsJsonObject().get("data");
        return data == null ? null : data.toString();
    }
}
