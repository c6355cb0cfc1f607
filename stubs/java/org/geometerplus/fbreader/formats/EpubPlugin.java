// Stand-in for the text engine: reads EPUB books: META-INF/container.xml names the package (OPF)
// file, whose metadata gives title and language, whose manifest and spine give the XHTML files in
// reading order, and whose NCX or navigation document gives the table of contents. Its XHTML reading
// also reads HTML and MOBI books.
package org.geometerplus.fbreader.formats;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

import static org.geometerplus.fbreader.formats.ModelBuilder.first;
import static org.geometerplus.fbreader.formats.ModelBuilder.localName;

/**
 * Reads a book as plain text paragraphs only, and drops the styles, images and hyperlinks in its
 * XHTML, while FBReader's EPUB reader keeps them in its text model as style, image and hyperlink
 * entries.
 */
final class EpubPlugin extends FormatPlugin {
	/** Elements whose start and end break the text into paragraphs. */
	private static final String BLOCKS = " p div h1 h2 h3 h4 h5 h6 li ul ol dl dt dd blockquote pre table tr td th"
			+ " caption section article header footer aside nav figure figcaption address center hr body ";

	private static final class Item {
		final String Path;
		final String MediaType;
		final String Properties;

		Item(String path, String mediaType, String properties) {
			Path = path;
			MediaType = mediaType;
			Properties = properties;
		}
	}

	/** The parts of the package file the plugin uses. */
	private static final class Package {
		String Title;
		String Language;
		String CoverId;
		String TocId;
		final Map<String, Item> Manifest = new HashMap<String, Item>();
		final List<Item> Spine = new ArrayList<Item>();

		Package(ZipFile zip) throws IOException {
			Document container = parseXml(zip, "META-INF/container.xml");
			Element rootfile = container != null ? first(container, "rootfile") : null;
			String opfPath = rootfile != null ? rootfile.attr("full-path") : "";
			Document opf = opfPath.isEmpty() ? null : parseXml(zip, opfPath);
			if (opf == null) {
				throw new IOException("opfFileNotFound");
			}
			String dir = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
			Element title = first(opf, "title");
			Title = title != null ? title.text().trim() : null;
			Element language = first(opf, "language");
			Language = language != null ? language.text().trim() : null;
			for (Element meta : all(opf, "meta")) {
				if ("cover".equals(meta.attr("name"))) {
					CoverId = meta.attr("content");
				}
			}
			for (Element item : all(opf, "item")) {
				Manifest.put(item.attr("id"), new Item(resolve(dir, item.attr("href")), item.attr("media-type"), item.attr("properties")));
			}
			Element spine = first(opf, "spine");
			if (spine != null) {
				TocId = spine.attr("toc");
				for (Element ref : all(spine, "itemref")) {
					Item item = Manifest.get(ref.attr("idref"));
					if (item != null) {
						Spine.add(item);
					}
				}
			}
		}
	}

	/**
	 * Sets only the title, the language and a fixed utf-8 encoding, while FBReader's EPUB reader
	 * also reads the authors, series and tags from the package metadata.
	 */
	@Override
	public void readMetainfo(Book book) throws IOException {
		try (ZipFile zip = new ZipFile(book.getPath())) {
			Package opf = new Package(zip);
			book.setTitle(opf.Title);
			book.setLanguage(opf.Language);
			book.setEncoding("utf-8");
		}
	}

	@Override
	public ZLImage readCover(ZLFile file) {
		try (ZipFile zip = new ZipFile(file.getPath())) {
			Package opf = new Package(zip);
			Item cover = null;
			for (Item item : opf.Manifest.values()) {
				if ((" " + item.Properties + " ").contains(" cover-image ")) {
					cover = item;
				}
			}
			if (cover == null && opf.CoverId != null) {
				cover = opf.Manifest.get(opf.CoverId);
			}
			if (cover == null) {
				for (Map.Entry<String, Item> e : opf.Manifest.entrySet()) {
					if (e.getValue().MediaType.startsWith("image/") && (e.getKey() + e.getValue().Path).toLowerCase().contains("cover")) {
						cover = e.getValue();
					}
				}
			}
			ZipEntry entry = cover != null ? zip.getEntry(cover.Path) : null;
			if (entry == null) {
				return null;
			}
			try (InputStream in = zip.getInputStream(entry)) {
				return new PluginImage(ModelBuilder.readAll(in));
			}
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public ZLTextModel readModel(Book book, TOCTree toc) throws IOException {
		try (ZipFile zip = new ZipFile(book.getPath())) {
			Package opf = new Package(zip);
			ModelBuilder builder = new ModelBuilder();
			// Where each spine file starts, and where each element id in it is.
			Map<String, Integer> starts = new HashMap<String, Integer>();
			Map<String, Integer> anchors = new HashMap<String, Integer>();
			for (Item item : opf.Spine) {
				ZipEntry entry = zip.getEntry(item.Path);
				if (entry == null) {
					continue;
				}
				starts.put(item.Path, builder.startSection());
				Document html = parseXml(zip, item.Path);
				Element body = first(html, "body");
				StringBuilder text = new StringBuilder();
				readBlock(body != null ? body : html, item.Path, builder, text, anchors, null);
				builder.addParagraph(text);
			}
			ZLTextModel model = builder.build();
			readToc(zip, opf, toc, starts, anchors);
			return model;
		}
	}

	/** Reads an HTML document's body into paragraphs; each heading starts a section with an entry under toc. */
	static void readHtml(Document html, ModelBuilder builder, TOCTree toc) {
		StringBuilder text = new StringBuilder();
		readBlock(html.body(), "", builder, text, new HashMap<String, Integer>(), toc);
		builder.addParagraph(text);
	}

	/** toc is null for an EPUB chapter, whose contents come from the NCX or navigation document. */
	private static void readBlock(Node node, String path, ModelBuilder builder, StringBuilder text, Map<String, Integer> anchors, TOCTree toc) {
		if (node instanceof TextNode) {
			text.append(((TextNode) node).getWholeText());
			return;
		}
		if (!(node instanceof Element)) {
			return;
		}
		Element element = (Element) node;
		String name = element.normalName();
		if (name.equals("script") || name.equals("style") || name.equals("head")) {
			return;
		}
		if (name.equals("br")) {
			builder.addParagraph(text);
			text.setLength(0);
			return;
		}
		boolean block = BLOCKS.contains(" " + name + " ");
		if (block) {
			builder.addParagraph(text);
			text.setLength(0);
		}
		if (toc != null && name.matches("h[1-6]")) {
			new TOCTree(toc, element.text().trim(), builder.startSection());
		}
		if (!element.id().isEmpty()) {
			anchors.put(path + "#" + element.id(), builder.nextParagraphIndex());
		}
		for (Node child : element.childNodes()) {
			readBlock(child, path, builder, text, anchors, toc);
		}
		if (block) {
			builder.addParagraph(text);
			text.setLength(0);
		}
	}

	/** From the NCX file when the spine names one (or the manifest has one), else from the EPUB 3 nav document. */
	private static void readToc(ZipFile zip, Package opf, TOCTree toc, Map<String, Integer> starts, Map<String, Integer> anchors) throws IOException {
		Item ncx = opf.Manifest.get(opf.TocId);
		Item nav = null;
		for (Item item : opf.Manifest.values()) {
			if (ncx == null && item.MediaType.equals("application/x-dtbncx+xml")) {
				ncx = item;
			}
			if ((" " + item.Properties + " ").contains(" nav ")) {
				nav = item;
			}
		}
		if (ncx != null) {
			Document doc = parseXml(zip, ncx.Path);
			Element navMap = doc != null ? first(doc, "navMap") : null;
			if (navMap != null) {
				readNavPoints(navMap, dir(ncx.Path), toc, starts, anchors);
				return;
			}
		}
		Document doc = nav != null ? parseXml(zip, nav.Path) : null;
		if (doc != null) {
			Element navElement = null;
			for (Element element : all(doc, "nav")) {
				if (navElement == null || element.attr("epub:type").contains("toc")) {
					navElement = element;
				}
			}
			Element list = navElement != null ? navElement.selectFirst("ol") : null;
			if (list != null) {
				readNavList(list, dir(nav.Path), toc, starts, anchors);
			}
		}
	}

	private static void readNavPoints(Element parent, String dir, TOCTree toc, Map<String, Integer> starts, Map<String, Integer> anchors) {
		for (Element point : parent.children()) {
			if (!localName(point).equals("navPoint")) {
				continue;
			}
			Element label = first(point, "text");
			Element content = first(point, "content");
			TOCTree entry = new TOCTree(toc, label != null ? label.text().trim() : "",
					paragraphOf(resolveLink(dir, content != null ? content.attr("src") : ""), starts, anchors));
			readNavPoints(point, dir, entry, starts, anchors);
		}
	}

	private static void readNavList(Element list, String dir, TOCTree toc, Map<String, Integer> starts, Map<String, Integer> anchors) {
		for (Element li : list.children()) {
			if (!li.normalName().equals("li")) {
				continue;
			}
			Element link = li.selectFirst("a, span");
			TOCTree entry = new TOCTree(toc, link != null ? link.text().trim() : "",
					paragraphOf(resolveLink(dir, link != null ? link.attr("href") : ""), starts, anchors));
			Element sublist = li.selectFirst("ol");
			if (sublist != null) {
				readNavList(sublist, dir, entry, starts, anchors);
			}
		}
	}

	/** The paragraph a link "path#id" points to: the id's paragraph, else the file's start, else 0. */
	private static int paragraphOf(String link, Map<String, Integer> starts, Map<String, Integer> anchors) {
		Integer index = anchors.get(link);
		if (index == null) {
			int hash = link.indexOf('#');
			index = starts.get(hash < 0 ? link : link.substring(0, hash));
		}
		return index != null ? index : 0;
	}

	private static String resolveLink(String dir, String href) {
		int hash = href.indexOf('#');
		return hash < 0 ? resolve(dir, href) : resolve(dir, href.substring(0, hash)) + href.substring(hash);
	}

	/** The zip entry name of href (URL-encoded, may use ./ and ../) seen from directory dir. */
	private static String resolve(String dir, String href) {
		String decoded = Uri.decode(href);
		List<String> parts = new ArrayList<String>();
		for (String part : ((decoded.startsWith("/") ? "" : dir) + decoded).split("/")) {
			if (part.equals("..")) {
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
			} else if (!part.isEmpty() && !part.equals(".")) {
				parts.add(part);
			}
		}
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			joined.append(joined.length() == 0 ? "" : "/").append(part);
		}
		return joined.toString();
	}

	private static String dir(String path) {
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	private static Document parseXml(ZipFile zip, String name) throws IOException {
		ZipEntry entry = zip.getEntry(name);
		if (entry == null) {
			return null;
		}
		try (InputStream in = zip.getInputStream(entry)) {
			return Jsoup.parse(in, null, "", Parser.xmlParser());
		}
	}

	private static List<Element> all(Element root, String localName) {
		List<Element> found = new ArrayList<Element>();
		for (Element element : root.getAllElements()) {
			if (localName(element).equals(localName)) {
				found.add(element);
			}
		}
		return found;
	}
}
