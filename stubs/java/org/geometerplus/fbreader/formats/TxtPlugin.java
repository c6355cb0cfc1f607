// Stand-in for the text engine: reads plain text files (also JSON and XML, shown as their text).
// When the text has blank lines they separate paragraphs (the lines between are joined); otherwise
// every line is a paragraph.
package org.geometerplus.fbreader.formats;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

final class TxtPlugin extends FormatPlugin {
	@Override
	public void readMetainfo(Book book) throws IOException {
		byte[] data = read(book.getPath());
		text(book.getPath(), data);
		String name = book.getPath().substring(book.getPath().lastIndexOf('/') + 1);
		book.setTitle(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
		book.setEncoding(encoding(data));
	}

	/** Plain text has no cover. */
	@Override
	public ZLImage readCover(ZLFile file) {
		return null;
	}

	/** There is no table of contents either. */
	@Override
	public ZLTextModel readModel(Book book, TOCTree toc) throws IOException {
		String[] lines = text(book.getPath(), read(book.getPath())).split("\r\n|\r|\n");
		boolean blankLines = false;
		for (String line : lines) {
			blankLines |= line.trim().isEmpty();
		}
		ModelBuilder builder = new ModelBuilder();
		StringBuilder paragraph = new StringBuilder();
		for (String line : lines) {
			if (!blankLines) {
				builder.addParagraph(line);
			} else if (line.trim().isEmpty()) {
				builder.addParagraph(paragraph);
				paragraph.setLength(0);
			} else {
				paragraph.append(line).append(' ');
			}
		}
		builder.addParagraph(paragraph);
		return builder.build();
	}

	/** The decoded text; a file that is empty or holds NUL characters (not text) is refused. */
	private static String text(String path, byte[] data) throws IOException {
		String text = new String(data, encoding(data));
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		if (text.trim().isEmpty() || text.indexOf('\0') >= 0) {
			throw new IOException("not a text file: " + path);
		}
		return text;
	}

	private static byte[] read(String path) throws IOException {
		try (InputStream in = new FileInputStream(path)) {
			return ModelBuilder.readAll(in);
		}
	}

	/** UTF-16 by its byte-order mark, UTF-8 when the bytes are valid UTF-8, else windows-1252. */
	private static String encoding(byte[] data) {
		if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
			return "UTF-16BE";
		}
		if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
			return "UTF-16LE";
		}
		try {
			Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "windows-1252";
		}
	}
}
