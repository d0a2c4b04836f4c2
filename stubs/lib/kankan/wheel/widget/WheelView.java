// Stands in for the android-wheel library's kankan.wheel.widget.WheelView (no registry serves it): a vertical wheel
// that draws its adapter's texts, scrolls by drag, fling or tap, and tells its scroll and change listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Unlike the android-wheel WheelView, this stub has no cyclic mode. It draws each item as text
 * from the adapter's getItemText, between two divider lines, where the library lays out the item
 * views its adapter builds and draws shadows and a centre drawable over them.
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int SCROLL_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private final int itemHeight;

    /** Pixels the items are moved from their rest place, positive = towards later items' side (down). */
    private int scrollingOffset;
    private boolean isScrollingPerformed;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private int lastScrollY;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int currY = scroller.getCurrY();
                doScroll(currY - lastScrollY);
                lastScrollY = currY;
            }
            if (scroller.isFinished()) {
                finishScrolling();
            } else {
                postOnAnimation(this);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#3F7FBF"));
        linePaint.setStrokeWidth(2);
        // Every item gets this fixed height, taken from the 18sp text size, where the library
        // takes it from its laid-out item views.
        itemHeight = (int) (textSize * 2.2f);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        currentItem = 0;
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item at once; an index outside the adapter is ignored. Change listeners are told.
     */
    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * With animated the wheel scrolls there, telling the scroll listeners as a user scroll would.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (index < 0 || index >= getItemsCount() || index == currentItem) {
            return;
        }
        if (animated) {
            scroll(index - currentItem, SCROLL_DURATION);
            return;
        }
        int old = currentItem;
        currentItem = index;
        scrollingOffset = 0;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
        invalidate();
    }

    /**
     * Scrolls by the given number of items (positive = to later items) in the given time in ms.
     */
    public void scroll(int itemsToScroll, int time) {
        scroller.forceFinished(true);
        startScrolling();
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, -itemsToScroll * itemHeight - scrollingOffset, time);
        removeCallbacks(animator);
        post(animator);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Settles on the current item and tells the scroll listeners the scrolling is over.
     */
    private void finishScrolling() {
        scrollingOffset = 0;
        invalidate();
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * Moves the items by delta pixels; the current item becomes the one nearest the centre.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        int pos = currentItem - Math.round((float) scrollingOffset / itemHeight);
        pos = Math.max(0, Math.min(count - 1, pos));
        scrollingOffset -= (currentItem - pos) * itemHeight;
        // past either end the items move at most half an item further
        scrollingOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollingOffset));
        if (pos != currentItem) {
            int offset = scrollingOffset;
            setCurrentItem(pos, false);
            scrollingOffset = offset;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = (int) (textPaint.getTextSize() * 4);
        setMeasuredDimension(resolveSize(minWidth, widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = getHeight() / 2f;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2;
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            CharSequence text = viewAdapter == null ? null : viewAdapter.getItemText(currentItem + i);
            if (text == null) {
                continue;
            }
            float y = center + i * itemHeight + scrollingOffset;
            float distance = Math.min(1f, Math.abs(y - center) / (itemHeight * (visibleItems / 2f + 0.5f)));
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            textPaint.setAlpha((int) (255 * (1f - distance * 0.7f)));
            canvas.drawText(text, 0, text.length(), x, y + baseline, textPaint);
        }
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                removeCallbacks(animator);
                downY = lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrollingPerformed && Math.abs(event.getY() - downY) < touchSlop) {
                    break;
                }
                startScrolling();
                doScroll((int) (event.getY() - lastY));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (isScrollingPerformed && Math.abs(velocity) > minFlingVelocity) {
                    lastScrollY = 0;
                    scroller.fling(0, 0, 0, (int) velocity, 0, 0, -itemHeight * getItemsCount(),
                            itemHeight * getItemsCount());
                    post(animator);
                } else if (isScrollingPerformed) {
                    finishScrolling();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // a tap above or below the centre scrolls to the tapped item
                    int items = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    int target = Math.max(0, Math.min(getItemsCount() - 1, currentItem + items));
                    if (target != currentItem) {
                        scroll(target - currentItem, SCROLL_DURATION);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
