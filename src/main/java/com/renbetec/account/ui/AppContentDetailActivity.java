/*
 * Shows one content page fetched by id from the cloud service: its title becomes the toolbar
 * title, and its HTML body is rendered into a TextView with images and links. Rendering takes two
 * passes. The first parse counts each image, starts its async load and draws no images. Each
 * finished load, whether loaded or failed, lowers the counter, and when it reaches zero the stored
 * HTML is parsed again with drawables taken from imageCache. After each parse, linkifyUrls swaps
 * URL spans for spans that open the in-app web view.
 */
package com.renbetec.account.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.entity.CloudContentDetailBean;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.app.empty.EmptyMVPActivity;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.index.api.HbCloudService;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.RxTransformers;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AppContentDetailActivity extends EmptyMVPActivity {

    private TextView emptyText;
    private Toolbar toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);

        emptyText = (TextView) viewFinder.findView(R.id.empty_text);

        // A missing "contentId" extra falls back to 0, which is still sent as the request id.
        long pageId = getIntent().getLongExtra("contentId", 0);

        Map<String, Object> params = new HashMap<>();
        params.put("contentId", pageId);
        // The language sent is the stored locale header in lower case.
        params.put("lang", LocaleManager.getInstance().getStoredHeader().toLowerCase());
        ApiRequestFactory.createUserCenter(HbCloudService.class).getContentDetail(params)
                .compose(ApiRequestFactory.<CloudContentDetailBean>intStatusTransformer())
                .compose(RxTransformers.<CloudContentDetailBean>applyIoToMainWithLifecycle(this)).
                        subscribe(CallbackSubscriber.create((CloudContentDetailBean data) -> {

                            // An empty title leaves the toolbar as it is.
                            if(!TextUtils.isEmpty(data.getTitle())){
                                setupToolbar(toolbar,data.getTitle(),true);
                            }

                            if (!TextUtils.isEmpty(data.getContent())) {
                                // Kept for the second render pass that runs once all images
                                // finish.
                                this.contentHtml = data.getContent();
                                emptyText.setText(Html.fromHtml(data.getContent(), new Html.ImageGetter() {
                                            @Override
                                            public Drawable getDrawable(String source) {
                                                // Incremented before loadImage, so the count already
                                                // includes this image when its callback lowers it.
                                                // Returning null draws nothing for now.
                                                pendingImageCount.incrementAndGet();
                                                loadImage(source);
                                                return null;
                                            }
                                        },
                                        null));
                                linkifyUrls(this, emptyText);
                            }

                        }));
    }

    private AtomicInteger pendingImageCount = new AtomicInteger(0);
    /**
     * Keyed by image source URL; only loaded images are stored, so a failed image is still missing
     * in the second pass.
     */
    private HashMap<String, Drawable> imageCache = new HashMap();
    private String contentHtml;

    private void renderCachedContent() {
        // Runs when the counter reaches zero; sources with no cache entry again get null and are
        // left out.
        emptyText.setText(Html.fromHtml(contentHtml, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        return imageCache.get(source);
                    }
                },
                null));
        linkifyUrls(this, emptyText);
    }

    private void loadImage(String picPath) {
        // The source is parsed as a Uri and loaded without Picasso's memory cache into a new
        // BitmapTarget, which keeps the source as its cache key.
        Picasso.with(this).load(Uri.parse(picPath))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(new BitmapTarget(picPath));
    }

    /**
     * 将文本中的URL全部解析然后生成ClickableSpan
     */
    public void linkifyUrls(Context context, TextView textView) {
        // 首先设置，为了启动ClickableSpan的点击监听
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Text that is not Spannable is left with its original URL spans.
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            // Span positions are read from the original text before the copy's URL spans are removed.
            // Only URL spans are removed; other formatting spans stay.
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);

            // Spans are rebuilt on a copy, and the copy then replaces the TextView's text.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            for (URLSpan url : urlSpans) {
                style.removeSpan(url);
                UrlClickSpan myURLSpan = new UrlClickSpan(url.getURL(), context);
                // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at a span's end join the span, but
                // not text inserted at its start.
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(style);
        }
    }

    /**
     * Click span that opens its URL in WebViewActivity using the context it was given, here the
     * activity.
     */
    private static class UrlClickSpan extends ClickableSpan {
        private Context context;
        private String url;

        UrlClickSpan(String url, Context context) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {

            WebViewActivity.startWebView(context, url, null, null, false);
        }
    }

    private class BitmapTarget implements Target {

        private String imageUrl;

        public BitmapTarget(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            pendingImageCount.decrementAndGet();
            // A failed image still counts as finished, so the final render is not held back; it
            // just has no cache entry.
            if (pendingImageCount.get() == 0) {
                renderCachedContent();
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Images wider than the TextView are scaled to its width with their aspect kept: a
            // 1200x800 bitmap in a 600-pixel-wide view gets height 600*800/1200 = 400. Narrower
            // images keep their own size.
            if (width > emptyText.getWidth()) {
                int orig_width = width;
                width = emptyText.getWidth();
                height = width * height / orig_width;
            }

            drawable.setBounds(0, 0, width, height);
            // Cached before the decrement, so the final render already sees this image.
            imageCache.put(imageUrl, drawable);

            pendingImageCount.decrementAndGet();
            if (pendingImageCount.get() == 0) {
                renderCachedContent();
            }
        }
    }
}
