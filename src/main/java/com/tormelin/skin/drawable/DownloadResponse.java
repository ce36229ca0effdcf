package com.tormelin.skin.drawable;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One skin as SkinResourceLoader reads it from its setup.xml: the palette colours and the drawable
 * definitions, each by name.
 */
public class DownloadResponse {
	private final Map<String, PaletteColor> palette = new HashMap<String, PaletteColor>();
	private final Map<String, SkinDrawableDef> drawableDefs = new HashMap<String, SkinDrawableDef>();

	public void putPaletteColor(String name, PaletteColor color) {
		palette.put(name, color);
	}

	/**
	 * 0 (transparent) for a name the palette lacks.
	 */
	public int getPaletteColor(String name) {
		PaletteColor color = palette.get(name);
		return color == null ? 0 : color.color;
	}

	public void putDrawableDef(String name, SkinDrawableDef def) {
		drawableDefs.put(name, def);
	}

	public SkinDrawableDef getDrawableDef(String name) {
		return drawableDefs.get(name);
	}

	public Map<String, SkinDrawableDef> getDrawableDefs() {
		return drawableDefs;
	}

	public class PaletteColor {
		final String name;
		final int color;

		public PaletteColor(String name, int color) {
			this.name = name;
			this.color = color;
		}
	}

	/**
	 * A drawable of the skin: a single image (src), or a selector, layer or set built from items.
	 */
	public class SkinDrawableDef {
		private String name;
		private String type;
		private String src;
		private final List<SkinDrawableItem> items = new ArrayList<SkinDrawableItem>();

		public void setName(String name) {
			this.name = name;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public void setSrc(String src) {
			this.src = src;
		}

		public String getSrc() {
			return src;
		}

		public void addItem(SkinDrawableItem item) {
			items.add(item);
		}

		/**
		 * Layer and set items keep their index in the item; the list keeps file order.
		 */
		public void putLayerItem(int index, SkinDrawableItem item) {
			item.setIndex(index);
			items.add(item);
		}

		public List<SkinDrawableItem> getItems() {
			return items;
		}

		/**
		 * Drawables are only built from the current skin, so its files are looked up under the
		 * current skin's name.
		 */
		public String getSkinName() {
			return SkinResourceLoader.getCurrentSkinName();
		}

		public class SkinDrawableItem {
			private int index;
			private String src;
			private String state;
			private String title;
			private Rect rect;

			public void setIndex(int index) {
				this.index = index;
			}

			public int getIndex() {
				return index;
			}

			public void setSrc(String src) {
				this.src = src;
			}

			public String getSrc() {
				return src;
			}

			public void setState(String state) {
				this.state = state;
			}

			public String getState() {
				return state;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getTitle() {
				return title;
			}

			public void setRect(Rect rect) {
				this.rect = rect;
			}

			public Rect getRect() {
				return rect;
			}
		}
	}
}
