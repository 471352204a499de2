/*
 * Feeds the pager one ChildAuditItemFragment per child entity, and is also the CardPager that
 * CardPageTransformer reads cards and elevation from. setChildren rebuilds the whole fragment list
 * and notifies the pager, and getItemPosition then makes the pager discard every page.
 * instantiateItem writes the fragment the pager actually attached back into the list, so getCardAt
 * reaches the card on screen.
 */
package cc.dranevan.ui.fragment.pendingaudit;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.CardView;
import android.view.ViewGroup;

import cc.dranevan.modle.children.ChildrenWaitData;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends FragmentStatePagerAdapter implements CardPager {

    /**
     * Index i holds the fragment for the i-th child; getCount, getItem and getCardAt all index
     * into this list.
     */
    private List<ChildAuditItemFragment> cards = new ArrayList<ChildAuditItemFragment>();
    private float elevation;
    private List<ChildrenWaitData.ChildrenEntity> children;
    public CardPagerAdapter(FragmentManager fm, float elevation, List<ChildrenWaitData.ChildrenEntity> children) {
        super(fm);
        this.elevation = elevation;
        this.children = children;
        loadCards(children);
    }

    public void setChildren(List<ChildrenWaitData.ChildrenEntity> children) {
        this.children = children;
        loadCards(children);
        notifyDataSetChanged();
    }

    private void loadCards(List<ChildrenWaitData.ChildrenEntity> list) {
        // Old fragments are dropped first, so a null or empty list leaves zero cards.
        cards.clear();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                addCard(ChildAuditItemFragment.newInstance(list.get(i)));
            }
        }
    }

    @Override
    public float getElevation() {
        return elevation;
    }

    @Override
    public CardView getCardAt(int position) {
        // Gives null until that fragment's onCreateView has run, because getCard returns the field
        // set there.
        return cards.get(position).getCard();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Fragment getItem(int i) {
        return cards.get(i);
    }

    /**
     * setChildren rebuilds every card, so the pager drops the cards it shows and asks again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object o = super.instantiateItem(container, position);
        // The superclass may hand back a fragment restored from saved state rather than the list
        // entry. Storing it keeps getCardAt pointed at the attached instance.
        cards.set(position, (ChildAuditItemFragment) o);

        return o;
    }

    public void addCard(ChildAuditItemFragment card) {
        cards.add(card);
    }
}
