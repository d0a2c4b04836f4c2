// Stands in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshBase (no registry serves
// it): a vertical layout with a header above the refreshable view; pulling down while the view is at its top shows
// the header, and letting go past the header's height starts a refresh until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The pull distance is divided by this before it shows as header height. */
    private static final float FRICTION = 2.0f;

    /**
     * Only two modes exist in this stub; the library's Mode also has pull-from-end, both-ends and
     * manual-refresh-only values.
     */
    public enum Mode {
        DISABLED,
        PULL_FROM_START
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final LoadingLayout mHeader;
    private final int mRefreshHeight;
    private final int mTouchSlop;
    private T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mIsBeingDragged;
    private boolean mRefreshing;
    private float mInitialY;
    private float mInitialX;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new LoadingLayout(context);
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isRefreshableViewType(View view);

    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        if (mRefreshableView == null) {
            mRefreshableView = createRefreshableView(getContext());
            super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return mRefreshableView;
    }

    /**
     * The first child of the refreshable type becomes the refreshable view; other children go inside it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The library builds its refreshable view itself and throws UnsupportedOperationException
        // when a child is added while that view is not a ViewGroup. This stub instead adopts the
        // first child of the refreshable type and silently drops children it cannot place.
        if (mRefreshableView == null && isRefreshableViewType(child)) {
            mRefreshableView = (T) child;
            super.addView(child, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (getRefreshableView() instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        }
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Ends the refresh: the header is hidden and a new pull can start one.
     */
    public final void onRefreshComplete() {
        // In this stub the header goes to zero height at once, and drag state is cleared even when
        // no refresh was running. The library animates the header back out and does nothing unless
        // a refresh is in progress.
        mRefreshing = false;
        mIsBeingDragged = false;
        setHeaderHeight(0);
    }

    private boolean canPull() {
        return mMode == Mode.PULL_FROM_START && !mRefreshing && isReadyForPullStart();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mInitialX = event.getX();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                if (!mIsBeingDragged && canPull() && dy > mTouchSlop && dy > Math.abs(event.getX() - mInitialX)) {
                    mIsBeingDragged = true;
                }
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mInitialX = event.getX();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                if (!mIsBeingDragged && canPull() && dy > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    int height = (int) (Math.max(0, dy) / FRICTION);
                    setHeaderHeight(height);
                    mHeader.setText(height >= mRefreshHeight ? mHeader.releaseLabel : mHeader.pullLabel);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && (event.getY() - mInitialY) / FRICTION >= mRefreshHeight) {
                        mRefreshing = true;
                        setHeaderHeight(mRefreshHeight);
                        mHeader.setText(mHeader.refreshingLabel);
                        if (mOnRefreshListener2 != null) {
                            // In this stub the listener runs at once on release, while the library
                            // first scrolls the header to its refreshing position and calls the
                            // listener after that.
                            mOnRefreshListener2.onPullDownToRefresh(this);
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeader.getLayoutParams();
        params.height = height;
        mHeader.setLayoutParams(params);
    }

    /**
     * The header: one line of text, the label of the pull's current state.
     */
    private static class LoadingLayout extends TextView implements ILoadingLayout {

        CharSequence pullLabel;
        CharSequence refreshingLabel;
        CharSequence releaseLabel;

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            this.pullLabel = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            this.refreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            this.releaseLabel = releaseLabel;
        }
    }
}
