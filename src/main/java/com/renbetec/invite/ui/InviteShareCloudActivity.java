/*
 * Shows a full-screen poster carousel from which the user can save the selected poster to the
 * gallery or copy the invite link. `launch` always opens poster mode with the poster list.
 * `initViews` builds the invite URL from a fixed site address, the language header and the code,
 * and gives it to `CloudPosterAdapter`, which draws it as a QR code on each poster. Saving goes
 * from `savePoster` (needs a selection) to `saveWithPermission` (captures the selected layout) to
 * `saveBitmapToGallery` (writes a JPEG under DCIM, registers it and asks for a media scan). Both
 * buttons log a click through `InvitationTracker`.
 */
package com.renbetec.invite.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.image.ImageLoaderHelper;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.invite.analytics.InvitationTracker;
import com.renbetec.invite.bean.InvitePosterItem;
import com.renbetec.invite.presenter.InviteDefaultPresenter;
import com.renbetec.permission.PermissionUtils;
import com.renbetec.utils.BitmapUtils;
import com.renbetec.utils.FeatureFlags;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class InviteShareCloudActivity extends BaseActivity
    implements PermissionUtils.PermissionCallback, InviteDefaultPresenter.DefaultView {
  /**
   * Always true when started through `launch`, which is the only launcher here.
   */
  private boolean posterMode;
  private String inviteCode;
  private ArrayList<InvitePosterItem> posterUrls;
  private AdapterHorizontalScrollView posterScrollView;
  private CloudPosterAdapter posterAdapter;
  private Toolbar toolbar;
  private TextView saveButton;
  private TextView copyButton;
  private String shareUrl;

  @Override protected ActivityPresenter createPresenter() {
    return newPresenter();
  }

  @Override protected MvpView createView() {
    return getShareView();
  }

  /**
   * Unlike the other share screen, this launcher adds no new-task flag and no transition override.
   */
  public static void launch(Context context, String inviteCode,
      ArrayList<InvitePosterItem> posterUrls) {
    if (context != null) {
      Intent starter = new Intent(context, InviteShareCloudActivity.class);
      starter.putExtra("poster_boolean", true);
      starter.putExtra("invite_code", inviteCode);
      starter.putExtra("poster_urls", posterUrls);
      context.startActivity(starter);
    }
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_invite_share_cloud;
  }

  private void readIntentExtras() {
    Intent intent = getIntent();
    posterMode = intent.getBooleanExtra("poster_boolean", false);
    inviteCode = intent.getStringExtra("invite_code");
    posterUrls = (ArrayList<InvitePosterItem>) intent.getSerializableExtra("poster_urls");
  }

  @Override protected void initViews() {
    readIntentExtras();
    toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
    copyButton = (TextView) viewFinder.findView(R.id.invite_share_cloud_copy);
    saveButton = (TextView) viewFinder.findView(R.id.invite_share_cloud_save);
    // Site address, then the language header from `LocaleManager`, then the invite code as a query
    // parameter.
    shareUrl =
        "https://www.exchange.example/" + LocaleManager.getInstance().getLanguageHeader()
            + "/invite/?invite_code=" + inviteCode;
    if (posterMode) {
      posterScrollView = (AdapterHorizontalScrollView) viewFinder.findView(R.id.poster_sv);
      posterAdapter = new CloudPosterAdapter(this, posterUrls, shareUrl);
      posterScrollView.setAdapter(posterAdapter);
    }
  }

  @Override protected void initData() {
    toolbar.setNavigationOnClickListener(view -> finish());
    // The click is tracked even when saving is skipped or fails.
    saveButton.setOnClickListener(view -> {
      savePoster();
      InvitationTracker.trackClick(this, "save_image");
    });
    copyButton.setOnClickListener(v -> {
      // Builds the same string as `shareUrl` separately, so any change to the link format has to
      // be made in both places.
      String shareLink = "https://www.exchange.example/" + LocaleManager.getInstance().getLanguageHeader() +
          "/invite/?invite_code=" + inviteCode;
      ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
      // The link is used as both the clip label and its text.
      ClipData clip = ClipData.newPlainText(shareLink, shareLink);
      copy.setPrimaryClip(clip);
      ToastUtils.showSystemShort(this, R.string.currency_detail_notice_dialog_toast);
      InvitationTracker.trackClick(this, "copy_link");
    });
  }

  protected InviteDefaultPresenter newPresenter() {
    return new InviteDefaultPresenter();
  }

  protected InviteDefaultPresenter.DefaultView getShareView() {
    return this;
  }

  /**
   * Asks for a selection only in poster mode; otherwise it goes straight to the permission check.
   */
  public void savePoster() {
    if (posterMode && getSelectedPosterView() == null) {
      ToastUtils.showCustomLong(R.string.invite_share_select_a_poster);
      return;
    }
    saveWithPermission();
  }

  private void saveWithPermission() {
    // Without storage write permission this only requests it, with request code 126, and saves
    // nothing in this call.
    if (PermissionUtils.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
      View posterView = getSelectedPosterView();
      Bitmap bm = BitmapUtils.captureView(posterView);
      try {
        String fileName =
            new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + ".JPEG";
        saveBitmapToGallery(bm, fileName);
        // The success toast follows the save inside the `try`, so any exception, including the
        // wrapped I/O errors, skips it and is only logged.
        ToastUtils.showSystemShort(InviteShareCloudActivity.this, R.string.currency_deposit_saved);
      } catch (Exception ex) {
        Logger.logException(ex);
      } finally {
        // Recycled after the JPEG is written or after a failure; the bitmap is not used
        // afterwards.
        if (bm != null) {
          bm.recycle();
        }
      }
    } else {
      PermissionUtils.requestPermissions(this, 126,
          new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }
  }

  /**
   * Writes `bitmap` as a JPEG to the chosen path, replacing any existing file there. `MediaStore`
   * registration happens only when compression succeeds. I/O failures are rethrown unchecked for
   * the caller to catch.
   */
  public void saveBitmapToGallery(Bitmap bitmap, String title) {
    String path;
    // The target folder depends on the device brand
    if (Build.BRAND.equals("Xiaomi")) {
      path =
          Environment.getExternalStorageDirectory().getPath() + "/" + "DCIM/Camera/" + title;
    } else {
      path = Environment.getExternalStorageDirectory().getPath() + "/" + "DCIM/" + title;
    }
    File targetFile = new File(path);
    if (targetFile.exists()) {
      targetFile.delete();
    }
    try {
      FileOutputStream targetFileOut = new FileOutputStream(targetFile);
      try {
        // JPEG quality 90 on Android's 0–100 scale; a false result skips the flush and the
        // `MediaStore` insert.
        boolean pictureResult = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, targetFileOut);
        if (pictureResult) {
          targetFileOut.flush();
          targetFileOut.close();
          // Inserts the written file into the images store under `title`, with no description.
          MediaStore.Images.Media.insertImage(getContentResolver(), targetFile.getAbsolutePath(),
              title, null);
        }
      } finally {
        targetFileOut.close();
      }
    } catch (FileNotFoundException e) {
      // Wrapping keeps the method free of checked exceptions; the `catch (Exception)` in
      // `saveWithPermission` logs these.
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    // The scan broadcast is sent whenever the write above does not throw.
    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
  }

  /**
   * Same rules as the other share screen: it returns the share layout of the first checked holder,
   * or null in non-poster mode, with no adapter or holders, or with nothing checked.
   */
  private View getSelectedPosterView() {
    if (!posterMode) {
      return null;
    }
    if (this.posterAdapter == null || FeatureFlags.isEmpty(posterAdapter.holders)) {
      return null;
    }
    for (CloudPosterAdapter.CloudPosterViewHolder holder : this.posterAdapter.holders) {
      if (holder.checkedPoster.isChecked()) {
        return holder.shareLayout;
      }
    }
    return null;
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
  }

  /**
   * Like the other share screen's poster adapter, but it sizes each new item to a share of the
   * screen and shows the poster title.
   */
  static class CloudPosterAdapter extends BaseAdapter implements View.OnClickListener {
    Context context;
    List<InvitePosterItem> posters;
    List<CloudPosterViewHolder> holders;
    ImageLoaderHelper imageLoader;
    String shareUrl;

    @Override public Object getItem(int position) {
      return getPosterItem(position);
    }

    CloudPosterAdapter(Context context, ArrayList<InvitePosterItem> posters,
        String shareUrl) {
      this.holders = new ArrayList<>();
      this.context = context;
      this.posters = posters;
      this.imageLoader = ImageLoaderHelper.getInstance();
      this.shareUrl = shareUrl;
    }

    @Override public int getCount() {
      return FeatureFlags.isEmpty(posters) ? 0 : posters.size();
    }

    public InvitePosterItem getPosterItem(int position) {
      return posters.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View view, ViewGroup parent) {
      CloudPosterViewHolder holder;
      if (view == null) {
        view = LayoutInflater.from(this.context)
            .inflate(R.layout.item_share_poster, parent, false);
        // Sized only when inflated, so reused views keep their size. For example, a 1080 × 1920
        // screen gives 1080 × 0.83 = 896.4, cast to 896 wide, and 1920 × 0.7 = 1344 high.
        view.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth() * 0.83);
        view.getLayoutParams().height = (int) (ScreenUtils.getScreenHeight() * 0.7);
        holder = new CloudPosterViewHolder(view);
        view.setTag(holder);
      } else {
        holder = (CloudPosterViewHolder) view.getTag();
      }
      holder.titleText.setText(posters.get(position).getTitle());
      this.imageLoader.display(holder.posterImage, posters.get(position).getImg());
      try {
        Bitmap bitmap = BitmapUtils.createQrCode(shareUrl, HuobiApplication.getInstance2().getResources().
            getDimensionPixelSize(R.dimen.invite_share_post_qr_image_size));
        holder.qrCodeImage.setImageBitmap(bitmap);
        // A holder joins `holders` only after its QR code is made, so a poster whose QR code fails
        // can never be selected or saved.
        holders.add(holder);
      } catch (WriterException e) {
        Logger.logException(e);
      }
      return view;
    }

    // Only one poster can be selected at a time; a second tap deselects it
    @Override public void onClick(View v) {
      // The tapped holder flips its state and all others are unchecked, and the QR layout is shown
      // only for the checked one, so the captured poster contains the code.
      for (CloudPosterViewHolder h : holders) {
        h.itemView.setOnClickListener(null);
        boolean checked;
        if (v == h.itemView) {
          checked = !h.posterFrame.isChecked();
          h.posterFrame.setChecked(checked);
          h.checkedPoster.setChecked(checked);
        } else {
          checked = false;
          h.posterFrame.setChecked(false);
          h.checkedPoster.setChecked(false);
        }
        h.itemView.setOnClickListener(this);
        ViewUtils.setVisibleOrGone(h.qrLayout, checked);
      }
    }

    /**
     * `checkedPoster` is the flag `getSelectedPosterView` reads, and `posterFrame` mirrors it.
     * Both start unchecked, and the adapter receives every item click.
     */
    class CloudPosterViewHolder {
      View itemView;
      ImageView posterImage;
      CheckBox posterFrame;
      CheckBox checkedPoster;
      TextView titleText;
      View shareLayout;
      View qrLayout;
      ImageView qrCodeImage;

      CloudPosterViewHolder(View itemView) {
        this.itemView = itemView;
        this.posterImage = (ImageView) itemView.findViewById(R.id.poster_image);
        this.posterFrame = (CheckBox) itemView.findViewById(R.id.poster_frame);
        this.checkedPoster = (CheckBox) itemView.findViewById(R.id.checked_poster);
        this.titleText = (TextView) itemView.findViewById(R.id.invite_share_cloud_title);
        this.posterFrame.setChecked(false);
        this.checkedPoster.setChecked(false);
        this.shareLayout = itemView.findViewById(R.id.share_layout);
        this.qrLayout = itemView.findViewById(R.id.qr_layout);
        this.qrCodeImage = (ImageView) itemView.findViewById(R.id.qr_code_image);
        itemView.setOnClickListener(CloudPosterAdapter.this);
      }
    }
  }
}
