/*
 * Lets the user create a class album, or edit or delete an existing one. The mode depends on
 * whether the launching intent carries an "album" extra. onCreate reads the extras and fills the
 * form. The top-bar button checks the title and calls saveAlbum, and the delete button goes
 * through a confirmation dialog before deleteAlbum. Both network paths show the shared progress
 * dialog and dismiss it in onFinish. On success the activity sets RESULT_OK with a "type" extra,
 * tells ClassAlbumActivity's instance directly when one exists, and finishes.
 */
package net.pellato.android.duxue.module.home.classalbum;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiAlbumsDeleteRequest;
import net.pellato.android.duxue.entity.request.ApiAlbumsSaveRequest;
import net.pellato.android.duxue.entity.response.ApiAlbumsClassResponse;
import net.pellato.android.duxue.entity.response.ApiAlbumsSaveResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;

public class CreateClassAlbumActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = CreateClassAlbumActivity.class.getSimpleName();

    /**
     * These values go into the result intent's "type" extra so the caller can tell which change
     * happened. Save picks add or update from the server response, and delete always sends
     * TYPE_DELETE.
     */
    public static final int TYPE_ADD = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_DELETE = 3;

    /**
     * Null in add mode and set from the intent in edit mode. deleteAlbum and the edit branch of
     * saveAlbum read its id. Delete is reachable only through deleteView, which is shown only when
     * this field is set.
     */
    private ApiAlbumsClassResponse.Album album;

    private View deleteView;

    private int classId; //班级ID

    private TextView rightButton;
    private EditText titleEdit;
    private EditText detailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_album);

        // Falls back to the current class from Common when the caller passes no "class_id"; only
        // the add request uses it.
        classId = getIntent().getIntExtra("class_id", Common.getInstance().getCurrentClassId());

        initViews();

        // initViews must run first, since this branch writes to the views it looks up.
        if (getIntent().hasExtra("album")) {
            album = (ApiAlbumsClassResponse.Album) getIntent().getSerializableExtra("album");
            deleteView.setVisibility(View.VISIBLE);

            titleEdit.setText(album.getTitle());
            detailEdit.setText(album.getDescription());
            rightButton.setText(R.string.save);
        } else {
            deleteView.setVisibility(View.GONE);
            rightButton.setText(R.string.ok);
        }
    }

    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        rightButton = (TextView) findViewById(R.id.tv_top_bar_right);
        rightButton.setOnClickListener(this);

        titleEdit = (EditText) findViewById(R.id.et_album_title);
        detailEdit = (EditText) findViewById(R.id.et_album_detail);

        deleteView = findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            case R.id.tv_top_bar_right:
                // Only the title is required; an empty description is sent as an empty string.
                if (titleEdit.getText().toString().isEmpty()) {
                    showToastResource(R.string.please_input_album_title);
                } else {
                    saveAlbum();
                }
                break;
            case R.id.tv_delete:
                showDeleteDialog();
                break;
        }
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.are_you_want_delete);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAlbum();
            }
        });
        builder.create().show();
    }

    private void deleteAlbum() {
        ProgressDialog.getInstance().show(this, R.string.deleting);

        // Unlike the save path, the result intent here carries only the type and no album. The
        // list screen's instance, when present, is handed the album object directly.
        VolleyUtil.addRequest(new ApiAlbumsDeleteRequest(album.getId(), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onResponse(ResultResponse response) {
                if (response != null && response.isStatus()) {
                    showToastResource(R.string.delete_success);

                    Intent intent = new Intent();
                    if (ClassAlbumActivity.getInstance() != null) {
                        ClassAlbumActivity.getInstance().delete(album);
                    }
                    intent.putExtra("type", TYPE_DELETE);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // On failure the activity stays open, so the user can try again or back out.
                    showToastResource(R.string.delete_failed);
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }), TAG);
    }

    private void saveAlbum() {
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);

        // Add mode sends the class id with the form text. Edit mode sends the album id and a true
        // flag through the other constructor.
        VolleyUtil.addRequest(album == null ?
                new ApiAlbumsSaveRequest(classId, titleEdit.getText().toString(),
                        detailEdit.getText().toString(), new ResponseResult()) :
                new ApiAlbumsSaveRequest(album.getId(), titleEdit.getText().toString(),
                        detailEdit.getText().toString(), true, new ResponseResult()), TAG);
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before leaving; the back icon also routes here, so both exits do
        // this.
        hideSoftInput();
        super.onBackPressed();
    }

    /**
     * Handles both add and update replies, choosing the branch by response.isUpdate() rather than
     * by the mode this screen started in.
     */
    private class ResponseResult extends ResponseAdapter<ApiAlbumsSaveResponse> {

        @Override
        public void onResponse(ApiAlbumsSaveResponse response) {
            // If the response or its album is null, the screen stays open with the entered text.
            if (response != null && response.getAlbum() != null) {
                Intent intent = new Intent();
                // The album returned by the server goes back to the caller, not the local form
                // values.
                intent.putExtra("album", response.getAlbum());
                if (response.isUpdate()) {
                    if (ClassAlbumActivity.getInstance() != null) {
                        ClassAlbumActivity.getInstance().updateAlbum(response.getAlbum());
                    }
                    intent.putExtra("type", TYPE_UPDATE);
                } else {
                    if (ClassAlbumActivity.getInstance() != null) {
                        ClassAlbumActivity.getInstance().addAlbum(response.getAlbum());
                    }
                    intent.putExtra("type", TYPE_ADD);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public void onFinish() {
            ProgressDialog.getInstance().dismiss();
        }
    }
}
