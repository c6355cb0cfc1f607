/*
 * Fills its bounds with a solid color and draws the given icon centered on top, inside a square
 * whose side is 40% of the shorter bound side. The background paint is built once in the
 * constructor. Each draw works out the icon's bounds again from the current bounds and the icon's
 * intrinsic size, and overwrites the icon's own bounds before drawing it.
 */
package app.common.base.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BackgroundIconDrawable extends Drawable {

    private Paint paint;
    private Drawable icon;

    public BackgroundIconDrawable(int backgroundColor, Drawable icon) {
        super();
        this.icon = icon;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int i) {
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, paint);

        float bgWidth = bounds.right - bounds.left;
        float bgHeight = bounds.bottom - bounds.top;

        // Dividing by 1 / .2f divides by 5, and contentSize is a half-extent. For 100 x 200 bounds
        // it is 20, which gives a 40 x 40 square around the center.
        float contentSize = Math.min(bgWidth, bgHeight) / (1 / .2f);

        float centerX = bounds.exactCenterX();
        float centerY = bounds.exactCenterY();

        Rect iconBounds = new Rect();
        iconBounds.left = (int) (centerX - contentSize);
        iconBounds.right = (int) (centerX + contentSize);
        iconBounds.top = (int) (centerY - contentSize);
        iconBounds.bottom = (int) (centerY + contentSize);

        // An intrinsic size of -1 means the icon has none, and it then fills the whole square.
        // Otherwise the longer side keeps the full half-extent and the shorter side is scaled
        // down: a 30 x 15 icon in that 40 x 40 square gets 40 x 20. Equal sides take the else
        // branch with a ratio of 1 and leave the square unchanged.
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();

        // keep the icon's aspect ratio inside the square content area
        if (width != -1 && height != -1) {
            if (width > height) {
                float percent = height / (float) width;
                float leftMargin = contentSize * percent;
                iconBounds.top = (int) (centerY - leftMargin);
                iconBounds.bottom = (int) (centerY + leftMargin);
            } else {
                float percent = width / (float) height;
                float leftMargin = contentSize * percent;
                iconBounds.left = (int) (centerX - leftMargin);
                iconBounds.right = (int) (centerX + leftMargin);
            }
        }

        icon.setBounds(iconBounds);
        icon.draw(canvas);
    }
}
