/*
 * Each GestureCallback method works on the page last given to setPage, and with no page every
 * handler returns early. A long press on a word initialises the one ZLTextSelection, builds the
 * popup, shows it and disables user input through PageEventListener. Drags then move the cursor
 * being held, hiding the popup and reporting the change, and releases show the popup again. Copy,
 * translate or a tap clears the selection, drops the popup and enables user input again; with
 * nothing selected, a tap becomes a page turn through RegionFinder.
 */
package com.miretix.app.reader.ebook.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.Toast
import app.log.Loggable
import app.report.ReportSink
import app.util.Clipboards
import app.util.DimensionUtils
import com.miretix.app.reader.ebook.PageEventListener
import com.miretix.app.reader.read.utils.GestureCallback
import com.miretix.app.reader.read.utils.SelectionWindowHolder as SelectionViewHolder
import org.geometerplus.zlibrary.core.library.ZLibrary
import org.geometerplus.zlibrary.core.view.SelectionCursor
import org.geometerplus.zlibrary.core.view.ZLPaintContext
import org.geometerplus.zlibrary.text.view.ZLTextPage
import org.geometerplus.zlibrary.text.view.ZLTextRegion
import org.geometerplus.zlibrary.text.view.ZLTextSelection
import org.geometerplus.zlibrary.text.view.ZLTextViewUtils
import org.geometerplus.zlibrary.text.view.ZLTextWordRegionSoul

/**
 * Turns gestures on the current page into a text selection with a copy/translate popup. While
 * nothing is selected, a single tap turns the page instead.
 */
class SelectionHelper(
        private val context: Context,
        private val view: View,
        private val paintContext: ZLPaintContext,
        private val actionListener: PageEventListener,
        private val regionFinder: RegionFinder
) : GestureCallback, Loggable, ReportSink {

    /**
     * Non-null from the long press that starts a selection until clearSelection; a dismiss
     * elsewhere keeps it, so it can be shown again.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * The page that gestures act on; while it is null every gesture is ignored.
     */
    private var page: ZLTextPage? = null

    /**
     * Never replaced: clearSelection empties it, so the object returned by getSelection stays
     * current.
     */
    private val selection = ZLTextSelection()

    /**
     * Maps a tap point to a page-turn region index, or to -1 when the tap hits none.
     */
    interface RegionFinder {
        fun findRegionIndex(x: Int, y: Int): Int
    }

    fun getSelection() = selection

    fun setPage(page: ZLTextPage?) {
        this.page = page
    }

    override fun getTAG(): String {
        return "selection"
    }

    /**
     * A cursor is grabbed only near the press point x0,y0; with no cursor inside the radius the
     * drag changes nothing.
     */
    override fun onDragStart(x0: Int, y0: Int, x: Int, y: Int) {
        // move the nearest selection cursor
        logDebug("onFingerPress")
        val page = page ?: return
        val zlLibrary = ZLibrary.Instance()
        // The grab radius is a quarter inch, passed squared. At 320 dpi this gives 80 px, so 6400
        // is passed.
        val maxSquareDistance = zlLibrary.getDisplayDPI() / 4f
        val cursor: SelectionCursor.Which? = selection.findSelectionCursor(
                page, x0, y0, maxSquareDistance * maxSquareDistance)
        if (cursor != null) {
            selection.moveSelectionCursorTo(paintContext, page, cursor, x0, y0)
            // Hidden while dragging but kept, so onRelease can show it at the finger's new spot.
            popupWindow?.dismiss()
            // Listeners hear only about non-empty selections, because notifySelectionAction
            // returns early otherwise.
            notifySelectionAction(x0, y0)
        }
    }

    /**
     * Shows nothing unless a long press has built a popup.
     */
    override fun onRelease(x0: Int, y0: Int, x: Int, y: Int) {
        showPopup(x, y)
    }

    override fun onMove(x0: Int, y0: Int, x: Int, y: Int) {
        logDebug("onFingerMove")
        // Dragging with nothing selected does nothing. Only a long press starts a selection.
        if (selection.isEmpty) return
        // move the selection cursor in movement
        val page = page ?: return
        // Null when the drag did not start on a cursor, and then the drag is ignored.
        val cursorInMovement = selection.getCursorInMovement() ?: return
        selection.moveSelectionCursorTo(paintContext, page, cursorInMovement, x0, y0)
        popupWindow?.dismiss()
        notifySelectionAction(x0, y0)
    }

    override fun onLongPress(x0: Int, y0: Int, x: Int, y: Int): Boolean {
        logDebug("onFingerLongPress $x0 $y0, $x $y")
        val page = page ?: return false
        // Looks for any region within maxSelectionDistance of the press point.
        val elementRegion = page.TextElementMap.findRegion(x0, y0,
                ZLTextViewUtils.maxSelectionDistance(), ZLTextRegion.AnyRegionFilter)
        // Returning false leaves the long press unconsumed unless it lands on a word. Images and
        // other regions never start a selection.
        if (elementRegion == null ||
                elementRegion.soul !is ZLTextWordRegionSoul) {
            return false
        }
        // The selection starts at the pressed point, then the cursor found there is moved to that
        // same point.
        selection.initSelection(page, x0, y0)
        selection.findSelectionCursor(page, x0, y0)?.let { cursor ->
            selection.moveSelectionCursorTo(paintContext, page, cursor, x0, y0)
            // A new popup is built for every new selection. onRelease and onLongPressUp show
            // nothing until one exists.
            popupWindow = createPopup()
            showPopup(x, y)
            // Paired with enableUserInput in clearSelection.
            actionListener.disableUserInput()
            notifySelectionAction(x0, y0)
            return true
        }
        return false
    }

    override fun onLongPressUp(x0: Int, y0: Int, x: Int, y: Int) {
        showPopup(x, y)
    }

    /**
     * Moves the cursor grabbed by the long press while the finger stays down; the popup stays
     * hidden until onLongPressUp.
     */
    override fun onLongPressMove(x0: Int, y0: Int, x: Int, y: Int) {
        logDebug("onFingerMoveAfterLongPress")
        val page = page ?: return
        val cursorInMovement = selection.getCursorInMovement() ?: return
        selection.moveSelectionCursorTo(paintContext, page, cursorInMovement, x0, y0)
        popupWindow?.dismiss()
        notifySelectionAction(x0, y0)
    }

    override fun onSingleTap(x0: Int, y0: Int, x: Int, y: Int) {
        logDebug("onFingerSingleTap")
        // While a selection exists, a tap only clears it and never turns the page.
        if (!selection.isEmpty) {
            clearSelection()
            return
        }
        // The region is looked up at the press point, not at the current one.
        val index = regionFinder.findRegionIndex(x0, y0)
        // -1 means the tap hit no page-turn region.
        if (index != -1) {
            actionListener.onPageTurn(index)
        }
    }

    private fun notifySelectionAction(x: Int, y: Int) {
        // An empty selection is never reported.
        if (selection.isEmpty) return
        actionListener.onSelectionChanged(x, y, selection)
    }

    private fun showPopup(x: Int, y: Int) {
        // Nothing is shown before a long press has built the popup.
        val popup = popupWindow ?: return
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels
        // dx shifts the popup to the left of the finger; on a 1080 px screen at density 2, dx is
        // 30 px, so x=300 gives posX 270 and x=800 gives 740.
        val dx = DimensionUtils.INSTANCE.dpToPx(context, 15)
        val dy = DimensionUtils.INSTANCE.dpToPx(context, 25)

        // The popup is shifted left of the finger, 15dp in the left half and 30dp in the right
        // half.
        val posX = if (x <= screenWidth / 2) x - dx else x - 2 * dx
        // In the top half the popup sits 25dp below the finger. In the bottom half it sits 90dp
        // above it. At density 2 on a 2000 px screen, y=1500 gives 1500-50-130=1320.
        val posY = if (y <= screenHeight / 2) y + dy else y - dy -
                DimensionUtils.INSTANCE.dpToPx(context, 65)
        (popup.contentView.tag as SelectionViewHolder).setArrowUp(y > screenHeight / 2)
        logDebug("show popup: $x * $y -> $posX * $posY, size: $screenWidth * $screenHeight")
        // With NO_GRAVITY, posX and posY are taken from the top-left corner of the window that
        // holds view.
        popup.showAtLocation(view, Gravity.NO_GRAVITY, posX, posY)
    }

    private fun createPopup(): PopupWindow {
        // Counted once per selection, since a popup is built only in onLongPress.
        trackEvent("select_pop_show")
        val popupWindow = PopupWindow(context)
        popupWindow.width = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow.isOutsideTouchable = true
        // Together with isOutsideTouchable, a background drawable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The popup's view and its copy and translate buttons come from the holder.
        val holder = SelectionViewHolder.companion.create(context)
        holder.copyView.setOnClickListener {
            trackEvent("select_pop_copy_click")
            // The text is read before clearSelection empties the selection.
            val content = selection.getSelectionText()
            Clipboards.copyToClipboard(context, content)
            Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show()
            clearSelection()
        }

        holder.translateView.setOnClickListener {
            trackEvent("select_pop_translate_click")
            val content = selection.getSelectionText()
            actionListener.onTextSelected(content)
            clearSelection()
        }
        // The holder is kept as the view's tag, so showPopup can reach it to flip the arrow.
        holder.itemView.tag = holder
        popupWindow.contentView = holder.itemView

        return popupWindow
    }

    /**
     * Ends selection mode by dropping the popup and releasing user input, so a later release shows
     * no popup until a new selection builds one. The empty check keeps enableUserInput from running
     * twice.
     */
    private fun clearSelection() {
        if (selection.isEmpty) return
        // Reached from copy, translate and a tap; the selection is emptied in place before the
        // popup goes.
        selection.clear()
        popupWindow?.dismiss()
        popupWindow = null
        actionListener.enableUserInput()
    }

}
