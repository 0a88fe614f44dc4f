/*
 * Shows the avatars of users who praised a photo, one small circular image per item. Each image
 * loads from the user's small avatar with a default avatar as placeholder. A recycled row keeps
 * the image view itself as its tag instead of a holder object.
 */
package net.pellato.android.duxue.module.home.classalbum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.entity.response.ApiAlbumsPhotoResponse;

public class PhotoDetailPraiseAdapter extends BaseAdapter
{

    private Context                     context;
    private List<ApiAlbumsPhotoResponse.Praise> praises;

    public PhotoDetailPraiseAdapter(Context context, List<ApiAlbumsPhotoResponse.Praise> praises)
    {
        this.context = context;
        this.praises = praises;
    }

    @Override
    public int getCount()
    {
        return praises.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getPraise(position);
    }

    public ApiAlbumsPhotoResponse.Praise getPraise(int position)
    {
        return praises.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CircleImageView imageView;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_parise_head, null);
            imageView = (CircleImageView)convertView.findViewById(R.id.iv_header);
            // Each avatar is set to a 36dp square with a 10dp left margin when first inflated.
            // Recycled views keep that spacing, so it is not reapplied when rebinding.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BaseInfoUtil.dipToPx(36), BaseInfoUtil
                .dipToPx(36));
            params.setMargins(BaseInfoUtil.dipToPx(10), 0, 0, 0);
            imageView.setLayoutParams(params);
            convertView.setTag(imageView);
        } else
        {
            imageView = (CircleImageView)convertView.getTag();
        }
        ImageUtil.loadImage(context,imageView, getPraise(position).getUser().getAvatar().getSmall(), R.drawable.df_avatar);


        return convertView;
    }

}
