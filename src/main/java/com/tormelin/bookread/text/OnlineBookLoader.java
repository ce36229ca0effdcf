/*
 * Provides static helpers that fetch data over the network and wrap it in a TextResult whose code
 * starts as "fail". fetchCoverBitmap downloads an image into a temp file named after the URL's md5
 * hash, then decodes it and scales it to the given screen size. fetchBookList downloads an XML
 * document and takes the result code from the first "code" element. Only when that code is "0"
 * does it build one BookItem from the child tags of each "item" element. The methods share no
 * state, and each call stands alone.
 */
package com.tormelin.bookread.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tormelin.bookshelf.BookshelfUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ResultMessage2;
import com.tormelin.common.ScreenSize;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 独立的在线书相关类，不与book封装
 * 
 */
public class OnlineBookLoader {
	/**
	 * The private constructor blocks instantiation, because the class is used only through its
	 * static methods.
	 */
	private OnlineBookLoader() {
	}

	/**
	 * 根据图片的Url，获取图片的Bitmap
	 * @param url url
	 * @return TextResult
	 */
	public static TextResult fetchCoverBitmap(String url, ScreenSize screenSize) {
		TextResult textResult = new TextResult();
		// The code stays "fail" when there is no network, the URL is empty, screenSize is null, no
		// path is returned or the download does not report code 0.
		textResult.setCode("fail");
		Bitmap bitmap = null;
		try {
			if (DownloadHelper.isNetworkConnected() && !TextUtils.isEmpty(url) && screenSize != null) {
				// The same URL always maps to the same temp file name, so a later download of that
				// URL writes over the earlier file.
				String path = StorageUtils.getFilePath(
						"/temp/" + BookshelfUtils.md5(url) + ".jpg",
						20 * 1024 * 1024L);
				if (!TextUtils.isEmpty(path)) {
					ResultMessage2 resultMessage = DownloadHelper.getGetDownloader().fetchSync(url, path, -1);
					if (resultMessage != null && resultMessage.getCode() == 0) {
						// The code is set to "0" before decoding, so a file that BitmapFactory
						// cannot decode still returns "0" with no data.
						textResult.setCode("0");
						bitmap = BitmapFactory.decodeFile(path);
						if (bitmap != null) {
							// The image is stretched to exactly the screen width and height,
							// ignoring aspect ratio; for example, 600x800 on a 1080x1920 screen
							// becomes 1080x1920, with filtering on.
							if (bitmap.getWidth() != screenSize.width
									|| bitmap.getHeight() != screenSize.height) {
								textResult.setData(Bitmap.createScaledBitmap(bitmap, screenSize.width, screenSize.height, true));
							} else {
								textResult.setData(bitmap);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception is logged and the partly filled result is returned, so a failure after
			// the code is set to "0" still returns "0".
			Logger.d(e);
		}
		return textResult;
	}

	/**
	 * 从服务器获取书的list
	 * 
	 * @param loadUrl
	 *            获取列表的地址
	 * @return
	 */
	public static TextResult fetchBookList(String loadUrl) {
		TextResult textResult = new TextResult();
		textResult.setCode("fail");
		// With no network or an empty URL, the result returns at once with code "fail" and no
		// list.
		if (!DownloadHelper.isNetworkConnected() || TextUtils.isEmpty(loadUrl))
			return textResult;
		Document document = DownloadHelper.getDownloader(DownloadFactory.RequestMethod.get).getDocument(loadUrl, -1);
		if (document != null) {
			Element rootElement = (Element) document.getElementsByTagName(
					"code").item(0);
			NodeList nodeList = rootElement.getChildNodes();
			if (nodeList != null && nodeList.getLength() > 0) {
				// The code is the trimmed text of the first child node of the first "code"
				// element, for example "0" from <code> 0 </code>.
				textResult.setCode(nodeList.item(0).getNodeValue().trim());
				// Items are parsed only for code "0"; any other server code is returned as it
				// stands, with no list.
				if ("0".equals(textResult.getCode())) {
					NodeList items = document.getElementsByTagName("item");
					NodeList childNodes;
					StringBuffer sBuffer;
					if (items != null && items.getLength() > 0) {
						List<BookItem> books = new ArrayList<BookItem>();
						// Declared outside the loop and reset for each item. When a tag is missing
						// or empty in an item, the failure is logged and the value stays null.
						String bookname = null;
						String restypecaption = null;
						String bookid = null;
						String imgurl = null;
						String readonlinehref = null;
						String authorName = null;
						String introduction = null;
						for (int i = 0; i < items.getLength(); i++) {
							Node node = items.item(i);
							if (node.getNodeType() == Node.ELEMENT_NODE) {
								Element itemelement = (Element) node;
								bookname = null;
								restypecaption = null;
								bookid = null;
								imgurl = null;
								readonlinehref = null;
								authorName = null;
								introduction = null;
								try {
									// For bookid, bookname, restypecaption and imgurl only the
									// first child node's text is used, so text split across
									// several nodes is cut short.
									Element bookidelement = (Element) itemelement
											.getElementsByTagName("bookid")
											.item(0);
									bookid = bookidelement.getChildNodes()
											.item(0).getNodeValue().trim();
								} catch (Exception e) {
									Logger.d(e);
								}
								try {
									Element booknameelement = (Element) itemelement
											.getElementsByTagName("bookname")
											.item(0);
									bookname = booknameelement.getChildNodes()
											.item(0).getNodeValue().trim();
								} catch (Exception e) {
									Logger.d(e);
								}
								try {
									Element restypecaptionelement = (Element) itemelement
											.getElementsByTagName(
													"restypecaption").item(0);
									restypecaption = restypecaptionelement
											.getChildNodes().item(0)
											.getNodeValue().trim();
								} catch (Exception e) {
									Logger.d(e);
								}
								try {
									Element imgurlelement = (Element) itemelement
											.getElementsByTagName("imgurl").item(
													0);
									imgurl = imgurlelement.getChildNodes().item(
											0).getNodeValue().trim();
								} catch (Exception e) {
									Logger.d(e);
								}
								try {
									Element readonlinehrefelement = (Element) itemelement
											.getElementsByTagName(
													"ReadOnlineHref").item(0);
									childNodes = readonlinehrefelement
											.getChildNodes();
									sBuffer = new StringBuffer();
									// Each child node's trimmed value is joined with no separator,
									// so child texts "a " and " b" become "ab".
									for (int j = 0; j < childNodes.getLength(); j++) {
										sBuffer.append(childNodes.item(j)
												.getNodeValue().trim());
									}
									readonlinehref = sBuffer.toString();
								} catch (Exception e) {
									Logger.d(e);
								}
								try {
									Element authnameelement = (Element) itemelement
											.getElementsByTagName("author")
											.item(0);
									childNodes = authnameelement.getChildNodes();
									sBuffer = new StringBuffer();
									for (int j = 0; j < childNodes.getLength(); j++) {
										sBuffer.append(childNodes.item(j)
												.getNodeValue().trim());
									}
									authorName = sBuffer.toString();
								} catch (Exception e) {
									Logger.d(e);
								}
								try {
									Element introductionelement = (Element) itemelement
											.getElementsByTagName(
													"introduction").item(0);
									childNodes = introductionelement
											.getChildNodes();
									sBuffer = new StringBuffer();
									for (int j = 0; j < childNodes.getLength(); j++) {
										sBuffer.append(childNodes.item(j)
												.getNodeValue().trim());
									}
									introduction = sBuffer.toString();
								} catch (Exception e) {
									Logger.d(e);
								}
								// The item is added even when every tag failed, so the list can
								// hold entries whose fields are all null; the last argument is
								// always 0.
								BookItem item = new BookItem(authorName,
										bookname, bookid, restypecaption,
										imgurl, readonlinehref, introduction,
										0);
								books.add(item);
							}
						}
						// The list is set only when at least one "item" element exists; otherwise
						// the result has code "0" and no list.
						textResult.setList(books);
					}
				}
			}
		}
		return textResult;
	}

}
