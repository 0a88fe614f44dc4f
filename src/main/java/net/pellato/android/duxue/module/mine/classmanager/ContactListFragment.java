package net.pellato.android.duxue.module.mine.classmanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.sort.CharacterParser;
import com.renvenia.sort.PinyinComparator;
import com.renvenia.sort.SideBar;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.request.ApiClassesStudentUpdateDeleteRequest;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.contacts.NewStudentActivity;
import net.pellato.android.duxue.module.contacts.StudentMessageActivity;
import net.pellato.android.duxue.module.mine.classmanager.adapter.ContactListAdapter;

/**
 * One pager tab listing the contacts of a class. After updateContacts, listType 1 means teachers
 * and 2 means students. The student list always starts with a synthetic "new student" row (id -1)
 * that opens NewStudentActivity.
 */
public class ContactListFragment extends Fragment {

    private static final String KEY_POSITION = "position";
    private static final String KEY_LIST = "list";
    private View rootView;
    private SideBar sideBar;
    private TextView tipView;
    private ListView listView;
    private ContactListAdapter adapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private OnFragmentInteractionListener listener;
    private ContactsUpdatedBroadcastReceiver receiver;
    private int position;
    private List<Contact> contacts = new ArrayList<>();
    /**
     * Stays -1 until the first updateContacts call, and onResume skips the unread refresh until
     * then.
     */
    private int listType = -1;
    private int classId;

    public static ContactListFragment newInstance(int position) {
        ContactListFragment fragment = new ContactListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        if (getArguments() != null) {
            position = getArguments().getInt(KEY_POSITION);
        }

        // Registered on the host activity here and unregistered in onDestroy. The null check keeps
        // a single registration per fragment instance.
        if (null == receiver) {
            IntentFilter intentFilter = new IntentFilter("contacts_updated");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new ContactsUpdatedBroadcastReceiver();
            getActivity().registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Row 0's birthdate field holds the unread relative-apply count. It is recomputed on every
        // resume so it follows notifications read on other screens.
        if (!contacts.isEmpty() && listType != -1) {
            contacts.get(0).setBirthdate(countUnreadApplies(listType));
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        sideBar = (SideBar) rootView.findViewById(R.id.side_bar);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        sideBar.setTextView(tipView);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // -1 means no row starts with that letter, and the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        listView = (ListView) rootView.findViewById(R.id.lv_contacts);
        adapter = new ContactListAdapter(getActivity(), contacts,position);
        adapter.setOnDeleteListener(new MyBaseSwipeAdapter.OnDeleteListener() {
            @Override
            public void onDeleteClick(int position) {
                // Swiped-open rows are closed before the confirm dialog appears.
                adapter.closeAllItems();
                showDeleteConfirm(position);
            }

            @Override
            public void onUndoClick(int position) {

            }

            @Override
            public void onItemClick(int position) {
                openContactDetail(position);
            }
        });
        listView.setAdapter(adapter);
    }

    private void showDeleteConfirm(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.are_you_want_delete);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete(position);
            }
        });
        builder.create().show();
    }

    private void delete(final int position) {
        ProgressDialog.getInstance().show(getActivity(), R.string.wait_for_submit, false);
        // Deletion is keyed by student id and the host's class id, so the host must be
        // ClassManagementActivity.
        ApiClassesStudentUpdateDeleteRequest request = new ApiClassesStudentUpdateDeleteRequest(((ClassManagementActivity)getActivity()).getClassId(),
                adapter.getContact(position).getStudentId(), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onResponse(ResultResponse resultResponse) {
                // The row leaves the list only after the server reports status true. On any other
                // reply the list is unchanged.
                if (resultResponse != null && resultResponse.isStatus()) {
                    Toast.makeText(getActivity(), R.string.update_success, Toast.LENGTH_SHORT).show();
                    contacts.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), R.string.update_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        });

        VolleyUtil.addRequest(request);
    }

    private void openContactDetail(int position) {
        Contact contact = contacts.get(position);
        // On the teacher tab, tapping one's own entry opens nothing.
        if (listType == 1) {
            if (Common.getInstance().getCurrentUser().getId() == contact.getId()) {
                return;
            }
            Intent intent = new Intent(getActivity(), ChatPersonDetailInfoActivity.class);
            intent.putExtra("contact", contact);
            getActivity().startActivityForResult(intent, 1);
        } else {
            // Row 0 with id -1 is the synthetic row added by setListType, and its screen is
            // started from the fragment. The other screens are started through the activity with
            // request code 1, whose onActivityResult reloads both lists on RESULT_OK.
            if (0 == position && contact.getId() == -1) {
                Intent intent = new Intent(getActivity(), NewStudentActivity.class);
                intent.putExtra("class_id", ((ClassManagementActivity)getActivity()).getClassId());
                startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent(getActivity(), StudentMessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("class_id",((ClassManagementActivity)getActivity()).getClassId());
                bundle.putInt("student_id",adapter.getContact(position).getStudentId());
                bundle.putInt("type",1);
                intent.putExtras(bundle);
                getActivity().startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // listener stays null when the host does not implement OnFragmentInteractionListener.
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Copies the caller's list, so removing and inserting rows here leaves the caller's list
     * intact. The Contact objects themselves are shared and get their names and initials
     * rewritten. The order matters: prepare, sort, then setListType, so the synthetic row is
     * inserted after sorting and stays first.
     */
    public void updateContacts(ArrayList<Contact> contacts, int classId, int listType) {
        this.classId = classId;
        this.contacts.clear();
        this.contacts.addAll(contacts);
        this.contacts = prepareContacts(this.contacts, listType);
        Collections.sort(this.contacts,pinyinComparator);
        setListType(listType);
        // Before the view exists, initViews later builds the adapter from this same list.
        if (isAdded()) {
            if (null == adapter) {
                adapter = new ContactListAdapter(getActivity(), this.contacts, listType);
            } else {
                adapter.setContacts(this.contacts);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != receiver) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is tolerated here.
                getActivity().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                if (e.getMessage().contains("Receiver not registered")) {
                }
            }
        }
    }

    /**
     * Removes the current user, fills in a display name, and reduces screenPinyin to a single
     * index letter used for sorting.
     */
    private List<Contact> prepareContacts(List<Contact> contacts, int listType) {
        int currentUserId = Common.getInstance().getCurrentUserId();
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);
            // i-- keeps the loop on the element that slid into the removed slot.
            if (currentUserId == contact.getId()) {
                contacts.remove(i);
                i--;
                continue;
            }
            // The fallback name is the no-name string plus the index after removals. For example,
            // the fourth remaining contact gets suffix 3.
            String screenName = MyApplication.getInstance().getResources().getString(R.string.no_name_member) + i;
            if (listType == 1 && !TextUtils.isEmpty(contact.getScreenName())) {
                screenName = contact.getScreenName();
            } else if (listType == 2 && !TextUtils.isEmpty(contact.getStudentName())) {
                screenName = contact.getStudentName();
            }
            contact.setScreenName(screenName);

            // An existing pinyin is kept, so a contact seen on an earlier pass keeps the letter it
            // already has.
            if (TextUtils.isEmpty(contact.getScreenPinyin())) {
                contact.setScreenPinyin(characterParser.toPinyin(screenName));
            }
            // Only the first character counts: "zhang" gives "Z", while anything outside A–Z, such
            // as a leading digit, gives "#".
            String sortString = contact.getScreenPinyin().substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                contact.setScreenPinyin(sortString.toUpperCase());
            } else {
                contact.setScreenPinyin("#");
            }
        }
        return contacts;
    }

    private void setListType(int listType) {
        this.listType = listType;
        // This is the synthetic first row for the student tab: id -1, pinyin "*", and a birthdate
        // carrying the unread relative-apply count. It is added at index 0 after sorting.
        if (listType == 2) {
            Contact contact = new Contact();
            contact.setId(-1);
            contact.setType(listType);
            contact.setScreenName(MyApplication.getInstance().getResources().getString(R.string.new_student));
            contact.setScreenPinyin("*");
            contact.setBirthdate(countUnreadApplies(listType));

            contacts.add(0, contact);
        } else {
             adapter.closeAllItems();
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String param);
    }

    public class ContactsUpdatedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Replaces the first row with the same type and id as the broadcast contact. Contacts
            // not already listed are ignored.
            if (action.equals("contacts_updated") && intent.hasExtra("contact")) {
                if (intent.getSerializableExtra("contact") != null) {
                    Contact contact = (Contact) intent.getSerializableExtra("contact");
                    for (int i = 0; i < contacts.size(); i++) {
                        if (contacts.get(i).getType() == contact.getType() && contacts.get(i).getId() == contact.getId()) {
                            contacts.set(i,contact);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }
    /**
     * 计算未读消息
     */
    public long countUnreadApplies(int listType) {
        // Counts unread "relative_apply" notifications for the current user and this.classId, so
        // updateContacts must set classId first. Any failure yields 0.
        Dao<Notification, String> dao = DatabaseHelper.getInstance().getDao(Notification.class);
        try {
            QueryBuilder<Notification, String> queryBuilder = dao.queryBuilder();
            Where<Notification, String> where = queryBuilder.where();
            where.and(where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                            where.eq("class_id", classId),
                            where.eq("read_status", false),//获取未读消息
                            where.in("type", "relative_apply"));
            return queryBuilder.countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
