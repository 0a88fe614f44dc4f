/*
 * Shows a list of temperature readings, one row each with the value and its time of day, reusing
 * rows through a ViewHolder.
 */
package net.pellato.android.duxue.module.baby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.ArrayList;

import net.pellato.android.duxue.entity.bean.BabyTemperatureHistory;

public class BabyTemperatureHistoryAdapter extends BaseAdapter {

    /**
     * Held by reference, so the rows follow this list's current size and order.
     */
    private ArrayList<BabyTemperatureHistory> mHistories;
    private Context mContext;

    public BabyTemperatureHistoryAdapter(Context context, ArrayList<BabyTemperatureHistory> histories) {
        mContext = context;
        mHistories = histories;
    }

    @Override
    public int getCount() {
        return mHistories.size();
    }

    @Override
    public BabyTemperatureHistory getItem(int position) {
        return mHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up only when a row is first inflated, and recycled rows take them back
        // from the tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_baby_temperature_history, null);
            holder = new ViewHolder();
            holder.temperatureText = (TextView) convertView.findViewById(R.id.tv_temperature);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BabyTemperatureHistory history = getItem(position);
        // The value from getTemperature is concatenated with the ℃ sign, so a reading that prints
        // as 37.5 shows as 37.5℃.
        holder.temperatureText.setText(history.getTemperature() + "℃");
        // The timestamp is passed to TimeUtil.formatTimeOfDay as it is, with no unit conversion
        // here.
        holder.timeText.setText(TimeUtil.formatTimeOfDay(history.getTimeStamp()));
        return convertView;
    }

    private class ViewHolder {
        TextView temperatureText, timeText;
    }
}
