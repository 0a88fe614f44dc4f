/*
 * Shows one student's growth-file footprints in a paged list and lets the current user add, edit
 * or delete their own entries. onCreate builds the list and its footer, reads the student id from
 * the intent and requests page 1. Later pages are requested when the last row becomes visible,
 * gated by the shared fields loading, requestPage, lastLoadedPage and noMoreData. Long-pressing a
 * row opens an edit/delete dialog: delete calls the server directly, and edit opens a child screen
 * whose result replaces the row. The activity is registered with EventBus from onCreate to
 * onDestroy, and GrowFileEvent types 1 (added), 2 (edited) and 3 (deleted) are applied to the same
 * list the adapter shows, including events this screen posts itself.
 */
package net.pellato.android.duxue.module.mine.growthfile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Iterator;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.request.ApiStudentFootPrints;
import net.pellato.android.duxue.entity.request.UsersDestroyStudentFootprintRequest;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse;
import net.pellato.android.duxue.module.mine.growthfile.adapter.ManageGrowthFileListAdapter;
import net.pellato.android.duxue.module.mine.growthfile.bean.GrowFileEvent;

/**
 * 成长档案列表
 */
public class ManageGrowthFileActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = ManageGrowthFileActivity.class.getSimpleName();

    /**
     * A page with fewer than this many items is taken as the last page.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Page numbering starts at 1, and a response for this page replaces the list contents instead
     * of appending to them.
     */
    private static final int FIRST_PAGE = 1;


    private LoadMoreListView listView;
    /**
     * Backing list handed to the adapter in initData; it is only changed in place and each change
     * is followed by notifyDataSetChanged.
     */
    private ArrayList<UsersPublicTimeLineResponse.Footprint> footprints;
    private ManageGrowthFileListAdapter adapter;
    /**
     * Last page whose response was applied; the next scroll request asks for this plus one, so
     * after pages 1 and 2 have loaded, reaching the bottom requests page 3.
     */
    private int lastLoadedPage = 1;
    /**
     * Page of the request in flight; the response listener reads it to decide whether to clear the
     * list and what to record as lastLoadedPage.
     */
    private int requestPage = FIRST_PAGE;
    /**
     * Set once a short or null page arrives and never reset here, so paging stops for the life of
     * the screen.
     */
    private boolean noMoreData = false;
    private View footerView;
    private TextView loadingMoreText;
    private ProgressBar loadingProgress;
    /**
     * True while a page request is outstanding, so repeated last-item callbacks do not start
     * duplicate requests.
     */
    private boolean loading = false;
    /**
     * Zero means no student was passed in the intent.
     */
    private int studentId = 0;
    private String studentName;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_manage_growth_file);
        initViews();
        initData();
        // Registered after the list and adapter exist, because event handling writes to both; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        ((ImageView)findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        listView = (LoadMoreListView) findViewById(R.id.ptrlv_growth_file);
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Once the data has run out, the footer shows the no-more text without a spinner,
                // and no request is made.
                if(noMoreData){
                    loadingMoreText.setText(R.string.no_more);
                    loadingProgress.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                } else if(footprints.size() > 0){
                    footerView.setVisibility(View.VISIBLE);
                    if(!loading){
                        loading = true;
                        // requestPage is set before the call because the response listener uses it
                        // to tell which page arrived.
                        requestPage = lastLoadedPage + 1;
                        loadPage(requestPage);
                    }
                }
            }
        });

        // Inflated with the list as parent but not attached, so the footer gets the list's layout
        // params; it is attached by addFooterView below.
        footerView = getLayoutInflater().inflate(R.layout.view_lv_footer_vertical, listView, false);
        loadingMoreText = (TextView) footerView.findViewById(R.id.tv_loading_more);
        loadingProgress = (ProgressBar) footerView.findViewById(R.id.pb_loading_more);

        // The footer is added as not selectable and before initData sets the adapter, which older
        // Android list views require.
        listView.addFooterView(footerView, null, false);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into footprints, which holds because
                // no header views are added to this list.
                final UsersPublicTimeLineResponse.Footprint footprint = footprints.get(position);
                // A photo path that does not start with "http" is treated as still uploading, so
                // the options dialog is withheld and a toast is shown instead.
                if (footprint.getAttachments() != null && footprint.getAttachments().size() > 0) {
                    for (ImageAttachment photo : footprint.getAttachments()) {
                        if (!photo.getPhoto().startsWith("http")) {
                            Toast.makeText(ManageGrowthFileActivity.this, R.string.uploading_pic, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
                showOptionsDialog(footprint);
                return false;
            }
        });
    }

    private void initData(){
        Intent intent = getIntent();
        // An id of 0 counts as missing: the screen shows a toast and finishes. The name is
        // optional and stays null when absent.
        if(intent.getIntExtra("student_id" , 0) != 0){
            studentId = intent.getIntExtra("student_id",0);
            if(intent.hasExtra("student_name")){
                studentName = intent.getStringExtra("student_name");
            }
        } else {
            Toast.makeText(this, R.string.get_parameter_fail, Toast.LENGTH_SHORT).show();
            finish();
        }

        footprints = new ArrayList<UsersPublicTimeLineResponse.Footprint>();
        adapter = new ManageGrowthFileListAdapter(this, footprints);
        listView.setAdapter(adapter);

        // loading is raised before the first request so that last-item callbacks during the
        // initial load do not fire a second one.
        loading = true;
        loadPage(requestPage);
    }

    private void loadPage(int page){
        // Each page gets a fresh listener; caching is turned off, and the request is tagged with
        // TAG through VolleyUtil.
        ApiStudentFootPrints footPrints = new ApiStudentFootPrints(studentId,page,PAGE_SIZE,new UsersMeTimeLineResponseListener());
        footPrints.setShouldCache(false);
        VolleyUtil.addRequest(footPrints, TAG);
    }

    @Override
    public void onClick(View v) {
        // Back goes through onBackPressed so the caller still gets RESULT_OK. Both add buttons
        // open the add screen with an empty uri list and this student's id and name.
        switch (v.getId()){
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            case R.id.ll_add:
            case R.id.iv_top_bar_right:
                Intent intent = new Intent(this, AddGrowthFileActivity.class);
                intent.putExtra("uris", new ArrayList<Uri>());
                intent.putExtra("student_id", studentId);
                intent.putExtra("student_name",studentName);
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_3);
                break;
        }
    }

    /**
     * Edit and delete are both allowed only when the current user id equals the footprint's uid;
     * otherwise a toast is shown and the dialog closes.
     */
    public void showOptionsDialog(final UsersPublicTimeLineResponse.Footprint footprint) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dlg_manage_growth_file, null);
        TextView editView = (TextView) view.findViewById(R.id.tv_edit);
        TextView deleteView = (TextView) view.findViewById(R.id.tv_delete);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Common.getInstance().getCurrentUserId() != footprint.getUid()){
                    Toast.makeText(ManageGrowthFileActivity.this,R.string.you_do_not_have_permission_edit,Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }else{
                    // Passing the footprint makes the add screen act as an editor; its result
                    // comes back under REQUEST_CODE_24 and is handled in onActivityResult.
                    Intent intent = new Intent(ManageGrowthFileActivity.this, AddGrowthFileActivity.class);
                    intent.putExtra("uris", new ArrayList<Uri>());
                    intent.putExtra("student_id", studentId);
                    intent.putExtra("student_name",studentName);
                    intent.putExtra("footprint", footprint);
                    startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_24);
                    dialog.dismiss();
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Common.getInstance().getCurrentUserId() != footprint.getUid()){
                    Toast.makeText(ManageGrowthFileActivity.this,R.string.you_do_not_have_permission_delete,Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }else{
                    showDeleteConfirmDialog(footprint);
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
    /**
     * Sends a delete request for the footprint's server id. The row is removed only after the
     * server reports success.
     */
    private void deleteFootprint(final UsersPublicTimeLineResponse.Footprint footprint) {
        UsersDestroyStudentFootprintRequest request = new UsersDestroyStudentFootprintRequest(footprint.getId(),
                new ResponseListener<ResultResponse>() {
                    @Override
                    public void onResponse(ResultResponse resultResponse) {
                        if (resultResponse != null && resultResponse.isStatus()) {
                            // Removes by object, so the same instance the dialog was opened for is
                            // taken out.
                            footprints.remove(footprint);
                            adapter.notifyDataSetChanged();

                            // 3: deleted
                            EventBus.getDefault().post(new GrowFileEvent(footprint, 3));
                            // Toasts use the application context, so they can still appear if this
                            // activity has finished before the reply arrives.
                            Toast.makeText(MyApplication.getInstance(), R.string.grow_delete_success, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(MyApplication.getInstance(), R.string.grow_delete_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A non-empty message from the server's error body is shown in preference
                        // to the generic network error.
                        if (volleyError instanceof CustomError) {
                            CustomError cusVolleyError = (CustomError) volleyError;
                            if (cusVolleyError != null && cusVolleyError.getResponse() != null && cusVolleyError.getResponse().getError() != null
                                    && !TextUtils.isEmpty(cusVolleyError.getResponse().getError().getError())) {
                                Toast.makeText(MyApplication.getInstance(), cusVolleyError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCacheResponse(ResultResponse resultResponse) {
                        LogUtil.error(TAG, "onCacheResponse: " + resultResponse);
                    }

                    @Override
                    public void onStart() {
                        // A shared progress dialog covers the request from onStart until onFinish
                        // dismisses it.
                        ProgressDialog.getInstance().show(ManageGrowthFileActivity.this, R.string.deleting);
                    }

                    @Override
                    public void onFinish() {
                        ProgressDialog.getInstance().dismiss();
                    }
                });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Asks for confirmation before deleting; the negative button does nothing beyond closing the
     * dialog.
     */
    private void showDeleteConfirmDialog(final UsersPublicTimeLineResponse.Footprint footprint) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.are_you_want_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFootprint(footprint);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }

    /**
     * Handles every page response, advancing the paging state and filling the shared list.
     */
    private class UsersMeTimeLineResponseListener implements ResponseListener<UsersPublicTimeLineResponse>{

        @Override
        public void onResponse(UsersPublicTimeLineResponse usersPublicTimeLineResponse) {
            if(usersPublicTimeLineResponse.getFootprints() != null){
                // With PAGE_SIZE 10, a page that returns 4 items sets noMoreData, so the next time
                // the end is reached the footer shows the no-more text.
                if(usersPublicTimeLineResponse.getFootprints().size() < PAGE_SIZE){
                    noMoreData = true;
                }

                // A response for page 1 replaces the list, so stale rows do not stay above fresh
                // ones.
                if(requestPage == FIRST_PAGE){
                    footprints.clear();
                }

                footprints.addAll(usersPublicTimeLineResponse.getFootprints());
                adapter.notifyDataSetChanged();
                // lastLoadedPage advances only when a list came back; a null list just ends
                // paging.
                lastLoadedPage = requestPage;
            } else {
                noMoreData = true;
            }
            // loading is cleared here on a response, and also in the error callback, so the
            // scroll listener can ask for a failed page again.
            loading = false;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // An error clears loading but leaves lastLoadedPage unchanged, so the next scroll to
            // the end asks for the same page again.
            loading = false;
            if(volleyError instanceof CustomError){
                CustomError cusVolleyError = (CustomError) volleyError;
                if (cusVolleyError != null && cusVolleyError.getResponse() != null && cusVolleyError.getResponse().getError() != null && !TextUtils.isEmpty(cusVolleyError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), cusVolleyError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCacheResponse(UsersPublicTimeLineResponse usersPublicTimeLineResponse) {
            LogUtil.error(TAG, "onCacheResponse: " + usersPublicTimeLineResponse);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the edit request code REQUEST_CODE_24 is handled here. The add screen started with
        // REQUEST_CODE_3 gets no result handling in this method.
        if (resultCode == RESULT_OK && requestCode == Constant.REQUEST_CODE.REQUEST_CODE_24) {
            // Only a result flagged "posted" that carries a non-null footprint is applied.
            if (data != null && data.getBooleanExtra("posted", false) && data.hasExtra("footprint")) {
                if (data.getSerializableExtra("footprint") != null) {
                    UsersPublicTimeLineResponse.Footprint  footprint = (UsersPublicTimeLineResponse.Footprint) data.getSerializableExtra("footprint");
                    // Rows are matched by server id and replaced in place, so the edited entry
                    // keeps its position in the list.
                    for(int i=0;i<footprints.size();i++){
                        if(footprints.get(i).getId() == footprint.getId()){
                            footprints.set(i,footprint);
                        }
                    }
                    adapter.notifyDataSetChanged();

                    // The edited footprint is handed to PostGrowthFileTask.saveFootprint before
                    // the edit event is posted.
                    PostGrowthFileTask task = new PostGrowthFileTask();
                    task.saveFootprint(footprint);
                    // 2: edited
                    EventBus.getDefault().post(new GrowFileEvent(footprint, 2));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK to the caller, whether or not anything changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it changes the adapter's list. Events without a footprint,
     * or for a different student, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(GrowFileEvent event) {
        UsersPublicTimeLineResponse.Footprint footprint = event.getFootprint();
        if (footprint == null) {
            return;
        }

        if (footprint.getStudentId() != studentId) return;

        switch (event.getType()) {
            case 1: // added

                // 不能重复
                if (!footprints.isEmpty()) {
                    Iterator<UsersPublicTimeLineResponse.Footprint> it = footprints.iterator();
                    while (it.hasNext()) {
                        UsersPublicTimeLineResponse.Footprint item = it.next();
                        if (TextUtils.equals(item.getUuid(), footprint.getUuid())) {
                            // Removing through the list instead of the iterator is followed at
                            // once by break, so the iterator is not advanced after the change.
                            footprints.remove(item);
                            break;
                        }
                    }
                }

                footprints.add(0, event.getFootprint());
                adapter.notifyDataSetChanged();

                break;

            case 2: // edited
                if (!footprints.isEmpty()) {
                    for (int i = 0; i < footprints.size(); i++) {
                        // Edits are matched by the event's footprint id, not by uuid, and only the
                        // first matching row is replaced.
                        if (footprints.get(i).getId() == event.getFootprintId()) {
                            footprints.set(i, event.getFootprint());
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case 3: // deleted
                // Deletes are matched by uuid; the break right after remove ends the for-each
                // before it can advance over the changed list.
                for (UsersPublicTimeLineResponse.Footprint f : footprints) {
                    if (footprint.getUuid().equals(f.getUuid())) {
                        footprints.remove(f);
                        break;
                    }
                }

                adapter.notifyDataSetChanged();
                break;
        }
    }
}
