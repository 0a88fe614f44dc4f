/*
 * Shows one class's address book, taken from the "book" extra, as a searchable list with a letter
 * side bar, holding babies, teachers, new parents and students. loadData first fills the list from
 * contacts cached in the local ORMLite database, then asks the server for the current book, then
 * sets the unread dot for relative_apply notifications. When the reply arrives, the students are
 * cleaned and sorted for display, and MyThread mirrors the reply into the database in the
 * background: it deletes cached teachers and parents missing from the reply and saves the loaded
 * ones. The static instance lets other screens call refresh to rerun the load while this activity
 * is alive.
 */
package net.pellato.android.duxue.module.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.sort.CharacterParser;
import com.renvenia.sort.PinyinComparator;
import com.renvenia.sort.SideBar;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.orhanobut.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.request.ApiClassesAddressBookRequest;
import net.pellato.android.duxue.entity.request.ApiTeacherRemindRequest;
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;
import net.pellato.android.duxue.entity.response.ApiClassesAddressBookResponse;
import net.pellato.android.duxue.entity.response.ApiUsersAddressBookResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.contacts.adapter.ClassContactsAdapter;
import net.pellato.android.duxue.module.mine.classmanager.ClassManagementActivity;

public class ClassContactsActivity extends BaseActivity implements
      View.OnClickListener, ClassContactsAdapter.OnAttentionListener {

   private View newInviteLayout, topBarRightView, unreadDot;
   private ListView listView;
   private EditText searchInput;
   private ClassContactsAdapter adapter;
   private CharacterParser characterParser;
   private PinyinComparator pinyinComparator;
   private SideBar sideBar;
   private TextView sideBarTip;
   private static final String TAG = ClassContactsActivity.class
         .getSimpleName();

   /**
    * Read in initViews before any other use. Its class id scopes every query and request. User
    * type 1 shows the management button, enables the unread dot and makes the address book request
    * send 1 instead of 2.
    */
   private ApiUsersAddressBookResponse.Book book;

   /**
    * Latest server reply, null until the first response. Search, the invite banner click and the
    * baby list in loadCachedContacts all skip their work while it is null.
    */
   private ApiClassesAddressBookResponse.ClassAddressBook addressBook;

   /**
    * Set in onCreate and cleared in onDestroy, so refresh only reaches an activity that has not
    * been destroyed.
    */
   private static ClassContactsActivity instance;

   /**
    * Filled from the database by loadCachedContacts and read later by MyThread, which compares
    * them with the server reply to find rows to delete.
    */
   private List<Contact> cachedTeachers = new ArrayList<>(), cachedParents = new ArrayList<>();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_class_contacts);
      instance = this;
      characterParser = CharacterParser.getInstance();
      pinyinComparator = new PinyinComparator();
      sideBar = (SideBar) findViewById(R.id.side_bar);
      sideBarTip = (TextView) findViewById(R.id.tv_tip);
      sideBar.setTextView(sideBarTip);
      sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
         @Override
         public void onTouchingLetterChanged(String s) {
            // The adapter gives -1 when no row starts with the touched letter, and then the list
            // keeps its scroll position.
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
               listView.setSelection(position);
            }
         }
      });
      initViews();
      // loadCachedContacts closes this dialog when the local query ends, and the request's
      // callbacks close it again when the reply or error arrives.
      ProgressDialog.getInstance().show(this, R.string.getting_data);
      loadData();
   }

   private void initViews() {
      newInviteLayout = findViewById(R.id.ll_new_invite);
      newInviteLayout.setOnClickListener(this);
      topBarRightView = findViewById(R.id.tv_top_bar_right);
      topBarRightView.setOnClickListener(this);
      unreadDot = findViewById(R.id.iv_point);
      findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
      searchInput = (EditText) findViewById(R.id.et_search);
      listView = (ListView) findViewById(R.id.lv);
      book = (ApiUsersAddressBookResponse.Book) getIntent().getSerializableExtra(
            "book");
      // Only user type 1 gets the top bar button that opens class management.
      if(book.getUserType() == 1) {
         topBarRightView.setVisibility(View.VISIBLE);
      }else{
         topBarRightView.setVisibility(View.GONE);
      }
      adapter = new ClassContactsAdapter(this, this);
      listView.setAdapter(adapter);

      searchInput.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count,
               int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before,
               int count) {

         }

         @Override
         public void afterTextChanged(Editable s) {
            // Typing before the first server reply changes nothing, because there is no full book
            // to filter yet.
            if (addressBook == null) {
               return;
            }
            // Clearing the search box puts the whole server book back into the adapter.
            if (searchInput.getText().toString().equals("")) {
               adapter.setAddressBook(addressBook);
               adapter.notifyDataSetChanged();
            }else {
               String keyword = searchInput.getText().toString();
               List<Contact> teachers = new ArrayList<>();
               List<Contact> students = new ArrayList<>();
               List<Contact> invites = new ArrayList<>();
               List<ApiBabyBabiesResponse.Baby> babies = new ArrayList<>();
               // Matching is a case-sensitive substring test. Babies match on baby name, teachers
               // and students on screen name, and new parents on their student name.
               for(int i=0;i<addressBook.getBabies().size();i++) {
               if(addressBook.getBabies().get(i).getBabyName().contains(keyword))
               babies.add(addressBook.getBabies().get(i));

            }
               for (int i = 0; i < addressBook.getTeachers().size(); i++) {
                  if (addressBook.getTeachers().get(i).getScreenName().contains(keyword)) {
                     teachers.add(addressBook.getTeachers().get(i));
                  }
               }
               for (int j = 0; j < addressBook.getNewParents().size(); j++) {
                  if (addressBook.getNewParents().get(j).getStudentName().contains(keyword)) {
                     invites.add(addressBook.getNewParents().get(j));
                  }
               }
               for (int k = 0; k < addressBook.getStudents().size(); k++) {
                  if (addressBook.getStudents().get(k).getScreenName().contains(keyword)) {
                     students.add(addressBook.getStudents().get(k));
                  }
               }
                  //判断当有搜索结果的时候相加展示，没有结果的时候才展示没有数搜索结果
            if(students.isEmpty()&&teachers.isEmpty()&&babies.isEmpty()&&invites.isEmpty()){
             // With no match at all, only the toast is shown and the adapter keeps the list it
             // already had.
             showToastResource(R.string.no_data);
            }else{
               adapter.setNewParents(invites);
               adapter.setBabies(babies);
               adapter.setStudents(students);
               adapter.setTeachers(teachers);
               adapter.notifyDataSetChanged();
            }
          }
            }
      });

      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view,
               int position, long id) {
             List<Contact> teachers=adapter.getTeachers();
             List<Contact> students=adapter.getStudents();
             List<ApiBabyBabiesResponse.Baby> babies=adapter.getBabies();
             List<Contact> newParents=adapter.getNewParents();
            // The position is split across the adapter's lists in the order babies, teachers, new
            // parents, students. For example, with 2 babies, 3 teachers and 1 new parent, rows 0–1
            // are babies, 2–4 are teachers at index position−2, row 5 is the new parent, and row 6
            // onward are students at index position−6.
            if (position < babies.size()) {
               openStudentDetail(babies.get(position).getBabyId(),
                     2, true);
            } else if (position - babies.size() < teachers
                  .size()) {
               Contact teacher = teachers
                     .get(position
                           - babies.size());
               // Tapping the current user's own entry does nothing.
               if (Common.getInstance().getCurrentUser()
                     .getId() != teacher.getId()) {
                  Intent intent = new Intent(ClassContactsActivity.this,
                        ChatPersonDetailInfoActivity.class);
                  intent.putExtra(
                        "class_id",
                        book.getClassId());
                  intent.putExtra("contact", teacher);
                  startActivityForResult(intent, 2);
               }
            } else if (position - babies.size()-teachers
                  .size() < newParents.size()) {
               Contact newParent = newParents.get(position
                     - babies.size()-teachers
                     .size());
               if (Common.getInstance().getCurrentUser()
                     .getId() != newParent.getId()) {
                  Intent intent = new Intent(ClassContactsActivity.this,
                        ChatPersonDetailInfoActivity.class);
                  intent.putExtra(
                        "class_id",
                        book.getClassId());
                  intent.putExtra("contact", newParent);
                  startActivityForResult(intent, 2);
               }
            } else {
               // Students open the detail screen with the book's user type and is_my_baby false,
               // while babies above pass type 2 and true.
               openStudentDetail(
                     students.get(
                           position - babies.size() -teachers
                                 .size()-newParents
                                 .size()).getStudentId(),
                     book.getUserType());
            }
         }
      });
   }

   /**
    * Cached rows go in first so the list has content at once. The network reply then replaces
    * them, and the dot is set from local notifications.
    */
   private void loadData() {
      loadCachedContacts();
      requestAddressBook();
      updateInvitationBadge();
   }

   private void updateInvitationBadge() {
      // The unread dot only applies to user type 1. A database error leaves the dot as it was.
      if(book.getUserType()==1) {
         Dao<Notification, String> dao = DatabaseHelper.getInstance().getDao(
               Notification.class);
         try {
            QueryBuilder<Notification, String> queryBuilder = dao
                  .queryBuilder();
            Where<Notification, String> where = queryBuilder.where();
            where.and(where.eq("current_user_id",
                  Common.getInstance().getCurrentUserId()), where.eq(
                  "read_status", false), where.eq("class_id", book.getClassId()), where
                  .eq("type", "relative_apply"));
            // Any unread relative_apply notification for this user and class shows the dot, and
            // none hides it.
            if ((int) queryBuilder.countOf() > 0) {
               unreadDot.setVisibility(View.VISIBLE);
            } else {
               unreadDot.setVisibility(View.GONE);
            }
         } catch (SQLException e) {

         }
      }
   }

   private void requestAddressBook() {
      // The second argument is 1 for user type 1 and 2 for every other type.
      ApiClassesAddressBookRequest request = new ApiClassesAddressBookRequest(
            book.getClassId(), book.getUserType() != 1 ? 2 : 1,
            new ResponseAdapter<ApiClassesAddressBookResponse>() {
               @Override
               public void onResponse(ApiClassesAddressBookResponse response) {
                  if (response != null
                        && response.getClassAddressBook() != null) {
                     addressBook = response.getClassAddressBook();
                     // prepareContacts changes the student list in place, dropping the current
                     // user and setting screen names and one-letter initials that the pinyin
                     // comparator then sorts by.
                     addressBook.setStudents(prepareContacts(addressBook.getStudents(), 2));
                     Collections.sort(addressBook.getStudents(), pinyinComparator);
                     adapter.setAddressBook(addressBook);
                     adapter.notifyDataSetChanged();
                     // The database sync runs on its own thread so the deletes and saves do not
                     // block the UI thread.
                     new MyThread(response).start();
                     // The banner shows when the reply carries a non-empty invitation. Otherwise
                     // it is hidden and the stored class_invitation notifications are removed.
                     if (addressBook.getInvitation() != null
                           && !addressBook.getInvitation().isNull()) {
                        newInviteLayout.setVisibility(View.VISIBLE);
                     } else {
                        newInviteLayout.setVisibility(View.GONE);
                        deleteReadNotifications();
                     }
                  }
               }

               @Override
               public void onErrorResponse(VolleyError volleyError) {
                  super.onErrorResponse(volleyError);
                  ProgressDialog.getInstance().dismiss();
               }

               @Override
               public void onFinish() {
                  ProgressDialog.getInstance().dismiss();
               }
            });
      // Turns off Volley's response cache for this request, so each load or refresh reads the
      // current book from the server.
      request.setShouldCache(false);
      VolleyUtil.addRequest(request, TAG);
   }

   /**
    * Mirrors one server reply into the Contact table. Teachers are stored as type 1 and parents as
    * type 2, scoped by current user and class. Deletes use the cachedTeachers and cachedParents
    * snapshot taken by loadCachedContacts.
    */
   public class MyThread extends Thread {

      private ApiClassesAddressBookResponse response;

      public MyThread(ApiClassesAddressBookResponse response) {
         this.response = response;
      }

      @Override
      public void run() {
         if (response != null && response.getClassAddressBook() != null) {
            List<Contact> loadedTeachers = response.getClassAddressBook()
                  .getTeachers();

            //delete the removed contacts
            if (cachedTeachers.size() > 0) {
               // A cached teacher is kept if any loaded teacher has the same id. Otherwise its
               // type 1 row is deleted by contact_id, and a failed delete is skipped.
               for (Contact teacher : cachedTeachers) {
                  boolean isExist = false;
                  for (Contact loadedTeacher : loadedTeachers) {
                     if (teacher.getId() == loadedTeacher.getId())
                        isExist = true;
                  }
                  if (!isExist) {
                     try {
                        DeleteBuilder<Contact, ?> deleteBuilder = DatabaseHelper
                              .getInstance().getDao(Contact.class)
                              .deleteBuilder();
                        deleteBuilder
                              .where()
                              .eq("current_user_id",
                                    Common.getInstance().getCurrentUserId())
                              .and()
                              .eq("class_id", book.getClassId())
                              .and()
                              .eq("type",
                                    1)
                              .and().eq("contact_id", teacher.getId());
                        deleteBuilder.delete();
                     } catch (SQLException e) {

                     }
                  }
               }
            }

            // Saving every loaded teacher after the deletes leaves the table holding exactly the
            // teachers in the reply plus any that failed to delete.
            saveContacts(loadedTeachers);

            List<Contact> loadedStudentsAndParents = response.getClassAddressBook().getStudents();
            // delete the removed contacts
            if (cachedParents.size() > 0) {
               // A cached parent is kept if its id appears among the parents of any loaded
               // student. The delete matches on the cached parent's student_id, so it removes
               // every type 2 row for that student in this class for the current user.
               for (Contact parent : cachedParents) {
                  boolean isExist = false;
                  for (Contact student : loadedStudentsAndParents) {
                     List<Contact> loadedParents = student.getParents();
                     for (Contact loadedParent : loadedParents) {
                        if (parent.getId() == loadedParent.getId())
                           isExist = true;
                     }
                     if (!isExist) {
                        try {
                           DeleteBuilder<Contact, ?> deleteBuilder = DatabaseHelper
                                 .getInstance().getDao(Contact.class)
                                 .deleteBuilder();
                           deleteBuilder
                                 .where()
                                 .eq("current_user_id",
                                       Common.getInstance()
                                             .getCurrentUserId())
                                 .and()
                                 .eq("class_id", book.getClassId())
                                 .and()
                                 .eq("type",
                                       2)
                                 .and()
                                 .eq("student_id", parent.getStudentId());
                           deleteBuilder.delete();
                        } catch (SQLException e) {

                        }
                     }
                  }
               }
            }

            // Parents are saved per student after the deletes, using each student's own parent
            // list.
            for (Contact student : loadedStudentsAndParents) {
               saveContacts(student.getParents());
            }
         } else {
            // With no address book in the response, every cached teacher and parent row for this
            // user and class is deleted.
            try {
               DeleteBuilder<Contact, ?> deleteBuilder = DatabaseHelper
                     .getInstance().getDao(Contact.class).deleteBuilder();
               deleteBuilder
                     .where()
                     .eq("current_user_id", Common.getInstance().getCurrentUserId())
                     .and()
                     .in("type",
                           2,
                           1).and().eq("class_id", book.getClassId());
               deleteBuilder.delete();
            } catch (SQLException e) {

            }
         }
      }
   }

   /**
    * Runs when the reply has no invitation. If the current user has any unread class_invitation or
    * relative_apply notification for this class, it deletes all of this user's class_invitation
    * notifications for the class, read or not. Errors are ignored.
    */
   private void deleteReadNotifications() {
      Dao<Notification, String> dao = DatabaseHelper.getInstance().getDao(
            Notification.class);
      try {
         QueryBuilder<Notification, String> builder = dao.queryBuilder();
         Where<Notification, String> where = builder.where();
         where.and(where.eq("current_user_id", Common.getInstance()
                     .getCurrentUserId()), where.eq("read_status", false),
               where.in("class_id", book.getClassId()),
               where.in("type",
                     "class_invitation",
                     "relative_apply"));
         if ((int) builder.countOf() > 0) {
            DeleteBuilder<Notification, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder
                  .where()
                  .eq("current_user_id", Common.getInstance().getCurrentUserId())
                  .and()
                  .eq("class_id", book.getClassId())
                  .and()
                  .eq("type",
                        "class_invitation");
            deleteBuilder.delete();
         }
      } catch (Exception e) {

      }
   }

   /**
    * Shows the locally stored contacts before the server answers. It also takes the snapshot of
    * teachers and parents that MyThread later compares with the reply. When nothing is stored, the
    * adapter is left untouched.
    */
   private void loadCachedContacts() {
      try {
         // The query matches teachers (type 1) and parents (type 2), which are split below.
         List<Contact> contacts = getContactDao()
               .queryBuilder()
               .where().eq("current_user_id", Common.getInstance().getCurrentUserId())
               .and().eq("class_id", book.getClassId()).and()
               .in("type", 1, 2).query();
         if (contacts != null && contacts.size() > 0) {
            List<Contact> teachers = new ArrayList<>();
            List<Contact> parents = new ArrayList<>();
            for (Contact contact : contacts) {
               switch (contact.getType()) {
                  case 1:
                     teachers.add(contact);
                     break;
                  case 2:
                     parents.add(contact);
                     break;
               }
            }
            // If the activity is already closing, it stops before changing any state, and the
            // dialog below is still dismissed.
            if (isFinishing())
               return;
            this.cachedParents.clear();
            this.cachedParents.addAll(parents);
            this.cachedTeachers.clear();
            this.cachedTeachers.addAll(teachers);
            // The adapter receives the cachedTeachers list object itself, so later changes to that
            // field also change what the adapter holds. Parents are cached but not shown.
            adapter.setTeachers(this.cachedTeachers);
            if(addressBook!=null) adapter.setBabies(addressBook.getBabies());
            // User type 1 clears the adapter's baby list and other types clear its student list,
            // so each side sees only its own kind of child entry.
            if(book.getUserType()==1){
               adapter.getBabies().clear();
            }else{
               adapter.getStudents().clear();
            }
            adapter.notifyDataSetChanged();
         }
      } catch (SQLException e) {

      }
      // Reached after success, an empty result or a database error alike, so the progress dialog
      // never waits on this query.
      ProgressDialog.getInstance().dismiss();
   }

   /**
    * Edits the given list in place and returns that same list. The type argument is only written
    * to the log.
    */
   private List<Contact> prepareContacts(List<Contact> contacts, int type) {
      int userId = Common.getInstance().getCurrentUserId();
      for (int i = 0; i < contacts.size(); i++) {
         Contact contact = contacts.get(i);
         if (userId == contact.getId()) {// 去掉自己
            contacts.remove(i);
            // Steps back so the element shifted into slot i is not skipped.
            i--;
         } else {
            Logger.d("TYPE:" + type);
            String name = contact.getStudentName();
            if (TextUtils.isEmpty(name)) {
               // The fallback name uses the current index after any removals. For example, an
               // unnamed contact now at index 3 gets the no_name_member text followed by 3.
               name = MyApplication.getInstance().getResources()
                     .getString(R.string.no_name_member)
                     + i;
            }
            contact.setScreenName(name);
            if(TextUtils.isEmpty(contact.getScreenPinyin())){
               contact.setScreenPinyin(characterParser.toPinyin(name));
            }
            // The stored pinyin is replaced by its first letter in upper case, or "#" when that
            // letter is not A–Z. For example, "zhang" becomes "Z", and a name whose pinyin starts
            // with a digit becomes "#".
            String s = contact.getScreenPinyin().substring(0, 1).toUpperCase();
            if (s.matches("[A-Z]")) {// 正则表达式，判断首字母是否是英文字母
               contact.setScreenPinyin(s.toUpperCase());
            } else {
               contact.setScreenPinyin("#");
            }
         }
      }
      return contacts;
   }

   private void saveContacts(List<Contact> contacts) {
      for (Contact contact : contacts) {
         ContactDao.saveContact(contact);
      }
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.iv_top_bar_back:
            onBackPressed();
            break;
         case R.id.tv_top_bar_right:
            Bundle bundle = new Bundle();
            bundle.putInt("class_id", book.getClassId());
            // Request code 2, so an updated result from class management closes this screen as
            // well.
            startActivityForResultWithExtras(ClassManagementActivity.class,
                  bundle, 2);
            break;
         case R.id.ll_new_invite:
            if (addressBook != null) {
               Bundle extras = new Bundle();
               extras.putSerializable("invite", addressBook.getInvitation());
               extras.putInt("class_id", book.getClassId());
               // When the book holds nobody at all, the invite screen replaces this one, because
               // returning here would show an empty list. Otherwise it opens with request code 1
               // so the list can reload after the invitation is handled.
               if (addressBook.getTeachers().isEmpty()
                     && addressBook.getNewParents().isEmpty() && addressBook.getStudents().isEmpty() && addressBook.getBabies().isEmpty()) {
                  startActivityWithExtras(NewInviteActivity.class, extras);
                  finish();
               } else {
                  startActivityForResultWithExtras(NewInviteActivity.class,
                        extras, 1);
               }
            }
            break;
      }
   }

   /**
    * Request code 2, so a RESULT_UPDATED from the detail screen is passed up and closes this
    * screen.
    */
   private void openStudentDetail(int id, int userType, boolean isMyBaby) {
      Bundle bundle = new Bundle();
      bundle.putInt("class_id", book.getClassId());
      bundle.putInt("student_id", id);
      bundle.putInt("type", userType);
      bundle.putBoolean("is_my_baby", isMyBaby);
      bundle.putInt("user_type", book.getUserType());
      startActivityForResultWithExtras(StudentMessageActivity.class, bundle, 2);
   }

   private void openStudentDetail(int id, int userType) {
      openStudentDetail(id, userType, false);
   }

   private Dao<Contact, String> getContactDao() {
      return DatabaseHelper.getInstance().getDao(Contact.class);
   }

   /**
    * Request 1 with data means the invitation was handled, so the banner is hidden and the list
    * reloaded. Request 2 with RESULT_UPDATED passes that result up and closes this screen too.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch (requestCode) {
         case 1:
            if (data != null) {
               newInviteLayout.setVisibility(View.GONE);
               requestAddressBook();
            }
            break;
         case 2:
            if (resultCode == ContactsFragment.RESULT_UPDATED) {
               setResult(ContactsFragment.RESULT_UPDATED);
               finish();
            }
            break;
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onAttention(Contact newParent) {
      // Sends a remind request for the new parent. Only a reply whose status is true counts as
      // success.
      ApiTeacherRemindRequest request = new ApiTeacherRemindRequest(
            newParent.getId(), new ResponseAdapter<ResultResponse>() {
         @Override
         public void onResponse(ResultResponse apiTeacherRemindResponse) {
            if (apiTeacherRemindResponse != null
                  && apiTeacherRemindResponse.isStatus()) {
               showToastResource(R.string.pay_attention_success);
            } else {
               showToastResource(R.string.pay_attention_fail);
            }
         }
      });
      VolleyUtil.addRequest(request, TAG);
   }

   @Override
   public void onContactClick(Contact contact) {
      // Same skip-self rule as the list click, but this path also passes the book's user type to
      // the detail screen.
      if (Common.getInstance().getCurrentUser().getId() != contact.getId()) {
         Intent intent = new Intent(this, ChatPersonDetailInfoActivity.class);
         intent.putExtra("class_id", book.getClassId());
         intent.putExtra("contact", contact);
         intent.putExtra("user_type", book.getUserType());
         startActivityForResult(intent, 2);
      }
   }

   /**
    * Reruns the cached load, the server request and the dot update on the live activity, and does
    * nothing when none exists. No progress dialog is shown for this path.
    */
   public static void refresh() {
      if (instance != null) {
         instance.loadData();
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // The check keeps an older activity's destroy from clearing the reference to a newer one
      // that has already set instance.
      if (instance == this) {
         instance = null;
      }
   }
}
