/*
 * Shows a list of categories loaded from a link that another screen passes in when it calls
 * start(). onCreate reads the link and title and builds the top bar and the list. If the link is a
 * web URL, it queues a cached Volley request. The inner listener fills the shared categories list
 * from cached and network responses and then refreshes the adapter. Tapping a row picks the next
 * screen from the category's template string.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.widget.adapter.ChannelListAdapter;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.request.ShowCategorysRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ShowCategorysResponse;

public class ChannelListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key that start() writes the link under and onCreate reads it back from.
     */
    private final static String dataTagKey = "org_main_dataTag";
    protected String dataTag;
    protected Context context;

    /**
     * Holds the layout resource id returned for template "11"; the list is only styled and given
     * an adapter when it equals item_channel_template_11.
     */
    private int template = 0;
    private int page =1;
    /**
     * Threshold used by appendCategories: a response with 20 or more categories sets hasMore, and
     * fewer clears it.
     */
    private int pageSize = 20;
    private ChannelListAdapter adapter;
    protected boolean hasMore =false;
    private List<ShowCategorysResponse.Category> categories;
    private float density;
    private int itemWidth;
    private int dividerHeight;
    private LoadMoreListView listView;

    /**
     * The title goes under "group_name", which initTopBar later shows as the page title.
     */
    public static void start(Activity activity, String link,String activity_title){
        Intent intent = new Intent();
        intent.setClass(activity, ChannelListActivity.class);
        intent.putExtra(dataTagKey, link);
        intent.putExtra("group_name",activity_title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_introduce_channel_list);
        context=this;
        density = Common.getInstance().getScreenDensity();
        dataTag = getIntent().getStringExtra(dataTagKey);

        initTopBar();

        template = getLayoutResByTemplate("11");
        // The list must exist before initListView, because the adapter is built with it and the
        // click handler indexes into it.
        categories = new ArrayList<>();
        initListView();
        // The request is sent only for a non-empty link that matches Patterns.WEB_URL; otherwise
        // the list stays empty.
        if (!TextUtils.isEmpty(dataTag) && Patterns.WEB_URL.matcher(dataTag).matches()){
            requestCategories(dataTag);
        }
    }

    public void initListView() {
        listView = (LoadMoreListView) findViewById(R.id.lmlv_list);
        listView.setSelector(R.color.transparent);
        if (template == R.layout.item_channel_template_11) {
            // The item width is one eleventh of the screen width, so a 1080 px screen gives 98 px
            // after truncation.
            itemWidth = (int) (Common.getInstance().getScreenWidth() / 11.0f);
            dividerHeight = (int) getResources().getDimension(R.dimen.item_channel_template_11_dividerHeight);
            // Applies 20 dp of padding on every side, converted with the screen density; at
            // density 3.0 this is 60 px.
            listView.setPadding((int) (density * 20), (int) (density * 20), (int) (density * 20), (int) (density * 20));
            listView.setDividerHeight(dividerHeight);
            listView.setBackgroundColor(Color.parseColor("#f2f2f2"));
            adapter = new ChannelListAdapter(ChannelListActivity.this, categories, template, itemWidth);
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as the index into categories.
                ShowCategorysResponse.Category category = categories.get(position);
                LogUtil.error("template",category.getTemplate());
                // A null, "0" or empty template is treated as invalid and only shows a toast.
                if(category.getTemplate()==null || "0".equals(category.getTemplate()) || "".equals(category.getTemplate())){
                    Toast.makeText(context, R.string.invalid_template, Toast.LENGTH_SHORT).show();
                }else {
                    // Template "4001" opens SchoolIntroduceDetailActivity with the link, the name
                    // and isJingPin=false, but only when the link is a web URL; otherwise a
                    // no-data toast is shown.
                    if("4001".equals(category.getTemplate())){
                        if (!TextUtils.isEmpty(category.getLink()) && Patterns.WEB_URL.matcher(category.getLink()).matches()) {
                            Intent intent = new Intent(context, SchoolIntroduceDetailActivity.class);
                            intent.putExtra("link", category.getLink());
                            intent.putExtra("name", category.getName());
                            intent.putExtra("isJingPin",false);
                            context.startActivity(intent);
                        }else {
                            Toast.makeText(MyApplication.getInstance(),R.string.there_is_no_data,Toast.LENGTH_SHORT).show();
                        }

                    }else if(category.getTemplate().equals("3001")){
                        if (!TextUtils.isEmpty(category.getLink()) && Patterns.WEB_URL.matcher(category.getLink()).matches()) {
                            ArticlesListActivity.start(ChannelListActivity.this,category.getLink(),category.getName());
                        }else {
                            Toast.makeText(MyApplication.getInstance(),R.string.there_is_no_data,Toast.LENGTH_SHORT).show();
                        }
                    }else if(category.getTemplate().equals("3101")){

                    }
                }
            }
        });


    }

    public void initTopBar() {
        TextView pageTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        pageTitle.setText(getIntent().getStringExtra("group_name"));

        //add go back icon click event
        ImageView ivGoBack = (ImageView) findViewById(R.id.iv_top_bar_back);
        ivGoBack.setOnClickListener(this);
    }

    private void requestCategories(String link) {
        String method = link.replace(AppConfig.getInstance().getBaseUrl(), "");
        ShowCategorysRequest showCategorysRequest = new ShowCategorysRequest(method, new ShowCtegorysResponseListener());
        showCategorysRequest.setShouldCache(true);
        VolleyUtil.addRequest(showCategorysRequest);
    }

    /**
     * Adds the response's categories to the end of the list and recomputes hasMore. For example,
     * 20 items sets it true, 7 sets it false, and a null list counts as 0 and sets it false.
     */
    public void appendCategories(ShowCategorysResponse showCategorysResponse) {
        int resultCount = 0;
        if (showCategorysResponse.getCategories() != null) {
            resultCount = resultCount + showCategorysResponse.getCategories().size();
            categories.addAll(showCategorysResponse.getCategories());
        }

        if (resultCount != 0 && resultCount >= pageSize) {
            hasMore = true;
        } else {
            hasMore = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled; it closes the screen.
        switch (v.getId()){
            case R.id.iv_top_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The listener shows a progress dialog in onStart and dismisses it in onFinish, which also
     * resets hasMore.
     */
    public class ShowCtegorysResponseListener implements ResponseListener {

        @Override
        public void onStart() {
            ProgressDialog.getInstance().show(ChannelListActivity.this, R.string.progressing);
        }

        @Override
        public void onResponse(Object response) {
            showCategories((ShowCategorysResponse) response);
        }

        /**
         * Unlike showCategories, a null response or a null category list here is ignored silently,
         * with no toast.
         */
        public void showCachedCategories(ShowCategorysResponse showCategorysResponse) {
            if (showCategorysResponse == null) {
                return;
            } else if (showCategorysResponse.getCategories() == null) {
                return;
            }

            // The list is cleared only while hasMore is false, so a response that follows one that
            // set hasMore is appended instead of replacing the list.
            if (!hasMore) {
                categories.clear();
            }

            appendCategories(showCategorysResponse);
            adapter.notifyDataSetChanged();
        }

        public void showCategories(ShowCategorysResponse showCategorysResponse) {
            if (showCategorysResponse == null || showCategorysResponse.getCategories() == null) {
                GravityToast.show(ChannelListActivity.this, R.string.get_fail, Toast.LENGTH_SHORT, Gravity.BOTTOM);
                return;
            }

            if (!hasMore) {
                categories.clear();
            }

            appendCategories(showCategorysResponse);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onCacheResponse(Object response) {
            showCachedCategories((ShowCategorysResponse) response);
        }

        @Override
        public void onFinish() {
            // Resetting hasMore makes the next response start from a cleared list.
            hasMore = false;
            ProgressDialog.getInstance().dismiss();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A CustomError carries the server's own error text, which is shown as is; any other
            // error shows the generic internet error message.
            if (error instanceof CustomError) {
                InterfaceResponse response = ((CustomError) error).getResponse();

                Toast.makeText(MyApplication.getInstance(),
                        response.getError().getError(), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(MyApplication.getInstance(),
                        R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
