/*
 * Supplies the picker's starting folder and format filter in file mode.
 */
package com.miretix.app.path.picker;

import app.book.format.BookFormat;

import java.io.File;
import java.util.Set;

public interface FilePickerHost {
	Set<BookFormat> getSelectedFiles();

	File getCurrentDir();
}
