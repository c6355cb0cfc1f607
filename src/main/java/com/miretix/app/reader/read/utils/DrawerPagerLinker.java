/*
 * Couples a DrawerLayout with a ViewPager so the drawer can be swiped shut only from the pager's
 * last page. bindListeners must be called once after construction. It installs three listeners: a
 * drawer listener that flips the lock mode and a shared flag, a touch listener that closes drawers
 * on any press on the layout, and a page listener that reads that flag.
 */
package com.miretix.app.reader.read.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

/**
 * After onDrawerOpened, the drawer stays locked except while the pager is on its last page.
 * onDrawerClosed unlocks it, ends the page check and calls setCurrentItem(0, false) on the
 * pager.
 */
public final class DrawerPagerLinker {
    /**
     * True only between onDrawerOpened and onDrawerClosed. It starts false, so page changes before
     * the first open leave the lock mode alone.
     */
    private boolean awaitingPageEdge;
    private final DrawerLayout drawerLayout;
    private final ViewPager viewPager;
    /**
     * Must equal the pager's page count; with 3, only position 2 unlocks the drawer.
     */
    private final int pageCount;

    @SuppressLint("ClickableViewAccessibility")
    public final void bindListeners() {
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float offset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                lockDrawerLayout();
                setAwaitingPageEdge();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                unlockDrawerLayout();
                resetPager();
            }
        });
        drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Action 0 is ACTION_DOWN; returning false below still lets the layout handle the
                // touch.
                if (event.getAction() == 0) {
                    drawerLayout.closeDrawers();
                }

                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page changes only matter between onDrawerOpened and onDrawerClosed.
                if (!awaitingPageEdge) {
                    return;
                }
                // The drawer can only be swiped closed from the last page
                if (position == pageCount - 1) {
                    unlockDrawerLayout();
                } else {
                    lockDrawerLayout();
                }
            }
        });
    }

    private final void lockDrawerLayout() {
        // Mode 2 is LOCK_MODE_LOCKED_OPEN, so user swipes cannot close an open drawer.
        drawerLayout.setDrawerLockMode(2);
    }

    private final void resetPager() {
        this.awaitingPageEdge = false;
        // Passing false skips the scroll animation, so the next open starts on the first page.
        viewPager.setCurrentItem(0, false);
    }

    private final void setAwaitingPageEdge() {
        this.awaitingPageEdge = true;
    }

    private final void unlockDrawerLayout() {
        // Mode 0 is LOCK_MODE_UNLOCKED.
        drawerLayout.setDrawerLockMode(0);
    }

    public DrawerPagerLinker(DrawerLayout drawerLayout, ViewPager viewPager, int pageCount) {
        this.drawerLayout = drawerLayout;
        this.viewPager = viewPager;
        this.pageCount = pageCount;
    }
}
