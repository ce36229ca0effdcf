package com.tormelin.bookread.text;

class ChapterInfoUpdater implements Runnable {
    final ChapterInfoLoader loader;

    ChapterInfoUpdater(ChapterInfoLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // Posted to the handler after a background load. The activity may have closed in the
        // meantime, so the chapter file is then not loaded into it; nor a neighbour asked for
        // before a batch bought it (TextViewerActivity.lookAheadRound).
        if (this.loader.activity.isDestroyed() || this.loader.activity.isFinishing()
                || this.loader.pageState == null && this.loader.round != this.loader.activity.lookAheadRound)
            return;
        this.loader.activity.loadChapterFile(this.loader.chapterInfo, this.loader.pageState);
    }
}
