/*
 * Stand-in for XRefreshView's header callback (the library is not served): what XRefreshView tells
 * a custom pull-down header, as the stand-in XRefreshView uses it.
 */
package com.andview.refreshview.callback;

public interface IHeaderCallBack {
    /** Pulled, not far enough to refresh when let go. */
    void onStateNormal();

    /** Pulled far enough: letting go refreshes. */
    void onStateReady();

    void onStateRefreshing();

    void onStateFinish();

    /** How far (px) the header must be pulled down to refresh; it stays that tall while refreshing. */
    int getHeaderHeight();
}
