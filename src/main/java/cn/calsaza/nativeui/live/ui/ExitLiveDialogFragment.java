/*
 * Shows a titleless dialog that asks whether to leave a live screen. onCreateDialog inflates the
 * layout, initView wires the two buttons, refreshText swaps in site-config strings and
 * initLocation sizes the window. Cancel only dismisses the dialog, while confirm finishes the host
 * activity, which takes the dialog down with it. Touches outside the dialog are ignored, so only a
 * button or the back key closes it.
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

public class ExitLiveDialogFragment extends DialogFragment {

    private TextView mCancelTV;
    private TextView mConfirmTV;
    private TextView mExitLiveTextTV;


    /**
     * The bundle stays empty because the fragment takes no parameters.
     */
    public static ExitLiveDialogFragment newInstance() {
        Bundle args = new Bundle();

        ExitLiveDialogFragment fragment = new ExitLiveDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void show(Activity activity) {
        show(activity.getFragmentManager(), "ExitLiveDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // 去掉dialog的标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        ViewGroup container = null;
        if (window != null) {
            container = (ViewGroup) window.getDecorView();
        }
        // The decor view is passed only so the root's layout params are resolved; attachToRoot is
        // false, so setContentView below adds the view.
        View rootView = LayoutInflater.from(getActivity().getApplicationContext())
                .inflate(R.layout.dialog_fragment_exit_live, container, false);
        initView(rootView);
        // Must run after initView, since it writes to the text views that initView looks up.
        refreshText();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(rootView);

        // Runs after setContentView so the changed attributes are those of the window now holding
        // the content. Only horizontal gravity is set, and the size wraps the layout.
        initLocation(dialog);
        return dialog;
    }

    private void initView(View rootView) {
        mCancelTV = rootView.findViewById(R.id.tv_cancel);
        mCancelTV.setOnClickListener(v -> {
            dismiss();
        });

        mConfirmTV = rootView.findViewById(R.id.tv_confirm);
        mConfirmTV.setOnClickListener(v -> {
            getActivity().finish();
        });

        mExitLiveTextTV = rootView.findViewById(R.id.tv_text_exit_live);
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

        dialogWindow.setAttributes(dialogParams);
    }

    /**
     * 刷新文本
     */
    private void refreshText() {
        // If the site config JSON yields no object or no site config, the layout's own texts stay.
        // If it does, a missing string blanks its view instead of keeping the layout text.
        if (getActivity() == null) {
            return;
        }
        String siteConfigJson = MultiLanguageUtils.getMultiLanguageJson(getActivity());
        MultiLanguageTextResp multiLanguageText = new Gson().fromJson(siteConfigJson, MultiLanguageTextResp.class);
        TextSiteConfigResp textSiteConfig = multiLanguageText == null ? null : multiLanguageText.getSiteConfig();
        if (textSiteConfig == null) return;
        mExitLiveTextTV.setText(textSiteConfig.getTextLiveExitHint() == null ? "" : textSiteConfig.getTextLiveExitHint());
        mConfirmTV.setText(textSiteConfig.getTextConfirm() == null ? "" : textSiteConfig.getTextConfirm());
        mCancelTV.setText(textSiteConfig.getTextCancel() == null ? "" : textSiteConfig.getTextCancel());
    }
}
