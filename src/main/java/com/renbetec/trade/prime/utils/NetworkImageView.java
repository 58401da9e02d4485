/*
 * Loads a picture from a URL into this image view. Each setImageURL call starts a new thread that
 * sends an HTTP GET, decodes the body into a Bitmap and posts it to a Handler. The handler then
 * sets the bitmap on the thread that owns it. The no-argument Handler binds to the Looper of the
 * thread that constructs the view, so setImageBitmap runs there. Messages use what 1 for a decoded
 * bitmap, 3 for a non-200 response and 2 for an IOException; only 1 changes the view.
 */
package com.renbetec.trade.prime.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;


import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *
 * 自定义图片
 */
public class NetworkImageView extends AppCompatImageView {

    public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // decodeStream returns null for data it cannot decode, and
                    // setImageBitmap(null) then clears the image.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    setImageBitmap(bitmap);
                    break;

                default:
                    break;
            }
        }
    };

    public void setImageURL(String url) {


        // Calls are neither cancelled nor ordered, so when two overlap, the download that finishes
        // last sets the image.
        new Thread(){
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url2 = new URL(url);
                    conn = (HttpURLConnection) url2.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10000);
                    int code = conn.getResponseCode();
                    if (code==200) {
                        InputStream is = conn.getInputStream();
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(is);
                        } finally {
                            is.close();
                        }
                        Message msg = Message.obtain();
                        msg.obj = bitmap;
                        msg.what = 1;

                        handler.sendMessage(msg);
                    }else {
                        handler.sendEmptyMessage(3);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            };
        }.start();

    }

}
