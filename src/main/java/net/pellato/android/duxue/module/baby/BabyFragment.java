/*
 * Shows the user's babies as a horizontal header row and, for the selected baby, a paged list of
 * footprints that can be praised or opened for comments. loadBabies fills the shared babies list
 * and selects index 0. It then calls loadSituations, which requests page currentPage for that baby
 * and fills situations. Both lists are passed to their adapters by reference, so they are changed
 * in place and then notifyDataSetChanged is called. currentPage, isLoading and isLastPage control
 * paging. Results from started screens update the baby list, a footprint's comments or add a baby.
 */
package net.pellato.android.duxue.module.baby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.HorizontalListView;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.request.ApiBabyBabiesRequest;
import net.pellato.android.duxue.entity.request.ApiFootprintsSituationsRequest;
import net.pellato.android.duxue.entity.request.ApiPraisesFootprintAddRequest;
import net.pellato.android.duxue.entity.request.ApiPraisesFootprintDeleteRequest;
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;
import net.pellato.android.duxue.entity.response.ApiFootprintsSituationsResponse;
import net.pellato.android.duxue.entity.response.PraisesCreateFootprintPraiseResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.baby.adapter.BabyHeaderAdapter;
import net.pellato.android.duxue.module.baby.adapter.BabySituationsAdapter;
import net.pellato.android.duxue.module.home.circle.ClassCircleDetailActivity;
import net.pellato.android.duxue.module.home.circle.PostClassCircleActivity;
import net.pellato.android.duxue.module.home.exercise.IntelligenceShoesActivity;
import net.pellato.android.duxue.module.mine.MineActivity;
import net.pellato.android.duxue.module.mine.baby.AddBabyActivity;
import net.pellato.android.duxue.module.mine.baby.MyBabiesActivity;
import net.pellato.android.duxue.module.mine.healthrecord.HealthRecordActivity;

public class BabyFragment extends Fragment implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 1 for the
     * baby list screen, 2 for a footprint detail screen, 3 for the add-baby screen.
     */
    public static final int PAGE_REQUEST_SITUATIONS_NO_BABY_LIST_ACTIVITY = 1;
    public static final int REQUEST_ADD_COMMENT = 2;
    public static final int REQUEST_ADD_BABY = 3;

    private static final String TAG = BabyFragment.class.getSimpleName();
    /**
     * Inflated once in initViews and returned again by every later onCreateView.
     */
    private View rootView;
    private View babyContentLayout;
    private View noBabyLayout;
    private TextView noBabyHintView;
    private ImageView avatarView;
    private HorizontalListView headerListView;
    private BabyHeaderAdapter babyHeaderAdapter;
    private ArrayList<ApiBabyBabiesResponse.Baby> babies = new ArrayList<>();
    /**
     * Index into babies of the baby whose footprints are shown; -1 means none. onResume and
     * several click handlers check it before indexing.
     */
    private int selectedBabyIndex = -1;
    private LoadMoreListView situationsListView;
    private BabySituationsAdapter situationsAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View topBarRightView;

    private final int firstPage = 1;
    private final int pageSize = 10;
    /**
     * The next page to request. It is advanced only after a full page arrives. Resetting it to
     * firstPage makes the next response replace situations instead of appending to it.
     */
    private int currentPage = firstPage;
    /**
     * Set in onStart and cleared in onFinish of the footprint request. It stops the scroll
     * listener, onResume and loadBabies from starting an overlapping load.
     */
    private boolean isLoading;
    /**
     * Set when a page returns fewer than pageSize rows; it stops further scroll-triggered loads
     * until a later full page clears it.
     */
    private boolean isLastPage;
    /**
     * Held by situationsAdapter, so the shown code only clears and refills it and never reassigns
     * it.
     */
    private List<Footprint> situations = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews();
        // The kept root view may still be attached to the parent of the fragment's previous view.
        // It is detached first so it can be returned again without Android's "child already has a
        // parent" error.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        // Runs its body only on the first creation; later calls reuse the inflated views, the
        // adapters and the data already loaded.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_baby, null);
            avatarView = (ImageView) rootView.findViewById(R.id.iv_header);
            noBabyHintView = (TextView) rootView.findViewById(R.id.tv_no_baby_hint);
            // Colours the last eight characters of the hint dark orange. setSpan needs the hint
            // text to be at least eight characters long, or the start index goes negative.
            SpannableStringBuilder style = new SpannableStringBuilder(noBabyHintView.getText().toString());
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_orange)),
                    noBabyHintView.getText().length() - 8, noBabyHintView.getText().length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            noBabyHintView.setText(style);
            headerListView = (HorizontalListView) rootView.findViewById(R.id.lv_headers);
            babyContentLayout = rootView.findViewById(R.id.ll_baby);
            noBabyLayout = rootView.findViewById(R.id.ll_no_baby);
            noBabyLayout.setOnClickListener(this);
            topBarRightView = rootView.findViewById(R.id.tv_top_bar_right);
            topBarRightView.setOnClickListener(this);
            rootView.findViewById(R.id.rl_baby_safe).setOnClickListener(this);
            rootView.findViewById(R.id.rl_baby_health_card).setOnClickListener(this);
            rootView.findViewById(R.id.tv_issue_status).setOnClickListener(this);
            rootView.findViewById(R.id.rl_header).setOnClickListener(this);
            rootView.findViewById(R.id.rl_real_time_temperature).setOnClickListener(this);
            // The adapter gets the babies list itself, so refilling that list in place is what
            // changes the header row.
            babyHeaderAdapter = new BabyHeaderAdapter(getActivity(), babies);
            headerListView.setAdapter(babyHeaderAdapter);
            headerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Selecting a header moves the highlight and reloads the footprints from the
                    // first page for the newly selected baby.
                    selectedBabyIndex = position;
                    babyHeaderAdapter.setSelectedPosition(selectedBabyIndex);
                    babyHeaderAdapter.notifyDataSetChanged();
                    currentPage = firstPage;
                    loadSituations();
                }
            });
            situationsListView = (LoadMoreListView) rootView.findViewById(R.id.lv_situations);
            situationsAdapter = new BabySituationsAdapter(getActivity(), situations);
            situationsListView.setAdapter(situationsAdapter);
            situationsAdapter.setOnPraiseCommentClickListener(new BabySituationsAdapter.OnPraiseCommentClickListener() {
                @Override
                public void onPraiseClick(final int position) {
                    // The dialog is dismissed in onFinish of the praise request that follows, so
                    // exactly one of cancelPraise or addPraise must run after it is shown.
                    ProgressDialog.getInstance().show(getActivity(), R.string.please_wait, false);
                    if (situationsAdapter.getItem(position).isPraise()) {
                        cancelPraise(position);
                    } else {
                        addPraise(position);
                    }
                }

                @Override
                public void onCommentClick(int position) {
                    onItemClick(position);
                }

                @Override
                public void onItemClick(int position) {
                    // Remembered so onActivityResult can copy the returned comments back into this
                    // same row.
                    commentPosition = position;
                    Intent intent = new Intent(getActivity(), ClassCircleDetailActivity.class);
                    intent.putExtra("footprint", situationsAdapter.getItem(position));
                    // A REQUEST_ADD_COMMENT result carrying a "footprint" extra replaces this
                    // row's comments.
                    startActivityForResult(intent, REQUEST_ADD_COMMENT);
                }
            });
            situationsListView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    // Paging stops after a short page and is skipped while a request is in flight,
                    // so a fast scroll cannot request the same page twice.
                    if (!isLastPage && !isLoading) {
                        loadSituations();
                    }
                }
            });
            currentPage = firstPage;
            // The first footprint page is requested only after this baby list arrives and a baby
            // is selected.
            loadBabies();
        }
    }

    /**
     * Sends a delete-praise request for the footprint's id. On success it clears the praised flag
     * and removes the first entry of the local praise list, so the shown count drops by one
     * without a reload. A null or empty list is left as it is. position is fixed when the request
     * is made.
     */
    private void cancelPraise(final int position) {
        ApiPraisesFootprintDeleteRequest request = new ApiPraisesFootprintDeleteRequest(situationsAdapter.getItem(position).getId(),
                new ResponseAdapter<ResultResponse>() {
                    @Override
                    public void onFinish() {
                        ProgressDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onResponse(ResultResponse result) {
                        // A null or failed result only shows a toast; the row keeps its praised
                        // state.
                        if (result != null && result.isStatus()) {
                            Toast.makeText(getActivity(), R.string.cancel_zan, Toast.LENGTH_SHORT).show();
                            situations.get(position).setPraise(false);
                            ArrayList<Footprint.Praise> praises = situationsAdapter.getItem(position).getPraises();
                            if (praises != null && !praises.isEmpty()) {
                                praises.remove(0);
                            }
                            situations.get(position).setPraises(praises);
                            situationsAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(), R.string.cancel_zan_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Sends an add-praise request for the footprint's id. On success it marks the row praised and
     * appends a new, empty Praise object, creating the list if it is null. A row showing 2 praises
     * then shows 3 without a reload.
     */
    private void addPraise(final int position) {
        ApiPraisesFootprintAddRequest request = new ApiPraisesFootprintAddRequest(situationsAdapter.getItem(position).getId(),
                new ResponseAdapter<PraisesCreateFootprintPraiseResponse>() {

                    @Override
                    public void onResponse(PraisesCreateFootprintPraiseResponse response) {
                        if (response != null && response.getPraise() != null) {
                            Toast.makeText(getActivity(), R.string.zan_success, Toast.LENGTH_SHORT).show();
                            situations.get(position).setPraise(true);
                            ArrayList<Footprint.Praise> praises = situations.get(position).getPraises();
                            if (praises == null) {
                                praises = new ArrayList<Footprint.Praise>();
                            }
                            // Praise is an inner class, so an enclosing Footprint instance is
                            // needed to create one.
                            praises.add(new Footprint().new Praise());
                            situations.get(position).setPraises(praises);
                            situationsAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(), R.string.zan_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFinish() {
                        ProgressDialog.getInstance().dismiss();
                    }
                });
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen refreshes the first page for the selected baby unless a load
        // is already running. Before the babies load, selectedBabyIndex is -1 and nothing is
        // requested.
        if (!isLoading && selectedBabyIndex != -1) {
            currentPage = firstPage;
            loadSituations();
        }
        if (Common.getInstance().getCurrentUser() != null) {
            ImageUtil.loadImage(getActivity(), avatarView, Common.getInstance().getCurrentUser().getAvatar().getSmall(), R.drawable.df_avatar);
        } else {
            avatarView.setImageResource(R.drawable.df_avatar);
        }
    }

    private void loadBabies() {
        ApiBabyBabiesRequest request = new ApiBabyBabiesRequest(new ResponseAdapter<ApiBabyBabiesResponse>() {
            @Override
            public void onCacheResponse(ApiBabyBabiesResponse apiBabyBabiesResponse) {
                // Cached and network lists take the same path. Each one clears babies, selects
                // index 0 and, if idle, reloads the footprints.
                onResponse(apiBabyBabiesResponse);
            }

            @Override
            public void onResponse(ApiBabyBabiesResponse apiBabyBabiesResponse) {
                // A null response changes nothing. A missing or empty list switches to the no-baby
                // layout and hides the top-bar button.
                if (apiBabyBabiesResponse != null) {
                    babies.clear();
                    if (apiBabyBabiesResponse.getBabies() != null && apiBabyBabiesResponse.getBabies().size() != 0) {
                        babyContentLayout.setVisibility(View.VISIBLE);
                        topBarRightView.setVisibility(View.VISIBLE);
                        noBabyLayout.setVisibility(View.GONE);
                        selectedBabyIndex = 0;
                        babies.addAll(apiBabyBabiesResponse.getBabies());
                        babyHeaderAdapter.setSelectedPosition(selectedBabyIndex);
                        babyHeaderAdapter.notifyDataSetChanged();
                        // If a footprint load is already running, for example one started by an
                        // earlier cached response, no second load is started.
                        if (!isLoading) {
                            currentPage = firstPage;
                            loadSituations();
                        }
                    } else {
                        babyContentLayout.setVisibility(View.GONE);
                        topBarRightView.setVisibility(View.GONE);
                        noBabyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Marks the request as cacheable in Volley so its response can be stored and served again.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Requests page currentPage of pageSize footprints for the selected baby. selectedBabyIndex
     * must be a valid index into babies, or babies.get throws.
     */
    private void loadSituations() {
        ApiFootprintsSituationsRequest request = new ApiFootprintsSituationsRequest(babies.get(selectedBabyIndex).getBabyId(),
                currentPage, pageSize, new ResponseAdapter<ApiFootprintsSituationsResponse>() {
            @Override
            public void onStart() {
                isLoading = true;
            }

            @Override
            public void onCacheResponse(ApiFootprintsSituationsResponse situationsResponse) {
                // Cached data is used only for the first page and replaces the list. The adapter
                // is not notified here.
                if (situationsResponse != null && situationsResponse.getSituations() != null && currentPage == firstPage) {
                    situations.clear();
                    situations.addAll(situationsResponse.getSituations());
                }
            }

            @Override
            public void onResponse(ApiFootprintsSituationsResponse situationsResponse) {
                if (situationsResponse != null && situationsResponse.getSituations() != null) {
                    // The first page replaces the list; later pages are appended.
                    if (currentPage == firstPage) {
                        situations.clear();
                    }
                    // A short page ends paging. A full page moves currentPage on: after two full
                    // pages of 10, currentPage is 3 and the next scroll asks for page 3. If the
                    // last page is exactly full, one more request returns 0 rows and sets
                    // isLastPage.
                    if (situationsResponse.getSituations().size() < pageSize) {
                        isLastPage = true;
                    } else {
                        isLastPage = false;
                        currentPage++;
                    }
                    situations.addAll(situationsResponse.getSituations());
                    situationsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                isLoading = false;
            }
        });
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_bar_right:
                startActivityForResult(new Intent(getActivity(), MyBabiesActivity.class), PAGE_REQUEST_SITUATIONS_NO_BABY_LIST_ACTIVITY);
                break;

            case R.id.rl_header:
                startActivity(new Intent(getActivity(), MineActivity.class));
                break;

            case R.id.rl_baby_safe:
                if (selectedBabyIndex != -1) {
                    Intent babySafeIntent = new Intent(getActivity(), IntelligenceShoesActivity.class);
                    babySafeIntent.putExtra("baby_id", babyHeaderAdapter.getItem(selectedBabyIndex).getBabyId());
                    babySafeIntent.putExtra("student_id", babyHeaderAdapter.getItem(selectedBabyIndex).getBabyId());
                    babySafeIntent.putExtra("baby", babies);
                    startActivity(babySafeIntent);
                }
                break;

            case R.id.rl_baby_health_card:
                if (selectedBabyIndex != -1) {
                    Intent cardIntent = new Intent(getActivity(), HealthRecordActivity.class);
                    cardIntent.putExtra("baby_id", babyHeaderAdapter.getItem(selectedBabyIndex).getBabyId());
                    cardIntent.putExtra("user_id", babyHeaderAdapter.getItem(selectedBabyIndex).getBabyId());
                    cardIntent.putExtra("IS_UPDATE", true);
                    startActivity(cardIntent);
                }
                break;

            case R.id.rl_real_time_temperature:
                Intent intent;
                // Whether a thermometer is bound is a per-baby boolean preference keyed by baby
                // id, for example "baby_temperature_bind_7" for baby 7. Bound babies open the live
                // reading screen and the others open the bind screen.
                boolean isBinded = PreferencesUtil.getBoolean("baby_temperature_bind_" + babyHeaderAdapter.getItem(selectedBabyIndex).getBabyId(), false);
                if (isBinded) {
                    intent = new Intent(getActivity(), BabyRealTimeTemperatureActivity.class);
                } else {
                    intent = new Intent(getActivity(), BindTemperatureActivity.class);
                }
                intent.putExtra("baby_list", babies);
                intent.putExtra("baby", babyHeaderAdapter.getItem(selectedBabyIndex));
                startActivity(intent);
                break;

            case R.id.tv_issue_status:
                if (babies != null && selectedBabyIndex != -1) {
                    Intent writeCircleIntent = new Intent(getActivity(), PostClassCircleActivity.class);
                    writeCircleIntent.putExtra("baby", babies);
                    writeCircleIntent.putExtra("current_baby", babyHeaderAdapter.getItem(selectedBabyIndex));
                    startActivity(writeCircleIntent);
                }
                break;

            case R.id.ll_no_baby:
                startActivityForResult(new Intent(getActivity(), AddBabyActivity.class), REQUEST_ADD_BABY);
                break;
        }
    }

    /**
     * Row of the footprint last opened in the detail screen. It is set in onItemClick and read for
     * REQUEST_ADD_COMMENT, and stays -1 until a row is opened.
     */
    private int commentPosition = -1;

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PAGE_REQUEST_SITUATIONS_NO_BABY_LIST_ACTIVITY:
                if (data != null) {
                    // Replaces babies with the list returned under "baby" and keeps the selection
                    // on the same baby id.
                    ArrayList<ApiBabyBabiesResponse.Baby> babyList = (ArrayList<ApiBabyBabiesResponse.Baby>) data.getSerializableExtra("baby");
                    int currentId = -1;
                    if (selectedBabyIndex != -1) {
                        currentId = babyHeaderAdapter.getItem(selectedBabyIndex).getBabyId();
                    }
                    babies.clear();
                    if (babyList != null && !babyList.isEmpty()) {
                        // keep the previously selected baby if it is still in the list
                        selectedBabyIndex = 0;
                        // Example: the selected id is 12 at index 0 and the returned ids are [5,
                        // 12], so selectedBabyIndex becomes 1. If 12 is missing, the selection
                        // stays at 0. No footprint reload happens here; onResume, which follows on
                        // return, reloads from page one.
                        for (int i = 0; i < babyList.size(); i++) {
                            ApiBabyBabiesResponse.Baby baby = babyList.get(i);
                            if (currentId == baby.getBabyId()) {
                                selectedBabyIndex = i;
                            }
                            babies.add(baby);
                        }
                    } else {
                        // An empty or missing list shows the no-baby layout and clears the
                        // selection, so onResume and the guarded click handlers skip baby-specific
                        // work.
                        babyContentLayout.setVisibility(View.GONE);
                        topBarRightView.setVisibility(View.GONE);
                        noBabyLayout.setVisibility(View.VISIBLE);
                        selectedBabyIndex = -1;
                    }
                    babyHeaderAdapter.setSelectedPosition(selectedBabyIndex);
                    babyHeaderAdapter.notifyDataSetChanged();
                }
                break;

            case REQUEST_ADD_COMMENT:
                if (data != null && data.hasExtra("footprint") && data.getSerializableExtra("footprint") != null) {
                    Footprint footprint = (Footprint) data.getSerializableExtra("footprint");
                    // Only the comments are copied into the row at commentPosition; its praise
                    // state is left unchanged.
                    situations.get(commentPosition).setComments(footprint.getComments());
                    situationsAdapter.notifyDataSetChanged();
                }
                break;

            case REQUEST_ADD_BABY:
                if (data != null && data.hasExtra("baby") && data.getSerializableExtra("baby") != null) {
                    // The new baby is appended but index 0 is selected. This screen is reached
                    // from the no-baby layout, so the list is usually empty and the new baby is
                    // the one shown. The content layout then replaces the no-baby layout.
                    ApiBabyBabiesResponse.Baby baby = (ApiBabyBabiesResponse.Baby) data.getSerializableExtra("baby");
                    babies.add(baby);
                    selectedBabyIndex = 0;
                    babyHeaderAdapter.setSelectedPosition(selectedBabyIndex);
                    babyHeaderAdapter.notifyDataSetChanged();
                    currentPage = firstPage;
                    loadSituations();
                    topBarRightView.setVisibility(View.VISIBLE);
                    noBabyLayout.setVisibility(View.GONE);
                    babyContentLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
