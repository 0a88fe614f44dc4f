/*
 * Turns a flat list of album photos into grid rows of at most four, where each row holds photos
 * sharing a time title computed from their datelines, and shows a date header only on the first
 * row of each day section. setData rebuilds the rows, while appendData extends them for paging;
 * both expect same-title photos to arrive next to each other. In edit mode, header and photo
 * clicks toggle check flags stored on the photo objects, and a section's select-all state is kept
 * on the first photo of its top row. Outside edit mode, a photo click opens the detail screen.
 */
package net.pellato.android.duxue.module.home.classalbum.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.entity.response.ApiAlbumsDetailResponse;
import net.pellato.android.duxue.module.home.classalbum.PhotoDetailActivity;

public class ClassAlbumManagerAdapter extends BaseAdapter
{

    private Context                     context;
    /**
     * Rows of the grid: each inner list holds one to four photos with the same time title, and
     * rows of one day sit next to each other. getCount, the header logic and both click handlers
     * all index into this list.
     */
    private ArrayList<ArrayList<ApiAlbumsDetailResponse.AlbumDetail>> groups;
    /**
     * Read while binding headers and at click time. setEditMode does not call notifyDataSetChanged
     * itself, so callers must do that to show or hide the unchecked header boxes.
     */
    private boolean editMode;

    public ClassAlbumManagerAdapter(Context context)
    {
        this.context = context;
        // Starting from an empty list leaves groups non-null, so getCount works before any data
        // arrives.
        setData(new ArrayList<>());
    }

    public void setEditMode(boolean edit)
    {
        this.editMode = edit;
    }

    /**
     * Replaces all rows. Each photo's title is compared only with the previous photo's title, so
     * equal titles separated by another title end up in separate sections. Example: titles
     * A,A,A,A,A,B give rows [A,A,A,A], [A], [B]. An empty list leaves no rows.
     */
    public void setData(List<ApiAlbumsDetailResponse.AlbumDetail> data)
    {
        groups = new ArrayList<>();
        ArrayList<ApiAlbumsDetailResponse.AlbumDetail> group = null;
        for (int i = 0; i < data.size(); i++)
        {
            ApiAlbumsDetailResponse.AlbumDetail detail = data.get(i);
            // The dateline is in seconds. The long literal keeps the multiplication in long
            // arithmetic while converting it to milliseconds.
            detail.setTimeTitle(TimeUtil.getWeekRelativeDayLabel(detail.getDateline() * 1000L));
            if (i == 0)
            {
                group = new ArrayList<>();
                group.add(detail);
            } else if (detail.getTimeTitle()
                             .equals(data.get(i - 1).getTimeTitle()))
            {
                // A full row is closed and a new one started, so a long day spills into several
                // rows under one header.
                if (group.size() == 4)
                {
                    groups.add(group);
                    group = new ArrayList<>();
                }

                group.add(detail);
            } else
            {
                groups.add(group);
                group = new ArrayList<>();
                group.add(detail);
            }
            // The pending row is flushed only at the last element. It is never empty here, because
            // every branch above adds the current photo.
            if (i == data.size() - 1)
            {
                groups.add(group);
            }

        }
    }

    public ArrayList<ArrayList<ApiAlbumsDetailResponse.AlbumDetail>> getGroups()
    {
        return groups;
    }

    /**
     * Adds a page of photos without rebuilding existing rows. Photos whose title equals the title
     * of the row that was last before the call first top that row up to four, then collect in a
     * pending row. Other photos form new rows as in setData. Example: with last row [A,A,A] and
     * appended A,A,B, the first A fills that row, the second A starts pending [A], and B flushes
     * [A] and starts [B], which the last-element check then adds.
     */
    public void appendData(List<ApiAlbumsDetailResponse.AlbumDetail> data)
    {

        if (groups == null)
        {
            groups = new ArrayList<>();
        }
        ArrayList<ApiAlbumsDetailResponse.AlbumDetail> group = null;

        // lastGroup stays fixed for the whole call. lastIndex is the index of the latest photo
        // that matched that old last row, which tells the else branch where the previous photo
        // went.
        int lastGroup = groups.size() - 1;
        int lastIndex = -1;
        for (int i = 0; i < data.size(); i++)
        {
            ApiAlbumsDetailResponse.AlbumDetail detail = data.get(i);
            detail.setTimeTitle(TimeUtil.getWeekRelativeDayLabel(detail.getDateline() * 1000L));
            if
                (
                (lastGroup >= 0) && groups.get(lastGroup).get(0).getTimeTitle().equals(detail.getTimeTitle())
                )
            {
                // Once the old last row holds four, overflow goes to the pending row, which is
                // pushed and replaced each time it also reaches four.
                if (groups.get(lastGroup).size() == 4)
                {
                    if (group == null)
                    {
                        group = new ArrayList<>();
                        group.add(detail);
                    } else if (group.size() == 4)
                    {
                        groups.add(group);
                        group = new ArrayList<>();
                        group.add(detail);
                    } else
                    {
                        group.add(detail);
                    }

                } else
                {
                    groups.get(lastGroup).add(detail);
                }
                lastIndex = i;
            } else
            {
                // If the previous photo also went to the pending row, same-title photos keep
                // filling it. If this is the first photo, or the first one after the old section,
                // the else branch flushes whatever is pending and starts fresh.
                if (i != (lastIndex + 1) && (i != 0))
                {
                    if (detail.getTimeTitle()
                              .equals(data.get(i - 1).getTimeTitle()))
                    {
                        if (group.size() == 4)
                        {
                            groups.add(group);
                            group = new ArrayList<>();
                        }
                        group.add(detail);
                    } else
                    {
                        groups.add(group);
                        group = new ArrayList<>();
                        group.add(detail);
                    }

                } else
                {
                    if ((group != null) && (group.size() > 0))
                    {
                        groups.add(group);
                    }
                    group = new ArrayList<>();
                    group.add(detail);
                }

            }


            // Final flush. The null check covers the case where every appended photo went straight
            // into the old last row and no pending row was ever created.
            if (i == data.size() - 1)
            {
                if ((group != null) && (group.size() > 0))
                {
                    groups.add(group);
                }
            }
        }
    }

    @Override
    public int getCount()
    {
        // One list item per row of up to four photos, not one per photo.
        return groups.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getGroup(position);
    }

    public ArrayList<ApiAlbumsDetailResponse.AlbumDetail> getGroup(int position)
    {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_album_manage, null);

            // Always four slots per row; the loop below relies on frames, images and checks all
            // having length 4.
            holder.frames = new FrameLayout[4];
            holder.frames[0] = (FrameLayout)convertView.findViewById(R.id.fl_1);
            holder.frames[1] = (FrameLayout)convertView.findViewById(R.id.fl_2);
            holder.frames[2] = (FrameLayout)convertView.findViewById(R.id.fl_3);
            holder.frames[3] = (FrameLayout)convertView.findViewById(R.id.fl_4);
            // Sizing happens only when a row is inflated, because the cell width depends only on
            // the screen width.
            layoutPhotoGrid(holder);

            holder.images = new ImageView[4];
            holder.images[0] = (ImageView)convertView.findViewById(R.id.iv_1);
            holder.images[1] = (ImageView)convertView.findViewById(R.id.iv_2);
            holder.images[2] = (ImageView)convertView.findViewById(R.id.iv_3);
            holder.images[3] = (ImageView)convertView.findViewById(R.id.iv_4);
            holder.checks = new CircleImageView[4];
            holder.checks[0] = (CircleImageView)convertView.findViewById(R.id.iv_check_1);
            holder.checks[1] = (CircleImageView)convertView.findViewById(R.id.iv_check_2);
            holder.checks[2] = (CircleImageView)convertView.findViewById(R.id.iv_check_3);
            holder.checks[3] = (CircleImageView)convertView.findViewById(R.id.iv_check_4);
            holder.titleLayout = (LinearLayout)convertView.findViewById(R.id.ll_title);
            holder.dateText = (TextView)convertView.findViewById(R.id.tv_date);
            holder.checkAll = (ImageView)convertView.findViewById(R.id.iv_check_all);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        ArrayList<ApiAlbumsDetailResponse.AlbumDetail> group = getGroup(position);

        // A header is shown for the first row of a day and hidden for continuation rows.
        // Continuation rows are detected by comparing this row's first title with the row above.
        if (position == 0)
        {
            bindDateTitle(holder,group);
        } else
        {
            ArrayList<ApiAlbumsDetailResponse.AlbumDetail> lastGroup = groups.get(position - 1);
            if
                (
                (group.get(0).getTimeTitle()).equals(lastGroup.get(0).getTimeTitle())
                )
            {
                holder.titleLayout.setVisibility(View.GONE);
            } else
            {
                bindDateTitle(holder,group);
            }
        }
        // A new listener is set on every bind so that a recycled view captures its current
        // position.
        holder.titleLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (editMode)
                {
                    // The new state is the opposite of the select-all flag on this row's first
                    // photo, so clicking a fully selected header clears the whole section.
                    boolean checked = false;
                    if (!groups.get(position).get(0).isAllCheck())
                    {
                        checked = true;
                    }
                    // Walks forward from this row until the title changes. The header is only
                    // visible on a section's first row, so this covers the whole section.
                    for (int j = position; j < groups.size(); j++)
                    {
                        if
                            (
                            (groups.get(j).get(0).getTimeTitle()).equals(groups.get(position).get(0).getTimeTitle())
                            )
                        {
                            for (ApiAlbumsDetailResponse.AlbumDetail detail : groups.get(j))
                            {
                                // Every photo gets the select-all flag. A user whose class has
                                // getIsCharge() other than 1 can only check photos whose uid
                                // matches the current user; all other photos are forced unchecked.
                                detail.setAllCheck(checked);
                                if (Common.getInstance().getCurrentClass().getIsCharge() != 1 && detail.getUid() != Common.getInstance().getCurrentUserId())
                                {
                                    detail.setCheck(false);
                                    continue;
                                }
                                detail.setCheck(checked);
                            }
                        } else
                        {
                            break;
                        }
                    }
                    ClassAlbumManagerAdapter.this.notifyDataSetChanged();
                }
            }
        });
        // Slots beyond the row's photo count are made INVISIBLE rather than GONE, so they keep
        // their width and the visible photos stay in their columns.
        for (int i = 0; i < holder.frames.length; i++)
        {
            if (group.size() > i)
            {
                ApiAlbumsDetailResponse.AlbumDetail detail = group.get(i);
                holder.frames[i].setVisibility(View.VISIBLE);

                ImageUtil.loadImage(context, holder.images[i], detail.getPhoto(), R.drawable.df_img);
                if (detail.isCheck())
                {
                    holder.checks[i].setVisibility(View.VISIBLE);
                } else
                {
                    holder.checks[i].setVisibility(View.GONE);
                }
            } else
            {
                holder.frames[i].setVisibility(View.INVISIBLE);
            }

            // Each slot gets its own listener carrying the row index and slot index. Empty slots
            // get one too, and PhotoClick ignores them by checking the row size.
            holder.frames[i].setOnClickListener(new PhotoClick(position, i));

        }
        return convertView;
    }

    /**
     * Shows the header for a section's first row, reading the select-all flag from the row's first
     * photo. A checked box stays visible even outside edit mode; the unchecked box appears only in
     * edit mode.
     */
    private void bindDateTitle(final ViewHolder holder, ArrayList<ApiAlbumsDetailResponse.AlbumDetail> group)
    {
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.dateText.setText(group.get(0).getTimeTitle());
        if (group.get(0).isAllCheck())
        {
            holder.checkAll.setImageResource(R.drawable.ic_child_checkbox_checked);
            holder.checkAll.setVisibility(View.VISIBLE);
        }else
        {
            if(editMode)
            {
                holder.checkAll.setVisibility(View.VISIBLE);
                holder.checkAll.setImageResource(R.drawable.ic_checkbox_unchecked);
            }else
            {
                holder.checkAll.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Splits the screen width into four square cells separated by three 3dp gaps. Example: if the
     * screen is 1080 px and 3dp is 9 px, each cell is (1080 - 27) / 4 = 263 px after integer
     * division, and the row uses 4 × 263 + 27 = 1079 px.
     */
    private void layoutPhotoGrid(ViewHolder holder)
    {
        int width = (BaseInfoUtil.getScreenWidth() - BaseInfoUtil.dipToPx(3) * 3) / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        LinearLayout.LayoutParams paramsWithMargin = new LinearLayout.LayoutParams(width, width);
        // The gap is a left margin on the second to fourth cells, so the first cell starts flush
        // with the row's edge.
        paramsWithMargin.setMargins(BaseInfoUtil.dipToPx(3), 0, 0, 0);
        holder.frames[0].setLayoutParams(params);
        holder.frames[1].setLayoutParams(paramsWithMargin);
        holder.frames[2].setLayoutParams(paramsWithMargin);
        holder.frames[3].setLayoutParams(paramsWithMargin);
    }

    private class ViewHolder
    {
        FrameLayout[] frames;
        ImageView[] images;
        CircleImageView[] checks;
        LinearLayout titleLayout;
        TextView  dateText;
        ImageView checkAll;
    }

    /**
     * Click handler for one photo slot, addressed by its row index and its slot index within the
     * row.
     */
    private class PhotoClick implements View.OnClickListener
    {
        private int groupIndex;
        private int position;

        public PhotoClick(int groupIndex, int position)
        {
            this.groupIndex = groupIndex;
            this.position = position;
        }

        @Override
        public void onClick(View view)
        {
            // Empty slots in a short row have no photo behind them, so clicks on them do nothing.
            if (groups.get(groupIndex)
                      .size() > position)
            {
                if (editMode)
                {
                    // Users whose class has getIsCharge() equal to 1 may toggle any photo.
                    // Everyone else may toggle only their own photos; otherwise a toast is shown
                    // and no state changes.
                    if
                        (
                        Common.getInstance().getCurrentClass().getIsCharge() == 1
                        || groups.get(groupIndex)
                                 .get(position)
                                 .getUid() == Common.getInstance().getCurrentUserId()
                        )
                    {
                        groups.get(groupIndex)
                              .get(position)
                              .setCheck(
                                  !groups.get(groupIndex)
                                         .get(position)
                                         .isCheck()
                                       );
                    } else
                    {
                        Toast.makeText(context, R.string.only_delete_yours, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Steps back over rows with the same title to reach the section's first row,
                    // where the visible header and its select-all flag live.
                    int topGroupIndex = groupIndex;
                    //获取顶部日期标题
                    for (int j = groupIndex; j > 0; j--)
                    {
                        if
                            (
                            groups.get(j).get(0).getTimeTitle().equals(groups.get(j - 1).get(0).getTimeTitle())
                            )
                        {
                            topGroupIndex--;
                        } else
                        {
                            break;
                        }
                    }
                    // The section counts as fully selected when every photo the user may toggle
                    // has the same state as the one just clicked; photos the user cannot toggle
                    // are ignored. The flag then takes the clicked photo's new state, so
                    // unchecking the last checked photo clears it.
                    boolean isAllCheck = true;
                    LAB_LOOP://遍历当前日期项目，判断是否是全选状态
                    for (int j = topGroupIndex; j < groups.size(); j++)
                    {
                        if
                            (
                            groups.get(j).get(0).getTimeTitle().equals(groups.get(groupIndex).get(0).getTimeTitle())
                            )
                        {
                            for (ApiAlbumsDetailResponse.AlbumDetail detail : groups.get(j))
                            {
                                if (Common.getInstance().getCurrentClass().getIsCharge() != 1 && detail.getUid() != Common.getInstance().getCurrentUserId())
                                {
                                    continue;
                                }
                                if (detail.isCheck() != groups.get(groupIndex).get(position).isCheck())
                                {
                                    isAllCheck = false;
                                    break LAB_LOOP;
                                }
                            }
                        } else
                        {
                            break;
                        }
                    }
                    if (isAllCheck)
                    {
                        // Only the top row's first photo gets the flag that bindDateTitle reads;
                        // flags on later rows of the section are left unchanged.
                        groups.get(topGroupIndex).get(0).setAllCheck(groups.get(groupIndex).get(position).isCheck());
                    } else
                    {
                        groups.get(topGroupIndex).get(0).setAllCheck(false);
                    }
                    ClassAlbumManagerAdapter.this.notifyDataSetChanged();
                } else
                {
                    // The photo object itself is passed to the detail screen as a Serializable
                    // extra under the key "photo".
                    Intent intent = new Intent(context, PhotoDetailActivity.class);
                    intent.putExtra("photo", (Serializable)groups.get(groupIndex).get(position));
                    context.startActivity(intent);
                }
            }
        }
    }

}
