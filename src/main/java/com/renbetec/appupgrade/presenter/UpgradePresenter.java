/*
 * Connects the upgrade screen to the DownloadManager singleton. startUpdate installs a callback
 * that forwards errors and progress to the attached UpgradeView and then starts the download;
 * cancelUpdate stops it. onDestroy clears the callback so the singleton stops forwarding to a
 * destroyed view.
 */
package com.renbetec.appupgrade.presenter;

import com.renbetec.app.HuobiView;
import com.renbetec.appupgrade.download.DownloadManager;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.entity.UpdateResponse;

public class UpgradePresenter extends ActivityPresenter<UpgradePresenter.UpgradeView>{

    public void startUpdate(UpdateResponse updateResponse) {
        // Replaces any earlier callback, so only the most recently started presenter gets events.
        DownloadManager.getInstance().setCallback(new DownloadManager.DownloadCallback() {
            @Override
            public void onError(int errorCode, String message) {
                getView().onError(errorCode,message);
            }

            @Override
            public void onProgress(int progress) {
                getView().onProgress(progress);
            }
        });
        // Called after setCallback, so events from the very start of the download already reach
        // the view.
        DownloadManager.getInstance().startDownload(updateResponse);
    }

    public void cancelUpdate() {
        DownloadManager.getInstance().cancelDownload();
    }

    @Override
    public void attach(BaseCoreActivity activity, UpgradeView view) {
        super.attach(activity, view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().setCallback(null);
    }

    public interface UpgradeView extends HuobiView {
        void onProgress(int progress);
        void onError(int code, String message);
    }
}
