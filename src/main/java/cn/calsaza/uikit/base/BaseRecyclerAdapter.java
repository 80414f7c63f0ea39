package cn.calsaza.uikit.base;

import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;

import java.util.List;
import java.util.Map;

/**
 * What a list adapter offers: its items, its items with a selected state, and the site texts.
 */
public interface BaseRecyclerAdapter<T> {
    void refresh(List<T> list);

    void refresh(Map<T, Boolean> map);

    void refreshText(TextSiteConfigResp textSiteConfigResp);
}
