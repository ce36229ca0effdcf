/*
 * Groups string event names in a nested class; ChapterRecorder logs CHAPTER_COUNT_SIX when its
 * sixth distinct chapter is recorded.
 */
package com.tormelin.analytics;

public class EventNameHolder {
    public static class EventNames {
        //收藏
        public static final String ADD_TO_BOOKSHELF = "AddToBookshelf";
        //  充值页点击充值
        public static final String CLICK_NEW_RECHARGE_ITEM = "ClickNewRechargeItem";
        //  解锁章节
        public static final String UNLOCK_CHAPTERS = "Unlock chapters";
        //  阅读第六章事件
        public static final String CHAPTER_COUNT_SIX = "ChapterCountSix";
    }
}
