/*
 * Wraps a ViewPager in a LinearLayout and can advance its pages on a timer. The constructor
 * inflates the layout, reads the styled attributes and, if auto-scrolling is enabled, posts a
 * delayed message. Each time AutoScrollHandler handles that message it moves the pager one page in
 * the configured direction and then posts the next message, so the timer keeps itself going. A
 * touch-down on the pager toggles this loop, pausing it while it runs and restarting it on a later
 * touch-down.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.minonia.common.components.android.uiwidgets.R;

import java.lang.ref.WeakReference;

/**
 * <Code>SwiperControl</code>
 * <p/>
 * ViewPager wrapper that can scroll its pages automatically
 */
public class SwiperControl extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnTouchListener {

    /**
     * Message code for auto-scroll messages; scheduleNext clears any pending message with this
     * code before posting a new one.
     */
    private static final int AUTO_SCROLL = 18001;
    // scrollDirection value that scrolls towards the previous page
    static final int DIRECTION_LEFT = 0;
    private final Context context;
    ViewPager viewPager;

    private final int step = 1;
    private final int noIndex = -1;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs this
     * view. The handler holds the control only weakly.
     */
    private final Handler autoScrollHandler = new AutoScrollHandler(this);

    /**
     * Delay in milliseconds between page advances, also used for the first one. It is read from
     * the attributes as an int.
     */
    long interval = 1500;
    private boolean autoScrolling = false;
    /**
     * Any value other than DIRECTION_LEFT moves towards the next page.
     */
    int scrollDirection = 1;
    /**
     * When true, stepping past either end jumps to the opposite end; when false the pager stays at
     * the edge.
     */
    boolean wrapAround = true;

    private boolean pauseOnTouch = true;
    /**
     * Makes the next ACTION_DOWN restart scrolling while it is stopped, so an attribute value of
     * true lets a first touch start scrolling.
     */
    private boolean resumeAfterTouch = false;


    public SwiperControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();

        // Read custom attributes
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.aa);

        // Each getter falls back to the current field value, so any attribute left unset keeps the
        // initializer above.
        if (array != null) {
            autoScrolling = array.getBoolean(R.styleable.aa_ab,
                    autoScrolling);
            wrapAround = array.getBoolean(R.styleable.aa_ac, wrapAround);
            resumeAfterTouch = array.getBoolean(R.styleable.aa_af, resumeAfterTouch);
            scrollDirection = array.getInteger(R.styleable.aa_ad,
                    scrollDirection);
            interval = array.getInteger(R.styleable.aa_ae, (int) interval);

            if (autoScrolling) {
                startAutoScroll();
            }
            array.recycle();
        }
    }

    private synchronized void initViews() {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.g, this, true);
        viewPager = (ViewPager) findViewById(R.id.a);
        viewPager.setClickable(false);
        viewPager.setOnTouchListener(this);
    }

    private void startAutoScroll() {
        autoScrolling = true;
        scheduleNext(interval);
    }

    /**
     * Removing the pending message first keeps at most one AUTO_SCROLL queued, so repeated calls
     * restart the delay instead of stacking timers.
     */
    final void scheduleNext(long delay) {
        autoScrollHandler.removeMessages(AUTO_SCROLL);
        autoScrollHandler.sendEmptyMessageDelayed(AUTO_SCROLL, delay);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // necessary
    }

    @Override
    public void onPageScrolled(int position, float positionOffSet, int positionOffSetPixels) {
        // necessary
    }

    @Override
    public void onPageSelected(int position) {
        // necessary
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Masking removes the pointer-index bits, so the switch compares only the action itself.
        final int action = MotionEventCompat.getActionMasked(ev);

        if (!pauseOnTouch) {
            return false;
        }

        // Only ACTION_DOWN is handled. The first down while scrolling pauses it, and a later down
        // restarts it, waiting a full interval before the next page.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // If auto scrolling - stop scroll and remember to resume
                if (autoScrolling) {
                    resumeAfterTouch = true;
                    autoScrolling = false;
                    autoScrollHandler.removeMessages(AUTO_SCROLL);
                    // If auto scroll was stopped a while ago - restart auto scroll
                } else if (resumeAfterTouch) {
                    resumeAfterTouch = false;
                    startAutoScroll();
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the ViewPager still handles swipes.
        return false;
    }

    /**
     * Auto scroll handler that will be called every (interval) milliseconds
     */
    static class AutoScrollHandler extends Handler {

        /**
         * With a weak reference, pending delayed messages do not keep the control alive; once it
         * is collected, a message does nothing and posts no successor.
         */
        private final WeakReference<SwiperControl> controlRef;

        public AutoScrollHandler(SwiperControl control) {
            controlRef = new WeakReference<SwiperControl>(control);

        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case AUTO_SCROLL:
                    SwiperControl control = controlRef.get();
                    if (control != null) {
                        final PagerAdapter adapter = control.viewPager.getAdapter();
                        // Example with 3 pages: moving forward from item 2 gives 3, which equals
                        // count, so the pager wraps to 0. Moving left from item 0 gives -1, so it
                        // wraps to item 2.
                        int nextItem = control.viewPager.getCurrentItem();
                        if (adapter != null) {
                            int count = adapter.getCount();
                            // With no adapter or fewer than two pages nothing moves, but the next
                            // message is still posted.
                            if (count > 1) {
                                if (control.scrollDirection == DIRECTION_LEFT) {
                                    nextItem--;
                                } else {
                                    nextItem++;
                                }
                                if (nextItem < 0) {
                                    if (control.wrapAround) {
                                        control.viewPager.setCurrentItem(count - 1, true);
                                    }
                                } else if (nextItem == count) {
                                    if (control.wrapAround) {
                                        control.viewPager.setCurrentItem(0, true);
                                    }
                                } else {
                                    control.viewPager.setCurrentItem(nextItem, true);
                                }
                            }
                        }
                        // Rescheduling happens even when no page changed, so scrolling resumes
                        // once pages appear.
                        control.scheduleNext(control.interval);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
