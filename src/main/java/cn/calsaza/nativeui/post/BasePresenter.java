package cn.calsaza.nativeui.post;

import android.view.View;

/**
 * A part of a page that builds its own view; the page calls onDestroy when it goes.
 */
public abstract class BasePresenter {

    public abstract View initContentView();

    /** Stops a take in progress and resets the part's view and counter (the page left it). */
    public abstract void clearRecordStatus();

    public void onDestroy() {
    }
}
