package com.dordazo.autoscroll;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that moves to the next page every few seconds while it is on screen, going back to
 * the first page after the last. With fewer than two pages it stays still.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long INTERVAL = 3000;

    private boolean attached;

    private Runnable scroll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (attached && adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
                postDelayed(this, INTERVAL);
            }
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        startScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        startScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        removeCallbacks(scroll);
        super.onDetachedFromWindow();
    }

    private void startScroll() {
        removeCallbacks(scroll);
        if (attached && getAdapter() != null && getAdapter().getCount() > 1) {
            postDelayed(scroll, INTERVAL);
        }
    }
}
