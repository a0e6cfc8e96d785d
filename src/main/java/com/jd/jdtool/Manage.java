/*
 * Shows a folder's entries in a list through FileListAdapter, starting at the app's own external
 * files folder. onCreate first gives AppUtils its context, then calls b. Each call to b builds a
 * new adapter for the path and hands it the old adapter's selected files, so the selection carries
 * over from one folder to the next. The two menu items ask the current adapter to select all or
 * invert, then redraw the list.
 */
package com.jd.jdtool;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.jd.jdtool.data.AppUtils;
import com.jd.jdtool.data.FileListAdapter;

import java.io.File;
import java.util.ArrayList;

public class Manage extends ListActivity {

    private static final int MENU_SELECT_ALL = 1;
    private static final int MENU_INVERT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.init(this);
        //打开应用自己的文件夹
        b(getExternalFilesDir(null).getAbsolutePath());
    }

    //打开文件夹,保留已选文件
    public void b(String path) {
        // This is null on the first call from onCreate, so the selection starts empty.
        FileListAdapter current = (FileListAdapter) getListAdapter();
        setListAdapter(new FileListAdapter(this, path,
                current == null ? new ArrayList<File>() : current.getSelectedFiles()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SELECT_ALL, Menu.NONE, "全选");
        menu.add(Menu.NONE, MENU_INVERT, Menu.NONE, "反选");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FileListAdapter adapter = (FileListAdapter) getListAdapter();
        if (item.getItemId() == MENU_SELECT_ALL) {
            adapter.selectAll();
        } else if (item.getItemId() == MENU_INVERT) {
            adapter.invertSelection();
        } else {
            return super.onOptionsItemSelected(item);
        }
        adapter.notifyDataSetChanged();
        return true;
    }
}
