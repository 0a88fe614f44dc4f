/*
 * Shows the current user's family contacts, first from the local ORMLite cache and then refreshed
 * from a family-book server request, with a search box that filters the shown rows by screen name.
 * loadData fills familyContacts from cached rows for the current user with type 2 and is_family
 * set, then sends the request. The response deletes cached rows the server no longer returns, or
 * all such rows when the response has no family book, saves the server contacts and rereads the
 * cache. Tapping any contact other than the current user opens its detail screen under request
 * code 1, and RESULT_UPDATED from that screen is passed up to the caller.
 */
package net.pellato.android.duxue.module.contacts;

import android.content.Intent;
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
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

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
import net.pellato.android.duxue.entity.request.ApiUsersFamilyBookRequest;
import net.pellato.android.duxue.entity.response.ApiUsersFamilyBookResponse;
import net.pellato.android.duxue.module.contacts.adapter.SchoolContactsAdapter;

public class FamilyContactActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FamilyContactActivity.class.getSimpleName();
    private TextView titleView;
    private ListView listView;
    private SchoolContactsAdapter adapter;
    /**
     * This list object is handed to the adapter, so it is only cleared and refilled, never
     * reassigned; a new list object here would leave the adapter drawing the old one.
     */
    private List<Contact> familyContacts = new ArrayList<>();
    private EditText searchEdit;
    /**
     * The last contact list from the server; it stays null until a response carries a family book,
     * and search filters this list rather than the cached rows.
     */
    private List<Contact> allFamilyContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_contacts);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(R.string.family_contact);
        listView = (ListView) findViewById(R.id.lv);
        adapter = new SchoolContactsAdapter(this, familyContacts,1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is turned back into a Contact so its id can be compared with the
                // signed-in user; tapping your own row does nothing.
                Contact contact = adapter.getContact(position);
                if(Common.getInstance().getCurrentUser().getId()!= contact.getId())
                {
                    Intent intent = new Intent(FamilyContactActivity.this, ChatPersonDetailInfoActivity.class);
                    intent.putExtra("contact", contact);
                    // Request code 1 is the one onActivityResult checks before passing
                    // RESULT_UPDATED on.
                    startActivityForResult(intent, 1);
                }
            }
        });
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
                // Before the first server answer there is no full list to filter, so typing leaves
                // the cached rows on screen unchanged.
                if (allFamilyContacts != null) {
                    // Empty text restores the full server list, not the cached database rows.
                    if (searchEdit.getText().toString().equals("")) {
                        familyContacts.clear();
                        familyContacts.addAll(allFamilyContacts);
                        adapter.notifyDataSetChanged();
                    } else {
                        String filter = searchEdit.getText().toString();
                        familyContacts.clear();
                        for (Contact contact : allFamilyContacts) {
                            // The match is a case-sensitive substring test, so filter "an" keeps
                            // "Dan" but drops "Andy".
                            if (contact.getScreenName().contains(filter)) {
                                familyContacts.add(contact);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        loadData();
    }

    private void loadData() {
        // The cache is read first so rows appear at once while the network request is still
        // running.
        loadFromDatabase();
        fetchFamilyBook();
    }

    private void fetchFamilyBook() {
        // The dialog stays up until onFinish dismisses it when the request completes.
        ProgressDialog.getInstance().show(this, R.string.getting_data);
        VolleyUtil.addRequest(new ApiUsersFamilyBookRequest(new ResponseAdapter<ApiUsersFamilyBookResponse>() {
            @Override
            public void onResponse(ApiUsersFamilyBookResponse response) {
                if (response != null && response.getFamilyBook() != null) {
                   allFamilyContacts= response.getFamilyBook();
                    // drop cached family contacts that the server no longer returns
                    if (familyContacts.size() > 0) {
                        // At this point familyContacts holds the rows loadData read from the
                        // cache, and each one is checked by id against every server contact.
                        for (Contact local : familyContacts) {
                            boolean found = false;
                            for (Contact online : allFamilyContacts) {
                                if (local.getId() == online.getId()) {
                                    found = true;
                                }
                            }
                            if (!found) {
                                try {
                                    // The delete is limited to this contact id among the current
                                    // user's type 2 family rows; a failed delete is ignored and
                                    // the loop moves on to the next row.
                                    Dao contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
                                    DeleteBuilder deleteBuilder = contactDao.deleteBuilder();
                                    Where where = deleteBuilder.where();
                                    where.eq("current_user_id", Common.getInstance().getCurrentUserId())
                                            .and()
                                            .eq("type", 2)
                                            .and()
                                            .eq("is_family", true)
                                            .and()
                                            .eq("contact_id", local.getId());
                                    deleteBuilder.delete();
                                } catch (SQLException e) {
                                }
                            }
                        }
                    }
                    // Stale rows are removed before the server contacts are saved, so the reread
                    // that follows sees only what the server sent.
                    for (Contact contact : allFamilyContacts) {
                        ContactDao.saveContact(contact);
                    }
                } else {
                    try {
                        // A null response or a missing family book removes every cached type 2
                        // family row for the current user, which leaves the screen empty after the
                        // reread.
                        Dao contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
                        DeleteBuilder deleteBuilder = contactDao.deleteBuilder();
                        Where where = deleteBuilder.where();
                        where.eq("current_user_id", Common.getInstance().getCurrentUserId())
                                .and()
                                .eq("type", 2)
                                .and()
                                .eq("is_family", true);
                        deleteBuilder.delete();
                    } catch (SQLException e) {
                    }
                }
                // loadFromDatabase replaces the list with the query result, so an empty table
                // clears the previous rows from the screen.
                loadFromDatabase();

            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }), TAG);
    }

    private void loadFromDatabase() {
        try {
            List<Contact> contacts = getContactDao().queryBuilder()
                    .where()
                    .eq("current_user_id", Common.getInstance().getCurrentUserId())
                    .and()
                    .eq("type", 2)
                    .and()
                    .eq("is_family",true)
                    .query();
            // The callback can arrive after the user has left, so a finishing activity keeps its
            // list and skips the adapter refresh.
            if (contacts != null && !isFinishing()) {
                familyContacts.clear();
                familyContacts.addAll(contacts);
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
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_UPDATED is passed up under request code 1 and this screen closes, so the contacts
        // tab can switch tabs.
        if (requestCode == 1 && resultCode == ContactsFragment.RESULT_UPDATED) {
            setResult(ContactsFragment.RESULT_UPDATED);
            finish();
        }
        // The parent call runs for every result, including the one that finishes this screen.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
