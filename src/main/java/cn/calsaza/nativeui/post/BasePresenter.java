package cn.calsaza.nativeui.post;

import android.view.View;

/**
 * A part of a page that builds its own view; the page calls onDestroy when it goes.
 */
public abstract class BasePresenter {

    public abstract View initContentView();

    public void onDestroy() {
    }
}
