/*
 * Binds one contact entry to a row layout and handles taps on it. The row name is picked from a
 * per-language map, and the entry type chooses how the row looks and acts. Type 1 shows an image
 * with a save button. Type 2 opens its decoded value as a link. Type 3 shows its value and opens
 * it as a mailto address, copying it to the clipboard if that fails. Saving first checks
 * storage-write permission, then loads the bitmap through Picasso, writes it as a JPEG file and
 * asks the media scanner to index it.
 */
package com.renbetec.activity.contactus;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.activity.contactus.bean.SNSBean;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.account.tracking.ClickTracker;
import com.renbetec.utils.BitmapUtils;
import com.renbetec.utils.ShareImageFiles;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.permission.PermissionUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.net.URLDecoder;
import java.util.Map;

public class ContactUsItemDelegate implements RecyclerItem<SNSBean.SNSItem> {

    /** Picasso keeps a target only weakly: the image being saved is held here until it loads. */
    private Target saveTarget;

    @Override
    public int getLayoutId() {
        return R.layout.contact_us_item_layout;
    }

    @Override
    public void bindView(final EasyViewHolder holder, int position, final SNSBean.SNSItem item, ViewGroup parent) {
        final Context context = holder.itemView.getContext();
        ViewCache helper = holder.getHelper();
        ImageView icon = helper.findImageView(R.id.contactUsIcon);
        TextView name = helper.findTextView(R.id.contactUsName);
        ImageView image = helper.findImageView(R.id.contactUsImage);
        TextView imageTips = helper.findTextView(R.id.contactUsImageTips);
        TextView imageBtn = helper.findTextView(R.id.contactUsImageBtn);
        ImageView arrow = helper.findImageView(R.id.contactUsArrow);
        TextView tips = helper.findTextView(R.id.contactUsTips);
        String media = null;

        // The icon is loaded for every type, before the type switch.
        Picasso.with(context).load(item.getIcon()).into(icon);

        Map<String, String> nameMap = item.getNames();
        if (nameMap != null) {
            // The current language header is tried first, then the key "en-us" (the lowercased
            // literal). If neither key exists, the name view is left unchanged and media stays
            // null.
            media = nameMap.get(LocaleManager.getInstance().getLanguageHeader());
            if (media == null) {
                media = nameMap.get("en-US".toLowerCase());
            }
            if (media != null) {
                name.setText(media);
            }
        }

        // Copied into a final local so the click lambdas can capture it. It may be null when no
        // name was found.
        final String clickName = media;
        // Rows are recycled, so any row listener from an earlier bind is cleared here. Only types
        // 2 and 3 set a new one.
        holder.itemView.setOnClickListener(null);
        switch (item.getType()) {
            case 1:
                // For type 1 the value is used as an image URL. The image replaces the arrow and
                // tips, and the save button and its tips are shown.
                Picasso.with(context).load(item.getValue()).into(image);
                image.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.INVISIBLE);
                imageBtn.setVisibility(View.VISIBLE);
                imageTips.setVisibility(View.VISIBLE);
                tips.setVisibility(View.GONE);

                imageBtn.setText(context.getResources().getString(R.string.me_contactus_weixin_click_btn));
                imageBtn.setOnClickListener( v -> {
                    saveImageWithPermission(context, item.getValue());

                    ClickTracker.trackContactMediaClick(context, clickName);
                });

                // The tips string is formatted with the row name, so it is set only when a name
                // was found; otherwise the earlier text stays.
                if (!TextUtils.isEmpty(media)) {
                    imageTips.setText(context.getResources().getString(R.string.me_contactus_weixin_click_tips, media));
                }
                break;
            case 2:
                // For type 2 the value is URL-decoded before parsing. If parsing fails or no
                // activity can handle the link, the exception is only logged.
                holder.itemView.setOnClickListener( v -> {

                    ClickTracker.trackContactMediaClick(context, clickName);

                    try {
                        context.startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(URLDecoder.decode(item.getValue()))));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                });

                tips.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
                imageBtn.setVisibility(View.GONE);
                imageTips.setVisibility(View.GONE);
                break;
            case 3:
                tips.setText(item.getValue());
                tips.setVisibility(View.VISIBLE);
                // For type 3 the click is tracked, then the decoded value is opened as a mailto
                // URI. On any failure, such as no mail app, the raw undecoded value is copied to
                // the clipboard and a copied toast is shown.
                holder.itemView.setOnClickListener( v -> {
                    ClickTracker.trackContactMediaClick(context, clickName);

                    try {
                        context.startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("mailto:" + URLDecoder.decode(item.getValue()))));
                    } catch (Exception e) {
                        Logger.logException(e);
                        ClipboardManager clipboard = (ClipboardManager)
                                context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Label", item.getValue());
                        clipboard.setPrimaryClip(clip);

                        ToastUtils.showSystemShort(R.string.cloud_dw_copyed);
                    }
                });
                image.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
                imageBtn.setVisibility(View.GONE);
                imageTips.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void saveImageWithPermission(Context context, String url) {
        // When the permission is missing, this only requests it with code 126 and returns. Nothing
        // is saved until a later tap with the permission granted.
        if (PermissionUtils.
                hasPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            saveImage(context, url);
        } else {
            PermissionUtils.requestPermissions(context, 126,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    private void saveImage(final Context context, String url) {
        // Each call replaces saveTarget, so only the most recent save keeps its target held. An
        // earlier unfinished save can lose its target.
        Picasso.with(context).load(url).into(saveTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The file path is built first, then the bitmap is compressed into it as a JPEG.
                // Both the returned path and the target are logged so they can be compared.
                String target = ShareImageFiles.buildShareImagePath(null, true);
                String path = BitmapUtils.saveBitmapToFile(bitmap, Bitmap.CompressFormat.JPEG,
                        new File(target));
                Logger.debug(ContactUsItemDelegate.class.getSimpleName(),
                        "path = " + path + "; target = " + target);

                // The scan lets other apps find the new file. Its completion callback does
                // nothing, and the success toast is shown without waiting for it.
                MediaScannerConnection.scanFile(context, new String[]{target},
                        null, (path1, uri) -> {
                });

                ToastUtils.showSystemShort(context.getResources().
                        getString(R.string.me_save_success));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }
}
