/*
 * Shows one image loaded from the "image_url" intent extra, with a download button that becomes
 * clickable only after the image has loaded. ImageLoaderHelper's listener callbacks switch the
 * loading dialog and the button state, and saving is handed to ImagePresenter with the image
 * view's current drawable.
 */
package com.renbetec.otc.ui;

import android.graphics.Bitmap;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.image.ImageLoaderHelper;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.otc.persenter.ImagePresenter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 显示收款用户上传的收款码
 */
public class OtcImageActivity extends BaseActivity<ImagePresenter, ImagePresenter.ImageView2> implements ImagePresenter.ImageView2 {

    TextView titleTv;
    private ImageView downloadIv;
    Toolbar toolbar;
    private ImageView imageIv;
    private CoordinatorLayout coordinatorLayout;

    private String imageUrl;

    ImageLoaderHelper imageLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_image;
    }

    @Override
    protected void initViews() {
        titleTv = (TextView) viewFinder.findView(R.id.otc_imageshow_title_tv);
        titleTv.setText(getString(R.string.otc_imageshow_qrcode_text));
        imageIv = (ImageView) viewFinder.findView(R.id.otc_imageshow_iv);
        downloadIv = (ImageView) viewFinder.findView(R.id.otc_downimage_iv);

        imageUrl = getIntent().getStringExtra("image_url");
        imageLoader = ImageLoaderHelper.getInstance();
        // The button stays unclickable while loading or after a failure, so saving can only start
        // once a bitmap is shown.
        imageLoader.display(imageIv, imageUrl, -1, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                downloadIv.setClickable(false);
                showLoading("", "", true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                downloadIv.setClickable(false);
                dismissLoading();
                ToastUtils.showCustomShort(getString(R.string.otc_order_image_down_failed_text));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                downloadIv.setClickable(true);
                dismissLoading();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dismissLoading();
                ToastUtils.showCustomShort(getString(R.string.otc_order_image_down_failed_text));
            }
        });
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        setupToolbar(toolbar, "", true);
        coordinatorLayout = (CoordinatorLayout) viewFinder.findView(R.id.otc_img_coord);
        gIOignoreView(coordinatorLayout);
    }

    @Override
    protected void initData() {
        // setOnClickListener makes a view clickable, so the state set by the load callbacks is
        // read first and restored afterwards. Otherwise the button would become usable before the
        // image finished loading.
        boolean downloadClickable = downloadIv.isClickable();
        downloadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawable currently shown is passed, not the URL, so the presenter saves what
                // has already been loaded.
                getPresenter().saveImage(imageIv.getDrawable());
            }
        });
        downloadIv.setClickable(downloadClickable);
    }


    @Override
    protected ImagePresenter createPresenter() {
        return new ImagePresenter();
    }

    @Override
    protected ImagePresenter.ImageView2 createView() {
        return this;
    }

}
