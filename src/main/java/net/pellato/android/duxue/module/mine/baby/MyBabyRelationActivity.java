/*
 * Shows the guardians linked to one baby and lets the user refresh, delete, rename or add them;
 * the baby id comes from the "baby_id" intent extra, or 0 if it is absent. The field parents is
 * the one list shared with MyBabyRelationAdapter. loadParents and showParents refill it in place,
 * and delete, rename and the add result edit it directly, each followed by notifyDataSetChanged.
 * Row buttons go through dialogs: delete asks for confirmation before deleteParent runs, and the
 * other button opens the name dialog before updateRelativeName runs. Server calls go through
 * VolleyUtil with ResponseAdapter callbacks, which update the list and the progress or refresh
 * indicators.
 */
package net.pellato.android.duxue.module.mine.baby;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.OnDeleteAdapter;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiBabyParentDeleteRequest;
import net.pellato.android.duxue.entity.request.ApiBabyParentUpdateRelativeNameRequest;
import net.pellato.android.duxue.entity.request.ApiBabyParentsRequest;
import net.pellato.android.duxue.entity.response.ApiBabyParentsResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.mine.baby.adapter.ChooseRelationAdapter;
import net.pellato.android.duxue.module.mine.baby.adapter.MyBabyRelationAdapter;

/**
 * Acts as its own click listener for the top-bar back and more buttons.
 */
public class MyBabyRelationActivity extends BaseActivity implements View
            .OnClickListener {
    /**
     * Passed with the list and delete requests to VolleyUtil.addRequest; the rename request is
     * added without a tag.
     */
    private static final String TAG = MyBabyRelationActivity.class
            .getSimpleName();

    private ListView listView;
    /**
     * Owned by this activity and handed to the adapter once in initViews. It is cleared and
     * refilled rather than replaced, so the adapter keeps seeing the current rows.
     */
    private List<ApiBabyParentsResponse.Parent> parents =
            new ArrayList<ApiBabyParentsResponse.Parent>();
    private MyBabyRelationAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_babies);
        initViews();
    }

    /**
     * Runs once from onCreate. The adapter must exist before loadParents runs, because showParents
     * and the callbacks call adapter.notifyDataSetChanged.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.lv);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_more).setOnClickListener(this);
        swipeRefreshLayout =
                (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        // The refresh spinner takes its colour from the theme's highlightedTextColor attribute,
        // resolved to a resource id.
        TypedValue value = ThemeUtils
                .resolveThemeAttribute(this, R.attr.highlightedTextColor);
        int resId =
                value.resourceId;
        swipeRefreshLayout.setColorSchemeResources(resId);

        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout
                .setOnRefreshListener(
                        new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                loadParents();
                            }
                        });

        adapter = new MyBabyRelationAdapter(this, parents);
        // Both row actions first clear the adapter's delete state, so the row returns to its
        // normal look before a dialog opens.
        adapter.setOnDeleteListener(new OnDeleteAdapter() {
            @Override public void onDeleteClick(int position) {
                adapter.resetDeleteState();
                showDeleteConfirm(
                        position);
            }

            // The undo action opens the name dialog for that row; it does not change the list by
            // itself.
            @Override public void onUndoClick(int position) {
                adapter.resetDeleteState();
                showRelationDialog(position);
            }
        });
        listView.setAdapter(adapter);
        // This is the first fetch; later fetches come only from the swipe gesture.
        loadParents();
    }

    /**
     * Deletion happens only on OK. Cancel has a null listener, so pressing it just closes the
     * dialog.
     */
    private void showDeleteConfirm(final int position) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        this);
        builder.setTitle(R.string.hint);
        builder
                .setMessage(
                        R.string.are_you_want_delete);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteParent(position);
            }
        });
        builder
                .create()
                .show();
    }

    /**
     * Deletes the guardian on the server, then drops that same guardian locally. The guardian is
     * taken from the tapped index when the request is sent. On a null
     * or false-status response the list stays as it was.
     */
    private void deleteParent(final int position) {
        // Captured when the request is sent, so the success branch removes this object through
        // remove(Object) and not by an index that could have shifted. Example: with three
        // guardians and index 1 tapped, the guardian at index 1 is captured and later removed
        // wherever it then sits.
        final ApiBabyParentsResponse.Parent parent = adapter.getParent(position);
        // The dialog cannot be cancelled (false); onFinish below dismisses it.
        ProgressDialog.getInstance().show(this, R.string.deleting, false);
        VolleyUtil.addRequest(
                new ApiBabyParentDeleteRequest(
                        getIntent().getIntExtra("baby_id", 0),
                        adapter
                                .getParent(position).getId(),
                        new ResponseAdapter<ResultResponse>() {
                            @Override public void onResponse(
                                    ResultResponse response) {
                                if (response != null && response.isStatus()) {
                                    showToastResource(
                                            R.string.delete_success);
                                    parents.remove(parent);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    showToastResource(
                                            R.string.delete_failed);
                                }
                            }

                            @Override public void onFinish() {
                                ProgressDialog.getInstance().dismiss();
                            }
                        }), TAG);

    }

    /**
     * Fetches the guardian list with caching on. Cached and network responses both go to
     * showParents.
     */
    private void loadParents() {
        // onStart shows the spinner, so the first load from initViews also shows it. onFinish
        // hides the spinner only if it is still showing.
        final ApiBabyParentsRequest req = new ApiBabyParentsRequest(
                getIntent()
                        .getIntExtra("baby_id", 0),
                new ResponseAdapter<ApiBabyParentsResponse>() {
                    @Override public void onStart() {
                        swipeRefreshLayout.setRefreshing(true);
                    }

                    @Override public void onResponse(
                            ApiBabyParentsResponse
                                    response) {
                        showParents(response);

                    }

                    @Override public void onCacheResponse(
                            ApiBabyParentsResponse response) {
                        showParents(response);
                    }

                    @Override public void onFinish() {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });

        // With caching on, a stored copy can arrive through onCacheResponse before the network
        // reply. Each one replaces the whole list, so the later one is what stays on screen.
        req.setShouldCache(true);
        VolleyUtil.addRequest(req, TAG);
    }

    /**
     * Replaces the contents in place. A null response or a null parent list leaves the list empty
     * instead of keeping the old rows. Example: 3 rows are shown, a response has null parents, and
     * 0 rows remain.
     */
    private void showParents(ApiBabyParentsResponse resp) {
        parents.clear();
        if (resp != null && resp.getParents() != null) {
            parents.addAll(resp.getParents());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a dialog with a free-text field and a grid of choices; OK sends whatever the field
     * then holds to updateRelativeName.
     */
    private void showRelationDialog(final int position) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        this);
        View layout = LayoutInflater
                .from(this).inflate(
                        R.layout.dialog_choose_relation, null);
        builder.setTitle(R.string.baby_call);
        builder.setView(layout);
        final EditText et_other = (EditText) layout.findViewById(R.id.et_other);
        // The field starts with the current name unless that name equals the baby_call string,
        // which is also the dialog title; in that case it starts empty.
        if (!adapter.getParent(position).getRelativeName()
                .equals(getString(R.string.baby_call))) {
            et_other.setText(
                    adapter.getParent(position).getRelativeName());
        }

        GridView gv = (GridView) layout.findViewById(R.id.gv);
        // The grid adapter gets the same EditText. The watcher below redraws the grid after every
        // edit, so the grid is refreshed as the text changes.
        final ChooseRelationAdapter relationAdapter =
                new ChooseRelationAdapter(
                        this, et_other);
        gv.setAdapter(
                relationAdapter);

        et_other.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(
                    CharSequence s, int start,
                    int count,
                    int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start,
                                                int before,
                                                int count) {

            }

            @Override
            public void
            afterTextChanged(Editable s) {
                relationAdapter
                        .notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read at the moment OK is pressed, not when the dialog opens.
                updateRelativeName(position, et_other.getText().toString());
            }
        });
        builder
                .create()
                .show();

    }

    /**
     * The local name changes only after the server reports success; on failure the row keeps its
     * old name. As in deleteParent, the parent is taken from position when the request is sent.
     */
    private void updateRelativeName(final int position,
                                    final
                                    String relativeName) {
        // The progress dialog is shown before the request is queued and is dismissed in onFinish.
        ProgressDialog.getInstance().show(this, R
                .string
                .wait_for_submit, false);
        final ApiBabyParentsResponse.Parent parent = adapter.getParent(position);
        VolleyUtil
                .addRequest(new ApiBabyParentUpdateRelativeNameRequest(
                                getIntent()
                                        .getIntExtra
                                                ("baby_id", 0), adapter
                                .getParent(position)
                                .getId(), relativeName,
                                new
                                        ResponseAdapter<ResultResponse>
                                                () {
                                    @Override
                                    public void onResponse(
                                            ResultResponse
                                                    response) {
                                        if (response != null &&
                                            response.isStatus()) {
                                            showToastResource(R.string
                                                    .update_success);
                                            // Changes the captured object in place, so the row
                                            // shows the new name after notifyDataSetChanged
                                            // without a reload.
                                            parent
                                                    .setRelativeName(
                                                            relativeName);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            showToastResource(R.string
                                                    .update_fail);
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        ProgressDialog.getInstance().dismiss();
                                    }
                                }));
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            // Forwards all of this activity's extras, including baby_id, to the add screen with
            // request code 1, which onActivityResult matches.
            case R.id.iv_top_bar_more:
                Intent intent =
                        getIntent();
                Bundle bundle = intent.getExtras();
                startActivityForResultWithExtras(AddBabyManagerActivity.class,
                        bundle, 1);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case 1:
                if (data != null) {
                    // Any result code is accepted; only a null Intent is skipped. The returned
                    // guardian is appended to the end of the list without a server reload.
                    parents.add((ApiBabyParentsResponse.Parent) data.getSerializableExtra("parent"));
                    adapter
                            .notifyDataSetChanged();
                }
                break;
        }

        // Called after the local handling, so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
