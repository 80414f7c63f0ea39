package cn.calsaza.nativeui.server.resp;

/**
 * Where a paged list stands: the page given and the number of pages.
 */
public class PageInfoResp {
    private int currentPage;
    private int totalPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
