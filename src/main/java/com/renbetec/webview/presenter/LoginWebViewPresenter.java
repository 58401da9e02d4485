package com.renbetec.webview.presenter;

/**
 * The web login page: a back press with no page history left closes the login screen; the page
 * loads like any other web page.
 */
public class LoginWebViewPresenter extends WebViewPresenter {

    public void handleBack() {
        getActivity().finish();
    }
}
