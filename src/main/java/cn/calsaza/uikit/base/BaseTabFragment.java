package cn.calsaza.uikit.base;

import android.support.v4.app.Fragment;

import cn.calsaza.nativeui.server.resp.FuncResp;

import java.util.List;

/**
 * Base of the news home's tabs.
 */
public class BaseTabFragment extends Fragment {

    /**
     * Reads the platform dimen "status_bar_height" and returns 0 when the resource id is not
     * found.
     */
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** The url of the first module with that code, or null when none has it. */
    public String getSatisfiedFuncUrl(List<FuncResp> funcList, String code) {
        if (funcList == null) return null;
        for (FuncResp func : funcList) {
            if (func != null && code.equals(func.getCode())) return func.getUrl();
        }
        return null;
    }
}
