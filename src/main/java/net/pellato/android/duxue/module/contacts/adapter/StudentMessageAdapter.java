/*
 * Shows contacts as swipeable rows on top of MyBaseSwipeAdapter, which splits view creation in
 * generateView from binding in fillValues. Each row shows the real name, screen name and avatar,
 * and has a delete button revealed by swiping. A row may also show a send-message link that opens
 * a chat and closes the current screen. The mode and messageEnabled flags, fixed at construction,
 * decide whether swiping is allowed and when the message link appears. Delete taps and row taps go
 * to deleteListener by position.
 */
package net.pellato.android.duxue.module.contacts.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.module.chat.ChatActivity;
import net.pellato.android.duxue.module.contacts.ContactsFragment;

public class StudentMessageAdapter extends MyBaseSwipeAdapter {

    private Context context;
    private List<Contact> contacts;
    /**
     * Checked against 1 and 2 in fillValues. With any other value, swiping is enabled and the
     * message link appears only when messageEnabled is set.
     */
    private int mode;
    private boolean messageEnabled;

    public StudentMessageAdapter(Context context, List<Contact> contacts, int mode, boolean messageEnabled) {
        this.context = context;
        this.contacts = contacts;
        this.mode = mode;
        this.messageEnabled = messageEnabled;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    public Contact getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Names the SwipeLayout inside each row; generateView looks up the same id for the holder.
        return R.id.swipe_container;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // The holder is built once per view and stored as its tag. fillValues reads it back and
        // never creates one.
        View view = LayoutInflater.from(context).inflate(R.layout.item_student_manager, null);
        ViewHolder holder = new ViewHolder();

        holder.deleteButton = (Button) view.findViewById(R.id.delete);
        holder.avatar = (ImageView) view.findViewById(R.id.iv_header);
        holder.name = (TextView) view.findViewById(R.id.tv_name);
        holder.status = (TextView) view.findViewById(R.id.tv_status);
        holder.sendMessage = (TextView) view.findViewById(R.id.tv_send_message);
        holder.line = (TextView) view.findViewById(R.id.tv_line);
        holder.swipeContainer = (SwipeLayout) view.findViewById(R.id.swipe_container);
        holder.detailLayout = (LinearLayout) view.findViewById(R.id.ll_detail);
        view.setTag(holder);
        return view;
    }

    @Override
    public void fillValues(final int position, View view) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        final Contact contact = getContact(position);
        holder.name.setText(contact.getRealName());
        holder.status.setText(contact.getScreenName());
        ImageUtil.loadImage(context, holder.avatar, contact.getAvatar().getSmall(), R.drawable.df_avatar);

        // Swiping to delete is disabled in mode 2
        if (mode == 2) {
            holder.swipeContainer.setSwipeEnabled(false);
        } else {
            holder.swipeContainer.setSwipeEnabled(true);
        }

        // Never offer to message the current user
        if (contact.getId() == Common.getInstance().getCurrentUserId()) {
            holder.sendMessage.setVisibility(View.GONE);
        } else if (messageEnabled) {
            holder.sendMessage.setVisibility(View.VISIBLE);
        } else if (mode == 1 && contact.getId() != Common.getInstance().getCurrentUserId()) {
            holder.sendMessage.setVisibility(View.VISIBLE);
        } else {
            holder.sendMessage.setVisibility(View.GONE);
        }
        // The listener is set on every bind, so it always captures the contact now shown in this
        // row.
        holder.sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context must be an Activity, since it is cast here. The chat is launched first,
                // then RESULT_UPDATED is set, so the caller gets that result code when this screen
                // finishes.
                ChatActivity.launch((Activity) context, contact);
                ((Activity) context).setResult(ContactsFragment.RESULT_UPDATED);
                ((Activity) context).finish();
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when this row was last bound, so the receiver maps
                // it back to contacts itself.
                deleteListener.onDeleteClick(position);
            }
        });
        // The divider is hidden only on the last row. Example: with three contacts, rows 0 and 1
        // show it and row 2 does not.
        if (position != contacts.size() - 1) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.GONE);
        }
        // Taps on the detail area go to deleteListener.onItemClick; nothing is opened here.
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onItemClick(position);
            }
        });
    }

    private class ViewHolder {
        Button deleteButton;
        ImageView avatar;
        TextView name, status, sendMessage, line;
        SwipeLayout swipeContainer;
        LinearLayout detailLayout;
    }
}
