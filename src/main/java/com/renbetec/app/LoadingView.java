/*
 * Extends the view contract with access to a LoadingLayout.
 */
package com.renbetec.app;

import com.renbetec.view.LoadingLayout;

/**
 * loading view mvp
 */
public interface LoadingView extends AppView {
    LoadingLayout getLoadingLayout();
}
