/*
 * Shows a ranked list of student step summaries, one row per StudentYunduoSummary in the order
 * given, so list position doubles as rank. The constructor takes the baby list from the hosting
 * ExerciseRankActivity. getView compares each student's id with that list to highlight the user's
 * own rows and to let only those rows open a detail screen. Like taps go out through
 * OnLikeListener with the row position, while already-praised students only get a toast. Rows are
 * recycled through a ViewHolder stored as the view tag.
 */
package net.pellato.android.duxue.module.home.exercise.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;
import net.pellato.android.duxue.entity.response.ApiYunduoSummaryResponse;
import net.pellato.android.duxue.module.home.exercise.ExerciseActivity;
import net.pellato.android.duxue.module.home.exercise.ExerciseRankActivity;

public class ExerciseRankAdapter extends BaseAdapter {
    private Context context;
    private List<ApiYunduoSummaryResponse.StudentYunduoSummary> students;
    /**
     * Same list object as the activity's babies field at construction time, so a later
     * reassignment of that field is not seen here, though changes to the list's contents are. A
     * null value is treated by getView as having no own children.
     */
    private ArrayList<ApiBabyBabiesResponse.Baby> babies;

    public ExerciseRankAdapter(Context context, List<ApiYunduoSummaryResponse.StudentYunduoSummary> students) {
        this.context = context;
        this.students = students;
        // The cast requires the context to be an ExerciseRankActivity; any other Context throws
        // ClassCastException here.
        babies = ((ExerciseRankActivity) this.context).babies;
    }

    /**
     * Receives the position of a row whose like icon was tapped while the student was not yet
     * praised. It is called without a null check, so it must be set before such a tap.
     */
    private OnLikeListener onLikeListener;

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    @Override
    public int getCount() {
        // Row count and rank order come straight from the list passed to the constructor.
        return students.size();
    }

    public ApiYunduoSummaryResponse.StudentYunduoSummary getStudent(int position) {
        return students.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getStudent(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is offered, so the layout is inflated and its
        // child views are looked up once and kept in a ViewHolder tag. Recycled rows reuse that
        // holder and have their bound values rewritten below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_exercise_rank, null);
            viewHolder.isMeView = convertView.findViewById(R.id.v_is_me);
            viewHolder.headerImage = (CircleImageView) convertView.findViewById(R.id.iv_header);
            viewHolder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_like);
            viewHolder.rankIcon = (ImageView) convertView.findViewById(R.id.iv_num);
            viewHolder.likeNumText = (TextView) convertView.findViewById(R.id.tv_like_num);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.classNameText = (TextView) convertView.findViewById(R.id.tv_class_name);
            viewHolder.useNumText = (TextView) convertView.findViewById(R.id.tv_use_num);
            viewHolder.rankNumText = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_detail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ApiYunduoSummaryResponse.StudentYunduoSummary student = getStudent(position);
        ImageUtil.loadImage(context, viewHolder.headerImage, student.getStudentAvatar(), R.drawable.df_avatar);
        viewHolder.nameText.setText(student.getStudentName());
        viewHolder.classNameText.setText(student.getClassName());
        // The step count also drives the rank badges below: a student with 0 steps gets neither a
        // medal nor a rank number.
        viewHolder.useNumText.setText(String.valueOf(student.getSteps()));
        viewHolder.likeNumText.setText(String.valueOf(student.getPraiseCount()));

        // On a mismatch the highlight is reset to white with the marker invisible. On a match the
        // #fffeed background and visible marker are set and the loop breaks. So any matching baby
        // id wins regardless of its place in the list.
        if(babies!=null) {
            for (int i = 0; i < babies.size(); i++) {
                if (student.getStudentId() == babies.get(i).getBabyId()) {
                    viewHolder.isMeView.setVisibility(View.VISIBLE);
                    viewHolder.detailLayout.setBackgroundColor(Color.parseColor("#fffeed"));
                    break;
                } else {
                    viewHolder.isMeView.setVisibility(View.INVISIBLE);
                    viewHolder.detailLayout.setBackgroundColor(Color.WHITE);
                }
            }
        }else{

            viewHolder.isMeView.setVisibility(View.INVISIBLE);
            viewHolder.detailLayout.setBackgroundColor(Color.WHITE);
        }

        // The filled or outline icon mirrors the praised flag, which also decides what a tap on
        // the icon does.
        if (student.isPraise())
            viewHolder.likeIcon.setImageResource(R.drawable.icon_like_tops_presshome);
        else
            viewHolder.likeIcon.setImageResource(R.drawable.icon_like_tops_norhome);
        // Position equals rank minus one, so rows 0 to 2 show medal images and hide the number,
        // and later rows hide the image and show position + 1. For example, position 4 shows "5".
        switch (position) {
            case 0:
                viewHolder.rankIcon.setImageResource(R.drawable.icon_first_topshome);
                if(student.getSteps()!=0) {
                    viewHolder.rankIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.rankIcon.setVisibility(View.GONE);
                }
                viewHolder.rankNumText.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.rankIcon.setImageResource(R.drawable.icon_second_topshome);
                if(student.getSteps()!=0) {
                    viewHolder.rankIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.rankIcon.setVisibility(View.GONE);
                }
                viewHolder.rankNumText.setVisibility(View.GONE);
                break;
            case 2:
                viewHolder.rankIcon.setImageResource(R.drawable.icon_thirdly_topshome);
                if(student.getSteps()!=0) {
                    viewHolder.rankIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.rankIcon.setVisibility(View.GONE);
                }
                viewHolder.rankNumText.setVisibility(View.GONE);
                break;
            default:
                viewHolder.rankIcon.setVisibility(View.GONE);
                viewHolder.rankNumText.setText(String.valueOf(position + 1));
                if(student.getSteps()!=0) {
                    viewHolder.rankNumText.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.rankNumText.setVisibility(View.GONE);
                }
                break;
        }

        // A new listener is set on each bind so it captures this row's student and position rather
        // than those from the view's previous use.
        viewHolder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (student.isPraise()) {
                    Toast.makeText(context, R.string.you_have_already_zan, Toast.LENGTH_SHORT).show();
                } else
                    onLikeListener.onLike(position);
            }
        });

        // Only a row whose student is one of the user's babies responds. It opens ExerciseActivity
        // with the student id, the "title" extra copied from the hosting activity's own intent,
        // and the whole baby list as a Serializable. The title lookup also needs the context to be
        // an Activity.
        viewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(babies!=null) {
                    for (int i = 0; i < babies.size(); i++) {
                        if (student.getStudentId() == babies.get(i).getBabyId()) {
                            Intent intent = new Intent(context, ExerciseActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("student_id", student.getStudentId());
                            bundle.putString("title", ((Activity)context).getIntent().getStringExtra("title"));
                            bundle.putSerializable("baby", babies);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        CircleImageView headerImage;
        ImageView likeIcon;
        ImageView rankIcon;
        TextView likeNumText;
        TextView nameText;
        TextView classNameText;
        TextView useNumText;
        TextView rankNumText;
        LinearLayout detailLayout;
        View isMeView;
    }


    /**
     * Implemented by the screen that sends the like. The position indexes the students list, so
     * getStudent(position) returns the liked student.
     */
    public interface OnLikeListener {
        public void onLike(int position);
    }
}
