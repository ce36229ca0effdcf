/*
 * Parses XML into a DOM Document and walks it only through direct children. getChildElement is the
 * single search the text and path helpers build on: it scans siblings in document order and skips
 * text, comments and other non-element nodes. A parse failure is logged and gives null, and the
 * single-element lookups also give null when an element is absent.
 */
package com.tormelin.changdulib.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * DOM 辅助：解析文档，按标签名或 "a/b/c" 路径找子元素、取文本。
 */
public class XmlUtils {

	/** 解析失败返回 null。 */
	public static Document parseDocument(InputStream in) {
		try {
			// A new factory with default settings is built on every call, so namespaces are not
			// resolved and no builder is reused.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			Logger.d(e);
			return null;
		}
	}

	public static Document parseDocument(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return parseDocument(in);
		} catch (Exception e) {
			Logger.d(e);
			return null;
		} finally {
			// Only the stream opened here is closed; parseDocument(InputStream) leaves its
			// argument open.
			StreamUtil.closeQuietly(in);
		}
	}

	/** 第一个名为 tag 的直接子元素，没有返回 null。 */
	public static Element getChildElement(Element parent, String tag) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// getNodeName includes any prefix, so an element named "x:item" does not match the tag
			// "item".
			if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * Same as getChildElement.
	 */
	public static Element findChild(Element parent, String tag) {
		return getChildElement(parent, tag);
	}

	/**
	 * A null parent or no match gives an empty list, never null, and matches keep document order.
	 */
	public static List<Element> getChildElements(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName())) {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	/** 子元素 tag 的文本（去首尾空白），没有该元素返回 null。 */
	public static String getChildText(Element parent, String tag) {
		Element child = getChildElement(parent, tag);
		// getTextContent joins the text of all descendants, so <a>x<b>y</b></a> gives "xy".
		return child == null ? null : child.getTextContent().trim();
	}

	/**
	 * Same as getChildText.
	 */
	public static String findChildText(Element parent, String tag) {
		return getChildText(parent, tag);
	}

	/**
	 * Same as getChildText.
	 */
	public static String getElementText(Element parent, String tag) {
		return getChildText(parent, tag);
	}

	/** 沿 "a/b/c" 路径逐级找子元素，取最后一级的文本。 */
	public static String getNodeValue(Element root, String path) {
		Element e = root;
		// With path "info/title", each step looks only one level below the current element, so
		// root's own tag is not part of the path; an empty segment, as in "a//b" or "/a", looks
		// for a tag named "" and returns null.
		for (String tag : path.split("/")) {
			e = getChildElement(e, tag);
			if (e == null) {
				return null;
			}
		}
		return e.getTextContent().trim();
	}
}
