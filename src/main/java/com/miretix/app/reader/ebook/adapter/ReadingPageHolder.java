/*
 * Holds one page row: a ReadView placed inside an inflated layout, with page-number and section
 * text, plus the swipe and reveal effects applied to the row. A swipe moves and fades the whole
 * item view; a reveal slides only the reading layout and shows a background and shadow behind it.
 * Which effects are active is kept in a TransformState stored as a tag on the item view, so
 * resetTransform can undo only what was applied when the row is reused.
 */
package com.miretix.app.reader.ebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miretix.app.reader.ebook.view.ReadView;
import com.miretix.reader.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ReadingPageHolder extends RecyclerView.ViewHolder {

    /**
     * Builds holders. The ReadView is created in code, so it must be added to the layout before
     * the holder constructor looks it up.
     */
    public static final class PageHolderFactory  {
        public final ReadingPageHolder createHolder(Context context, ViewGroup parent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(parent, "parent");

            View view = LayoutInflater.from(context).inflate(R.layout.layout_reading_item, parent, false);
            ViewGroup readContent = (ViewGroup)view.findViewById(R.id.readContent);

            ReadView readingView = new ReadView(context, null, 0, 6, null);
            // The id lets the ReadingPageHolder constructor find this view; without it that lookup
            // returns null and the not-null check throws.
            readingView.setId(R.id.readingView);
            // -1 by -1 is MATCH_PARENT for both width and height.
            readContent.addView(readingView, -1, -1);
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return new ReadingPageHolder(view);
        }

        private PageHolderFactory() {}

        // Kotlin-style synthetic constructor; the marker is not used.
        public PageHolderFactory(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final View backgroundView;
    private final View shadowView;
    private final ReadView readingView;
    private final TextView pageNumberView;
    private final TextView sectionView;
    private final View readingLayout;

    public final TextView getPageNumberView() {
        return pageNumberView;
    }

    public final View getReadingLayout() {
        return readingLayout;
    }

    public final ReadView getReadingView() {
        return readingView;
    }

    public final TextView getSectionView() {
        return sectionView;
    }

    /**
     * Reads the flags from the item view tag; a missing tag, or a tag of another type, counts as
     * nothing applied.
     */
    private final TransformState getTransformState() {
        Object tag = this.itemView.getTag(R.id.tag_transform_flag);
        TransformState transformState = (TransformState)(!(tag instanceof TransformState) ? null : tag);
        return transformState == null ? new TransformState(false, false) : transformState;
    }

    private final void resetSwipe() {
        if (getTransformState().isSwiped()) {
            View itemView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            itemView.setAlpha(1.0F);
            itemView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            itemView.setTranslationX(0.0F);
            setSwiped(false);
        }
    }

    private final void resetReveal() {
        if (getTransformState().isRevealed()) {
            readingLayout.setTranslationX(0.0F);
            backgroundView.setVisibility(View.GONE);
            backgroundView.setAlpha(1.0F);
            shadowView.setVisibility(View.GONE);
            setRevealed(false);
        }
    }

    /**
     * Can be called on a fresh holder, because each reset does work only when its own flag is set.
     */
    public final void resetTransform() {
        resetReveal();
        resetSwipe();
    }

    /**
     * Moves the item view left by offset times its width and fades it by the same amount: a width
     * of 1080 and an offset of 0.25 give translationX -270 and alpha 0.75. A negative offset moves
     * it right and still lowers alpha by its size.
     */
    public final void applySwipeOffset(float offset) {
        View itemView = this.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        itemView = this.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        itemView.setTranslationX((float)(-itemView.getWidth()) * offset);
        itemView = this.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        itemView.setAlpha(1 - Math.abs(offset));
        setSwiped(true);
    }

    /**
     * Slides only the reading layout, leaving the item view in place, and shows the background at
     * an alpha equal to offset: a width of 1000 and an offset of 0.5 give translationX -500 and
     * background alpha 0.5.
     */
    public final void applyRevealOffset(float offset) {
        View layout = this.readingLayout;
        View itemView = this.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        layout.setTranslationX((float)(-itemView.getWidth()) * offset);
        this.backgroundView.setVisibility(View.VISIBLE);
        this.backgroundView.setAlpha(offset);
        this.shadowView.setVisibility(View.VISIBLE);
        this.setRevealed(true);
    }

    /**
     * TransformState is immutable, so each setter writes a new one that keeps the other flag.
     */
    private final void setSwiped(boolean swiped) {
        TransformState state = getTransformState();
        TransformState newState = new TransformState(state.isRevealed(), swiped);
        this.itemView.setTag(R.id.tag_transform_flag, newState);
    }

    private final void setRevealed(boolean revealed) {
        TransformState state = getTransformState();
        TransformState newState = new TransformState(revealed, state.isSwiped());
        this.itemView.setTag(R.id.tag_transform_flag, newState);
    }

    /**
     * Every listed id must exist in itemView; a missing one fails its not-null check here.
     */
    public ReadingPageHolder(View itemView) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        View bgView = itemView.findViewById(R.id.bgView);
        Intrinsics.checkNotNullExpressionValue(bgView, "itemView.findViewById(R.id.bgView)");
        this.backgroundView = bgView;
        View shadow = itemView.findViewById(R.id.shadowView);
        Intrinsics.checkNotNullExpressionValue(shadow, "itemView.findViewById(R.id.shadowView)");
        this.shadowView = shadow;
        View reading = itemView.findViewById(R.id.readingView);
        Intrinsics.checkNotNullExpressionValue(reading, "itemView.findViewById(R.id.readingView)");
        this.readingView = (ReadView)reading;
        View pageNumber = itemView.findViewById(R.id.textPageNumber);
        Intrinsics.checkNotNullExpressionValue(pageNumber, "itemView.findViewById(R.id.textPageNumber)");
        this.pageNumberView = (TextView)pageNumber;
        View section = itemView.findViewById(R.id.textSection);
        Intrinsics.checkNotNullExpressionValue(section, "itemView.findViewById(R.id.textSection)");
        this.sectionView = (TextView)section;
        View layout = itemView.findViewById(R.id.readingLayout);
        Intrinsics.checkNotNullExpressionValue(layout, "itemView.findViewById(R.id.readingLayout)");
        this.readingLayout = layout;
    }

    // Stored as a view tag to record which transforms are applied, so they can be undone on rebind.
    private static final class TransformState {
        private final boolean revealed;
        private final boolean swiped;

        public final boolean isSwiped() {
            return swiped;
        }

        public final boolean isRevealed() {
            return revealed;
        }

        public TransformState(boolean revealed, boolean swiped) {
            this.revealed = revealed;
            this.swiped = swiped;
        }
    }

    /**
     * Shared factory that PageNumberAdapter uses to create holders.
     */
    public static final PageHolderFactory FACTORY = new PageHolderFactory(null);
}
