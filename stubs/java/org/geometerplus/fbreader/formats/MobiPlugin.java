// Stand-in for the text engine: reads MOBI books: a PalmDB file whose record 0 holds the PalmDOC
// header, the MOBI header and the EXTH metadata (title, language, cover), whose next records hold
// the text (HTML, PalmDOC-compressed or not), and whose image records hold the cover. The HTML is
// read as HtmlPlugin reads a file; HUFF/CDIC compressed books are not read.
package org.geometerplus.fbreader.formats;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

final class MobiPlugin extends HtmlPlugin {
	/** The parts of the file the plugin uses. */
	private static final class Mobi {
		final byte[] Data;
		/** Where each record starts, and the file's end. */
		final int[] Offsets;
		final int Compression;
		final int TextLength;
		final int TextRecords;
		final int ExtraFlags;
		final String Encoding;
		String Title;
		String Language;
		int CoverRecord = -1;

		Mobi(String path) throws IOException {
			Data = Files.readAllBytes(new File(path).toPath());
			ByteBuffer file = ByteBuffer.wrap(Data);
			Offsets = new int[(file.getShort(76) & 0xFFFF) + 1];
			for (int i = 0; i < Offsets.length - 1; i++) {
				Offsets[i] = file.getInt(78 + 8 * i);
			}
			Offsets[Offsets.length - 1] = Data.length;
			int r0 = Offsets[0];
			Compression = file.getShort(r0) & 0xFFFF;
			if (Compression != 1 && Compression != 2) {
				throw new IOException("compression " + Compression + " is not read: " + path);
			}
			TextLength = file.getInt(r0 + 4);
			TextRecords = file.getShort(r0 + 8) & 0xFFFF;
			int headerLength = file.getInt(r0 + 20);
			Encoding = file.getInt(r0 + 28) == 65001 ? "UTF-8" : "windows-1252";
			Title = new String(Data, r0 + file.getInt(r0 + 84), file.getInt(r0 + 88), Encoding);
			int firstImage = file.getInt(r0 + 108);
			ExtraFlags = headerLength >= 0xE4 ? file.getShort(r0 + 242) & 0xFFFF : 0;
			if ((file.getInt(r0 + 128) & 0x40) != 0) {
				int exth = r0 + 16 + headerLength;
				for (int i = 0, p = exth + 12; i < file.getInt(exth + 8); i++, p += file.getInt(p + 4)) {
					String value = new String(Data, p + 8, file.getInt(p + 4) - 8, Encoding);
					switch (file.getInt(p)) {
						case 503:
							Title = value;
							break;
						case 524:
							Language = value;
							break;
						case 201:
							CoverRecord = firstImage + file.getInt(p + 8);
							break;
					}
				}
			}
		}

		/** Text records 1..N without their trailing entries, decompressed and joined. */
		String text() throws IOException {
			StringBuilder text = new StringBuilder(); // one char per byte
			for (int i = 1; i <= TextRecords; i++) {
				int end = Offsets[i + 1] - trailing(Offsets[i + 1]);
				for (int p = Offsets[i]; p < end; p++) {
					int c = Data[p] & 0xFF;
					if (Compression == 1 || c == 0 || (c >= 0x09 && c < 0x80)) {
						text.append((char) c);
					} else if (c < 0x09) {
						for (int k = 0; k < c; k++) {
							text.append((char) (Data[++p] & 0xFF));
						}
					} else if (c >= 0xC0) {
						text.append(' ').append((char) (c ^ 0x80));
					} else {
						int pair = c << 8 | (Data[++p] & 0xFF);
						int from = text.length() - (pair >> 3 & 0x7FF);
						for (int k = 0; k < (pair & 7) + 3; k++) {
							text.append(text.charAt(from + k));
						}
					}
				}
			}
			return new String(text.toString().getBytes(StandardCharsets.ISO_8859_1), 0, TextLength, Encoding);
		}

		/**
		 * The size of the entries the extra-data flags announce at the end of the record ending at
		 * end: one per flag above bit 0, each ending in its size (read backward, 7 bits a byte, up to
		 * the byte with bit 7 set); then for bit 0, the multibyte bytes the last byte counts.
		 */
		private int trailing(int end) {
			int size = 0;
			for (int bit = 1; bit < 16; bit++) {
				if ((ExtraFlags >> bit & 1) != 0) {
					int value = 0;
					for (int i = 1, shift = 0; i <= 4; i++, shift += 7) {
						int b = Data[end - size - i];
						value |= (b & 0x7F) << shift;
						if ((b & 0x80) != 0) {
							break;
						}
					}
					size += value;
				}
			}
			return (ExtraFlags & 1) != 0 ? size + (Data[end - size - 1] & 3) + 1 : size;
		}
	}

	@Override
	public void readMetainfo(Book book) throws IOException {
		Mobi mobi = new Mobi(book.getPath());
		book.setTitle(mobi.Title);
		book.setLanguage(mobi.Language);
		book.setEncoding(mobi.Encoding);
	}

	@Override
	public ZLImage readCover(ZLFile file) {
		try {
			Mobi mobi = new Mobi(file.getPath());
			return mobi.CoverRecord < 0 ? null
					: new PluginImage(Arrays.copyOfRange(mobi.Data, mobi.Offsets[mobi.CoverRecord], mobi.Offsets[mobi.CoverRecord + 1]));
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	Document parse(String path) throws IOException {
		return Jsoup.parse(new Mobi(path).text());
	}
}
