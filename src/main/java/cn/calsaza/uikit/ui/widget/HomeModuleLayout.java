package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A module of the home page; its code names it among the site's modules.
 */
public abstract class HomeModuleLayout extends LinearLayout {

    public HomeModuleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract String moduleCode();
}
