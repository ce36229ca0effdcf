package com.tormelin.netprotocol;

/**
 * Constants of the server data: form styles (PortalForm.style), user-do types (readuserdo_type of
 * an ndaction link) and the small code tables the forms and search filters carry. Each enum maps
 * the wire value to a constant; toX gives null (or NONE where there is one) for an unknown value.
 */
public class NdDataConst {

	/** PortalForm.style: the item class the form holds is PortalItem_Style&lt;value&gt;. */
	public enum FormStyle {
		NONE(0), WIN_AD(1), TOP_IMG(2), TOP_TXT(3), WIN_MIX(4), WIN_MESSAGE(5), WIDGET_PAGE(6),
		OPT_WIDGET_BUTTON(7), DETAIL_WEB(8), COMMENT(9), DETAIL_HERO(10), DETAIL_HASTEN(11), SIGN_IN(12),
		LINEAR_SCROLLING(13), WIN_EDIT(14), INIT_PUSH(15), COMMENT_APPROVE(16), MONTH_PATMENT(17), HEAD_AD(18),
		LINEAR_GIFT_SCROLLING(19), TOP_IMG_GRID(41), CATEGORY_TAG(42), GIFT_SCROLL_NEW(43), LINK_URL(44),
		SPECIAL_TOPIC(45), STYLE_46(46), STYLE_49(49), STYLE_62(62), STYLE_66(66), STYLE_67(67), STYLE_80(80),
		STYLE_81(81), TOP_TXT_XMLY(100), ITEM_TOP_TXT_CELL_CATEGORY_XMLY(101), DETAIL_BOTTOM_ACTIONS(102);

		public final int value;

		FormStyle(int value) {
			this.value = value;
		}

		public static FormStyle toFormStyle(int value) {
			for (FormStyle style : values()) {
				if (style.value == value) {
					return style;
				}
			}
			return NONE;
		}
	}

	/** readuserdo_type of an ndaction:readuserdo link. */
	public enum FrameUserDoType {
		NONE(0), FAVORITE(1), COMMEND(2), MONTHPAYMENT(3), FLOWER(4), EGG(5), SNOOTY(6), OUTER_UP(7),
		USER_DO_REPORT(8), COMMENT(9), REWARD(10), REWARD_COMMENT(11), TICKET(12), SEND_PRESENT(13), HASTEN(14),
		GET_CM_CONTENT(15), CHAPTER(16), BATCH(17), REVERT_REVERT(18), OUTER_COMMENT(19), REVERT_COMMENT(20),
		COMMENT_NEW(21), SGIN_IN(22), FEEDBACK(23), AUTO_PAY(24), SEARCH_FILTER(25), READ_EPUB(26),
		CHAPTER_EPUB(27), DOWNLOAD_EPUB(28), CARTOON_CATEGORY(29), CARTOON_CATEGORY_U17(30),
		CARTOON_BATCH_BUY(31), OUTER_SX(32), SEND_GIFT(33);

		public final int value;

		FrameUserDoType(int value) {
			this.value = value;
		}

		public static FrameUserDoType toFrameUserDoType(String value) {
			try {
				int v = Integer.parseInt(value);
				for (FrameUserDoType type : values()) {
					if (type.value == v) {
						return type;
					}
				}
			} catch (Exception e) {
			}
			return NONE;
		}
	}

	/** PortalForm.align: 0 centre, 1 left, 2 right. */
	public enum AlignType {
		CENTER, LEFT, RIGHT;

		public static AlignType toAlignType(int value) {
			return value >= 0 && value < values().length ? values()[value] : null;
		}
	}

	public enum ClientFrameType {
		CLIENT(0);

		public final int value;

		ClientFrameType(int value) {
			this.value = value;
		}

		public static ClientFrameType toClientFrameType(int value) {
			return value == CLIENT.value ? CLIENT : null;
		}
	}

	/** How a search filter block lays out its entries. */
	public enum DisplayModel {
		BLOCK(1);

		public final int value;

		DisplayModel(int value) {
			this.value = value;
		}

		public static DisplayModel toDisplayModel(int value) {
			return value == BLOCK.value ? BLOCK : null;
		}
	}

	/** How many entries of a search filter block can be chosen. */
	public enum SelectModel {
		RADIO(0), MULTI(1);

		public final int value;

		SelectModel(int value) {
			this.value = value;
		}

		public static SelectModel toSelectModel(int value) {
			for (SelectModel model : values()) {
				if (model.value == value) {
					return model;
				}
			}
			return null;
		}
	}

	/** PortalItem_Style10.heroAreaType. */
	public enum HeroAreaType {
		NONE(0), HERO_MORE_INFO(1);

		public final int value;

		HeroAreaType(int value) {
			this.value = value;
		}

		public static HeroAreaType toHeroAreaType(int value) {
			return value == HERO_MORE_INFO.value ? HERO_MORE_INFO : NONE;
		}
	}

	/** PortalItem_Style7.mockType: the tab a button form stands for. */
	public enum MockType {
		NONE(0), TAB_ASSORT(1), DETAIL_RPRCO(2), DETAIL_COMMENT_REWARD(3);

		public final int value;

		MockType(int value) {
			this.value = value;
		}

		public static MockType toMockType(int value) {
			for (MockType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return NONE;
		}
	}

	/** imgType of a comment item: which picture it shows. */
	public enum ImgType {
		BOOK_COVER(1), APP_LOGO(2), NEWS_COVER(3);

		public final int value;

		ImgType(int value) {
			this.value = value;
		}
	}

	/** PortalItem_Style3.styleType. */
	public enum TopTxtCellType {
		CATEGORY(1);

		public final int value;

		TopTxtCellType(int value) {
			this.value = value;
		}
	}

	/** Whether a search filter shows its block title ("1") or not. */
	public static class ShowFormName {
		public static int toShowFormName(String value) {
			try {
				return Integer.parseInt(value);
			} catch (Exception e) {
				return 0;
			}
		}
	}

	/** Bit flags of the labels a tab shows at its right. */
	public static class ShowRightLabel {
		public static boolean is(int flags, int label) {
			return (flags & label) == label;
		}
	}
}
