/*
 * Turns the parameter text of a named action into fields of an NdAction.ActionData. dispatch looks
 * the action name up in a static map, falls back to defaultHandler for unknown names, and lets the
 * chosen handler fill the data. Most handlers split the text on commas, strip quotes, URL-decode
 * some fields and write them with setUrl, setIndex or putParam. Several handlers also call
 * parseQueryParams to copy a URL's query pairs into the same data. buildPublicParams reads those
 * params back into a Bundle, so it is only useful after dispatch has run.
 */
package com.tormelin.zone.ndaction;

import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.UrlUtils;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.FileUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class NdActionDispatcher2 {
	/**
	 * Callback shape shared by every handler below; each writes into data and returns nothing.
	 */
	public interface ActionHandler {
		void handle(NdAction.ActionData data, String params);
	}

	/**
	 * Reads url, then an index or a "guid:" value; for example 'u','3','GUID:ab' gives url u,
	 * index 3 and guid_bytes ab, since the prefix check ignores case but the kept text does not.
	 */
	private static final ActionHandler bookReadHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			// TextUtils.split treats the separator as a regex and returns an empty array for an
			// empty string, so none of the branches run then.
			String[] values = TextUtils.split(params, ",");
			if (values != null) {
				if (values.length >= 3) {
					data.setUrl(UrlUtils.removeQuotes(values[0]));
					data.setIndex(UrlUtils.removeQuotes(values[1]));
					String bytes = UrlUtils.removeQuotes(values[2]);
					if (!TextUtils.isEmpty(bytes)
							&& bytes.toLowerCase().startsWith("guid:")) {
						data.putParam("guid_bytes", bytes.substring("guid:".length()));
					}
				} else if (values.length >= 2) {
					data.setUrl(UrlUtils.removeQuotes(values[0]));
					String bytes = UrlUtils.removeQuotes(values[1]);
					if (!TextUtils.isEmpty(bytes)
							&& bytes.toLowerCase().startsWith("guid:")) {
						data.putParam("guid_bytes", bytes.substring("guid:".length()));
					} else {
						data.setIndex(bytes);
					}
				} else if (values.length >= 1) {
					data.setUrl(UrlUtils.removeQuotes(values[0]));
				}
			}
		}
	};

	/**
	 * Four or more fields add a book_id after url, extension and save name; the url and book_id
	 * are kept without quote stripping or decoding.
	 */
	private static final ActionHandler downloadHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			String[] values = TextUtils.split(params, ",");
			if (values != null && values.length >= 4) {
				data.setUrl(values[0]);
				data.putParam("file_extension",
						UrlUtils.removeQuotes(URLDecoder.decode(values[1])));
				data.putParam("save_as_file_name",
						FileUtils.sanitizeFileName(UrlUtils.removeQuotes(URLDecoder.decode(values[2]))));
				data.putParam("book_id", values[3]);
			} else if (values != null && values.length >= 3) {
				data.setUrl(values[0]);
				data.putParam("file_extension",
						UrlUtils.removeQuotes(URLDecoder.decode(values[1])));
				data.putParam("save_as_file_name",
						FileUtils.sanitizeFileName(UrlUtils.removeQuotes(URLDecoder.decode(values[2]))));
			} else if (values != null && values.length == 1) {
				data.setUrl(values[0]);
				data.putParam("file_extension", "0");
				data.putParam("save_as_file_name", Long.toString(System.currentTimeMillis()));
			}
		}
	};

    /**
     * Sets pid only when the text has exactly one comma-separated field.
     */
    private static final ActionHandler pidHandler = new ActionHandler() {
        @Override
        public void handle(NdAction.ActionData data, String params) {
            String[] values = TextUtils.split(params, ",");
            if (values != null && values.length == 1) {
                data.putParam("pid", values[0]);
            }
        }
    };

	/**
	 * Takes the whole text, with quotes removed, as the history amount.
	 */
	private static final ActionHandler historyHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			data.putParam("history_amount", UrlUtils.removeQuotes(params));
		}
	};

	/**
	 * Exactly two fields set a sanitized name and a decoded url.
	 */
	private static final ActionHandler softwareHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			String[] values = TextUtils.split(params, ",");
			if (values != null && values.length == 2) {
				data.putParam("software_name",
						FileUtils.sanitizeFileName(UrlUtils.removeQuotes(URLDecoder.decode(values[0]))));
				data.putParam("software_url", UrlUtils.removeQuotes(URLDecoder.decode(values[1])));
			}
			// With more than two fields only show_dialog is set, from the third field, and name
			// and url stay unset.
			if (values != null && values.length > 2) {
				data.putParam("show_dialog", values[2]);
			}
		}
	};

	/**
	 * Four fields set item id, name, price and pay url; five add book_id; six or more also add the
	 * recharge message, and fields after the sixth are ignored.
	 */
	private static final ActionHandler payHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			String[] values = TextUtils.split(params, ",");
			if (values != null && values.length >= 6) {
				data.putParam("book_itemid", UrlUtils.removeQuotes(values[0]));
				String bookName = null;
				// If decoding the name throws, the raw field is used instead so the payment params
				// are still filled.
				try {
					bookName = URLDecoder.decode(values[1]);
				} catch (Exception e) {
					Logger.d(e);
					bookName = values[1];
				}
				data.putParam("book_name", FileUtils.sanitizeFileName(UrlUtils.removeQuotes(bookName)));
				data.putParam("book_price", UrlUtils.removeQuotes(values[2]));
				data.putParam("book_pay_url", UrlUtils.removeQuotes(values[3]));
				data.putParam("book_id", values[4]);
				data.putParam("message_recharge_panda_coin", values[5]);
			} else if (values != null && values.length >= 5) {
				data.putParam("book_itemid", UrlUtils.removeQuotes(values[0]));
				String bookName = null;
				try {
					bookName = URLDecoder.decode(values[1]);
				} catch (Exception e) {
					Logger.d(e);
					bookName = values[1];
				}
				data.putParam("book_name", FileUtils.sanitizeFileName(UrlUtils.removeQuotes(bookName)));
				data.putParam("book_price", UrlUtils.removeQuotes(values[2]));
				data.putParam("book_pay_url", UrlUtils.removeQuotes(values[3]));
				data.putParam("book_id", values[4]);
			} else if (values != null && values.length >= 4) {
				data.putParam("book_itemid", UrlUtils.removeQuotes(values[0]));
				String bookName = null;
				try {
					bookName = URLDecoder.decode(values[1]);
				} catch (Exception e) {
					Logger.d(e);
					bookName = values[1];
				}
				data.putParam("book_name", FileUtils.sanitizeFileName(UrlUtils.removeQuotes(bookName)));
				data.putParam("book_price", UrlUtils.removeQuotes(values[2]));
				data.putParam("book_pay_url", UrlUtils.removeQuotes(values[3]));
			}
		}
	};

	/**
	 * Decodes the whole text; if decoding throws, the error is logged and no param is set.
	 */
	private static final ActionHandler pandaCoinHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			try {
				data.putParam("message_recharge_panda_coin", UrlUtils.removeQuotes(URLDecoder.decode(params)));
			} catch (Exception e) {
				Logger.d(e);
			}
		}
	};

	/**
	 * Keeps just the first field; empty text sets nothing.
	 */
	private static final ActionHandler rechargePidHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			if (!StringUtil.isEmpty(params)) {
				String[] values = TextUtils.split(params, ",");
				if (values != null && values.length >= 1) {
					data.putParam("rechargepandacoin_pid", UrlUtils.removeQuotes(values[0]));
				}
			}
		}
	};

	/**
	 * Accepts two or three fields; the optional third becomes the url without quote stripping.
	 */
	private static final ActionHandler phoneHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			String[] values = TextUtils.split(params, ",");
			if (values != null && values.length >= 2 && values.length <= 3) {
				data.putParam("phone", UrlUtils.removeQuotes(values[0]));
				data.putParam("conent", UrlUtils.removeQuotes(values[1]));
				if (values.length == 3) {
					data.setUrl(values[2]);
				}
			}
		}
	};

    /**
     * Needs exactly three fields: resource type, book id and url, each unquoted.
     */
    private static final ActionHandler resourceHandler = new ActionHandler() {
        @Override
        public void handle(NdAction.ActionData data, String params) {
            String[] values = TextUtils.split(params, ",");
            if (values != null && values.length == 3) {
                data.putParam("res_type", UrlUtils.removeQuotes(values[0]));
                data.putParam("book_id", UrlUtils.removeQuotes(values[1]));
                data.putParam("url", UrlUtils.removeQuotes(values[2]));
            }
        }
    };

	/**
	 * Used for any action name missing from the registry; params must not be null because indexOf
	 * is called on it.
	 */
	private static final ActionHandler defaultHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			int separatorIndex = params.indexOf(',');
			// The first comma splits url from index; for "12,'3'" the url is 12 and the index 3,
			// while a comma at position 0 leaves the whole text as url.
			if (separatorIndex > 0) {
				data.setUrl(params.substring(0, separatorIndex));
				data.setIndex(UrlUtils.removeQuotes(params
						.substring(separatorIndex + 1)));
			} else {
				// 没有参数 只有一个ID
				data.setUrl(params);
			}
		}
	};

	/**
	 * Only the first field is used, decoded and unquoted, as the search keyword.
	 */
	private static final ActionHandler searchHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			String[] values = TextUtils.split(params, ",");
			if (values != null && values.length >= 1) {
				data.putParam("keyword", UrlUtils.removeQuotes(URLDecoder.decode(values[0])));
			}
		}
	};

	/**
	 * Stores the first field as both the url and readuserdo_url and also spreads its query pairs
	 * into data.
	 */
	private static final ActionHandler userDoHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			String[] values = TextUtils.split(params, ",");
			if (values != null && values.length >= 1) {
				data.setUrl(UrlUtils.removeQuotes(values[0]));
				data.putParam("readuserdo_url", UrlUtils.removeQuotes(values[0]));
				parseQueryParams(data, values[0]);
				if (values.length >= 2) {
					data.putParam("readuserdo_type", UrlUtils.removeQuotes(values[1]));
				} else {
					// Without a second field the type is taken from the url: for
					// "x?id=1&acttype=3" the "&" segments are "x?id=1" and "acttype=3", so the
					// type becomes 3.
					String raw = data.getParam("readuserdo_url");
					if (!TextUtils.isEmpty(raw)) {
						String[] arr = TextUtils.split(raw, "&");
						if (arr != null && arr.length > 0) {
							for (String str : arr) {
								// Only the first segment starting with acttype is read; the loop
								// stops there even when it has no value.
								if (!TextUtils.isEmpty(str) && str.startsWith("acttype")) {
									String[] bs = TextUtils.split(str, "=");
									if (bs != null && bs.length >= 2) {
										data.putParam("readuserdo_type", bs[1]);
									}
									break;
								}
							}
						}
					}
				}
			}
		}
	};

	/**
	 * The url is the signed form from NetWriter.urlSign, while query pairs are read from the
	 * unsigned text.
	 */
	private static final ActionHandler signHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			if (!TextUtils.isEmpty(params)) {
				data.setUrl(NetWriter.urlSign(params));
				parseQueryParams(data, params);
			}
		}
	};

	/**
	 * The url is unquoted, but query pairs are parsed from the text exactly as given.
	 */
	private static final ActionHandler ajaxHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			if (!TextUtils.isEmpty(params)) {
				data.setUrl(UrlUtils.removeQuotes(params));
				parseQueryParams(data, params);
			}
		}
	};

	/**
	 * Needs exactly two fields: a url whose query is also parsed, and a comment type kept as
	 * given.
	 */
	private static final ActionHandler commentHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			if (!TextUtils.isEmpty(params)) {
				String[] values = TextUtils.split(params, ",");
				if (values != null && values.length == 2) {
					data.setUrl(UrlUtils.removeQuotes(values[0]));
					parseQueryParams(data, values[0]);
					data.putParam("comment_type", values[1]);
				}
			}
		}
	};

	private static final ActionHandler feedbackHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			if (!TextUtils.isEmpty(params)) {
				data.setUrl(UrlUtils.removeQuotes(params));
			}
		}
	};

	/**
	 * The first field is the chapter url, stored as url and param and parsed for query pairs; an
	 * optional second field is the chapter id.
	 */
	private static final ActionHandler cartoonHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			String[] arr = TextUtils.split(params, ",");
			if (arr != null && arr.length >= 1) {
				data.setUrl(UrlUtils.removeQuotes(arr[0]));
				data.putParam("ndaction_cartoon_chapter_url", UrlUtils.removeQuotes(arr[0]));
				parseQueryParams(data, arr[0]);
				if (arr.length >= 2) {
					data.putParam("ndaction_cartoon_chapter_id", UrlUtils.removeQuotes(arr[1]));
				}
			}
		}
	};

	/**
	 * Keeps the raw url and turns each key=value piece into a param.
	 */
	private static final ActionHandler paramsHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			// The regex splits on either comma or ampersand, so "a=1,b=2&c" gives a=1, b=2 and c
			// with an empty value.
			String[] values = TextUtils.split(params, ",|&");
			data.setUrl(data.getRawUrl());
			if (values != null && values.length >= 1) {
				for (int i = 0; i < values.length; i++) {
					// String.split drops trailing empty strings, so "a=" yields just "a" and an
					// empty value; "a=b=c" keeps only b.
					String[] subValues = values[i].split("=");
					int length = subValues.length;
					if (length > 0) {
						data.putParam(subValues[0], length > 1 ? subValues[1] : "");
					}
				}
			}
		}
	};

	/**
	 * Same as paramsHandler, except it splits on "&" alone, so commas stay inside values.
	 */
	private static final ActionHandler queryHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			String[] values = TextUtils.split(params, "&");
			data.setUrl(data.getRawUrl());
			if (values != null && values.length >= 1) {
				for (int i = 0; i < values.length; i++) {
					String[] subValues = values[i].split("=");
					int length = subValues.length;
					if (length > 0) {
						data.putParam(subValues[0], length > 1 ? subValues[1] : "");
					}
				}
			}
		}
	};

	/**
	 * Sets no url; it only copies the query pairs of the text into data.
	 */
	private static final ActionHandler userMessageHandler = new ActionHandler() {
		@Override
		public void handle(NdAction.ActionData data, String params) {
			if (!TextUtils.isEmpty(params)) {
				parseQueryParams(data, params);
			}
		}
	};

	/**
	 * Removes the characters \ / : * ? " < > | so "a:b?.txt" becomes "ab.txt"; null or empty input
	 * is returned unchanged.
	 */
	public static String stripFileNameChars(String fileName) {
		if (!TextUtils.isEmpty(fileName)) {
			return fileName.replaceAll("[\\\\/:\\*?\"<>|]", "");
		} else {
			return fileName;
		}
	}

	/**
	 * Copies each key listed in BaseActivity.PUBLIC_PARAMS whose value in data is not empty;
	 * missing keys are left out of the Bundle.
	 */
	public static Bundle buildPublicParams(NdAction.ActionData data) {
		Bundle bundle = new Bundle();
		for (String key : BaseActivity.PUBLIC_PARAMS) {
			String value = data.getParam(key);
			if (!StringUtil.isEmpty(value)) {
				bundle.putString(key, value);
			}
		}
		return bundle;
	}

	/**
	 * The map is filled in this holder's static initializer, which the JVM runs once on first
	 * access, and it is only read after that.
	 */
	private static class HandlerRegistry {
		private static Map<String, ActionHandler> handlers = new HashMap<String, ActionHandler>();

		static {
			handlers.put("download", downloadHandler);
			handlers.put("gethistory", historyHandler);
			handlers.put("paypandacoin", payHandler);
			handlers.put("readbyte", signHandler);
			handlers.put("readcomment", commentHandler);
			handlers.put("readusermessage", userMessageHandler);
			handlers.put("readajax", ajaxHandler);
			handlers.put("readbyte18", signHandler);
			handlers.put("readonline", bookReadHandler);
			handlers.put("readbook", bookReadHandler);
			handlers.put("listenonline", bookReadHandler);
			handlers.put("listenbook", bookReadHandler);
			handlers.put("readcomic", bookReadHandler);
			handlers.put("readuserdo", userDoHandler);
			handlers.put("searchbook", searchHandler);
			handlers.put("readfeedback", feedbackHandler);
			handlers.put("rechargecoin", paramsHandler);
			handlers.put("tocheckincard", paramsHandler);
			handlers.put("tocomment", paramsHandler);
			handlers.put("loadrewardad", queryHandler);
			handlers.put("requestadvertise", paramsHandler);
			handlers.put("tomalltopic", paramsHandler);
			handlers.put("tomalldetail", paramsHandler);
			handlers.put("tomallcenter", paramsHandler);
			handlers.put("tobooklist", queryHandler);
			handlers.put("showvippayview", queryHandler);
			handlers.put("talk", queryHandler);
			handlers.put("tonewcomment", queryHandler);
			handlers.put("topersoninfo", queryHandler);
			handlers.put("tojifencenter", queryHandler);
			handlers.put("tosignin", queryHandler);
		}
	}

	/**
	 * Touching HandlerRegistry here triggers the one-time fill of the map.
	 */
	private static Map<String, ActionHandler> getHandlers() {
		return HandlerRegistry.handlers;
	}

	/**
	 * Lookup is exact and case-sensitive; a null or unknown action gets defaultHandler because
	 * HashMap.get returns null for both.
	 */
	public static void dispatch(NdAction.ActionData data, String action, String params) {
		ActionHandler handler = getHandlers().get(action);
		(handler == null ? defaultHandler : handler).handle(data, params);
	}

	/**
	 * Writes each query pair of url into data; the returned map is created here and gets no
	 * entries.
	 */
	public static HashMap<String, String> parseQueryParams(NdAction.ActionData data, String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(url) && data != null) {
			int argsIndex = url.indexOf("?");
			int len = url.length();
			// A "?" must exist and not be the last character, so "a.html?" yields nothing.
			if (argsIndex > -1 && argsIndex < (len - 1)) {
				String paramsString = url.substring(argsIndex + 1);
				String[] paramsArray = paramsString.split("&");
				if (paramsArray != null && paramsArray.length > 0) {
					for (String s : paramsArray) {
						if (!TextUtils.isEmpty(s)) {
							// Pairs whose value is empty split to one part and are skipped; extra
							// "=" parts after the second are ignored.
							String[] keyValue = s.split("=");
							if (keyValue != null && keyValue.length >= 2) {
								if (!TextUtils.isEmpty(keyValue[0])) {
									// Key names are matched ignoring case; ActionID is stored as
									// pull_tag and formtype is kept undecoded.
									if ("ActionID".equalsIgnoreCase(keyValue[0])) {
										data.putParam("pull_tag", keyValue[1]);
									} else if ("formtype".equalsIgnoreCase(keyValue[0])) {
										data.putParam("formtype", keyValue[1]);
									} else {
										// Other values are URL-decoded, so "q=a%20b" stores "a b";
										// a pair whose decoding throws is skipped after its stack
										// trace is printed.
										try {
											data.putParam(keyValue[0], URLDecoder.decode(keyValue[1]));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return params;
	}
}
