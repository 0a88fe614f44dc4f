/*
 * Lists category names with one TextView per row, and every row is set to the fixed height given
 * to the constructor. Views are recycled through a ViewHolder stored in the tag.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.entity.response.ShowCategorysResponse;

public class ChannelListAdapter extends BaseAdapter {
    List<ShowCategorysResponse.Category> categories;
    int itemLayoutId;
    LayoutInflater inflater;
    protected int screenHeight;
    protected int screenWidth;

    private float density;
    Context context;

    int itemHeight;

    public ChannelListAdapter(Context context, List<ShowCategorysResponse.Category> categories,
                              int itemLayoutId, int itemHeight) {
        super();
        this.itemHeight = itemHeight;
        this.context = context;
        // Density comes from Common rather than from the context's resources.
        this.density = Common.getInstance().getScreenDensity();
        this.categories = categories;
        this.itemLayoutId = itemLayoutId;
        screenWidth = Common.getInstance().getScreenHeight();
        screenHeight = Common.getInstance().getScreenWidth();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutId, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        }
        ViewHolder tag = (ViewHolder) convertView.getTag();
        // Rows map one to one to categories by position.
        ShowCategorysResponse.Category label = categories.get(position);
        String title = label.getName();
        tag.title.setText(title);
        // A new params object is made on each bind with height 0 and then set to itemHeight, so
        // recycled rows are resized too.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
        params.height = itemHeight;
        convertView.setLayoutParams(params);
        return convertView;
    }

    /**
     * Returns the pixel width of the bounds around the TextView's current text, measured with the
     * TextView's own paint; empty text gives a width of 0.
     */
    public int measureTextWidth(TextView textView) {
        // 使用TextView类的getPaint()方法获取一个TextPaint
        // 可以对文本进行测量
        Paint paint = textView.getPaint();
        Rect r = new Rect();
        String text = textView.getText().toString();
        // getTextBounds fills r with the smallest box around the drawn text, measured from the
        // baseline origin.
        paint.getTextBounds(text, 0, text.length(), r);
        float textHeight = paint.getFontMetrics().descent
                - paint.getFontMetrics().ascent + density;
        return r.width();
    }

    /**
     * getView looks up only title.
     */
    class ViewHolder {
        TextView title;
        public TextView label;
    }
}
