/*
 * Holds the state of the book-end screen: the book id, the store flag, the server's end response
 * with its books and ads, and the derived share texts. setEndResponse copies the response's action
 * links, hint, style and ads into fields. setBooks later replaces the response's book list in
 * place, so setEndResponse must already have run with a non-null response. getTexts builds the
 * share image, text, title and URL on demand from the local chapter database and string resources,
 * and reuses them while the cached values stay non-null.
 */
package com.tormelin.mvp.endrecommend;

import com.tormelin.AppConfig2;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.database.DatabaseManager;
import com.tormelin.mvp.endrecommend.EndRecommenContract.EndRecommenModel;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;

import java.util.ArrayList;

public class EndRecommendModelImpl implements EndRecommenModel {
	private String bookId;
	private ProtocolData.Response_40026 endResponse;
	private boolean store;
	private String shareImage=null;
	ArrayList<ProtocolData.Response_40026_AdInfo> ads;
	/**
	 * shareTitle starts as a resource string and shareImage starts as null, so the first getTexts
	 * call always builds the share data.
	 */
	private String shareText ,shareTitle=ResourceUtil.getString(R.string.person_share),shareIntro,shareUrl,hint;
	private int style;
	private String commentAction=null,rewardAction=null,giftAction=null;


	@Override
	public ProtocolData.Response_40026 getEndResponse() {
		return endResponse;
	}

	@Override
	public String getBookId() {
		// The id is reported only once an end response is set. Before that, callers get an empty
		// string.
		if(endResponse != null){
			return bookId;
		}
		return "";
	}

	@Override
	public boolean isStore() {
		return store;
	}

	@Override
	public String[] getTexts() {
		// The texts are rebuilt whenever intro, image or title is null. If the database has no
		// active row for the book, shareImage stays null and every call repeats the query.
		if (shareIntro==null|| shareImage == null || shareTitle == null){

			ArrayList<BookshelfManager.BookshelfItem> data = DatabaseManager.getChapterDatabase().findActiveByBookId(bookId);

			if (data != null && data.size() > 0)
			{
				BookshelfManager.BookshelfItem book = data.get(0);

				shareIntro=book.introduce;
				shareImage = book.imageUrl;
				shareTitle = book.fileName;
			}
			// The default URL is the share base URL plus the share_url_parameter string, filled
			// with the device id and the book id. Two product flags then override it.
			String json = String.format(ApplicationInit.appContext.getString(R.string.share_url_parameter) , ApplicationInit.deviceId , bookId );
			shareUrl = AppConfig2.shareBaseUrl+json;

			if(ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product)) {
				shareUrl = String.format(ResourceUtil.getString(R.string.book_details_share_url), bookId);
			}else if(ResourceUtil.getBoolean2(R.bool.is_stories_product)){
				shareUrl = AppConfig2.shareBaseUrl;
			}

			String changdu_share = ApplicationInit.appContext.getResources().getString(R.string.changdu_share);
			String app_name = ApplicationInit.appContext.getResources().getString(R.string.app_name);
			int textLen = changdu_share.length()+app_name.length();

			shareText = changdu_share + shareIntro + "。" + "@" + app_name;
			// Trim the intro so the share text stays within 130 characters
			if(shareIntro!=null) {
				int len = shareIntro.length();
				// Example: a 10-char prefix and a 6-char app name give textLen 16. A 200-char
				// intro makes 216 > 130, so the intro is cut to 114 chars and the text ends with
				// "···" instead of "。".
				if (len + textLen > 130) {
					int size = 130 - textLen;
					// The stored shareIntro field itself is shortened, so later calls see the
					// trimmed intro.
					shareIntro = shareIntro.substring(0, size);
					shareText = changdu_share + shareIntro + "···" + "@" + app_name;
				}
			}
		}
		return new String[]{shareImage, shareText, shareTitle,shareUrl};
	}

	@Override
	public void setEndResponse(ProtocolData.Response_40026 endResponse) {
		this.endResponse = endResponse;
		if (this.endResponse!=null){
			hint = endResponse.hint;
			style= endResponse.style;
			commentAction= endResponse.commentAction;
			rewardAction= endResponse.rewardAction;
			giftAction= endResponse.giftAction;
			// This replaces any list set earlier through setAds.
			ads = endResponse.ads;
		}

	}

	@Override
	public void setAds(ArrayList<ProtocolData.Response_40026_AdInfo> ads) {
		this.ads = ads;
	}

	@Override
	public void setBooks(ArrayList<ProtocolData.Response_40026_BookInfo> books) {
		// The existing list is cleared and refilled, so any holder of a reference to
		// endResponse.books sees the new books.
		endResponse.books.clear();
		endResponse.books.addAll(books);
	}



	@Override
	public void setBookId(String id) {
		bookId = id;
	}

	@Override
	public void setStore(boolean store) {
		this.store = store;
	}

	@Override
	public boolean hasRecommend() {
		return endResponse == null || endResponse.books == null || endResponse.books.size() == 0;
	}

	@Override
	public String getCacheFilePath()
	{
		// The book id doubles as the cache file path. The presenter sends it as the BookId
		// parameter and as the share info title.
		return bookId;
	}

	@Override
	public boolean isFirstShare(){
		// True when any of the comment, gift or reward actions is missing, which includes the
		// state before any end response is set.
		return commentAction==null||giftAction==null|| rewardAction==null;
	}

	@Override
	public ArrayList<ProtocolData.Response_40026_AdInfo> getAds() {
		return ads;
	}
}
