/*
 * Composes a new topic from a title, a body and up to nine pictures taken with the camera or
 * chosen from an album, then hands it to PostTopicTask and closes. The pictures list backs the
 * grid through ChoosePhotoGridAdapter. While it holds fewer than nine pictures it ends with a
 * placeholder entry whose Uri is ADD_PIC_TAG, and a grid tap opens the pick dialog only when that
 * placeholder is last. Camera and album pictures are compressed into the release_topic cache
 * directory and inserted just before the placeholder, which is then trimmed or restored. Album
 * pictures are compressed on a worker thread that hands each result to the main thread through
 * AddPicHandler, so the list itself is only changed on the main thread.
 */
package net.pellato.android.duxue.module.home.topic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.activity.XiangCeActivity;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.PictureUtils;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.AppTopic;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.bean.PictureInfo;
import net.pellato.android.duxue.module.home.topic.adapter.ChoosePhotoGridAdapter;

public class ReleaseTopicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cache subdirectory that holds the camera's temporary capture file and is passed to every
     * compressPicture call.
     */
    private static final String RELEASE_TOPIC_DIR = "release_topic";
    private GridView picGridView;
    private EditText detailEdit;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper. Runnables and messages sent from the album worker run there in the order they were
     * sent.
     */
    final private Handler handler = new AddPicHandler(this);
    /**
     * Uri text of the placeholder entry. Pictures added here get file Uris, so a real picture
     * never matches it.
     */
    public static final String ADD_PIC_TAG = "add_pic";
    /**
     * A message with this value tells the handler an album batch is finished; -1 is used for a
     * failure.
     */
    private static final int MESSAGE_DONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_topic);
        initViews();
        // Must run after initViews, because it attaches the adapter to the grid found there.
        initPictures();
    }

    /**
     * Deleted before each capture, so if it exists on return the camera wrote a new picture.
     */
    private File tempCaptureFile;
    private Uri tempCaptureUri;
    private ChoosePhotoGridAdapter photoAdapter;
    /**
     * Upper bound on pictures. The placeholder is kept only while the count is below it.
     */
    private static final int MAX_PICTURES = 9;
    private TextView submitView;
    private EditText titleEdit;

    private void initViews() {
        picGridView = (GridView) findViewById(R.id.gv_pictures);
        detailEdit = (EditText) findViewById(R.id.et_detail);
        titleEdit = (EditText) findViewById(R.id.et_title);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        submitView = (TextView) findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);

        picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking is offered only while the placeholder is last, that is while a slot is
                // free. A full grid has no room, and adding would trim a chosen picture.
                if (pictures.get(pictures.size() - 1).getUri().toString().equals(ADD_PIC_TAG)) showPickDialog();
            }
        });
    }

    /**
     * Chosen pictures in display order, followed by the placeholder while there is room. The
     * adapter shares this list, so every change must be followed by notifyDataSetChanged.
     */
    private List<PictureInfo> pictures;

    private void initPictures() {
        tempCaptureFile = FileUtils.getCacheFileInDir(RELEASE_TOPIC_DIR, "tempCapture.jpg");
        tempCaptureUri = Uri.fromFile(tempCaptureFile);

        // Null only on first setup. The list then starts with just the placeholder, so the grid
        // shows a single add tile.
        if (pictures == null) {
            pictures = new ArrayList<>();
            PictureInfo picInfo = new PictureInfo();
            picInfo.setUri(Uri.parse(ADD_PIC_TAG));
            pictures.add(picInfo);
        }
        photoAdapter = new ChoosePhotoGridAdapter(this, pictures);
        picGridView.setAdapter(photoAdapter);
    }

    private void showPickDialog() {
        View view = getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard opened by the text fields so it does not cover the dialog.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        String[] items = new String[]{getString(R.string.take_phone), getString(R.string.from_pic)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.hint);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Index 0 opens the camera and 1 the album, matching the order of the items array.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openAlbum();
                        break;
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.getListView().setDividerHeight(2);
        alertDialog.getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.red)));
        alertDialog.show();
    }

    private void openAlbum() {
        Intent intent = new Intent(this, XiangCeActivity.class);
        // Free slots, counting the placeholder in the size. With three pictures plus the
        // placeholder the size is 4, so 9 + 1 - 4 = 6. The placeholder is present whenever this
        // runs, because the dialog is only offered while it is last.
        intent.putExtra("canSelectCount", MAX_PICTURES + 1 - pictures.size());
        intent.putExtra("isSetResult", true);
        startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_17);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Clearing an old capture means the existence check on return only passes for a fresh
        // picture.
        if (tempCaptureFile.exists()) tempCaptureFile.delete();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempCaptureUri);
        startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_18);
    }

    /**
     * Restores the placeholder rule after pictures were inserted before it. Above nine, entries
     * are removed from the end, placeholder first: p1..p8, new1, new2 and the placeholder make 11,
     * and trimming to 9 drops the placeholder and new2. Below nine with no trailing placeholder,
     * one is appended. At exactly nine the list is left as it is.
     */
    private void refreshPictures() {
        if (pictures.size() > MAX_PICTURES) {
            while (pictures.size() > MAX_PICTURES)
                pictures.remove(pictures.size() - 1);
        } else if (pictures.size() < MAX_PICTURES && !pictures.get(pictures.size() - 1).getUri().toString().equals(ADD_PIC_TAG)) {
            PictureInfo picInfo = new PictureInfo();
            picInfo.setUri(Uri.parse(ADD_PIC_TAG));
            pictures.add(picInfo);
        }
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) return;
        if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_17) {
            if (data == null) return;

            final ArrayList<Uri> selectedUris = data.getParcelableArrayListExtra("uris");
            // Stays up until the handler receives a done or failure message.
            ProgressDialog.getInstance().show(this, R.string.is_progressing);
            new Thread() {
                @Override
                public void run() {
                    try {
                        // A picture that fails compression with a null result is skipped without
                        // notice; only an exception reaches the failure branch.
                        for (Uri picUri : selectedUris) {
                            PictureInfo picInfo = PictureUtils.compressPicture(RELEASE_TOPIC_DIR, picUri);
                            if (picInfo == null || picInfo.getFile() == null) continue;
                            picInfo.setUri(Uri.fromFile(picInfo.getFile()));
                            Logger.d("picUri.toString()" + picInfo.getUri().toString() + ", picUri.getPath(): " + picInfo.getUri().getPath(), new Object[0]);
                            // Inserts on the main thread, just before the placeholder. Each
                            // runnable is queued ahead of the final done message, so
                            // refreshPictures sees every insert.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pictures.add(pictures.size() - 1, picInfo);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // The done message below is still sent after this one, so the grid is
                        // refreshed a second time. Pictures inserted before the exception stay in
                        // the list.
                        Message message = handler.obtainMessage();
                        message.what = -1;
                        message.sendToTarget();
                    }
                    Message message = handler.obtainMessage();
                    message.what = MESSAGE_DONE;
                    message.sendToTarget();
                }
            }.start();
            return;
        }
        if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_18) {
            if (tempCaptureFile.exists()) {
                PictureInfo picInfo = PictureUtils.compressPicture(RELEASE_TOPIC_DIR, tempCaptureUri);
                if (picInfo == null) {
                    Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                    return;
                }
                picInfo.setUri(Uri.fromFile(picInfo.getFile()));
                // Inserted before the placeholder; the trimming that follows is the same as in
                // refreshPictures.
                pictures.add(pictures.size() - 1, picInfo);
                if (pictures.size() > MAX_PICTURES) {
                    while (pictures.size() > MAX_PICTURES)
                        pictures.remove(pictures.size() - 1);
                } else if (pictures.size() < MAX_PICTURES && !pictures.get(pictures.size() - 1).getUri().toString().equals(ADD_PIC_TAG)) {
                    PictureInfo placeholder = new PictureInfo();
                    placeholder.setUri(Uri.parse(ADD_PIC_TAG));
                    pictures.add(placeholder);
                }
                photoAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Carries the Uris that should remain. Any entry whose Uri is not among them is removed,
        // and a placeholder is appended afterwards while there is room.
        if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_19) {
            if (data == null || !data.hasExtra("uris")) return;
            ArrayList<Uri> newUris = (ArrayList<Uri>) data.getSerializableExtra("uris");
            // An empty list clears everything, the placeholder too; the size check below then adds
            // back a lone placeholder.
            if (newUris.isEmpty()) pictures.clear();
            else {
                // Walks from the end so that removing index i does not shift the indexes still to
                // visit.
                for (int i = pictures.size() - 1; i >= 0; i--) {
                    boolean contained = false;
                    for (Uri keptUri : newUris) {
                        if (pictures.get(i).getUri().equals(keptUri)) {
                            contained = true;
                            break;
                        }
                    }
                    if (!contained) pictures.remove(i);
                }
            }
            if (pictures.size() < MAX_PICTURES) {
                PictureInfo picInfo = new PictureInfo();
                picInfo.setUri(Uri.parse(ADD_PIC_TAG));
                pictures.add(picInfo);
            }
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                hideSoftInput();
                finish();
                break;
            case R.id.tv_submit:
                if(TextUtils.isEmpty(titleEdit.getText().toString())) {
                    Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(detailEdit.getText().toString())) {
                    Toast.makeText(this, R.string.input_content, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled before building the topic so a second tap cannot submit again before
                // the activity finishes.
                submitView.setEnabled(false);
                // Counts pictures without a trailing placeholder: four pictures plus the
                // placeholder give 4, and nine pictures with no placeholder give 9.
                int picCount = 0;
                if (pictures.get(pictures.size() - 1).getUri().toString().equals(ADD_PIC_TAG))
                    picCount = pictures.size() - 1;
                else picCount = pictures.size();
                picCount = picCount > MAX_PICTURES ? MAX_PICTURES : picCount;
                AppTopic topic = new AppTopic();
                topic.setTitle(titleEdit.getText().toString());
                topic.setDetail(detailEdit.getText().toString());
                // Random UUID with its dashes removed, leaving 32 hex characters.
                topic.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
                 if (picCount > 0) {
                    ArrayList<ImageAttachment> imageAttachments = new ArrayList<>();
                    for (int i = 0; i < picCount; i++) {
                        if (pictures.get(i).getUri().toString().equals(ADD_PIC_TAG)) continue;
                        ImageAttachment imageAttachment = new ImageAttachment();
                        // A Uri beginning with "http" is stored as a photo address; any other Uri
                        // is stored as a local path.
                        if(pictures.get(i).getUri().toString().startsWith("http")) {
                            imageAttachment.setPhoto(pictures.get(i).getUri().toString());
                        } else {
                            imageAttachment.setLocalPath(pictures.get(i).getUri().toString());
                        }
                        // Display order is the 1-based position in the grid.
                        imageAttachment.setDisplayOrder(i + 1);
                        imageAttachments.add(imageAttachment);
                    }
                    topic.setLocalAttachments(imageAttachments);
                }
                new PostTopicTask().submit(topic);
                Toast.makeText(MyApplication.getInstance(), "正在后台上传", Toast.LENGTH_SHORT).show();
                // Closes right after handing over the topic; nothing here waits for the post to
                // finish.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a closed activity alive. A
     * message that arrives after the activity is collected is dropped.
     */
    private static class AddPicHandler extends Handler {
        final private WeakReference<ReleaseTopicActivity> activityRef;

        public AddPicHandler(ReleaseTopicActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ReleaseTopicActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case MESSAGE_DONE:
                    ProgressDialog.getInstance().dismiss();
                    activity.refreshPictures();
                    break;
                // Failure case: shows an error toast, then refreshes the grid so pictures added
                // before the failure still appear.
                case -1:
                    ProgressDialog.getInstance().dismiss();
                    Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                    activity.refreshPictures();
                    break;
            }
        }
    }
}
