package core2.maz.com.core2.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.parentallock.PLCInterstitialController;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.utills.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The main screen: a toolbar in the app bar, and a ViewPager2 with one page per top-level section
 * (a BaseFragment whose sectionIdentifier is its index). It holds the purchase call to action
 * that the sections show for locked content.
 */
public class MainActivity extends BaseActivity {
    /** Whether the call to action showed when the last section paused. */
    public static boolean wasCtaVisibleInLastSection = false;
    /** The videoGrid row and child position to return to (see VideoGridFragmentAdapter). */
    public static int gridChildPos = 0;
    public static int gridRVPos = -1;
    public static String gridRVMenuID = "";

    public Toolbar toolbar;
    private AppBarLayout appBar;
    private ViewPager2 viewPager;
    private TextView ctaBar;
    private ArrayList<Menu> sections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        appBar = findViewById(R.id.appBar);
        viewPager = findViewById(R.id.viewpager);
        ctaBar = findViewById(R.id.ctaBar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        sections = AppFeedManager.getTopMenus();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                ctaBar.setVisibility(View.GONE);
                BaseFragment page = getSectionFragment(position);
                if (page == null || !page.showNestedTitle()) {
                    toolbar.setTitle(sections.get(position).getTitle());
                    showUpButton(false);
                }
            }
        });
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return BaseFragment.newInstance(position, sections.get(position).getIdentifier());
            }

            @Override
            public int getItemCount() {
                return sections.size();
            }
        });
    }

    /** The BaseFragment of the section at that index, once the pager has made it. */
    public BaseFragment getSectionFragment(int sectionIdentifier) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + sectionIdentifier);
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    public ViewPager2 getViewPager() {
        return viewPager;
    }

    @Override
    public void onBackPressed() {
        BaseFragment page = getSectionFragment(viewPager.getCurrentItem());
        if (page != null && page.popNested()) return;
        super.onBackPressed();
    }

    /** Shows the up arrow while the section shows a nested list. */
    public void handleBackButton(int sectionIdentifier, ArrayList<Menu> menus) {
        if (sectionIdentifier != viewPager.getCurrentItem()) return;
        BaseFragment page = getSectionFragment(sectionIdentifier);
        boolean nested = page != null && page.getChildFragmentManager().getBackStackEntryCount() > 0;
        showUpButton(nested);
        if (!nested) toolbar.setTitle(sections.get(sectionIdentifier).getTitle());
    }

    private void showUpButton(boolean show) {
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(show);
    }

    public void expandToolbar(int sectionIdentifier) {
        if (sectionIdentifier == viewPager.getCurrentItem()) appBar.setExpanded(true, false);
    }

    /**
     * Shows the purchase call to action under the section when its content is locked and the
     * section's banner is on; a tap buys through PurchaseHelper.
     */
    public void handleCta(Menu parent, int sectionIdentifier, boolean isFromSection, boolean bannerEnabled) {
        if (sectionIdentifier != viewPager.getCurrentItem()) return;
        if (parent != null && bannerEnabled && PurchaseHelper.getInstance().isLocked(parent)) {
            ctaBar.setText(getString(R.string.cta_unlock, parent.getTitle()));
            ctaBar.setOnClickListener(v -> performIapAction(ctaBar, parent));
            ctaBar.setVisibility(View.VISIBLE);
        } else {
            ctaBar.setVisibility(View.GONE);
        }
    }

    public boolean isCtaVisible() {
        return ctaBar.getVisibility() == View.VISIBLE;
    }

    /** There is no ad service: no section shows a banner. */
    public void hideBanner(int sectionIdentifier) {
    }

    public void screenLogEvent(Menu parent, int sectionIdentifier) {
        GoogleAnalyaticHandler.logEvent("screen", parent, sectionIdentifier);
    }

    public void logFeedOpenedEvent(Menu parent, int sectionIdentifier) {
        GoogleAnalyaticHandler.logEvent("feed_opened", parent, sectionIdentifier);
    }

    /** Opens an address of the content outside the app. */
    public static void callInternalWebActivity(String url, MainActivity activity, String title) {
        AppUtils.openIntentForURL(activity, url);
    }

    public void performIapAction(TextView ctaView, Menu menu) {
        PurchaseHelper.getInstance().purchase(this, menu.getMenuAccess() == null ? null : menu.getMenuAccess().iap, ctaView, menu);
    }

    public void performFirstSubscriptionAction(Context context, TextView ctaView, Menu menu) {
        PurchaseHelper.getInstance().purchase(this, menu.getMenuAccess() == null ? null : menu.getMenuAccess().subscriptionOne, ctaView, menu);
    }

    public void performSecondSubscriptionAction(Context context, TextView ctaView, Menu menu) {
        PurchaseHelper.getInstance().purchase(this, menu.getMenuAccess() == null ? null : menu.getMenuAccess().subscriptionTwo, ctaView, menu);
    }

    /** Plays a video of a section in the player screen, after the parental lock. */
    public void checkParentalLockAndPlayVideo(View view, int position, HashMap<String, Object> data) {
        data.put("isFromSection", true);
        new PLCInterstitialController(this).onPlayButtonClick((Menu) data.get("menu"), data);
    }
}
