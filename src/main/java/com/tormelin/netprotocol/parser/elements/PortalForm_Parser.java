/*
 * Decodes a portal form from a NetReader stream into a ProtocolData.PortalForm. Ten header fields
 * come first, then a list of items whose layout depends on the style value just read, then a
 * generic PortalItem_StyleALL array, then sixteen trailing fields. Many styles are decoded inline
 * field by field. Every other style goes through parsePortalItems, which maps it to a typed array
 * parser from ProtocolParserFactory or, when no mapping exists, passes over its records so the
 * reads that follow stay aligned. Every read must happen in wire order, because each value is
 * taken from the current reader position.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolArrayParser;
import com.tormelin.netprotocol.parser.ProtocolArrayTurner;
import com.tormelin.netprotocol.parser.ProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

import java.util.ArrayList;

/**
 * Has no fields, so one instance can be reused. Every call builds its array parsers anew through
 * the factory.
 */
public class PortalForm_Parser implements ProtocolParser<ProtocolData.PortalForm> {

	/**
	 * Generic helper that asks ProtocolParserFactory for an array parser of the given element
	 * class. It is called once per array, and nothing is cached between calls.
	 */
	private <T> ProtocolArrayParser<T> getArrayParser(Class<T> elementClass){
		return ProtocolParserFactory.createArrayParser(elementClass);
	}

	/**
	 * Decodes the item list for each style that has no inline branch in parse. A style with a
	 * typed item class gets a factory parser, and the result is converted by ProtocolArrayTurner
	 * into the form's list. Any other style is read only far enough to move the reader past its
	 * records.
	 */
	public void parsePortalItems(ProtocolData.PortalForm portalForm, NetReader reader){
		// Raw ArrayList that starts as null. It is still null after the switch exactly when the
		// style matched no case, and the check below depends on that.
		ArrayList dataItemList = null;
		// Sixteen styles have a typed parser here: 4, 5, 7, 8, 9, 16, 59 to 64, 66, 67, 80 and 81.
		// For example, style 7 selects PortalItem_Style7, while style 99 matches nothing and falls
		// to the skip branch.
		switch (portalForm.style) {
		case 4:
			// The typed array parser reads the whole array from the reader. turn converts what it
			// returns into the ArrayList stored on the form.
			dataItemList = ProtocolArrayTurner
					.turn(
							getArrayParser(ProtocolData.PortalItem_Style4.class)
									.parse(reader));
			break;
		case 5:
			dataItemList = ProtocolArrayTurner
					.turn(
							getArrayParser(ProtocolData.PortalItem_Style5.class)
									.parse(reader));
			break;
		case 7:
			dataItemList = ProtocolArrayTurner
					.turn(
							getArrayParser(ProtocolData.PortalItem_Style7.class)
									.parse(reader));
			break;
		case 8:
			dataItemList = ProtocolArrayTurner
					.turn(
							getArrayParser(ProtocolData.PortalItem_Style8.class)
									.parse(reader));
			break;
		case 9:
			dataItemList = ProtocolArrayTurner
					.turn(
							getArrayParser(ProtocolData.PortalItem_Style9.class)
									.parse(reader));
			break;
		case 16:
			dataItemList = ProtocolArrayTurner
					.turn(
							getArrayParser(ProtocolData.PortalItem_Style16.class)
									.parse(reader));
			break;
		case 59:
			dataItemList = ProtocolArrayTurner
					.turn(
							getArrayParser(ProtocolData.PortalItem_Style59.class)
									.parse(reader));
			break;
		case 60:
			dataItemList = ProtocolArrayTurner
					.turn(
							getArrayParser(ProtocolData.PortalItem_Style60.class)
									.parse(reader));
			break;
		case 61:
			dataItemList = ProtocolArrayTurner
					.turn(
							getArrayParser(ProtocolData.PortalItem_Style61.class)
									.parse(reader));
			break;
		case 62:
			dataItemList = ProtocolArrayTurner
					.turn(
							getArrayParser(ProtocolData.PortalItem_Style62.class)
									.parse(reader));
			break;
		case 63:
			dataItemList = ProtocolArrayTurner
					.turn(
							getArrayParser(ProtocolData.PortalItem_Style63.class)
									.parse(reader));
			break;
		case 64:
			dataItemList = ProtocolArrayTurner
					.turn(
							getArrayParser(ProtocolData.PortalItem_Style64.class)
									.parse(reader));
			break;
		case 66:
			dataItemList = ProtocolArrayTurner
					.turn(
							getArrayParser(ProtocolData.PortalItem_Style66.class)
									.parse(reader));
			break;
		case 67:
			dataItemList = ProtocolArrayTurner
					.turn(
							getArrayParser(ProtocolData.PortalItem_Style67.class)
									.parse(reader));
			break;
		case 80:
			dataItemList = ProtocolArrayTurner
					.turn(
							getArrayParser(ProtocolData.PortalItem_Style80.class)
									.parse(reader));
			break;
		case 81:
			dataItemList = ProtocolArrayTurner
					.turn(getArrayParser(ProtocolData.PortalItem_Style81.class)
							.parse(reader));
			break;
		}
		// A non-null list means one of the cases above parsed the items, so it replaces the form's
		// list.
		if (dataItemList != null) {
			portalForm.dataItemList = dataItemList;
		} else {
			// unknown style: skip its records
			int count = reader.readInt();
			// The loop reads the record count, then calls recordBegin and recordEnd once per
			// record and reads no fields in between. For a count of 2, that is two begin/end
			// pairs. dataItemList is not touched on this path.
			for (int i = 0; i < count; i++) {
				reader.recordBegin();
				reader.recordEnd();
			}
		}
	}


	/**
	 * Convenience entry point. It creates an empty form, fills it through the two-argument parse,
	 * and returns it.
	 */
	@Override
	public ProtocolData.PortalForm parse(NetReader reader) {
		// PortalForm is created through the ProtocolData instance, which is how Java builds an
		// inner (non-static) class.
		ProtocolData.PortalForm portalForm = ProtocolData.getInstance().new PortalForm();
		parse(reader, portalForm);
		return portalForm;
	}

	/**
	 * Fills the given form from the reader's current position. The reads run in a fixed order:
	 * header fields, then the style-specific item list, then the StyleALL array, then the trailing
	 * fields. Reordering, adding or dropping a read shifts every value after it.
	 */
	@Override
	public void parse(NetReader reader, ProtocolData.PortalForm portalForm) {
		// The style is read first because the switch below uses it to choose the item layout.
		portalForm.style = reader.readInt(); // int32
		portalForm.caption = reader.readString(); // string
		portalForm.subCaption = reader.readString(); // string
		portalForm.groupIndex = reader.readInt(); // int32
		portalForm.tabButtonCaption = reader.readString(); // string
		portalForm.tabButtonAction = reader.readString(); // string
		portalForm.listButtonAction = reader.readString(); // string
		// recordCount is the only 64-bit value in the header. The other header fields are 32-bit
		// ints or strings.
		portalForm.recordCount = reader.readInt64(); // int64
		portalForm.rowCol = reader.readInt(); //int，卡片组件列数
		portalForm.align = reader.readInt(); //int 卡片组件 对齐方向 0：居中对齐；1：左对齐；2：右对齐；3：两端对齐
		// Styles with a case here are decoded inline. Any other style, including the sixteen typed
		// ones and unknown values, goes to the default branch and parsePortalItems.
		switch (portalForm.style) {
		// Every inline branch follows the same steps. It creates a new list, attaches it to the
		// form before filling it, reads an int count, and then, for each item, reads its fields
		// inside one recordBegin/recordEnd pair. Style 1 reads nine fields per item.
		case 1: {
			//1
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			// A count of zero or less skips the loop and leaves an empty list on the form.
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style1 portalItem = ProtocolData.getInstance().new PortalItem_Style1();
				reader.recordBegin();
				portalItem.title = reader.readString(); //标题
				portalItem.img = reader.readString(); //图片
				portalItem.href = reader.readString(); //链接
				portalItem.timer = reader.readInt(); //用于动态轮播的话的轮播时间
				portalItem.canNotChange = reader.readInt(); //指定图片是否不可轮播，1为不可轮播
				portalItem.iD = reader.readString(); //元素id
				portalItem.gdsId = reader.readString(); //商品ID
				portalItem.gdsType = reader.readInt(); //商品类型
				portalItem.refresh = reader.readInt(); //1刷新，0不刷新
				reader.recordEnd();
				// The index a always equals the current list size, so add(a, item) appends and the
				// list keeps wire order.
				list.add(a, portalItem);
			}
			break;
		}
		// Style 2 reads five strings per item, ending with maskImg.
		case 2: {
			//2
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style2 portalItem = ProtocolData.getInstance().new PortalItem_Style2();
				reader.recordBegin();
				portalItem.title = reader.readString(); //标题
				portalItem.img = reader.readString(); //图片
				portalItem.href = reader.readString(); //链接
				portalItem.iD = reader.readString(); //元素id
				portalItem.maskImg = reader.readString();
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 3 reads twenty fields per item, mixing strings and ints. With a count of 2, forty
		// field reads sit between the count and the last recordEnd.
		case 3: {
			//3
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style3 portalItem = ProtocolData.getInstance().new PortalItem_Style3();
				reader.recordBegin();
				portalItem.leftIcon = reader.readString(); //左侧文字的icon
				portalItem.left = reader.readString(); //左侧显示的文字
				portalItem.leftHref = reader.readString(); //左侧文字的链接
				portalItem.rightIcon = reader.readString(); //右侧icon
				portalItem.right = reader.readString(); //右侧内容的标题
				portalItem.rightHref = reader.readString(); //右侧的图片链接
				portalItem.hasSort = reader.readInt(); //顺排或者乱排 1为乱排
				portalItem.iD = reader.readString(); //元素id
				portalItem.align = reader.readInt(); //Align  位置靠左/右登。0：居左，1：居右
				portalItem.img = reader.readString(); //中间的图片
				portalItem.maskImg = reader.readString(); //遮罩图
				portalItem.introduce = reader.readString(); //右侧介绍
				portalItem.author = reader.readString(); //作者
				portalItem.rightInfo = reader.readString(); //右侧信息文字
				portalItem.rightAction = reader.readString(); //右侧信息动作
				portalItem.headNull = reader.readInt(); //头像留空不绘制
				portalItem.styleType = reader.readInt(); //样式类型
				portalItem.star = reader.readString(); //星级描述
				portalItem.cName = reader.readString(); //类别
				portalItem.score = reader.readInt(); //积分
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 6 reads seven strings per item. The up and down links come after iD, not next to
		// their button text.
		case 6: {
			//6
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style6 portalItem = ProtocolData.getInstance().new PortalItem_Style6();
				reader.recordBegin();
				portalItem.upButton = reader.readString(); //上面的小按钮
				portalItem.centerButton = reader.readString(); //中间的大按钮
				portalItem.centerButtonAction = reader.readString(); //中间按钮的链接
				portalItem.downButton = reader.readString(); //下面的小按钮
				portalItem.iD = reader.readString(); //元素id
				portalItem.upHref = reader.readString(); //上面按钮的链接
				portalItem.downHref = reader.readString(); //下面按钮的链接
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 10 reads thirteen fields per item, with the ints heroStar, heroAreaType and isVip
		// at fixed places between the strings.
		case 10: {
			//10
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style10 portalItem = ProtocolData.getInstance().new PortalItem_Style10();
				reader.recordBegin();
				portalItem.img = reader.readString(); //最左图标,注意其中的图标是圆角的。
				portalItem.heroStarImg = reader.readString(); //右侧英雄评分星星ICON（只有图标，没有积分）
				portalItem.heroLevelImg = reader.readString(); //右侧英雄等级
				portalItem.heroStar = reader.readInt(); //右侧英雄积分
				portalItem.userAccount = reader.readString(); //中间第一行的用户名称
				portalItem.statInfo = reader.readString(); //简单状况介绍。
				portalItem.rightInfo = reader.readString(); //右侧英雄选择数
				portalItem.heroAreaType = reader.readInt(); //积分右侧显示的背景颜色。
				portalItem.iD = reader.readString(); //元素id
				portalItem.userNameHref = reader.readString(); //点击用户名称的跳转。
				portalItem.extInfo = reader.readString(); //可扩展字段
				portalItem.isVip = reader.readInt(); //是否是Vip
				portalItem.headFrameUrl = reader.readString(); //头像框地址
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 11 items hold a nested child list. The child count and child records come first
		// inside each item record, before the item's own iD.
		case 11: {
			//11
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style11 portalItem = ProtocolData.getInstance().new PortalItem_Style11();
				reader.recordBegin();
				ArrayList<ProtocolData.PortalItem_Style11_Child> listItem = new ArrayList<ProtocolData.PortalItem_Style11_Child>();
				portalItem.childList = listItem;
				// Each child gets its own recordBegin/recordEnd pair inside the parent record.
				// With count 1 and subTempCount 2, the reads go: begin, int 2, two children of
				// three strings each, iD, end.
				int subTempCount = reader.readInt();
				for (int k = 0; k < subTempCount; k++) {
					ProtocolData.PortalItem_Style11_Child child = ProtocolData.getInstance().new PortalItem_Style11_Child();
					reader.recordBegin();
					child.lengthInfo = reader.readString(); //约几字信息
					child.messageInfo = reader.readString(); //拥有信息，类似于已投入多少张票。
					child.ticketInfo = reader.readString(); //我拥有信息，类似于已投入多少张票。
					reader.recordEnd();
					listItem.add(k, child);
				}
				// iD is read only after all children, so reading it earlier would pick up child
				// data.
				portalItem.iD = reader.readString(); //当前元素的id
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 12 reads four strings, then a child list, then one more string, all inside each
		// item record.
		case 12: {
			//12
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style12 portalItem = ProtocolData.getInstance().new PortalItem_Style12();
				reader.recordBegin();
				portalItem.iD = reader.readString(); //当前元素的id
				portalItem.userRewardMessageInfo = reader.readString(); //提示信息
				portalItem.userRewardButtonCaption = reader.readString(); //投币回馈中央的button
				portalItem.userRewardActionUrl = reader.readString(); //投币回馈按钮点击后的链接
				// The child list sits in the middle of the item. Each child record holds a string,
				// an int and a string.
				ArrayList<ProtocolData.PortalItem_Style12_Child> listItem = new ArrayList<ProtocolData.PortalItem_Style12_Child>();
				portalItem.rewardItemList = listItem;
				int subTempCount = reader.readInt();
				for (int k = 0; k < subTempCount; k++) {
					ProtocolData.PortalItem_Style12_Child child = ProtocolData.getInstance().new PortalItem_Style12_Child();
					reader.recordBegin();
					child.caption = reader.readString(); //中间显示的button的文字
					child.rewardImgType = reader.readInt(); //用于特殊Icon处理
					child.getCoinCount = reader.readString(); //获得金币数量
					reader.recordEnd();
					listItem.add(k, child);
				}
				// giftDetailHref follows the children, so the child count must be read fully
				// first.
				portalItem.giftDetailHref = reader.readString();
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 13 reads seven strings, then four ints per item.
		case 13: {
			//13
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style13 portalItem = ProtocolData.getInstance().new PortalItem_Style13();
				reader.recordBegin();
				portalItem.iD = reader.readString(); //当前元素的id
				portalItem.leftIcon = reader.readString(); //左侧英雄的头像
				portalItem.left = reader.readString(); //左侧英雄的名称
				portalItem.leftHref = reader.readString(); //左侧英雄点击后的链接
				portalItem.rightIcon = reader.readString(); //右侧英雄的头像
				portalItem.right = reader.readString(); //右侧英雄的名称
				portalItem.rightHref = reader.readString(); //右侧英雄点击后的链接
				portalItem.hasSort = reader.readInt(); //顺排或者乱排 1为乱排
				portalItem.animateTimer = reader.readInt(); //大动画
				portalItem.animateOneScreenTimer = reader.readInt(); //小动画
				portalItem.animateType = reader.readInt(); //动画刷新的频率
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 14 reads four strings, then maxLength and minLength as ints.
		case 14: {
			//14
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style14 portalItem = ProtocolData.getInstance().new PortalItem_Style14();
				reader.recordBegin();
				portalItem.iD = reader.readString(); //当前元素的标识ID。
				portalItem.title = reader.readString(); //小内容的标题
				portalItem.content = reader.readString(); //备注的内容。
				portalItem.href = reader.readString();
				portalItem.maxLength = reader.readInt(); //可备注的最大长度。
				portalItem.minLength = reader.readInt(); //可备注的最小长度。
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 15 reads ten strings, the ints tagCount and defaultSelCount, then a final string:
		// twelve fields in all.
		case 15: {
			//15
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style15 portalItem = ProtocolData.getInstance().new PortalItem_Style15();
				reader.recordBegin();
				portalItem.iD = reader.readString(); //当前元素的标识ID。
				portalItem.title = reader.readString(); //热门标签的标题
				portalItem.subTitle = reader.readString(); //副标题
				portalItem.img = reader.readString(); //标签对应的封面图片
				portalItem.href = reader.readString(); //热门标签的链接
				portalItem.author = reader.readString(); //作者
				portalItem.resID = reader.readString(); //作品ID
				portalItem.resType = reader.readString(); //作品类型
				portalItem.introduction = reader.readString(); //作品介绍
				portalItem.tagCount = reader.readInt(); //标签库长度
				portalItem.defaultSelCount = reader.readInt(); //系统默认个数
				portalItem.adminRecommendUrl = reader.readString(); //管理员推荐链接。
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 17 reads fourteen fields per item. upCount, msgCount and rewardCoin are read as
		// strings, and hasUpVote is the only int.
		case 17: {
			//17
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style17 portalItem = ProtocolData.getInstance().new PortalItem_Style17();
				reader.recordBegin();
				portalItem.iD = reader.readString();
				portalItem.title = reader.readString();
				portalItem.subTitle = reader.readString();
				portalItem.extendTitle = reader.readString();
				portalItem.content = reader.readString();
				portalItem.introduction = reader.readString();
				portalItem.menuTitle = reader.readString();
				portalItem.href = reader.readString();
				portalItem.img = reader.readString();
				portalItem.upCount = reader.readString();
				portalItem.msgCount = reader.readString();
				portalItem.rewardCoin = reader.readString();
				portalItem.hasUpVote = reader.readInt();
				portalItem.chapterID = reader.readString();
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 18 items read num, then a child list of image and link pairs, then type. The two
		// ints sit on either side of the children.
		case 18: {
			//18
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style18 portalItem = ProtocolData.getInstance().new PortalItem_Style18();
				reader.recordBegin();
				portalItem.num = reader.readInt();
				ArrayList<ProtocolData.PortalItem_Style18_Child> listItem = new ArrayList<ProtocolData.PortalItem_Style18_Child>();
				portalItem.items = listItem;
				int subTempCount = reader.readInt();
				for (int k = 0; k < subTempCount; k++) {
					ProtocolData.PortalItem_Style18_Child child = ProtocolData.getInstance().new PortalItem_Style18_Child();
					reader.recordBegin();
					child.img = reader.readString();
					child.href = reader.readString();
					reader.recordEnd();
					listItem.add(k, child);
				}
				// type is read after the children have been consumed.
				portalItem.type = reader.readInt();
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 19 items contain only a child list. Each child record holds a string, two ints and
		// a string.
		case 19: {
			//19
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style19 portalItem = ProtocolData.getInstance().new PortalItem_Style19();
				reader.recordBegin();
				ArrayList<ProtocolData.PortalItem_Style19_Child> listItem = new ArrayList<ProtocolData.PortalItem_Style19_Child>();
				portalItem.items = listItem;
				int subTempCount = reader.readInt();
				for (int k = 0; k < subTempCount; k++) {
					ProtocolData.PortalItem_Style19_Child child = ProtocolData.getInstance().new PortalItem_Style19_Child();
					reader.recordBegin();
					child.actionUrl = reader.readString();
					child.type = reader.readInt(); //类型
					child.newCount = reader.readInt(); //新消息的数量
					child.tips = reader.readString(); //提示信息
					reader.recordEnd();
					listItem.add(k, child);
				}
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 20 reads ten fields per item. Three animation ints come between content and
		// contentHref.
		case 20: {
			//20
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				// PortalItem_Style20 is created without the ProtocolData instance, which in Java
				// means it is a static nested class, unlike the other item types here.
				ProtocolData.PortalItem_Style20 portalItem = new ProtocolData.PortalItem_Style20();
				reader.recordBegin();
				portalItem.iD = reader.readString();
				portalItem.leftIcon = reader.readString();
				portalItem.left = reader.readString();
				portalItem.leftHref = reader.readString();
				portalItem.rightIcon = reader.readString();
				portalItem.content = reader.readString();
				portalItem.animateTimer = reader.readInt();
				portalItem.animateOneScreenTimer = reader.readInt();
				portalItem.animateType = reader.readInt();
				portalItem.contentHref = reader.readString();
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 41 reads bookId as a 64-bit value, followed by four strings and two ints.
		case 41: {
			//41
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style41 portalItem = ProtocolData.getInstance().new PortalItem_Style41();
				reader.recordBegin();
				portalItem.bookId = reader.readInt64(); //书籍ID
				portalItem.bookName = reader.readString(); //书籍名称
				portalItem.bookImg = reader.readString(); //书籍图片URL
				portalItem.maskImg = reader.readString(); //边角标图片
				portalItem.bookHref = reader.readString(); //书籍链接
				portalItem.pricePerThousand = reader.readInt(); //每千字价格
				portalItem.cellType = reader.readInt();
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 42 reads an int tag id, five strings and an int styleType.
		case 42: {
			//42
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style42 portalItem = ProtocolData.getInstance().new PortalItem_Style42();
				reader.recordBegin();
				portalItem.tagId = reader.readInt(); //标签ID
				portalItem.tagName = reader.readString(); //标签名称
				portalItem.tagLink = reader.readString(); //标签链接
				portalItem.tagColor = reader.readString(); //标签颜色
				portalItem.icon = reader.readString(); //Icon
				portalItem.desc = reader.readString(); //备注
				portalItem.styleType = reader.readInt(); //样式类型
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 43 reads twenty-two fields per item. Three of them are 64-bit: id, bookId and
		// sendUserId.
		case 43: {
			//43
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style43 portalItem = ProtocolData.getInstance().new PortalItem_Style43();
				reader.recordBegin();
				portalItem.id = reader.readInt64(); //数据ID
				portalItem.bookId = reader.readInt64(); //书籍ID
				portalItem.bookName = reader.readString(); //书籍名
				portalItem.authorName = reader.readString(); //作者名
				portalItem.bookImg = reader.readString(); //书籍封面
				portalItem.sendType = reader.readString(); //送礼物类型
				portalItem.sendUserId = reader.readInt64(); //送礼人ID
				portalItem.sendUserName = reader.readString(); //送礼人名
				portalItem.maskImg = reader.readString(); //MaskImg
				portalItem.href = reader.readString();
				portalItem.bookHref = reader.readString(); //书籍链接，有bookHref就可以跳转。没有就不响应。
				portalItem.animateTimer = reader.readInt(); //大动画
				portalItem.animateOneScreenTimer = reader.readInt(); //小动画
				portalItem.enumAnimateType = reader.readInt(); //动画刷新的频率
				portalItem.content = reader.readString(); //这个是用来显示送出礼物的数量。
				portalItem.leftIcon = reader.readString(); //左侧显示的送礼人头像。
				portalItem.left = reader.readString(); //左侧送礼人文字
				portalItem.leftHref = reader.readString(); //左侧送礼人名称链接。
				portalItem.contentHref = reader.readString(); //这个是用来显示送出礼物链接。
				portalItem.rightIcon = reader.readString();
				portalItem.isVip = reader.readInt(); //是否是Vip
				portalItem.headFrameUrl = reader.readString(); //头像框地址
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 44 reads two strings and the int tagStyle.
		case 44: {
			//44
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style44 portalItem = ProtocolData.getInstance().new PortalItem_Style44();
				reader.recordBegin();
				portalItem.tagName = reader.readString(); //标签名称
				portalItem.tagLink = reader.readString(); //标签Link
				portalItem.tagStyle = reader.readInt(); //0：无背景。1：有背景。
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 45 reads ten fields per item, including one value read with readBool.
		case 45: {
			//45
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style45 portalItem = ProtocolData.getInstance().new PortalItem_Style45();
				reader.recordBegin();
				portalItem.title = reader.readString(); //标题
				portalItem.subTitle = reader.readString(); //副标题
				portalItem.introduce = reader.readString(); //介绍
				portalItem.href = reader.readString(); //链接
				portalItem.hasSort = reader.readInt(); //顺排或者乱排 1为乱排
				portalItem.img = reader.readString(); //中间的图片
				portalItem.maskImg = reader.readString(); //遮罩图
				portalItem.cellNull = reader.readInt(); //头像留空不绘制
				// Only a raw value of 1 becomes true; 0 and any other value become false.
				portalItem.isDiscount = (reader.readBool() == 1); //是否是特惠产品
				portalItem.discount = reader.readInt(); //折扣数
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 46 items read five strings, then a child list. Each child holds twenty-eight
		// fields, two of them floats and two of them 64-bit.
		case 46: {
			//46
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style46 portalItem = ProtocolData.getInstance().new PortalItem_Style46();
				reader.recordBegin();
				portalItem.leftImg = reader.readString(); //左侧图片
				portalItem.title = reader.readString(); //主标题
				portalItem.subTitle = reader.readString(); //副标题
				portalItem.href = reader.readString(); //标题链接
				portalItem.rightImg = reader.readString(); //右侧图片
				ArrayList<ProtocolData.PortalItem_Style46_Child> listItem = new ArrayList<ProtocolData.PortalItem_Style46_Child>();
				portalItem.item = listItem;
				int subTempCount = reader.readInt();
				for (int k = 0; k < subTempCount; k++) {
					ProtocolData.PortalItem_Style46_Child child = ProtocolData.getInstance().new PortalItem_Style46_Child();
					reader.recordBegin();
					child.bookName = reader.readString(); //书籍名称
					child.bookId = reader.readInt64(); //书籍iD
					child.authorName = reader.readString(); //作者名称
					// wordCount and score are read as floats. A change in width here would shift
					// every later child field.
					child.wordCount = reader.readFloat(); //字数
					child.categoryName = reader.readString(); //书籍分类名称
					child.categoryId = reader.readInt(); //分类Id
					child.score = reader.readFloat(); //书评评分
					child.rewardCount = reader.readInt64(); //有票数量
					child.bookDetail = reader.readString(); //内容简介
					child.clickNum = reader.readInt(); //点击数
					child.hasSort = reader.readInt(); //顺排或者乱排 1为乱排
					child.introduce = reader.readString(); //简介
					child.bookImg = reader.readString(); //封面图片地址
					child.maskImg = reader.readString(); //封面遮罩图
					child.href = reader.readString(); //链接
					child.star = reader.readString(); //星级描述
					child.pricePerThousand = reader.readInt(); //每千字价格
					child.statInfo = reader.readString(); //右侧状况信息。
					child.subTitle = reader.readString(); //副标题
					child.subTitleIcon = reader.readString(); //第2行的左侧图标
					child.rightIcon = reader.readString(); //右侧的图标
					child.right = reader.readString(); //右第1行的信息
					child.rightInfo = reader.readString(); //右第2行的信息
					child.rightAction = reader.readString(); //右第1行信息点击的链接
					child.left = reader.readString(); //左侧文字内容
					child.leftHref = reader.readString(); //左第1行信息点击的链接
					child.align = reader.readInt(); //align标识
					child.updateInfo = reader.readString(); //最新更新的章节内容
					reader.recordEnd();
					listItem.add(k, child);
				}
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 47 reads four strings per item.
		case 47: {
			//47
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style47 portalItem = ProtocolData.getInstance().new PortalItem_Style47();
				reader.recordBegin();
				portalItem.imgUrl = reader.readString(); //图片Url
				portalItem.title = reader.readString(); //标题
				portalItem.total = reader.readString(); //信息
				portalItem.actionUrl = reader.readString(); //跳转链接
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 48 items read a child list first, then rightText and actionUrl. Each child holds
		// three strings and the int isVip.
		case 48: {
			//48
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style48 portalItem = ProtocolData.getInstance().new PortalItem_Style48();
				reader.recordBegin();
				ArrayList<ProtocolData.PortalItem_Style48_Child> listItem = new ArrayList<ProtocolData.PortalItem_Style48_Child>();
				portalItem.imgList = listItem;
				int subTempCount = reader.readInt();
				for (int k = 0; k < subTempCount; k++) {
					ProtocolData.PortalItem_Style48_Child child = ProtocolData.getInstance().new PortalItem_Style48_Child();
					reader.recordBegin();
					child.headUrl = reader.readString(); //头像Url
					child.levelUrl = reader.readString(); //等级图标Url
					child.isVip = reader.readInt(); //是否是Vip
					child.headFrameUrl = reader.readString(); //头像框地址
					reader.recordEnd();
					listItem.add(k, child);
				}
				portalItem.rightText = reader.readString(); //文字
				portalItem.actionUrl = reader.readString(); //跳转链接
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 49 reads five strings per item.
		case 49: {
			//49
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style49 portalItem = ProtocolData.getInstance().new PortalItem_Style49();
				reader.recordBegin();
				portalItem.title = reader.readString(); //标题
				portalItem.titleUrl = reader.readString(); //标题跳转链接
				portalItem.content = reader.readString(); //内容
				portalItem.contentUrl = reader.readString(); //内容跳转链接
				portalItem.subContent = reader.readString(); //副内容
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 50 items hold two sibling child lists, each with its own count, followed by action
		// and the int cID.
		case 50: {
			//50
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style50 portalItem = ProtocolData.getInstance().new PortalItem_Style50();
				reader.recordBegin();
				portalItem.title = reader.readString(); //标题
				ArrayList<ProtocolData.PortalItem_Style50_Child> listItem = new ArrayList<ProtocolData.PortalItem_Style50_Child>();
				portalItem.selectCol1 = listItem;
				int subTempCount = reader.readInt();
				for (int k = 0; k < subTempCount; k++) {
					ProtocolData.PortalItem_Style50_Child child = ProtocolData.getInstance().new PortalItem_Style50_Child();
					reader.recordBegin();
					child.name = reader.readString(); //标题
					child.value = reader.readString(); //用户处理信息
					reader.recordEnd();
					listItem.add(k, child);
				}
				// The second list is read only after every record of the first. Each list uses
				// PortalItem_Style50_Child name and value pairs.
				ArrayList<ProtocolData.PortalItem_Style50_Child> listItem2 = new ArrayList<ProtocolData.PortalItem_Style50_Child>();
				portalItem.selectCol2 = listItem2;
				int subTempCount2 = reader.readInt();
				for (int k = 0; k < subTempCount2; k++) {
					ProtocolData.PortalItem_Style50_Child child = ProtocolData.getInstance().new PortalItem_Style50_Child();
					reader.recordBegin();
					child.name = reader.readString(); //标题
					child.value = reader.readString(); //用户处理信息
					reader.recordEnd();
					listItem2.add(k, child);
				}
				portalItem.action = reader.readString(); //动作
				portalItem.cID = reader.readInt(); //分类ID
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 51 items read a list of single-image child records, then seven strings and the int
		// isShowRightIcon.
		case 51: {
			//51
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style51 portalItem = ProtocolData.getInstance().new PortalItem_Style51();
				reader.recordBegin();
				ArrayList<ProtocolData.PortalItem_Style51_Item> listItem = new ArrayList<ProtocolData.PortalItem_Style51_Item>();
				portalItem.imgs = listItem;
				int subTempCount = reader.readInt();
				for (int k = 0; k < subTempCount; k++) {
					ProtocolData.PortalItem_Style51_Item child = ProtocolData.getInstance().new PortalItem_Style51_Item();
					reader.recordBegin();
					child.img = reader.readString(); //图片Url
					reader.recordEnd();
					listItem.add(k, child);
				}
				portalItem.title = reader.readString(); //题目
				portalItem.subTitle = reader.readString(); //第二行信息
				portalItem.statInfo = reader.readString(); //第三行信息
				portalItem.introduce = reader.readString(); //书籍简介
				portalItem.jumpLink = reader.readString(); //整体跳转地址
				portalItem.btnText = reader.readString(); //按钮文字
				portalItem.btnlink = reader.readString(); //动作链接
				portalItem.isShowRightIcon = reader.readInt(); //是否显示右侧Icon
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 52 reads five strings per item.
		case 52: {
			//52
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style52 portalItem = ProtocolData.getInstance().new PortalItem_Style52();
				reader.recordBegin();
				portalItem.imgUrl = reader.readString(); //图片Url
				portalItem.title = reader.readString(); //标题
				portalItem.playTotal = reader.readString(); //播放量
				portalItem.actionUrl = reader.readString(); //跳转链接
				portalItem.bookIcon = reader.readString(); //书籍Icon
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 53 reads six strings per item. chapterNum and playTotal are strings, not ints.
		case 53: {
			//53
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style53 portalItem = ProtocolData.getInstance().new PortalItem_Style53();
				reader.recordBegin();
				portalItem.imgUrl = reader.readString(); //图片Url
				portalItem.title = reader.readString(); //标题
				portalItem.intro = reader.readString(); //简介
				portalItem.chapterNum = reader.readString(); //章节数
				portalItem.playTotal = reader.readString(); //播放量
				portalItem.actionUrl = reader.readString(); //跳转链接
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 54 reads three strings per item.
		case 54: {
			//54
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style54 portalItem = ProtocolData.getInstance().new PortalItem_Style54();
				reader.recordBegin();
				portalItem.imgUrl = reader.readString(); //图片Url
				portalItem.title = reader.readString(); //标题
				portalItem.actionUrl = reader.readString(); //跳转链接
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 55 reads seven fields per item. isVip is converted from readBool, where only 1
		// counts as true.
		case 55: {
			//55
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style55 portalItem = ProtocolData.getInstance().new PortalItem_Style55();
				reader.recordBegin();
				portalItem.headImgUrl = reader.readString(); //头像
				portalItem.userName = reader.readString(); //用户名
				portalItem.isVip = (reader.readBool() == 1); //是否VIP
				portalItem.subTitle = reader.readString(); //副标题
				portalItem.btnText = reader.readString(); //按钮上的文字
				portalItem.btnLink = reader.readString(); //按钮点击链接
				portalItem.headFrameUrl = reader.readString(); //头像框地址
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 56 reads four strings per item.
		case 56: {
			//56
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style56 portalItem = ProtocolData.getInstance().new PortalItem_Style56();
				reader.recordBegin();
				portalItem.icon = reader.readString(); //Icon
				portalItem.title = reader.readString(); //标题
				portalItem.subTitle = reader.readString(); //副标题
				portalItem.url = reader.readString(); //链接
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 57 nests three levels deep: a list of name and value pairs, then a list of Style57
		// children that each hold a further name and value list, then action.
		case 57: {
			//57
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style57 portalItem = ProtocolData.getInstance().new PortalItem_Style57();
				reader.recordBegin();
				// The first column reuses the Style50 child type, so its records hold the same two
				// strings as in style 50.
				ArrayList<ProtocolData.PortalItem_Style50_Child> listItem = new ArrayList<ProtocolData.PortalItem_Style50_Child>();
				portalItem.selectCol1 = listItem;
				int subTempCount = reader.readInt();
				for (int k = 0; k < subTempCount; k++) {
					ProtocolData.PortalItem_Style50_Child child = ProtocolData.getInstance().new PortalItem_Style50_Child();
					reader.recordBegin();
					child.name = reader.readString(); //标题
					child.value = reader.readString(); //用户处理信息
					reader.recordEnd();
					listItem.add(k, child);
				}
				ArrayList<ProtocolData.PortalItem_Style57_Child> listItem2 = new ArrayList<ProtocolData.PortalItem_Style57_Child>();
				portalItem.selectCol2 = listItem2;
				int subTempCount2 = reader.readInt();
				for (int k = 0; k < subTempCount2; k++) {
					ProtocolData.PortalItem_Style57_Child child = ProtocolData.getInstance().new PortalItem_Style57_Child();
					reader.recordBegin();
					child.name = reader.readString(); //标题
					// Each Style57 child reads its name, then its own counted list of Style50
					// children, then channel, all within the child's record.
					ArrayList<ProtocolData.PortalItem_Style50_Child> listItem3 = new ArrayList<ProtocolData.PortalItem_Style50_Child>();
					child.child = listItem3;
					int subTempCount3 = reader.readInt();
					for (int l = 0; l < subTempCount3; l++) {
						ProtocolData.PortalItem_Style50_Child child1 = ProtocolData.getInstance().new PortalItem_Style50_Child();
						reader.recordBegin();
						child1.name = reader.readString(); //标题
						child1.value = reader.readString(); //用户处理信息
						reader.recordEnd();
						listItem3.add(l, child1);
					}
					child.channel = reader.readInt(); //channel
					reader.recordEnd();
					listItem2.add(k, child);
				}
				portalItem.action = reader.readString(); //动作
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Style 58 reads seven strings per item.
		case 58: {
			//58
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			portalForm.dataItemList = list;
			int count = reader.readInt(); //Apparray 列表项
			for (int a = 0; a < count; a++) {
				ProtocolData.PortalItem_Style58 portalItem = ProtocolData.getInstance().new PortalItem_Style58();
				reader.recordBegin();
				portalItem.Cover = reader.readString(); //书籍封面
				portalItem.BookName = reader.readString(); //被评论书的书籍名。
				portalItem.AuthorName = reader.readString(); //被评论书的作者名字
				portalItem.Anchor = reader.readString(); //点击跳转的链接。
				portalItem.ChapterNum = reader.readString(); //章节
				portalItem.AddCommentLink = reader.readString(); //点击评论的链接。
				portalItem.AddCommentWord = reader.readString(); //评论按钮可显示的文字。
				reader.recordEnd();
				list.add(a, portalItem);
			}
			break;
		}
		// Reached for every style without an inline branch. parsePortalItems either parses a typed
		// array or passes over the records.
		default: {
			parsePortalItems(portalForm, reader);
			break;
		}

		}

		// This array is read for every style, including the skip path, so it always follows the
		// styled list in the stream.
		portalForm.dataItemList_Tmp = getArrayParser(ProtocolData.PortalItem_StyleALL.class).parse(reader);


		// Sixteen trailing fields follow. They are read in the same order whatever the style.
		portalForm.formNextUpdateTimeSpan = reader.readInt(); //下次更新数据时间间隔（秒），如果为0请忽略状态且不做周期更新
		portalForm.formNextUpdateInterfaceUrl = reader.readString(); //下次更新数据的Url，如果为空请忽略状态且不做周期更新
		portalForm.formName = reader.readString(); //对应取PortalFormType必须有此项
		portalForm.newTabButtonCaption = reader.readString(); //Tab按钮Caption
		portalForm.newTabButtonAction = reader.readString(); //Tab按钮跳转Url
		portalForm.captionStyle = reader.readString(); //标题的额外样式
		// leftTime is read as a 64-bit value. The only other 64-bit field in this tail is
		// endTimeStamp.
		portalForm.leftTime = reader.readInt64(); //活动剩余时间（单位为秒）
		portalForm.headNull = reader.readInt(); //头像留空不绘制
		portalForm.switchIcon = reader.readString(); //开关icon地址
		portalForm.cellType = reader.readInt(); //卡片总样式
		portalForm.footTagName = reader.readString(); //底部TagName
		portalForm.footTagAction = reader.readString(); //底部链接地址
		portalForm.subGroupIndex = reader.readInt(); //子分组index
		portalForm.switchType = reader.readInt(); //是否展开内容(0:默认, 1:展开, 2:收起)
		// The read of itemDivider on the next line is the last one. Anything after it in the
		// stream belongs to the caller.
		portalForm.endTimeStamp = reader.readInt64(); //过期时间戳
		portalForm.itemDivider = reader.readInt(); //卡片组件卡片之间的分割线
	}
}
