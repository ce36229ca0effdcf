/*
 * Turns XML responses into arrays of Book, BookChapter and DownloadResponse using DOM parsing.
 * Text input goes through unescapeXml first, while file input is parsed as it is. Each
 * DocumentBuilderFactory comes from newDocumentBuilderFactory, which turns external entities off
 * where the parser allows it. Page info is kept in static fields, so the getters return whatever
 * the last parse that read a pageinfo element stored, shared by all instances. The two instance
 * methods, parseChapters and parseMessages, read the document that a constructor built.
 */
package com.tormelin.zone.parser;

import android.util.Log;

import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.book.BookChapter;
import com.tormelin.changdulib.message.model.DownloadResponse;
import com.tormelin.changdulib.util.XmlUtils;
import com.tormelin.mainutil.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ResponseXmlParser {
	/**
	 * Built once by a constructor and read by parseChapters and parseMessages.
	 */
	private Document doc;
	/**
	 * Static page info: parseBooks overwrites these fields only when a pageinfo element is
	 * present, and parseChapters overwrites them every time it gets past its item check.
	 */
	private static int pageCount;
	private static int recordCount;
	private static int pageIndex;
	/**
	 * Stays null until parseMessages finds a qtime element.
	 */
	private String queryTime = null;

	/**
	 * Escaped brackets become spaces before parsing, so markup that was escaped in the text reads
	 * as plain words rather than tags; malformed XML throws SAXException.
	 */
	public ResponseXmlParser(String text) throws ParserConfigurationException, SAXException, IOException {
		text = unescapeXml(text);
		DocumentBuilderFactory docBuilderFactoty = newDocumentBuilderFactory();
		DocumentBuilder docBuilder = docBuilderFactoty.newDocumentBuilder();
		doc = docBuilder.parse(new InputSource(new StringReader(text)));

	}

	/**
	 * The file is parsed without unescaping.
	 */
	public ResponseXmlParser(File file) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory docBuilderFactoty = newDocumentBuilderFactory();
		DocumentBuilder docBuilder = docBuilderFactoty.newDocumentBuilder();
		doc = docBuilder.parse(file);
	}

	/** 创建不解析外部实体的工厂 */
	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory docBuilderFactoty = DocumentBuilderFactory.newInstance();
		// If the parser rejects either feature, the factory is still returned with its default
		// settings.
		try {
			docBuilderFactoty.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactoty.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持这些特性时保持默认设置
		}
		return docBuilderFactoty;
	}

	public static Book[] parseBooksFromFile(File file) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory docBuilderFactoty = newDocumentBuilderFactory();
		DocumentBuilder docBuilder = docBuilderFactoty.newDocumentBuilder();
		Document document = docBuilder.parse(file);

		return parseBooks(document);
	}

	/**
	 * Unescapes the text and logs its length before parsing.
	 */
	public static Book[] parseBooksFromText(String text) throws ParserConfigurationException, SAXException, IOException {
		text = unescapeXml(text);
		Log.i("getData", "" + text.length());
		DocumentBuilderFactory docBuilderFactoty = newDocumentBuilderFactory();
		DocumentBuilder docBuilder = docBuilderFactoty.newDocumentBuilder();
		Document document = docBuilder.parse(new InputSource(new StringReader(text)));
		return parseBooks(document);
	}

	private String getElementText(Element element, String tag) {
		return XmlUtils.getChildText(element, tag);

	}

	public static int getPageIndex() {
		return pageIndex;
	}

	public static int getPageCount() {
		return pageCount;
	}

	public static int getRecordCount() {
		return recordCount;
	}

	/**
	 * Returns the trimmed first text node of the first sessionid element; if that element is
	 * missing, item(0) is null and the call ends in a NullPointerException.
	 */
	public static String getSessionId(String text) throws ParserConfigurationException, SAXException, IOException {
		text = unescapeXml(text);

		DocumentBuilderFactory docBuilderFactoty = newDocumentBuilderFactory();
		DocumentBuilder docBuilder = docBuilderFactoty.newDocumentBuilder();
		Document document = docBuilder.parse(new InputSource(new StringReader(text)));

		Element sessionElement = (Element) document.getElementsByTagName("sessionid").item(0);
		NodeList items = sessionElement.getChildNodes();

		return items.item(0).getNodeValue().trim();
	}

	/**
	 * Normalizing merges adjacent text nodes, so item(0) below holds a field's whole text.
	 */
	public static Book[] parseBooks(Document document) {
		/** 获取文件中的根节点 */
		document.getDocumentElement().normalize();
		/** 获取所有item节点的集合 */
		NodeList nl = document.getElementsByTagName("item");
		int itemNum = nl.getLength();
		// One Book per item element, in document order.
		Book[] Books = new Book[itemNum];

		/** 遍历每个Book节点下的子节点 */
		for (int i = 0; i < itemNum; i++) {
			Books[i] = new Book();
			/** 获取第i个Book节点 */
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element sElement = (Element) node;
				/** 获取Book下的<id></id>标签 */
				Element element;

				// getElementsByTagName searches all descendants, so the first match at any depth
				// is used. Each listed tag must exist, because a missing one makes item(0) null
				// and the following call throws. An empty tag just leaves that field unset.
				element = (Element) sElement.getElementsByTagName("id").item(0);

				NodeList items = element.getChildNodes();
				/** 设置Book的id */
				if (items.item(0) != null)
					Books[i].setId(items.item(0).getNodeValue().trim());

				items = ((Element) sElement.getElementsByTagName("name").item(0)).getChildNodes();
				if (items.item(0) != null)
					Books[i].setName(items.item(0).getNodeValue().trim());

				items = ((Element) sElement.getElementsByTagName("cid").item(0)).getChildNodes();
				if (items.item(0) != null)
					Books[i].setCid(items.item(0).getNodeValue().trim());

				items = ((Element) sElement.getElementsByTagName("siteid").item(0)).getChildNodes();
				if (items.item(0) != null)
					Books[i].setSiteId(items.item(0).getNodeValue().trim());

				items = ((Element) sElement.getElementsByTagName("cname").item(0)).getChildNodes();
				if (items.item(0) != null)
					Books[i].setCname(items.item(0).getNodeValue().trim());

				items = ((Element) sElement.getElementsByTagName("author").item(0)).getChildNodes();
				if (items.item(0) != null)
					Books[i].setAuthor(items.item(0).getNodeValue().trim());

				items = ((Element) sElement.getElementsByTagName("updateTime").item(0)).getChildNodes();
				if (items.item(0) != null)
					Books[i].setUpdateTime(items.item(0).getNodeValue().trim());

				items = ((Element) sElement.getElementsByTagName("length").item(0)).getChildNodes();
				if (items.item(0) != null)
					Books[i].setLength(items.item(0).getNodeValue().trim());

				items = ((Element) sElement.getElementsByTagName("type").item(0)).getChildNodes();
				// A non-numeric type throws NumberFormatException and ends the whole parse.
				if (items.item(0) != null)
					Books[i].setType(Integer.valueOf(items.item(0).getNodeValue().trim()));

				items = ((Element) sElement.getElementsByTagName("downloadUrl").item(0)).getChildNodes();
				if (items.item(0) != null)
					Books[i].setDownloadUrl(items.item(0).getNodeValue().trim());

				items = ((Element) sElement.getElementsByTagName("postersUrl").item(0)).getChildNodes();
				if (items.item(0) != null)
					Books[i].setPostersUrl(items.item(0).getNodeValue().trim());

				items = ((Element) sElement.getElementsByTagName("introduce").item(0)).getChildNodes();
				if (items.item(0) != null)
					Books[i].setIntroduce(items.item(0).getNodeValue().trim());

				items = ((Element) sElement.getElementsByTagName("vip").item(0)).getChildNodes();
				if (items.item(0) != null) {
					// vip becomes true only for the value 1; any other number becomes false.
					int vip = Integer.valueOf(items.item(0).getNodeValue().trim());
					Books[i].setVip(vip == 1 ? true : false);
				}
			}
		}

		// pageinfo is optional here; when it is absent, the static page fields keep their earlier
		// values.
		Element pageInfo = (Element) document.getElementsByTagName("pageinfo").item(0);

		if (pageInfo != null) {
			pageCount = Integer.parseInt(((Element) pageInfo.getElementsByTagName("pagenum").item(0)).getChildNodes()
					.item(0).getNodeValue().trim());
			recordCount = Integer.parseInt(((Element) pageInfo.getElementsByTagName("recordnum").item(0))
					.getChildNodes().item(0).getNodeValue().trim());
			pageIndex = Integer.parseInt(((Element) pageInfo.getElementsByTagName("pageindex").item(0)).getChildNodes()
					.item(0).getNodeValue().trim());
		}
		return Books;
	}

	/**
	 * Null becomes "". The br forms are replaced before the bare &lt;/&gt;, otherwise "&lt;br&gt;"
	 * would become " br ". Escaped brackets become spaces, not angle brackets, so "a&lt;br&gt;b"
	 * gives "a\nb" and "&lt;i&gt;" gives " i ".
	 */
	public static String unescapeXml(String text) {
		if (text == null)
			return "";
		// Only the doubly escaped nbsp becomes two spaces; other &amp; sequences are left for the
		// parser to decode.
		return text.replace("&lt;br&gt;", "\n").replace("&lt;br /&gt;", "\n").replace("&lt;", " ")
				.replace("&gt;", " ").replace("&amp;nbsp;", "  ");
	}

	public String getQueryTime() {
		return queryTime;
	}

	public BookChapter[] parseChapters() {
		// Uses the first code element anywhere in the document; a nonzero code, or no items, makes
		// the method return null.
		Element result = (Element) doc.getElementsByTagName("code").item(0);
		int code = Integer.parseInt(result.getChildNodes().item(0).getNodeValue().trim());
		if (code != 0)
			return null;
		NodeList nl = doc.getElementsByTagName("item");
		int itemLength = nl.getLength();
		if (itemLength == 0)
			return null;
		BookChapter[] chapters = new BookChapter[itemLength];

		for (int i = 0; i < itemLength; i++) {
			chapters[i] = new BookChapter();
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element sElement = (Element) node;

				Element element = (Element) sElement.getElementsByTagName("chapterName").item(0);
				NodeList items = element.getChildNodes();
				// chapterName and downloadUrl must both exist and have text, or the parse throws.
				chapters[i].setName(items.item(0).getNodeValue().trim());
				element = (Element) sElement.getElementsByTagName("downloadUrl").item(0);
				items = element.getChildNodes();
				String localUrl = items.item(0).getNodeValue().trim();
				chapters[i].setUrl(localUrl);
			}
		}

		// Unlike in parseBooks, pageinfo is required here.
		Element pageInfo = (Element) doc.getElementsByTagName("pageinfo").item(0);

		pageCount = Integer.parseInt(((Element) pageInfo.getElementsByTagName("pagenum").item(0)).getChildNodes()
				.item(0).getNodeValue().trim());
		recordCount = Integer.parseInt(((Element) pageInfo.getElementsByTagName("recordnum").item(0)).getChildNodes()
				.item(0).getNodeValue().trim());
		pageIndex = Integer.parseInt(((Element) pageInfo.getElementsByTagName("pageindex").item(0)).getChildNodes()
				.item(0).getNodeValue().trim());
		return chapters;
	}

	public DownloadResponse[] parseMessages() {
		// A nonzero code, or a list with no items, gives an empty array rather than null.
		Element result = (Element) doc.getElementsByTagName("result").item(0);
		int code = Integer.parseInt(((Element) result.getElementsByTagName("code").item(0)).getChildNodes().item(0)
				.getNodeValue().trim());
		if (code != 0)
			return new DownloadResponse[0];
		// qtime is optional; any failure to read it leaves queryTime unchanged.
		try {
			queryTime = ((Element) result.getElementsByTagName("qtime").item(0)).getChildNodes().item(0).getNodeValue()
					.trim();
		} catch (Exception e) {

		}
		NodeList nl = doc.getElementsByTagName("item");
		int itemLength = nl.getLength();
		if (itemLength == 0)
			return new DownloadResponse[0];
		ArrayList<DownloadResponse> messages = new ArrayList<DownloadResponse>();

		for (int i = 0; i < itemLength; i++) {
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				DownloadResponse message = new DownloadResponse();
				Element sElement = (Element) node;
				// An item with any bad field, such as a non-numeric msgcategory or action, is
				// dropped completely instead of being added half filled.
				try {
					message.setId(getElementText(sElement, "id"));
					message.setCategory(Integer.valueOf(getElementText(sElement, "msgcategory")));
					message.setTitle(getElementText(sElement, "title"));
					message.setText(getElementText(sElement, "text"));
					message.setPic(getElementText(sElement, "pic"));
					message.setVersion(getElementText(sElement, "ver"));
					message.setStartTime(getElementText(sElement, "starttime"));
					message.setEndTime(getElementText(sElement, "endtime"));
					message.setObj(getElementText(sElement, "obj"));
					message.setAction(Integer.valueOf(getElementText(sElement, "action")));
					// Priority is read through AppUtils.getIntConfig, with 0 passed as the
					// fallback.
					message.setPriority(AppUtils.getIntConfig(getElementText(sElement, "Priority"), 0));
				} catch (Exception e) {// 不处理异常
					continue;
				}
				messages.add(message);
			}
		}
		// The array keeps the document order of the items that were kept.
		return messages.toArray(new DownloadResponse[messages.size()]);
	}
}
