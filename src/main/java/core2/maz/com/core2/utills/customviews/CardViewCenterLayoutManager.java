package core2.maz.com.core2.utills.customviews;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** The cards layout: a horizontal row of cards. */
public class CardViewCenterLayoutManager extends LinearLayoutManager {
    public CardViewCenterLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }
}
