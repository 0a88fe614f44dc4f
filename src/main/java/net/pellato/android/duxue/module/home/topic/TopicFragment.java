/*
 * Shows one paged list of topics, chosen by the type argument given to newInstance, and opens
 * TopicCircleDetailActivity for a tapped topic. The view is inflated once and reused, and
 * initViews wires the list and loads page one. loadTopics sends a request whose MyTopicAdapter
 * callbacks keep loading, hasMore and currentPage in step with the shared topics list. While
 * registered on the default EventBus, the fragment also swaps in updated AppTopic objects that
 * arrive with status 4.
 */
package net.pellato.android.duxue.module.home.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renvenia.russula.R;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.bean.AppTopic;
import net.pellato.android.duxue.entity.request.ApiTopicMyRequest;
import net.pellato.android.duxue.entity.request.ApiTopicShowListRequest;
import net.pellato.android.duxue.entity.response.ApiTopicShowListResponse;
import net.pellato.android.duxue.module.home.topic.adapter.TopicAdapter;

public class TopicFragment extends Fragment {

    private static final String TAG = TopicFragment.class.getSimpleName();

    private View rootView;

    private LoadMoreListView topicList;

    private TopicAdapter topicAdapter;

    private static final int PAGE_SIZE = 10;
    private static final int FIRST_PAGE = 1;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Holds -1 until initViews reads the argument. A value other than 0 or 1 makes loadTopics send
     * nothing.
     */
    private int type = -1;

    /**
     * Next page to request. MyTopicAdapter only advances it after a non-empty network response.
     */
    private int currentPage = FIRST_PAGE;

    private List<AppTopic> topics = new ArrayList<>();

    private boolean loading = false;

    private boolean hasMore = true;

    /**
     * Keeps type in the arguments bundle, which Android restores when the fragment is recreated.
     */
    public static TopicFragment newInstance(int type) {
        Bundle args = new Bundle();

        TopicFragment fragment = new TopicFragment();

        args.putInt("type", type);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation, view wiring, the first load and EventBus registration happen once per
        // fragment instance. Later calls reuse rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_topic, null);
            initViews();
            EventBus.getDefault().register(this);
        }

        // A View can have only one parent, so the cached view is detached from its old container
        // before it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initViews() {
        type = getArguments().getInt("type");

        topicList = (LoadMoreListView) rootView.findViewById(R.id.ll_topic);
        topicList.setEmptyView(rootView.findViewById(R.id.tv_empty));

        topicAdapter = new TopicAdapter(getActivity(), topics);
        topicList.setAdapter(topicAdapter);
        topicList.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Scroll-triggered loads only run when no request is in flight and the last page
                // was full.
                if (!loading && hasMore) {
                    loadTopics();
                }
            }
        });
        topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TopicCircleDetailActivity.class);
                // Passes the tapped AppTopic as the "topic" extra for the detail screen.
                intent.putExtra("topic", topicAdapter.getTopic(position));
                startActivity(intent);
            }
        });

        loadTopics();
    }

    private void loadTopics() {
        // Type 0 asks ApiTopicShowListRequest for topics of the current class's app id, and type 1
        // asks ApiTopicMyRequest. Both share MyTopicAdapter for paging.
        switch (type) {
            case 0:
                VolleyUtil.addRequest(new ApiTopicShowListRequest(Common.getInstance().getCurrentClass().getAppId(), currentPage, PAGE_SIZE, new MyTopicAdapter()));
                break;
            case 1:
                VolleyUtil.addRequest(new ApiTopicMyRequest(currentPage, PAGE_SIZE, new MyTopicAdapter()));
                break;
        }
    }

    /**
     * Runs on the main thread, so the list and adapter can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(AppTopic topic) {
        Logger.d(TAG + "type:" + type);
        if (topic != null) {
            // Only status 4 is handled. The first topic with the same id is replaced, so for ids
            // 7, 9, 12 an event with id 9 replaces index 1.
            switch (topic.getStatus()) {
                case 4:
                    for (int i = 0; i < topics.size(); i++) {
                        if (topics.get(i).getTopicId() == topic.getTopicId()) {
                            topics.set(i, topic);
                            topicAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters only if registration happened, which is not the case if onCreateView never
        // inflated the view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * Shared callbacks for both request types. Unlike the activity, loading is set in onStart
     * instead of before queuing.
     */
    private class MyTopicAdapter extends ResponseAdapter<ApiTopicShowListResponse> {

        @Override
        public void onFinish() {
            loading = false;
        }

        @Override
        public void onStart() {
            loading = true;
        }

        // Only fills the list on the first page and leaves paging untouched
        @Override
        public void onCacheResponse(ApiTopicShowListResponse response) {
            // Like onResponse, this checks getAppTopics() for null before adding.
            if (response != null && response.getAppTopics() != null && currentPage == FIRST_PAGE) {
                topics.clear();
                topics.addAll(response.getAppTopics());
                topicAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onResponse(ApiTopicShowListResponse response) {
            // A null or empty response changes nothing, not even currentPage or hasMore.
            if (response != null && response.getAppTopics() != null && !response.getAppTopics().isEmpty()) {
                if (currentPage == FIRST_PAGE) {
                    topics.clear();
                }
                // A short page, for example 4 of 10, marks the end so scrolling stops requesting
                // more.
                if (response.getAppTopics().size() < PAGE_SIZE) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }

                currentPage++;

                topics.addAll(response.getAppTopics());

                topicAdapter.notifyDataSetChanged();
            }
        }
    }
}
