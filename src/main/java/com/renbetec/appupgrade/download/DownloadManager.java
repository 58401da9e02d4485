package com.renbetec.appupgrade.download;

import com.renbetec.app.HuobiApplication;
import com.renbetec.appupgrade.ui.UpgradeNotification;
import com.renbetec.entity.UpdateResponse;

import java.io.File;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs the one app update download: the package named in the UpdateResponse is fetched into the
 * cache as "<name>.part", resuming after the bytes already there, checked against its checksum
 * and handed on by Downloader. Progress shows in a notification and goes to the callback in
 * percent; a failed download reports ERROR_DOWNLOAD. A second start while one runs is ignored.
 */
public class DownloadManager {

    public interface DownloadCallback {
        void onError(int errorCode, String message);

        void onProgress(int progress);
    }

    public static final int ERROR_DOWNLOAD = 1;

    private static final DownloadManager instance = new DownloadManager();

    private DownloadCallback callback;
    private Subscription subscription;
    private UpgradeNotification notification;

    public static DownloadManager getInstance() {
        return instance;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void startDownload(UpdateResponse update) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            return;
        }
        File part = new File(HuobiApplication.getInstance2().getExternalCacheDir(), "upgrade.apk.part");
        notification = new UpgradeNotification();
        notification.show();
        Downloader downloader = new Downloader();
        downloader.setListener(percent -> Observable.just(Integer.parseInt(percent))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onProgress));
        subscription = Observable.fromCallable(() -> downloader.download(update.getUrl(), part.getAbsolutePath(), update.getMd5(), part.length()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    notification.cancel();
                    if (!success && callback != null) {
                        callback.onError(ERROR_DOWNLOAD, "download failed");
                    }
                }, error -> {
                    notification.cancel();
                    if (callback != null) {
                        callback.onError(ERROR_DOWNLOAD, error.getMessage());
                    }
                });
    }

    private void onProgress(int progress) {
        if (notification != null) {
            notification.updateProgress(progress);
        }
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    /** Stops following the download; the bytes fetched so far stay for the next start. */
    public void cancelDownload() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (notification != null) {
            notification.cancel();
        }
    }
}
