/*
 * Shows a grid of the students in the current class and, according to a Mode passed in the
 * launching intent, opens a leave request, growth file or health record for the tapped student.
 * The grid is first filled from stored contacts of type 2 for the current user and class. A
 * network request for the class's students then updates those rows, and showClassInfo runs again
 * to rebuild the grid from the database. The contacts field is shared by the adapter and the item
 * click handler, so a grid position indexes the same list.
 */
package net.pellato.android.duxue.module.home.leave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.entity.request.ApiClassesStudentsRequest;
import net.pellato.android.duxue.entity.response.ApiClassesStudentsResponse;
import net.pellato.android.duxue.module.home.leave.LeaveForType.AskForLeaveTotalTypeActivity;
import net.pellato.android.duxue.module.home.leave.adapter.ContactsGridViewAdapter;
import net.pellato.android.duxue.module.mine.growthfile.GrowthFileActivity;
import net.pellato.android.duxue.module.mine.healthrecord.HealthRecordActivity;

public class ChooseStudentActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ChooseStudentActivity.class.getSimpleName();

    private GridView gridView;
    private ContactsGridViewAdapter adapter;

    private Mode mode;

    private List<Contact> contacts = new ArrayList<>();

    /**
     * Stores mode as a serializable extra under "mode", the key onCreate reads back; Mode is an
     * enum, so it serializes as is.
     */
    public static void start(Context context, Mode mode) {
        Intent intent = new Intent(context, ChooseStudentActivity.class);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_choose_student);

        Intent intent = getIntent();
        // When the mode extra is absent or null, a toast reports the missing parameter and
        // finish() is requested.
        if (intent == null || !intent.hasExtra("mode") || intent.getSerializableExtra("mode") == null) {
            Toast.makeText(MyApplication.getInstance(), R.string.get_parameter_fail, Toast.LENGTH_SHORT).show();
            finish();
        }
        mode = (Mode) intent.getSerializableExtra("mode");

        initViews();

        // Stored rows are shown first; the response handler of refreshStudents calls showClassInfo
        // again once the database has been updated.
        showClassInfo();
        refreshStudents();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gv_contacts);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each branch reads contacts at the tapped position. CHOOSE_CONTACT passes getId()
                // as student_id and closes this screen. GROWTH_FILE passes getStudentId() instead,
                // plus class id and name, and keeps this screen open. HEALTH_RECORD passes getId()
                // as user_id.
                switch (mode) {
                    case CHOOSE_CONTACT:
                        Intent intent = new Intent(ChooseStudentActivity.this, AskForLeaveTotalTypeActivity.class);
                        intent.putExtra("student_id", contacts.get(position).getId());
                        intent.putExtra("mode", AskForLeaveTotalTypeActivity.Mode.TEACHER);
                        startActivity(intent);
                        finish();
                        break;
                    case GROWTH_FILE:
                        Intent growthFileIntent = new Intent(ChooseStudentActivity.this, GrowthFileActivity.class);
                        growthFileIntent.putExtra("student_id", contacts.get(position).getStudentId());
                        growthFileIntent.putExtra("class_id", contacts.get(position).getClassId());
                        growthFileIntent.putExtra("student_name", contacts.get(position).getScreenName());
                        startActivity(growthFileIntent);
                        break;
                    case HEALTH_RECORD:
                        Intent healthRecordIntent = new Intent(ChooseStudentActivity.this, HealthRecordActivity.class);
                        healthRecordIntent.putExtra("user_id", contacts.get(position).getId());
                        healthRecordIntent.putExtra("class_id", contacts.get(position).getClassId());
                        startActivity(healthRecordIntent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showClassInfo() {
        // Reassigning contacts here keeps the click handler in step with the adapter built at the
        // end of this method; each call builds a new adapter rather than updating the old one.
        contacts = loadContactsFromDb();
        SchoolClass clazz = null;
        List<SchoolClass> classes = NormalUtil.getAllClasses();
        // A class counts as current when its id, as a string, equals NormalUtil.getCurrentClassId().
        // If none matches, the header row is hidden.
        for (SchoolClass schoolClass : classes) {
            if (NormalUtil.getCurrentClassId().equals(String.valueOf(schoolClass.getId()))) {
                clazz = schoolClass;
                break;
            }
        }
        if (clazz != null) {
            TextView tvClassName = (TextView) findViewById(R.id.tv_class_name);
            TextView tvClassCount = (TextView) findViewById(R.id.tv_class_count);
            tvClassName.setText(clazz.getClassName());
            // The text is the together string, the number of loaded contacts, then any_students;
            // 25 stored students put 25 between the two strings.
            tvClassCount.setText(getResources().getString(R.string.together) + contacts.size() + getResources().getString(R.string.any_students));
        } else {
            findViewById(R.id.ll_class_info).setVisibility(View.GONE);
        }

        adapter = new ContactsGridViewAdapter(this, contacts, null);
        gridView.setAdapter(adapter);
    }

    /**
     * Returns the students stored for the current user and Common's current class id, sorted
     * ascending by screen_pinyin. This class id is an int from Common, while the header in
     * showClassInfo matches NormalUtil's string id. A SQLException yields an empty list, so the
     * grid is empty and the count reads 0.
     */
    private List<Contact> loadContactsFromDb() {
        List<Contact> contacts = new ArrayList<>();
        try {
            QueryBuilder queryBuilder = DatabaseHelper.getInstance().getDao(Contact.class).queryBuilder();
            queryBuilder.orderBy("screen_pinyin", true);
            // where.and with three clauses joins all of them with AND.
            Where where = queryBuilder.where();
            where.and(
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.eq("class_id", Common.getInstance().getCurrentClassId()),
                    where.eq("type", 2)
            );
            contacts = where.query();
        } catch (SQLException e) {
            contacts = new ArrayList<>();
        }
        return contacts;
    }

    /**
     * Only delegates to requestStudents.
     */
    private void refreshStudents() {
        requestStudents();
    }

    private void requestStudents() {
        // Captured once, so the delete queries in the callback use the class the request was sent
        // for.
        final int classId = Common.getInstance().getCurrentClassId();
        ApiClassesStudentsRequest request = new ApiClassesStudentsRequest(classId, new ResponseAdapter<ApiClassesStudentsResponse>() {
            @Override
            public void onResponse(ApiClassesStudentsResponse response) {
                // A non-empty list is merged into the database; a null or empty list removes every
                // stored student of this class for the current user.
                if (response.getStudents() != null && response.getStudents().size() > 0) {
                    ArrayList<Contact> contactsNow = new ArrayList<>(response.getStudents());
                    // Stored contacts whose id is absent from the response are deleted one by one.
                    // Example: stored ids 1, 2, 3 and response ids 2, 3, 4 delete contact 1, then
                    // 2, 3 and 4 are saved below.
                    if (contacts != null && contacts.size() > 0) {
                        for (Contact contact : contacts) {
                            boolean found = false;
                            for (Contact contactNow : contactsNow) {
                                if (contact.getId() == contactNow.getId()) {
                                    found = true;
                                }
                            }
                            if (!found) {
                                // delete contact
                                try {
                                    DeleteBuilder deleteBuilder = DatabaseHelper.getInstance().getDao(Contact.class).deleteBuilder();
                                    // Matches contact_id against the contact's getId(), limited to
                                    // the current user, this class and type 2.
                                    deleteBuilder.where().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq("class_id", classId).and().eq("type", 2).and().eq("contact_id", contact.getId());
                                    deleteBuilder.delete();
                                } catch (SQLException e) {
                                    // A failed delete is only printed, and the loop goes on with
                                    // the next contact.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Every returned student is saved, including those already stored.
                    for (Contact contact : contactsNow) {
                        ContactDao.saveContact(contact);
                    }
                } else {
                    // delete students in this class
                    try {
                        DeleteBuilder deleteBuilder = DatabaseHelper.getInstance().getDao(Contact.class).deleteBuilder();
                        deleteBuilder.where().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq("type", 2).and().eq("class_id", classId);
                        deleteBuilder.delete();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                // Rebuilds the header, count and grid from the database after the merge or
                // deletion.
                showClassInfo();
            }
        });
        // Volley does not store this response in its cache, so each opening of the screen asks the
        // server again.
        request.setShouldCache(false);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK is passed up with its data and this screen closes; other result codes leave
        // it open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Values travel as the "mode" extra, and the click handler's switch picks the destination from
     * them.
     */
    public enum Mode {
        CHOOSE_CONTACT, GROWTH_FILE, HEALTH_RECORD
    }

}
