/*
 * Scales and lifts the card pages of a ViewPager as the user drags between them. The constructor
 * registers the object as the pager's page-change listener. Each onPageScrolled call reads the
 * current card and its neighbour from the CardPager and sets their elevation, and sets their scale
 * only while enlarged is true. setEnlarged animates just the current card to its new resting
 * scale. transformPage and the selection and state callbacks do nothing.
 */
package cc.dranevan.ui.fragment.pendingaudit;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

public class CardPageTransformer implements ViewPager.OnPageChangeListener,ViewPager.PageTransformer{

    private ViewPager pager;
    /**
     * positionOffset from the previous onPageScrolled call; comparing against it gives the drag
     * direction.
     */
    private float lastOffset;
    private CardPager cardSource;
    private boolean enlarged;
    public CardPageTransformer(ViewPager pager, CardPager cardSource) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        this.cardSource = cardSource;
    }
    /**
     * Acts only on a real change: true to false animates the current card back to 1, and false to
     * true animates it to 1.1. A null card, whose fragment view is not yet built, is skipped.
     */
    public void setEnlarged(boolean enlarged) {
        if (this.enlarged && !enlarged) {
            CardView current = cardSource.getCardAt(pager.getCurrentItem());

            if (current != null) {
                current.animate().scaleY(1f);
                current.animate().scaleX(1f);
            }
        } else if (!this.enlarged && enlarged) {
            CardView current = cardSource.getCardAt(pager.getCurrentItem());

            if (current != null) {
                current.animate().scaleY(1.1f);
                current.animate().scaleX(1.1f);
            }
        }

        this.enlarged = enlarged;
    }

    @Override
    public void transformPage(View page, float position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int currentPosition;
        int nextPos;
        float baseElevation = cardSource.getElevation();
        float realOffset;
        // A falling offset means a drag towards the lower index. Example: lastOffset 0.6 and
        // positionOffset 0.4 at position 2 give current 3, next 2 and realOffset 0.6.
        boolean goingLeft = lastOffset > positionOffset;

        if (goingLeft) {
            currentPosition = position + 1;
            nextPos = position;
            realOffset = 1 - positionOffset;
        } else {
            nextPos = position + 1;
            currentPosition = position;
            realOffset = positionOffset;
        }


        // Stops when either index is past the last card, as on the final page, where position + 1
        // has no card.
        if (nextPos > cardSource.getCount() - 1 || currentPosition > cardSource.getCount() - 1){
            return ;
        }

        CardView currentCard = cardSource.getCardAt(currentPosition);

        if (currentCard != null) {
            if (enlarged) {
                // With realOffset 0.3 the current card goes to 1.07 and the next to 1.03, so the
                // two scales always sum to 2.1.
                currentCard.setScaleX((float) (1 + 0.1 * (1 - realOffset)));
                currentCard.setScaleY((float) (1 + 0.1 * (1 - realOffset)));
            }
            // Elevation runs from twice the base at offset 0 down to the base at offset 1. With a
            // 4 px base and realOffset 0.25, this card gets 7 px and the next gets 5 px.
            currentCard.setCardElevation((baseElevation + baseElevation
                    * (1 - realOffset)));
        }

        CardView nextCard = cardSource.getCardAt(nextPos);

        if (nextCard != null) {

            if (enlarged) {
                nextCard.setScaleX((float) (1 + 0.1 * realOffset));
                nextCard.setScaleY((float) (1 + 0.1 * realOffset));
            }

            nextCard.setCardElevation((baseElevation + baseElevation
                    * realOffset)) ;


        }

        lastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
