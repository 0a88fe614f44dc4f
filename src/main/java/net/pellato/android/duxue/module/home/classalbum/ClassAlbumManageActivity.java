/*
 * Shows the photos of one album page by page, with pull-to-refresh, loading more at the list's
 * end, uploading, editing the album's information and selecting photos to delete. onCreate needs
 * an "album" extra and a positive class id, taken from "class_id" or from the album, or it
 * finishes at once. The refresh, scroll, delete and event paths share currentPage, noMoreData and
 * loading, while loadSerial makes sure only the callbacks of the newest request apply. After a
 * delete that removes at least one photo it lowers the album's photo count, pushes it to the live
 * ClassAlbumActivity if one exists, and reloads the first page. A status-3 upload event for this
 * album also reloads the first page.
 */
package net.pellato.android.duxue.module.home.classalbum;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.ClassAlbum;
import net.pellato.android.duxue.entity.request.ApiAlbumsDetailRequest;
import net.pellato.android.duxue.entity.request.ApiAlbumsPhotosDeleteRequest;
import net.pellato.android.duxue.entity.response.ApiAlbumsClassResponse;
import net.pellato.android.duxue.entity.response.ApiAlbumsDetailResponse;
import net.pellato.android.duxue.entity.response.ApiAlbumsPhotosDeleteResponse;
import net.pellato.android.duxue.module.home.classalbum.adapter.ClassAlbumManagerAdapter;

public class ClassAlbumManageActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ClassAlbumManageActivity.class.getSimpleName();

    private static ClassAlbumManageActivity instance;

    private ApiAlbumsClassResponse.Album album;
    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;
    private ClassAlbumManagerAdapter adapter;
    private TextView titleView;
    private TextView rightTextView;
    private View deleteBar;
    private View deleteDivider;
    private TextView onlyDeleteYoursView;

    private boolean selectionMode = false;
    private boolean noMoreData;
    private boolean loading;
    private int classId;
    /**
     * currentPage holds the next page to request. It starts at firstPage and moves forward only
     * after a network response that carries details.
     */
    private int pageSize = 20;
    private int firstPage = 1;
    private int currentPage = firstPage;
    /**
     * Goes up by one on every loadPhotos call, and each callback compares it with the value it
     * captured. For example, if a refresh starts while page 2 is loading, the page-2 request holds
     * 1 and the refresh holds 2, so the page-2 answer is ignored.
     */
    private int loadSerial;

    private final static int CREATE_ALBUM_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_album_management);
        Intent intent = getIntent();
        if (intent.hasExtra("album")) {
            album = (ApiAlbumsClassResponse.Album) getIntent().getSerializableExtra("album");
        } else {
            Toast.makeText(this, R.string.get_parameter_fail, Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps initViews, which reads album.getTitle, from running without an
            // album.
            return;
        }
        if (intent.hasExtra("class_id")) {
            classId = getIntent().getIntExtra("class_id", 0);
        } else {
            // Without a "class_id" extra the class id comes from the album itself. A value of 0 or
            // less is rejected by the check that follows.
            classId = album.getClassId();
        }
        if (classId <= 0) {
            Toast.makeText(this, R.string.get_parameter_fail, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initViews();
        // The menu action is shown only to user type 1, and never for the album with id 1.
        if (Common.getInstance().getCurrentUserType() == 1 && album.getId() != 1) {
            rightTextView.setVisibility(View.VISIBLE);
        } else {
            rightTextView.setVisibility(View.GONE);
        }
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.lv);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        rightTextView = (TextView) findViewById(R.id.tv_top_bar_right);
        rightTextView.setOnClickListener(this);

        deleteBar = findViewById(R.id.ll_delete_view);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        onlyDeleteYoursView = (TextView) findViewById(R.id.tv_only_delete_yours);
        onlyDeleteYoursView.setText("*" + getString(R.string.only_delete_yours));
        titleView.setText(album.getTitle());
        deleteDivider = findViewById(R.id.v_delete);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        TypedValue typedValue = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor);
        int colorRes = typedValue.resourceId;
        refreshLayout.setColorSchemeResources(colorRes);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull made during a load is ignored. The spinner then stays until that load's
                // onFinish turns it off.
                if (!loading) {
                    currentPage = firstPage;
                    loadPhotos();
                }
            }
        });
        adapter = new ClassAlbumManagerAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Needs a non-empty list, so an empty first page does not keep starting new loads.
                // loading is set here, before onStart runs, so repeated visibility callbacks
                // cannot start a second request.
                if (!noMoreData && adapter.getCount() > 0 && !loading) {
                    loading = true;
                    loadPhotos();
                }
            }
        });
        // The dialog closes on the first cached page or in onFinish, whichever comes first.
        ProgressDialog.getInstance().show(this, R.string.getting_data);
        loadPhotos();
    }

    private void loadPhotos() {
        final int serial = ++loadSerial;
        ApiAlbumsDetailRequest request = new ApiAlbumsDetailRequest(album.getId(), classId, currentPage, pageSize, new ResponseAdapter<ApiAlbumsDetailResponse>() {
            @Override
            public void onStart() {
                loading = true;
            }

            @Override
            public void onCacheResponse(ApiAlbumsDetailResponse response) {
                if (serial != loadSerial) {
                    return;
                }
                if (response != null && response.getAlbumDetails() != null) {
                    // Cached data is used only for the first page. Later pages are appended only
                    // from network answers, which avoids appending the same page twice.
                    if (currentPage == firstPage) {
                        ProgressDialog.getInstance().dismiss();
                        adapter.setData(response.getAlbumDetails());
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onResponse(ApiAlbumsDetailResponse response) {
                if (serial != loadSerial) {
                    return;
                }
                if (response != null && response.getAlbumDetails() != null) {
                    ProgressDialog.getInstance().dismiss();
                    if (currentPage == firstPage) {
                        adapter.setData(response.getAlbumDetails());
                    } else {
                        adapter.appendData(response.getAlbumDetails());
                    }
                    // A page shorter than pageSize marks the end. With 20 per page, 20 items keep
                    // loading on, while 7 items stop it. An album with exactly 20 photos needs one
                    // more request, which returns fewer and sets the flag.
                    if (response.getAlbumDetails().size() < pageSize) {
                        noMoreData = true;
                    } else {
                        noMoreData = false;
                    }
                    // Advanced only after a successful answer, so a failed request asks for the
                    // same page again next time.
                    currentPage++;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
                // The dialog and spinner close for any finished request, but only the newest
                // request clears loading. A stale request finishing cannot reopen paging while a
                // newer one is running.
                if (serial == loadSerial) {
                    loading = false;
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                showMoreMenu();
                break;
            case R.id.tv_cancel:
                deleteDivider.setVisibility(View.GONE);
                selectionMode = false;
                adapter.setEditMode(selectionMode);
                adapter.notifyDataSetChanged();
                rightTextView.setVisibility(View.VISIBLE);
                deleteBar.setVisibility(View.GONE);
                break;
            case R.id.tv_delete:
                // Collects the ids of checked photos across all groups into one comma-separated
                // string. For example, ids 5 and 9 give "5,9,", and the substring call below trims
                // the last comma to "5,9".
                String ids = "";
                for (ArrayList<ApiAlbumsDetailResponse.AlbumDetail> group : adapter.getGroups()) {
                    for (ApiAlbumsDetailResponse.AlbumDetail detail : group) {
                        if (detail.isCheck()) {
                            ids += detail.getId() + ",";
                        }
                    }
                }
                // An empty string means no photo was checked.
                if ("".equals(ids)) {
                    showToastResource(R.string.please_choose_delete_photo);
                } else {
                    showDeleteConfirm(ids.substring(0, ids.length() - 1));
                }
                break;
            default:
                break;
        }
    }

    private void showDeleteConfirm(final String photoIds) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.are_you_want_delete);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePhotos(photoIds);
            }
        });
        builder.create().show();
    }

    private void deletePhotos(final String photoIds) {
        ProgressDialog.getInstance().show(this, R.string.deleting);
        ApiAlbumsPhotosDeleteRequest request = new ApiAlbumsPhotosDeleteRequest(album.getId(), photoIds,
                new ResponseAdapter<ApiAlbumsPhotosDeleteResponse>() {
                    @Override
                    public void onResponse(ApiAlbumsPhotosDeleteResponse response) {
                        if (response != null) {
                            if (response.getFailures().length == 0) {
                                showToastResource(R.string.delete_success);
                            } else {
                                showToastText(response.getFailures().length + getString(R.string.pic) + getString(R.string.for_delete_failed));
                            }
                            // The number deleted is the number requested minus the failures. For
                            // example, with 3 ids and 1 failure the photo count drops by 2 and the
                            // list reloads. If every id failed, the count and the list stay as
                            // they are.
                            if (response.getFailures().length != photoIds.split(",").length) {
                                album.setPhotos(album.getPhotos() - (photoIds.split(",").length - response.getFailures().length));
                                // The list screen is patched only while a browse-mode
                                // ClassAlbumActivity exists, because getInstance is null
                                // otherwise.
                                if (ClassAlbumActivity.getInstance() != null) {
                                    ClassAlbumActivity.getInstance().updateAlbum(album);
                                }
                                currentPage = firstPage;
                                loadPhotos();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        ProgressDialog.getInstance().dismiss();
                    }
                });
        VolleyUtil.addRequest(request, TAG);
    }

    private void showMoreMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(getResources().getStringArray(R.array.class_album_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.d(TAG + "which:" + which, new Object[0]);
                // which is the index into R.array.class_album_dialog, so the cases must follow the
                // order of that array. Any index not listed does nothing.
                switch (which) {
                    case 0: // 上传照片
                        Bundle bundle = new Bundle();
                        bundle.putInt("class_id", classId);
                        bundle.putSerializable("album", album);
                        startActivityWithExtras(UpLoadPhotoActivity.class, bundle);
                        break;
                    case 1: // 编辑相册信息
                        Bundle bundleCreateAlbum = new Bundle();
                        bundleCreateAlbum.putSerializable("album", album);
                        startActivityForResultWithExtras(CreateClassAlbumActivity.class, bundleCreateAlbum, CREATE_ALBUM_REQUEST);
                        break;
                    case 2: // 删除照片
                        // Entering selection mode hides the menu action and shows the delete bar.
                        // The tv_cancel branch in onClick undoes all three view changes.
                        selectionMode = true;
                        adapter.setEditMode(selectionMode);
                        adapter.notifyDataSetChanged();
                        deleteDivider.setVisibility(View.VISIBLE);
                        deleteBar.setVisibility(View.VISIBLE);
                        rightTextView.setVisibility(View.GONE);
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                case CREATE_ALBUM_REQUEST:
                    // A missing "type" extra counts as 1, which does nothing. A value of 2
                    // replaces the album held here and its title, and 3 closes this screen.
                    if (data.getIntExtra("type", 1) == 2) {
                        album = (ApiAlbumsClassResponse.Album) data.getSerializableExtra("album");
                        titleView.setText(album.getTitle());
                    } else if (data.getIntExtra("type", 1) == 3) {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(ClassAlbum album) {
        // Reacts only to events for the current user that carry an album whose id equals this
        // screen's album id.
        if (album != null && album.getUid() == Common.getInstance().getCurrentUserId() && album.getAlbum() != null
                && album.getAlbum().getId() == this.album.getId()) {
            switch (album.getStatus()) {
                case 3:
                    // Restarting from the first page makes onResponse call setData, so the new
                    // photos replace the list instead of being appended.
                    currentPage = firstPage;
                    loadPhotos();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the register call at the end of onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
