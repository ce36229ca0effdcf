/*
 * Runs NDB parsing work on one background thread against a single shared DataStream. openStore
 * must run before any load call, and every task reads the static store field when it executes, not
 * when it is queued. Each public method recreates the single-thread executor if it is missing or
 * shut down. Tasks therefore run one at a time in submission order, which keeps one seek-and-read
 * pair from interleaving with another. Callbacks fire on the executor thread, and release ends
 * both the executor and the store.
 */
package com.tormelin.changdulib.parser.ndb;

import com.tormelin.changdulib.io.DataStream;
import com.tormelin.changdulib.parser.ndb.element.ImageNode;
import com.tormelin.changdulib.parser.ndb.element.Layer;
import com.tormelin.changdulib.parser.ndb.element.PageNode;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NdbTasks {

    private static ExecutorService executor;

    private static DataStream store;

    /**
     * Children are parsed from the store only when the page has none yet. onSuccess fires once per
     * child after its data loads, then once for the page itself, so three children give four
     * calls. A failure stops the loop and calls onError, possibly after some onSuccess calls have
     * already happened.
     */
    public synchronized static void loadItems(final PageNode page, final Callback<Layer> callback) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Layer> children = page.getChildren();
                    if (children == null) {
                        page.parseBody(store, 0, true);
                        children = page.getChildren();
                    }
                    for (Layer layer : children) {
                        layer.loadData(store);
                        callback.onSuccess(layer);
                    }
                    callback.onSuccess(page);
                } catch (Throwable e) {
                    callback.onError();
                }
            }
        });
    }

    public synchronized static void openStore(String ttfLocalPath) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        // Reopens only for a different path; a null path throws here while a store is open.
        if (store == null || !ttfLocalPath.equals(store.getPath())) {
            final DataStream old = store;
            store = DataStream.open(ttfLocalPath);
            if (old != null) {
                // Closing the old store is queued behind tasks already submitted instead of
                // happening inline; close errors are ignored.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            old.close();
                        } catch (IOException e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Treats id as a store position: the task seeks there and reads one Layer.
     */
    public synchronized static void loadItemById(final long id, final Callback<Layer> callback) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    store.seek(id);
                    Layer layer = Layer.read(store, false);
                    callback.onSuccess(layer);
                } catch (Throwable e) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * flag is passed unchanged as the last argument of parseBody, starting at position 0.
     */
    public synchronized static void syncItem(final PageNode page, final boolean flag, final Callback<PageNode> callback) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    page.parseBody(store, 0, flag);
                    callback.onSuccess(page);
                } catch (Throwable e) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Loads the node's data from the current store and hands the same node back.
     */
    public synchronized static void refreshVersion(final ImageNode node, final Callback<ImageNode> callback) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    node.loadData(store);
                    callback.onSuccess(node);
                } catch (Throwable e) {
                    callback.onError();
                }

            }
        });
    }

    /**
     * shutdown still lets queued tasks run, but the store is closed and nulled right away, so
     * those tasks can fail and report onError; a later call recreates the executor.
     */
    public synchronized static void release() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }

        if (store != null) {
            try {
                store.close();
            } catch (IOException e) {
            } finally {
                // The old store reference is dropped even if close fails.
                store = null;
            }
        }
    }
}
