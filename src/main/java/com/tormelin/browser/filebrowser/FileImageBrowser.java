/*
 * Starts at the storage root and lists one directory at a time: a ".." row for a readable parent,
 * then directories and images as FileBrowserHelper collects and orders them. Tapping a directory
 * row, ".." included, re-lists that directory. Tapping a file writes its absolute path into the
 * passed-in book and returns that book.
 */
package com.tormelin.browser.filebrowser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tormelin.BaseActivity;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.browser.iconifiedText.IconifiedTextItem;
import com.tormelin.changdulib.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择一张图片作为书籍封面：列出文件夹与图片，返回时 "newItem" 为带自定义封面(coverUrl)的书籍
 */
public class FileImageBrowser extends BaseActivity {

    private BookshelfItem bookItem;
    private final ArrayList<IconifiedTextItem> items = new ArrayList<IconifiedTextItem>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this extra, bookItem is null and picking a file does nothing, so the user stays
        // in the browser.
        bookItem = (BookshelfItem) getIntent().getSerializableExtra("curBookShelfItem");
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPick(items.get(position));
            }
        });
        setContentView(listView);
        showDir(new File(StorageUtils.sdcardRoot));
    }

    void showDir(File dir) {
        ArrayList<File> files = new ArrayList<File>();
        ArrayList<File> dirs = new ArrayList<File>();
        FileBrowserHelper.sortAndSplitFiles(dir, dir.listFiles(), files, dirs);
        ArrayList<IconifiedTextItem> dirItems = new ArrayList<IconifiedTextItem>();
        ArrayList<IconifiedTextItem> imageItems = new ArrayList<IconifiedTextItem>();
        FileBrowserHelper.collectDirTextItems(dirs, dirItems, dir, true);
        FileBrowserHelper.collectImageItems(files, imageItems, dir, true);
        // items is cleared only after the helpers run, and the adapter is refilled from it in the
        // same order, so a click position indexes items directly.
        items.clear();
        File parent = dir.getParentFile();
        // There is no ".." row at the filesystem root or when the parent can't be read.
        if (parent != null && parent.canRead()) {
            items.add(new IconifiedTextItem("..", parent.getAbsolutePath()));
        }
        FileBrowserHelper.addSortedTextItems(items, dirItems, imageItems);
        adapter.clear();
        for (IconifiedTextItem item : items) {
            adapter.add(item.getName());
        }
        adapter.notifyDataSetChanged();
    }

    void onPick(IconifiedTextItem item) {
        File file = new File(item.getPath());
        if (file.isDirectory()) {
            showDir(file);
        } else if (bookItem != null) {
            bookItem.coverUrl = file.getAbsolutePath();
            Intent data = new Intent();
            data.putExtra("newItem", bookItem);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
