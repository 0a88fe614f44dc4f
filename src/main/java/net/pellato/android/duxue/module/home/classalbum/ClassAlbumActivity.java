/*
 * Shows the albums of one class, fetched with a Volley request and reloaded by pull-to-refresh,
 * and works either as a browser or as a picker depending on the boolean "choose" extra. In picker
 * mode a tapped album, or one created through CreateClassAlbumActivity, is handed back to the
 * caller as the result and the screen closes. In browse mode a tap opens ClassAlbumManageActivity.
 * Browse mode also publishes the activity through a static instance, subscribes to EventBus upload
 * events and keeps an upload-status icon in step with a per-user cache of upload tasks. Other
 * screens reach that instance to edit the shared albums list in place through updateAlbum, delete
 * and addAlbum, and each of these ends with an adapter refresh.
 */
package net.pellato.android.duxue.module.home.classalbum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.ClassAlbum;
import net.pellato.android.duxue.entity.request.ApiAlbumsClassRequest;
import net.pellato.android.duxue.entity.response.ApiAlbumsClassResponse;
import net.pellato.android.duxue.module.home.classalbum.adapter.ClassAlbumAdapter;

public class ClassAlbumActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ClassAlbumActivity.class.getSimpleName();

    /**
     * Set only in browse mode and cleared in onDestroy. getInstance therefore returns null
     * whenever no browse-mode screen exists, even if a picker-mode screen is open.
     */
    private static ClassAlbumActivity instance;

    public static final int CREATE_ALBUM_REQUEST = 1;

    private ListView listView;
    /**
     * The adapter is given this exact list object, and every change is made by mutating it and
     * then calling notifyDataSetChanged. Reassigning the field would leave the adapter showing the
     * old list.
     */
    private List<ApiAlbumsClassResponse.Album> albums = new ArrayList<>();
    private ClassAlbumAdapter adapter;
    private int classId;
    private boolean chooseMode;
    private SwipeRefreshLayout refreshLayout;
    private ImageView rightImageView;
    private TextView rightTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_album);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        rightImageView = (ImageView) findViewById(R.id.iv_top_bar_right);
        listView = (ListView) findViewById(R.id.lv);
        rightTextView = (TextView) findViewById(R.id.tv_top_bar_right);
        rightTextView.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Takes the resource id behind the theme's highlightedTextColor attribute, so the refresh
        // spinner color follows the active theme.
        TypedValue typedValue = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor);
        int colorRes = typedValue.resourceId;
        refreshLayout.setColorSchemeResources(colorRes);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAlbums();
            }
        });
        adapter = new ClassAlbumAdapter(this, albums);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApiAlbumsClassResponse.Album album = adapter.getAlbum(position);
                if (chooseMode) { // 选择模式
                    // In picker mode the album with id 1 is refused with a toast and the screen
                    // stays open. Every other album ends the picker with RESULT_OK.
                    if (album.getId() == 1) { // 默认相册
                        showToastResource(R.string.can_not_upload_photo_in_default_album);
                    } else {
                        Intent intent = new Intent();
                        // The caller reads the chosen album back from the result intent under the
                        // key "album".
                        intent.putExtra("album", album);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("album", album);
                    bundle.putInt("class_id", classId);
                    startActivityWithExtras(ClassAlbumManageActivity.class, bundle);
                }
            }
        });
        // Falls back to the current class held by Common when the caller passes no "class_id"
        // extra. It must be read before the loadAlbums call at the end of this method, because the
        // request is built from classId.
        classId = getIntent().getIntExtra("class_id", Common.getInstance().getCurrentClassId());
        chooseMode = getIntent().getBooleanExtra("choose", false);
        if (chooseMode) {
            rightTextView.setText(R.string.new_create);
            rightImageView.setVisibility(View.GONE);
        } else {
            rightTextView.setText(R.string.upload);
            // The back-reference, the icon listener and the EventBus registration exist only in
            // browse mode. onDestroy tests the same chooseMode flag before it unregisters, so the
            // two conditions must stay in step.
            rightImageView.setOnClickListener(this);
            instance = this;
            EventBus.getDefault().register(this);
            updateUploadIcon();
        }
        // The upload or create action appears only when the current user type is 1. For any other
        // type this TextView stays hidden in both modes.
        if (Common.getInstance().getCurrentUserType() == 1) {
            rightTextView.setVisibility(View.VISIBLE);
        } else {
            rightTextView.setVisibility(View.GONE);
        }
        loadAlbums();
    }

    /**
     * Shows the spinner and sends one album request tagged with TAG. A cached answer and the
     * network answer both replace the whole list through onResponse. A null response, or one
     * without albums, leaves the list empty rather than keeping the old entries.
     */
    private void loadAlbums() {
        refreshLayout.setRefreshing(true);
        ApiAlbumsClassRequest request = new ApiAlbumsClassRequest(classId, new ResponseAdapter<ApiAlbumsClassResponse>() {
            @Override
            public void onCacheResponse(ApiAlbumsClassResponse response) {
                // Cached data is shown at once, and the network answer that follows clears and
                // refills the same list, so only one copy of each album remains.
                onResponse(response);
            }

            @Override
            public void onResponse(ApiAlbumsClassResponse response) {
                albums.clear();
                if (response != null && response.getAlbums() != null) {
                    albums.addAll(response.getAlbums());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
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
                Bundle bundle = new Bundle();
                bundle.putInt("class_id", classId);
                if (!chooseMode) { // 非选择模式
                    startActivityWithExtras(UpLoadPhotoActivity.class, bundle);
                } else { // 选择模式
                    // The new album comes back through onActivityResult under CREATE_ALBUM_REQUEST
                    // and is then passed straight to this picker's own caller.
                    startActivityForResultWithExtras(CreateClassAlbumActivity.class, bundle, CREATE_ALBUM_REQUEST);
                }
                break;
            case R.id.iv_top_bar_right:
                startActivityOfClass(UploadingListActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-null data for CREATE_ALBUM_REQUEST is forwarded unchanged and closes the picker,
        // whatever the resultCode. Null data leaves the screen open.
        if (data != null) {
            switch (requestCode) {
                case CREATE_ALBUM_REQUEST:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (!chooseMode) {
            instance = null;
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public static ClassAlbumActivity getInstance() {
        return instance;
    }

    /**
     * Copies the fields into the entry whose id matches instead of swapping in the new object, so
     * the adapter's references stay valid. When no id matches, nothing changes but the adapter is
     * still notified.
     */
    public void updateAlbum(ApiAlbumsClassResponse.Album album) {
        for (ApiAlbumsClassResponse.Album existing : albums) {
            if (existing.getId() == album.getId()) {
                existing.setDescription(album.getDescription());
                existing.setTitle(album.getTitle());
                existing.setPhotos(album.getPhotos());
                existing.setCover(album.getCover());
                existing.setUid(album.getUid());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void delete(ApiAlbumsClassResponse.Album album) {
        for (ApiAlbumsClassResponse.Album existing : albums) {
            if (existing.getId() == album.getId()) {
                // Removing during a for-each loop works here only because break follows at once.
                // Going on with the loop after remove would throw ConcurrentModificationException.
                albums.remove(existing);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void addAlbum(ApiAlbumsClassResponse.Album album) {
        // A new album goes to index 0, so it shows at the top until the next reload restores the
        // server's order.
        albums.add(0, album);
        adapter.notifyDataSetChanged();
    }

    // 获取缓存的相册结构
    private ArrayList<ClassAlbum> loadCachedAlbums() {
        // Loads the upload tasks cached under "class_album_" plus the current user id. It drops
        // entries with status 3 and gives status 2 to each remaining entry whose uuid is absent
        // from PostAlbumPhotoTask.getUploadingUuids. It then saves the pruned list back under the
        // same key and returns it, so every caller also rewrites the cache.
        Logger.d("getFailedList() start", new Object[0]);
        // Holds the ClassAlbum.class lock for the whole load, prune and save, so other code that
        // locks the same object cannot change the cache in the middle of it.
        synchronized (ClassAlbum.class) {
            Logger.d("cache: " + PreferencesUtil.getString("class_album_" + Common.getInstance().getCurrentUserId()), new Object[0]);
            ArrayList<ClassAlbum> cacheList = CacheUtil.loadList("class_album_" + Common.getInstance().getCurrentUserId(), ClassAlbum.class);
            // An absent or empty cache gives back a new empty list, and the save is skipped.
            if (cacheList == null || cacheList.isEmpty()) {
                cacheList = new ArrayList<>();
            } else {
                Logger.d("cacheList.size(): " + cacheList.size(), new Object[0]);
                // Walks backwards so remove(i) never shifts an entry not yet visited. With three
                // entries, removing index 2 leaves indices 0 and 1 where they were.
                for (int i = cacheList.size() - 1; i >= 0; i--) {
                    ClassAlbum album = cacheList.get(i);
                    //逐项遍历查看缓存中的项是否在正在上传的列表中
                    boolean uploading = false;
                    for(String uuid : PostAlbumPhotoTask.getUploadingUuids()){
                        if(album.getUuid().equals(uuid)){
                            //说明该项在正在上传中
                            uploading = true;
                            break;
                        }
                    }
                    if (album.getStatus() == 3) {
                        cacheList.remove(i);
                    } else if(!uploading){
                        //如果当前任务项不在正在上传中,则将该项设置为失败
                        album.setStatus(2);
                    }
                }
                CacheUtil.saveList("class_album_" + Common.getInstance().getCurrentUserId(), cacheList);
            }
            Logger.d("2 cacheList.size(): " + cacheList.size(), new Object[0]);
            return cacheList;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(ClassAlbum classAlbum) {
        // Null events and events for other users are ignored. For the current user the icon is
        // recalculated whatever the status, and only status 3 with an attached album merges that
        // album into the list.
        if (classAlbum != null && classAlbum.getUid() == Common.getInstance().getCurrentUserId()) {
            updateUploadIcon();
            switch (classAlbum.getStatus()) {
                case 3:
                    if (classAlbum.getAlbum() != null) {
                        updateAlbum(classAlbum.getAlbum());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * After pruning the cache it hides the icon when no tasks are left. It shows the failure icon
     * if at least one task has status 2, and the list icon otherwise.
     */
    private void updateUploadIcon() {
        List<ClassAlbum> cacheList = loadCachedAlbums();
        if (!cacheList.isEmpty()) {
            boolean isThereAnyFailItem = false;
            for (ClassAlbum classAlbum : cacheList) {
                if (classAlbum.getStatus() == 2) {
                    isThereAnyFailItem = true;
                    break;
                }
            }
            if (isThereAnyFailItem) {
                rightImageView.setImageResource(R.drawable.ic_upload_failure_photo);
                rightImageView.setVisibility(View.VISIBLE);
            } else {
                rightImageView.setImageResource(R.drawable.ic_upload_list_photo);
                rightImageView.setVisibility(View.VISIBLE);
            }
        } else {
            rightImageView.setVisibility(View.GONE);
        }
    }
}
