/*
 * Shows language names, given as string resource ids, as CheckedTextView rows, and checks only the
 * row whose position equals selectedPosition. setSelectedPosition changes just the field, so the
 * owner must call notifyDataSetChanged for the visible rows to redraw.
 */
package net.pellato.android.duxue.module.mine.language.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.renvenia.russula.R;

/**
 * The languages to choose from, given as string resources; the row at the selected position is
 * checked.
 */
public class ChooseLanguageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds string resource ids, not text; getItem returns the id boxed as an Integer.
     */
    private int[] languageNames;
    /**
     * Position of the checked row. A value outside 0 to length minus 1 leaves every row unchecked.
     */
    private int selectedPosition;

    public ChooseLanguageAdapter(Context context, int[] languageNames, int selectedPosition) {
        this.context = context;
        this.languageNames = languageNames;
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return languageNames.length;
    }

    @Override
    public Object getItem(int position) {
        return languageNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView nameView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_choose_language, null);
            nameView = (CheckedTextView) convertView.findViewById(R.id.ctv_title);
            // The CheckedTextView itself is the tag, so a recycled row skips the lookup.
            convertView.setTag(nameView);
        } else {
            nameView = (CheckedTextView) convertView.getTag();
        }
        nameView.setText(languageNames[position]);
        // The checked state is set on every bind, which clears it on a recycled row that was
        // checked before.
        nameView.setChecked(position == selectedPosition);
        return convertView;
    }
}
