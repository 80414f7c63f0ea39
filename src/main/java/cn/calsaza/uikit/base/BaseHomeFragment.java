package cn.calsaza.uikit.base;

import android.support.v4.app.Fragment;

/**
 * Base of the pages a module home shows as its first page: they stop and restart their rolling
 * content when hidden and shown, and check the city's domain when asked.
 */
public abstract class BaseHomeFragment extends Fragment {

    public abstract void pauseRoll();

    public abstract void resumeRoll();

    public abstract void verifyCityDomain();

    /**
     * The platform's status bar height, 0 when the dimen is not found.
     */
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
