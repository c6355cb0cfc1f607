// Stand-in for the text engine: the source of extension elements a cursor manager may be given (none here).
package org.geometerplus.zlibrary.text.view;

public abstract class ExtensionElementManager {
}
