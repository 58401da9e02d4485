package com.renbetec.upload;

/** Image uploads of the identity screens. */
public class UploadHelper {

    /** What an upload reports to its screen: progress in percent, then the uploaded image's URL. */
    public interface UploadCallback {
        void setUploadProgress(int progress);

        void showUploadedImage(String url);
    }
}
