/*
 * Shows a one-off deposit address for a single coin and lets the user copy it, copy its tag, save
 * a screenshot of the page, request a new address or open the address history.
 * OneOffAddressPresenter drives the screen through the AddressView callbacks at the end:
 * showChainName fills the hint, showAddress and showQrCode switch between a full address view and
 * a QR-only view with an invalid-address notice, showError reveals the error panel, and
 * showPlaceholder completes the toolbar title. Saving checks the external-storage write
 * permission, captures the window below the status bar and writes it as a JPEG that the media
 * scanner is told about.
 */
package com.renbetec.finance.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.renbetec.R;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.permission.PermissionUtils;
import com.renbetec.finance.bean.OneOffAddress;
import com.renbetec.finance.presenter.OneOffAddressPresenter;
import com.renbetec.utils.DateUtils;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CurrencyOneOffDepositActivity extends BaseActivity implements PermissionUtils.PermissionCallback, OneOffAddressPresenter.AddressView {

	private CollapsingToolbarLayout collapsingToolbar;
	private Toolbar toolbar;
	private CoordinatorLayout mainContent;
	private ImageView qrCodeView;
	private TextView addressView;
	private TextView hintView;
	private TextView addressCopyView;
	private TextView tagCopyView;
	private TextView tagView;
	private TextView copyQrView;
	private RelativeLayout tagLayout;
	private TextView addressCreateView;
	private TextView historyAddressView;
	private LinearLayout invalidAddressLayout;
	private LinearLayout errorLayout;
	private TextView newAddressView;
	private TextView readMoreView;

	private boolean isReady = false;

	/**
	 * The base class gets the presenter through newPresenter and uses this activity as the
	 * presenter's view.
	 */
	@Override
	protected ActivityPresenter createPresenter() {
		return newPresenter();
	}
	@Override
	protected MvpView createView() {
		return getPresenterView();
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_currency_one_off_deposit;
	}
	@Override
	protected void initViews() {
		collapsingToolbar = viewFinder.findView(R.id.currency_deposit_collapsing_toolbar);
		toolbar = viewFinder.findView(R.id.currency_deposit_toolbar);
		// The coin type is not known yet, so the title placeholder is filled with an empty string;
		// showPlaceholder later puts the upper-case coin type into the collapsing toolbar title.
		String title = String.format(getResources().getString(R.string.currency_deposit_title),"");
		toolbar.setTitle(title);
		setupToolbar(toolbar, title, true);
        mainContent = viewFinder.findView(R.id.main_content);
        qrCodeView = viewFinder.findView(R.id.currency_deposit_qr);
        addressView = viewFinder.findView(R.id.currency_deposit_address);
        hintView  = viewFinder.findView(R.id.currency_deposit_hint);
        addressCopyView = viewFinder.findView(R.id.currency_deposit_address_copy);
        tagCopyView = viewFinder.findView(R.id.currency_deposit_tag_copy);
        tagView = viewFinder.findView(R.id.currency_deposit_tag);
        copyQrView = viewFinder.findView(R.id.currency_deposit_copy_qr);
        tagLayout = viewFinder.findView(R.id.currency_deposit_tag_layout);
        addressCreateView = viewFinder.findView(R.id.currency_deposit_address_create_tv);
        historyAddressView = viewFinder.findView(R.id.currency_deposit_history_address_tv);
		invalidAddressLayout = viewFinder.findView(R.id.currency_deposit_invalid_address_ll);
		errorLayout = viewFinder.findView(R.id.currency_deposit_error_ll);
		newAddressView = viewFinder.findView(R.id.currency_deposit_new_address_tv);
		readMoreView = viewFinder.findView(R.id.currency_deposit_read_more);
        gIOignoreView(mainContent);
	}

	@Override
	protected void initData() {
		// This button saves a screenshot of the whole visible page through saveQrImage, not the QR
		// bitmap on its own.
		copyQrView.setOnClickListener(view -> saveQrImage());
		addressCopyView.setOnClickListener(view -> {
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Label and text are both the address TextView's current content, so whatever
			// showAddress last displayed is what gets copied.
			ClipData data = ClipData.newPlainText(addressView.getText(), addressView.getText());
			cm.setPrimaryClip(data);
			ToastUtils.showSystemShort(this, R.string.currency_deposit_copied);
		});
		tagCopyView.setOnClickListener(view -> {
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the tag the same way; the tag row only becomes visible once showAddress
			// receives a non-empty tag.
			ClipData data = ClipData.newPlainText(tagView.getText(), tagView.getText());
			cm.setPrimaryClip(data);
			ToastUtils.showSystemShort(this, R.string.currency_deposit_copied);
		});
		// Only asks the presenter for a new address; this activity changes what it shows only when
		// one of the AddressView methods below is invoked.
		newAddressView.setOnClickListener(view -> ((OneOffAddressPresenter) getPresenter()).assignAddress());
		readMoreView.setOnClickListener(view -> {
			// A Chinese locale gets the Chinese help article and every other locale gets the
			// English one.
			if (LocaleManager.getInstance().isChinese()) {
				WebViewActivity.startWebView(this, "https://support.example/hc/zh-cn/articles/360000057102", "", "", false);
			} else {
				WebViewActivity.startWebView(this, "https://support.example/hc/en-us/articles/360000057102", "", "", false);
			}
		});
		historyAddressView.setOnClickListener(view -> {
			Intent intent = new Intent(this, OneOffAddressHistoryActivity.class);
			intent.putExtra("currency", ((OneOffAddressPresenter) getPresenter()).getCoinType());
			// The coin type is passed under the key "currency", and request code 300 marks the
			// result coming back from the history screen.
			startActivityForResult(intent, 300);
		});
	}


	/**
	 * 获取整个屏幕的截图
	 */
	private Bitmap captureScreen(Activity activity) {
		View cv = activity.getWindow().getDecorView();
		// The drawing cache has to be enabled and built before getDrawingCache returns the decor
		// view's rendered pixels.
		cv.setDrawingCacheEnabled(true);
		cv.buildDrawingCache();
		Bitmap bmp = cv.getDrawingCache();
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is used as the status bar height, so the crop
		// starts just below the status bar.
		int statusBarHeight = frame.top;

		int width = ScreenUtils.getScreenWidth();
		int height = ScreenUtils.getScreenHeight();
		// Width and height are each clamped to the smaller of cache size and screen size, then the
		// status bar is subtracted from the height; for example, a 1080x2000 cache on a 1080x1920
		// screen with a 72 px bar gives a 1080x1848 crop starting at y=72.
		Bitmap bembp = Bitmap.createBitmap(bmp, 0,
				statusBarHeight, bmp.getWidth() < width ? bmp.getWidth() : width,
				(bmp.getHeight() < height ? bmp.getHeight() : height)
						- statusBarHeight);
		// The cache is released once the cropped bitmap has been created.
		cv.destroyDrawingCache();
		return bembp;
	}

	/**
	 * 绘制二维码图片
	 */
	@Override
	public Bitmap createQrCode(String address, int qrWidth, int qrHeight) {
		Bitmap bitmap = null;
		try {
			// A null or empty address gives a null bitmap; showAddress and showQrCode both leave
			// the image untouched when handed null.
			if (address == null || "".equals(address)) {
				return null;
			}
			// 生成二维矩阵,编码时指定大小
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// Level H error correction and a zero margin, so the pattern runs to the bitmap edges
			// with no quiet zone.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hints.put(EncodeHintType.MARGIN, 0);
			BitMatrix matrix = new QRCodeWriter().encode(address, BarcodeFormat.QR_CODE,
					qrWidth, qrHeight, hints);
			int width = qrWidth;
			int height = qrHeight;

			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[width * height];
			// Row-major copy of the matrix: pixel (x, y) lands at y * width + x, so with width 200
			// the module at (5, 2) goes to index 405.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}

				}
			}
			// RGB_565 is enough because only opaque black and white are written.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (WriterException e) {
			// On an encoding failure the exception is logged and the method returns null.
			Logger.logException(e);
		}
		return bitmap;
	}

	/**
	 * Writes the bitmap as a JPEG at quality 60 into a folder under the external storage root; the
	 * file name depends only on the upper-case coin type, so each save for the same coin replaces
	 * the previous file. Returns the compress result, or false on an IOException.
	 */
	public boolean saveBitmap(Context context, Bitmap bitmapData){
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "coinhub");
		if (!dir.exists()) {
			dir.mkdir();
		}
		String fileName = "Coinhub_" + ((OneOffAddressPresenter) getPresenter()).getCoinTypeUpper() + "_Deposit.jpg";
		File file = new File(dir, fileName);
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			boolean compressResult = bitmapData.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
			Uri uri = Uri.fromFile(file);
			// The scan broadcast is sent before the compress result is checked, so the file is
			// announced to the media scanner even when compress returned false.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			if (compressResult) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the stream on the path where an exception was thrown before the close inside
			// the try block.
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	private void saveQrImage() {
		String rwPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		// Without the permission the request is made with code 126, and nothing is saved on this
		// call.
		if (PermissionUtils.hasPermissions(this, new String[]{rwPermission})) {
			Bitmap viewBitmap = captureScreen(this);
			// A toast is shown only on success; a failed save gives no message.
			if (saveBitmap(this, viewBitmap)) {
				ToastUtils.showSystemShort(this, R.string.currency_deposit_saved);
			}
		} else {
			PermissionUtils.requestPermissions(this, 126, new String[]{rwPermission});
		}
	}

	/**
	 * Protected factory, so a subclass can override it to supply a different presenter.
	 */
	protected OneOffAddressPresenter newPresenter(){
		OneOffAddressPresenter presenter = new OneOffAddressPresenter();
		return presenter;
	}
	protected OneOffAddressPresenter.AddressView getPresenterView(){
		return this;
	}

	@Override
	public void showChainName(String name) {
		hintView.setText(name);
	}

	@Override
	public void showError() {
		// Only reveals the error panel; showAddress and showQrCode hide it again.
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void showAddress(OneOffAddress oneOffAddress, String tag, Bitmap bitmap) {
		errorLayout.setVisibility(View.GONE);
		addressView.setText(oneOffAddress.getAddress());
		// The creation date comes from the address's assignedAt value, formatted by DateUtils into
		// the localized template.
		addressCreateView.setText(String.format(this.getString(R.string.currency_deposit_address_create_date), DateUtils.formatDate(oneOffAddress.getAssignedAt())));
		if (bitmap != null) {
			qrCodeView.setImageBitmap(bitmap);
		}
		// The tag row is only ever made visible here, never hidden, so an empty tag leaves its
		// earlier visibility in place.
		if(!TextUtils.isEmpty(tag)){
			tagLayout.setVisibility(View.VISIBLE);
			tagView.setText(tag);
		}
		invalidAddressLayout.setVisibility(View.GONE);
		addressCreateView.setVisibility(View.VISIBLE);
		copyQrView.setVisibility(View.VISIBLE);
		addressView.setVisibility(View.VISIBLE);
		addressCopyView.setVisibility(View.VISIBLE);
	}
	@Override
	public void showQrCode(Bitmap bitmap) {
		errorLayout.setVisibility(View.GONE);
		if (bitmap != null) {
			qrCodeView.setImageBitmap(bitmap);
		}
		invalidAddressLayout.setVisibility(View.VISIBLE);
		addressCreateView.setVisibility(View.GONE);
		copyQrView.setVisibility(View.GONE);
		addressView.setVisibility(View.GONE);
		addressCopyView.setVisibility(View.GONE);
	}
	@Override
	public void showPlaceholder() {
		// Completes the title left blank in initViews, now with the coin type in upper case.
		String title = String.format(getResources().getString(R.string.currency_deposit_title),
				((OneOffAddressPresenter) getPresenter()).getCoinTypeUpper());
		collapsingToolbar.setTitle(title);
	}
}
