/*
 * Shows the deposit screen for one coin. DepositAddressPresenter drives it through DepositView
 * callbacks, passing in the address, memo, QR bitmap, chain list and error states, and this
 * activity binds views and renders them. initViews binds the views and starts the screen in the
 * loading state. initData wires the copy, save, replace-chain and retry clicks, which call back
 * into the presenter. Saving the QR code first needs the external-storage write permission; it
 * then captures the window as a bitmap and writes it to disk as a JPEG. A replace-chain result
 * opens OldCurrencyDepositFragment as a dialog.
 */
package com.renbetec.finance.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.currencyconfig.bean.ChainInfo;
import com.renbetec.permission.PermissionUtils;
import com.renbetec.finance.analytics.FinanceClickTracker;
import com.renbetec.finance.bean.ChainItem;
import com.renbetec.finance.presenter.DepositAddressPresenter;
import com.renbetec.finance.util.TextViewHelper;
import com.renbetec.view.EasyRecyclerView;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;
import com.renbetec.view.rv.GridDividerItemDecoration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers this activity with ARouter under this path, so other modules can open it by route
 * rather than by class.
 */
@Route(path = "/finance/deposit/detail")
public class CurrencyDepositActivity extends BaseActivity implements PermissionUtils.PermissionCallback, DepositAddressPresenter.DepositView {
    /**
     * Delegates to createDepositPresenter, so a subclass can supply a different presenter without
     * overriding this base-class hook.
     */
    @Override
    protected ActivityPresenter createPresenter() {
        return createDepositPresenter();
    }

    /**
     * Returns getDepositView, which by default is this activity, so presenter callbacks arrive at
     * the DepositView methods below.
     */
    @Override
    protected MvpView createView() {
        return getDepositView();
    }

    protected DepositAddressPresenter createDepositPresenter() {
        return new DepositAddressPresenter();
    }

    protected DepositAddressPresenter.DepositView getDepositView() {
        return this;
    }

    private CollapsingToolbarLayout collapsingToolbar;

    private TextView addressText;

    private TextView tagText;

    private TextView hintText;

    private ImageView qrImage;

    private TextView copyQrText;

    private TextView addressCopyText;

    private TextView tagCopyText;

    private RelativeLayout addressLayout;

    private RelativeLayout tagLayout;

    private CoordinatorLayout contentLayout;

    private LinearLayout oldAddressLayout;

    private TextView nasHintText;

    private Button actionButton;

    /**
     * Hold the address and QR bitmap most recently delivered through showReplaceChain.
     */
    private String address;
    private Bitmap qrBitmap;
    /**
     * Set only by showDepositDialog; captureScreen reads its dialog window when asked to capture
     * the dialog, so that path needs the dialog to have been shown first.
     */
    private OldCurrencyDepositFragment depositFragment;

    private EasyRecyclerView chainList; //多链充币列表

    private View chainRoot; //多链充币ROOTview

    @Override
    protected int getLayoutId() {
        return R.layout.activity_currency_deposit;
    }


    @Override
    protected void initViews() {
        collapsingToolbar = (CollapsingToolbarLayout) viewFinder.findView(R.id.currency_deposit_collapsing_toolbar);
        toolbar = (Toolbar) viewFinder.findView(R.id.currency_deposit_toolbar);
        // Formats the title with an empty coin name; showLoading later sets the collapsing toolbar
        // title with the real coin type.
        String title = String.format(getResources().getString(R.string.currency_deposit_title), "");
        toolbar.setTitle(title);
        setupToolbar(toolbar, title, true);
        contentLayout = (CoordinatorLayout) viewFinder.findView(R.id.main_content);
        qrImage = (ImageView) viewFinder.findView(R.id.currency_deposit_qr);
        addressText = (TextView) viewFinder.findView(R.id.currency_deposit_address);
        hintText = (TextView) viewFinder.findView(R.id.currency_deposit_hint);
        addressCopyText = (TextView) viewFinder.findView(R.id.currency_deposit_address_copy);
        tagCopyText = (TextView) viewFinder.findView(R.id.currency_deposit_tag_copy);
        tagText = (TextView) viewFinder.findView(R.id.currency_deposit_tag);
        copyQrText = (TextView) viewFinder.findView(R.id.currency_deposit_copy_qr);
        addressLayout = (RelativeLayout) viewFinder.findView(R.id.currency_deposit_address_layout);
        tagLayout = (RelativeLayout) viewFinder.findView(R.id.currency_deposit_tag_layout);
        errorLayout = (LinearLayout) viewFinder.findView(R.id.currency_deposit_error_ll);
        oldAddressLayout = (LinearLayout) viewFinder.findView(R.id.ll_transfer_old_addr);
        nasHintText = (TextView) viewFinder.findView(R.id.tv_nas_hint);
        actionButton = (Button) viewFinder.findView(R.id.btn_action);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        // Inflates the layout that LoadingLayout shows in its empty state.
        loadingLayout.setEmptyView(LayoutInflater.from(this).inflate(R.layout.withdraw_no_open_view, null));

        chainRoot = viewFinder.findView(R.id.deposit_chain_root);
        chainList = (EasyRecyclerView) viewFinder.findView(R.id.deposit_chain_list);
        // Lays the multi-chain options out four per row, with a 10dp divider drawn in the content
        // background color.
        chainList.setLayoutManager(new GridLayoutManager(this, 4));
        chainList.addItemDecoration(new GridDividerItemDecoration(
                ContextCompat.getDrawable(this, R.color.baseColorContentBackground),
                ScreenUtils.dpToPx(10.0F)));
        setLoadingVisible(true);
        gIOignoreView(contentLayout);
    }

    /**
     * Always reveals the old-address notice, but replaces its text only when the presenter's
     * default chain has a non-empty replacement description; otherwise the text already in the
     * layout stays.
     */
    private void showChainNotice() {
        oldAddressLayout.setVisibility(View.VISIBLE);
        ChainInfo info = ((DepositAddressPresenter) getPresenter()).getDefaultChain();
        if (info != null && !TextUtils.isEmpty(info.getReplaceChainNotificationDesc())) {
            // Appends the standard deposit hint to the chain-specific replacement description.
            String desc = info.getReplaceChainNotificationDesc() + getString(R.string.currency_deposit_hint);
            nasHintText.setText(desc);
        }
    }

    @Override
    protected void initData() {
        addressCopyText.setClickable(true);
        copyQrText.setClickable(true);
        // Passes false so the capture comes from this activity's own window, not from the deposit
        // dialog.
        copyQrText.setOnClickListener(v -> {
            requestSaveQr(false);
            FinanceClickTracker.trackClick(CurrencyDepositActivity.this, "save_code");
        });
        // Copies the displayed address, using it as both the clip label and the clip content, then
        // confirms with a toast and logs the click.
        addressCopyText.setOnClickListener(v -> {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            cmb.setPrimaryClip(ClipData.newPlainText(addressText.getText(), addressText.getText()));
            ToastUtils.showSystemShort(CurrencyDepositActivity.this, R.string.currency_deposit_copied);
            FinanceClickTracker.trackClick(CurrencyDepositActivity.this, "save_address");

        });
        // Copies the memo/tag in the same way as the address; this click is not tracked.
        tagCopyText.setOnClickListener(v -> {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText(tagText.getText(), tagText.getText()));
            ToastUtils.showSystemShort(CurrencyDepositActivity.this, R.string.currency_deposit_copied);
        });
        actionButton.setOnClickListener(v -> {
            ((DepositAddressPresenter) getPresenter()).showReplaceChainDialog();
        });
        // Puts the loading indicator back and asks the presenter to reload the chain list, leaving
        // the error state that showNetworkError set.
        loadingLayout.setOnRetryClickListener(v -> {
            setLoadingVisible(true);
            ((DepositAddressPresenter) getPresenter()).loadChains();
        });
    }

    /**
     * true makes the layout visible and shows its spinner; false removes it entirely with GONE, so
     * it takes no space.
     */
    private void setLoadingVisible(boolean state) {
        if (state) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showLoading();
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the drawing cache of the chosen window's decor view, then crops the status bar off the
     * top. Width and height are capped at the smaller of the screen size and the cache bitmap, so
     * the crop stays inside the bitmap. Example: a 1080x1920 cache with the visible frame starting
     * at y=72 gives a 1080x1848 bitmap taken from row 72 down.
     */
    private Bitmap captureScreen(Activity activity, boolean isDialog) {
        View view;
        if (isDialog) view = depositFragment.getDialog().getWindow().getDecorView();
        else view = activity.getWindow().getDecorView();

        view.setDrawingCacheEnabled(true); // 允许当前窗口保存缓存信息，这样在接下来获取屏幕截屏的时候执行getDrawingCache获取的是当前窗口的视图
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        Rect frame = new Rect();
        // The status bar height is always taken from the activity window, even when the dialog is
        // being captured.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        int width;
        int height;
        width = ScreenUtils.getScreenWidth();
        height = ScreenUtils.getScreenHeight();
        if (bmp.getWidth() < width) {
            width = bmp.getWidth();
        }
        if (bmp.getHeight() < height) {
            height = bmp.getHeight();
        }
        Bitmap bp = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);
        // Releases the cache after cropping, because the next capture rebuilds it.
        view.destroyDrawingCache();
        return bp;
    }

    /**
     * 生成二维码
     *
     * @param text 内容
     * @param w    宽度
     * @param h    高度
     * @return bitmap
     */
    @Override
    public Bitmap createQrCode(String text, int w, int h) {
        // Null or empty text returns null without encoding. A WriterException from zxing is logged
        // and also ends in null, so callers must handle a missing bitmap.
        try {
            if (text == null || "".equals(text)) {
                return null;
            }
            QRCodeWriter writer = new QRCodeWriter();
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // High error correction and a zero quiet-zone margin make the code fill the full w×h
            // area while staying readable if partly covered.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, w, h, hints);
            int width = w;
            int height = h;

            int blackColor = Color.BLACK;
            int whiteColor = Color.WHITE;

            // zxing has already scaled the matrix to w×h, so each pixel maps directly to a black
            // or white module. Pixels are stored row by row; for example, with w=200, pixel (3,2)
            // goes to index 2*200+3=403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = blackColor;
                    } else {
                        pixels[y * width + x] = whiteColor;
                    }
                }
            }
            // RGB_565 has no alpha channel, which suits a pure black-and-white image and uses half
            // the memory of ARGB_8888.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            Logger.logException(e);
        }
        return null;
    }

    @Override
    public void showReplaceChain(String address, Bitmap qrBitmap, String popUpHint) {
        // Keeps the new address and bitmap on the activity before showing them in a dialog.
        this.address = address;
        this.qrBitmap = qrBitmap;
        showDepositDialog(address, qrBitmap, popUpHint);
    }

    @Override
    public void setRechargeTipVisible(boolean isVisible) {
        // The null guard covers calls that arrive before initViews has bound the views. The same
        // applies to the guards in showAddressItems and setTagRequired.
        if (oldAddressLayout != null) {
            if (isVisible) {
                showChainNotice();
            } else {
                oldAddressLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showAddressItems(List<ChainItem> items) {
        if (chainList != null) {
            // Hands the adapter its own copy of the list, so later changes to the caller's list
            // don't affect what is shown.
            chainList.setData(new ArrayList<>(items));
        }
    }

    @Override
    public void setTagRequired(boolean required) {
        if (chainRoot != null) {
            // Shows or hides the whole multi-chain selection area.
            chainRoot.setVisibility(required ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showMemo(String memo) {
        // A null or empty memo hides the hint view; otherwise the hint is shown and its text is
        // updated only when it differs.
        if (!TextUtils.isEmpty(memo)) {
            ViewUtils.setVisibleOrGone(hintText, true);
            TextViewHelper.setTextIfChanged(hintText, memo);
        } else {
            ViewUtils.setVisibleOrGone(hintText, false);
        }
    }

    @Override
    public void showNetworkError() {
        // Makes the loading layout visible in its error state; its retry button then restarts
        // loading through the listener set in initData.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showError();
    }

    /**
     * 显示钱包地址或者二维码
     */
    private void showDepositDialog(String address, Bitmap qrCode, String popUpHint) {
        // Builds a new fragment on each call and passes the address, QR bitmap, upper-case coin
        // type and pop-up hint as arguments under fixed keys.
        depositFragment = new OldCurrencyDepositFragment();
        Bundle b = new Bundle();
        b.putString("address", address);
        b.putParcelable("bitmap", qrCode);
        b.putString("coin", ((DepositAddressPresenter) getPresenter()).getCoinTypeUpper());
        b.putString("popUpHint", popUpHint);
        depositFragment.setArguments(b);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Adds the fragment with a tag but no container, so it has no place in this layout and
        // shows as its own dialog window.
        ft.add(depositFragment, "OldCurrencyDepositFragment");
        // Allows the commit even after the activity state has been saved, instead of throwing; the
        // cost is that the dialog can be lost if the state is later restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Writes the bitmap as a JPEG at quality 60 into a fixed folder at the root of external
     * storage. The file name depends only on the coin type, so saving again for the same coin
     * overwrites the last file. Returns true only when compression succeeds and no IOException
     * occurs. A media-scanner broadcast then makes the image visible to gallery apps.
     */
    public boolean saveQrImage(Context context, Bitmap bitmap) {
        File imageFile;
        boolean result = false;
        String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "acmecoin";
        // 首先保存图片
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdir();
        }

        String picName = "Acmecoin_" + ((DepositAddressPresenter) getPresenter()).getCoinTypeUpper() + "_Deposit" + ".jpg";
        imageFile = new File(dir, picName);
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(imageFile);
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            Uri uri = Uri.fromFile(imageFile);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * Request code that identifies the storage permission request in the permission callback.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 126;


    /**
     * When the write permission is missing, this call only asks for it and saves nothing.
     * Otherwise it captures the main window or the dialog, saves it, and shows a toast only if the
     * save succeeded.
     */
    public void requestSaveQr(boolean isDialog) {
        if (!PermissionUtils.hasPermissions(CurrencyDepositActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            //If permisson not granted, it requires user permit on setting
            PermissionUtils.requestPermissions(CurrencyDepositActivity.this, REQUEST_EXTERNAL_STORAGE, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        } else {
            Bitmap bitmap = captureScreen(CurrencyDepositActivity.this, isDialog);
            if (saveQrImage(CurrencyDepositActivity.this, bitmap)) {
                ToastUtils.showSystemShort(CurrencyDepositActivity.this, R.string.currency_deposit_saved);
            }
        }
    }


    @Override
    public void showChainName(String name) {
        // Writes into the same view that showMemo controls, so whichever of the two runs last
        // decides what the hint shows.
        hintText.setText(name);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden controls keep their space. Shows a
     * placeholder image where the QR code would be and ends the loading state.
     */
    @Override
    public void showApiError() {
        addressCopyText.setVisibility(View.INVISIBLE);
        copyQrText.setVisibility(View.INVISIBLE);
        addressLayout.setVisibility(View.INVISIBLE);
        Bitmap img_err = BitmapFactory.decodeResource(getResources(), R.drawable.ad_unable_image);
        qrImage.setImageBitmap(img_err);
        setLoadingVisible(false);
    }

    @Override
    public void showDepositAddress(String address, String memo, Bitmap qrcode) {
        addressText.setVisibility(View.VISIBLE);
        addressLayout.setVisibility(View.VISIBLE);
        copyQrText.setVisibility(View.VISIBLE);
        addressCopyText.setVisibility(View.VISIBLE);
        addressText.setText(address);

        if (qrcode != null) {
            qrImage.setImageBitmap(qrcode);
        }

        if (!TextUtils.isEmpty(memo)) {
            tagLayout.setVisibility(View.VISIBLE);
            tagText.setText(memo);
        }
        setLoadingVisible(false);
    }

    @Override
    public void showLoading() {
        String title = String.format(getResources().getString(R.string.currency_deposit_title), ((DepositAddressPresenter) getPresenter()).getCoinTypeUpper());
        collapsingToolbar.setTitle(title);
    }

    /**
     * Bound in initViews.
     */
    private LinearLayout errorLayout;

    private Toolbar toolbar;
    /**
     * Shared by the loading, error and retry paths; it must be bound in initViews before any of
     * them runs.
     */
    private LoadingLayout loadingLayout;


}
