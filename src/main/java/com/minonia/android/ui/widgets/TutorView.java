package com.minonia.android.ui.widgets;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.widget.LinearLayout;

/**
 * A LinearLayout that takes ViewPager page-change callbacks; all three handlers are empty, so
 * scrolling, selecting or settling a page leaves it unchanged.
 */
public class TutorView extends LinearLayout implements OnPageChangeListener {

    protected TutorView() {
        super(null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
