/*
 * Draws a pinned section header on top of the list's rows and passes taps on part of it to a
 * separate view. setAdapter takes the header view and optional touch target from an adapter that
 * implements PinnedHeaderListView$PinnedHeaderAdapter. onMeasure sizes the header, and onLayout
 * asks the adapter for a state and places the header. dispatchDraw paints the header after the
 * children. Header placement happens at most once per drawn frame, because dispatchDraw sets
 * pendingPositionUpdate and positionHeader clears it. While the header is showing, touches inside
 * the touch target's hit rect are intercepted and forwarded to that target.
 */
package com.minonia.android.ui.pulltoRefresh.pinnedheader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.minonia.android.ui.pulltoRefresh.indexable.IndexableListView;

public class PinnedHeaderListView extends IndexableListView {
    private View headerView;
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;

    /**
     * Set together with headerView, so whenever onLayout sees a non-null headerView this adapter
     * is non-null too.
     */
    private PinnedHeaderListView$PinnedHeaderAdapter pinnedAdapter;
    private View touchTarget;
    /**
     * Reused rect, filled during interception, that both shifts forwarded events and limits
     * invalidation.
     */
    private final Rect hitRect = new Rect();
    private boolean touchInHeader;
    /**
     * Starts false, so the header is not placed until the first dispatchDraw has run.
     */
    private boolean pendingPositionUpdate;
    /**
     * When true, the list sizes itself to its full content height; its layout params must then be
     * FrameLayout.LayoutParams or the cast fails.
     */
    boolean measureFullHeight = false;
    private boolean hasTouchTarget;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Returning here leaves any earlier pinnedAdapter, headerView and touch target in place.
        if (!(adapter instanceof PinnedHeaderListView$PinnedHeaderAdapter)) {
            return;
        }

        this.pinnedAdapter = (PinnedHeaderListView$PinnedHeaderAdapter) adapter;

        View headerView = pinnedAdapter.getPinnedHeaderView();
        if (headerView != null) {
            this.headerView = headerView;
            if (this.headerView != null)
                setFadingEdgeLength(0);
            requestLayout();
            this.touchTarget = pinnedAdapter.getPinnedHeaderTouchTarget();
            // Cached so interception can skip the null check on every event.
            hasTouchTarget = touchTarget != null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureFullHeight) {
            // The shift keeps the size inside the bits a MeasureSpec can hold, and AT_MOST lets
            // the list grow to the summed height of its rows; the result is then written into the
            // layout params.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST));

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        if (headerView != null) {
            // The header is measured with the list's own specs, not the row area.
            measureChild(
                    headerView,
                    widthMeasureSpec,
                    heightMeasureSpec
            );

            // Together with the left edge used at layout, the header spans from the list's left
            // padding to its measured width plus right padding: measured 300, padding 10 on each
            // side, gives 10..310.
            headerWidth = headerView.getMeasuredWidth() + getPaddingRight();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (headerView == null) {
            return;
        }

        // Default placement at the top; positionHeader may move it vertically below.
        headerView.layout(getListPaddingLeft() + 0,
                0,
                headerWidth,
                headerHeight
        );

        int firstVisiblePosition = getFirstVisiblePosition();

        if (headerView == null) return;
        final int headerCount = getHeaderViewsCount();
        int lastHeaderPosition = headerCount;
        // Hidden while any view added with addHeaderView is still the first visible row: with 2
        // such views and first visible position 1, no pinned header shows.
        if (firstVisiblePosition < lastHeaderPosition) {
            headerVisible = false;
            return;
        }

        final int headerViewPosition = firstVisiblePosition - headerCount;

        // 0: header hidden, 1: header fully visible, 2: header pushed up by the next section
        switch (pinnedAdapter.getPinnedHeaderState()) {
            case 0: {
                headerVisible = false;
                break;
            }

            case 1: {
                positionHeader(headerViewPosition, 255, 0, false);
                break;
            }

            case 2: {
                View firstView = getChildAt(0);
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    int headerHeight = headerView.getHeight();
                    int y;
                    int alpha;
                    // When the first row's bottom rises above the header's height, the header
                    // slides up with it and fades: height 40, bottom 30 gives y = -10 and alpha
                    // 255*30/40 = 191; the guard avoids dividing by a zero height.
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                        alpha = 255 * (headerHeight + y) / (headerHeight > 0 ? headerHeight : 1);
                    } else {
                        y = 0;
                        alpha = 255;
                    }
                    positionHeader(headerViewPosition, alpha, y, false);
                }
                break;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The touch target's hit rect, taken in its parent's coordinates, is compared with the
        // event position in this list's coordinates.
        if (headerVisible && hasTouchTarget) {
            touchTarget.getHitRect(hitRect);
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            touchInHeader = hitRect.contains(x, y);
            // Returning true takes over the rest of the gesture, so later events arrive at
            // onTouchEvent with touchInHeader still set.
            if (touchInHeader) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchInHeader) {
            // Moves the event into the target's local coordinates; the event itself is changed and
            // not shifted back.
            ev.offsetLocation(-hitRect.left, -hitRect.top);
            // Once the target declines an event, touchInHeader becomes false and later events fall
            // through to normal list handling.
            touchInHeader = touchTarget.onTouchEvent(ev);
            if (touchInHeader) {
                this.invalidate(hitRect);
            }
            return touchInHeader;
        }
        return super.onTouchEvent(ev);
    }

    private void positionHeader(int pos, int alpha, int y, boolean invalidate) {
        if (!pendingPositionUpdate) {
            return;
        }

        pendingPositionUpdate = false;
        // Relayout happens only when the vertical offset actually changed.
        if (headerView.getTop() != y) {
            headerView.layout(
                    getListPaddingLeft() + 0,
                    y,
                    headerWidth,
                    y + headerHeight
            );
        }

        headerVisible = true;
        if (invalidate) {
            invalidate(hitRect);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // Drawn after super.dispatchDraw so it sits above every row.
            drawChild(canvas, headerView, getDrawingTime());
        }
        // Re-arms positionHeader for the next layout pass.
        pendingPositionUpdate = true;
    }
}
