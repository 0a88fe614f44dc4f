/*
 * Shows one class's students and teachers in two pager tabs and lets the user add a contact to
 * either tab. onCreate reads the class id from the launching intent, builds the tabs and starts
 * two network requests. Students are shown straight from the reply, with a cached reply first when
 * one exists. The teacher reply is merged into the local Contact table, and the tab is then
 * refilled from that table. A delayed database read shows stored teachers before the server
 * answers, and two loaded flags close the shared progress dialog once both requests have finished.
 */
package net.pellato.android.duxue.module.mine.classmanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.orhanobut.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.request.ApiClassesStudentsRequest;
import net.pellato.android.duxue.entity.request.ApiClassesTeachersRequest;
import net.pellato.android.duxue.entity.response.ApiClassesStudentsResponse;
import net.pellato.android.duxue.entity.response.ApiClassesTeachersResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;
import net.pellato.android.duxue.module.contacts.AddContactByHandsActivity;
import net.pellato.android.duxue.module.contacts.ContactsFragment;
import net.pellato.android.duxue.module.mine.classmanager.adapter.ContactListPagerAdapter;

public class ClassManagementActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ClassManagementActivity.class.getSimpleName();
    private String extraText;
    private TextView topBarTitleText;
    private TextView topBarRightText;
    private List<TeachersShowTeacherClassesResponse.Clazz> classes;
    /**
     * Static, so one list of each kind is shared by every instance of this activity. Each refill
     * clears and adds to it rather than replacing the list object.
     */
    private static ArrayList<Contact> teacherContacts = new ArrayList<Contact>();
    private static ArrayList<Contact> studentContacts = new ArrayList<Contact>();

    private PopupWindow popupWindow;
    private View contentView;
    /**
     * One fragment per tab title. Index 0 is always the student tab and index 1 the teacher tab,
     * as every updateContacts call below relies on.
     */
    private ArrayList<ContactListFragment> fragments;

    private List<Integer> selectedIds = new ArrayList<Integer>();
    private int pendingCount = 0;
    /**
     * Index of the visible tab. It is also sent as the "type" extra to the add screen, so 0 means
     * the student (parents) tab.
     */
    private int currentTab = 0;
    private int classId;
    /**
     * Each request's onFinish sets its own flag, and whichever finishes second dismisses the
     * progress dialog.
     */
    private boolean teachersLoaded;
    private boolean studentsLoaded;

    public int getClassId() {
        return classId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_management);
        initViews();
        initPager();
        // Must be read before the delayed read and loadData, which both filter and request by this
        // id. A missing extra gives 0.
        classId = getIntent().getIntExtra("class_id", 0);
        initGuide();
        // Created on the main thread, so the delayed runnable also runs there. It shows stored
        // teachers about 500 ms after start, before the network reply arrives.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTeacherContacts();
            }
        }, 500);

        loadData();
    }

    private void initGuide() {
        // The extra defaults to false, so the guide layout stays hidden unless the caller asks for
        // it.
        boolean guide = getIntent().getBooleanExtra("guide", false);
        if (guide) {
            findViewById(R.id.ll_yindao).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_yindao).setVisibility(View.GONE);
        }
    }

    public void initViews() {
        topBarTitleText = (TextView) findViewById(R.id.tv_top_bar_title);
        ImageView topBarBackImage = (ImageView) findViewById(R.id.iv_top_bar_back);
        topBarBackImage.setOnClickListener(this);

        topBarRightText = (TextView) findViewById(R.id.tv_top_bar_right);
        topBarRightText.setOnClickListener(this);
    }

    public void initPager() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        fragments = new ArrayList<ContactListFragment>();
        // The tab count follows this string array. It needs at least two entries because later
        // code indexes fragments 0 and 1.
        String[] titles = getResources().getStringArray(R.array.class_management_tab_titles);

        for (int i = 0, length = titles.length; i < length; i++) {
            fragments.add(ContactListFragment.newInstance(i));
        }

        viewPager.setAdapter(new ContactListPagerAdapter(getSupportFragmentManager(), fragments));
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);
        // Converts 16 dp to pixels for this screen's density before handing the size to the strip.
        tabStrip.setTextSize(BaseInfoUtil.dipToPx(this, 16.0F));
        tabStrip.setTextColorResource(R.color.gray_text);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Saved so that onClick tells the add screen which tab it came from.
                currentTab = position;
                updateTopBarText();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        contentView = findViewById(R.id.ll_content);
    }

    private void updateTopBarText() {
        // Tab 0 lists students, so its button adds parents. Any other tab adds a teacher.
        if (currentTab == 0) {
            topBarRightText.setText(R.string.add_parents);
        } else {
            topBarRightText.setText(R.string.add_teacher);
        }
    }

    private void loadData() {
        // Shown once for both requests and dismissed only when both onFinish callbacks have run.
        ProgressDialog.getInstance().show(this, R.string.getting_data);
        // Reset so that a reload from onActivityResult waits for both new requests before closing
        // the dialog.
        teachersLoaded = false;
        studentsLoaded = false;
        loadStudents();
        loadTeachers();
    }

    private void loadTeachers() {
        // Frozen at request time, so the deletes below use the class this request was sent for.
        final int teacherClassId = classId;
        ApiClassesTeachersRequest apiClassesTeachersRequest = new ApiClassesTeachersRequest(classId, new ResponseAdapter<ApiClassesTeachersResponse>() {
            @Override
            public void onResponse(ApiClassesTeachersResponse apiClassesTeachersResponse) {
                // A non-empty list is merged with the stored rows. A null or empty list takes the
                // else branch, which deletes every type 1 row for this user and class.
                if (apiClassesTeachersResponse.getTeachers() != null && apiClassesTeachersResponse.getTeachers().size() > 0) {
                    ArrayList<Contact> teachers = new ArrayList<Contact>(apiClassesTeachersResponse.getTeachers());
                    // Refills teacherContacts from the database so the loop compares the server
                    // list with the stored rows. Example: stored ids 3, 5, 8 and server ids 3, 8
                    // lead to a delete of row 5, and then 3 and 8 are passed to saveContact.
                    loadTeacherContacts();
                    if (teacherContacts != null && teacherContacts.size() > 0) {
                        for (Contact contact : teacherContacts) {
                            boolean contained = false;
                            // A contact counts as contained if any server teacher has the same id.
                            // The loop does not stop early, but the result is the same.
                            for (Contact teacher : teachers) {
                                if (contact.getId() == teacher.getId()) {
                                    contained = true;
                                }
                            }

                            if (!contained) {
                                try {
                                    DeleteBuilder deleteBuilder = DatabaseHelper.getInstance().getDao(Contact.class).deleteBuilder();
                                    deleteBuilder.where().eq("current_user_id", Common.getInstance().getCurrentUserId())
                                            .and().eq("class_id", teacherClassId)
                                            .and().eq("type", 1)
                                            .and().eq("contact_id", contact.getId());
                                    deleteBuilder.delete();
                                } catch (SQLException e) {
                                }
                            }
                        }
                    }
                    for (Contact contact : teachers) {
                        ContactDao.saveContact(contact);
                    }
                } else {//teacher is empty
                    try {
                        DeleteBuilder deleteBuilder = DatabaseHelper.getInstance().getDao(Contact.class).deleteBuilder();
                        deleteBuilder.where().eq("current_user_id", Common.getInstance().getCurrentUserId())
                                .and().eq("type", 1)
                                .and().eq("class_id", teacherClassId);
                        deleteBuilder.delete();
                    } catch (SQLException e) {
                    }
                }
                // Reads the table again so the tab reflects the deletes and saves. This runs on
                // both branches.
                loadTeacherContacts();
            }

            @Override
            public void onFinish() {
                teachersLoaded = true;
                if (teachersLoaded && studentsLoaded) {
                    ProgressDialog.getInstance().dismiss();
                }
            }
        });
        // The teacher reply is not cached, while the student request below is. Only students can
        // appear from the cache before the network reply.
        apiClassesTeachersRequest.setShouldCache(false);
        VolleyUtil.addRequest(apiClassesTeachersRequest, TAG);
    }

    private void loadStudents() {
        ApiClassesStudentsRequest apiClassesStudentsRequest = new ApiClassesStudentsRequest(classId, new ResponseAdapter<ApiClassesStudentsResponse>() {
            @Override
            public void onCacheResponse(ApiClassesStudentsResponse apiClassesStudentsResponse) {
                updateStudentList(apiClassesStudentsResponse);
            }

            @Override
            public void onResponse(ApiClassesStudentsResponse apiClassesStudentsResponse) {
                // Only the network reply gets a screen name and type 2 here. The cached reply goes
                // to updateStudentList as it is.
                if (apiClassesStudentsResponse.getStudents() != null) {
                    for (Contact student : apiClassesStudentsResponse.getStudents()) {
                        student.setScreenName(student.getStudentName());
                        student.setType(2);
                    }
                }
                updateStudentList(apiClassesStudentsResponse);
            }

            public void updateStudentList(ApiClassesStudentsResponse apiClassesStudentsResponse) {
                // Null and empty both become an empty list, so the student tab is cleared rather
                // than left with old rows.
                ArrayList<Contact> students = apiClassesStudentsResponse.getStudents() != null && apiClassesStudentsResponse.getStudents().size() > 0 ? new ArrayList<>(apiClassesStudentsResponse.getStudents()) : null;
                if (null == students) {
                    students = new ArrayList<Contact>();
                }
                studentContacts.clear();
                studentContacts.addAll(students);
                fragments.get(0).updateContacts(studentContacts, classId, 2);
            }

            @Override
            public void onFinish() {
                studentsLoaded = true;
                if (teachersLoaded && studentsLoaded) {
                    ProgressDialog.getInstance().dismiss();
                }
            }
        });
        apiClassesStudentsRequest.setShouldCache(true);
        VolleyUtil.addRequest(apiClassesStudentsRequest, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                ViewUtils.hideKeyboard(this);
                finish();
                break;
            case R.id.tv_top_bar_right:
                // Tapping add also hides the guide overlay.
                findViewById(R.id.ll_yindao).setVisibility(View.GONE);
                Bundle extras = new Bundle();
                // Tab index as the contact type: 0 from the student tab, 1 from the teacher tab.
                // Request code 1 is not checked in onActivityResult.
                extras.putInt("type", currentTab);
                extras.putInt("class_id", classId);//班级id
                startActivityForResultWithExtras(AddContactByHandsActivity.class, extras, 1);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The only action handled here just writes a log line.
            if (action.equals("contacts_updated")) {
                LogUtil.error(TAG, "action.equals(Constant.BROADCAST.CONTACTS_UPDATED)");
            }
        }
    }

    /**
     * The top edge's screen y plus the view height gives the bottom edge in screen pixels. For
     * example, a top at 200 with height 48 gives 248.
     */
    private int getViewBottom(View view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        return position[1] + view.getHeight();
    }

    private Dao<Contact, String> getContactDao() {
        return DatabaseHelper.getInstance().getDao(Contact.class);
    }

    /**
     * Reads teacher contacts (type 1) of this user and class from the database into the teacher
     * tab. When the query fails, the tab keeps its current rows.
     */
    private void loadTeacherContacts() {
        List<Contact> list = null;
        try {
            // The query matches rows of type 2 and type 1. The switch below keeps only type 1 rows
            // for the teacher tab.
            list = getContactDao().queryBuilder().where()
                    .eq("current_user_id", Common.getInstance().getCurrentUserId())
                    .and().eq("class_id", classId)
                    .and()
                    .in("type", 2, 1)
                    .query();
        } catch (Exception e) {
            Logger.e(e,"test");
            e.printStackTrace();
        }

        if (list != null) {
            ArrayList<Contact> teachers = new ArrayList<Contact>();

            for (Contact contact : list) {
                switch (contact.getType()) {
                    case 1:
                        teachers.add(contact);
                        break;
                }
            }
            // Skips the update while the activity is closing, for example when the delayed read or
            // a late reply runs after the user has left.
            if (!isFinishing()) {
                teacherContacts.clear();
                teacherContacts.addAll(teachers);
                fragments.get(1).updateContacts(teacherContacts, classId, 1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default handling closes the activity.
        ViewUtils.hideKeyboard(this);
        super.onBackPressed();
    }

    protected boolean containsSelectedId(int id) {
        // Returns false for a null or empty list before calling contains.
        return selectedIds != null && !selectedIds.isEmpty() && selectedIds.contains(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On an OK result, a returned contact of type 2 is added to the student tab and any other
        // type to the teacher tab. loadData then reloads both lists from the server, even when no
        // contact came back.
        if (Activity.RESULT_OK == resultCode) {
            if (null != data && data.hasExtra("contact")) {
                Contact newContact = (Contact) data.getSerializableExtra("contact");
                if (null != newContact) {
                    if (newContact.getType() == 2) {
                        studentContacts.add(newContact);
                        fragments.get(0).updateContacts(studentContacts, classId, 2);
                    } else {
                        teacherContacts.add(newContact);
                        fragments.get(1).updateContacts(teacherContacts, classId, 1);
                    }
                }
            }
            loadData();
        } else if (10 == resultCode) {
            setResult(ContactsFragment.RESULT_UPDATED);
            finish();
        }
    }
}
