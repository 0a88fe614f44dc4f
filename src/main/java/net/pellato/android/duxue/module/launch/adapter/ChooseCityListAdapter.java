/*
 * Binds cities to rows with a name and an optional letter header. A row shows its initial as a
 * header only when it is the first row with that letter, as found by getPositionForSection
 * scanning from the top, so the list must be sorted by initial for each letter to get one header
 * at the start of its run. Rows with initial "-" or "*" never show a header.
 */
package net.pellato.android.duxue.module.launch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.entity.response.SchoolShowCitiesResponse;

/**
 * Cities sorted by initial. The first row of each letter section shows the letter above it; the
 * located-city row ("-") and the chosen-school rows ("*") show none.
 */
public class ChooseCityListAdapter extends BaseAdapter {

    private Context context;
    private List<SchoolShowCitiesResponse.Location> cities;

    public ChooseCityListAdapter(Context context, List<SchoolShowCitiesResponse.Location> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_city, null);
            holder.catalogView = (TextView) convertView.findViewById(R.id.tv_catalog);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_city);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SchoolShowCitiesResponse.Location city = cities.get(position);
        // Each city needs a non-empty initial here, since toUpperCase and charAt(0) run on it
        // directly; only getPositionForSection tolerates null or empty ones.
        String initial = city.getScreenPingYing();
        // Example: with initials "-", "A", "A", "B", getPositionForSection('A') is 1, so row 1
        // shows "A", row 2 shows nothing and row 3 shows "B". The header text is the raw initial,
        // not upper-cased.
        if (!"-".equals(initial) && !"*".equals(initial) && position == getPositionForSection(initial.toUpperCase().charAt(0))) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(initial);
        } else {
            // GONE rather than INVISIBLE, so rows without a header take no space for it; it also
            // clears the header of a recycled row.
            holder.catalogView.setVisibility(View.GONE);
        }
        holder.nameView.setText(city.getAreaName());
        return convertView;
    }

    /**
     * The first row whose initial is the given letter, or -1 when there is none.
     */
    public int getPositionForSection(int section) {
        // A linear scan, run again for every bound row; the match is on the upper-cased first
        // character compared by char code with section, so callers pass an upper-case letter.
        for (int i = 0; i < getCount(); i++) {
            String initial = cities.get(i).getScreenPingYing();
            if (initial != null && initial.length() > 0 && initial.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    private class ViewHolder {
        TextView catalogView;
        TextView nameView;
    }
}
