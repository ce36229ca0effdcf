/*
 * Unpacks an EPUB into a temp folder and builds its table of contents. load copies the entries
 * out, finds the OPF through META-INF/container.xml, reads its manifest, spine and metadata, then
 * fills the chapter list from the first source that yields entries. Chapter paths are relative to
 * the unpack folder, and the navigation and extract methods rely on that folder and the list load
 * filled.
 */
package com.tormelin.bookread.epub;

import com.tormelin.bookread.epub.toc.NavHrefParser;
import com.tormelin.bookread.epub.toc.NcxHrefParser;
import com.tormelin.bookread.epub.toc.XhtmlHrefParser;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An EPUB file unpacked under temp/ + getTempFolder(): its metadata and its table of contents
 * (from the NCX, else the EPUB 3 nav document, else the spine).
 */
public class EpubBook {

	private final String filePath;
	private final String tempFolder;
	private final EpubMetadata metadata = new EpubMetadata();
	/**
	 * Filled by load in table-of-contents order; entries sharing a content file form runs that the
	 * next and previous helpers step over.
	 */
	private final List<EpubChapter> chapters = new ArrayList<EpubChapter>();
	private int chapterIndex;

	EpubBook(String filePath) {
		this.filePath = filePath;
		String name = new File(filePath).getName();
		// Characters other than letters, digits, '_', '.' and '-' become '_', and the path's hash
		// in hex keeps same-named books in different folders apart: "/sdcard/My Book.epub" gives
		// "epub_My_Book.epub_<hex hash>/".
		this.tempFolder = "epub_" + name.replaceAll("[^\\w.-]", "_") + "_" + Integer.toHexString(filePath.hashCode()) + "/";
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Folder under temp/ that holds the unpacked book, ending with "/".
	 */
	public String getTempFolder() {
		return tempFolder;
	}

	String getUnpackDir() {
		return StorageUtils.getWritablePath("temp/" + tempFolder);
	}

	public EpubMetadata getMetadata() {
		return metadata;
	}

	public List<EpubChapter> getChapters() {
		return chapters;
	}

	public int getChapterCount() {
		return chapters.size();
	}

	public EpubChapter getChapter(int index) {
		// Null for any index outside the list, which the helpers below read as having no current
		// chapter.
		return index >= 0 && index < chapters.size() ? chapters.get(index) : null;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	/**
	 * First chapter after index that lives in another file; getChapterCount() when there is none.
	 */
	public int getNextChapterIndex(int index) {
		// Example with files [a, a, b, c]: index 0 passes index 1 (still a) and returns 2. With no
		// current chapter the next index in range is returned, else the size.
		EpubChapter current = getChapter(index);
		for (int i = index + 1; i < chapters.size(); i++) {
			if (current == null || !chapters.get(i).getFilePath().equals(current.getFilePath())) {
				return i;
			}
		}
		return chapters.size();
	}

	/**
	 * First chapter of the file before the one at index; -1 when there is none.
	 */
	public int getPrevChapterIndex(int index) {
		// Walks back over the current file's run, then over the previous run to its first entry.
		// Example with files [a, a, b, b, c]: index 4 gives 2, index 2 gives 0, index 0 gives -1.
		EpubChapter current = getChapter(index);
		int i = index - 1;
		while (i >= 0 && current != null && chapters.get(i).getFilePath().equals(current.getFilePath())) {
			i--;
		}
		if (i < 0) {
			return -1;
		}
		String prevFile = chapters.get(i).getFilePath();
		while (i > 0 && chapters.get(i - 1).getFilePath().equals(prevFile)) {
			i--;
		}
		return i;
	}

	/**
	 * Whether the chapter's content file is in the archive.
	 */
	public boolean hasChapterFile(int index) {
		EpubChapter chapter = getChapter(index);
		if (chapter == null) {
			return false;
		}
		return new File(getUnpackDir(), chapter.getFilePath()).isFile();
	}

	/**
	 * Unpacks a file of the book, given by its path under the unpack folder; false when the
	 * archive has no such entry.
	 */
	public boolean extractSync(String unpackedPath) {
		String dir = getUnpackDir();
		if (!unpackedPath.startsWith(dir)) {
			return false;
		}
		// The entry name is the path after the unpack folder with leading slashes removed: dir +
		// "OEBPS/ch1.xhtml" names "OEBPS/ch1.xhtml".
		String entryName = unpackedPath.substring(dir.length()).replaceFirst("^/+", "");
		try {
			ZipFile zip = new ZipFile(filePath);
			try {
				ZipEntry entry = zip.getEntry(entryName);
				if (entry == null) {
					return false;
				}
				copy(zip, entry, new File(unpackedPath));
				return true;
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			Logger.error(e);
			return false;
		}
	}

	/**
	 * Starts unpacking the file in the background; false when the archive has no such entry.
	 */
	public boolean extractAsync(final String unpackedPath) {
		String dir = getUnpackDir();
		if (!unpackedPath.startsWith(dir)) {
			return false;
		}
		try {
			ZipFile zip = new ZipFile(filePath);
			try {
				// The entry is checked on the caller's thread so the answer is known at once; the
				// copy then runs on a new thread and its failures are only logged.
				if (zip.getEntry(unpackedPath.substring(dir.length()).replaceFirst("^/+", "")) == null) {
					return false;
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			return false;
		}
		new Thread() {
			@Override
			public void run() {
				extractSync(unpackedPath);
			}
		}.start();
		return true;
	}

	private static void copy(ZipFile zip, ZipEntry entry, File dest) throws IOException {
		dest.getParentFile().mkdirs();
		InputStream in = zip.getInputStream(entry);
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Unpacks the archive (again only when the file is newer than what was unpacked) and reads the
	 * package. Returns false when the file is not an EPUB.
	 */
	boolean load() throws Exception {
		File dir = new File(getUnpackDir());
		long modified = new File(filePath).lastModified();
		ZipFile zip = new ZipFile(filePath);
		try {
			List<? extends ZipEntry> entries = java.util.Collections.list(zip.entries());
			for (ZipEntry entry : entries) {
				File dest = new File(dir, entry.getName());
				// Skipped: directory entries (copy makes folders itself), names containing "..",
				// so nothing lands outside the unpack folder, and files unpacked at or after the
				// archive's last change; a newer archive makes every entry copy again.
				if (entry.isDirectory() || entry.getName().contains("..") || dest.isFile() && dest.lastModified() >= modified) {
					continue;
				}
				copy(zip, entry, dest);
			}
		} finally {
			zip.close();
		}

		// container.xml's rootfile full-path names the package file; without it the file is not an
		// EPUB.
		String opfPath = readRootFile(new File(dir, "META-INF/container.xml"));
		if (opfPath == null) {
			return false;
		}
		File opf = new File(dir, opfPath);
		// OPF hrefs are relative to its folder: "OEBPS/content.opf" gives "OEBPS/".
		String opfDir = parentOf(opfPath);

		Map<String, String> manifest = new HashMap<String, String>();
		List<String> spine = new ArrayList<String>();
		readPackage(opf, manifest, spine);
		// A spine item whose file did not come out of the archive marks the metadata incomplete.
		for (String idref : spine) {
			String href = manifest.get(idref);
			if (href != null && !new File(dir, resolve(opfDir, href)).isFile()) {
				metadata.incomplete = true;
			}
		}

		// The NCX href is resolved against the OPF folder, and the NCX's own links against the NCX
		// folder.
		String ncx = new NcxHrefParser().findHref(opf.getPath());
		if (ncx != null) {
			String ncxPath = resolve(opfDir, ncx);
			readNcx(new File(dir, ncxPath), parentOf(ncxPath));
		}
		// Each fallback runs only while the list is still empty, so the first source with entries
		// wins.
		if (chapters.isEmpty()) {
			String nav = new NavHrefParser().findHref(opf.getPath());
			if (nav != null) {
				String navPath = resolve(opfDir, nav);
				readNav(new File(dir, navPath), parentOf(navPath));
			}
		}
		if (chapters.isEmpty()) {
			for (String idref : spine) {
				String href = manifest.get(idref);
				if (href != null) {
					String path = resolve(opfDir, href);
					chapters.add(new EpubChapter(new File(path).getName(), path, 1));
				}
			}
		}
		if (chapters.isEmpty()) {
			String first = new XhtmlHrefParser().findHref(opf.getPath());
			if (first != null) {
				String path = resolve(opfDir, first);
				chapters.add(new EpubChapter(new File(path).getName(), path, 1));
			}
		}
		// false here makes EpubBookFactory hand out an empty book instead of caching this one.
		return !chapters.isEmpty();
	}

	private static String parentOf(String path) {
		int slash = path.lastIndexOf('/');
		return slash >= 0 ? path.substring(0, slash + 1) : "";
	}

	/**
	 * Joins an href to the folder it is relative to, dropping any "#fragment" and "." / ".."
	 * segments.
	 */
	private static String resolve(String baseDir, String href) {
		// '+' is escaped first because URLDecoder turns it into a space; a malformed escape leaves
		// the href as it was. Example: base "OEBPS/Text/" and "../Images/a%20b.png#x" give
		// "OEBPS/Images/a b.png".
		try {
			href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
		} catch (Exception ignored) {
		}
		int hash = href.indexOf('#');
		if (hash >= 0) {
			href = href.substring(0, hash);
		}
		List<String> parts = new ArrayList<String>();
		for (String part : (baseDir + href).split("/")) {
			if (part.isEmpty() || part.equals(".")) {
				continue;
			}
			// A ".." at the top is dropped, so the result never climbs above the unpack folder.
			if (part.equals("..")) {
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
			} else {
				parts.add(part);
			}
		}
		return android.text.TextUtils.join("/", parts);
	}

	private static XmlPullParser open(File file, InputStream[] holder) throws Exception {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// Without namespaces, names keep prefixes such as "dc:title" and attributes are looked up
		// by their written name, e.g. "epub:type".
		factory.setNamespaceAware(false);
		XmlPullParser parser = factory.newPullParser();
		holder[0] = new FileInputStream(file);
		// A null encoding lets the parser read it from the XML declaration; the stream goes back
		// through holder so the caller can close it.
		parser.setInput(holder[0], null);
		return parser;
	}

	private static String readRootFile(File container) throws Exception {
		if (!container.isFile()) {
			return null;
		}
		InputStream[] in = new InputStream[1];
		try {
			XmlPullParser parser = open(container, in);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "rootfile".equals(localName(parser.getName()))) {
					return parser.getAttributeValue(null, "full-path");
				}
			}
			return null;
		} finally {
			if (in[0] != null) {
				in[0].close();
			}
		}
	}

	private static String localName(String name) {
		// Text events have no name, hence the null case; without a colon indexOf gives -1 and the
		// whole name is kept.
		return name == null ? "" : name.substring(name.indexOf(':') + 1);
	}

	private void readPackage(File opf, Map<String, String> manifest, List<String> spine) throws Exception {
		InputStream[] in = new InputStream[1];
		try {
			XmlPullParser parser = open(opf, in);
			String text = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String tag = localName(parser.getName());
				if (event == XmlPullParser.START_TAG) {
					// Cleared at each start tag, so an end tag sees only text after the last start
					// tag and a parent element's text is never taken.
					text = null;
					if (EpubBookFactory.TAG_ITEM.equals(tag)) {
						manifest.put(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, EpubBookFactory.ATTR_HREF));
					} else if ("itemref".equals(tag)) {
						spine.add(parser.getAttributeValue(null, "idref"));
					}
				} else if (event == XmlPullParser.TEXT) {
					text = parser.getText();
				} else if (event == XmlPullParser.END_TAG && text != null) {
					String value = text.trim();
					// Each field is set only while still empty, so the first element with text
					// wins.
					if ("title".equals(tag) && metadata.title.isEmpty()) {
						metadata.title = value;
					} else if ("creator".equals(tag) && metadata.author.isEmpty()) {
						metadata.author = value;
					} else if ("identifier".equals(tag) && metadata.bookId.isEmpty()) {
						metadata.bookId = value;
					}
					text = null;
				}
			}
		} finally {
			if (in[0] != null) {
				in[0].close();
			}
		}
	}

	/**
	 * navPoints in document order; the level is the navPoint nesting depth.
	 */
	private void readNcx(File ncx, String ncxDir) throws Exception {
		if (!ncx.isFile()) {
			return;
		}
		InputStream[] in = new InputStream[1];
		try {
			XmlPullParser parser = open(ncx, in);
			// depth counts open navPoints and becomes the level, so a nested navPoint gives level
			// 2 and content outside any navPoint is ignored.
			int depth = 0;
			boolean inLabel = false;
			String label = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String tag = localName(parser.getName());
				if (event == XmlPullParser.START_TAG) {
					if ("navPoint".equals(tag)) {
						depth++;
						// Cleared per navPoint so one without its own label takes its file name,
						// not its parent's label.
						label = null;
					} else if ("navLabel".equals(tag)) {
						inLabel = true;
					} else if ("content".equals(tag) && depth > 0) {
						String src = parser.getAttributeValue(null, "src");
						if (src != null) {
							String path = resolve(ncxDir, src);
							chapters.add(new EpubChapter(label != null ? label : new File(path).getName(), path, depth));
						}
					}
				} else if (event == XmlPullParser.TEXT && inLabel && !parser.getText().trim().isEmpty()) {
					label = parser.getText().trim();
				} else if (event == XmlPullParser.END_TAG) {
					if ("navPoint".equals(tag)) {
						depth--;
					} else if ("navLabel".equals(tag)) {
						inLabel = false;
					}
				}
			}
		} finally {
			if (in[0] != null) {
				in[0].close();
			}
		}
	}

	/**
	 * Links of the EPUB 3 navigation document; the level is the list nesting depth.
	 */
	private void readNav(File nav, String navDir) throws Exception {
		if (!nav.isFile()) {
			return;
		}
		InputStream[] in = new InputStream[1];
		try {
			XmlPullParser parser = open(nav, in);
			int depth = 0;
			boolean skip = false;
			String href = null;
			StringBuilder title = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String tag = localName(parser.getName());
				if (event == XmlPullParser.START_TAG) {
					if ("nav".equals(tag)) {
						String type = parser.getAttributeValue(null, "epub:type");
						// A nav whose epub:type lacks the token "toc" (landmarks, page-list) is
						// skipped; the added spaces make "toc" match only as a whole word. A nav
						// with no epub:type is read.
						skip = type != null && !(" " + type.trim() + " ").contains(" toc ");
					} else if ("ol".equals(tag)) {
						depth++;
					} else if ("a".equals(tag) && depth > 0 && !skip) {
						href = parser.getAttributeValue(null, "href");
						title = new StringBuilder();
					}
				} else if (event == XmlPullParser.TEXT && title != null) {
					title.append(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					if ("nav".equals(tag)) {
						skip = false;
					} else if ("ol".equals(tag)) {
						depth--;
					} else if ("a".equals(tag) && href != null) {
						String path = resolve(navDir, href);
						chapters.add(new EpubChapter(title.toString().trim(), path, depth));
						href = null;
						title = null;
					}
				}
			}
		} finally {
			if (in[0] != null) {
				in[0].close();
			}
		}
	}
}
