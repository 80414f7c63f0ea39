/*
 * Shows a dialog saying the live time limit is reached, with a single confirm button that finishes
 * the host activity. newInstance stores the limit in the arguments, and onCreate reads it together
 * with the resource format string. onCreateDialog then builds the view, formats the hint and lets
 * refreshText replace both the format and the button text from the site config. Outside touches
 * and back presses don't close it.
 */
package cn.calsaza.nativeui.live.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.calsaza.R;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;

import com.google.gson.Gson;

public class LiveTimeLimitDialogFragment extends DialogFragment {

    /**
     * Bundle key for the limit passed to newInstance and read back in onCreate.
     */
    private static final String EXTRA_LIMIT_TIME = "extra expired time";

    private TextView mLiveTimeLimitHintTV;
    private TextView mConfirmTV;

    private double limitTime;
    private String liveTimeLimitModel;

    public static LiveTimeLimitDialogFragment newInstance(double limitTime) {
        Bundle args = new Bundle();
        args.putDouble(EXTRA_LIMIT_TIME, limitTime);

        LiveTimeLimitDialogFragment fragment = new LiveTimeLimitDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void show(Activity activity) {
        show(activity.getFragmentManager(), "LiveTimeLimitDialogFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveTimeLimitModel = getString(R.string.hint_live_time_expired);
        Bundle bundle = getArguments();
        // Without arguments the limit falls back to 30.
        limitTime = bundle == null ? 30 : bundle.getDouble(EXTRA_LIMIT_TIME);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        ViewGroup container = null;
        if (window != null) {
            container = (ViewGroup) window.getDecorView();
        }
        View rootView = LayoutInflater.from(getActivity().getApplicationContext())
                .inflate(R.layout.dialog_fragment_live_time_limit, container, false);
        initView(rootView);
        refreshText();
        dialog.setCanceledOnTouchOutside(false);
        // Together with the outside-touch block, this leaves confirm as the only exit. Set on the
        // fragment: DialogFragment applies its own cancelable flag to the dialog after this.
        setCancelable(false);
        dialog.setContentView(rootView);

        initLocation(dialog);
        return dialog;
    }

    private void initView(View rootView) {
        mLiveTimeLimitHintTV = rootView.findViewById(R.id.tv_live_time_limit_hint);
        // The first fill gives the resource format the limit as a string. A limit of 30 prints as
        // 30.0, so this format must take a string argument.
        mLiveTimeLimitHintTV.setText(String.format(liveTimeLimitModel, String.valueOf(limitTime)));

        mConfirmTV = rootView.findViewById(R.id.tv_confirm);
        mConfirmTV.setOnClickListener(v -> {
            getActivity().finish();
        });
    }

    private void initLocation(Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            return;
        }
        //水平居中显示Dialog
        WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
        dialogParams.gravity = Gravity.CENTER_HORIZONTAL;
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

    }


    /**
     * Public, but it writes to views built in onCreateDialog, so it must run after that. With no
     * site config, the resource hint and button text stay.
     */
    public void refreshText() {
        if (getActivity() == null) {
            return;
        }
        String siteConfigJson = MultiLanguageUtils.getMultiLanguageJson(getActivity());
        MultiLanguageTextResp multiLanguageText = new Gson().fromJson(siteConfigJson, MultiLanguageTextResp.class);
        TextSiteConfigResp textSiteConfig = multiLanguageText == null ? null : multiLanguageText.getSiteConfig();
        if (textSiteConfig == null) return;
        mConfirmTV.setText(textSiteConfig.getTextConfirm() == null ? "" : textSiteConfig.getTextConfirm());
        // The site text becomes the new format and is applied to the raw double. Its specifier
        // therefore has to accept a floating value; for example, %s prints 30.0 for a limit of 30.
        liveTimeLimitModel = textSiteConfig.getTextLiveTimeExpired() == null ? "" : textSiteConfig.getTextLiveTimeExpired();
        mLiveTimeLimitHintTV.setText(String.format(liveTimeLimitModel, limitTime));
    }
}
