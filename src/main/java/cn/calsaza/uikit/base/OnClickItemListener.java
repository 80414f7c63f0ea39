package cn.calsaza.uikit.base;

/**
 * A tap on a list item: its position, what was tapped (the list's own type codes) and the item.
 */
public interface OnClickItemListener<T> {
    void onClickItem(int position, int type, T item);
}
