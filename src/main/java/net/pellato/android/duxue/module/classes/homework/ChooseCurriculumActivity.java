/*
 * Lets a teacher pick one curriculum from a single-choice list and returns it as the "curriculum"
 * extra of a RESULT_OK intent. onCreate sets up the views and starts a cached request. The
 * listener's cache and network callbacks each copy a non-empty result into curriculums and install
 * a new adapter over that copy, so list positions index into curriculums. Errors show a toast, and
 * onFinish clears the loading flag that startLoading set.
 */
package net.pellato.android.duxue.module.classes.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.util.ArrayList;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.entity.request.ApiTeacherCurriculumsRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherCurriculumResponse;

/**
 * 选择课程页面
 */
public class ChooseCurriculumActivity extends BaseActivity implements View.OnClickListener {
  private static final String TAG = ChooseCurriculumActivity.class.getSimpleName();


  /**
   * Replaced rather than refilled on each non-empty response, and null until the first one
   * arrives.
   */
  private ArrayList<TeachersShowTeacherCurriculumResponse.Curriculum> curriculums;
  /**
   * Set by startLoading and cleared in the listener's onFinish.
   */
  private boolean loading = false;

  private ListView curriculumListView;
  private View emptyView;
  private SwipeRefreshLayout swipeRefreshLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeUtils.applyTheme(this);
    setContentView(R.layout.activity_choose_curriculum);
    initViews();
    startLoading();
  }

  private void initViews() {
    ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
    ((TextView) findViewById(R.id.tv_top_bar_right)).setOnClickListener(this);

    curriculumListView = (ListView) findViewById(R.id.lv_choose_curriculum);
    // Single-choice mode makes getCheckedItemPosition in onClick return the one checked row.
    curriculumListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    emptyView = findViewById(R.id.empty);
    curriculumListView.setEmptyView(emptyView);

  }

  private void startLoading() {
    loading = true;
    requestCurriculums();
  }

  private void requestCurriculums() {
    ApiTeacherCurriculumsRequest request = new ApiTeacherCurriculumsRequest(
        new TeachersShowTeacherCurriculumResponseListener());
    request.setShouldCache(true);
    VolleyUtil.addRequest(request, TAG);
  }

  @Override
  public void onClick(View v) {
    int position;
    Intent intent;
    switch (v.getId()) {
      //返回
      case R.id.iv_top_bar_back:
        finish();
        break;
      case R.id.tv_top_bar_right:
        // Negative (ListView.INVALID_POSITION) when no row is checked, so a confirm tap before any
        // list has loaded shows the choose_subject toast.
        position = curriculumListView.getCheckedItemPosition();
        if (position < 0) {
          GravityToast.show(this, R.string.choose_subject, Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
          intent = new Intent();
          // The position indexes curriculums directly because the current adapter was built over
          // that same list.
          intent.putExtra("curriculum", curriculums.get(position));
          setResult(RESULT_OK, intent);
          finish();
        }
        break;
    }
  }


  private class TeachersShowTeacherCurriculumResponseListener implements ResponseListener {
    @Override
    public void onResponse(Object object) {
      onResponse((TeachersShowTeacherCurriculumResponse) object);
    }

    @Override
    public void onCacheResponse(Object object) {
      onCacheResponse((TeachersShowTeacherCurriculumResponse) object);
    }

    @Override
    public void onStart() {
    }

    /**
     * setAdapter clears the ListView's checked rows, so a response arriving after the user has
     * tapped a row drops that choice.
     */
    public void onCacheResponse(TeachersShowTeacherCurriculumResponse response) {
      if (response != null && response.getCurriculums() != null && response.getCurriculums().size() != 0) {
        curriculums = new ArrayList<TeachersShowTeacherCurriculumResponse.Curriculum>(response.getCurriculums());
        curriculumListView.setAdapter(new ArrayAdapter<TeachersShowTeacherCurriculumResponse.Curriculum>(ChooseCurriculumActivity.this,
            R.layout.item_lv_choose_curriculum, R.id.ctv_title, curriculums));
      }
    }

    public void onResponse(TeachersShowTeacherCurriculumResponse response) {
      // Null or empty network data does nothing, leaving any list already installed from the cache
      // in place.
      if (response == null || response.getCurriculums() == null || response.getCurriculums().size() == 0) {

      } else {
        curriculums = new ArrayList<TeachersShowTeacherCurriculumResponse.Curriculum>(response.getCurriculums());
        curriculumListView.setAdapter(
            new ArrayAdapter<TeachersShowTeacherCurriculumResponse.Curriculum>(ChooseCurriculumActivity.this,
                R.layout.item_lv_choose_curriculum, R.id.ctv_title, curriculums));
      }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
      // The server's error text is shown only when the CustomError carries an error object; all
      // other errors get the generic internet_error message.
      if (error instanceof CustomError && ((CustomError) error).getResponse() != null
          && ((CustomError) error).getResponse().getError() != null) {
        CustomError customError = (CustomError) error;
        InterfaceResponse response = customError.getResponse();
        Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    public void onFinish() {
      loading = false;
    }
  }

}
