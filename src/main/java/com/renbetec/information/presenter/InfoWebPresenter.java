/*
 * Presents the news channel web page. attach points the base presenter's url at the channel
 * address, installs its own WebViewClient, tags the user agent and loads the page with device and
 * language parameters appended. WebClient hides the loading indicator and passes page start, error
 * and finish to the view. Back navigation steps through the web history before it finishes the
 * activity.
 */
package com.renbetec.information.presenter;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renbetec.R;
import com.renbetec.app.device.DeviceInfo;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.UserAgentUtils;
import com.renbetec.constants.ApiConstants;
import com.renbetec.information.ui.InfoView;
import com.renbetec.login.nav.LoginNavigator;
import com.renbetec.utils.ContextUtils;
import com.renbetec.utils.StringUtils;
import com.renbetec.webview.presenter.BasePresenter;

public class InfoWebPresenter extends BasePresenter<InfoView> {

    private WebClient webClient = new WebClient();

    @Override
    public void attach(BaseCoreActivity activity, InfoView view) {
        super.attach(activity, view);

        // Set before loadPage runs, which reads this field as its base address.
        url = ApiConstants.INFO_CHANNEL_URL;
        getView().getWebView().setWebViewClient(webClient);

        //带UA标识
        String originalUa = webSettings.getUserAgentString();
        // The same tag is also sent as the userAgent query parameter in loadPage.
        webSettings.setUserAgentString(UserAgentUtils.buildUserAgent(originalUa, "M:sampleapp:phone:android"));

        if (needLogin) {
            // Login is only opened here; the page still loads right after.
            LoginNavigator.openLogin(getActivity(), null);
        }

        loadPage();
    }

    public void loadPage() {
        // A local copy is extended, so the field never gains parameters and retries do not pile
        // them up.
        String url = this.url;
        //添加参数
        String params = String.format("userAgent=%s&version=%s&deviceId=%s&lang=%s"
                , StringUtils.encode("M:sampleapp:phone:android"), StringUtils.encode(String.valueOf(20001)),StringUtils.encode(DeviceInfo.getHashedDeviceId()), StringUtils.encode(ContextUtils.getLanguage()));

        //清空 history
        getView().getWebView().clearHistory();

        // Example: an address without a query becomes address?userAgent=..., while one that
        // already has a query gets &userAgent=... instead.
        if (url.contains("?")) {
            url = url + "&" + params;
        } else {
            url = url + "?" + params;
        }

        showLoading();
        getView().getWebView().loadUrl(url);
    }

    public void stopLoading() {
        // Only refreshes the title from the web view's history state.
        getView().updateTitle();
    }

    @Override
    public void onRetry() {
        loadPage();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onBackPressed() {
        if (getView().getWebView() != null && getView().getWebView().canGoBack()) {
            getView().getWebView().goBack();
            // The title is refreshed as soon as goBack is requested.
            stopLoading();
        } else {
            getActivity().finish();
        }
    }

    private class WebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            getView().showWebView();

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Hides the loading indicator and shows the refresh layout with an error toast instead
            // of the page.
            dismissLoading();
            getView().showRefreshLayout();
            ToastUtils.showToastRes(getActivity(), R.string.string_load_page_error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissLoading();
            // Hands the finished url to the view, which picks the title and clears history on the
            // channel home page.
            getView().onPageFinished(view, url);
        }
    }
}
