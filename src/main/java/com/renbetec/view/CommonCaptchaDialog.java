package com.renbetec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renbetec.R;
import com.renbetec.utils.BitmapUtils;

/**
 * CommonDialog with a captcha row under the message: the captcha image (tap to refresh, set by
 * the screen) and the field for the code. The views exist once the dialog has been shown.
 */
public class CommonCaptchaDialog extends CommonDialog {

    private EditText captchaEdit;
    private ImageView imageView;
    private Bitmap captchaImage;

    public CommonCaptchaDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup content = findViewById(R.id.dialog_content);
        LayoutInflater.from(getContext()).inflate(R.layout.common_captcha_row, content, true);
        captchaEdit = findViewById(R.id.dialog_captcha_edit);
        imageView = findViewById(R.id.dialog_captcha_image);
        if (captchaImage != null) {
            imageView.setImageBitmap(captchaImage);
        }
    }

    public void setCaptchaImage(Bitmap bitmap) {
        captchaImage = bitmap;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /** The captcha image as the server sends it, base64, decoded as a refreshed one is. */
    public void setCaptchaImage(String image) {
        setCaptchaImage(BitmapUtils.decodeBase64Bitmap(image));
    }

    public EditText getCaptchaEdit() {
        return captchaEdit;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /** The confirm button. */
    public Button getRightBtn() {
        return findViewById(R.id.dialog_confirm_btn);
    }
}
