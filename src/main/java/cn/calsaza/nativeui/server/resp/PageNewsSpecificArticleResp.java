/*
 * Held inside NewsSpecificResp: the specific's first page of articles as news items, with a
 * pageInfo giving the page number and the page count.
 */
package cn.calsaza.nativeui.server.resp;

import java.util.List;

/**
 * The first page of a specific's articles.
 */
public class PageNewsSpecificArticleResp {
    private PageInfoResp pageInfo;
    private List<NewsInfoResp> specificArticleRespList;

    public PageInfoResp getPageInfo() {
        return pageInfo;
    }

    public List<NewsInfoResp> getSpecificArticleRespList() {
        return specificArticleRespList;
    }
}
