package net.pellato.android.duxue.module.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.orhanobut.logger.Logger;

import java.sql.SQLException;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.request.ApiUsersAddressBookRequest;
import net.pellato.android.duxue.entity.response.ApiUsersAddressBookResponse;
import net.pellato.android.duxue.module.common.BrowserActivity;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.MineActivity;

/**
 * Contacts tab: lists the current user's schools and classes from the address book, plus entries
 * that open family contacts, group chats and the user's own profile.
 */
public class ContactsFragment extends Fragment implements View.OnClickListener{

    private View rootView;

    private LinearLayout schoolsLayout;
    private LinearLayout addSchoolsLayout;
    private LinearLayout classesLayout;
    private LinearLayout addClassesLayout;
    private LinearLayout babyClassesLayout;
    private LinearLayout addBabyClassesLayout;

    private static final String TAG = ContactsFragment.class.getSimpleName();

    public static final int RESULT_UPDATED = 10;

    private ImageView headerImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
      
        // The inflated view is kept across view recreations, so onCreateView inflates it only once
        // and later calls reuse the same rows.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_main_tab_contacts, null);
        }
        headerImage = (ImageView) rootView.findViewById(R.id.iv_header);

        // The other layout fields are bound only for a logged-in user. If they stay null, the
        // address book callback returns early because schoolsLayout is null.
        if (Common.getInstance().isLoggedIn() && Common.getInstance().getCurrentUser() != null) {
            initViews();
        }

        // A reused root view may still be attached to the previous container. A view can have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent!=null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initViews() {
        schoolsLayout = (LinearLayout) rootView.findViewById(R.id.ll_schools);
        addSchoolsLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_schools);
        classesLayout = (LinearLayout) rootView.findViewById(R.id.ll_classes);
        addClassesLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_classes);
        babyClassesLayout = (LinearLayout) rootView.findViewById(R.id.ll_baby_classes);
        addBabyClassesLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_baby_classes);
        rootView.findViewById(R.id.lv_my_group_chat).setOnClickListener(this);
        rootView.findViewById(R.id.ll_home_contacts).setOnClickListener(this);
        rootView.findViewById(R.id.rl_header).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so changes made in the child screens show up when the user comes
        // back.
        if (rootView != null) {
            loadAddressBook();
        }
        if (Common.getInstance().getCurrentUser() != null) {
            ImageUtil.loadImage(getActivity(), headerImage, Common.getInstance().getCurrentUser().getAvatar().getSmall(), R.drawable.df_avatar);
        } else {
            headerImage.setImageResource(R.drawable.df_avatar);
        }
    }

    public void loadAddressBook() {
        // The cached response is passed to onResponse as well, so the lists can render twice, first
        // from cache and then from the network. Each render clears its container first, so rows
        // are not duplicated.
        ApiUsersAddressBookRequest request = new ApiUsersAddressBookRequest(new ResponseAdapter<ApiUsersAddressBookResponse>() {
            @Override
            public void onResponse(ApiUsersAddressBookResponse response) {
                // The response can arrive after the fragment has left its activity or before
                // initViews ran. Inflating rows then would need a null activity.
                if(getActivity()==null||rootView==null||schoolsLayout==null){
                    return;
                }
                if (response != null && response.getAddressBook() != null) {
                    final ApiUsersAddressBookResponse.AddressBook addressBook = response.getAddressBook();
                    Logger.d(TAG,"response.getAddressBook()："+response.getAddressBook().getSchools().size());
                    //add schools addresses
                    if (addressBook.getSchools() != null && !addressBook.getSchools().isEmpty()) {
                        schoolsLayout.setVisibility(View.VISIBLE);
                        // Old school rows are removed before the new ones are added, so repeated
                        // loads do not stack up.
                        addSchoolsLayout.removeAllViews();
                        for (int i = 0; i < addressBook.getSchools().size(); i++) {
                            final ApiUsersAddressBookResponse.School school = addressBook.getSchools().get(i);
                            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_main_tab_contacts, null);
                            ImageView header = (ImageView) itemView.findViewById(R.id.iv_header);
                            header.setImageResource(R.drawable.icon_school_contacts);
                            TextView detail = (TextView) itemView.findViewById(R.id.tv_detail);
                            detail.setText(school.getName());
                            itemView.findViewById(R.id.ll_detail).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), SchoolTeachersActivity.class);
                                    intent.putExtra("app_id",school.getId());
                                    // Request code 1 is shared by every screen this fragment
                                    // starts for a result. onActivityResult checks it together
                                    // with RESULT_UPDATED.
                                    startActivityForResult(intent, 1);
                                }
                            });
                            // Only the last row hides its divider. With 3 schools, rows 0 and 1
                            // show a line and row 2 does not.
                            boolean haveLine = true;
                            if (i == addressBook.getSchools().size() - 1) {
                                haveLine = false;
                            }
                            setDividerVisible(haveLine, itemView);
                            addSchoolsLayout.addView(itemView);
                        }
                    } else {
                        schoolsLayout.setVisibility(View.GONE);
                    }

                    //add classes
                    addClassesLayout.removeAllViews();
                    classesLayout.setVisibility(View.VISIBLE);
                    if (!addressBook.getClasses().isEmpty()) {
                        addClassItems(addressBook.getClasses(), addClassesLayout,false);
                    } else {
                        // The placeholder has no book. Passing true for isBabyClass makes
                        // addClassItem show the no-class hint and link to the help page, so book
                        // is never read.
                        addClassItem(null, addClassesLayout,false ,true);
                    }
                } else {
                    // With no address book at all, every section is hidden.
                    schoolsLayout.setVisibility(View.GONE);
                    classesLayout.setVisibility(View.GONE);
                    babyClassesLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
            @Override
            public void onCacheResponse(ApiUsersAddressBookResponse response) {
                onResponse(response);
            }
        });
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Adds one row per book, with a divider under every row except the last.
     */
    private void addClassItems(final List<ApiUsersAddressBookResponse.Book> books, final LinearLayout linearLayout,
                               final boolean isBabyClass) {
        for (int i = 0; i < books.size(); i++) {
            boolean haveLine = true;
            if (i == books.size() - 1) {
                haveLine = false;
            }
            addClassItem(books.get(i), linearLayout,haveLine, isBabyClass);
        }
    }

    /**
     * book may be null only when isBabyClass is true. Both the row setup and the click handler
     * read book only on the non-placeholder path.
     */
    private void addClassItem(final ApiUsersAddressBookResponse.Book book, final LinearLayout linearLayout,
                              boolean haveLine,final boolean isBabyClass) {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_main_tab_contacts, null);
        View noClassHint= itemView.findViewById(R.id.tv_no_class_hint);
        ImageView header = (ImageView) itemView.findViewById(R.id.iv_header);
        TextView detail = (TextView) itemView.findViewById(R.id.tv_detail);
        if (isBabyClass) {
            noClassHint.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the icon's space so the hint lines up with normal rows. GONE on the
            // name removes it entirely.
            header.setVisibility(View.INVISIBLE);
            detail.setVisibility(View.GONE);
        } else {
            header.setImageResource(R.drawable.icon_class_address);
            detail.setText(book.getClassName());
            TextView point = (TextView) itemView.findViewById(R.id.point);
            showUnreadBadge(book, point);
        }
        itemView.findViewById(R.id.ll_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBabyClass) {
                    Intent intent = new Intent(getActivity(), BrowserActivity.class);
                    intent.putExtra("url",AppConfig.getInstance().getBaseUrl()+ "api/help/jiabanji.shtml");
                    intent.putExtra("type",2);
                    startActivity(intent);
                } else{
                    // User types 1 and 2 open the class contact list, and 0 opens the invite
                    // screen for that class. Any other value makes the row do nothing on click.
                    if (book.getUserType() != 2 && book.getUserType() != 1) {
                        if (book.getUserType() == 0) {
                            Intent intent = new Intent(getActivity(), NewInviteActivity.class);
                            intent.putExtra("class_id", book.getClassId());
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), ClassContactsActivity.class);
                        intent.putExtra("book", book);
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });
        setDividerVisible(haveLine, itemView);
        linearLayout.addView(itemView);
    }

    /**
     * Counts unread notifications of type class_invitation or relative_apply for this class and
     * the current user. 0 hides the badge, 1 to 99 shows the number, and 150 shows "99+". On a
     * SQLException the badge keeps its layout state.
     */
    private void showUnreadBadge(final ApiUsersAddressBookResponse.Book book, final TextView textView) {
        Dao dao = DatabaseHelper.getInstance().getDao(Notification.class);
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.eq("read_status", false),
                    where.in("class_id", book.getClassId()),
                    where.in("type", "class_invitation", "relative_apply"));
            int count = (int) queryBuilder.countOf();
            if (count > 0 && count <= 99) {
                textView.setText(String.valueOf(count));
                textView.setVisibility(View.VISIBLE);
            } else if (count > 99) {
                textView.setText("99+");
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setText("");
                textView.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
        }
    }


    /**
     * GONE removes the divider's space as well, so the last row ends flush.
     */
    private void setDividerVisible(boolean visible, View itemView) {
        View line = itemView.findViewById(R.id.line);
        if (visible) {
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The profile header is started without a result. The other two entries can report
        // RESULT_UPDATED back.
        switch (v.getId()){
            case R.id.ll_home_contacts:
                Intent intent =new Intent(getActivity(), FamilyContactActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.lv_my_group_chat:
                Intent groupChatIntent = new Intent(getActivity(), MyGroupChatActivity.class);
                startActivityForResult(groupChatIntent, 1);
                break;
            case R.id.rl_header:
                Intent mineIntent = new Intent(getActivity(), MineActivity.class);
                startActivity(mineIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen returned RESULT_UPDATED under request code 1, so the main screen switches
        // to tab index 1 through its static tabHost.
        if (requestCode == 1 && resultCode == RESULT_UPDATED) {
            MainActivity mainActivity =(MainActivity) getActivity();
            MainActivity.tabHost.setCurrentTab(1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
