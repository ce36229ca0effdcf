/*
 * Loads skin definitions from a setup.xml file under skin/<name>/, either from the APK assets or
 * from writable storage, and builds Android Drawables from them on request. Each skin's palette
 * colours and gallery entries are parsed into a DownloadResponse and kept in a static map keyed by
 * skin name. Lookups always use the skin whose name ReadSettings reports as the main skin. Source
 * strings are resolved by prefix to a palette colour, an app resource, an asset or a skin file.
 * Skin names are loaded lazily on the first getSkinNames or getSkinCount call, and getCurrentSkin
 * finds nothing until then. All state is static; most public entry points lock on the class, and
 * listeners registered per Context are told when the caches are cleared or released and when state
 * is reset.
 */
package com.tormelin.skin.drawable;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.XmlUtils;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.mainutil.NumberParser;
import com.tormelin.setting.ReadSettings;
import com.tormelin.setting.skin.SkinInfo;
import com.tormelin.setting.skin.SkinInfoManager;
import com.tormelin.skin.drawable.DownloadResponse.SkinDrawableDef;
import com.tormelin.skin.drawable.DownloadResponse.SkinDrawableDef.SkinDrawableItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds only static state and static methods; the private constructor below blocks instantiation.
 */
public class SkinResourceLoader {

	private SkinResourceLoader() {

	}

	/**
	 * Set to the number of entries listed under skin/ in assets, counting any that then fail to
	 * load; volatile because switchSkinInternal reads it.
	 */
	private static volatile int skinCount = 0;

	/**
	 * Listener registered per Context: onClearCache is fired from clearCaches, onRelease from
	 * releaseForContext and onReset from reset.
	 */
	public static interface Callback {
		public void onClearCache();

		public void onRelease();

		public void onReset();
	};

	/**
	 * 皮肤来源：1 为APK中的assets，2 为存储目录，其他为存储卡
	 */
	private static int sourceMode = 0;

	private static final String GALLERY_TAG = "gallery";

	private static final String ITEM_TAG = "item";

	private static final String DRAWABLE_TAG = "drawable";

	private static final String PALETTE_TAG = "palette";

	private static final String NAME_ATTR = "name";

	private static final String TYPE_ATTR = "type";

	private static final String SRC_ATTR = "src";

	private static final String STATE_ATTR = "state";

	private static final String INDEX_ATTR = "index";

	private static final String TITLE_ATTR = "title";

	private static final String LEFT_ATTR = "left";

	private static final String TOP_ATTR = "top";

	private static final String RIGHT_ATTR = "right";

	private static final String BOTTOM_ATTR = "bottom";

	private static final String COLOR_ATTR = "color";

	private static final String PREFS_NAME = "skin_properties";

	public static final String DEFAULT_SKIN = "default";

    public static final String ORANGE_SKIN = "orange";

    /**
     * Parsed skins keyed by the name that was passed to loadSkin; getCurrentSkin looks up the main
     * skin name here.
     */
    private static Map<String, DownloadResponse> skins = new HashMap<String, DownloadResponse>();

	/**
	 * Filled once under the class lock by loadSkinNames, in the order the asset listing returns
	 * the skin folders; emptied only by reset.
	 */
	private static List<String> skinNames = new ArrayList<String>();

	private static List<String> extraNames = new ArrayList<String>();

	private static Map<String, Reference<Drawable>> drawableRefs = new HashMap<String, Reference<Drawable>>();

	private static Map<String, Drawable> drawableCache = new HashMap<String, Drawable>();

	private static Map<String, Drawable[]> drawableSetCache = new HashMap<String, Drawable[]>();

	/**
	 * One listener per Context: registering the same Context again replaces the earlier callback.
	 * The map holds the Context until releaseForContext or reset removes it.
	 */
	private static Map<Context, Callback> callbacks = new HashMap<Context, Callback>();

	/**
	 * Each prefix is removed by length in stripPrefix, so a source string must really begin with
	 * the prefix chosen for it.
	 */
	private static final String PALETTE_PREFIX = "@palette/";

	private static final String RESOURCE_PREFIX = "@R.drawable/";

	private static final String RESOURCE_PREFIX_ALT = "$R.drawable/";

	private static final String ASSETS_PREFIX = "@assets/";

	private static final String ASSETS_PREFIX_ALT = "$assets/";

	private static final String SETUP_FILE = "setup.xml";

	/**
	 * Returns null for a null def or an empty src; otherwise passes the def's skin name and src to
	 * resolveDrawable, which falls back to the default skin when the name is empty.
	 */
	private static Drawable resolveSimpleDrawable(DownloadResponse.SkinDrawableDef def) {
		Drawable imgDrawable = null;

		if (def != null) {
			String src = def.getSrc();
			imgDrawable = resolveDrawable(def.getSkinName(), src);
		}

		return imgDrawable;
	}	

	/**
	 * 是否是当前皮肤
	 * @param skinName
	 * @return
	 */
	public static boolean isCurrentSkin(String skinName) {
		return getCurrentSkinName().equals(skinName);
	}

	/**
	 * 允许皮肤文件指定n套颜色调色板
	 * @param skin
	 * @param root
	 */
	private static void parsePalette(DownloadResponse skin, Element root) {
		// Reads <palette><item name color/> children; a colour that Color.parseColor cannot parse
		// throws, and loadSkin catches that, so the whole skin fails to load.
		if (skin == null || root == null) {
			return;
		}

		Element drawablelistElement = XmlUtils.getChildElement(root, PALETTE_TAG);
		if (drawablelistElement != null) {
			List<Element> list = XmlUtils.getChildElements(drawablelistElement, ITEM_TAG);
			if (list != null && list.size() > 0) {
				String name;
				int color;
				for (Element e : list) {
					if (e != null) {
						name = e.getAttribute(NAME_ATTR);

						color =Color.parseColor( e.getAttribute(COLOR_ATTR));

						skin.putPaletteColor(name, skin.new PaletteColor(name, color));
					}
				}
			}
		}
	}

	/**
	 * 允许皮肤文件指定n套图像集
	 * @param skin
	 * @param root
	 */
	private static void parseDrawables(DownloadResponse skin, Element root) {
		if (skin == null || root == null) {
			return;
		}

		// The type attribute picks the parser. An empty or unknown type is read as a plain image
		// with a src. These type strings must stay the same as the ones createDrawable checks.
		Element drawablelistElement = XmlUtils.getChildElement(root, GALLERY_TAG);
		if (drawablelistElement != null) {
			List<Element> list = XmlUtils.getChildElements(drawablelistElement, DRAWABLE_TAG);
			if(list != null && list.size() > 0) {
				String name;
				String type;
				SkinDrawableDef skinDrawable;
				for(Element e : list) {
					if (e != null) {
						//获得列表正文属性值
						name = e.getAttribute(NAME_ATTR);
						type = e.getAttribute(TYPE_ATTR);

						skinDrawable = skin.new SkinDrawableDef();
						skinDrawable.setName(name);
						skinDrawable.setType(type);

						//判断类型
						if("selector".equalsIgnoreCase(type)) {
							parseSelector(skinDrawable, e);
						} else if("layer".equalsIgnoreCase(type)) {
							parseLayerItems(skinDrawable, e);
						} else if("scale".equalsIgnoreCase(type)) {
							parseScale(skinDrawable, e);
						} else if("set".equalsIgnoreCase(type)) {
							parseSet(skinDrawable, e);
						} else {
							String src = e.getAttribute(SRC_ATTR);
							skinDrawable.setSrc(src);
						}

						//填写正文
						skin.putDrawableDef(name, skinDrawable);
					}
				}
			}
		}
	}

	private static void parseLayerItems(SkinDrawableDef skinDrawable, Element module) {

		if (skinDrawable == null || module == null) return;

		List<Element> list = XmlUtils.getChildElements(module, ITEM_TAG);
		if(list != null && list.size() > 0) {
			int index;
			Rect rect;
			for(Element e : list) {
				if (e != null) {
					//获得列表正文属性值
					index = NumberParser.parseInt(e.getAttribute(INDEX_ATTR));
					SkinDrawableItem skinDrawableItem = skinDrawable.new SkinDrawableItem();
					skinDrawableItem.setIndex(index);
					String src = e.getAttribute(SRC_ATTR);
					skinDrawableItem.setSrc(src);
					//边距
					rect  = new Rect();
					rect.left = NumberParser.parseInt(e.getAttribute(LEFT_ATTR));
					rect.top = NumberParser.parseInt(e.getAttribute(TOP_ATTR));
					rect.right = NumberParser.parseInt(e.getAttribute(RIGHT_ATTR));
					rect.bottom = NumberParser.parseInt(e.getAttribute(BOTTOM_ATTR));
					skinDrawableItem.setRect(rect);

					skinDrawable.putLayerItem(index, skinDrawableItem);
				}
			}
		}
	}

	/**
	 * 加载skin目录下的所有皮肤名称
	 */
	private static void loadSkinNames() {
		// Double-checked on skinNames: the outer test skips the lock once names exist, and the
		// inner test stops a second thread from loading again after waiting for the lock.
		if (skinNames.isEmpty()) {
			synchronized (SkinResourceLoader.class) {
				if (skinNames.isEmpty()) {
					if (sourceMode == 1) {
						try {
							// With "/" as File.separator, "skin/" ends with it, so root becomes
							// "skin/".substring(0, 4), that is "skin", the form AssetManager.list
							// takes.
							String root = ("skin/".endsWith(File.separator)) ? "skin/"
									.substring(0, 4)
									: "skin/";
							String[] list = ApplicationInit.appContext.getAssets().list(root);

							if (list != null && list.length > 0) {
								skinCount = list.length;
								String[] names = new String[skinCount];

								int count = 0;
								for (String name : list) {
									// Each folder's setup.xml is parsed here, so listing names
									// also fills the skins map. Only folders whose parse succeeded
									// are copied into names, in order.
									if (loadSkin(name) != null) {
										names[count++] = name;
									}
								}

								skinNames.addAll(Arrays.asList(names));
							}
						} catch (OutOfMemoryError error) {
							Logger.error(error);
						} catch (Throwable error) {
							ToastHelper
									.showShortRes(R.string.skin_error);
							Logger.error(error);
						}
					}
				}
			}
		}
	}

	private static void parseScale(SkinDrawableDef skinDrawable, Element element) {
		if(skinDrawable == null || element == null) return;
		String src = element.getAttribute(SRC_ATTR);
		skinDrawable.setSrc(src);
	}

	private static void parseSelector(SkinDrawableDef skinDrawable, Element element) {

		if (skinDrawable == null || element == null) return;

		List<Element> list = XmlUtils.getChildElements(element, ITEM_TAG);
		if(list != null && list.size() > 0) {
			// The selector's own src is the normal-state image. It is read only when at least one
			// item exists; a selector with no items is later built as null.
			String src = element.getAttribute(SRC_ATTR);
			skinDrawable.setSrc(src);

			String state;
			for(Element e : list) {
				if (e != null) {
					//获得列表正文属性值
					SkinDrawableItem skinDrawableItem = skinDrawable.new SkinDrawableItem();
					state = e.getAttribute(STATE_ATTR);
					skinDrawableItem.setState(state);
					src = e.getAttribute(SRC_ATTR);
					skinDrawableItem.setSrc(src);

					// Items are kept in file order, and createSelectorDrawable reads them in that
					// order, so for a repeated state the last item wins.
					skinDrawable.addItem(skinDrawableItem);
				}
			}
		}
	}

    private static void parseSet(SkinDrawableDef skinDrawable, Element element) {

        if(skinDrawable == null || element == null) return;

        List<Element> list = XmlUtils.getChildElements(element, ITEM_TAG);
        if(list != null && list.size() > 0) {

			int index;

			SkinDrawableItem skinDrawableItem;
            for(Element e : list) {
                if (e != null) {
					// Like layers, set items are keyed by index, and createSetDrawables uses that
					// index as the array slot.
					index = NumberParser.parseInt(e.getAttribute(INDEX_ATTR));
					skinDrawableItem = skinDrawable.new SkinDrawableItem();
					skinDrawableItem.setIndex(index);
					// The title is what getItemTitle returns for this entry.
					skinDrawableItem.setTitle(e.getAttribute(TITLE_ATTR));
					skinDrawableItem.setSrc(e.getAttribute(SRC_ATTR));

					skinDrawable.putLayerItem(index, skinDrawableItem);
                }
            }
        }
    }

	public static String selectSkinByIndex(int which) {
		return applySkinByIndex(which, false);
	}

	/**
	 * 根据表索引加载皮肤
	 * @param which 0~length-1
	 * @param preload 是否预加载
	 * @return 皮肤名称
	 */
	public static String applySkinByIndex(int which, boolean preload) {
		// which must be a valid position in the loaded names or get throws
		// IndexOutOfBoundsException. A null entry falls back to the default skin.
		String skinName = getSkinNames().get(which);

		if (TextUtils.isEmpty(skinName)) {
			skinName = DEFAULT_SKIN;
		}

		Logger.info("[" + which + "]: " + skinName);
		// 应用选中的皮肤
		applySkin(skinName, preload);

		return skinName;
	}

    private static synchronized void preloadSkin() {
        // 设置过主皮肤的才去预加载当前皮肤
        if (!TextUtils.isEmpty(ReadSettings.getInstance().getMainSkinName())) {
            DownloadResponse skin = getCurrentSkin();
            if (skin != null) {
                Map<String, SkinDrawableDef> skinDrawables = skin.getDrawableDefs();
                if (skinDrawables != null && !skinDrawables.isEmpty()) {
                    for (Map.Entry<String, SkinDrawableDef> entry : skinDrawables
                            .entrySet()) {
                        if (entry != null) {
                            String key = entry.getKey();
                            SkinDrawableDef def = entry.getValue();
                            if (def != null) {
                                cacheDrawable(key, createDrawable(def), 3);
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * An empty or null name selects the default skin.
	 */
	public static void selectSkin(String skinName) {
		applySkin(TextUtils.isEmpty(skinName) ? DEFAULT_SKIN : skinName, false);
	}

	/**
	 * 切换皮肤：清除缓存，并按需预加载
	 * @param skinName 皮肤名称
	 * @param preload 是否预加载
	 */
	public static void applySkin(String skinName, boolean preload) {
		String tempName = DEFAULT_SKIN;

		boolean hasSkin = false;
		if (TextUtils.isEmpty(skinName)) {
			skinName = tempName;

			hasSkin = false;
		} else {
			hasSkin = true;
		}

		// same is true only for a non-empty name equal to the stored main skin. In that case
		// nothing is cleared. Otherwise caches are cleared only when the name is one of the loaded
		// skins, so an unknown name is ignored.
		boolean same = hasSkin && skinName.equals(ReadSettings.getInstance().getMainSkinName());
		if (!same) {
			if (getSkinNames().contains(skinName)) {
				clearCaches();

				if (preload) {
					preloadSkin();
				}
			}
		}
	}

	/**
	 * 加载相应皮肤下的皮肤文件
	 * @param skinName 皮肤目录
	 * @return
	 */
	private static DownloadResponse loadSkin(String skinName) {
		DownloadResponse skin = null;

		try {
			if (TextUtils.isEmpty(skinName)) {
				skinName = DEFAULT_SKIN;
			}
			// Path of the form skin/<name>/setup.xml, resolved in assets when sourceMode is 1 and
			// through StorageUtils.getWritablePath otherwise.
			String filePath = "skin/" + skinName
					+ File.separator + SETUP_FILE;
			InputStream stream = null;
			if (sourceMode == 1) {
				stream = ApplicationInit.appContext.getAssets().open(filePath);
			} else {
				stream =  new FileInputStream(
						StorageUtils.getWritablePath(filePath));
			}

			Document doc = XmlUtils.parseDocument(stream);
			if (doc != null) {
				Element root = doc.getDocumentElement();
				if (root != null) {
					skin = new DownloadResponse();
					parsePalette(skin, root);
					// Palette is parsed before drawables, and the skin is stored only after both
					// succeed. A throw in either one leaves no map entry and returns null.
					parseDrawables(skin, root);

					skins.put(skinName, skin);
				}
			}
		} catch (OutOfMemoryError error) {
			Logger.error(error);
		} catch (Throwable error) {
			ToastHelper.showShortRes(R.string.skin_error);
			Logger.error(error);
		}

		return skin;
	}

	/**
	 * Touches the ReadSettings singleton so that it exists before any skin lookup reads the main
	 * skin name.
	 */
	public static void initSettings() {
		ReadSettings.getInstance();
	}

	public static String switchSkin(boolean isRandom) {
		return switchSkinInternal(isRandom, false);
	}

	public synchronized static String switchSkinInternal(boolean isRandom, boolean preload) {
		// current is -1 when the main skin is not among the loaded names.
		int current = getCurrentSkinIndex();
		// With one skin or none the index is not changed. For example, with 1 skin and current 0
		// the same skin is applied again.
		if (skinCount > 1) {
			if (isRandom) {
				int which = 0;
				do {
					// Draws again until the result differs from current. This always ends because
					// skinCount is at least 2 here.
					which = NumberParser.randomInt(0, skinCount - 1);
				} while (which == current);

				current = which;
			} else {
				// Sequential mode wraps to the first skin. With skinCount 3: current 2 gives 3,
				// which is not below 3, so the result is 0. A current of -1 gives 0.
				current = ((++current) < skinCount) ? current : 0;
			}
		}

		return applySkinByIndex(current, preload);
	}

	public static synchronized void clearCaches() {

		Set<Entry<String, Reference<Drawable>>> entries;
		if (!drawableRefs.isEmpty()) {
			entries = drawableRefs.entrySet();
			for (Map.Entry<String, Reference<Drawable>> entry : entries) {
				if (entry != null) {
					Reference<Drawable> dd = entry.getValue();
				}
			}
			// Clears the soft and weak references; any drawable still held elsewhere lives on, but
			// this map no longer returns it.
			drawableRefs.clear();
		}

		Set<Entry<String, Drawable>> entries1;
		if (!drawableCache.isEmpty()) {
			entries1 = drawableCache.entrySet();
			for (Entry<String, Drawable> entry : entries1) {
			}
			drawableCache.clear();
		}

		Drawable[] value;
		Set<Map.Entry<String, Drawable[]>> entries2;

		if (!drawableSetCache.isEmpty()) {
			entries2 = drawableSetCache.entrySet();
			for (Map.Entry<String, Drawable[]> entry : entries2) {
				if (entry != null) {
					value = entry.getValue();
					if (value != null && value.length > 0) {
						for (Drawable k : value) {
						}
					}
				}
			}
			drawableSetCache.clear();
		}

		// Listeners are told after all three maps have been emptied, so a listener that reloads
		// drawables will not get stale cached entries.
		if (!callbacks.isEmpty()) {
			Set<Entry<Context, Callback>> callbacksSet = callbacks.entrySet();
			Callback callback;
			for (Entry<Context, Callback> entry : callbacksSet) {
				if (entry != null) {
					callback = entry.getValue();
					if (callback != null) {
						callback.onClearCache();
					}
				}
			}
		}
	}

	/**
	 * mode 3 不缓存，1 软引用，2 强引用，其他为弱引用
	 */
	private static void cacheDrawable(String name, Drawable drawable, int mode) {
		if (mode == 3) {
		} else if (mode == 1) {
			drawableRefs.put(name, new SoftReference<Drawable>(drawable));
		} else if (mode == 2) {
			drawableCache.put(name, drawable);
		} else {
			drawableRefs.put(name, new WeakReference<Drawable>(drawable));
		}
	}

	/**
	 * Must be paired with releaseForContext or reset, because the map keeps the Context and its
	 * callback until one of them runs.
	 */
	public static synchronized void registerCallback(Context context, Callback callback) {
		callbacks.put(context, callback);
	}

	/**
	 * Detaches draw callbacks from every cached drawable, so no drawable stays tied to a view. The
	 * caches themselves are kept.
	 */
	public synchronized static void releaseForContext(Context context) {
		Set<Entry<String, Reference<Drawable>>> entries;
		if (!drawableRefs.isEmpty()) {
			entries = drawableRefs.entrySet();
			for (Map.Entry<String, Reference<Drawable>> entry : entries) {
				if (entry != null) {
					Reference<Drawable> dd = entry.getValue();
					if (dd != null) {
						BitmapUtils.clearCallbacks(dd.get());
					}
				}
			}
		}

		Set<Entry<String, Drawable>> entries1;
		if (!drawableCache.isEmpty()) {
			entries1 = drawableCache.entrySet();
			for (Entry<String, Drawable> entry : entries1) {
				if (entry != null) {
					Drawable dd = entry.getValue();
					BitmapUtils.clearCallbacks(dd);
				}
			}
		}

		Drawable[] value;
		Set<Map.Entry<String, Drawable[]>> entries2;

		if (!drawableSetCache.isEmpty()) {
			entries2 = drawableSetCache.entrySet();
			for (Map.Entry<String, Drawable[]> entry : entries2) {
				if (entry != null) {
					value = entry.getValue();
					if (value != null) {
						for (Drawable k : value) {
							BitmapUtils.clearCallbacks(k);
						}
					}
				}
			}
		}

		// Every registered listener gets onRelease, not only the one for context.
		if (!callbacks.isEmpty()) {
			Set<Entry<Context, Callback>> callbacksSet = callbacks.entrySet();
			Callback callback;
			for (Entry<Context, Callback> entry : callbacksSet) {
				if (entry != null) {
					callback = entry.getValue();
					if (callback != null) {
						callback.onRelease();
					}
				}
			}
		}

		// Removed only after the loop, so the departing context's own callback also receives
		// onRelease.
		callbacks.remove(context);
	}

	public static boolean saveSkinProperty(String name, String value) {
		SharedPreferences.Editor settings = ApplicationInit.appContext
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		settings.putString(name, value);
		// commit writes to the private skin_properties file synchronously and returns whether the
		// write succeeded.
		return settings.commit();
	}

	public static void setBackgroundSkin(View v, String skinName) {
		if (v != null && !TextUtils.isEmpty(skinName)) {
			Drawable d = getDrawable6(skinName);

			if (d != null) {
				v.setBackgroundDrawable(d);
			} else {
				// When the skin has no such drawable, the old background is kept unless its bitmap
				// has been recycled. Drawing a recycled bitmap throws on Android, so that
				// background is cleared instead.
				if (v.getBackground() != null) {
					Bitmap b = BitmapUtils.getBitmap(v.getBackground());
					if (b != null && b.isRecycled()) {
						v.setBackgroundDrawable(null);
					}
				}
			}
		}
	}
	
	public static void setBackgroundSkinOrColor(View v, String skinName, int skinColor){
		if(v !=null && !TextUtils.isEmpty(skinName))
		{
			Drawable d = getDrawable6(skinName);
			if(d!=null){
				v.setBackgroundDrawable(d);
			}else{
				// Used when the current skin has no drawable by that name, so the view still gets
				// a solid colour.
				v.setBackgroundColor(skinColor);
			}
		}
	}
	
	
	public static void setBackgroundSkinOrDrawable(View v,String skinName,Drawable d){
		if(v !=null && !TextUtils.isEmpty(skinName))
		{
			Drawable dw = getDrawable6(skinName);
			if(dw != null){
				v.setBackgroundDrawable(dw);
			} else {
				// The given drawable is used as it is, even if it is null, which clears the
				// background.
				v.setBackgroundDrawable(d);
			}
		}
	}

	/**
	 * Order matters: maps are emptied, clearCaches fires onClearCache, then onReset is fired, and
	 * only then are the listeners dropped, so each listener gets both calls.
	 */
	public synchronized static void reset() {
		if (!skins.isEmpty()) {
			skins.clear();
		}

		if (!skinNames.isEmpty()) {
			skinNames.clear();
		}

		if (!extraNames.isEmpty()) {
			extraNames.clear();
		}

		clearCaches();

		if (!callbacks.isEmpty()) {
			Set<Entry<Context, Callback>> callbacksSet = callbacks.entrySet();
			Callback callback;
			for (Entry<Context, Callback> entry : callbacksSet) {
				if (entry != null) {
					callback = entry.getValue();
					if (callback != null) {
						callback.onReset();
					}
				}
			}

			callbacks.clear();
		}

	}

	public static void setBackgroundSkinOrFallback(View v, String skinName, String fallback) {
		if (v != null && !TextUtils.isEmpty(skinName)) {
			Drawable d = getDrawable6(skinName);

			if (d != null) {
				v.setBackgroundDrawable(d);
			} else {
				// If fallback is empty, setBackgroundSkin does nothing and the view keeps its
				// background.
				setBackgroundSkin(v, fallback);
			}
		}
	}

	private static String stripPrefix(String src, String prefix) {
		if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(prefix)) {
			src = src.substring(prefix.length());
		}
		return src;
	}

	private static Drawable createDrawable(SkinDrawableDef def) {
		Drawable drawable = null;
		if(def != null) {
			String type = def.getType();
			// Same type strings as parseDrawables. Sets return null here because they are several
			// drawables; getDrawableSet builds them instead.
			if ("selector".equalsIgnoreCase(type)) {
				drawable = createSelectorDrawable(def);
			} else if ("layer".equalsIgnoreCase(type)) {
				drawable = createLayerDrawable(def);
			} else if ("scale".equalsIgnoreCase(type)) {
				drawable = createScaleDrawable(def);
			} else if("set".equalsIgnoreCase(type)) {
				// 图像集由 createDrawableSet 处理
			} else {
				drawable = resolveSimpleDrawable(def);
			}
		}

		return drawable;
	}

	private static Drawable createScaleDrawable(SkinDrawableDef def) {
		return null;
	}

	/**
	 * 通过图像集名称，加载该图像
	 * @param drawableName
	 * @return
	 */
	private static Drawable loadDrawableByName(String drawableName) {
		// Null when the name is empty, no current skin is loaded, or that skin has no definition
		// with this name.
		Drawable target = null;

		if (!TextUtils.isEmpty(drawableName)) {
			DownloadResponse skin = getCurrentSkin();
			if (skin != null) {
				SkinDrawableDef sd = skin.getDrawableDef(drawableName);
				if (sd != null) {
					target = createDrawable(sd);
				}
			}
		}
		return target;
	}

    private static Drawable[] createDrawableSet(SkinDrawableDef def) {
        if (def != null) {
            // Only definitions of type "set" give an array; a null or other def gives null.
            if(!"set".equalsIgnoreCase(def.getType())) return null;
        } else {
            return null;
        }

        return createSetDrawables(def);
    }

    private static Drawable[] loadDrawableSet(String packName) {
		// A fresh array is decoded on every call; nothing here is cached.
		if (!TextUtils.isEmpty(packName)) {
			DownloadResponse skin = getCurrentSkin();
			if (skin != null) {
				SkinDrawableDef sd = skin.getDrawableDef(packName);
                return createDrawableSet(sd);
			}
		}
		return null;
	}


    private static Drawable createLayerDrawable(SkinDrawableDef skinDrawable) {
		if(skinDrawable == null) return null;
        String skinName = skinDrawable.getSkinName();
		List<SkinDrawableItem> items = skinDrawable.getItems();
		if(items == null || items.isEmpty()) return null;

		int size = items.size();
		// Sized by item count, so each item's index must be below that count, or the store throws
		// ArrayIndexOutOfBoundsException. Slots that no item names stay null.
		Drawable[] array = new Drawable[size];

		SkinDrawableItem skinDrawableItem;
		int index;
		String pic;
		Rect rect;
		for(int i = 0; i < size; i++) {
			skinDrawableItem = items.get(i);
			if (skinDrawableItem != null) {
				index = skinDrawableItem.getIndex();
				pic = skinDrawableItem.getSrc();
				array[index] = resolveDrawable(skinName, pic);
			}
		}

		// LayerDrawable 在创建时复制图层，须先填好数组
		LayerDrawable layerDrawable = new LayerDrawable(array);
		for(int i = 0; i < size; i++) {
			skinDrawableItem = items.get(i);
			if (skinDrawableItem != null) {
				//设置边距
				rect = skinDrawableItem.getRect();
				// The layer's index is used again here, so the inset lands on the same layer whose
				// image was placed at array[index].
				layerDrawable.setLayerInset(skinDrawableItem.getIndex(), rect.left, rect.top, rect.right, rect.bottom);
			}
		}

		return layerDrawable;
	}

	/**
	 * 初始化皮肤图片资源
	 * @param skinName 皮肤文件夹名称
	 * @param drawableName
	 * @return
	 */
	private static Drawable resolveDrawable(String skinName, String drawableName) {
		Drawable target = null;
		// An empty skin name makes every skin-relative path point at the default skin's folder.
		if (TextUtils.isEmpty(skinName)) {
			skinName = DEFAULT_SKIN;
		}

		if (!TextUtils.isEmpty(drawableName)) {
			// Only the palette check ignores case, for example "@Palette/text" matches. The part
			// after the prefix keeps its case for the palette lookup. A missing colour comes back
			// as 0, which gives a fully transparent ColorDrawable.
			if (drawableName.toLowerCase().startsWith(PALETTE_PREFIX)) {
				int color = getPaletteColor(stripPrefix(drawableName,
						PALETTE_PREFIX));
				target = new ColorDrawable(color);
			} else if (drawableName.startsWith(RESOURCE_PREFIX)) {
				String name = stripPrefix(drawableName, RESOURCE_PREFIX);

				int id = ApplicationInit.appContext.getResources()
						.getIdentifier(name, "drawable",
								ApplicationInit.appContext.getPackageName());
				if (id != 0) {
					try {
						target = ApplicationInit.appContext.getResources().getDrawable(id);
					} catch (OutOfMemoryError error) {
						Logger.error(error);
					} catch (Throwable error) {
						ToastHelper.showShortRes(R.string.error_no_resource);
						Logger.error(error);
					}
				}
			} else if (drawableName.startsWith(RESOURCE_PREFIX_ALT)) {
				// "$R.drawable/name" first tries "<skin>_name", then "default_name". For example,
				// in skin orange "$R.drawable/bg" tries orange_bg, then default_bg.
				String name = skinName
						+ "_"
						+ stripPrefix(drawableName,
								RESOURCE_PREFIX_ALT);
				int id = ApplicationInit.appContext.getResources()
						.getIdentifier(name, "drawable",
								ApplicationInit.appContext.getPackageName());

				if (id == 0) {
					name = "default_"
							+ stripPrefix(drawableName,
									RESOURCE_PREFIX_ALT);
					id = ApplicationInit.appContext.getResources()
							.getIdentifier(name, "drawable",
									ApplicationInit.appContext.getPackageName());
				}

				if (id != 0) {
					try {
						target = ApplicationInit.appContext.getResources().getDrawable(id);
					} catch (OutOfMemoryError error) {
						Logger.error(error);
					} catch (Throwable error) {
						ToastHelper.showShortRes(R.string.error_no_resource);
						Logger.error(error);
					}
				}
			} else {
				InputStream stream = null;
				try {

					// "@assets/x" opens x at the root of assets, and "$assets/x" opens
					// skin/<skin>/x in assets. Sources with neither prefix are looked up relative
					// to the skin folder, in the place sourceMode selects.
					if (drawableName.startsWith(ASSETS_PREFIX)) {
						stream = ApplicationInit.appContext.getAssets().open(
								stripPrefix(drawableName, ASSETS_PREFIX));
					} else if (drawableName.startsWith(ASSETS_PREFIX_ALT)) {
						String filePath = "skin/" + skinName
								+ File.separator
								+ stripPrefix(drawableName, ASSETS_PREFIX_ALT);
						stream = ApplicationInit.appContext.getAssets().open(
								filePath);
					} else {
						if (sourceMode == 1) {
							String filePath = "skin/"
									+ skinName + File.separator + drawableName;
							stream = ApplicationInit.appContext.getAssets()
									.open(filePath);
						} else if (sourceMode == 2) {
							String filePath = StorageUtils.getWritablePath(
									"skin/" + skinName + File.separator
											+ drawableName);
							stream = new FileInputStream(filePath);
						} else {
							String filePath = StorageUtils.getWritablePath(
									"skin/" + skinName + File.separator
											+ drawableName);
							stream = new FileInputStream(filePath);
						}
					}

					// If decoding fails, bitmap is null and the next line throws. The Throwable
					// catch logs it and returns null with no toast.
					Bitmap bitmap = BitmapFactory.decodeStream(stream);

					byte[] chunk = bitmap.getNinePatchChunk();

					// A bitmap that carries a nine-patch chunk becomes a stretchable
					// NinePatchDrawable with zero padding; all others are wrapped as plain bitmap
					// drawables.
					if (NinePatch.isNinePatchChunk(chunk)) {
						target = new NinePatchDrawable(bitmap, chunk,
								new Rect(), null);
					} else {
						target = BitmapUtils.toBitmapDrawable(bitmap);
					}
				} catch (OutOfMemoryError error) {
					Logger.error(error);
				} catch (Throwable error) {
					Logger.error(error);
				} finally {
					// Closed in finally, so the stream is released whether decoding succeeded or
					// threw.
					if (stream != null) {
						try {
							stream.close();
						} catch (Exception e) {
							Logger.error(e);
						}
					}
				}

			}
		}
		return target;
	}

	/**
	 * Reads only the soft and weak references in drawableRefs. It returns null when the name is
	 * absent or the referent has been collected; drawableCache is not checked.
	 */
	private static Drawable getCachedDrawable(String name) {
		Drawable d = null;
		Reference<Drawable> drawable = drawableRefs.get(name);
		if (drawable != null) {
			d = drawable.get();
		}
		return d;
	}

	private static Drawable createSelectorDrawable(
			SkinDrawableDef skinDrawable) {
		Drawable drawable = null;

		if(skinDrawable == null) return null;

		List<SkinDrawableItem> items = skinDrawable.getItems();

		if(items == null || items.isEmpty()) return null;

		Drawable normal = null;
		Drawable selected = null;
		Drawable pressed = null;
		Drawable focused = null;

        String skinName = skinDrawable.getSkinName();
		// The selector's own src is the normal image; each item adds one state image.
		normal = resolveDrawable(skinName, skinDrawable.getSrc());

		String state;
		String src;
		for(SkinDrawableItem skinItem : items){
			//获得列表正文属性值
			state = skinItem.getState();

			src = skinItem.getSrc();
			Drawable d = resolveDrawable(skinName, src);

			// 按状态归类
			if ("focused".equalsIgnoreCase(state) || "enabled_focused".equalsIgnoreCase(state)) {
				focused = d;
			} else if ("selected".equalsIgnoreCase(state)) {
				selected = d;
			} else if ("pressed".equalsIgnoreCase(state)) {
				pressed = d;
			}
		}

		drawable = StateDrawables.createStateDrawable(normal, selected, pressed,
				focused, null);

		return drawable;
	}

	private static Drawable[] createSetDrawables(SkinDrawableDef skinDrawable) {
		if(skinDrawable == null) return null;

		List<SkinDrawableItem> items = skinDrawable.getItems();
		if(items == null || items.isEmpty()) return null;

		int size = items.size();
		// Slots follow each item's index: three items indexed 0, 1 and 2 fill the array. An index
		// at or above the item count throws ArrayIndexOutOfBoundsException.
		Drawable[] drawables = new Drawable[size];
		SkinDrawableItem skinItem;
		int which;
		String pic;
		Drawable d = null;
        String skinName = skinDrawable.getSkinName();
		for(int i = 0; i < size; i++) {
			skinItem = items.get(i);
            if(skinItem != null) {
                which = skinItem.getIndex();
                pic = skinItem.getSrc();
                d = resolveDrawable(skinName, pic);
                drawables[which] = d;
            }
		}

        return drawables;
    }

	/**
	 * 根据调色板名称获取当前皮肤中的颜色
	 * @param paletteName 去掉 @palette/ 前缀后的名称
	 * @return 颜色的rgb值，找不到时为0
	 */
	public static int getPaletteColor(String paletteName) {
		int color = 0;
		if (!TextUtils.isEmpty(paletteName)) {
			DownloadResponse skin = getCurrentSkin();
			if (skin != null) {
				// Looks up the name with the prefix already removed, in the skin that ReadSettings
				// reports as current.
				color = skin.getPaletteColor(paletteName);
			}
		}

		return color;
	}

	private static DownloadResponse getCurrentSkin() {
		// Returns null when the main skin name was never loaded, for example before loadSkinNames
		// has run.
		return skins.get(ReadSettings.getInstance().getMainSkinName());
	}

	public synchronized static int getSkinCount() {
		// Loads the names on first use, which also sets skinCount.
		loadSkinNames();
		return skinCount;
	}

	/**
	 * 根据图片名称获取当前皮肤的设置图片
	 * @param name 图片名称
	 * @return
	 */
	public synchronized static Drawable getDrawable6(String name) {
		Drawable result = null;
		if (!TextUtils.isEmpty(name)) {
			if (BitmapUtils.isDrawableNullOrRecycled(null)) {
				result = loadDrawableByName(name);
			}
			cacheDrawable(name, result, 3);
		}
		return result;
	}

	/**
	 * 根据图片集名称，获取当前皮肤的设置图片集
	 * @param packName
	 * @return
	 */
	public synchronized static Drawable[] getDrawableSet(
			String packName) {
		if (!TextUtils.isEmpty(packName)) {
			// A new array is decoded on every call; nothing is cached, so callers may change these
			// drawables freely.
			Drawable[] drawables = loadDrawableSet(packName);

			return drawables;
		}
		return null;
	}

	public static int getDrawableCount(String packName) {
		Drawable[] drawables = getDrawableSet(packName);
		
		// The whole set is decoded only to count it. A missing name or a non-set definition counts
		// as 0.
		return (drawables!=null)?drawables.length:0;
	}
	
    public static String getItemTitle(String setName, int which){
    	String title = "";
        DownloadResponse skin = getCurrentSkin();
        if(skin != null) {
        	SkinDrawableDef skinDrawableDef = skin.getDrawableDef(setName);
        	if(skinDrawableDef == null) return title;
			List<SkinDrawableItem> items = skinDrawableDef.getItems();
			if(items == null || items.isEmpty()) return title;
			// which is a position in the definition's item list and must be in range, or get
			// throws. An empty string is returned when no skin is loaded, the name is unknown or
			// the item list is empty.
			SkinDrawableItem item = items.get(which);
			return item != null ? item.getTitle() : title;
        } else {
			return title;
		}
    }
    
    public static int getCurrentSkinIndex() {
		return indexOfSkin(null);
    }

    public static int indexOfSkin(String skinName) {
		if (TextUtils.isEmpty(skinName)) {
			// An empty name means the stored main skin. The result is -1 when that name is not
			// among the loaded skins.
			skinName = ReadSettings.getInstance().getMainSkinName();
		}

		return getSkinNames().indexOf(skinName);
    }

    public static String getCurrentSkinName() {
        return ReadSettings.getInstance().getMainSkinName();
    }

	public static List<String> getSkinNames() {
		loadSkinNames();
		// Returns a copy, so callers can change the list without touching skinNames.
		List<String> names = new ArrayList<String>();
		names.addAll(skinNames);
		return names;
	}

	public synchronized static Drawable getMutableDrawable(String setName, int index) {
		Drawable[] drawables = getDrawableSet(setName);
		if (drawables != null) {
			int length = drawables.length;
			if (length > 0 && index >= 0 && index < length) {
				Drawable drawable = drawables[index];
				if (drawable != null) {
					// mutate lets this drawable take changes such as alpha or tint without
					// affecting others that share its constant state.
					drawable.mutate();
				}
				return drawable;
			}
		}
		return null;
	}

	/**
	 * 获取当前皮肤文件资源目录
	 */
	public static String getCurrentSkinFolder() {
		return getSkinFolder(null);
	}

	/**
	 * 获取皮肤文件资源目录，始终按当前皮肤查找
	 */
	public static String getSkinFolder(String skinName) {
		SkinInfo info = SkinInfoManager.getInstance().getSkinInfo(getCurrentSkinName());
		// When SkinInfoManager has no entry for the current skin, the skin name itself is used as
		// the folder.
		return info == null ? getCurrentSkinName() : info.folder;
	}
}
