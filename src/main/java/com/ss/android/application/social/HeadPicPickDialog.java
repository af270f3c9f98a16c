/*
 * A dialog fragment that offers two choices, camera and gallery, for picking a head picture. Each
 * choice calls the matching PickListener method and then dismisses the dialog. onCreate sets a
 * no-title style, onCreateView finds and wires the two text views, and onResume sizes the window
 * from dimension resources.
 */
package com.ss.android.application.social;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;

public class HeadPicPickDialog extends DialogFragment {
    /**
     * Called on click without a null check, so setListener must supply a listener before the
     * dialog is shown.
     */
    PickListener listener;
    private View rootView;
    private TextView cameraView;
    private TextView galleryView;

    public void setListener(PickListener listener) {
        this.listener = listener;
    }

    public static HeadPicPickDialog newInstance() {
        return new HeadPicPickDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.headpic_pick_dialog, container, false);
        cameraView = (TextView) rootView.findViewById(R.id.pick_pic_camera);
        galleryView = (TextView) rootView.findViewById(R.id.pick_pic_gallery);
        bindClickListeners();
        return rootView;
    }

    private void bindClickListeners() {
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the fragment is still attached.
                listener.onCameraClick();
                HeadPicPickDialog.this.dismiss();
            }
        });

        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGalleryClick();
                HeadPicPickDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created, for the no-title style to take
        // effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public void onResume() {
        super.onResume();
        final int width = getResources().getDimensionPixelSize(R.dimen.account_modify_dialog_commen_width);
        final int height = getResources().getDimensionPixelSize(R.dimen.account_modify_dialog_pick_commen_height);
        // Sizing the window after super.onResume acts on the dialog window that exists by then,
        // and the fixed size is reapplied on every resume.
        getDialog().getWindow().setLayout(width, height);
    }

    public interface PickListener {
        void onCameraClick();
        void onGalleryClick();
    }
}
