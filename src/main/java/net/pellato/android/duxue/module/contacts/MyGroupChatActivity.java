/*
 * Lists the current user's group chat rooms in two groups, class rooms and school rooms, first
 * from cached contact rows of type 3 and then refreshed from a chat-rooms request.
 * loadFromDatabase splits the cached rows by room type into classContacts and schoolContacts, and
 * ChatRoomsAdapter draws both lists. The server response is synced group by group through
 * syncContacts, which deletes cached rooms missing from the server list and saves that list, and
 * then the cache is reread. The search box hands the adapter filtered copies of both groups, and
 * picking a room opens the chat and closes this screen with RESULT_UPDATED.
 */
package net.pellato.android.duxue.module.contacts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.orhanobut.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.request.ApiChatRoomsRequest;
import net.pellato.android.duxue.entity.response.ApiChatRoomsResponse;
import net.pellato.android.duxue.module.chat.GroupChatActivity;
import net.pellato.android.duxue.module.contacts.adapter.ChatRoomsAdapter;

public class MyGroupChatActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MyGroupChatActivity.class.getSimpleName();
    private TextView titleView;
    private ListView listView;
    private ChatRoomsAdapter adapter;
    /**
     * classContacts and schoolContacts are shared with the adapter from construction and are
     * refilled in place by loadFromDatabase.
     */
    private List<Contact> classContacts = new ArrayList<>();
    /**
     * The filtered lists are reused for every keystroke and cleared before each refill.
     */
    private List<Contact> filteredClassContacts = new ArrayList<>();
    private List<Contact> schoolContacts = new ArrayList<>();
    private List<Contact> filteredSchoolContacts = new ArrayList<>();
    private EditText searchEdit;
    /**
     * Set from the first response that carries room data; while it is null the search box has no
     * effect.
     */
    private ApiChatRoomsResponse.RoomChat roomChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_contacts);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(R.string.my_contact);
        listView = (ListView) findViewById(R.id.lv);
        adapter = new ChatRoomsAdapter(this, classContacts,schoolContacts);
        listView.setAdapter(adapter);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering waits for a server answer even when cached rooms are already on
                // screen.
                if (roomChat != null) {
                    if (searchEdit.getText().toString().equals("")) {
                        // Empty text hands the adapter the unfiltered class and school lists
                        // again.
                        adapter.setClassRooms(classContacts);
                        adapter.setSchoolRooms(schoolContacts);
                        adapter.notifyDataSetChanged();
                    } else {
                        String filter = searchEdit.getText().toString();
                        filteredClassContacts.clear();
                        for (Contact contact : classContacts) {
                            // Each group is filtered on its own with a case-sensitive substring
                            // test on the screen name, so one group can end up empty while the
                            // other still has rows.
                            if (contact.getScreenName().contains(filter)) {
                                filteredClassContacts.add(contact);
                            }
                        }
                        filteredSchoolContacts.clear();
                        for (Contact contact : schoolContacts) {
                            if (contact.getScreenName().contains(filter)) {
                                filteredSchoolContacts.add(contact);
                            }
                        }
                        adapter.setClassRooms(filteredClassContacts);
                        adapter.setSchoolRooms(filteredSchoolContacts);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opening a chat also returns RESULT_UPDATED, so ContactsFragment switches tabs, and
                // closes this list.
                GroupChatActivity.startChat(MyGroupChatActivity.this, adapter.getContact(position));
                setResult(ContactsFragment.RESULT_UPDATED);
                finish();
            }
        });
        loadData();
    }

    private void loadData() {
        loadFromDatabase();
        fetchChatRooms();
    }

    private void fetchChatRooms() {
        // The dialog stays up until onFinish dismisses it when the request completes.
        ProgressDialog.getInstance().show(this, R.string.getting_data);
        VolleyUtil.addRequest(new ApiChatRoomsRequest(new ResponseAdapter<ApiChatRoomsResponse>() {
            @Override
            public void onResponse(ApiChatRoomsResponse response) {
                if (response != null && response.getRoomChat() != null) {
                    roomChat=response.getRoomChat();
                    // Class rooms are checked only against the server's class list and school
                    // rooms only against its school list.
                    syncContacts(classContacts, response.getRoomChat().getClassRooms());
                    syncContacts(schoolContacts, response.getRoomChat().getSchoolRooms());
                } else {
                    try {
                        // A null response or missing room data removes every cached type 3 row for
                        // the current user, class and school rooms alike.
                        Dao contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
                        DeleteBuilder deleteBuilder = contactDao.deleteBuilder();
                        Where where = deleteBuilder.where();
                        where.eq("current_user_id", Common.getInstance().getCurrentUserId())
                                .and()
                                .eq("type", 3);
                        deleteBuilder.delete();
                    } catch (SQLException e) {
                    }
                }
                // The cache is reread in both branches so the screen shows what the database now
                // holds.
                loadFromDatabase();

            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }), TAG);
    }

    // Deletes cached rooms that are missing from the server list, then saves the server list
    private void syncContacts(List<Contact> localClassContacts, List<Contact> onlineClassContacts) {
        // An empty local list skips the delete pass, but the server list is still saved below.
        if (localClassContacts.size() > 0) {
            for (Contact local : localClassContacts) {
                boolean found = false;
                // An empty server list marks every local room of this group as missing, so all of
                // them are deleted.
                for (Contact online : onlineClassContacts) {
                    if (local.getId() == online.getId()) {
                        found = true;
                    }
                }
                if (!found) {
                    try {
                        // This delete matches on user, type 3 and contact_id only, with no
                        // room-type condition, so it removes every type 3 row of this user that
                        // has this id.
                        Dao contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
                        DeleteBuilder deleteBuilder = contactDao.deleteBuilder();
                        Where where = deleteBuilder.where();
                        where.eq("current_user_id", Common.getInstance().getCurrentUserId())
                                .and()
                                .eq("type", 3)
                                .and()
                                .eq("contact_id", local.getId());
                        deleteBuilder.delete();
                    } catch (SQLException e) {
                    }
                }
            }
        }
        // Each server room is written through ContactDao.saveContact after the stale rows are
        // removed.
        for (Contact contact : onlineClassContacts) {
            ContactDao.saveContact(contact);
        }
    }

    private void loadFromDatabase() {
        try {
            // The query keeps only rows of the current user whose type is 3, passed to in() as a
            // single value.
            List<Contact> contacts = getContactDao().queryBuilder()
                    .where()
                    .eq("current_user_id", Common.getInstance().getCurrentUserId())
                    .and()
                    .in("type", 3)
                    .query();
            // An empty result clears the current lists from the screen. Rows whose room type is
            // neither 1 nor 2 are not shown.
            if (contacts != null && !isFinishing()) {
                // Both groups are emptied before the rows are sorted into them, so rows from an
                // earlier load never remain.
                classContacts.clear();
                schoolContacts.clear();
                for (Contact saved : contacts) {
                    if (saved.getRoomType() == Contact.ROOM_TYPE.ROOM_CLASS) {
                        classContacts.add(saved);
                    } else if(saved.getRoomType() == Contact.ROOM_TYPE.ROOM_SCHOOL){
                        schoolContacts.add(saved);
                    }
                }
                // This debug log prints each school room's local key, room name and id and does
                // not change the lists.
                for (Contact contact : schoolContacts) {
                    Logger.d(contact.get_id() + ", " + contact.getRoomName() + ", " + contact.getId());
                }
                // The adapter is notified only after both groups are filled, so one refresh covers
                // both.
                adapter.notifyDataSetChanged();
            }
        } catch (SQLException e) {
        }
    }

    private Dao<Contact, String> getContactDao() {
        return DatabaseHelper.getInstance().getDao(Contact.class);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener.
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
        }
    }
}
