/*
 * Shows the current user's pending album uploads, read from a cache keyed "class_album_" plus the
 * user id. On load, finished entries (status 3) are dropped and entries whose uuid is not in
 * PostAlbumPhotoTask's uploading set get status 2, and the cleaned list is saved back. EventBus
 * ClassAlbum events keep the rows current while the activity is registered, between initData and
 * onDestroy. Reads and writes of the cache are done while holding the ClassAlbum.class lock, which
 * the cancel path also takes.
 */
package net.pellato.android.duxue.module.home.classalbum;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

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
import net.pellato.android.duxue.entity.bean.ClassAlbum;
import net.pellato.android.duxue.module.home.classalbum.adapter.UploadingListAdapter;

public class UploadingListActivity extends BaseActivity implements View.OnClickListener, UploadingListAdapter.OnViewsClickListener {

    private static final String TAG = UploadingListActivity.class.getSimpleName();

    private SwipeRefreshLayout swipeContainer;
    private ListView listView;
    private UploadingListAdapter adapter;
    private int classId;
    /**
     * The same list is handed to the adapter; it is replaced by the cached list before the adapter
     * is built.
     */
    private List<ClassAlbum> albums = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploading_list);

        initViews();
    }

    private void initViews(){

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        listView = (ListView) findViewById(R.id.lv_list);

        TypedValue tv = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor);
        swipeContainer.setColorSchemeResources(tv.resourceId);

        // Falls back to the current class when the intent has no "class_id".
        classId = getIntent().getIntExtra("class_id", Common.getInstance().getCurrentClassId());

        initData();
    }

    private void initData(){

        albums = loadCachedAlbums();

        adapter = new UploadingListAdapter(this, albums, this);
        listView.setAdapter(adapter);
        EventBus.getDefault().register(this);
    }

    /**
     * Returns an empty list when the cache is missing or empty and writes nothing back in that
     * case.
     */
    private ArrayList<ClassAlbum> loadCachedAlbums(){
        Logger.d("getFailedList() start");

        synchronized (ClassAlbum.class) {

            Logger.d("cache: " + PreferencesUtil.getString("class_album_" + Common.getInstance().getCurrentUserId()));
            ArrayList<ClassAlbum> cacheList = CacheUtil.loadList("class_album_" + Common.getInstance().getCurrentUserId(), ClassAlbum.class);

            if(cacheList == null
                    || cacheList.isEmpty()){
                cacheList = new ArrayList<>();
            } else{
                Logger.d("cacheList.size(): " + cacheList.size());
                // Iterates backwards so that removing finished entries does not shift the entries
                // still to be visited.
                for (int i = cacheList.size() - 1; i >= 0; i--){
                    ClassAlbum classAlbum = cacheList.get(i);
                    boolean uploading = false;
                    for (String uuid : PostAlbumPhotoTask.getUploadingUuids()){
                        if (classAlbum.getUuid().equals(uuid)){
                            uploading = true;
                            break;
                        }
                    }

                    if(classAlbum.getStatus() == 3){    // 已经完成了
                        cacheList.remove(i);
                    } else if (! uploading){
                        // An entry still listed but absent from the uploading uuid set is marked
                        // status 2, which the event handler treats the same as status 1 for
                        // listing.
                        classAlbum.setStatus(2);
                    }

                }
                CacheUtil.saveList("class_album_" + Common.getInstance().getCurrentUserId(), cacheList);
            }

            Logger.d("2 cacheList.size(): " + cacheList.size());

            return cacheList;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.iv_top_bar_back:

                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCancel(int position, ClassAlbum classAlbum) {
        // This removes the entry from the screen, the per-user cache and the uploading uuid set.
        // The posted event also reaches this activity while the row is still listed, so it only
        // updates that row before the row is removed.

        // 删除缓存
        synchronized (ClassAlbum.class) {

            ArrayList<ClassAlbum> cacheList = CacheUtil
                    .loadList(
                            "class_album_" + Common.getInstance().getCurrentUserId(),
                            ClassAlbum.class);

            if (null != cacheList && !cacheList.isEmpty()) {
                for (int i = cacheList.size() - 1; i >= 0; i--) {
                    // Entries match by uuid; only the first match is removed, and the cache is
                    // saved only when one is found.
                    if (cacheList.get(i).getUuid().equals(classAlbum.getUuid())) {
                        cacheList.remove(i);
                        CacheUtil.saveList("class_album_" + Common.getInstance().getCurrentUserId(), cacheList);
                        break;
                    }
                }
            }
        }

        PostAlbumPhotoTask.getUploadingUuids().remove(classAlbum.getUuid());
        EventBus.getDefault().post(classAlbum);

        // The position comes from the adapter row, so it indexes albums directly.
        albums.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRetry(int position, ClassAlbum classAlbum) {
        // The same entry, uuid included, is uploaded again, so any later event with that uuid
        // updates the existing row rather than adding a new one.
        PostAlbumPhotoTask task = new PostAlbumPhotoTask();
        task.upload(classAlbum);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(ClassAlbum classAlbum){
        // Events for other users are ignored, because the cache and the list are per user.
        if(classAlbum == null){
            return;
        }

        if (classAlbum.getUid() != Common.getInstance().getCurrentUserId()){
            return;
        }

        // With an empty list, only status 1 or 2 events add a row; anything else is ignored.
        if (albums.isEmpty()){

            switch (classAlbum.getStatus()){

                case 1:
                case 2:
                    albums.add(classAlbum);
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }

        }
        else{
            boolean found = false;
            // Every row with the event's uuid is replaced for status 1 or 2 or removed for status
            // 3; other statuses leave it unchanged.
            for (int i = albums.size() - 1; i >= 0; i--){
                if (albums.get(i).getUuid().equals(classAlbum.getUuid())){
                    found = true;
                    switch (classAlbum.getStatus()){

                        case 1:
                        case 2:
                            albums.set(i, classAlbum);
                            break;

                        case 3:
                            albums.remove(i);
                            break;

                        default:
                            break;
                    }
                }
            }

            // An unseen uuid with status 1 or 2 is appended as a new row.
            if (!found && (classAlbum.getStatus() == 1 || classAlbum.getStatus() == 2)){
                albums.add(classAlbum);
            }

            adapter.notifyDataSetChanged();
        }
    }
}
