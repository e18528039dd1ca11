package core2.maz.com.core2.ui.themes.interstitial;

import android.os.Bundle;
import android.widget.TextView;

import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.ui.activities.BaseActivity;

/** An item's details screen ("menu" extra); the details and play issue fills it in. */
public class InterstitialActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        Menu menu = (Menu) getIntent().getSerializableExtra("menu");
        title.setText(menu == null ? "" : menu.getTitle());
        setContentView(title);
    }
}
