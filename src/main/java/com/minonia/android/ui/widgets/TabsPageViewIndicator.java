/*
 * Keeps a TabHost and a ViewPager pointing at the same index. When a page is selected, the
 * matching tab is selected. When a tab changes, the previous tab's text goes back to normal, the
 * new one becomes bold and selected, and the pager moves to it. Scroll-state and scroll-offset
 * events are forwarded to pageListener when it is set. Both tabHost and viewPager must be assigned
 * before these callbacks run.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.minonia.common.components.android.uiwidgets.R;

/**
 * Tab indicator that keeps a <code>TabHost</code> and a <code>ViewPager</code> in sync.
 */
public class TabsPageViewIndicator extends FrameLayout implements
    TabHost.OnTabChangeListener, PageIndicator {

  /**
   * Index of the tab last styled as selected; -1 means none yet, so the first tab change has
   * nothing to reset.
   */
  protected int selectedTab = -1;
  protected TabHost tabHost;
  protected ViewPager viewPager;
  protected ViewPager.OnPageChangeListener pageListener;
  protected boolean suppressed = false;
  protected LayoutInflater inflater;

  public TabsPageViewIndicator(final Context context,
      final AttributeSet attr) {
    super(context, attr);
    inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    addView(inflater.inflate(R.layout.h, null));
  }

  public void onPageScrollStateChanged(final int state) {
    if (pageListener != null) {
      pageListener.onPageScrollStateChanged(state);
    }
  }

  public void onPageScrolled(final int position,
      final float positionOffset, final int positionOffsetPixels) {
    if (pageListener != null) {
      pageListener.onPageScrolled(position, positionOffset,
          positionOffsetPixels);
    }
  }

  public void onPageSelected(final int position) {
    TabWidget currentTabWidget = tabHost.getTabWidget();
    int desFocus = currentTabWidget.getDescendantFocusability();
    // Child focus is blocked only while the tab switches, then the saved focusability is restored.
    // This keeps a page swipe from moving focus into the tab row.
    currentTabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    tabHost.setCurrentTab(position);
    currentTabWidget.setDescendantFocusability(desFocus);

    if (pageListener != null) {
      pageListener.onPageSelected(position);
    }
  }

  public void onTabChanged(final String tabId) {
    // The position comes from the TabHost, not from tabId.
    int position = tabHost.getCurrentTab();

    if (selectedTab != -1) {
      View tv = tabHost.getTabWidget().getChildTabViewAt(selectedTab);
      TextView tabText = (TextView) tv.findViewById(R.id.S);
      if (tabText != null) {
        tabText.setTypeface(Typeface.DEFAULT);
      }
      if (tv != null) {
        tv.setSelected(false);
      }
    }

    View tv = tabHost.getTabWidget().getChildTabViewAt(position);
    TextView tabText = (TextView) tv.findViewById(R.id.S);
    if (tabText != null) {
      tabText.setTypeface(Typeface.DEFAULT_BOLD);
    }
    if (tv != null) {
      tv.setSelected(true);
    }

    // Moves the pager to the tab's index, completing the sync in the tab-to-page direction.
    viewPager.setCurrentItem(position);

    selectedTab = position;

  }

  /**
   * Use this method set onTouchListener for child views in Page View
   * Indicator
   * @param listener onTouchListener for view
   */
  @Override
  public void setOnTouchListener(final View.OnTouchListener listener) {
    // super is not called, so this layout itself gets no listener. Only the tab views present at
    // call time receive it.
    TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
    if (tabWidget != null) {
      int count = tabWidget.getTabCount();
      for (int i = 0; i < count; i++) {
        View view = tabWidget.getChildAt(i);
        if (view != null) {
          view.setOnTouchListener(listener);
        }
      }
    }
  }

}
