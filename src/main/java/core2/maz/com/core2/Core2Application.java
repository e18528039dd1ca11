package core2.maz.com.core2;

import android.app.Application;
import android.content.Context;

/** The app's Application: holds the context that the static managers and utilities use. */
public class Core2Application extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
