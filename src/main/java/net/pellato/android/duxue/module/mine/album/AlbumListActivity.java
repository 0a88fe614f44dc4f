/*
 * Shows a paged timeline of footprints as a photo album, either the current user's own or another
 * contact's passed in the "contact" extra, with a header showing that person's cover, avatar and
 * name. Pages of PAGE_SIZE items are requested through Volley, and every request reports to the
 * same inner listener class. The listener lets a cached first page replace the list, then replaces
 * the list with a network result for page 1 or appends later pages; swipe-to-refresh and reaching
 * the last row decide requestPage. The album owner can change the cover by camera or gallery; the
 * picture is compressed and uploaded with the async HTTP client. Results from the detail screen
 * delete or update single entries in place, and onNewIntent resets all paging state and reloads
 * for a new contact.
 */
package net.pellato.android.duxue.module.mine.album;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.MessageListActivity;
import com.renvenia.ui.activity.XiangCeDetailActivity;
import com.renvenia.ui.activity.YuLanActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.SystemCameraUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PictureUtils;
import net.pellato.android.duxue.common.util.ShareUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.asynchttp.FileTransferClient;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.common.widget.ProgressHorizontalDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.PictureInfo;
import net.pellato.android.duxue.entity.request.ApiFootprintsHomeTimelineRequest;
import net.pellato.android.duxue.entity.request.ApiFootprintsUserTimelineRequest;
import net.pellato.android.duxue.entity.request.InterfaceRequest;
import net.pellato.android.duxue.entity.response.FootprintsHomeTimeLineResponse;
import net.pellato.android.duxue.module.mine.album.adapter.AlbumListAdapter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Names the cache folder used both for the temporary capture file and by
     * PictureUtils.compressPicture.
     */
    public static final String ALBUM_TYPE = "album";
    private final static String TAG = AlbumListActivity.class.getSimpleName();
    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 10;

    /**
     * This same list object is handed to the adapter. It is cleared and refilled in place rather
     * than replaced, so notifyDataSetChanged sees the new contents.
     */
    private List<Footprint> footprints;
    private AlbumListAdapter adapter;

    private View headerView, emptyView, emptyIconView;
    private LoadMoreListView listView;
    private ImageView coverView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView titleView;
    private String title;
    private Contact contact;

    /**
     * currentPage is the last page that loaded successfully. requestPage is the page of the latest
     * request, and the listener reads it to choose between replacing and appending. Both start at
     * 1.
     */
    private int currentPage = FIRST_PAGE;
    private int requestPage = FIRST_PAGE;
    /**
     * Set when a page returns fewer than PAGE_SIZE items or no list at all. Load-more then stops
     * until a refresh or onNewIntent clears the flag.
     */
    private boolean noMoreData = false;
    /**
     * 0 selects the current user's home timeline. Any other value is the contact id whose user
     * timeline is requested.
     */
    private int userId = 0;
    /**
     * True from the listener's onStart until its onFinish, so load-more cannot start a second
     * request while one is running.
     */
    private boolean loading = false;

    /**
     * Fixed path that the camera writes to. It is deleted before each capture, so finding it in
     * onActivityResult means a new photo was saved.
     */
    private File tempCaptureFile;
    private Uri tempCaptureUri;

    /**
     * Index into footprints of the last tapped row, after subtracting the header row.
     */
    private int clickedPosition;

    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("onCreate");
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_myalbum);
        footprints = new ArrayList<>();
        Intent intent = getIntent();
        // A Contact extra selects another person's album and their id as userId. Otherwise contact
        // is the current user and userId stays 0, so the home timeline is requested.
        if (intent.hasExtra("contact") && intent.getSerializableExtra("contact") instanceof Contact) {
            contact = (Contact) intent.getSerializableExtra("contact");
            title = contact.getScreenName() + getString(R.string.is_photo_album);
            userId = contact.getId();
        } else {
            contact = Common.getInstance().getCurrentUser();
            title = getString(R.string.my_photo_album);
        }
        // Must run before initAdapter, which sets the adapter on the listView created here and
        // issues the first page request.
        initViews();
        // 初始化数据
        initAdapter();
        tempCaptureFile = FileUtils.getCacheFileInDir(ALBUM_TYPE, "tempCapture.jpg");
        tempCaptureUri = Uri.fromFile(tempCaptureFile);

        // Shown after the first request has been queued. The listener's onFinish dismisses it.
        ProgressDialog.getInstance().show(this, getString(R.string.progressing));
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(title);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        ImageView ivAdd = (ImageView) findViewById(R.id.iv_top_bar_more);
        //设置查看消息
        ivAdd.setOnClickListener(this);
        //如果不是本人的相册，不显示设置更多
        if(Common.getInstance().getCurrentUserId() != contact.getId()){
            ivAdd.setVisibility(View.GONE);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        final int highlightedTextColor = ThemeUtils.resolveThemeAttribute(this,
                R.attr.highlightedTextColor).resourceId;
        swipeRefreshLayout.setColorSchemeResources(highlightedTextColor);
        // Goes back to page 1 and clears noMoreData. The response then replaces the list because
        // requestPage equals FIRST_PAGE.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestPage = FIRST_PAGE;
                noMoreData = false;
                loadFootprints(requestPage);
            }
        });
        listView = (LoadMoreListView) findViewById(R.id.lmlv_content);
        headerView = getLayoutInflater().inflate(R.layout.view_header_lv_class_circle, listView,
                false);
        emptyView = findViewById(R.id.empty);
        emptyIconView = findViewById(R.id.empty_icon);
        listView.setEmptyView(emptyView);
        listView.addHeaderView(headerView, null, false);
        // While a request runs, or after a short last page, nothing is requested. Example: after
        // pages 1 and 2 have loaded, currentPage is 2, so this asks for page 3.
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!noMoreData && !loading) {
                    requestPage = currentPage + 1;
                    loadFootprints(requestPage);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header occupies list position 0 and was added as not selectable, so list
                // position 3 maps to footprints index 2.
                clickedPosition = position - 1;
                Intent intent = new Intent(AlbumListActivity.this, XiangCeDetailActivity.class);
                intent.putExtra("footprint", footprints.get(clickedPosition));
                // The detail screen's result comes back under REQUEST_CODE_19 and is handled in
                // onActivityResult.
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_19);
            }
        });



        refreshHeader();
    }

    private void initAdapter() {
        adapter = new AlbumListAdapter(this, footprints);
        listView.setAdapter(adapter);
        // currentPage is still FIRST_PAGE here, so this fetches the first page.
        loadFootprints(currentPage);
    }

    /**
     * With no items the list shows emptyView in place of its header, so the cover, avatar and name
     * are bound into whichever view is visible; both layouts need the same child ids. It is called
     * after every data change, so moving between the empty and filled states rebinds the view that
     * became visible.
     */
    private void refreshHeader() {
        View targetView = null;
        if (footprints == null || footprints.size() == 0) {
            targetView = emptyView;
            LogUtil.error(TAG, "showHeaderView: headerView = mEmptyView");
        } else {
            targetView = headerView;
            LogUtil.error(TAG, "showHeaderView: headerView = mHeaderView");
        }
        if (contact != null) {
            coverView = (ImageView) targetView.findViewById(R.id.niv_cover);
            if (!TextUtils.isEmpty(contact.getBackground())) {
                ImageUtil.loadImage(this, coverView, contact.getBackground(), true);
            } else {
                coverView.setImageResource(
                        ThemeUtils.resolveThemeAttribute(this, R.attr.classCircleTopImageView).resourceId);
            }

            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener is attached for everyone, but only the album owner gets the
                    // cover dialog.
                    if(Common.getInstance().getCurrentUserId() == contact.getId())
                    showChangeCoverDialog();
                }
            });

            ImageView avatarView = (ImageView) targetView.findViewById(R.id.niv_avatar);
            ImageUtil.loadImage(this, avatarView, contact.getAvatar().getSmall(), R.drawable.df_avatar);



            // The avatar preview is offered only when a small URL exists. The large URL is used in
            // preference when it is present.
            if(!TextUtils.isEmpty(contact.getAvatar().getSmall())) {
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AlbumListActivity.this, YuLanActivity.class);
                        List<Uri> pic_uris = new ArrayList<>();
                        pic_uris.add(Uri.parse(TextUtils.isEmpty(contact.getAvatar().getLarge()) ? contact.getAvatar().getSmall() : contact.getAvatar().getLarge()));
                        intent.putParcelableArrayListExtra("uris", (ArrayList) pic_uris);
                        intent.putExtra("isSetResult", true);
                        startActivity(intent);
                    }
                });
            }

            if (!TextUtils.isEmpty(contact.getScreenName())) {
                TextView userNameView = (TextView) targetView.findViewById(R.id.tv_username);
                userNameView.setText(contact.getScreenName());
            }
        }
    }

    /**
     * Both request types take a fresh listener instance, but they share the activity's paging
     * fields. Caching is switched on, and a cached result reaches the listener through
     * onCacheResponse.
     */
    private void loadFootprints(int page) {
        InterfaceRequest<FootprintsHomeTimeLineResponse> request;
        if (userId == 0) {
            request = new ApiFootprintsHomeTimelineRequest(page, PAGE_SIZE,
                    new FootprintsHomeTimeLineResponseListener());
        } else {
            // Another user's timeline is limited to the current class id from Common.
            request = new ApiFootprintsUserTimelineRequest(Common.getInstance().getCurrentClassId(), userId,
                    page, PAGE_SIZE, new FootprintsHomeTimeLineResponseListener());
        }
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }

    @Override
    public void onClick(View v) {
        // lookbtn and cancelbtn live in the popup content, which registers this activity as their
        // listener. Both dismiss popupWindow, which exists once showPopupMenu has run.
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;

            case R.id.iv_top_bar_more:{
                showPopupMenu();
                break;
            }
            //打开消息列表
            case R.id.lookbtn:
                popupWindow.dismiss();
                openMessageList();
                break;
            case R.id.cancelbtn:
                popupWindow.dismiss();
                break;
        }
    }
    /**
     * 打开消息列表
     */
    private void openMessageList(){
        Intent intent = new Intent();
        intent.setClass(this,MessageListActivity.class);
        startActivity(intent);
    }
    /**
     * 显示popupMenu
     */
    private void showPopupMenu(){
        // The content view is inflated anew on every call. The PopupWindow itself is created once
        // and reused with the new content.
        View contentView = View.inflate(getApplicationContext(), R.layout.kechengbiao_popup_menu, null);
        Button button = (Button)contentView.findViewById(R.id.lookbtn);
        button.setText(R.string.message_list);
        button.setTextColor(Color.parseColor("#444444"));
        button.setOnClickListener(this);
        ((Button)contentView.findViewById(R.id.cancelbtn)).setOnClickListener(this);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        contentView.startAnimation(anim);
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.ll_popup);
        Animation popAnimaIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in);
        layout.startAnimation(popAnimaIn);
        if(popupWindow==null){
            popupWindow = new PopupWindow(this);
            popupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
            // Together with outside-touchable, setting a background drawable lets a tap outside
            // the popup dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.setContentView(contentView);
        // The popup fills the window and is shown over the top bar with bottom gravity.
        popupWindow.showAtLocation((View) findViewById(R.id.rl_top_bar), Gravity.BOTTOM, 0,
                0);
        popupWindow.update();
    }

    /**
     * Declared as an inner class so it can read and write requestPage, currentPage, noMoreData and
     * loading on the activity.
     */
    class FootprintsHomeTimeLineResponseListener implements ResponseListener {

        @Override
        public void onResponse(Object response) {
            appendFootprints((FootprintsHomeTimeLineResponse) response);
        }

        @Override
        public void onCacheResponse(Object response) {
            replaceFootprints((FootprintsHomeTimeLineResponse) response);
        }

        @Override
        public void onStart() {
            loading = true;
            swipeRefreshLayout.setRefreshing(true);
        }

        /**
         * A cached result is applied only for the first page, and it always replaces the whole
         * list. Cached copies of later pages are ignored, so they cannot overwrite data that has
         * already been appended.
         */
        public void replaceFootprints(FootprintsHomeTimeLineResponse response) {
            if (requestPage == FIRST_PAGE && response != null && response.getFootprints() != null) {
                footprints.clear();
                footprints.addAll(response.getFootprints());
                refreshHeader();
                adapter.notifyDataSetChanged();

            }
        }

        /**
         * Example: requestPage 2 returning 10 items appends them and sets currentPage to 2;
         * returning 4 items does the same and also sets noMoreData. A null response or null list
         * stops paging and leaves currentPage unchanged.
         */
        public void appendFootprints(FootprintsHomeTimeLineResponse response) {
            // The empty-state icon is made visible once a network response arrives, whether or not
            // it holds items.
            emptyIconView.setVisibility(View.VISIBLE);

            if (response != null && response.getFootprints() != null) {
                if (response.getFootprints().size() < PAGE_SIZE) {
                    noMoreData = true;
                }
                if (requestPage == FIRST_PAGE) {
                    footprints.clear();
                }
                footprints.addAll(response.getFootprints());
                currentPage = requestPage;
                refreshHeader();
                adapter.notifyDataSetChanged();
            } else {
                noMoreData = true;
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Shows the server's error text when present, otherwise a generic network error.
            // Paging fields stay as they were; onFinish clears loading.
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (customError != null && customError.getResponse() != null &&
                        customError.getResponse().getError() != null && !TextUtils.isEmpty(
                        customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish() {
            // Clearing loading lets load-more fire again. The shared progress dialog from onCreate
            // is dismissed here too.
            loading = false;
            swipeRefreshLayout.setRefreshing(false);
            ProgressDialog.getInstance().dismiss();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other resultCode, such as a cancelled capture or pick, is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_18) {
                // The photo is read from the temp file rather than from the intent, because the
                // capture intent was given EXTRA_OUTPUT pointing at tempCaptureUri.
                if (tempCaptureFile.exists()) {
                    PictureInfo pictureInfo =
                            PictureUtils.compressPicture(ALBUM_TYPE, tempCaptureUri);
                    if (pictureInfo == null) {
                        Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        uploadBackground(pictureInfo.getFile());
                    }
                }
            } else if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_17) {
                if (data != null) {
                    // Gallery pick: the image Uri is resolved from the returned intent, then
                    // compressed into the album cache the same way as a camera photo.
                    Uri uri = SystemCameraUtil.getPickedImageUri(data, this, false);
                    PictureInfo pictureInfo = PictureUtils.compressPicture(ALBUM_TYPE, uri);
                    if (pictureInfo == null) {
                        Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        uploadBackground(pictureInfo.getFile());
                    }
                }
            } else if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_19) {
                // The entry is matched by id. A deletion removes it; otherwise a praise replaces
                // it with the returned copy. When both flags are set, only the deletion is
                // applied.
                if (data.hasExtra("footprint") &&
                        data.getSerializableExtra("footprint") != null) {
                    Footprint footprint = (Footprint) data.getSerializableExtra("footprint");
                    if (data.getBooleanExtra("is_deleted", false)) {
                        if (footprints != null && !footprints.isEmpty()) {
                            for (Footprint f : footprints) {
                                if (f.getId() == footprint.getId()) {
                                    // The break right after remove stops the for-each before its
                                    // iterator advances over the changed list.
                                    footprints.remove(f);
                                    adapter.setFootprints(footprints);
                                    break;
                                }
                            }
                        }
                    } else if (data.getBooleanExtra("is_praised", false)) {
                        if (footprints != null && !footprints.isEmpty()) {
                            for (int i = 0; i < footprints.size(); i++) {
                                if (footprints.get(i).getId() == footprint.getId()) {
                                    footprints.set(i, footprint);
                                    adapter.setFootprints(footprints);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // Other request codes go to the share service's SSO handler for that code, if it
                // has one.
                UMSsoHandler ssoHandler = ShareUtil.shareService.getConfig()
                        .getSsoHandler(requestCode);
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        }
    }

    private void showChangeCoverDialog() {
        // Hides the soft keyboard using the decor view's window token before the dialog appears.
        View focusedView = getWindow().peekDecorView();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.change_pic_album);
        builder.setItems(
                new String[]{getString(R.string.take_phone), getString(R.string.from_pic),
                        getString(R.string.cancel)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 starts the camera and item 1 the gallery; item 2, cancel, falls
                        // to default and does nothing.
                        switch (which) {
                            case 0:
                                // 拍照
                                Intent imageCaptureIntent =
                                        new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Removes the previous capture so that the file's existence
                                // afterwards shows this capture wrote a new photo.
                                if (tempCaptureFile.exists()) {
                                    tempCaptureFile.delete();
                                }
                                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        tempCaptureUri);
                                startActivityForResult(imageCaptureIntent, Constant.REQUEST_CODE.REQUEST_CODE_18);
                                break;
                            case 1:
                                // 相册
                                Intent openAlbumIntent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(openAlbumIntent, Constant.REQUEST_CODE.REQUEST_CODE_17);
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Posts the image as the multipart field pic, with the access token, to the users background
     * endpoint. On success the returned attach URL becomes the current user's background, is
     * stored back through setCurrentUser, and is loaded into coverView, the cover bound by the
     * last refreshHeader.
     */
    private void uploadBackground(File file) {
        RequestParams params = new RequestParams();
        params.put("access_token", Common.getInstance().getAccessToken());
        try {
            params.put("pic", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        FileTransferClient.getClient().post(AppConfig.getInstance().getBaseUrl() + "api/users/background.json",
                params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode,
                                           Header[] headers, JSONObject response) {
                        LogUtil.error(TAG, "onSuccess: " + statusCode + ", response: " + response
                                .toString());
                        // Closes the dialog opened in onStart.
                        ProgressDialog.getInstance().dismiss();
                        try {
                            String backgroundUrl =
                                    response.getJSONObject("userattach").getString("attach");
                            Common.getInstance().getCurrentUser().setBackground(backgroundUrl);
                            Common.getInstance().setCurrentUser(Common.getInstance().getCurrentUser());
                            ImageUtil.loadImage(AlbumListActivity.this, coverView, backgroundUrl,
                                    true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode,
                                           Header[] headers, String errorResponse,
                                           Throwable throwable) {
                        LogUtil.error(TAG,
                                "onFailure: " + statusCode + ", response: " + errorResponse);
                        // A failure closes the dialog too; the cover and the stored user stay
                        // unchanged.
                        ProgressDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onFinish() {
                        LogUtil.error(TAG, "onFinish");
                    }

                    @Override
                    public void onStart() {
                        ProgressDialog.getInstance().show(AlbumListActivity.this,
                                R.string.uploading_background);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        LogUtil.error(TAG, "onRetry");
                    }
                });
    }
    /**
     * 从外面 传入intent
     * 对已打开的activity重用
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Unlike onCreate, this path resets userId to 0 for the own album, because the instance
        // may hold a previous contact's id. Paging state and the list are cleared before
        // reloading, so the first response replaces rather than appends.
        super.onNewIntent(intent);
        if (intent.hasExtra("contact") && intent.getSerializableExtra("contact") instanceof Contact) {
            contact = (Contact) intent.getSerializableExtra("contact");
            title = contact.getScreenName() + getString(R.string.is_photo_album);
            userId = contact.getId();
        } else {
            contact = Common.getInstance().getCurrentUser();
            title = getString(R.string.my_photo_album);
            userId = 0;
        }
        titleView.setText(title);
        currentPage = FIRST_PAGE;
        requestPage = FIRST_PAGE;
        noMoreData = false;
        footprints.clear();
        adapter.notifyDataSetChanged();
        refreshHeader();
        loadFootprints(currentPage);
    }
}
