/*
 * Shows a picture fetched over HTTP. loadImage clears the view and resolves an address that starts
 * with "/" against AppConfig.serverUrl. It then downloads and decodes the picture on a pool of two
 * threads that every instance shares. The bitmap is posted back to the main thread and shown only
 * if it decoded and url still equals the address it was requested for.
 */
package com.maz.customLayouts.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import core2.maz.com.core2.constants.AppConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** An image view that loads its picture from an address (a path is taken on the app's server). */
public class MazImageView extends AppCompatImageView {
    private static final ExecutorService loader = Executors.newFixedThreadPool(2);
    private String url;

    public MazImageView(Context context) {
        super(context);
    }

    public MazImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(String address) {
        // Records the latest request, so a download that finishes late cannot replace a newer
        // image.
        url = address;
        setImageDrawable(null);
        if (TextUtils.isEmpty(address)) return;
        String full = address.startsWith("/") ? AppConfig.serverUrl + address : address;
        Handler main = new Handler(Looper.getMainLooper());
        loader.execute(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(full).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                // Any network or decoding failure ends with nothing shown.
                bitmap = null;
            }
            Bitmap loaded = bitmap;
            main.post(() -> {
                if (loaded != null && address.equals(url)) setImageBitmap(loaded);
            });
        });
    }
}
