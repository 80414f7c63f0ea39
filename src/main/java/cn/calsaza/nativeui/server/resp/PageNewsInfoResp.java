/*
 * Pairs one page of news items with a pageInfo, whose currentPage and totalPage show whether more
 * pages remain.
 */
package cn.calsaza.nativeui.server.resp;

import java.util.List;

/**
 * One page of news items.
 */
public class PageNewsInfoResp {
    private PageInfoResp pageInfo;
    private List<NewsInfoResp> infoList;

    public PageInfoResp getPageInfo() {
        return pageInfo;
    }

    public List<NewsInfoResp> getInfoList() {
        return infoList;
    }
}
