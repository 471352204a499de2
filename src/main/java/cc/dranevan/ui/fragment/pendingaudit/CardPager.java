package cc.dranevan.ui.fragment.pendingaudit;

import android.support.v7.widget.CardView;

public interface CardPager {
    /**
     * PendingAuditFragment also passes this through dpToPx as the base card elevation.
     */
    int VISIBLE_PAGES = 2;

    float getElevation();

    CardView getCardAt(int position);

    int getCount();
}
