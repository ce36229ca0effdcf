/*
 * Shared string keys and integer codes that zone style components use to pass settings and data to
 * each other; there is no logic, only constants. Several integer groups are small ordinals that do
 * not match the counts in their names: LOAD_TYPE_FOUR is 3 and LOAD_TYPE_ALL is 4.
 * FORM_REPLY_CHECKBOX, at 0x000b, equals 11, the same value as FORM_TYPE_RANKING. Compare against
 * the constants themselves, never against literals.
 */
package com.tormelin.zone.style;

/**
 * Each key is matched by its exact string value, so renaming a value changes the key that readers
 * and writers look up.
 */
public class StyleKeys {
	public final static String DATA_INDEX = "data_index";
	public final static String DATA_SIZE = "data_size";
	public final static String DATA_ROW_COL = "data_rowCol";
	public final static String DATA_CHANG = "data_chang";
	// 控件url
	public final static String URL_DATA_CHANG = "url_data_chang";
	// 本地缓存数据
	public final static String DATA_OPT = "data_opt";
	// 临时缓存数据
	public final static String DATA_CACHE = "data_cache";
	public final static String SPECIFY_TYPE = "specify_type";
	public final static String IS_REQUEST_LAYOUT = "is_request_layout";
	public final static String STATE_KEY = "state_key";
	public static final String COMMAND_ID = "command_id";

	/**
	 * Unlike the other keys, this value is mixed case and must be matched exactly.
	 */
	public static final String FRAME_COMMENT_TYPE = "FrameCommentType";
	public final static String UP_COUNT = "up_count";
	public final static String REWARD_COIN = "reward_coin";
	/***********************************************************
	 * 初始化列表类型,控件类型
	 ************************************************************/
	public final static String FORM_TYPE = "formtype";
	/**
	 * SETTINGS and MANAGEMENT share a label but are separate values, 9 and 10.
	 */
	public final static int FORM_TYPE_SETTINGS = 9;// 配置管理
	public final static int FORM_TYPE_MANAGEMENT = 10;// 配置管理
	public final static int FORM_TYPE_RANKING = 11;// 排行榜
	public final static int FORM_TYPE_NOTICE = 12;// 公告
	public final static String TAG_SHOW_END_DRIVER = "tag_show_end_driver";
	public final static String KEYWORD = "keyword";

	public final static String ARGS_KEYWORD = "args_keyword";
	/**
	 * 编辑过滤
	 */
	public final static String ARGS_FILTER = "args_filter";
	public final static String LAYOUT_TAB_INDEX = "layout_tab_index";

	/**
	 * INDEX_TYPE_1 to INDEX_TYPE_6 equal 1 to 6. STORE_INDEX_TYPES repeats these as literals
	 * rather than referencing them, so a change here must be copied there by hand.
	 */
	public static final int INDEX_TYPE_1 = 1;
	public static final int INDEX_TYPE_2 = 2;
	public static final int INDEX_TYPE_3 = 3;
	public static final int INDEX_TYPE_4 = 4;
	public static final int INDEX_TYPE_5 = 5;
	public static final int INDEX_TYPE_6 = 6;

	/** 店铺首页IndexType列表 */
	public final static int[] STORE_INDEX_TYPES = new int[] { 1, 2, 3, 4, 5, 6, };
	/** 整体排序位置 */
	public final static String ITEM_POSITION = "item_position";
	/** 块对应标签排序位置 */
	public final static String ITEM_SUB_POSITION = "item_sub_position";
	/** 是否继承父级块TabIndex */
	public final static String ITEM_TABINDEX = "item_tabindex";
	/** 结合用户选择动态获取标签接口返回值 简化用 */
	public final static String ITEM_TABINDEX_QUERY = "item_tabindex_query";
	/** 块对应标签item */
	public final static String ITEM_SUB_TAB_INDEX = "item_sub_tab_index";
	/** 块对应标签 控制过滤信息栈位置 */
	public final static String ITEM_PAGE = "item_page";
	/** 设置是否显示扩展信息 */
	public final static String ITEM_SHOW_EXTEND = "item_show_extend";
	/** 块对应的Item在列表中的位置 */
	public final static String ITEM_LIST_INDEX = "item_list_index";

	/** View未创建时标识符 */
	public static final String IS_VIEW_INIT = "is_view_init";

	public static final String IS_STYLEVIEW_FRIST = "is_styleview_frist";

	/** 设置鲜花排名 **/
	public static final String DATA_NUM_FLOWER = "data_num_flower";
	/** 设置彩蛋数量 **/
	public static final String DATA_NUM_EGG = "data_num_egg";

	public static final String DATA_HAS_FLOWER = "data_has_flower";

	public static final String DATA_HAS_EGG = "data_has_egg";

	/** 老熊猫的 主推荐type **/
	public static final String DATA_OLD_PANDA_RESTYPE = "data_old_panda_restype";

	public static final String DATA_COMMENT_HAS_UP_VOTE = "data_comment_has_up_vote";
	/**
	 * 是否集合页支持阻尼滑动
	 */
	public static final String VIEW_PAGE_SUPPORT_DAMPING = "view_page_support_damping";
	/**
	 * 发现积分商城过滤条件
	 */
	public static final String SEARCH_FILTER = "search_filter";

	public static final int FLAG_NONE = 0;
	/**
	 * FLAG_EXTRA is 0x10, a single bit, so it can be combined with | and tested with &; FLAG_NONE,
	 * at 0, means no bits set.
	 */
	public static final int FLAG_EXTRA = 0x10;
	/*展现形式，使用合作所的出现（弹幕、漂浮）*/
	public static final int SHOW_MODE_OVERLAY = 0;
	/*展现形式，框内进行播放*/
	public static final int SHOW_MODE_INLINE = 1;
	/*展现形式，跳入独立的播放界面*/
	public static final int SHOW_MODE_STANDALONE = 2;
	/*数据加载类型，加载 4+ 三个评论数据*/
	public static final int LOAD_TYPE_FOUR_PLUS_THREE = 0;
	/*数据加载类型,加载一条数据*/
	public static final int LOAD_TYPE_ONE = 1;

	/*数据加载类型,加载2条*/
	public static final int LOAD_TYPE_TWO = 2;

	/*数据加载类型,加载4条*/
	public static final int LOAD_TYPE_FOUR = 3;

	/*数据加载类型,加载全部*/
	public static final int LOAD_TYPE_ALL = 4;

	/*悬浮标签停靠在顶部，平常不显示*/
	public static final int FLOAT_TAG_DOCK_TOP = 0;
	/*悬浮标签跟随滑动效果*/
	public static final int FLOAT_TAG_FOLLOW_SCROLL = 1;

	/**
	 * 阅读中收到回复checkbox form
	 */
	public static final int FORM_REPLY_CHECKBOX = 0x000b;

	/**
	 * 阅读中收到回复不提示
	 */
	public static final int REPLY_NO_PROMPT = 0;

	public static final String DETAIL_HASTEN = "detail_hasten";
	/**
	 *获取页面回调实体
	 */
	public static final String CALL_BACK_FORM_ENTITY = "call_back_form_entity";
	public static final String KEY_ACTION_ID = "key_action_id";
}
