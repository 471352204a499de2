package cc.dranevan.ui.fragment.pendingaudit;

import android.support.v7.widget.CardView;

public interface CardPager {
    /**
     * PendingAuditFragment passes this through dpToPx as the base card elevation.
     */
    int BASE_ELEVATION_DP = 2;

    float getElevation();

    CardView getCardAt(int position);

    int getCount();
}
