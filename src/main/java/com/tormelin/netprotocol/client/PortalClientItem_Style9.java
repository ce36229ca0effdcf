/*
 * Client-side form of a style-9 comment item. The copying constructor clones every protocol field
 * and then calls turn. turn leaves the raw fields alone and fills the underscore fields with
 * display-ready text. Content gets reply-target markup, is formatted and then gets smiley spans.
 * Title, user name, right info, support list and stat info are formatted too. Finally
 * handleOnSubTitleImage pulls the level icon URL, and any image URLs and ids, out of subTitle.
 */
package com.tormelin.netprotocol.client;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import common.xml.html.tag.node.DownloadCallback;
import common.xml.html.tag.node.VipContract;

import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.nd.android.util.xmlparser.exception.XmlFormatErrorException;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalClientItem_Style9 extends ProtocolData.PortalItem_Style9 implements Turnable
{
    /**
     * Matches a whole img tag whose src is quoted. The full match, not the captured URL, is
     * collected for later parsing.
     */
    private static Pattern imagePattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");

	/** 1、处理评论内容；2、回复人 */
	public CharSequence content_;
	/** 评论标题 */
	public CharSequence commentTitle_;
	/** 评论人昵称 */
	public CharSequence userName_;

	public CharSequence statInfo_;

	public CharSequence supportList_;

	public CharSequence rightInfo_;
	
	/**等级图片地址**/
	public String levelImgUrl_;
	
	/** 副标题中的图片地址 */
	public String[] str_img;
	
	/** 图片id */
    public String[] imageHasid_;
	
	@Override
	public void turn()
	{
		DrawablePulloverHolder.getPuller();
		// An empty userName means no commenter prefix; toName, when not empty, becomes the reply
		// target.
		content_ = ContentFormatter.format(CommentContentResolver.turn(content, "", toName));
		//表情处理
		content_ = Smileyhelper.getInstance().spanNormalSmileys(new SpannableStringBuilder(content_));
		commentTitle_ = ContentFormatter.format(commentTitle);
		userName_ = Smileyhelper.getInstance().spanNormalSmileys(new SpannableStringBuilder(ContentFormatter.format(userName)));
		rightInfo_ = ContentFormatter.format(rightInfo);
		supportList_ = ContentFormatter.format(supportList);
		statInfo_ = ContentFormatter.format(statInfo);
		
		handleOnSubTitleImage();
		

	}
	
	private void handleOnSubTitleImage(){
		// levelImgUrl and subTitle must be non-null here. Both are used with String methods
		// directly, and a null throws NullPointerException.
		levelImgUrl_ = processImageUrl(levelImgUrl);
		
		// Images are parsed only when subTitle holds something besides the level icon tag and is
		// not exactly &nbsp;.
		boolean hasImg = !TextUtils.isEmpty(subTitle.replace("<img src='" + levelImgUrl_ + "'/>", "")) && !subTitle.equals("&nbsp;");
		
		if(hasImg){
			Matcher m = imagePattern.matcher(subTitle);

			ArrayList<String> list = new ArrayList<String>();  
			
			while(m.find()){ 
				list.add(m.group());
			}
			int size = list.size();
			
			// str_img first holds the raw tags, which are then overwritten slot by slot with
			// cleaned src values. imageHasid_ is the same length.
			str_img = new String[size];
			list.toArray(str_img);
			imageHasid_ = new String[size];
			
		    VipContract params=null;
			String src=null;
			for(int i = 0,len = size;i < len;i++)
			{
				try
				{
					// If parsing fails, that slot keeps its raw tag and imageHasid_[i] stays null;
					// later slots are still processed.
					params = DownloadCallback.parse(str_img[i]);
					src = params.getAttribute("src");
					str_img[i] = processImageUrl(src);
					String id =params.getAttributeOrDefault("id", "");
					imageHasid_[i] = id == null ? "" : id;
				}
				catch (XmlFormatErrorException e)
				{
					e.printStackTrace();
				}

			}
		}
	}
	
	/**
	 * Strips a single-quoted img wrapper and any id='word' attribute, then trims. "<img
	 * src='a.png'/>" becomes "a.png", and "a.png id='x1'" also becomes "a.png".
	 */
	public String processImageUrl(String url){
		url = url.replace("<img src='", "").replace("'/>", "");
		url = url.replaceAll("id='\\w+'", "");
		return url.trim();
	}
	
	public PortalClientItem_Style9()
	{
		
	}
	
	/**
	 * Field references are copied, so list fields such as childList and controlList are shared
	 * with the source item. A field added to the parent type must be copied here before turn runs,
	 * or it keeps its default.
	 */
	public PortalClientItem_Style9(ProtocolData.PortalItem_Style9 item)
	{
		this.img = item.img;
		this.bookHref = item.bookHref;
		this.userName = item.userName;
		this.userNameHref = item.userNameHref;
		this.subTitle = item.subTitle;
		this.commentTitle = item.commentTitle;
		this.content = item.content;
		this.statInfo = item.statInfo;
		this.score = item.score;
		this.upCount = item.upCount;
		this.msgCount = item.msgCount;
		this.rewardCoin = item.rewardCoin;
		this.isClub = item.isClub;
		this.isUp = item.isUp;
		this.href = item.href;
		this.replyHref = item.replyHref;
		this.maxRows = item.maxRows;
		this.isCommentDetail = item.isCommentDetail;
		this.hasUpVote = item.hasUpVote;
		this.childList = item.childList;
		this.commentID = item.commentID;
		this.iD = item.iD;
		this.imgType = item.imgType;
		this.rightInfo = item.rightInfo;
		this.supportList = item.supportList;
		this.controlList = item.controlList;
		this.levelImgUrl = item.levelImgUrl;
		this.giftImgUrl = item.giftImgUrl;
		this.giftNum = item.giftNum;
		this.nType = item.nType;
		
		this.isVip=item.isVip;
		this.chapterName = item.chapterName;
		this.headFrameUrl = item.headFrameUrl;
		this.toName = item.toName;
		turn();
	}
	
}
