package com.tormelin.bookread.text;

class ChapterInfoUpdater implements Runnable {
    final ChapterInfoLoader loader;

    ChapterInfoUpdater(ChapterInfoLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // Posted to the handler after a background load. The activity may have closed in the
        // meantime, so the chapter file is then not loaded into it.
        if (this.loader.activity.isDestroyed() || this.loader.activity.isFinishing())
            return;
        this.loader.activity.loadChapterFile(this.loader.chapterInfo, this.loader.pageState);
    }
}
