package com.renbetec.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.baselib.e.picker.ImagePicker;
import com.renbetec.baselib.e.picker.PickCallback;

import java.io.File;

/**
 * Bottom choice between taking a photo and picking one from the gallery. The dialog hides while
 * the camera or gallery is open, gets the result itself and hands the image file's path to the
 * OnPickImageListener, then closes.
 */
public class ImagePickerDialog extends DialogFragment {

    public interface OnPickImageListener {
        void onPickImage(String path);
    }

    private static final int REQUEST_PICK = 126;
    private static final int REQUEST_CAPTURE = 128;

    private OnPickImageListener listener;
    private File cameraFile;

    public void setOnPickImageListener(OnPickImageListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_image_picker_dialog, container, false);
        view.findViewById(R.id.image_picker_camera).setOnClickListener(v -> capture());
        view.findViewById(R.id.image_picker_gallery).setOnClickListener(v -> {
            getDialog().hide();
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
        });
        view.findViewById(R.id.image_picker_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    private void capture() {
        getDialog().hide();
        File dir = new File(getActivity().getExternalCacheDir(), "crop");
        dir.mkdirs();
        cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                deliver(cameraFile.getAbsolutePath());
            }
            dismiss();
        } else if (requestCode == REQUEST_PICK) {
            // The picker copies the chosen image into the app's cache and reports that file.
            ImagePicker.getInstance().setCropEnabled(false).setCallback(new PickCallback() {
                @Override
                public void onPicked(Uri uri) {
                    deliver(uri.getPath());
                }

                @Override
                public void onError(String msg) {
                }

                @Override
                public void onCancel() {
                }
            }).onActivityResult(getActivity(), requestCode, resultCode, data);
            dismiss();
        }
    }

    private void deliver(String path) {
        if (listener != null) {
            listener.onPickImage(path);
        }
    }
}
