package cn.calsaza.nativeui.server.resp;

import cn.calsaza.nativeui.common.kumanIM.KumanMessage;

import java.util.List;

/**
 * One page of a two-user chat's history, newest first.
 */
public class PageKMHistoryPrivateMsgResp {
    private List<KumanMessage> pageMsgList;
    private PageInfoResp pageInfo;

    public List<KumanMessage> getPageMsgList() {
        return pageMsgList;
    }

    public PageInfoResp getPageInfo() {
        return pageInfo;
    }
}
