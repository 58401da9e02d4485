/*
 * Shows one image and lets the user pinch-zoom it. A ScaleGestureDetector updates a shared Matrix
 * and the running scale field. The same touch listener closes the screen on a plain tap, but only
 * while the image is at 1x.
 */
package com.renbetec.otc.ui;

import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.renbetec.R;
import com.renbetec.app.empty.EmptyMVPActivity;
import com.renbetec.baselib.image.ImageLoaderHelper;

/**
 * Shows one image full screen (extra "imageUrl", an address or a local path, or "imageURI"),
 * zoomed with two fingers between 1x and 4x; a tap closes it.
 */
public class OtcScaleImageActivity extends EmptyMVPActivity {
    /**
     * The accumulated transform, applied to the ImageView once zooming starts. scale tracks its
     * total factor and starts at 1.
     */
    private final Matrix matrix = new Matrix();
    private float scale = 1f;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_scale_image;
    }

    @Override
    protected void initViews() {
        ImageView imageView = (ImageView) viewFinder.findView(R.id.otc_scale_image);
        Uri uri = getIntent().getParcelableExtra("imageURI");
        String url = getIntent().getStringExtra("imageUrl");
        // A Uri extra takes priority. A url beginning with "/" is loaded as a local file. Anything
        // else goes to ImageLoaderHelper.
        if (uri != null) {
            imageView.setImageURI(uri);
        } else if (url != null && url.startsWith("/")) {
            imageView.setImageURI(Uri.parse("file://" + url));
        } else {
            ImageLoaderHelper.getInstance().display(imageView, url);
        }
        ScaleGestureDetector detector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamps the new total to the range 1 to 4. For example, scale 3 with factor 2
                // gives min(4, 6) = 4, so the matrix is scaled by 4/3, not by 2.
                float next = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                // On the first zoom the view still uses its layout scale type. Copying its image
                // matrix makes the zoom start from the fitted picture rather than from the raw
                // bitmap at the top-left corner.
                if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
                    matrix.set(imageView.getImageMatrix());
                }
                matrix.postScale(next / scale, next / scale, d.getFocusX(), d.getFocusY());
                scale = next;
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
        imageView.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            // Closes only when the last finger lifts, no pinch is in progress and the image is at
            // exactly 1x. Math.max(1f, ...) makes a zoom-out land exactly on 1f, which turns
            // tap-to-close back on. Returning true keeps the rest of the gesture coming to this
            // view.
            if (event.getAction() == MotionEvent.ACTION_UP && event.getPointerCount() == 1 && !detector.isInProgress() && scale == 1f) {
                finish();
            }
            return true;
        });
    }
}
