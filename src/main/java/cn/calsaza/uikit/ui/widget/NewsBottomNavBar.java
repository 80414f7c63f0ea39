/*
 * Makes one tab per entry of the string array resource, in array order. Each tab reports its index
 * to the listener. Selection is only set from outside: selecting one item does not clear the
 * others, so the host resets or unselects the old item itself.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.uikit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The news home's five bottom items (news, media, post, follow, me); a tap reports the item's
 * position, and the host marks which item is selected.
 */
public class NewsBottomNavBar extends LinearLayout {

    public interface OnClickNavItemListener {
        void onClickNavItem(int position);
    }

    private final List<TextView> mItems = new ArrayList<>();
    private OnClickNavItemListener mListener;

    public NewsBottomNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The number of items comes from the array, not from a fixed count. Every position passed
        // below must lie in 0 to length minus 1.
        String[] titles = getResources().getStringArray(R.array.news_bottom_nav_list);
        for (int i = 0; i < titles.length; i++) {
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_news_bottom_nav, this, false);
            item.setText(titles[i]);
            // A copy of the loop index, so each tab's lambda keeps its own index.
            final int position = i;
            item.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClickNavItem(position);
                }
            });
            addView(item);
            mItems.add(item);
        }
    }

    public void setOnClickNavItemListener(OnClickNavItemListener listener) {
        mListener = listener;
    }

    public void refreshBottomNavigationSelected(int position) {
        // Only this item changes. Example: select 2 while 0 is selected and both stay selected
        // until 0 is unselected or resetAllBottomNavigation runs.
        mItems.get(position).setSelected(true);
    }

    public void refreshBottomNavigationUnSelected(int position) {
        mItems.get(position).setSelected(false);
    }

    public void resetAllBottomNavigation() {
        for (TextView item : mItems) {
            item.setSelected(false);
        }
    }
}
