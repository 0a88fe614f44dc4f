/*
 * Browses external storage one directory at a time. showDir rebuilds files, the File behind each
 * row (with the parent first unless at the root), and a parallel names list for the adapter, so
 * one row position indexes both. In single mode the first file tapped is returned at once. In
 * multiple mode, taps toggle files in chosenFiles, which keeps its contents while moving between
 * directories, and the top-bar right button returns them all.
 */
package net.pellato.android.duxue.common.widget.filepicker;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;

/**
 * 从存储中选文件。点目录进入，".." 返回上一级；"android.intent.extra.ALLOW_MULTIPLE" 为 true 时可多选，
 * 点确定后以 ClipData（及 "nononsense.intent.PATHS"）返回，否则点中的文件以 getData 返回。
 */
public class FilePickerActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Label for the first row when not at the root; the File behind that row is
     * dir.getParentFile().
     */
    private static final String PARENT = "..";

    private boolean allowMultiple;
    private File root;
    private File currentDir;
    /**
     * files maps each row position to its File. chosenFiles holds picks in tap order across every
     * directory visited, and is what the OK button returns.
     */
    private ArrayList<File> files = new ArrayList<>();
    private ArrayList<File> chosenFiles = new ArrayList<>();
    private ListView listView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_file_picker);
        allowMultiple = getIntent().getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        View okView = findViewById(R.id.tv_top_bar_right);
        okView.setOnClickListener(this);
        // The OK button only appears in multiple mode, because single mode returns on the first
        // file tap.
        okView.setVisibility(allowMultiple ? View.VISIBLE : View.GONE);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        listView = (ListView) findViewById(R.id.lv_files);
        listView.setChoiceMode(allowMultiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(this);

        // Browsing root; showDir leaves out the parent row here, so the user cannot move above it.
        root = Environment.getExternalStorageDirectory();
        showDir(root);
    }

    /**
     * 目录在前、文件在后，各按名字排序，隐藏文件不列出
     */
    private void showDir(File dir) {
        currentDir = dir;
        titleView.setText(dir.getPath());
        files.clear();
        // listFiles returns null for an unreadable path or a non-directory. The list then shows
        // only the parent row, or nothing at the root.
        File[] children = dir.listFiles();
        if (children != null) {
            // For example, directory b, file A.txt and directory a come out as a/, b/, A.txt.
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    if (lhs.isDirectory() != rhs.isDirectory()) {
                        return lhs.isDirectory() ? -1 : 1;
                    }
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
            for (File child : children) {
                if (!child.isHidden()) {
                    files.add(child);
                }
            }
        }
        ArrayList<String> names = new ArrayList<>();
        if (!dir.equals(root)) {
            // Inserted after sorting and filtering, so the parent row is never dropped as hidden
            // and always sits at position 0, matching PARENT in names.
            files.add(0, dir.getParentFile());
            names.add(PARENT);
        }
        // Starts at names.size(), which is 1 when the parent row exists and 0 at the root, so
        // names stays aligned with files by index.
        for (int i = names.size(); i < files.size(); i++) {
            names.add(files.get(i).isDirectory() ? files.get(i).getName() + "/" : files.get(i).getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, allowMultiple
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
        // Restores ticks for files picked in earlier visits; the isFile check leaves the parent
        // and directory rows unticked.
        for (int i = 0; i < files.size(); i++) {
            listView.setItemChecked(i, chosenFiles.contains(files.get(i)) && files.get(i).isFile());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = files.get(position);
        // Directory taps, including the parent row, navigate in both modes, and showDir sets the
        // ticks afresh for the new rows.
        if (file.isDirectory()) {
            showDir(file);
        } else if (allowMultiple) {
            // remove returns false when the file was not picked, so one tap toggles it: a picked
            // file is removed and an unpicked one is added.
            if (!chosenFiles.remove(file)) {
                chosenFiles.add(file);
            }
            // Sets the tick from chosenFiles so the row matches the list, whatever the ListView
            // toggled on its own.
            listView.setItemChecked(position, chosenFiles.contains(file));
        } else {
            Intent data = resultIntent();
            data.setData(Uri.fromFile(file));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 结果里是 file:// Uri，注明只交给本应用，否则 Android 7 以上在 finish 时会当作向外暴露文件 Uri 而抛异常
     */
    private Intent resultIntent() {
        Intent data = new Intent();
        data.setClassName(this, getClass().getName());
        return data;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                // Finishes without setResult, so the caller gets RESULT_CANCELED.
                finish();
                break;
            case R.id.tv_top_bar_right:
                Intent data = resultIntent();
                // Marks the result as a multiple pick.
                data.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                ArrayList<String> paths = new ArrayList<>();
                ClipData clipData = null;
                for (File file : chosenFiles) {
                    Uri uri = Uri.fromFile(file);
                    paths.add(uri.toString());
                    if (clipData == null) {
                        // The first item creates ClipData with no label and no MIME types, and
                        // later items are appended. With nothing picked, clipData stays null and
                        // PATHS is an empty list.
                        clipData = new ClipData(null, new String[0], new ClipData.Item(uri));
                    } else {
                        clipData.addItem(new ClipData.Item(uri));
                    }
                }
                // The same URIs as strings, in pick order.
                data.putStringArrayListExtra("nononsense.intent.PATHS", paths);
                data.setClipData(clipData);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
