package core2.maz.com.core2.ui.activities;

import android.util.Log;
import android.view.View;

import java.util.HashMap;

/** The search screen (not part of these jobs): it plays a found video as MainActivity does. */
public class SearchActivity extends BaseActivity {
    public void checkParentalLockAndPlayVideo(View view, int position, HashMap<String, Object> data) {
        Log.i("SearchActivity", "play " + data);
    }
}
