/*
 * Drives a WebView page. On attach it sends logged-out users of login-required pages to login,
 * installs the page and chrome clients, sets the user agent and loads the configured URL with a
 * locale header, cookies or POST data. The inner page client steers navigation: it can finish the
 * activity, open an external URI or redirect to login. It also reports SSL and load errors, passes
 * the account token to pages on the app host, and keeps the close button in step with back
 * history. File inputs go from the chrome client to FileChooser, which starts a pick or capture
 * activity and gets the result back through onActivityResult.
 */
package com.renbetec.webview.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.app.device.DeviceInfo;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.UserAgentUtils;
import com.renbetec.constants.ApiConstants;
import com.renbetec.constants.UriUtils;
import com.renbetec.lifecycle.AppLifecycleTracker;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.bean.WebTarget;
import com.renbetec.login.nav.LoginNavigator;
import com.renbetec.permission.PermissionUtils;
import com.renbetec.utils.ChannelUtils;
import com.renbetec.utils.ContextUtils;
import com.renbetec.utils.NightModeManager;
import com.renbetec.utils.StringUtils;
import com.renbetec.webview.ui.WebViewPage;

import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;


public class WebViewPresenter extends BasePresenter<WebViewPage> {


    /**
     * One instance serves every page of this presenter; getWebViewClient hands out this same
     * object.
     */
    private PageClient webViewClient = new PageClient();

    /**
     * Replaced on each file request, so only the latest chooser gets results routed by
     * onActivityResult.
     */
    private FileChooser fileChooser;

    /**
     * Set only by markNeedsReload and cleared by onResume when the lifecycle tracker reports a
     * login is needed.
     */
    private boolean needsReload = false;

    @Override
    public void attach(BaseCoreActivity activity, final WebViewPage page) {
        super.attach(activity, page);
        // A login-required page with no logged-in account never builds its WebView. It opens login
        // with a WebTarget carrying the URL and redirect, then finishes and returns before any
        // client is installed.
        if (requiresLogin && !AccountHelper.getInstance().isLogin()) {
            LoginNavigator.openLogin(getActivity(), new WebTarget("", url, redirectUrl, requiresLogin));
            getActivity().finish();
            return;
        }
        getView().getWebView().setWebViewClient(getWebViewClient());
        getView().getWebView().setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // A preset title wins over whatever title the page reports.
                if (!TextUtils.isEmpty(pageTitle)) {
                    getView().getTitleView().setText(pageTitle);
                } else {
                    getView().getTitleView().setText(webView.getTitle());
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> callback, FileChooserParams params) {
                String[] acceptTypes = params.getAcceptTypes();
                String uploadType = "";
                for (int i = 0; i < acceptTypes.length; i++) {
                    if (acceptTypes[i] == null || acceptTypes[i].length() == 0) {
                        continue;
                    }
                    uploadType += acceptTypes[i] + ";";
                }
                if (uploadType.length() == 0) {
                    uploadType = "*/*";
                }

                // Adapts the single-Uri chooser result to the array the WebView expects: null
                // stays null, and a Uri becomes a one-element array.
                openFileChooser(new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object result) {
                        deliverUri((Uri) result);
                    }

                    public void deliverUri(Uri result) {
                        Uri[] uris = null;
                        if (result != null) {
                            uris = new Uri[1];
                            uris[0] = result;
                        }
                        callback.onReceiveValue(uris);
                    }
                }, uploadType, "filesystem");

                // Returning true tells the WebView that this code now owns the callback and will
                // call it.
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                // The page is cast to Fragment because results must come back through its
                // startActivityForResult.
                fileChooser = new FileChooser((Fragment) page);
                if (PermissionUtils.hasPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    fileChooser.openChooser(callback, acceptType, capture);
                } else {
                    // Without permissions, the request ends at once. onResult with code 0
                    // (RESULT_CANCELED) and no pending fallback hands null to the callback, so the
                    // WebView gets null before permissions are requested, and the user must pick
                    // again afterwards.
                    fileChooser.setCallback(callback);
                    fileChooser.onResult(0, null);
                    PermissionUtils.requestPermissions(activity, 0, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
            }
        });
        setUserAgent();
        webView.setJavaScriptCanOpenWindowsAutomatically(true);// Chrome开启window.open支持
        webView.setLoadWithOverviewMode(true);
        loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10000 belongs to the file chooser; a null chooser means no file
        // request was made.
        if (requestCode == FileChooser.ATTACHMENT_TYPE && fileChooser != null) {
            fileChooser.onResult(resultCode, data);
        }
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setUserAgent() {
        // Builds on the WebView's current agent string, so calling this repeatedly would stack the
        // additions.
        webView.setUserAgentString(UserAgentUtils.buildUserAgent(webView.getUserAgentString()));
    }

    /**
     * Marked Lollipop-only because cookie sync calls setAcceptThirdPartyCookies, which that level
     * introduced.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void loadUrl(String url) {
        boolean isNightMode = NightModeManager.getInstance().isNightMode();
        String agent = String.format("UserAgent=%s&version=%s&deviceId=%s&locale=%s&appversion=%s&isnight=%s",
                StringUtils.encode("M:huobiapp:phone:" + "android"),
                StringUtils.encode(String.valueOf(20001)),
                StringUtils.encode(DeviceInfo.getHashedDeviceId()),
                StringUtils.encode(ContextUtils.getLocaleString()),
                StringUtils.encode(String.valueOf(20001)),
                StringUtils.encode(String.valueOf(isNightMode ? 1 : 0)));
        // History is cleared before each load so back navigation cannot return to pages from
        // before a reload or retry.
        getView().getWebView().clearHistory();
        showLoading();
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", LocaleManager.getInstance().getStoredHeader());
        if (requiresLogin) {
            // Cookies must be in the CookieManager before the request starts, or the first page
            // loads without them.
            syncCookies(getActivity(), url);
        }
        // A POST load sends postData as the body and does not carry the Accept-Language header
        // built above.
        if (usePost) {
            getView().getWebView().postUrl(url, postData.getBytes());
        } else {
            getView().getWebView().loadUrl(url, headers);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void syncCookies(Context context, String url) {
        // Only URLs containing the API host marker get account cookies. Null and any other host
        // return without touching the CookieManager.
        if (url == null || !url.contains(ApiConstants.HOST_MARKER)) {
            return;
        }
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        if (android.os.Build.VERSION.SDK_INT > 19) {
            //设置第三方cookies为可接收状态
            CookieManager.getInstance().setAcceptThirdPartyCookies(getView().getWebView(), true);
        }
        List<Cookie> cookies = com.renbetec.login.usercenter.navigation.LoginNavigator.getInstance().getCookies();
        // Each cookie is set as a bare name=value pair on one domain, chosen by whether the URL
        // contains the secure host marker.
        if (url.contains(ApiConstants.SECURE_HOST_MARKER)) {
            for (Cookie cookie : cookies) {
                String cookieString = cookie.name() + "=" + cookie.value();
                cookieManager.setCookie(ApiConstants.COOKIE_DOMAIN, cookieString);
            }
        } else {
            for (Cookie cookie : cookies) {
                String cookieString = cookie.name() + "=" + cookie.value();
                cookieManager.setCookie(ApiConstants.COOKIE_DOMAIN_ALT, cookieString);
            }
        }
        // Below API 21 the legacy sync manager writes cookies out; from 21 on, CookieManager.flush
        // does it.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    public void reload() {
        loadUrl(url);
    }

    public void markNeedsReload() {
        // Only login-required pages are ever flagged, and the flag is set once until onResume
        // clears it.
        if (requiresLogin && !needsReload) {
            needsReload = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Going back leaves at least one page behind it, so the close button is shown to let the
        // user leave at once.
        if (getView().getWebView() != null && getView().getWebView().canGoBack()) {
            getView().getWebView().goBack();
            getView().getCloseView().setVisibility(View.VISIBLE);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onRetry() {
        loadUrl(url);
    }

    @Override
    public void onClose() {
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the lifecycle tracker wants a login, the flag is cleared. Otherwise a login-required
        // page with no account closes itself, and a fresh reload is flagged.
        if (requiresLogin && AppLifecycleTracker.getInstance().needsLogin(getActivity())) {
            needsReload = false;
        } else {
            if (requiresLogin && !AccountHelper.getInstance().isLogin()) {
                getActivity().finish();
            }
            markNeedsReload();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getView().getWebView() != null) {
            getView().getWebView().onPause();
            // Clearing history on pause means back after resuming leaves the activity instead of
            // walking old pages.
            getView().getWebView().clearHistory();

        }
    }

    private class PageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Brings the WebView back into view when a load starts, replacing the refresh layout
            // from an earlier error.
            getView().showWebView();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            boolean override = true;
            try {
                // The decoded form is used only to read appCallback. Every prefix check below
                // looks at the raw URL.
                Uri uri = Uri.parse(URLDecoder.decode(url, "utf-8"));
                String callback = uri.getQueryParameter("appCallback");
                if (!TextUtils.isEmpty(callback) && callback.equals("finish")) {
                    getActivity().finish();
                    override = true;
                } else if (url.startsWith("hbc://?callback=finish")) {
                    getActivity().finish();
                    override = true;
                } else if (url.startsWith("huobiapp://?action=openbrowser")) {
                    URI uri2;
                    // java.net.URI throws on malformed input. The catch below then returns false,
                    // and the WebView tries to load the URL itself.
                    uri2 = new URI(url);
                    String query = uri2.getQuery();
                    Map<String, String> map = StringUtils.parseQuery(query);
                    String address = StringUtils.getParam(map, "url");
                    // An empty or missing url parameter keeps the activity open and still blocks
                    // the load.
                    if (address != null && !address.equals("")) {
                        UriUtils.openUri(getActivity(), address);
                        getActivity().finish();
                    }
                    override = true;
                } else if (url.startsWith("alipayqr://platformapi/startapp")) {
                    // No action is set, so the system resolves this scheme from the data Uri
                    // alone. If no app handles it, the exception falls to the catch below.
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    getActivity().startActivity(intent);
                    override = true;
                } else {
                    // Any other URL loads in the WebView unless it contains the login redirect
                    // marker. In that case the login screen opens with home-tab targets and this
                    // activity finishes.
                    override = url.contains(ApiConstants.LOGIN_REDIRECT_MARKER);
                    if (!override) {
                        // Returning false lets the WebView load the page, so the spinner shows
                        // until onPageFinished.
                        showLoading();
                    } else {
                        LoginNavigator.openLogin(getActivity(), new JumpTarget(new Intent(TabKeys.homeKey), new Intent(TabKeys.homeKey)));
                        getActivity().finish();
                        override = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                override = false;
            }
            return override;
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // The dialog path runs only for one named distribution channel. Any other channel
            // cancels the load at once.
            if (ChannelUtils.getAppChannel().equals("GooglePlayAndroid")) {
                try {
                    dismissLoading();
                    final AlertDialog alertDialog;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    alertDialog = builder.create();
                    String message = getActivity().getString(R.string.ssl_certificate_error);
                    // Starts from the generic certificate message and replaces it for the four
                    // primary error kinds known here. Any other kind keeps the generic text.
                    switch (error.getPrimaryError()) {
                        case SslError.SSL_NOTYETVALID:
                            message = getActivity().getString(R.string.ssl_notyetvalid);
                            break;
                        case SslError.SSL_EXPIRED:
                            message = getActivity().getString(R.string.ssl_expired);
                            break;
                        case SslError.SSL_IDMISMATCH:
                            message = getActivity().getString(R.string.ssl_idmismatch);
                            break;
                        case SslError.SSL_UNTRUSTED:
                            message = getActivity().getString(R.string.ssl_untrusted);
                            break;
                    }
                    message = message + getActivity().getString(R.string.ingore_error);
                    alertDialog.setTitle(getActivity().getString(R.string.ssl_certificate_error));
                    alertDialog.setMessage(message);
                    // Both buttons call handler.cancel, so the page load stops whichever is
                    // pressed.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.cancel();
                                }
                            });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.cancel();
                                }
                            });
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If building or showing the dialog fails, the load is still cancelled so the
                    // handler is not left waiting.
                    handler.cancel();
                }
            } else {
                dismissLoading();
                handler.cancel();
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            dismissLoading();
            // Failures on the app's own custom scheme are silent. Other failures swap in the
            // refresh layout and show a toast.
            if (!failingUrl.startsWith("huobiapp://")) {
                getView().showRefreshLayout();
                ToastUtils.showCustomShort(getActivity(), R.string.string_load_page_error);
            }
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            // Pages on the app host get the user-center token through a JavaScript call. It is
            // skipped when the token is empty.
            if (!TextUtils.isEmpty(AccountHelper.getInstance().getUcToken()) && isAppHost(url)) {
                getView().getWebView().loadUrl("javascript:appTokenCallback('" + AccountHelper.getInstance().getUcToken() + "')");
            }
            dismissLoading();
            // Reaching the initial URL again drops history, so back from there finishes the
            // activity.
            if (WebViewPresenter.this.url.equals(url)) {
                getView().getWebView().clearHistory();
            }
            // The close button is shown only while there is history to go back through.
            if (getView().getWebView() != null && getView().getWebView().canGoBack()) {
                getView().getCloseView().setVisibility(View.VISIBLE);
            } else if (getView().getWebView() != null && !getView().getWebView().canGoBack()) {
                getView().getCloseView().setVisibility(View.GONE);
            }

        }

        private boolean isAppHost(String url) {
            if (url == null) {
                return false;
            }
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // the page's own host, with its port when it names one, not its user info
            return host != null && (uri.getPort() == -1 ? host : host + ":" + uri.getPort()).equalsIgnoreCase(ApiConstants.HOST_MARKER);
        }


    }


    class FileChooser {
        /**
         * Request code sent with every chooser launch and matched in onActivityResult.
         */
        public static final int ATTACHMENT_TYPE = 10000;

        /**
         * Set once per chooser. While it is non-null, openChooser ignores new requests.
         */
        private ValueCallback<Uri> callback;
        /**
         * Path of the photo file a capture intent was told to write to. It is null when no image
         * capture intent was built.
         */
        private String cameraPath;
        private Fragment fragment;

        private boolean resultDelivered;

        /**
         * True while the fallback content picker started by startActivitySafely is in progress.
         */
        private boolean fallbackPending;

        public FileChooser(Fragment fragment) {
            this.fragment = fragment;
        }

        void onResult(int resultCode, Intent intent) {
            // A cancelled fallback pick returns here without calling the callback.
            if (resultCode == Activity.RESULT_CANCELED && fallbackPending) {
                fallbackPending = false;
                return;
            }
            Uri result = (intent != null && resultCode == Activity.RESULT_OK) ? intent.getData() : null;
            // Camera apps given EXTRA_OUTPUT often return RESULT_OK with no intent. The photo then
            // exists only at cameraPath, so its file Uri is used and a media scan is requested.
            if (result == null && intent == null && resultCode == Activity.RESULT_OK && cameraPath != null) {
                File cameraFile = new File(cameraPath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    fragment.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            callback.onReceiveValue(result);
            this.resultDelivered = true;
            this.fallbackPending = false;
        }

        public void setCallback(ValueCallback<Uri> callback) {
            this.callback = callback;
        }

        void openChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
            String captureMode = "filesystem";
            if (this.callback != null) {
                return;
            } else {
                this.callback = callback;
            }

            String[] acceptTypes = acceptType.split(";");
            String firstType = acceptTypes[0];
            // capture is never null here. A non-empty value becomes the default mode before the
            // accept types are scanned.
            if (capture.length() > 0) {
                captureMode = capture;
            }
            if (capture.equals("filesystem")) {
                // a "capture=..." entry in the accept types overrides the mode; the last one wins
                for (String type : acceptTypes) {
                    String[] split = type.split("=");
                    if (split.length == 2 && "capture".equals(split[0])) {
                        captureMode = split[1];
                    }
                }
            }
            // Reset before building intents, so a path from an earlier request cannot be mistaken
            // for this one's photo.
            cameraPath = null;
            if (firstType.equals("image/*")) {
                if (captureMode.equals("camera")) {
                    startActivitySafely(buildImageCaptureIntent());
                } else {
                    // Offers the camera as an extra choice alongside a picker limited to images.
                    // Video and audio below follow the same pattern.
                    Intent chooser = buildChooserIntent(buildImageCaptureIntent());
                    chooser.putExtra(Intent.EXTRA_INTENT, buildGetContentIntent("image/*"));
                    startActivitySafely(chooser);
                }
            } else if (firstType.equals("video/*")) {
                if (captureMode.equals("camcorder")) {
                    startActivitySafely(buildVideoCaptureIntent());
                } else {
                    Intent chooser = buildChooserIntent(buildVideoCaptureIntent());
                    chooser.putExtra(Intent.EXTRA_INTENT, buildGetContentIntent("video/*"));
                    startActivitySafely(chooser);
                }
            } else if (firstType.equals("audio/*")) {
                if (captureMode.equals("microphone")) {
                    startActivitySafely(buildAudioCaptureIntent());
                } else {
                    Intent chooser = buildChooserIntent(buildAudioCaptureIntent());
                    chooser.putExtra(Intent.EXTRA_INTENT, buildGetContentIntent("audio/*"));
                    startActivitySafely(chooser);
                }
            } else {
                Intent chooser = buildContentIntent();
                startActivitySafely(chooser);
            }
        }

        private void startActivitySafely(Intent intent) {
            try {
                fragment.startActivityForResult(intent, ATTACHMENT_TYPE);
            } catch (ActivityNotFoundException error1) {
                Logger.logException(error1);
                try {
                    // Set before the fallback launch so that cancelling it is swallowed by
                    // onResult.
                    fallbackPending = true;
                    fragment.startActivityForResult(buildContentIntent(), ATTACHMENT_TYPE);
                } catch (ActivityNotFoundException error2) {
                    // If neither activity can start, nothing is launched and the callback is never
                    // called.
                    return;
                }
            }
        }

        private Intent buildContentIntent() {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            // Building the camera choice also sets cameraPath, so a photo taken from this general
            // picker is still found by onResult.
            Intent chooser = buildChooserIntent(buildImageCaptureIntent());
            chooser.putExtra(Intent.EXTRA_INTENT, i);
            return chooser;
        }

        /**
         * The given intents appear as extra entries above the picker set in EXTRA_INTENT.
         */
        private Intent buildChooserIntent(Intent... initials) {
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initials);
            return chooser;
        }

        private Intent buildGetContentIntent(String mimeType) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
            return intent;
        }

        private Intent buildImageCaptureIntent() {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File cameraFile = new File(dcim.getAbsolutePath() + File.separator + "Camera");
            cameraFile.mkdirs();
            // Each capture gets a new timestamped file, such as DCIM/Camera/<millis>.jpg, created
            // by the camera app when it writes.
            cameraPath = cameraFile.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
            Uri output;
            // 如果时候7.0，则采用特殊的方式去获取uri
            if (Build.VERSION.SDK_INT >= 24) {
                String packageName = fragment.getActivity().getPackageName();
                output = FileProvider.getUriForFile(fragment.getActivity(), packageName + ".fileprovider", new File(cameraPath));
            } else {
                output = Uri.fromFile(new File(cameraPath));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            return intent;
        }

        private Intent buildVideoCaptureIntent() {
            // No output location is given, so onResult relies on the Uri in the returned intent.
            return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        }

        private Intent buildAudioCaptureIntent() {
            return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        }
    }
}
