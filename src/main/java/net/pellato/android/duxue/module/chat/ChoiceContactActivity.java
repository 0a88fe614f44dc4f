/*
 * Lets the user pick one member of a chat and returns that member to the caller. onCreate reads
 * the serialized Contact from the "contact" extra and uses its id to request the member list
 * through Volley. Both the cached response and the network response are written into one shared
 * list that backs the adapter, and the current user is taken out of it. Tapping a row returns that
 * Contact with RESULT_OK, and pull-to-refresh repeats the same request.
 */
package net.pellato.android.duxue.module.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.request.ApiChatMembersRequest;
import net.pellato.android.duxue.entity.response.RoomRoomMembersResponse;
import net.pellato.android.duxue.module.chat.adapter.ContactListChoiceAdapter;

public class ChoiceContactActivity extends Activity implements View.OnClickListener {
    private static final String TAG = ChoiceContactActivity.class.getSimpleName();

    private SwipeRefreshLayout swipeRefreshLayout;

    ContactListChoiceAdapter adapter;
    private LoadMoreListView contactListView;

    /**
     * Backing list shared with the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter, which holds this same reference, only needs notifyDataSetChanged
     * to show new rows.
     */
    private ArrayList<Contact> contacts;

    //button
    ImageView backButton;

    /**
     * Id of the contact passed in by the caller, reused for every members request, including each
     * pull-to-refresh.
     */
    private int contactId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_choice_contacts);

        // The caller must supply a Contact under "contact"; the cast and getId assume it is
        // present.
        Contact contact = (Contact) getIntent().getSerializableExtra("contact");
        contactId = contact.getId();

        initViews();
        initData();
    }


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_top_bar_back);
        backButton.setOnClickListener(this);

        contactListView = (LoadMoreListView) findViewById(R.id.lmlv_contacts);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes the same list the adapter displays, so the returned Contact
                // is the tapped row.
                intent.putExtra("contact", contacts.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Resolves the theme's highlighted text color attribute to a resource id so the refresh
        // spinner follows the active theme.
        int colorResId = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor).resourceId;
        swipeRefreshLayout.setColorSchemeResources(colorResId);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMembers(contactId);
            }
        });
    }

    private void initData() {
        loadMembers(contactId);

        contacts = new ArrayList<>();
        adapter = new ContactListChoiceAdapter(this, contacts);
        contactListView.setAdapter(adapter);
    }

    private void loadMembers(int id) {
        ApiChatMembersRequest request = new ApiChatMembersRequest(id, new RoomRoomMembersListener());
        // With caching on, a stored copy can arrive through onCacheResponse as well as the network
        // answer through onResponse.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
        }
    }

    /**
     * Receives the Volley callbacks for the members request; onStart and onFinish switch the
     * refresh spinner on and off around each request.
     */
    private class RoomRoomMembersListener implements ResponseListener {
        @Override
        public void onResponse(Object response) {
            RoomRoomMembersResponse roomMembersResponse = (RoomRoomMembersResponse) response;
            replaceMembers(roomMembersResponse);
        }

        @Override
        public void onCacheResponse(Object response) {
            RoomRoomMembersResponse roomMembersResponse = (RoomRoomMembersResponse) response;
            onMembersLoaded(roomMembersResponse);
        }

        @Override
        public void onStart() {
            swipeRefreshLayout.setRefreshing(true);
        }

        /**
         * Cache path: a null response, a null member list or an empty one leaves the current rows
         * untouched.
         */
        public void onMembersLoaded(RoomRoomMembersResponse roomMembersResponse) {
            if (roomMembersResponse == null || roomMembersResponse.getMembers() == null || roomMembersResponse.getMembers().size() <= 0) {
                return;
            }
            contacts.clear();
            contacts.addAll(roomMembersResponse.getMembers());
            // Only the first entry whose id equals the current user is removed, and the loop
            // breaks right after the removal. For example, ids [5, 9, 12] with current user 9
            // leave [5, 12].
            for (int i = 0; i < contacts.size(); i++) {
                if (Common.getInstance().getCurrentUserId() == contacts.get(i).getId()) {
                    contacts.remove(i);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * Network path: unlike onMembersLoaded, this always clears and refills the list with no
         * null or empty check, so an empty member list empties the screen.
         */
        public void replaceMembers(RoomRoomMembersResponse roomMembersResponse) {
            contacts.clear();
            contacts.addAll(roomMembersResponse.getMembers());
            for (int i = 0; i < contacts.size(); i++) {
                if (Common.getInstance().getCurrentUserId() == contacts.get(i).getId()) {
                    contacts.remove(i);
                    break;
                }

            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Uses the application context, so the toast does not depend on this activity still
            // being alive.
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
            // The spinner is only switched off if it is currently showing.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

}
