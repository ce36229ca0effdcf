package com.tormelin.bookread.book;

/**
 * One downloadable chapter of an online book: its name and download URL.
 */
public class BookChapter {
	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Extension of the file the URL names, with its dot: ".../12.zip?x=1" gives ".zip"; "" when
	 * it has none.
	 */
	public String getExtension() {
		if (url == null) {
			return "";
		}
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		path = path.substring(path.lastIndexOf('/') + 1);
		int dot = path.lastIndexOf('.');
		return dot >= 0 ? path.substring(dot) : "";
	}
}
