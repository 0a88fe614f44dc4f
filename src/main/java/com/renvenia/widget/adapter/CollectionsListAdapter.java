/*
 * Binds a list of favorites to list rows, using one of two layouts chosen by each item's type.
 * Items of type "footprint" show the author's name and avatar in item_channel_template_6, and all
 * other items use item_channel_favorite_2. getView picks the holder class that matches the type
 * and re-inflates a recycled view whose tag belongs to the other layout. Both row kinds are
 * widened 65 dp past their content container. Taps on the item_right area go through
 * createItemClickListener to whatever listener setRightItemClickListener installed, along with the
 * row position.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.response.FavoritesShowFavoritesResponse;

/**
 * 我的收藏页面适配器
 * <p/>
 */
public class CollectionsListAdapter extends BaseAdapter {
    int itemWidth;
    private Context context;

    /**
     * The constructor stores the caller's list itself, so getCount and getView always read its
     * current contents; callers should call notifyDataSetChanged after changing it.
     */
    private List<FavoritesShowFavoritesResponse.Favorite> favorites;

    private LayoutInflater inflater;
    /**
     * Pixels per dp, used only to turn the 65 dp of extra row width into pixels.
     */
    private float density;

    /**
     * Stays null until setRightItemClickListener is called; until then, taps on item_right do
     * nothing.
     */
    private onRightItemClickListener rightItemClickListener = null;

    public CollectionsListAdapter(Context context, List<FavoritesShowFavoritesResponse.Favorite> favorites, int itemWidth) {
        this.itemWidth = itemWidth;
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.favorites = favorites;
        this.screenWidth = Common.getInstance().getScreenHeight();
        this.screenHeight = Common.getInstance().getScreenWidth();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public Object getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FavoritesShowFavoritesResponse.Favorite favorite = favorites.get(position);

        // Calling equals on the literal means a null type takes the non-footprint branch instead
        // of throwing.
        if ("footprint".equals(favorite.getType())) {
            ViewHolder holder;
            // ListView can hand back a view from the other branch, whose tag is a ViewHolder2; the
            // instanceof test makes such a view be inflated fresh instead of being cast to the
            // wrong holder.
            if (null == convertView || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
                // The view is inflated with no parent, so the root keeps no list layout params
                // until the AbsListView.LayoutParams set at the end of this branch.
                convertView = inflater.inflate(R.layout.item_channel_template_6, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.head = (ImageView) convertView.findViewById(R.id.head);
                holder.name = (TextView) convertView.findViewById(R.id.name);

                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.itemRight = (RelativeLayout) convertView.findViewById(R.id.item_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();  //convertView作为状态保存
            }

            // Every field is written on both paths because a recycled row still shows the text and
            // images of the item it last displayed.
            if (favorite.getUser() != null) {
                holder.name.setText(favorite.getUser().getScreenName());

            } else {
                holder.name.setText("");
            }

            if (favorite.getDateline() != 0) {
                // The dateline is in seconds; multiplying by the long literal keeps the product in
                // long, so 1,500,000,000 s becomes 1,500,000,000,000 ms without int overflow.
                holder.time.setText(TimeUtil.formatDateOnly(favorite.getDateline() * 1000l));
            } else {
                holder.time.setText("");
            }

            // With no cover photo the image view is set to GONE so the row collapses; a later row
            // with a photo makes it VISIBLE again.
            if (favorite.getCover() != null && !TextUtils.isEmpty(favorite.getCover().getPhoto())) {
                String image = StringUtils.getImageUrl(favorite.getCover().getPhoto());
                holder.image.setVisibility(View.VISIBLE);
                ImageUtil.loadImage(context, holder.image
                        , image, R.drawable.df_img);

            } else {

                holder.image.setVisibility(View.GONE);
            }
            if (favorite.getSubtitle() != null) {
                holder.content.setText(favorite.getSubtitle());
            } else {
                holder.content.setText("");
            }
            // If the user, the avatar or the small URL is missing, the default avatar resource is
            // set directly and no load is started.
            if (favorite.getUser() != null && favorite.getUser().getAvatar() != null && favorite.getUser().getAvatar().getSmall() != null) {
                String smallAvatar = favorite.getUser().getAvatar().getSmall();
                ImageUtil.loadImage(context, holder.head
                        , smallAvatar, R.drawable.df_avatar);
            } else {
                holder.head.setImageResource(R.drawable.df_avatar);
            }

            // The container is looked up on every bind because the holder does not cache it.
            LinearLayout linearLayoutcontainer = (LinearLayout) convertView.findViewById(R.id.LinearLayoutcontainer);
            LinearLayout.LayoutParams contentparam = (LinearLayout.LayoutParams) linearLayoutcontainer.getLayoutParams();
            contentparam.width = Common.getInstance().getScreenHeight();
            linearLayoutcontainer.setLayoutParams(contentparam);
            // A new listener is made on each bind so a recycled view reports the position of the
            // row it now shows.
            holder.itemRight.setOnClickListener(createItemClickListener(position));
            // 重新设置列表项宽度
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            // The row is 65 dp wider than the container: at density 2.0 that adds 130 px, and at
            // 1.5 it adds 97.5, so a base of 1080 gives 1177 after the int cast truncates.
            param.width = (int) (Common.getInstance().getScreenHeight() + (density * 65));
            convertView.setLayoutParams(param);

        } else {
            ViewHolder2 holder;
            if (null == convertView || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder2)) {
                // Non-footprint rows have no name or avatar views, so they use a different holder
                // class.
                convertView = inflater.inflate(R.layout.item_channel_favorite_2, null);
                holder = new ViewHolder2();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.itemRight = (RelativeLayout) convertView.findViewById(R.id.item_right);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();  //convertView作为状态保存
            }

            if (favorite.getCover() != null && !TextUtils.isEmpty(favorite.getCover().getPhoto())) {
                String image = StringUtils.getImageUrl(favorite.getCover().getPhoto());
                ImageUtil.loadImage(context, holder.image
                        , image, R.drawable.df_img);
            } else {

                // Unlike the footprint branch, a missing cover keeps the image visible and loads
                // an empty URL with resource 0.
                ImageUtil.loadImage(context, holder.image
                        , "", 0);
            }
            if (favorite.getDateline() != 0) {
                holder.time.setText(TimeUtil.formatDateOnly(favorite.getDateline() * 1000l));
            } else {
                holder.time.setText("");
            }
            if (favorite.getSubtitle() != null) {
                holder.content.setText(favorite.getSubtitle());
            } else {
                holder.content.setText("");
            }

            LinearLayout linearLayoutcontainer = (LinearLayout) convertView.findViewById(R.id.LinearLayoutcontainer);
            LinearLayout.LayoutParams contentparam = (LinearLayout.LayoutParams) linearLayoutcontainer.getLayoutParams();
            contentparam.width = Common.getInstance().getScreenHeight();
            linearLayoutcontainer.setLayoutParams(contentparam);
            holder.itemRight.setOnClickListener(createItemClickListener(position));
            // 重新设置列表项宽度
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            param.width = (int) (Common.getInstance().getScreenHeight() + (density * 65));
            convertView.setLayoutParams(param);

        }
        return convertView;
    }

    protected int screenWidth;
    protected int screenHeight;

    /**
     * The listener field is read at click time rather than creation time, so a listener set after
     * rows are bound still receives their clicks.
     */
    public View.OnClickListener createItemClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightItemClickListener != null) {
                    rightItemClickListener.onRightItemClick(v, position);
                }
            }
        };
    }

    public void setRightItemClickListener(onRightItemClickListener rightItemClickListener) {
        this.rightItemClickListener = rightItemClickListener;
    }


    /**
     * Callback for taps on a row's item_right area; position is the adapter index that was bound
     * when the tap happened.
     */
    public static interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    /**
     * Views of the footprint layout; the class itself also marks the view's tag for the instanceof
     * check in getView.
     */
    class ViewHolder {
        public ImageView image;
        public ImageView head;
        public TextView name;
        TextView extraText;
        RelativeLayout itemRight;

        TextView time;
        TextView content;
    }

    /**
     * Views of the non-footprint layout; its class is what tells recycled non-footprint rows
     * apart.
     */
    class ViewHolder2 {

        ImageView image;
        TextView title;
        TextView time;
        TextView content;
        RelativeLayout itemRight;
    }
}
