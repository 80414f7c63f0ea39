/*
 * Shows one image in a cancellable, title-less dialog. newInstance stores the image path in the
 * fragment arguments, and onCreate reads it back. onCreateDialog loads it into the layout's image
 * view through GlideUtils. A tap on the image, or anywhere else on the view, dismisses the dialog.
 */
package cn.calsaza.uikit.ui.chat;

import android.app.Dialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.uikit.R;

public class ViewLargeImageDialogFragment extends DialogFragment {
    /**
     * The argument key is prefixed with the class name, which keeps it from clashing with other
     * extras.
     */
    private static final String EXTRA_IMAGE_PATH = ViewLargeImageDialogFragment.class.getName() + ".extraImagePath";

    /**
     * onCreate reads the path from the arguments set here, so the fragment expects to be created
     * through this method.
     */
    public static ViewLargeImageDialogFragment newInstance(String imageFilePath) {
        ViewLargeImageDialogFragment dialog = new ViewLargeImageDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_IMAGE_PATH, imageFilePath);
        dialog.setArguments(args);
        return dialog;
    }

    private String mImageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageUrl = getArguments().getString(EXTRA_IMAGE_PATH);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.NormalDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = dialog.getWindow();
        // The decor view serves only as the parent for layout parameters, since the inflated view
        // is not attached to it; it is null when the dialog has no window.
        ViewGroup root = window != null ? (ViewGroup) window.getDecorView() : null;

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_view_large_image, root, false);

        ImageView imageView = view.findViewById(R.id.iv_large_image);
        // The string is parsed as a Uri, so it can be a local file path or a remote URL.
        GlideUtils.load(getActivity(), Uri.parse(mImageUrl), imageView);

        imageView.setOnClickListener(v -> dismiss());
        view.setOnClickListener(v -> dismiss());

        dialog.setContentView(view);
        // The back button, an outside touch and a tap on the content all close the dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

}
