/*
 * Shows a single footprint with its comments in a list, plus a comment input that switches between
 * the soft keyboard and an emoji grid. The footprint arrives as the "footprint" extra set by
 * start(); without it, a "link" extra is passed to loadLink. Loading and paging of comments is
 * left to Template_PingLun_Adapter.bindComments, which is called on pull-to-refresh and after a
 * delete, always with footprints.get(0). Tapping one of your own comments offers copy or delete;
 * tapping anyone else's sets up a reply hint. Opening from a collection hides the input and
 * disables refresh.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import com.renvenia.util.TextUtil;
import com.renvenia.widget.adapter.Template_PingLun_Adapter;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.request.ApiCommentsFootprintDeleteRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.home.circle.adapter.ClassCircleListAdapter;

public class PingLunListActivity extends BaseActivity implements
        View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        ClassCircleListAdapter.OnViewsClickListener {

    public static final int REQUEST_CODE = 0x1;

    /**
     * initData reads the footprint back with getSerializableExtra; from_collection is not set
     * here, so it defaults to false.
     */
    public static void start(Activity activity, Footprint footprint) {
        Intent intent = new Intent();
        intent.putExtra("footprint", footprint);
        intent.setClass(activity, PingLunListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * hostContext and context both hold this activity.
     */
    protected Context hostContext;
    public Context context;
    public ListView listView;
    public LoadMoreListView contentListView;
    public Template_PingLun_Adapter adapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout commentLayout;
    /**
     * Holds at most the one footprint from the intent; refresh and delete both read index 0.
     */
    public List<Footprint> footprints = new ArrayList<Footprint>();
    public boolean loading = false;
    private LinearLayout faceInputLayout;
    private boolean fromCollection;
    protected View container;
    /**
     * Width of the comment area in pixels, computed in initViews from density.
     */
    private int commentWidth;
    private float density;

    private ImageView faceButton;
    private EditText commentEditText;
    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_pinglun_list);
        hostContext = this;
        context = this;
        // Places the emoji grid into R.id.emojicon, using the library's own emoji set rather than
        // the system one.
        showEmojiFragment(false);
        initTopBar();
        // Both density and fromCollection must be read before initViews, which uses them to size
        // and build the adapter.
        density = Common.getInstance().getScreenDensity();
        fromCollection = getIntent().getBooleanExtra("from_collection", false);
        initViews();
        initData();
    }


    public void initData() {
        // A footprint extra takes priority; the link is used only when no footprint was passed and
        // the link is non-empty.
        Footprint footprint = (Footprint) getIntent().getSerializableExtra("footprint");
        link = getIntent().getStringExtra("link");
        if (footprint != null) {
            footprints.add(footprint);
            // The adapter is already attached in initViews, so it must be told about the added
            // item.
            adapter.notifyDataSetChanged();
        } else if (!TextUtils.isEmpty(link)) {
            loadLink(link);
        }
        // In collection mode, the comment bar is hidden and pull-to-refresh is turned off.
        if (fromCollection) {
            commentLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(false);
        }
    }

    public void loadLink(String link) {
    }

    public void initViews() {
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // The refresh spinner takes its colour from the theme's highlightedTextColor attribute.
        int colorId = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor).resourceId;
        swipeRefreshLayout.setColorSchemeResources(colorId);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to the first comment page and rebinds; footprints.get(0) needs initData
                // to have added a footprint.
                if (adapter != null) {
                    adapter.commentPage = 1;
                    adapter.bindComments(adapter.commentView, footprints.get(0), adapter.commentLayout, adapter.commentHolder);
                }
            }
        });
        contentListView = (LoadMoreListView) findViewById(R.id.lmlv_content);
        contentListView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> arg0, View v, int position, final long id) {
            }
        });
        // 380 dp converted to pixels; for example, a density of 2.0 gives 760.
        commentWidth = (int) (380 * density);
        adapter = new Template_PingLun_Adapter(this, footprints, commentWidth, fromCollection);
        adapter.setOnViewsClickListener(this);
        contentListView.setAdapter(adapter);
        container = findViewById(R.id.pingluncontainer);
        faceInputLayout = (LinearLayout) findViewById(R.id.ll_face_input);
        // Focus is requested so the comment field is the active input when the screen opens.
        commentEditText = getCommentEditText();
        commentEditText.setFocusable(true);
        commentEditText.requestFocus();
        faceButton = (ImageView) findViewById(R.id.iv_comment_face);
        faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the panel is hidden, the keyboard is hidden, the emoji panel shown and the
                // button shows the keyboard icon; otherwise each of these is reversed.
                if (faceInputLayout.getVisibility() == View.GONE) {
                    ViewUtils.hideKeyboard(commentEditText);
                    faceInputLayout.setVisibility(View.VISIBLE);
                    faceButton.setBackgroundResource(R.drawable.jianpan);
                } else {
                    ViewUtils.showKeyboard(commentEditText);
                    faceInputLayout.setVisibility(View.GONE);
                    faceButton.setBackgroundResource(R.drawable.biaoqing);
                }
            }
        });
    }


    public void initTopBar() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
    }


    private void refreshComments() {
        if (adapter != null) {
            adapter.bindComments(adapter.commentView, footprints.get(0), adapter.commentLayout, adapter.commentHolder);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
        }
    }


    /**
     * replace, rather than add, keeps a single emoji fragment in the container.
     */
    private void showEmojiFragment(boolean useSystemDefault) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicon, EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }


    /**
     * Emoji taps and backspace both edit the comment field through the library's static helpers.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(getCommentEditText(), emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(getCommentEditText());
    }

    /**
     * Looks the view up on first use, so callers get it whether or not initViews has already
     * assigned it.
     */
    public EditText getCommentEditText() {
        if (commentEditText == null) {
            commentEditText = (EditText) findViewById(R.id.et_comment);
        }
        return commentEditText;
    }

    @Override
    public void onFootprintMenuClick(int position, final Footprint collection, View menuButton) {

    }

    @Override
    public void onCommentClick(int position, Footprint collection, final Footprint.Comment comment) {
        // Only the author of a comment, matched by user id, gets the copy and delete menu; other
        // comments open the reply input.
        if (comment.getUser().getId() == Common.getInstance().getCurrentUserId()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // 设置对话框标题
            builder.setTitle(R.string.hint);

            // Index 0 copies the text, 1 deletes the comment, and 2 (cancel) matches no case.
            builder.setItems(new String[]{getString(R.string.copy), getString(R.string.delete_collection), getString(R.string.cancel)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            switch (i) {
                                case 0:
                                    TextUtil.copy(comment.getDetail(), PingLunListActivity.this);
                                    Toast.makeText(MyApplication.getInstance(), R.string.copy_done, Toast.LENGTH_SHORT).show();
                                    break;
                                case 1:
                                    deleteComment(comment);
                                    break;
                            }
                        }
                    }
            );
            builder.create().show();

        } else {
            showReplyInput(comment);
        }

    }

    @Override
    public void onFootprintClick(int position, Footprint collection) {

    }

    @Override
    public void onPicsExpand(int position, Footprint collection) {

    }

    /**
     * With a comment, the hint reads the reply string followed by the author's screen name; null
     * clears the hint. The field is then focused and the keyboard requested.
     */
    private void showReplyInput(Footprint.Comment comment) {
        if (comment != null) {
            commentEditText.setHint(getString(R.string.reply) + comment.getUser().getScreenName() + ": ");
        } else {
            commentEditText.setHint("");
        }
        commentEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard's result is received but not acted on.
        imm.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

            }
        });
        commentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the EditText handle the touch normally.
                return false;
            }
        });
    }

    private void deleteComment(Footprint.Comment comment) {
        // Sends a delete for the comment's id; the callbacks refresh the list or report the error.
        ApiCommentsFootprintDeleteRequest apiCommentsFootprintDeleteRequest = new ApiCommentsFootprintDeleteRequest(
                comment.getId(), new ResponseListener<ResultResponse>() {
            @Override
            public void onResponse(ResultResponse response) {
                refreshAfterDelete(response);
            }

            @Override
            public void onCacheResponse(ResultResponse cachedResponse) {
                handleCachedResponse(cachedResponse);
            }

            @Override
            public void onFinish() {

            }

            public void handleCachedResponse(ResultResponse cachedResponse) {

            }

            // A non-null response resets paging to 1 and rebinds the comments of the single
            // footprint.
            public void refreshAfterDelete(ResultResponse response) {
                if (response != null) {
                    adapter.commentPage = 1;
                    adapter.bindComments(adapter.commentView, footprints.get(0), adapter.commentLayout, adapter.commentHolder);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A CustomError carries the server's InterfaceResponse, whose message is shown;
                // any other error shows the generic network message.
                if (error instanceof CustomError) {
                    InterfaceResponse response = ((CustomError) error).getResponse();
                    Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {

            }
        });
        // Caching is turned off so the delete always goes to the server before the request is
        // queued.
        apiCommentsFootprintDeleteRequest.setShouldCache(false);
        VolleyUtil.addRequest(apiCommentsFootprintDeleteRequest);
    }
}
