/*
 * Renders a list of babies as avatar headers, with one position highlighted. getView gives the
 * selected row a full-size avatar and a scrolling name label. Every other row gets a small
 * fixed-size avatar and a hidden name. The selected position starts at 0, so the first baby is
 * highlighted until setSelectedPosition stores another index, and the change appears only when
 * getView draws the rows again. The baby list is held by reference, so its size and order at draw
 * time decide the rows.
 */
package net.pellato.android.duxue.module.baby.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;

public class BabyHeaderAdapter extends BaseAdapter {

    private List<ApiBabyBabiesResponse.Baby> mBabies;
    private Context mContext;
    /**
     * Compared with the position in getView; it is 0 by default, so with no call to
     * setSelectedPosition the first baby is drawn as selected.
     */
    private int mSelectedPosition;
    /**
     * Built once and shared by every row: the selected avatar fills its parent, while the others
     * are sized by BaseInfoUtil.dipToPx(36) with dipToPx(8) margins on each side.
     */
    private LinearLayout.LayoutParams mSelectedAvatarParams,mAvatarParams;

    public BabyHeaderAdapter(Context context, List<ApiBabyBabiesResponse.Baby> babies) {
        mContext = context;
        mBabies = babies;
        mSelectedAvatarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mAvatarParams = new LinearLayout.LayoutParams(BaseInfoUtil.dipToPx(36.0F),BaseInfoUtil.dipToPx(36.0F));
        mAvatarParams.setMargins(BaseInfoUtil.dipToPx(8.0F),BaseInfoUtil.dipToPx(8.0F),BaseInfoUtil.dipToPx(8.0F),BaseInfoUtil.dipToPx(8.0F));
    }

    @Override
    public int getCount() {
        return mBabies.size();
    }

    @Override
    public ApiBabyBabiesResponse.Baby getItem(int position) {
        return mBabies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell babies apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_baby_header, null);
            holder.avatar = (CircleImageView)convertView.findViewById(R.id.iv_header);
            holder.name = (TextView) convertView.findViewById(R.id.tv_current_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        ApiBabyBabiesResponse.Baby baby = getItem(position);
        // Both branches set the avatar size and the name visibility, because a recycled view may
        // still carry the other state.
        if (mSelectedPosition == position) {
            holder.avatar.setLayoutParams(mSelectedAvatarParams);
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(baby.getBabyName());
            holder.name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.name.setMarqueeRepeatLimit(5);
            // A marquee scrolls only while the TextView is selected, and the repeat limit stops it
            // after 5 passes.
            holder.name.setSelected(true);
            holder.name.setFocusableInTouchMode(true);
            holder.name.setFocusable(true);
        } else {
            holder.name.setVisibility(View.INVISIBLE);
            holder.avatar.setLayoutParams(mAvatarParams);
        }
        // Runs for selected and unselected rows alike; getAvatar() must not be null, and df_avatar
        // is passed as the default drawable.
        ImageUtil.loadImage(mContext,holder.avatar,baby.getAvatar().getSmall(),R.drawable.df_avatar);
        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    private class ViewHolder {
        CircleImageView avatar;
        TextView name;
    }
}
