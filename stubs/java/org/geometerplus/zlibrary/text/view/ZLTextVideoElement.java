// Stand-in for the text engine: a video inside a paragraph (never produced by this engine's readers).
package org.geometerplus.zlibrary.text.view;

/**
 * Holds no video sources, unlike the engine's video element, which carries the sources the video
 * can be played from.
 */
public final class ZLTextVideoElement extends ZLTextElement {
}
