/*
 * ViewPager2 calls transformPage for each attached page on every scroll frame with its position
 * relative to the current page: 0 at rest, -1 one page to the left, +1 one page to the right. The
 * page's ReadingPageHolder then gets a reset, a reveal offset or a swipe offset, chosen by the
 * band that position falls in and by the mode from setMode, which takes effect on the next frame.
 */
package com.miretix.app.reader.ebook.cover;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.miretix.app.reader.ebook.adapter.ReadingPageHolder;
import com.miretix.reader.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Applies the page-turn effect chosen by mode: 0 resets every page, 1 moves only the incoming
 * page, 2 moves both pages.
 */
public final class PageTransformer implements ViewPager2.PageTransformer {
    static {
        new Companion(null);
    }

    private int mode;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public final void setMode(int value) {
        this.mode = value;
    }

    @Override
    public void transformPage(View page, float position) {
        Intrinsics.checkParameterIsNotNull(page, "page");
        // Pages beyond one page width either side are left untouched.
        if (!(((double) position) > 1.0d) && !(((double) position) < -1.0d)) {
            // The holder is cached in the view tag so it is not rebuilt on every animation frame.
            Object tag = page.getTag(R.id.tag_transform_holder);
            if (!(tag instanceof ReadingPageHolder)) {
                tag = null;
            }
            ReadingPageHolder holder = (ReadingPageHolder) tag;
            if (holder == null) {
                holder = new ReadingPageHolder(page);
            }
            double offset = position;
            if (this.mode == 0) {
                holder.resetTransform();
            } else if ((offset >= -0.001d && offset <= 0.001d) || ((offset >= 0.999d && offset <= 1.001d) || (offset >= -1.001d && offset <= -0.999d))) {
                holder.resetTransform();
            } else if (offset >= -0.999d && offset <= -0.001d) {
                // In mode 1 the page leaving to the left stays in place; only pages on the
                // positive side get the reveal offset.
                if (this.mode == 1) {
                    holder.resetTransform();
                }
                if (this.mode == 2) {
                    // In mode 2 both sides move through the same call, given the signed position.
                    holder.applySwipeOffset(position);
                }
            } else if (offset >= 0.001d && offset <= 0.999d) {
                if (this.mode == 1) {
                    holder.applyRevealOffset(position);
                }
                if (this.mode == 2) {
                    holder.applySwipeOffset(position);
                }
            }
            // The holder, new or reused, is stored so the next frame finds it.
            page.setTag(R.id.tag_transform_holder, holder);
        }
    }
}
