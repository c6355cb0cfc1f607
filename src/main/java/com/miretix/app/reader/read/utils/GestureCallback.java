/*
 * Receives the gestures TouchGestureDetector recognizes. Every method has an empty default; x and
 * y are view coordinates, and rx and ry are raw screen coordinates.
 */
package com.miretix.app.reader.read.utils;

public interface GestureCallback {
    default void onSingleTap(int x, int y, int rx, int ry) {
    }

    default void onRelease(int x, int y, int rx, int ry) {
    }

    default void onDoubleTapUp(int x, int y, int rx, int ry) {
    }

    /**
     * Returning true makes the detector hold each single tap for the double-tap timeout.
     */
    default boolean isDoubleTapEnabled() {
        return false;
    }

    default boolean onLongPress(int x, int y, int rx, int ry) {
        return false;
    }

    default void onLongPressUp(int x, int y, int rx, int ry) {
    }

    default void onLongPressMove(int x, int y, int rx, int ry) {
    }

    default void onDragStart(int x, int y, int rx, int ry) {
    }

    default void onMove(int x, int y, int rx, int ry) {
    }

    default void onCancel() {
    }
}
