/*
 * Debug screen that copies app databases to external storage through DatabaseUtil and shows the
 * outcome in a toast. One button exports the name typed into the input, the other always exports
 * book_shelf_item.db. An empty returned path counts as failure.
 */
package com.tormelin.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookshelf.DatabaseUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.view.NavigationBar;

public class DebugCenterActivity extends BaseActivity implements View.OnClickListener {
    private View exportShelfButton;
    private View exportDbButton;
    private EditText dbNameInput;
    private NavigationBar toolbar;

    /**
     * Launches the screen from any context without extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DebugCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_center_activity);
        exportShelfButton = findViewById(R.id.export_book_shelf_item_db);
        toolbar = (NavigationBar) findViewById(R.id.navigationBar);
        toolbar.setTitle("DEBUG");
        exportDbButton = find(R.id.export_db);
        dbNameInput = (EditText) find(R.id.export_db_name);
        exportShelfButton.setOnClickListener(this);
        exportDbButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.export_db:
                String dbName = dbNameInput.getText().toString();
                // An empty name does nothing, with no toast.
                if (TextUtils.isEmpty(dbName)){
                    break;
                }
                // A successful toast shows both the database name and the path it was copied to.
                String exportPath = DatabaseUtil.copyDatabaseToExternal(this,dbName);
                if (StringUtil.isEmpty(exportPath)) {
                    ToastHelper.showShortText("导出" + dbName+"失败" );
                } else {
                    ToastHelper.showShortText("导出数据库:" +dbName+ "path=" + exportPath);
                }
                break;
            case R.id.export_book_shelf_item_db:
                // Uses the fixed bookshelf database name, ignoring the input field.
                String path = DatabaseUtil.copyDatabaseToExternal(this, "book_shelf_item.db");
                if (StringUtil.isEmpty(path)) {
                    ToastHelper.showShortText("导出失败");
                } else {
                    ToastHelper.showShortText("导出数据库:" + path);
                }
                break;
            default:
                break;
        }
    }
}
