/*
 * Pairs a page of specifics with a pageInfo. getSpecificList and getRecommendNewsSpecificList both
 * return this shape.
 */
package cn.calsaza.nativeui.server.resp;

import java.util.List;

/**
 * One page of specifics.
 */
public class PageNewsSpecificResp {
    private PageInfoResp pageInfo;
    private List<NewsSpecificResp> specificRespList;

    public PageInfoResp getPageInfo() {
        return pageInfo;
    }

    public List<NewsSpecificResp> getSpecificRespList() {
        return specificRespList;
    }
}
