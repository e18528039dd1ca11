package core2.maz.com.core2.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.mazapiclient.ApiManager;
import core2.maz.com.core2.features.gdpr.PrivacyPolicyNativeActivity;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.GenericUtilsKt;
import core2.maz.com.core2.utills.OnApiSuccessListener;

/**
 * The launcher: loads the signature info and the app feed from the app's server, then opens the
 * consent flow (consent not yet given and the feed has terms) or the main screen; a failed feed
 * load opens RetryActivity.
 */
public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The signature info (languages) comes first, so that the consent flow has the app language.
        ApiManager.loadSignatureInfo(new OnApiSuccessListener() {
            @Override
            public void onSuccess() {
                loadFeed();
            }

            @Override
            public void onError() {
                loadFeed();
            }
        });
    }

    private void loadFeed() {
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
