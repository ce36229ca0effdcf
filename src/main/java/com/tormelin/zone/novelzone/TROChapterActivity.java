package com.tormelin.zone.novelzone;

/**
 * The chapter list opened from the reader's content menu. ROChapterActivity and the download
 * helpers tell it apart by its type: it closes after a chapter is chosen or a batch purchase ends.
 */
public class TROChapterActivity extends ROChapterActivity {
}
