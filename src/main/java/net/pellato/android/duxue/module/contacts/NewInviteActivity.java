/*
 * Shows a class invitation and lets the user accept it for one of their babies, refuse it, or add
 * a new baby first. The invitation comes either serialized in the "invite" extra or from a request
 * keyed by the "class_id" extra. Both paths store it in the invitation field and call
 * showInvitation, which builds the highlighted detail text and one row per baby. Accepting or
 * ignoring asks ClassContactsActivity to refresh and closes the screen. Accepting also returns the
 * invitation to the caller with RESULT_OK.
 */
package net.pellato.android.duxue.module.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.ImageUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.request.ApiClassesAgreeInviteRequest;
import net.pellato.android.duxue.entity.request.ApiClassesIgnoreInviteRequest;
import net.pellato.android.duxue.entity.request.ApiClassesInvitationRequest;
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;
import net.pellato.android.duxue.entity.response.ApiClassesAddressBookResponse;
import net.pellato.android.duxue.entity.response.ApiClassesInvitationResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.mine.baby.AddBabyActivity;

public class NewInviteActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = NewInviteActivity.class.getSimpleName();

    private TextView detailView;
    private TextView noPeopleView;
    private LinearLayout babyContainer;

    /**
     * Null until it is loaded from the intent or the request; the baby rows, the refuse action and
     * onActivityResult all read it.
     */
    private ApiClassesAddressBookResponse.Invitation invitation;

    private boolean babyAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_invite);

        initViews();
    }

    private void initViews() {
        detailView = (TextView)findViewById(R.id.tv_detail);
        noPeopleView = (TextView)findViewById(R.id.tv_no_people);
        // setFlags replaces the paint's existing flags, so only the underline flag stays set on
        // this prompt.
        noPeopleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        babyContainer = (LinearLayout)findViewById(R.id.ll_baby);

        noPeopleView.setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_refuse).setOnClickListener(this);

        //如果有的话，直接显示宝宝，否则请求接口
        if (getIntent().hasExtra("invite")) {
            // The extra must hold an ApiClassesAddressBookResponse.Invitation, since it is cast
            // straight to that type.
            invitation = (ApiClassesAddressBookResponse.Invitation)getIntent().getSerializableExtra("invite");
            showInvitation();
        } else {
            requestInvitation();
        }

        // Runs on every open, whichever path supplied the invitation, so the matching
        // notifications are cleared as soon as the screen is shown.
        deleteNotification();
    }

    /**
     * Deletes stored notifications of type class_invitation for the current user and the class_id
     * extra; a missing extra matches class id 0. Any exception is caught and dropped, so a
     * database error does not stop the screen from opening.
     */
    private void deleteNotification() {
        Dao<Notification, Integer> notificationDao = DatabaseHelper.getInstance().getDao(Notification.class);
        try {
            DeleteBuilder<Notification, Integer> db = notificationDao.deleteBuilder();
            db.where().eq("current_user_id", Common.getInstance().getCurrentUserId())
                    .and().eq("class_id", getIntent().getIntExtra("class_id", 0))
                    .and().eq("type", "class_invitation");
            db.delete();
        } catch (Exception e) {

        }
    }

    /**
     * onFinish dismisses the progress dialog whatever the outcome. A null response or null
     * invitation leaves the screen unfilled, with no rows.
     */
    private void requestInvitation() {
        ProgressDialog.getInstance().show(this, R.string.getting_data);
        VolleyUtil.addRequest(new ApiClassesInvitationRequest(getIntent().getIntExtra("class_id",0),
                new ResponseAdapter<ApiClassesInvitationResponse>() {
            @Override
            public void onResponse(ApiClassesInvitationResponse response) {
                if (response != null && response.getInvitation() != null) {
                    invitation = response.getInvitation();
                    showInvitation();
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }), TAG);
    }

    /**
     * Does nothing while invitation is null. Otherwise it sets the prompt to the do_not_have text
     * plus the student name and a question mark, then builds the detail text and the baby rows.
     */
    private void showInvitation() {
        if (invitation != null) {
            noPeopleView.setText(getString(R.string.do_not_have) + invitation.getStudentName() + "?");
            showDetailText();
            showBabies();
        }
    }

    private void showBabies() {
        // showBabies runs again after a baby is added in onActivityResult; clearing first keeps
        // the earlier rows from being duplicated.
        babyContainer.removeAllViews();
        for (int i = 0; i< invitation.getBabies().size(); i++) {
            final ApiBabyBabiesResponse.Baby baby = invitation.getBabies().get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.item_main_tab_contacts, null);
            ImageView headerView = (ImageView)view.findViewById(R.id.iv_header);
            TextView nameView = (TextView)view.findViewById(R.id.tv_detail);
            ImageUtil.loadImage(this, headerView, baby.getAvatar().getSmall(),
                    R.drawable.df_avatar);
            nameView.setText(baby.getBabyName());
            // The join button in the shared row layout is made visible here. Each listener
            // captures its own final baby, so a tap accepts the invitation for that baby only.
            View joinView = view.findViewById(R.id.tv_join);
            joinView.setVisibility(View.VISIBLE);
            joinView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreeInvite(baby);
                }
            });
            babyContainer.addView(view);
        }
    }

    /**
     * Sends the invitation id, the class id and the chosen baby id. A true status toasts success,
     * asks the contacts list to refresh, returns the invitation under "invite" with RESULT_OK and
     * closes the screen. Any other response only toasts a failure and keeps the screen open, and
     * onFinish dismisses the dialog in both cases.
     */
    private void agreeInvite(ApiBabyBabiesResponse.Baby baby) {
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit, false);
        VolleyUtil.addRequest(new ApiClassesAgreeInviteRequest(invitation.getId(), invitation.getClassId(),
                baby.getBabyId(), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onResponse(ResultResponse response) {
                if (response != null && response.isStatus()) {
                    showToastResource(R.string.join_success);
                    ClassContactsActivity.refresh();

                    Intent intent = new Intent();
                    intent.putExtra("invite", invitation);
                    NewInviteActivity.this.setResult(RESULT_OK, intent);

                    finish();
                } else {
                    showToastResource(R.string.join_fail);
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }), TAG);
    }

    private void showDetailText() {
        // The invite array needs at least four pieces. They are interleaved with the teacher name,
        // the student name, the class name and the student name again.
        String[] invites = getResources().getStringArray(R.array.invite);

        detailView.setText(invitation.getTeacherName() + invites[0] +
                invitation.getStudentName() + invites[1] +
                invitation.getClassFullName() + invites[2] +
                invitation.getStudentName() + invites[3]);
        // Built from the plain text set just above. Each span starts at the summed length of all
        // text before it and ends after the highlighted value's own length.
        SpannableStringBuilder builder = new SpannableStringBuilder(detailView.getText().toString());

        ForegroundColorSpan teacherNameSpan = new ForegroundColorSpan(getResources().getColor(R.color.light_red_1));
        builder.setSpan(teacherNameSpan, 0, invitation.getTeacherName().length()
                , Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ForegroundColorSpan studentNameSpan = new ForegroundColorSpan(getResources().getColor(R.color.light_red_1));
        // Example: a teacher name of length 3 and invites[0] of length 2 put the student span from
        // 5 to 7 for a two-character student name.
        builder.setSpan(studentNameSpan, invitation.getTeacherName().length() + invites[0].length(),
                invitation.getTeacherName().length() + invites[0].length() + invitation.getStudentName().length()
                , Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ForegroundColorSpan classNameSpan = new ForegroundColorSpan(getResources().getColor(R.color.light_red_1));
        builder.setSpan(classNameSpan,
                invitation.getTeacherName().length() + invites[0].length() + invitation.getStudentName().length()
                        + invites[1].length(),
                invitation.getTeacherName().length() + invites[0].length() +
                        invitation.getStudentName().length() + invites[1].length() + invitation.getClassFullName().length()
                , Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ForegroundColorSpan secondStudentNameSpan = new ForegroundColorSpan(getResources().getColor(R.color.light_red_1));
        // Continuing the example, with invites[1] of length 4, a class name of 6 and invites[2] of
        // 3, the second student name spans 3+2+2+4+6+3 = 20 to 22.
        builder.setSpan(secondStudentNameSpan,
                invitation.getTeacherName().length() + invites[0].length() + invitation.getStudentName().length()
                        + invites[1].length() + invitation.getClassFullName().length() + invites[2].length(),
                invitation.getTeacherName().length() + invites[0].length() +
                        invitation.getStudentName().length() + invites[1].length() + invitation.getClassFullName().length()
                        + invites[2].length() + invitation.getStudentName().length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        detailView.setText(builder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                // Back always refreshes the contact list, even if nothing was accepted.
                ClassContactsActivity.refresh();
                onBackPressed();
                break;

            case R.id.tv_no_people:
                // Request code 1 is matched in onActivityResult, which appends the returned baby
                // to the invitation.
                startActivityForResultOfClass(AddBabyActivity.class, 1);
                break;

            case R.id.tv_refuse:
                showIgnoreDialog();
                break;
        }
    }

    private void showIgnoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ignore_this_invitation);
        builder.setMessage(R.string.are_you_want_ignore_this_invitation);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ignoreInvite();
            }
        });

        builder.create().show();
    }

    /**
     * Returns early while no invitation has loaded, so a confirmed refusal before the request
     * completes does nothing. On a true status it toasts, refreshes the contacts list and closes
     * without setting a result.
     */
    private void ignoreInvite() {
        if (invitation == null) {
            return;
        }
        VolleyUtil.addRequest(new ApiClassesIgnoreInviteRequest(invitation.getId(), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onResponse(ResultResponse response) {
                if (response != null && response.isStatus()) {
                    showToastResource(R.string.operate_success);
                    ClassContactsActivity.refresh();

                    finish();
                } else {
                    showToastResource(R.string.operate_fail);
                }
            }
        }), TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Needs both returned data and a loaded invitation. The "baby" extra is appended
                // to the invitation's list and the rows are rebuilt, so the new baby gets a join
                // button like the others.
                if (data != null && invitation != null) {
                    ApiBabyBabiesResponse.Baby baby = (ApiBabyBabiesResponse.Baby)data.getSerializableExtra("baby");
                    invitation.getBabies().add(baby);
                    showBabies();

                    babyAdded = true;
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
