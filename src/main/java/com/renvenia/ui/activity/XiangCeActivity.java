/*
 * Image picker screen. onCreate reads the limit from "canSelectCount" (9 if absent), loads every
 * image Uri from MediaStore newest first, and binds that list to the grid through
 * AlbumGridAdapter. Each tap toggles selectedStates at its grid position, while selectedCount
 * tracks the tally against the limit and the finish label shows it. The finish button returns the
 * marked Uris under "uris" with RESULT_OK; back closes with no result set.
 */
package com.renvenia.ui.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.widget.adapter.AlbumGridAdapter;

import java.util.ArrayList;

import net.pellato.android.duxue.common.util.ThemeUtils;

/**
 * 相册选图：列出手机里的图片，最多可选 "canSelectCount" 张，完成后以 "uris" 返回所选图片的 Uri
 */
public class XiangCeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 按网格位置记录是否选中，AlbumGridAdapter 据此画勾
     */
    public SparseBooleanArray selectedStates = new SparseBooleanArray();
    /**
     * Grid positions index straight into this list and into selectedStates, so the list must stay
     * unchanged once the adapter holds it.
     */
    private ArrayList<Uri> uris = new ArrayList<>();
    private AlbumGridAdapter adapter;
    private TextView finishView;
    private int canSelectCount;
    /**
     * Always equals the number of true entries in selectedStates. onItemClick keeps the two in
     * step, so the limit check needs no scan.
     */
    private int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_xiangce);
        canSelectCount = getIntent().getIntExtra("canSelectCount", 9);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        finishView = (TextView) findViewById(R.id.tv_top_bar_right);
        finishView.setOnClickListener(this);

        // The list is filled before the adapter is built, so the grid has all images on its first
        // layout.
        loadImages();
        GridView gridView = (GridView) findViewById(R.id.gv_photos);
        adapter = new AlbumGridAdapter(this, uris, R.layout.item_gv_xiangce, 3);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * 按修改时间从新到旧读出图片
     */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Only _ID was queried, so column 0 is that id, which is appended to the
                // collection Uri.
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
            cursor.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A selected cell can always be cleared, but a new one is taken only below the limit. For
        // example, with a limit of 9 and 9 chosen, a tenth tap only shows the toast and changes
        // nothing.
        if (selectedStates.get(position)) {
            selectedStates.put(position, false);
            selectedCount--;
        } else if (selectedCount < canSelectCount) {
            selectedStates.put(position, true);
            selectedCount++;
        } else {
            showToastText(getString(R.string.max_add) + canSelectCount + getString(R.string.zhang));
            return;
        }
        finishView.setText(getString(R.string.finish) + "(" + selectedCount + "/" + canSelectCount + ")");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                ArrayList<Uri> selectedUris = new ArrayList<>();
                // Walking the positions in order returns the Uris newest first, not in tap order.
                for (int i = 0; i < uris.size(); i++) {
                    if (selectedStates.get(i)) {
                        selectedUris.add(uris.get(i));
                    }
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("uris", selectedUris);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
