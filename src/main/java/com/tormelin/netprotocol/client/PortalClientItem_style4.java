/*
 * Client-side form of a style-4 book list item. The copying constructor clones the protocol fields
 * and then calls turn, which fills the underscore fields with display text. Subtitle, stat info,
 * author and anchor go through StyleHelper.buildStrikethroughText with pixel widths from dimension
 * resources. Update info and introduction are HTML-parsed after newlines are trimmed. setsearchKey
 * works on these derived values, so it only has effect after turn has run.
 */
package com.tormelin.netprotocol.client;

import android.content.Context;
import android.text.Html;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.HighLightTextHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.StyleHelper;

public class PortalClientItem_style4 extends ProtocolData.PortalItem_Style4 implements Turnable
{
    public CharSequence statInfo_;

    public CharSequence subTitle_;

    public CharSequence updateInfo_;

    public CharSequence title_;

    public CharSequence introduce_;

    public CharSequence anchor_;

	public CharSequence author_;
	
	//用于高亮显示
	public String searchKey;

    public PortalClientItem_style4()
    {
    }

	/**
	 * Highlighting of searchKey inside source is left entirely to HighLightTextHelper.
	 */
	private CharSequence generateColorString(CharSequence source, String searchKey)
	{
		return HighLightTextHelper.highlight(source, searchKey);
	}
	
	/**
	 * Re-highlights five derived fields but not subTitle_ or statInfo_. Each call feeds the
	 * current, possibly already highlighted, text back in, so a second key is applied on top of
	 * the first.
	 */
	public void setsearchKey(String searchKey)
	{
		this.searchKey = searchKey;
		updateInfo_ = generateColorString(updateInfo_, searchKey);
		introduce_ = generateColorString(introduce_, searchKey);
		title_ = generateColorString(title_, searchKey);
		author_ = generateColorString(author_, searchKey);
		anchor_ = generateColorString(anchor_, searchKey);
	}

    @Override
    public void turn()
    {

        IDrawablePullover puller = DrawablePulloverHolder.getPuller();
        Context context = ApplicationInit.appContext;

        // getDimension returns pixels as a float, and the int cast drops the fraction. Subtitle
        // and stat info both use the book_list_coin dimension.
        subTitle_ = StyleHelper.buildStrikethroughText(context, subTitle, puller,
            (int)ApplicationInit.appContext.getResources().getDimension(R.dimen.book_list_coin));
        statInfo_ = StyleHelper.buildStrikethroughText(context, statInfo, puller,
            (int)ApplicationInit.appContext.getResources().getDimension(R.dimen.book_list_coin));
        title_ = title;
        // A null or empty value becomes "", so Html.fromHtml never sees one.
        updateInfo_ = StringUtil.isEmpty(updateInfo)?"":Html.fromHtml(StyleHelper.trimNewlines(updateInfo));
        introduce_ =StringUtil.isEmpty(introduce)?"":Html.fromHtml(StyleHelper.trimNewlines(introduce));
		// 按作者名宽度处理
		author_ = StyleHelper.buildStrikethroughText(context, author, puller,
				(int) context.getResources().getDimension(R.dimen.win_form_author_width));
		anchor_ = StyleHelper.buildStrikethroughText(context, anchor, puller,
				(int) context.getResources().getDimension(R.dimen.win_form_author_width));
    }

    public PortalClientItem_style4(ProtocolData.PortalItem_Style4 item)
    {
        // Fields are copied one by one, so any field added to PortalItem_Style4 must also be added
        // here before turn runs.
        this.img = item.img;
        this.title = item.title;
        this.subTitleIcon = item.subTitleIcon;
        this.subTitle = item.subTitle;
        this.introduce = item.introduce;
        this.updateInfo = item.updateInfo;
        this.star = item.star;
        this.statInfo = item.statInfo;
        this.rightIcon = item.rightIcon;
        this.rightInfo = item.rightInfo;
        this.rightAction = item.rightAction;
        this.href = item.href;
        this.iD = item.iD;
        this.rightImg = item.rightImg;
        this.rightImgText = item.rightImgText;
        this.backGroundHref = item.backGroundHref;
        this.imgType = item.imgType;
        this.showType = item.showType;
        this.isRecommend = item.isRecommend;
        this.rightModel = item.rightModel;
        this.msgCount = item.msgCount;
        this.upCount = item.upCount;
        this.rewardCoin = item.rewardCoin;
        this.chapterID = item.chapterID;
        this.maskImg = item.maskImg;
        this.author = item.author;
        this.cName = item.cName;
        this.wordCount = item.wordCount;
        this.bookType = item.bookType;
        this.anchor = item.anchor;
        
        this.isSearch = item.isSearch;
        turn();
    }
}
