/*
 * Holds one row of a book file list and fills its child views from file data. bind() shows the
 * format's icon and coloured label, then, for formats the cover cache supports, starts an
 * asynchronous cover load. The load's callback swaps in the decoded cover only if the row still
 * shows the same path. bindCover() instead loads a cover file or URL through Glide, and bindInfo()
 * fills the text, favourite and option views. Child views other than the icon are fetched through
 * findCachedView, which builds its id-to-view map on first use.
 */
package com.miretix.app.litreader.main.filelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bitmap.BitmapTagDrawable;
import app.util.DimensionUtils;
import app.book.format.BookFormat;
import app.book.format.FileDetail;
import app.book.format.FileTypes;
import app.reader.source.model.BookFileItem;
import app.cover.cache.CoverCache;

import com.bumptech.glide.RequestManager;
import com.miretix.app.litreader.main.e.FileItemData;
import com.miretix.reader.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlinx.android.extensions.LayoutContainer;

import java.io.File;
import java.util.HashMap;

public final class BookFileHolder extends RecyclerView.ViewHolder
        implements LayoutContainer {

    /**
     * The inflated row, and the root that findCachedView searches.
     */
    private final View containerView;
    /**
     * Looked up once in the constructor, unlike the other children, which go through
     * findCachedView.
     */
    private final ImageView typeImage;

    public BookFileHolder(View containerView) {
        super(containerView);
        this.containerView = containerView;
        View findViewById = getContainerView().findViewById(R.id.imgType);
        this.typeImage = (ImageView) findViewById;
    }

    @Override
    public View getContainerView() {
        return containerView;
    }

    /**
     * Resets the icon to the format default with CENTER_INSIDE and clears the frame background
     * before any cover load, so a recycled row drops the previous file's cover. The path tag set
     * here is what CoverLoadCallback compares against when the load finishes.
     */
    public final void bind(Context context, FileDetail detail, CoverCache coverCache) {
        BookFormat type = detail.getType();
        int typeIconRes = FileTypes.getTypeIconRes(type);
        this.typeImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.typeImage.setImageResource(typeIconRes);
        this.typeImage.setTag(R.id.tag_main_file_image, detail.getPath());
        FrameLayout imageLayout = (FrameLayout) findCachedView(R.id.imageLayout);
        imageLayout.setBackground(null);
        TextView typeText = (TextView) findCachedView(R.id.typeText);
        typeText.setVisibility(View.VISIBLE);
        TextView typeText2 = (TextView) findCachedView(R.id.typeText);
        typeText2.setText(type.label());
        ((TextView)findCachedView(R.id.typeText)).setTextColor(FileTypes.getTypeColor(type));
        // Formats the cache does not support keep the type icon and label only. Supported ones
        // request a cover sized by the list cover dimension resources.
        if (coverCache.isSupported(detail.getType())) {
            int listImgWidth = DimensionUtils.INSTANCE.getDimensionPixelSize(context, R.dimen.cover_list_img_width);
            int listImgHeight = DimensionUtils.INSTANCE.getDimensionPixelSize(context, R.dimen.cover_list_img_height);
            coverCache.loadCover(detail.getPath(), type, listImgWidth, listImgHeight, new CoverLoadCallback(context));
        }
    }

    /**
     * Does nothing when the item has no file item. The type icon is set first as a placeholder and
     * the label is hidden. Glide then loads the local cover file if it exists on disk, and
     * otherwise the cover URL.
     */
    public final void bindCover(FileItemData data, RequestManager glide) {
        BookFileItem fileItem = data.getFileItem();
        if (fileItem != null) {
            BookFormat type = fileItem.getDetail().getType();
            int typeIconRes = FileTypes.getTypeIconRes(type);
            TextView typeText = (TextView) findCachedView(R.id.typeText);
            typeText.setVisibility(View.GONE);
            this.typeImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            this.typeImage.setImageResource(typeIconRes);
            File file = data.getCoverFile();
            (file.exists() ? glide.load(file) : glide.load(data.getCoverUrl())).into(this.typeImage);
        }
    }

    /**
     * Nothing changes when the item has no book file. An empty title falls back to the file name:
     * a title of "" shows the detail's name. The favourite marker and option button are removed
     * with GONE rather than hidden, so they take no space.
     */
    public final void bindInfo(FileItemData data, boolean canDelete) {
        FileDetail detail = data.getBookFile();
        if (detail != null) {

            boolean isFavorite = data.isFavorite();
            TextView nameText = (TextView) findCachedView(R.id.nameText);
            nameText.setText((data.getTitle().length() == 0)
                    ? detail.getName() : data.getTitle());

            TextView sizeText = (TextView) findCachedView(R.id.sizeText);
            sizeText.setText(detail.getSizeText());

            TextView dateText = (TextView) findCachedView(R.id.dateText);
            dateText.setText(detail.getSimpleDateText());

            ImageView imageFavorite = (ImageView) findCachedView(R.id.imageFavorite);
            imageFavorite.setVisibility(((isFavorite)) ? View.VISIBLE : View.GONE);

            ImageView btnOption = (ImageView) findCachedView(R.id.btnOption);
            btnOption.setVisibility((canDelete ? View.VISIBLE : View.GONE));
        }
    }

    /**
     * Created on the first findCachedView call; keys are boxed view ids.
     */
    private HashMap viewCache;

    /**
     * The private constructor leaves the static factory field as the only instance.
     */
    public static final class Factory {

        private Factory() {

        }

        public final BookFileHolder create(Context context, ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches the row itself; parent still
            // supplies the layout params.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_book_file_item, parent, false);
            return new BookFileHolder(view);
        }
    }

    public static final Factory factory = new Factory();

    /**
     * One-argument function handed to the cover cache; invoke casts the argument to a cover result
     * and returns Unit.
     */
    private final class CoverLoadCallback extends Lambda implements Function1 {

        private final Context context;

        CoverLoadCallback(Context context) {
            super(1);
            this.context = context;
        }

        @Override // kotlin.jvm.functions.Function1
        public Object invoke(Object result) {
            onCoverLoaded((CoverCache.CoverResult) result);
            return Unit.INSTANCE;
        }

        /**
         * On a path match, a non-null drawable replaces the icon and switches to CENTER_CROP so
         * the cover fills the frame, and the frame gets the cover background. A null drawable
         * leaves the type icon in place.
         */
        public final void onCoverLoaded(CoverCache.CoverResult result) {
            // Skip results for a holder that has since been bound to another file
            if (Intrinsics.areEqual((Object) (String) BookFileHolder.this.typeImage.getTag(R.id.tag_main_file_image), (Object) result.getPath())) {
                BitmapTagDrawable drawable = BitmapTagDrawable.FACTORY.create(context.getResources(), result);
                if (drawable != null) {
                    BookFileHolder.this.typeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    BookFileHolder.this.typeImage.setImageDrawable(drawable);
                    ((FrameLayout) BookFileHolder.this.findCachedView(R.id.imageLayout)).setBackgroundResource(R.drawable.bg_cover_img);
                }
            }
        }
    }

    // Looks up a child view of the container by id, caching the result
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        android.view.View view = (android.view.View) this.viewCache.get(id);
        // A null entry, whether absent or stored because findViewById found nothing, triggers a
        // fresh search. An id missing from the layout is therefore searched again on every call.
        if (view == null) {
            View containerView = getContainerView();
            if (containerView != null) {
                view = containerView.findViewById(id);
                this.viewCache.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }
}
