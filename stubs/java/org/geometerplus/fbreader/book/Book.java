// Stand-in for the text engine: a book file and the metadata read from it (title, language,
// encoding).
package org.geometerplus.fbreader.book;

public final class Book {
	private final String myPath;
	private String myTitle;
	private String myEncoding;
	private String myLanguage;

	/** The id is not kept: this engine has no book database. */
	public Book(long id, String path, String title, String encoding, String language) {
		myPath = path;
		myTitle = title;
		myEncoding = encoding;
		myLanguage = language;
	}

	public String getPath() {
		return myPath;
	}

	public String getTitle() {
		return myTitle;
	}

	public void setTitle(String title) {
		myTitle = title;
	}

	public String getEncoding() {
		return myEncoding;
	}

	public void setEncoding(String encoding) {
		myEncoding = encoding;
	}

	/** The language code from the book, such as "en" or "ar", or null when it names none. */
	public String getLanguage() {
		return myLanguage;
	}

	public void setLanguage(String language) {
		myLanguage = language;
	}
}
