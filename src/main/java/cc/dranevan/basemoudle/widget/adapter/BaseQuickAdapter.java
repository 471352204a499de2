/*
 * Maps adapter positions onto an optional header row, the data rows, an optional footer row and an
 * optional load-more row, in that order. While the data is empty and an empty view is set, the
 * rows become the empty view plus, if enabled, the header and footer. All headers share one
 * LinearLayout row and all footers another, so each takes at most one position. Load-more state
 * lives in a few flags and a status that is read each time the load-more row binds, and that
 * binding is what triggers the listener. Item clicks go to ItemClickListener objects found among
 * the RecyclerView's item touch listeners.
 */
package cc.dranevan.basemoudle.widget.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cc.dranevan.basemoudle.widget.adapter.listener.ItemClickListener;

/**
 * A RecyclerView adapter over a list of rows of one layout, with header and footer views, an empty
 * view shown while the list is empty, and a load-more row at the end.
 * <p>
 * Load more: once a listener is set and load more is enabled, a row at the end of a non-empty list
 * asks the listener for the next page when it comes into view. The caller then ends the request
 * with loadMoreComplete (more pages may follow), loadMoreFailed (a tap on the row asks again) or
 * setLoadMoreEnd (no more pages). setNewData starts over: the next page may be asked again.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /**
     * The only animation openLoadAnimation acts on: a data row fades from 0 to 1 over 300 ms when
     * bound.
     */
    public static final int ALPHAIN = 0x00000001;

    /**
     * View types of the fixed rows; item types of subclasses must not use these values.
     */
    public static final int HEADER_VIEW = 0x00000111;
    public static final int LOADING_VIEW = 0x00000222;
    public static final int FOOTER_VIEW = 0x00000333;
    public static final int EMPTY_VIEW = 0x00000555;

    /**
     * Load-more row state: DEFAULT shows the spinner and may ask for a page, LOADING shows it
     * while a page is due, and FAIL and END show a message instead.
     */
    private static final int STATUS_DEFAULT = 1;
    private static final int STATUS_LOADING = 2;
    private static final int STATUS_FAIL = 3;
    private static final int STATUS_END = 4;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager, int position);
    }

    /**
     * Never null, because both the constructor and setNewData swap null for an empty list. The
     * list is kept, not copied, so outside changes show only after a notify call.
     */
    protected List<T> mData;
    /**
     * Layout of every data row. It is 0 when the adapter is built without one, which works only if
     * onCreateDefViewHolder is overridden, as the multi-type adapter does.
     */
    protected int mLayoutResId;
    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    private FrameLayout mEmptyLayout;
    /**
     * Whether the empty view may show at all; setEmptyView turns it back on.
     */
    private boolean mIsUseEmpty = true;
    /**
     * Whether the header and footer rows stay beside the empty view.
     */
    private boolean mHeadAndEmptyEnable;
    private boolean mFootAndEmptyEnable;

    private LoadMoreListener mLoadMoreListener;
    /**
     * mLoadMoreEnable is the caller's switch for the row, and mNextLoadEnable is false after
     * setLoadMoreEnd. mLoading is true from asking the listener until a complete, failed or end
     * call. mLoadEndGone hides the row once the end is reached.
     */
    private boolean mLoadMoreEnable = false;
    private boolean mNextLoadEnable = false;
    private boolean mLoading = false;
    private boolean mLoadEndGone = false;
    private int mLoadMoreStatus = STATUS_DEFAULT;

    private SpanSizeLookup mSpanSizeLookup;
    private int mAnimationType;
    /**
     * With first-only on, a row animates only if its data position is beyond the last one
     * animated, so scrolling back up doesn't replay it.
     */
    private boolean mFirstOnly = true;
    private int mLastPosition = -1;

    /**
     * Set while attached; without it, item clicks find no listeners and load more calls the
     * listener directly.
     */
    private RecyclerView mRecyclerView;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        if (layoutResId != 0) {
            this.mLayoutResId = layoutResId;
        }
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * With a listener set, this also turns load more back on for a new first page. mLoadEndGone
     * may stay true, but with next load enabled the row counts again. Animations restart from the
     * top.
     */
    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        if (mLoadMoreListener != null) {
            mNextLoadEnable = true;
            mLoadMoreEnable = true;
            mLoading = false;
            mLoadMoreStatus = STATUS_DEFAULT;
        }
        mLastPosition = -1;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        // With a header and 5 rows, removing row 2 removes adapter position 3 and rebinds the 2
        // rows after it, so their positions stay right.
        int internalPosition = position + getHeaderLayoutCount();
        notifyItemRemoved(internalPosition);
        notifyItemRangeChanged(internalPosition, mData.size() - position);
    }

    public void refreshNotifyItemChanged(int position) {
        // Takes a data position and adds the header row to get the adapter position.
        notifyItemChanged(position + getHeaderLayoutCount());
    }

    // ---- header, footer, empty view

    public void addHeaderView(View header) {
        addHeaderView(header, -1);
    }

    /**
     * Every header goes into one vertical LinearLayout made with the first header's context; an
     * index outside 0..childCount appends.
     */
    public void addHeaderView(View header, int index) {
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int childCount = mHeaderLayout.getChildCount();
        if (index < 0 || index > childCount) {
            index = childCount;
        }
        mHeaderLayout.addView(header, index);
        // Only the first header adds a row, so only then is the whole list refreshed; later
        // headers just grow the existing row.
        if (mHeaderLayout.getChildCount() == 1) {
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View footer) {
        addFooterView(footer, -1);
    }

    /**
     * Works like addHeaderView, for the single footer row.
     */
    public void addFooterView(View footer, int index) {
        if (mFooterLayout == null) {
            mFooterLayout = new LinearLayout(footer.getContext());
            mFooterLayout.setOrientation(LinearLayout.VERTICAL);
            mFooterLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int childCount = mFooterLayout.getChildCount();
        if (index < 0 || index > childCount) {
            index = childCount;
        }
        mFooterLayout.addView(footer, index);
        if (mFooterLayout.getChildCount() == 1) {
            notifyDataSetChanged();
        }
    }

    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    public int getFooterLayoutCount() {
        return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
    }

    /**
     * The view shows in place of the rows while the list is empty (headers and footers hide
     * unless setHeaderFooterEmpty says otherwise).
     */
    public void setEmptyView(View emptyView) {
        // The holder layout is made once, sized from the first empty view's width and height or
        // else to match the parent; later empty views replace its child but keep those sizes.
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
            if (lp != null) {
                params.width = lp.width;
                params.height = lp.height;
            }
            mEmptyLayout.setLayoutParams(params);
        }
        ViewParent parent = emptyView.getParent();
        // A view can have only one parent, so it is taken out of any other parent first.
        if (parent instanceof ViewGroup && parent != mEmptyLayout) {
            ((ViewGroup) parent).removeView(emptyView);
        }
        mEmptyLayout.removeAllViews();
        mEmptyLayout.addView(emptyView);
        mIsUseEmpty = true;
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return mEmptyLayout;
    }

    public void isUseEmpty(boolean isUseEmpty) {
        mIsUseEmpty = isUseEmpty;
        notifyDataSetChanged();
    }

    public void setHeaderAndEmpty(boolean isHeadAndEmpty) {
        setHeaderFooterEmpty(isHeadAndEmpty, false);
    }

    public void setHeaderFooterEmpty(boolean isHeadAndEmpty, boolean isFootAndEmpty) {
        mHeadAndEmptyEnable = isHeadAndEmpty;
        mFootAndEmptyEnable = isFootAndEmpty;
        notifyDataSetChanged();
    }

    private int getEmptyViewCount() {
        // The empty row shows only when the empty layout has a child, showing it is allowed and
        // there is no data.
        if (mEmptyLayout == null || mEmptyLayout.getChildCount() == 0 || !mIsUseEmpty || !mData.isEmpty()) {
            return 0;
        }
        return 1;
    }

    // ---- load more

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
        // Turns load more on without notifying, so the row appears at the list's next refresh; the
        // status is left as it was.
        mNextLoadEnable = true;
        mLoadMoreEnable = true;
        mLoading = false;
    }

    public void setEnableLoadMore(boolean enable) {
        // Compares row counts before and after, so exactly one row is inserted or removed, and
        // only when visibility changed; a newly shown row starts in DEFAULT.
        int oldCount = getLoadMoreViewCount();
        mLoadMoreEnable = enable;
        int newCount = getLoadMoreViewCount();
        if (oldCount == 1 && newCount == 0) {
            notifyItemRemoved(getLoadMoreViewPosition());
        } else if (oldCount == 0 && newCount == 1) {
            mLoadMoreStatus = STATUS_DEFAULT;
            notifyItemInserted(getLoadMoreViewPosition());
        }
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * The page asked for came: the next one may be asked.
     */
    public void loadMoreComplete() {
        // Does nothing while no load-more row shows: load more off, list empty, or end reached
        // with the row hidden.
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        mNextLoadEnable = true;
        // Back to DEFAULT, so rebinding the row asks for the next page at once if the row is still
        // laid out.
        mLoadMoreStatus = STATUS_DEFAULT;
        notifyItemChanged(getLoadMoreViewPosition());
    }

    /**
     * The page asked for failed: the row says so, and a tap on it asks again.
     */
    public void loadMoreFailed() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        // mNextLoadEnable stays true, but autoLoadMore waits for DEFAULT, which only a tap on the
        // row restores.
        mLoadMoreStatus = STATUS_FAIL;
        notifyItemChanged(getLoadMoreViewPosition());
    }

    /**
     * No more pages: the row says so (or goes when gone is true) and asks nothing more.
     */
    public void setLoadMoreEnd(boolean gone) {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        mNextLoadEnable = false;
        mLoadEndGone = gone;
        // With gone, mNextLoadEnable false and mLoadEndGone true make the row count 0, which
        // matches the removal notified here.
        if (gone) {
            notifyItemRemoved(getLoadMoreViewPosition());
        } else {
            mLoadMoreStatus = STATUS_END;
            notifyItemChanged(getLoadMoreViewPosition());
        }
    }

    private int getLoadMoreViewCount() {
        if (mLoadMoreListener == null || !mLoadMoreEnable) {
            return 0;
        }
        if (!mNextLoadEnable && mLoadEndGone) {
            return 0;
        }
        if (mData.isEmpty()) {
            return 0;
        }
        return 1;
    }

    private int getLoadMoreViewPosition() {
        // The row sits after the footer: 1 header, 3 rows and a footer put it at position 5.
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount();
    }

    private void autoLoadMore() {
        // Asks only from DEFAULT with more pages allowed; setting LOADING first means later
        // rebinds of the row don't ask again.
        if (getLoadMoreViewCount() == 0 || mLoadMoreStatus != STATUS_DEFAULT || !mNextLoadEnable) {
            return;
        }
        mLoadMoreStatus = STATUS_LOADING;
        if (!mLoading) {
            mLoading = true;
            // The call is posted because it runs during binding, and a listener that notified the
            // adapter at once would do so while RecyclerView is computing a layout, which it
            // rejects.
            if (mRecyclerView != null) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadMoreListener.onLoadMore();
                    }
                });
            } else {
                mLoadMoreListener.onLoadMore();
            }
        }
    }

    private View createLoadMoreView(ViewGroup parent) {
        FrameLayout layout = new FrameLayout(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        // The row is 48 dp tall: at density 2.0 that is 96 px.
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        LinearLayout loading = new LinearLayout(parent.getContext());
        loading.setOrientation(LinearLayout.HORIZONTAL);
        loading.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(parent.getContext());
        loading.addView(progressBar, new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density)));
        TextView loadingText = new TextView(parent.getContext());
        loadingText.setText("正在加载...");
        loadingText.setPadding((int) (8 * density), 0, 0, 0);
        loading.addView(loadingText);
        // Child 0 is the spinner with its text and child 1 the message; bindLoadMoreView reads
        // them by these indexes.
        layout.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView message = new TextView(parent.getContext());
        message.setGravity(Gravity.CENTER);
        layout.addView(message, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    private void bindLoadMoreView(View view) {
        ViewGroup layout = (ViewGroup) view;
        View loading = layout.getChildAt(0);
        TextView message = (TextView) layout.getChildAt(1);
        // The spinner shows in DEFAULT and LOADING, the message in FAIL and END; its text is the
        // failure prompt for FAIL, otherwise the end text.
        loading.setVisibility(mLoadMoreStatus == STATUS_DEFAULT || mLoadMoreStatus == STATUS_LOADING ? View.VISIBLE : View.GONE);
        message.setVisibility(mLoadMoreStatus == STATUS_FAIL || mLoadMoreStatus == STATUS_END ? View.VISIBLE : View.GONE);
        message.setText(mLoadMoreStatus == STATUS_FAIL ? "加载失败，点击重试" : "没有更多数据了");
    }

    // ---- animation and grid spans

    public void openLoadAnimation(int animationType) {
        // Only ALPHAIN has an effect; other values leave rows unanimated.
        mAnimationType = animationType;
    }

    public void isFirstOnly(boolean firstOnly) {
        mFirstOnly = firstOnly;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        // Only a GridLayoutManager set before the adapter attaches gets this lookup; fixed rows
        // take the full span count.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (isFixedViewType(type)) {
                        return gridManager.getSpanCount();
                    }
                    if (mSpanSizeLookup != null) {
                        // The caller's lookup gets the data position, with the header row taken
                        // off; with no lookup, every data row spans 1.
                        return mSpanSizeLookup.getSpanSize(gridManager, position - getHeaderLayoutCount());
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clears the reference only if it is this RecyclerView.
        if (mRecyclerView == recyclerView) {
            mRecyclerView = null;
        }
    }

    /**
     * A hook for subclasses that watch rows coming into view (called from their
     * onViewAttachedToWindow).
     */
    public void onViewAttached(BaseViewHolder holder) {
    }

    protected boolean isFixedViewType(int type) {
        return type == EMPTY_VIEW || type == HEADER_VIEW || type == FOOTER_VIEW || type == LOADING_VIEW;
    }

    // ---- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        // In empty mode, the count is the empty row plus the header and footer rows when enabled:
        // 2 with a header and header-and-empty on. The load-more row never shows here.
        if (getEmptyViewCount() == 1) {
            int count = 1;
            if (mHeadAndEmptyEnable && getHeaderLayoutCount() != 0) {
                count++;
            }
            if (mFootAndEmptyEnable && getFooterLayoutCount() != 0) {
                count++;
            }
            return count;
        }
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Empty-mode positions: the header if shown, then the empty row, then the footer.
        if (getEmptyViewCount() == 1) {
            boolean header = mHeadAndEmptyEnable && getHeaderLayoutCount() != 0;
            switch (position) {
                case 0:
                    return header ? HEADER_VIEW : EMPTY_VIEW;
                case 1:
                    return header ? EMPTY_VIEW : FOOTER_VIEW;
                default:
                    return FOOTER_VIEW;
            }
        }
        // Normal mode: with 1 header, 3 rows, a footer and load more, position 0 is the header,
        // 1-3 data, 4 the footer and 5 loading.
        int numHeaders = getHeaderLayoutCount();
        if (position < numHeaders) {
            return HEADER_VIEW;
        }
        int adjPosition = position - numHeaders;
        if (adjPosition < mData.size()) {
            return getDefItemViewType(adjPosition);
        }
        adjPosition -= mData.size();
        if (adjPosition < getFooterLayoutCount()) {
            return FOOTER_VIEW;
        }
        return LOADING_VIEW;
    }

    protected int getDefItemViewType(int position) {
        // RecyclerView.Adapter's default gives every row type 0.
        return super.getItemViewType(position);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        K holder;
        switch (viewType) {
            case HEADER_VIEW:
                // Header, footer and empty rows reuse their single layout view, detached from any
                // earlier parent before it becomes this holder's itemView.
                holder = createBaseViewHolder(detach(mHeaderLayout));
                break;
            case FOOTER_VIEW:
                holder = createBaseViewHolder(detach(mFooterLayout));
                break;
            case EMPTY_VIEW:
                holder = createBaseViewHolder(detach(mEmptyLayout));
                break;
            case LOADING_VIEW:
                holder = createBaseViewHolder(createLoadMoreView(parent));
                // Only a failed row reacts: it goes back to DEFAULT and is rebound, which makes
                // autoLoadMore ask the listener again.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mLoadMoreStatus == STATUS_FAIL) {
                            mLoadMoreStatus = STATUS_DEFAULT;
                            notifyItemChanged(getLoadMoreViewPosition());
                        }
                    }
                });
                break;
            default:
                holder = onCreateDefViewHolder(parent, viewType);
                // Only data rows get item click and long-click handling.
                bindClickListeners(holder);
                break;
        }
        holder.adapter = this;
        return holder;
    }

    private static View detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        return view;
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(getItemView(mLayoutResId, parent));
    }

    protected View getItemView(int layoutResId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // Unchecked: when K is a subclass of BaseViewHolder, a subclass must override this, or a
        // ClassCastException follows where the holder is used as K.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        holder.adapter = this;
        // Uses the type stored in the holder rather than recomputing it from the position.
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case HEADER_VIEW:
            case FOOTER_VIEW:
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                bindLoadMoreView(holder.itemView);
                // Binding the load-more row is what triggers the next page request.
                autoLoadMore();
                break;
            default:
                // Takes off the header row; getItem gives null for a position outside the data.
                int dataPosition = position - getHeaderLayoutCount();
                convert(holder, getItem(dataPosition));
                // Fades the row in; mLastPosition keeps the last data position animated, which
                // first-only mode compares against.
                if (mAnimationType == ALPHAIN && (!mFirstOnly || dataPosition > mLastPosition)) {
                    holder.itemView.setAlpha(0f);
                    holder.itemView.animate().alpha(1f).setDuration(300).start();
                    mLastPosition = dataPosition;
                }
                break;
        }
    }

    // ---- item clicks (reported to the ItemClickListeners added to the list)

    private void bindClickListeners(final BaseViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at click time so it stays right after rows move;
                // clicks on rows no longer in the data are dropped.
                int position = dataPosition(holder);
                if (position < 0) {
                    return;
                }
                for (ItemClickListener listener : itemClickListeners()) {
                    listener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = dataPosition(holder);
                List<ItemClickListener> listeners = itemClickListeners();
                // Returns false when there are no listeners, so the long click isn't consumed.
                if (position < 0 || listeners.isEmpty()) {
                    return false;
                }
                for (ItemClickListener listener : listeners) {
                    listener.onItemLongClick(BaseQuickAdapter.this, v, position);
                }
                return true;
            }
        });
    }

    /**
     * Reports a click on a child view of a data row to the same listeners; rows outside the data
     * are ignored.
     */
    void dispatchItemChildClick(BaseViewHolder holder, View view) {
        int position = dataPosition(holder);
        if (position < 0) {
            return;
        }
        for (ItemClickListener listener : itemClickListeners()) {
            listener.onItemChildClick(this, view, position);
        }
    }

    private int dataPosition(BaseViewHolder holder) {
        // The adapter position is NO_POSITION while updates are pending, and the layout position
        // is used then. With 1 header, adapter position 3 gives data position 2; header and footer
        // rows give -1.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = holder.getLayoutPosition();
        }
        position -= getHeaderLayoutCount();
        return position >= 0 && position < mData.size() ? position : -1;
    }

    /**
     * Looked up once and shared by all adapters.
     */
    private static Field touchListenersField;

    @SuppressWarnings("unchecked")
    private List<ItemClickListener> itemClickListeners() {
        List<ItemClickListener> result = new ArrayList<>();
        if (mRecyclerView == null) {
            return result;
        }
        try {
            if (touchListenersField == null) {
                // ItemClickListener objects are registered on the RecyclerView as item touch
                // listeners. They are found by reading its private list of those listeners, and a
                // missing field ends in IllegalStateException.
                touchListenersField = RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
                touchListenersField.setAccessible(true);
            }
            // Reads a copy of the list, and the result is a separate list, so listeners changed
            // during the callbacks don't affect the loop that delivers them.
            for (Object listener : new ArrayList<>((List<Object>) touchListenersField.get(mRecyclerView))) {
                if (listener instanceof ItemClickListener) {
                    result.add((ItemClickListener) listener);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
