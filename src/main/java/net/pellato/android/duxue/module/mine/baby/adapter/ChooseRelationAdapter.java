/*
 * Shows the relation names from the baby_relation string array as selectable rows tied to an
 * EditText. A row is marked selected when its text equals the EditText's current text. Tapping a
 * row writes its text into the EditText and redraws the list, so the selection moves to that row.
 */
package net.pellato.android.duxue.module.mine.baby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;

public class ChooseRelationAdapter extends BaseAdapter {

    private Context context;
    private String[] relations;
    private EditText editText;

    public ChooseRelationAdapter(Context context, EditText editText) {
        this.context = context;
        // Read once when the adapter is built; this instance keeps that array for its whole life.
        this.relations = context.getResources().getStringArray(R.array.baby_relation);
        this.editText = editText;
    }

    @Override
    public int getCount() {
        return relations.length;
    }

    @Override
    public Object getItem(int position) {
        return getRelation(position);
    }

    public String getRelation(int position) {
        return relations[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_relation, null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_text);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_all);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textView.setText(getRelation(position));
        // The match is exact, so a relation typed by hand also selects its row, and text that
        // matches no entry selects none.
        if (editText.getText().toString().equals(viewHolder.textView.getText().toString())) {
            viewHolder.textView.setSelected(true);
        } else {
            viewHolder.textView.setSelected(false);
        }
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText != null) {
                    editText.setText(getRelation(position));
                    // Redraws every row, which clears the old selection and marks the tapped row.
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        LinearLayout container;
        TextView textView;
    }
}
