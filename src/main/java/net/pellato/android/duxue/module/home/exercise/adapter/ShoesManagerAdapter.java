/*
 * Shows one row per StudentYunduoBind with the student's avatar, address and an optional day
 * label, plus a nested row for each bound shoe inside a container layout. Shoe rows are rebuilt
 * from scratch on every getView. Each shoe row's unbind button asks for confirmation, then sends
 * an ApiYunduoUnBindRequest for the current user and shoe code through VolleyUtil. On a successful
 * response that shoe row is removed from the screen. The add image opens QRCodeActivity, and a
 * progress dialog tied to the hosting ShoesManagerActivity covers each request until onFinish.
 */
package net.pellato.android.duxue.module.home.exercise.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import com.renvenia.util.TimeUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.StudentYunduoBind;
import net.pellato.android.duxue.entity.request.ApiYunduoUnBindRequest;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.home.exercise.QRCodeActivity;
import net.pellato.android.duxue.module.home.exercise.ShoesManagerActivity;

public class ShoesManagerAdapter extends BaseAdapter {
    private Context context ;
    private List<StudentYunduoBind> binds ;
    public ShoesManagerAdapter(Context context,List<StudentYunduoBind> binds) {
        this.context=context;
        this.binds=binds;
    }

    @Override
    public int getCount() {
        return binds.size() ;
    }

    @Override
    public Object getItem(int position) {
        return binds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // tagged holder.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shoes_manager, null);
            viewHolder.addShoesImage = (ImageView) convertView.findViewById(R.id.img_addshoes);
            viewHolder.shoesContainer = (LinearLayout) convertView.findViewById(R.id.ll_gen);
            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.civ_avatar);
            viewHolder.addressText = (TextView) convertView.findViewById(R.id.tv_shoe_address);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);

        }else{
            viewHolder = (ViewHolder) convertView.getTag() ;
        }
        // A recycled row still holds the previous student's shoe views, so the container is
        // emptied before this position's shoes are added.
        viewHolder.shoesContainer.removeAllViews();
        ImageUtil.loadImage(context, viewHolder.avatar, binds.get(position).getStudentAvatar(), R.drawable.df_avatar);
        // The address text is written when the address is non-empty and cleared otherwise.
        if (!StringUtils.isEmpty(binds.get(position).getAddress()))
            viewHolder.addressText.setText(binds.get(position).getAddress());
        else
            viewHolder.addressText.setText("");
        // Hidden first so a recycled row does not keep an old label. Only a positive dateline,
        // given in seconds and scaled to milliseconds, shows the day-of-month label.
        viewHolder.timeText.setVisibility(View.INVISIBLE);
        if (binds.get(position).getDateline() > 0) {
            viewHolder.timeText.setText(TimeUtil.getDayOfMonthLabel(binds.get(position).getDateline() * 1000L));
            viewHolder.timeText.setVisibility(View.VISIBLE);
        }

        viewHolder.addShoesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,QRCodeActivity.class);
                context.startActivity(intent);
            }
        });
        List<StudentYunduoBind.StudentShoe> studentShoes = binds.get(position).getStudentShoe();
        // A null or empty shoe list leaves the container empty, so the row shows no shoes.
        if (studentShoes != null && studentShoes.size() != 0) {
            for (int i = 0; i < studentShoes.size(); i++) {
                final StudentYunduoBind.StudentShoe shoe = studentShoes.get(i);
                // Each shoe gets a freshly inflated view, so texts that are not set keep their
                // layout defaults. The battery text is written only when the value is non-null, as
                // the value plus "%", for example 80 gives "80%".
                final View item = LayoutInflater.from(context).inflate(R.layout.item_listview_shoesinfo, null);
                viewHolder.shoesContainer.addView(item);
                TextView unbindButton = (TextView) item.findViewById(R.id.tv_unbind);
                final TextView shoeIdText = (TextView) item.findViewById(R.id.tv_shoes_id);
                final TextView shoeNameText = (TextView) item.findViewById(R.id.tv_shoes_name);
                TextView batteryText = (TextView) item.findViewById(R.id.tv_battery);
                shoeIdText.setText(shoe.getShoeCode());
                if (shoe.getBattery() != null) {
                    batteryText.setText(shoe.getBattery() + "%");
                }

                // viewHolder is assigned in two branches, so it is not effectively final and
                // cannot be captured by the anonymous listener; this final copy is captured
                // instead.
                final ViewHolder finalViewHolder = viewHolder;
                unbindButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getResources().getString(R.string.hint));
                        // The confirmation text is formatted from what the shoe id and name views
                        // show at the moment of the tap.
                        builder.setMessage(context.getString(R.string.isbind,
                                shoeIdText.getText().toString(),shoeNameText.getText().toString()));
                        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // This cast requires the context to be a ShoesManagerActivity.
                                ProgressDialog.getInstance().show((ShoesManagerActivity) context,
                                        context.getString(R.string.wait_for_submit));
                                VolleyUtil.addRequest(new ApiYunduoUnBindRequest(Common.getInstance().getCurrentUserId(),
                                        shoe.getShoeCode(), new ResponseAdapter<ResultResponse>() {
                                    @Override
                                    public void onResponse(ResultResponse response) {
                                        if (response.isStatus()) {
                                            Toast.makeText(context, context.getString(R.string.unbinding_success), Toast.LENGTH_SHORT).show();
                                            // Only the on-screen shoe row is removed; the binds
                                            // list that getView reads from is left unchanged.
                                            finalViewHolder.shoesContainer.removeView(item);
                                        } else {
                                            Toast.makeText(context, context.getString(R.string.unbinding_fail), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Dismisses the progress dialog that was shown before the
                                        // request was queued.
                                        ProgressDialog.getInstance().dismiss();
                                    }
                                }));
                            }
                        });
                        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                });
            }
        }
        return convertView ;
    }

    /**
     * Holds only the row-level views; nested shoe rows are inflated on every getView call and are
     * not cached.
     */
    private class ViewHolder{
        private ImageView addShoesImage;
        private LinearLayout shoesContainer;
        private CircleImageView avatar;
        private TextView addressText;
        private TextView timeText;

    }
}
