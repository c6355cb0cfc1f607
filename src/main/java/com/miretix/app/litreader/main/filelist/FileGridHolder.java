/*
 * Holds one cell of a book file grid with two image views, a cover view and a default type icon,
 * showing one of them at a time. bind() shows the default icon, hides the cover and label, and
 * asks the cover cache for a grid-sized cover. The load's callback acts only if the cell still
 * carries the same path tag, and then shows the cover with a format label coloured per type.
 * bindCover() shows the cover view and loads a cover file or URL through Glide, and setName() sets
 * the caption.
 */
package com.miretix.app.litreader.main.filelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bitmap.BitmapTagDrawable;
import app.util.DimensionUtils;
import app.book.format.FileDetail;
import app.book.format.FileTypes;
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

public final class FileGridHolder extends RecyclerView.ViewHolder
        implements LayoutContainer {

    private final View containerView;
    /**
     * Found through itemView, which is the same view as containerView, since both come from the
     * constructor argument.
     */
    private final ImageView typeImage;

    public FileGridHolder(View containerView) {
        super(containerView);
        this.containerView = containerView;
        View findViewById = this.itemView.findViewById(R.id.imgType);
        this.typeImage = (ImageView) findViewById;
    }

    @Override
    public View getContainerView() {
        return containerView;
    }

    /**
     * Hides the cover view and shows the default icon before any load, so a recycled cell does not
     * show the previous file's cover meanwhile. The path tag is what CoverLoadCallback checks when
     * the load finishes.
     */
    public final void bind(Context context, FileDetail detail, CoverCache coverCache) {
        int typeIconRes = FileTypes.getTypeIconRes(detail.getType());
        this.typeImage.setTag(R.id.tag_main_file_image, detail.getPath());
        this.typeImage.setVisibility(View.GONE);
        ((ImageView) findCachedView(R.id.imgDefaultType)).setImageResource(typeIconRes);
        ImageView imgDefaultType = (ImageView) findCachedView(R.id.imgDefaultType);
        imgDefaultType.setVisibility(View.VISIBLE);
        TextView typeText = (TextView) findCachedView(R.id.typeText);
        typeText.setVisibility(View.GONE);
        // Unsupported formats keep only the default icon, with no label. Supported ones request a
        // cover sized by the grid dimension resources.
        if (coverCache.isSupported(detail.getType())) {
            int gridImgWidth = DimensionUtils.INSTANCE.getDimensionPixelSize(context, R.dimen.cover_grid_img_width);
            int gridImgHeight = DimensionUtils.INSTANCE.getDimensionPixelSize(context, R.dimen.cover_grid_img_height);
            coverCache.loadCover(detail.getPath(), detail.getType(), gridImgWidth, gridImgHeight, new CoverLoadCallback(context));
        }
    }

    /**
     * Skips items with no book file. The type icon is shown with CENTER_INSIDE in the cover view
     * as a placeholder until Glide finishes. A cover file on disk is loaded in preference to the
     * URL.
     */
    public final void bindCover(FileItemData data, RequestManager glide) {
        FileDetail detail = data.getBookFile();
        if (detail != null) {
            int typeIconRes = FileTypes.getTypeIconRes(detail.getType());
            TextView typeText = (TextView) findCachedView(R.id.typeText);
            typeText.setVisibility(View.GONE);
            // A cell recycled from bind() has the cover view hidden behind the default icon.
            this.typeImage.setVisibility(View.VISIBLE);
            findCachedView(R.id.imgDefaultType).setVisibility(View.GONE);
            this.typeImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            this.typeImage.setImageResource(typeIconRes);
            File file = data.getCoverFile();
            (file.exists() ? glide.load(file) : glide.load(data.getCoverUrl())).into(this.typeImage);
        }
    }

    /**
     * Sets only the caption text; the cover and icons are set by bind and bindCover.
     */
    public final void setName(String name) {
        TextView nameText = (TextView) findCachedView(R.id.nameText);
        nameText.setText(name);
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

        public final FileGridHolder create(Context context, ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches the cell itself; parent still
            // supplies the layout params.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_file_grid_item, parent, false);
            return new FileGridHolder(view);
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
         * On a path match with a non-null drawable, the cover is shown, the default icon hidden,
         * and the label shown with the format's label. A null drawable leaves the default icon
         * showing.
         */
        public final void onCoverLoaded(CoverCache.CoverResult result) {
            // Skip results for a holder that has since been bound to another file
            if (Intrinsics.areEqual((Object) (String) FileGridHolder.this.typeImage.getTag(R.id.tag_main_file_image), (Object) result.getPath())) {
                BitmapTagDrawable drawable = BitmapTagDrawable.FACTORY.create(context.getResources(), result);
                if (drawable != null) {
                    FileGridHolder.this.typeImage.setImageDrawable(drawable);
                    FileGridHolder.this.typeImage.setVisibility(View.VISIBLE);
                    ImageView imgDefaultType = (ImageView) FileGridHolder.this.findCachedView(R.id.imgDefaultType);
                    imgDefaultType.setVisibility(View.GONE);
                    TextView typeText = (TextView) FileGridHolder.this.findCachedView(R.id.typeText);
                    typeText.setVisibility(View.VISIBLE);
                    TextView typeText2 = (TextView) FileGridHolder.this.findCachedView(R.id.typeText);
                    typeText2.setText(result.getType().label());
                    TextView typeText3 = (TextView) FileGridHolder.this.findCachedView(R.id.typeText);
                    Drawable background = typeText3.getBackground();
                    // The colour is applied by tinting the label's background, and only when that
                    // background is a GradientDrawable; any other background keeps its own colour.
                    if (background != null && (background instanceof GradientDrawable)) {
                        ((GradientDrawable) background).setColor(FileTypes.getTypeColor(result.getType()));
                    }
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
