/*
 * Shows a share sheet that sends an invite either as a link or as a poster the user picks. The two
 * launchers put the mode flag, invite code and poster list into the intent. `initViews` reads
 * them, builds the share URL, shows the poster carousel only in poster mode, plays the entry
 * animations and fills a platform grid. Picking a platform either hands the link to
 * `HBShareHelper` or saves the checked poster's layout as a PNG and shares that file. Share
 * results come in over EventBus and are shown as a toast on the next `onResume`, and `finish`
 * waits for the exit animation.
 */
package com.renbetec.invite.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.image.ImageLoaderHelper;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ConvertUtils;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.constants.ApiConstants;
import com.renbetec.invite.bean.InvitePosterItem;
import com.renbetec.invite.bean.InviteSharePlatformItem;
import com.renbetec.invite.presenter.InviteDefaultPresenter;
import com.renbetec.permission.PermissionUtils;
import com.renbetec.social.share.HBShareHelper;
import com.renbetec.social.share.event.ShareBusEvent;
import com.renbetec.utils.BitmapUtils;
import com.renbetec.utils.FeatureFlags;
import com.renbetec.view.RealEasyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteShareActivity extends BaseActivity
    implements View.OnClickListener, PermissionUtils.PermissionCallback,
    InviteSharePlatformItem.OnPlatformSelectedListener, InviteDefaultPresenter.DefaultView {
  /**
   * Set by the launcher and fixed for the activity's life; it decides poster layout visibility,
   * the intro text, whether `posterAdapter` exists and which share path runs.
   */
  private boolean posterMode;
  private String inviteCode;
  /**
   * Null when started through `launch`, which never writes this extra; it is only used in poster
   * mode, where the adapter is built.
   */
  private ArrayList<InvitePosterItem> posterUrls;
  private RealEasyRecyclerView platformList;
  private AdapterHorizontalScrollView posterScrollView;
  private PosterAdapter posterAdapter;
  private HBShareHelper shareHelper;
  /**
   * Holds the latest bus event until `onResume` shows it and clears it, so each result is toasted
   * at most once.
   */
  private ShareBusEvent shareEvent;
  private String shareText;
  /**
   * Path of the last saved poster PNG; reset to null when saving throws.
   */
  private String posterPath;
  private String shareUrl;

  @Override protected ActivityPresenter createPresenter() {
    return newPresenter();
  }

  @Override protected MvpView createView() {
    return getShareView();
  }

  /**
   * A non-Activity context gets `FLAG_ACTIVITY_NEW_TASK` because Android needs it to start an
   * activity outside an activity task; `overridePendingTransition(0, 0)` turns off the window
   * transition so only this screen's own animations play.
   */
  public static void launchWithPosters(Context context, String inviteCode,
      ArrayList<InvitePosterItem> posterUrls) {
    if (context != null) {
      Intent starter = new Intent(context, InviteShareActivity.class);
      if (!(context instanceof Activity)) {
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      starter.putExtra("poster_boolean", true);
      starter.putExtra("invite_code", inviteCode);
      starter.putExtra("poster_urls", posterUrls);
      context.startActivity(starter);
      if (context instanceof Activity) {
        Activity activity = (Activity) context;
        activity.overridePendingTransition(0, 0);
      }
    }
  }

  /**
   * Link-only variant: poster mode is false and no poster list is sent.
   */
  public static void launch(Context context, String inviteCode) {
    if (context != null) {
      Intent starter = new Intent(context, InviteShareActivity.class);
      if (!(context instanceof Activity)) {
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      starter.putExtra("poster_boolean", false);
      starter.putExtra("invite_code", inviteCode);
      context.startActivity(starter);
      if (context instanceof Activity) {
        Activity activity = (Activity) context;
        activity.overridePendingTransition(0, 0);
      }
    }
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_invite_share;
  }

  /**
   * These extra keys must match the ones written by both launchers; the poster list is cast
   * without a check to the type `launchWithPosters` stores.
   */
  private void readIntentExtras() {
    Intent intent = getIntent();
    posterMode = intent.getBooleanExtra("poster_boolean", false);
    inviteCode = intent.getStringExtra("invite_code");
    posterUrls = (ArrayList<InvitePosterItem>) intent.getSerializableExtra("poster_urls");
  }

  @Override protected void onDestroy() {
    // Matches the register call in initViews.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Subscribe(threadMode = ThreadMode.MAIN) @Keep public void onShareEvent(ShareBusEvent e) {
    shareEvent = e;
  }

  @Override protected void onResume() {
    super.onResume();
    if (shareEvent != null) {
      // An empty or null message clears the event without a toast.
      if (!TextUtils.isEmpty(shareEvent.buildMessage())) {
        ToastUtils.showSystemLong(shareEvent.buildMessage());
      }
      shareEvent = null;
    }
  }

  @Override protected void initViews() {
    hideStatusBarView();
    // Must run before anything below reads `posterMode` or `inviteCode`.
    readIntentExtras();
    EventBus.getDefault().register(this);
    // A tap on the root container, outside the sheet's own views, closes the screen through the
    // animated `finish`.
    viewFinder.findView(R.id.root_container).setOnClickListener(view -> finish());
    platformList = (RealEasyRecyclerView) viewFinder.findView(R.id.id_invite_share_platform_recyclerView);
    platformList.setLayoutManager(new GridLayoutManager(this, 4));
    ViewUtils.setVisibleOrGone(viewFinder.findView(R.id.poster_layout), posterMode);
    TextView introText = (TextView) viewFinder.findView(R.id.share_intro_text);
    introText.setText(posterMode ? R.string.invite_share_poster_tips : R.string.invite_share_link_tips);
    // Plain concatenation, so a null invite code adds the text "null" to the prefix.
    shareUrl = ApiConstants.INVITE_LINK_PREFIX + inviteCode;
    if (posterMode) {
      posterScrollView = (AdapterHorizontalScrollView) viewFinder.findView(R.id.poster_sv);
      posterAdapter = new PosterAdapter(this, posterUrls, shareUrl);
      posterScrollView.setAdapter(posterAdapter);
    }
    // The listener removes itself on its first call, so the fade-in and slide-up start once, on
    // the first frame after layout. Returning true lets that frame draw.
    viewFinder.findView(R.id.root_container)
        .getViewTreeObserver()
        .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
          @Override public boolean onPreDraw() {
            viewFinder.findView(R.id.root_container)
                .getViewTreeObserver()
                .removeOnPreDrawListener(this);
            Animation fadeInAnim = AnimationUtils.loadAnimation(InviteShareActivity.this, android.R.anim.fade_in);
            viewFinder.findView(R.id.bg_frame).startAnimation(fadeInAnim);
            Animation slideUpAnim =
                AnimationUtils.loadAnimation(InviteShareActivity.this, R.anim.anim_enter_from_bottom);
            viewFinder.findView(R.id.share_container).startAnimation(slideUpAnim);
            return true;
          }
        });
    setupPlatforms();
  }

  /**
   * List order is grid order; with four columns the fifth platform wraps to a second row. Each
   * item reports taps back through `onPlatformSelected`.
   */
  private void setupPlatforms() {
    List<ViewHandlerNamed> platformData = new ArrayList<>();
    platformData.add(new InviteSharePlatformItem(HBShareHelper.Platform.TYPE_WECHAT,
        R.drawable.invite_wechat_btn, getString(R.string.ssdk_wechat), this));
    platformData.add(new InviteSharePlatformItem(HBShareHelper.Platform.TYPE_WECHAT_MOMENTS,
        R.drawable.invite_friend_circle_btn, getString(R.string.ssdk_wechatmoments),
        this));
    platformData.add(new InviteSharePlatformItem(HBShareHelper.Platform.TYPE_TWITTER,
        R.drawable.invite_twitter_btn, getString(R.string.ssdk_twitter), this));
    platformData.add(new InviteSharePlatformItem(HBShareHelper.Platform.TYPE_FACEBOOK,
        R.drawable.invite_fb_btn, getString(R.string.ssdk_facebook), this));
    platformData.add(new InviteSharePlatformItem(HBShareHelper.Platform.TYPE_TELEGRAM,
        R.drawable.invite_telegram_btn, getString(R.string.ssdk_telegram), this));
    platformList.setData(platformData);
  }

  @Override protected void initData() {
    viewFinder.findView(R.id.id_invite_share_cancel_btn).setOnClickListener(this);
  }

  protected InviteDefaultPresenter newPresenter() {
    return new InviteDefaultPresenter();
  }

  protected InviteDefaultPresenter.DefaultView getShareView() {
    return this;
  }

  @Override public void onPlatformSelected(HBShareHelper.Platform platform) {
    String shareTitle = getString(R.string.huobi_app_name);
    shareText = getString(R.string.invite_share_text_content);
    // In poster mode nothing happens without a checked poster: a toast is shown and no helper is
    // created.
    if (posterMode && getSelectedPosterView() == null) {
      ToastUtils.showCustomLong(R.string.invite_share_select_a_poster);
      return;
    }
    // A new helper for each selection, kept in the field so `onActivityResult` can pass results to
    // it.
    shareHelper = new HBShareHelper(this, platform);
    if (posterMode) {
      sharePoster();
    } else {
      shareHelper.shareLink(shareTitle, shareText, shareUrl);
    }
  }

  private void sharePoster() {
    // Without storage write permission this call only requests it, with request code 126, and
    // shares nothing.
    if (PermissionUtils.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
      View posterView = getSelectedPosterView();
      // Renders the selected poster's share layout, including its QR overlay, into a bitmap.
      Bitmap bitmapImage = BitmapUtils.captureView(posterView);
      try {
        posterPath = BitmapUtils.saveBitmapToFile(bitmapImage, Bitmap.CompressFormat.PNG,
            ConvertUtils.createFileName(Bitmap.CompressFormat.PNG.name()));
      } catch (Exception ex) {
        Logger.logException(ex);
        posterPath = null;
        return;
      } finally {
        if (bitmapImage != null) {
          bitmapImage.recycle();
        }
      }
      // `shareText` was set in `onPlatformSelected` just before this call.
      shareHelper.shareImage(shareText, posterPath);
    } else {
      PermissionUtils.requestPermissions(this, 126,
          new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.id_invite_share_cancel_btn:
        finish();
        break;
      default:
        break;
    }
  }

  /**
   * Every close goes through here: the background fades out and the sheet slides down.
   * `super.finish()` runs only in `onAnimationEnd`, so the activity stays open until the slide
   * finishes.
   */
  @Override public void finish() {
    Animation fadeOutAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    viewFinder.findView(R.id.bg_frame).startAnimation(fadeOutAnim);
    Animation slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.anim_exit_from_bottom);
    slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
      }

      @Override public void onAnimationEnd(Animation animation) {
        // Close only once the exit animation has played
        InviteShareActivity.super.finish();
        InviteShareActivity.this.overridePendingTransition(0, 0);
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    });
    viewFinder.findView(R.id.share_container).startAnimation(slideDownAnim);
  }

  /**
   * Results go to the most recent helper; before any platform is picked it is null and nothing is
   * forwarded.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (shareHelper != null) {
      shareHelper.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Returns the share layout of the first holder whose `checkedPoster` is checked. It returns null
   * in link mode, when there is no adapter, when there are no holders, or when nothing is checked.
   */
  private View getSelectedPosterView() {
    if (!posterMode) {
      return null;
    }
    if (posterAdapter == null || FeatureFlags.isEmpty(posterAdapter.holders)) {
      return null;
    }
    for (PosterAdapter.PosterViewHolder holder : posterAdapter.holders) {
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
   * Feeds the poster carousel. `holders` gathers the bound view holders that the click handler and
   * `getSelectedPosterView` go through.
   */
  static class PosterAdapter extends BaseAdapter implements View.OnClickListener {
    Context context;
    List<InvitePosterItem> posters;
    List<PosterViewHolder> holders;
    ImageLoaderHelper imageLoader;
    String shareUrl;

    @Override public Object getItem(int position) {
      return getPosterItem(position);
    }

    PosterAdapter(Context context, ArrayList<InvitePosterItem> posters, String shareUrl) {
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

    /**
     * The view holder is reused through the view tag. Each bind loads the poster image and draws a
     * QR code of `shareUrl`. A holder is added to `holders` only when the QR code is made, so a
     * `WriterException` leaves that poster out of selection.
     */
    @Override public View getView(int position, View view, ViewGroup parent) {
      PosterViewHolder holder;
      if (view == null) {
        view = LayoutInflater.from(this.context).inflate(R.layout.item_share_poster, parent, false);
        holder = new PosterViewHolder(view);
        view.setTag(holder);
      } else {
        holder = (PosterViewHolder) view.getTag();
      }
      this.imageLoader.display(holder.posterImage, posters.get(position).getImg());
      try {
        Bitmap bitmap = BitmapUtils.createQrCode(shareUrl, HuobiApplication.getInstance2().getResources().
            getDimensionPixelSize(R.dimen.invite_share_post_qr_image_size));
        holder.qrCodeImage.setImageBitmap(bitmap);
        holders.add(holder);
      } catch (WriterException e) {
        Logger.logException(e);
      }
      return view;
    }

    // Only one poster can be selected at a time; a second tap deselects it
    @Override public void onClick(View v) {
      boolean checked;
      // The tapped holder's checked state is flipped and every other holder is cleared. For
      // example, with three posters, tapping the second checks it; tapping it again leaves all
      // three unchecked.
      for (PosterViewHolder h : holders) {
        h.itemView.setOnClickListener(null);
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
        // Only the checked poster shows its QR layout, so the captured image carries the QR code.
        ViewUtils.setVisibleOrGone(h.qrLayout, checked);
      }
    }

    /**
     * The two checkboxes are kept in step. `posterFrame` drives the frame, and `checkedPoster` is
     * what `getSelectedPosterView` reads. Both start unchecked and the adapter handles the item
     * clicks.
     */
    class PosterViewHolder {
      View itemView;
      ImageView posterImage;
      CheckBox posterFrame;
      CheckBox checkedPoster;
      View shareLayout;
      View qrLayout;
      ImageView qrCodeImage;

      PosterViewHolder(View itemView) {
        this.itemView = itemView;
        this.posterImage = (ImageView) itemView.findViewById(R.id.poster_image);
        this.posterFrame = (CheckBox) itemView.findViewById(R.id.poster_frame);
        this.checkedPoster = (CheckBox) itemView.findViewById(R.id.checked_poster);
        this.posterFrame.setChecked(false);
        this.checkedPoster.setChecked(false);
        this.shareLayout = itemView.findViewById(R.id.share_layout);
        this.qrLayout = itemView.findViewById(R.id.qr_layout);
        this.qrCodeImage = (ImageView) itemView.findViewById(R.id.qr_code_image);
        itemView.setOnClickListener(PosterAdapter.this);
      }
    }
  }
}
