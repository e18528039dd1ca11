package core2.maz.com.core2.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.features.gdpr.PrivacyPolicyNativeActivity;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.GenericUtilsKt;

/**
 * The launcher: loads the app feed from the app's server, then opens the consent flow (consent not
 * yet given and the feed has terms) or the main screen; a failed load opens RetryActivity.
 */
public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AppFeedManager.loadAppFeed(feed -> {
            Class<?> next;
            if (feed == null) {
                next = RetryActivity.class;
            } else if (!PersistentManager.isPrivacyPolicyNativeData() && GenericUtilsKt.isFeedExtrasTermsPrivacyDataAvailable()) {
                next = PrivacyPolicyNativeActivity.class;
            } else {
                next = MainActivity.class;
            }
            startActivity(new Intent(this, next));
            finish();
        });
    }
}
