/*
 * Shows the teachers of one app, identified by the "app_id" extra, for the current user. It first
 * fills the list from cached Contact rows, then fetches the teacher list from the server. When the
 * reply arrives, it deletes cached rows that the server no longer returns, saves every returned
 * teacher and reloads the list from the cache. A search box filters the fetched teachers by screen
 * name into displayedContacts, the list the adapter reads. Tapping another person opens a detail
 * page; an "updated" result from that page is passed back to this screen's caller.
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
import android.widget.Toast;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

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
import net.pellato.android.duxue.entity.request.ApiAppTeachersRequest;
import net.pellato.android.duxue.entity.response.ApiAppTeachersResponse;
import net.pellato.android.duxue.module.contacts.adapter.SchoolContactsAdapter;

public class SchoolTeachersActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SchoolTeachersActivity.class.getSimpleName();
    private ListView listView;
    private SchoolContactsAdapter adapter;
    private TextView titleView;
    private EditText searchEdit;

    /**
     * Taken from the "app_id" extra; zero or a negative value closes the screen in onCreate. It is
     * also a filter in every cache query and delete, and the parameter of the server request.
     */
    private int appId;

    /**
     * Null until the first server reply with a teacher list, so typing in the search box before
     * then changes nothing.
     */
    private List<Contact> allTeachers; // 获取到的所有老师
    /**
     * This same instance is handed to the adapter, so it is always changed in place (clear/addAll)
     * and followed by notifyDataSetChanged; assigning a new list would leave the adapter showing
     * the old one.
     */
    private List<Contact> displayedContacts = new ArrayList<>(); // 现在显示的联系人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_contacts);

        appId = getIntent().getIntExtra("app_id", 0);
        if (appId <= 0) {
            Toast.makeText(this, R.string.get_parameter_fail, Toast.LENGTH_SHORT).show();
            // The return after finish() keeps initViews and loadData from running on the closing
            // screen.
            finish();
            return;
        }

        initViews();
        loadData();
    }

    /** 初始化视图信息 */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(R.string.school_contact);

        listView = (ListView) findViewById(R.id.lv);
        adapter = new SchoolContactsAdapter(this, displayedContacts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                Contact contact = adapter.getContact(position);
                // 当前用户与选择的用户不为同一人时，跳到联系人的信息详情页面
                if (Common.getInstance().getCurrentUser().getId() != contact.getId()) {
                    Intent intent = new Intent(SchoolTeachersActivity.this, ChatPersonDetailInfoActivity.class);
                    intent.putExtra("contact", contact);
                    // Request code 1 is matched in onActivityResult to pick up the detail page's
                    // result.
                    startActivityForResult(intent, 1);
                }
            }
        });

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (allTeachers != null) { // 还未获取到联系人，不进行搜索
                    // Empty search text restores the full fetched list.
                    if (searchEdit.getText().toString().equals("")) {
                        displayedContacts.clear();
                        displayedContacts.addAll(allTeachers);
                        adapter.notifyDataSetChanged();
                    } else {
                        String key = searchEdit.getText().toString(); // 用户的输入
                        displayedContacts.clear();
                        for (Contact contact: allTeachers) {
                            // contains is a case-sensitive substring test: the key "Ann" matches
                            // "Joanna" but not "ANNA".
                            if (contact.getScreenName().contains(key)) {
                                displayedContacts.add(contact);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /** 读取联系人数据 */
    private void loadData() {
        // The cache is read before the request so the list appears at once; it also leaves
        // displayedContacts holding the cached rows that the server reply is compared against.
        loadLocalContacts();
        requestTeachers();
    }

    /** 请求所有老师 */
    private void requestTeachers() {
        // Shown here and dismissed in onFinish.
        ProgressDialog.getInstance().show(this, R.string.getting_data);
        VolleyUtil.addRequest(new ApiAppTeachersRequest(appId, new ResponseAdapter<ApiAppTeachersResponse>() {
            @Override
            public void onResponse(ApiAppTeachersResponse response) {
                // With no teacher list in the response, every cached teacher for this app and user
                // is dropped. The reload below then clears the screen as well.
                if (response == null || response.getTeachers() == null) {
                    try {
                        DeleteBuilder<Contact, String> delete = DatabaseHelper.getInstance().<Dao<Contact, String>, Contact>getDao(Contact.class).deleteBuilder();
                        delete.where().eq("app_id", appId).and().eq("current_user_id",
                                Common.getInstance().getCurrentUserId()).and().eq("type", 1)
                                .and().eq("class_id", 0);
                        delete.delete();
                    } catch (SQLException e) {}
                } else {
                    allTeachers = response.getTeachers();
                    // 删除之前有，但现在没有的联系人
                    if (displayedContacts.size() > 0) {
                        // Each shown contact whose id is missing from the server list has its
                        // cached row deleted, using the same app, user, class_id 0 and type 1
                        // filters plus its contact_id.
                        for (Contact localContact:displayedContacts) {
                            boolean exists = false;
                            for (Contact serverContact:allTeachers) {
                                if (localContact.getId() == serverContact.getId()) {
                                    exists = true;
                                }
                            }
                            if (!exists) { // 如果网络请求中没有，需要删除
                                try {
                                    DeleteBuilder<Contact, String> delete = DatabaseHelper.getInstance().<Dao<Contact, String>, Contact>getDao(Contact.class).deleteBuilder();
                                    delete.where().eq("app_id", appId).and().eq("current_user_id",
                                            Common.getInstance().getCurrentUserId()).and().eq("class_id", 0).and().eq("type", 1).and()
                                            .eq("contact_id", localContact.getId());
                                    delete.delete();
                                } catch (SQLException e) {}
                            }
                        }
                    }
                    // Every returned teacher is written to the cache, so the reload below lists
                    // exactly the server's teachers plus any cached rows not deleted above.
                    for (Contact contact: allTeachers) {
                        ContactDao.saveContact(contact);
                    }
                }
                // Runs in both branches, so the screen always reflects the cache after a reply.
                loadLocalContacts();
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }), TAG);
    }

    /** 读取缓存的联系人 */
    private void loadLocalContacts() {
        try {
            // Only rows for the current user and this app with class_id 0 and type 1 are read;
            // these are the same filters the deletes use.
            List<Contact> contacts = getContactDao().queryBuilder().where().eq("current_user_id",
                    Common.getInstance().getCurrentUserId()).and().eq("app_id", appId).and().eq("class_id", 0)
                    .and().in("type", 1).query();
            // An empty result clears the current list. The finishing check skips adapter
            // updates once the screen is closing.
            if (contacts != null && !isFinishing()) {
                displayedContacts.clear();
                displayedContacts.addAll(contacts);
                adapter.notifyDataSetChanged();
            }
        } catch (SQLException e){}
    }

    private Dao<Contact, String> getContactDao() {
        return DatabaseHelper.getInstance().getDao(Contact.class);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the detail page started from an item click uses request code 1.
        if (requestCode == 1) {
            // RESULT_UPDATED from the detail page is passed on to this screen's caller, and this
            // screen closes as well.
            if (resultCode == ContactsFragment.RESULT_UPDATED) {
                setResult(ContactsFragment.RESULT_UPDATED);
                finish();
            }
        }
        // super is called for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
