/*
 * Lists babies fetched from the server in a swipe-to-refresh list and sends each row's actions to
 * other screens. One ArrayList is shared by reference with MyBabiesAdapter, so every change
 * (refresh, delete, add, edit) is a change to that list followed by notifyDataSetChanged. The list
 * loads on creation and on each pull, showing a cached copy first and then the network copy. A
 * delete goes through a confirmation dialog and a server call. Adds and edits go through
 * AddBabyActivity with request codes 1 and 2, and onActivityResult merges the baby that comes
 * back. Leaving the screen returns the whole current list to the caller.
 */
package net.pellato.android.duxue.module.mine.baby;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.OnDeleteAdapter;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiBabyBabiesRequest;
import net.pellato.android.duxue.entity.request.ApiBabyDeleteRequest;
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.home.exercise.IntelligenceShoesActivity;
import net.pellato.android.duxue.module.mine.baby.adapter.MyBabiesAdapter;
import net.pellato.android.duxue.module.mine.healthrecord.HealthRecordActivity;

public class MyBabiesActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Tag under which Volley requests are queued; both the list request and the delete request use
     * it.
     */
    private static final String TAG = MyBabiesActivity.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private MyBabiesAdapter adapter;
    /**
     * Backing list owned by this activity and handed to the adapter by reference. Only its
     * contents change and it is never reassigned, so the adapter always reads current data.
     */
    private ArrayList<ApiBabyBabiesResponse.Baby> babies = new ArrayList<>();
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_babies);
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_more).setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Resolves the theme's highlighted text colour attribute to a resource id, so the refresh
        // spinner follows the theme.
        int schemeColor = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor)
                .resourceId;
        swipeRefreshLayout.setColorSchemeResources(schemeColor);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestBabies();
            }
        });

        // The activity itself is the adapter's item-click listener. The adapter calls it for taps
        // on a row's sub-sections and passes the tapped section view, so onItemClick can switch on
        // that view's id.
        adapter = new MyBabiesAdapter(this, babies, this);
        adapter.setOnDeleteListener(new OnDeleteAdapter() {
            @Override
            public void onDeleteClick(final int position) {
                // Collapses any swiped-open rows before the confirmation dialog appears.
                adapter.closeAllItems();
                showDeleteDialog(position);
            }
        });
        listView.setAdapter(adapter);
        // A tap on the row body, not one of its sections, opens AddBabyActivity in edit mode with
        // request code 2. The returned baby replaces the entry with the same id in
        // onActivityResult.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                Intent intent = new Intent(MyBabiesActivity.this, AddBabyActivity.class);
                intent.putExtra("baby", adapter.getBaby(position));
                startActivityForResult(intent, 2);
            }
        });

        // First load; the refresh listener repeats this call on each pull.
        requestBabies();
    }

    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.are_you_want_delete);
        // A null listener makes Cancel close the dialog without deleting.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteBaby(position);
            }
        });
        builder.create().show();
    }

    /**
     * The row is removed locally only after the server reports success. The progress dialog is
     * dismissed in onFinish rather than onResponse, so dismissal does not depend on the response
     * status.
     */
    private void deleteBaby(final int position) {
        ProgressDialog.getInstance().show(this, R.string.deleting, false);
        // The baby id is read from the adapter at this point, while the position still matches the
        // list.
        VolleyUtil.addRequest(new ApiBabyDeleteRequest(adapter.getBaby(position).getBabyId(), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onResponse(ResultResponse response) {
                if (response != null && response.isStatus()) {
                    MyBabiesActivity.this.showToastResource(R.string.delete_success);
                    // Removes the entry at the index captured when the dialog opened. With three
                    // babies and position 1, the list shrinks to two and the former third row
                    // becomes index 1.
                    babies.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    MyBabiesActivity.this.showToastResource(R.string.delete_failed);
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }), TAG);
    }

    private void requestBabies() {
        ApiBabyBabiesRequest request = new ApiBabyBabiesRequest(new ResponseAdapter<ApiBabyBabiesResponse>() {
            @Override
            public void onStart() {
                // Shows the spinner for loads started in code, such as the first load, as well as
                // for pulls.
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onResponse(ApiBabyBabiesResponse response) {
                refreshBabies(response);
            }

            @Override
            public void onCacheResponse(ApiBabyBabiesResponse response) {
                // The cached list is shown until the network reply arrives. A null
                // response leaves the list empty.
                refreshBabies(response);
            }

            @Override
            public void onFinish() {
                // Stops the spinner once the request ends, whether it succeeded or failed.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // With caching on, onCacheResponse can show the last stored list before the network reply
        // replaces it.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    private void refreshBabies(ApiBabyBabiesResponse response) {
        // Clears first so a refresh replaces the list instead of appending to it. A null response,
        // or a null baby list, leaves the list empty.
        babies.clear();
        if (response != null && response.getBabies() != null) {
            babies.addAll(response.getBabies());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            case R.id.iv_top_bar_more:
                // Request code 1 marks an add; the new baby comes back in onActivityResult and is
                // appended.
                startActivityForResultOfClass(AddBabyActivity.class, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Each target screen gets the tapped baby's id under "baby_id"; some cases add more extras
        // below.
        bundle.putInt("baby_id", adapter.getBaby(position).getBabyId());

        // The view passed in is the tapped section layout from MyBabiesAdapter, not the row, so
        // its id picks the target screen.
        switch (view.getId()) {
            case R.id.ll_relation:
                startActivityWithExtras(MyBabyRelationActivity.class, bundle);
                break;
            case R.id.ll_class:
                startActivityWithExtras(BabyClassesManagerActivity.class, bundle);
                break;
            case R.id.ll_health:
                // The health screen also gets the baby id as "user_id", plus an update flag set to
                // true.
                bundle.putInt("user_id", adapter.getBaby(position).getBabyId());
                bundle.putBoolean("IS_UPDATE", true);
                startActivityWithExtras(HealthRecordActivity.class, bundle);
                break;
            case R.id.ll_safe:
                bundle.putInt("student_id", adapter.getBaby(position).getBabyId());
                // The safety screen gets the whole baby list, which ArrayList allows as a
                // Serializable extra.
                bundle.putSerializable("baby", babies);
                startActivityWithExtras(IntelligenceShoesActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, or results without data, change nothing.
        if (resultCode == RESULT_OK && data != null) {
            ApiBabyBabiesResponse.Baby baby = (ApiBabyBabiesResponse.Baby) data.getSerializableExtra("baby");
            switch (requestCode) {
                case 1:
                    babies.add(baby);
                    break;
                case 2:
                    // Edit result: finds the entry with the same baby id and replaces it in place,
                    // so the row keeps its position. If no id matches, the list stays as it was.
                    int length = babies.size();
                    for (int i = 0; i < length; i++) {
                        ApiBabyBabiesResponse.Baby b = babies.get(i);
                        if (baby.getBabyId() == b.getBabyId()) {
                            babies.set(i, baby);
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
            // One notify covers both the add path and the edit path.
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Returns the full current list so the calling screen sees the adds, edits and deletes
        // made here. The result is RESULT_OK even when nothing changed.
        intent.putExtra("baby", babies);
        setResult(RESULT_OK, intent);
        finish();
    }
}
