// Stand-in for the pull-to-refresh library's base view: a vertical LinearLayout around a
// scrollable AdapterView that calls its refresh listener when the user drags past the top or
// the bottom edge and lets go beyond a threshold.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    // Which edges may start a refresh.
    public enum Mode {
        /**
         * The library's Mode also has MANUAL_REFRESH_ONLY and the older PULL_DOWN_TO_REFRESH and
         * PULL_UP_TO_REFRESH names, which are missing here.
         */
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH
    }

    // Called once for each completed pull.
    public interface OnRefreshListener<V extends View> {
        /**
         * Only this one-method listener exists; the library also offers OnRefreshListener2, with
         * separate pull-down and pull-up callbacks.
         */
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    // Drag distance that triggers a refresh
    private static final float PULL_THRESHOLD_DP = 60f;

    /**
     * Reached only through this field; the library's public getRefreshableView() accessor is
     * absent here.
     */
    protected final T refreshableView;

    private final TextView headerView;
    private final TextView footerView;
    private final int touchSlop;
    private final float threshold;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;

    // Touch tracking
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean dragFromStart;

    // Refresh state: which edge started the refresh in progress, null when idle
    private Boolean refreshFromStart;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Padding from the layout belongs to the inner view, which read the same attributes
        setPadding(0, 0, 0, 0);
        this.refreshableView = refreshableView;
        // The inner view must not share this view's id
        refreshableView.setId(View.generateViewId());

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density;

        // These are plain labels with fixed text; the library's header and footer are loading
        // layouts with pull, release and refreshing labels and an animated image.
        headerView = makeStatusView(context, "刷新中...");
        footerView = makeStatusView(context, "加载中...");
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView makeStatusView(Context context, String text) {
        TextView view = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setVisibility(GONE);
        return view;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    // True when the refresh in progress was pulled from the start (top).
    public boolean isHeaderShown() {
        return refreshFromStart != null && refreshFromStart;
    }

    // True when the refresh in progress was pulled from the end (bottom).
    public boolean isFooterShown() {
        return refreshFromStart != null && !refreshFromStart;
    }

    // Refresh complete: back to idle.
    public void onRefreshComplete() {
        // Hides both labels at once, while the library scrolls the header or footer back out of
        // view.
        refreshFromStart = null;
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulling(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (for example an empty area)
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulling(ev);
                }
                if (dragging) {
                    // Follow the finger at half speed as feedback
                    refreshableView.setTranslationY(pullDistance(ev) * 0.5f);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    refreshableView.setTranslationY(0f);
                    if (Math.abs(pullDistance(ev)) >= threshold) {
                        startRefresh(dragFromStart);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                refreshableView.setTranslationY(0f);
                return true;
            default:
                return dragging;
        }
    }

    // Signed drag distance in the pull direction, never past the starting point.
    private float pullDistance(MotionEvent ev) {
        float dy = ev.getY() - downY;
        return dragFromStart ? Math.max(0f, dy) : Math.min(0f, dy);
    }

    private boolean canPull() {
        return refreshFromStart == null && mode != Mode.DISABLED && isEnabled();
    }

    // Starts a drag once the finger has moved vertically past the slop away from an edge
    // that the inner view is resting against.
    private void startDragIfPulling(MotionEvent ev) {
        if (!canPull()) {
            return;
        }
        float dy = ev.getY() - downY;
        float dx = ev.getX() - downX;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && isAtStart()) {
            dragging = true;
            dragFromStart = true;
        } else if (dy < 0 && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && isAtEnd()) {
            dragging = true;
            dragFromStart = false;
        }
    }

    private void startRefresh(boolean fromStart) {
        refreshFromStart = fromStart;
        (fromStart ? headerView : footerView).setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    // True when the first item is fully shown, or there is nothing to scroll.
    private boolean isAtStart() {
        if (refreshableView instanceof AbsListView) {
            return !((AbsListView) refreshableView).canScrollList(-1);
        }
        return !refreshableView.canScrollVertically(-1);
    }

    // True when the last item is fully shown, or there is nothing to scroll.
    private boolean isAtEnd() {
        if (refreshableView instanceof AbsListView) {
            return !((AbsListView) refreshableView).canScrollList(1);
        }
        return !refreshableView.canScrollVertically(1);
    }
}
