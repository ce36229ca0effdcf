/*
 * Builds comment and reply lines as HTML-style markup. The commenter and the reply target are
 * wrapped in coloured font tags. The colon and spacing are chosen by the typeset_chinese boolean
 * resource. Chinese typesetting uses the full-width colon with no spaces; other typesetting uses
 * an ASCII colon with single spaces. The reply word comes from a string resource read through
 * ApplicationInit.appContext, which must be set before turn is called.
 */
package com.tormelin.netprotocol.client;

import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.ui.util.ResourceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
*评论，回复评论先转换成字符串，显示时，再格式化显示
*
*/
public class CommentContentResolver
{    
    /**
     * Both the ASCII colon and the full-width colon are recognised; findColonIndex tries the ASCII
     * one first.
     */
    private static final String COLON =":",COLON2 = "："; 
    private static final String EMPTY =" ";
	
	public  CommentContentResolver()
	{		
	}
	
	/**
	 * Returns the first ASCII colon index if there is one, otherwise the first full-width colon,
	 * otherwise -1. An empty name also gives -1. For "Tom：hi: x" it returns 6, the ASCII colon,
	 * even though the full-width colon comes earlier at 3.
	 */
	public static int findColonIndex(String name){
		if (StringUtil.isEmpty(name))return -1;
		int c = name.indexOf(COLON);
		if(c>-1){
			return c;
		}
		return name.indexOf(COLON2);
		
	}

	
	/**
	 * Puts the text inside a font tag with the fixed colour #6eaefe; the text is inserted as is.
	 */
	public static String fontWrap(String txt){
		return "<font color=#6eaefe >"+txt+"</font>";
	}
	
    
    /**
     * Short form with no commenter and no target, so only subTitle is returned.
     */
    public static String turn(String subTitle){
    	return turn(subTitle, null, "");
    } 
	
	public static String turn(String subTitle, String userName, String toUser){
		boolean isChinese = ResourceUtil.getBoolean2(R.bool.typeset_chinese);
		// These locals shadow the class constants for the rest of the method.
		String COLON = isChinese ? CommentContentResolver.COLON2 : CommentContentResolver.COLON;
		String EMPTY = isChinese ? "" : CommentContentResolver.EMPTY;
		
		boolean hasUserName = !StringUtil.isEmpty(userName);
		boolean hasToUser = !StringUtil.isEmpty(toUser);
		
    	StringBuilder builder = new StringBuilder();
    	
    	// 评论人名字，有回复对象时不加冒号
    	if (hasUserName) {
			// When a reply target exists, the colon moves to the target, so the commenter's name
			// gets none.
			builder.append(fontWrap(userName + (hasToUser ? "" : COLON)));
			
			if(isChinese == false){
				builder.append(EMPTY);
			}
    	}
    	
    	//showuser回复touser
    	if (hasToUser)
    	{
    		String replu = ApplicationInit.appContext.getResources().getString(R.string.user_do_reply_show);

    		// The reply word is capitalised only in non-Chinese typesetting, and only when it
    		// opens the line because no commenter name precedes it.
    		if(!hasUserName && isChinese == false){
    			replu = StringUtil.capitalize(replu);
    		}
 
    		// The target is followed by the colon chosen for the typesetting.
    		builder.append(replu).append(EMPTY).append(fontWrap(toUser+COLON));
    		
    		if(isChinese == false){
    			builder.append(EMPTY);
    		}
			
		}
    	
    	// StringBuilder appends a null subTitle as the text "null".
    	builder.append(subTitle);
    	return builder.toString();
    }	

    private static String turnC(String subTitle, String userName)
	{
		String name = userName == null ? "" : "<font color=#a2a2a2 >" + userName + ":</font> ";
		String target = "";
		if (TextUtils.isEmpty(subTitle) || subTitle.length() < 2)
		{
			target = name + subTitle;
			return target;
		}

		String prefix = subTitle.substring(0, 2);
		if (prefix.equals(ApplicationInit.appContext.getResources().getString(R.string.user_do_reply)))
		{
			name = name.replaceAll(":", "");
		}

		int index = subTitle.indexOf(":");
		String replyTarget = "";

		if (index != -1 && index >= 2)
		{
			if (prefix.equals(ApplicationInit.appContext.getResources().getString(R.string.user_do_reply)))
			{
				replyTarget = subTitle.substring(2, index+1);
			}
			else
			{
				replyTarget = subTitle.substring(1, index+1);
			}

			subTitle = subTitle.replace(replyTarget, "<font color=#a2a2a2 >" + replyTarget + "</font> ");
		}
		
		index = subTitle.indexOf("：");
		if (index != -1 && index >= 2)
		{
			if (prefix.equals(ApplicationInit.appContext.getResources().getString(R.string.user_do_reply)))
			{
				replyTarget = subTitle.substring(2, index+1);
			}
			else
			{
				replyTarget = subTitle.substring(1, index+1);
			}

			subTitle = subTitle.replace(replyTarget, "<font color=#a2a2a2 >" + replyTarget + "</font> ");
		}

		target = name + subTitle;
		return target;
	}
	

	private static String turnE(String subTitle, String userName){
		String pattern = ApplicationInit.appContext.getResources().getString(R.string.user_do_reply_pattern);
		String to = ApplicationInit.appContext.getResources().getString(R.string.user_do_reply_pattern_to);
		String pat = "^(\\s*"+pattern+"\\s*["+to+"]*\\s*)";
		Pattern p = Pattern.compile(pat,Pattern.CASE_INSENSITIVE);
		
		int prefixEnd=0;
		boolean showReply = false;
		Matcher m = p.matcher(subTitle);
		while(m.find()){
			prefixEnd = m.end();
			showReply = subTitle.length()>prefixEnd;
			break;
		}
		
		String com = StringUtil.isEmpty(subTitle) ? "" : subTitle.trim();

		// 评论人名字，非回复时后加：
		String name = "";
		if(!StringUtil.isEmpty(userName)){
			name = showReply ? fontWrap(userName+" ") : fontWrap(userName+": ");
		}
				
		if(showReply){
			com=com.substring(prefixEnd).trim();			

			// 添加回复的话后加： ，
			StringBuilder text2 = new StringBuilder();			
			int index = findColonIndex(com);
     		if(index!=-1){
     			String replyTarget = com.substring(0, index);     		
     			String replyText = com.substring(index+1).trim();     				
     			text2.append(fontWrap(replyTarget+": "));     			
     			com = text2.append(replyText).toString();
     		}
			String shows= ApplicationInit.appContext.getResources().getString(R.string.user_do_reply_show);
			
			com = shows + " " + com;
		}

	    return name + com;

	}

}
