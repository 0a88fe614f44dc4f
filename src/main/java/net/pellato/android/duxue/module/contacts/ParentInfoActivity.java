/*
 * Shows the contact passed in the "contact" extra: screen and real names, avatar, the "class_name"
 * extra as a heading, and one row for each child linked to them. Rows for babies in the contact's
 * pending invitations are added first and marked unfinished; one row per student follows.
 * addStudentItem hides the divider on whichever row is last overall. Tapping the header opens the
 * contact's detail screen, and the submit button, hidden when the contact is the current user,
 * opens a chat. Opening a chat here, or a child screen returning RESULT_UPDATED, sets
 * RESULT_UPDATED and closes this screen.
 */
package net.pellato.android.duxue.module.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.renvenia.util.ImageUtil;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;
import net.pellato.android.duxue.entity.response.ApiClassesAddressBookResponse;
import net.pellato.android.duxue.module.chat.ChatActivity;

public class ParentInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView nickNameView;
    private TextView nameView;
    private ImageView avatarView;
    private LinearLayout detailContainer;
    private TextView studentTitleView;

    private Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_info);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.ll_header).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);

        // The extra must be present, since the name, avatar and id are read from it straight away.
        contact = (Contact) getIntent().getSerializableExtra("contact");

        detailContainer = (LinearLayout)findViewById(R.id.ll_detail);
        nameView = (TextView) findViewById(R.id.tv_name);
        nickNameView = (TextView) findViewById(R.id.tv_nick_name);
        studentTitleView = (TextView) findViewById(R.id.tv_student_title);
        nameView.setText(contact.getScreenName());
        nickNameView.setText(contact.getRealName());
        studentTitleView.setText(getIntent().getStringExtra("class_name"));

        avatarView = (ImageView) findViewById(R.id.iv_header);
        ImageUtil.loadImage(this, avatarView,
                contact.getAvatar().getSmall(), R.drawable.df_avatar);

        //如果是自己，隐藏发消息按钮
        if (Common.getInstance().getCurrentUser().getId() == contact.getId()) {
            findViewById(R.id.tv_submit).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_submit).setVisibility(View.VISIBLE);
        }

        //生成学生列表
        boolean anyStudent = false;
        // Computed before the invitation rows, because those rows need to know whether student
        // rows follow in order to decide which row is last.
        if (contact != null && contact.getStudents() != null && !contact.getStudents().isEmpty()) {
            anyStudent = true;
        }

        if (contact != null && contact.getInvitations() != null) {
            for (int i = 0; i< contact.getInvitations().size(); i++) {
                ApiClassesAddressBookResponse.Invitation invitation = contact.getInvitations().get(i);
                for (int j = 0; j < invitation.getBabies().size(); j++) {
                    ApiBabyBabiesResponse.Baby baby = invitation.getBabies().get(j);
                    // Example: with two invitations of one baby each and no students, only the
                    // baby at i=1, j=0 gets last=true. If any student exists, no invitation row is
                    // last. The message is empty here because the unfinished text replaces it.
                    addStudentItem(baby.getBabyName(), baby.getAvatar(), "",
                            true, i == contact.getInvitations().size() - 1 &&
                                    j == invitation.getBabies().size() - 1 && !anyStudent);
                }
            }
        }

        if (anyStudent) {
            // Only the final student gets last=true, hiding its divider.
            for (int i = 0; i< contact.getStudents().size(); i++) {
                Contact c = contact.getStudents().get(i);
                addStudentItem(c.getStudentName(), c.getAvatar(), c.getScreenName(),
                        false, i == contact.getStudents().size() - 1);
            }
        }
    }

    /**
     * Inflates a row with swiping turned off and appends it to detailContainer in call order. When
     * notFinish is true, the row shows the pay_attention button and a fixed unfinished message
     * instead of message. When last is true, the divider line is hidden.
     */
    private void addStudentItem(String name, Contact.Avatar avatar, String message, boolean notFinish, boolean last) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_student_manager, null);
        SwipeLayout swipeLayout = (SwipeLayout)view.findViewById(R.id.swipe_container);
        swipeLayout.setSwipeEnabled(false);

        ImageView ivHeader = (ImageView)view.findViewById(R.id.iv_header);
        TextView tvName = (TextView)view.findViewById(R.id.tv_name);
        TextView tvCheckMessage = (TextView)view.findViewById(R.id.tv_send_message);
        TextView tvMessage = (TextView)view.findViewById(R.id.tv_status);
        View line = view.findViewById(R.id.tv_line);

        ImageUtil.loadImage(this, ivHeader,
                avatar.getSmall(), R.drawable.df_avatar);
        tvName.setText(name);
        tvCheckMessage.setText(R.string.pay_attention);

        if (notFinish) {
            tvCheckMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(R.string.parent_not_finish_student_message);
        } else {
            tvCheckMessage.setVisibility(View.GONE);
            tvMessage.setText(message);
        }

        if (!last) {
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
        }

        detailContainer.addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;

            case R.id.ll_header:
                if (contact != null) {
                    Intent intent = new Intent(this, ChatPersonDetailInfoActivity.class);
                    intent.putExtra("contact", contact);
                    // Request code 2. onActivityResult acts only on the result code, so any child
                    // returning RESULT_UPDATED closes this screen.
                    startActivityForResult(intent, 2);
                }
                break;

            case R.id.tv_submit:
                if (contact != null) {
                    // Setting RESULT_UPDATED before finishing lets the caller's onActivityResult
                    // handle this screen's closing.
                    ChatActivity.launch(this, contact);

                    // RESULT_UPDATED signals that a chat was opened, so a caller handling it can
                    // close as well.
                    setResult(ContactsFragment.RESULT_UPDATED);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child returning RESULT_UPDATED means a chat was opened from there; this screen passes it
        // on and closes too.
        switch (resultCode) {
            case ContactsFragment.RESULT_UPDATED:
                setResult(ContactsFragment.RESULT_UPDATED);
                finish();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
