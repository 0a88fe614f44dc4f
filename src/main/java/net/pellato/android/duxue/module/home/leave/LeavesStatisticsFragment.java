/*
 * Shows how many leave records one class has within a chosen date range, as a total text and as a
 * per-day line chart. initViews computes local-midnight bounds in epoch seconds for today,
 * yesterday, this and last week and this and last month. It wires a bottom dialog whose entries
 * relabel the start and end date views and pass one of those pairs to loadStatistics, then posts
 * an initial load of today. loadStatistics stores the range in mCurStartDate and mCurEndDate and
 * queues a Volley request whose listener ignores replies to superseded requests. A current reply
 * updates the total and, for multi-day ranges with leaves, buckets the leaves into daily counts
 * for drawChart. Every range is half-open: the start midnight is included and the end midnight is
 * not.
 */
package net.pellato.android.duxue.module.home.leave;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.view.LeaveStatisticsDialog;
import com.renvenia.util.NormalUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.request.ApiLeavesLeaveStatisticsRequest;
import net.pellato.android.duxue.entity.response.ClassesShowClassLeavesResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.UsersShowLeaveStatisticsResponse;
import net.pellato.android.duxue.module.home.leave.adapter.LeavesListAdapter;

public class LeavesStatisticsFragment extends Fragment {
    private static final String TAG = LeavesStatisticsFragment.class
            .getSimpleName();
    private static final int PAGE_SIZE = 10;
    private static final int DEFAULT_PAGE = 1;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView leaveListView;
    private List<ClassesShowClassLeavesResponse.Leave> leaves;
    private int classId;
    private int pageIndex = DEFAULT_PAGE;
    private int pageCount = DEFAULT_PAGE;
    private boolean isLoading = false;
    private boolean loaded;
    private boolean hasMore = false;
    private LeavesListAdapter leavesAdapter;
    private OnFragmentInteractionListener fragmentListener;
    private LinearLayout mTimeLeave;
    private TextView mDStart, mMStart, mYStart;
    private TextView mDEnd, mMEnd, mYEnd;
    /**
     * Year, month and day strings from splitting a yyyy-MM-dd text: the first and the last day of
     * the current month.
     */
    private String[] mStart, mEnd;
    /**
     * Same split form: Monday and Sunday of the previous week, and the last day of the previous
     * month, whose index 2 is therefore that month's length.
     */
    private String[] mLS, mLE, mLM;
    /**
     * Same split form: Monday and Sunday of the current week, then today and yesterday.
     */
    private String[] mCWS, mCWE, mT, mY;
    /**
     * Bounds of the latest loadStatistics call; the response listener compares its own copy of the
     * start by identity and reads both to size the chart.
     */
    private Date mCurStartDate, mCurEndDate;
    /**
     * Used only in log output.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS zzz");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private int mMaxLeaveNum; // 请假人数最多的一天的请假人数，用于设置y坐标轴上的最大值。
    Dialog dialog;
    /**
     * Epoch seconds at local midnight, set once by initViews. Each preset pairs a start with the
     * next period's start as its exclusive end, e.g. last month runs from mLastStartMonth to
     * mStartMonthTime.
     */
    int mStartMonthTime, mMonthEnd, mLastStartMonth, mLastStopMonth;
    int mStartTime, mWeekStartTime, mLastWeekStartTime;
    int mTodayStartTime, mTodayEnd, mYesterdayStartTime, mYesterdayEnd, mNextWeekStartTime;
    LineChartView lineChartView;
    /**
     * Static, so shared by every instance. Each week getter sets it before use except
     * getPrevWeekEnd, which reads the -1 that getPrevWeekStart leaves.
     */
    private static int weekOffset = 0;

    /**
     * Passes the class id through the fragment arguments; onCreate reads it back, and classId
     * stays 0 when there are no arguments.
     */
    public static LeavesStatisticsFragment newInstance(int classId) {
        LeavesStatisticsFragment fragment = new LeavesStatisticsFragment();
        Bundle args = new Bundle();
        args.putInt("class_id", classId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor, which the framework needs to recreate the fragment; callers use
     * newInstance so the class id survives recreation.
     */
    public LeavesStatisticsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            classId = getArguments().getInt("class_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initViews must run after this assignment because every lookup and the delayed load go
        // through rootView.
        rootView = inflater.inflate(
                R.layout.fragment_leaves_statistics,
                container, false);
        initViews();
        noOp();
        return rootView;
    }

    /**
     * Runs on each view creation, so all range bounds reflect the clock at that moment; the dialog
     * handlers reuse them without recomputing, even after midnight passes.
     */
    private void initViews() {
        mTimeLeave = (LinearLayout) rootView.findViewById(R.id.ly_time_leaves);
        mDStart = (TextView) rootView.findViewById(R.id.tv_day_start);
        mMStart = (TextView) rootView.findViewById(R.id.tv_month_start);
        mYStart = (TextView) rootView.findViewById(R.id.tv_year_start);
        mDEnd = (TextView) rootView.findViewById(R.id.tv_day_end);
        mMEnd = (TextView) rootView.findViewById(R.id.tv_month_end);
        mYEnd = (TextView) rootView.findViewById(R.id.tv_year_end);
        lineChartView = (LineChartView) rootView.findViewById(R.id.chart);

        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        //获取本月的第一天
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH,1);//获取本月的第一天
        // Split into [year, month, day] with zero padding kept, e.g. a month of "03".
        mStart = sdf.format(c.getTime()).split("-");
        try {
            // Formatting to yyyy-MM-dd and parsing back drops the time of day, giving local
            // midnight of the 1st; dividing by 1000 turns milliseconds into seconds.
            Date beginDate=new SimpleDateFormat("yyyy-MM-dd").parse(sdf.format(c.getTime()));
            long mStartMonth=beginDate.getTime()/1000;
            mStartMonthTime=Integer.parseInt(String.valueOf(mStartMonth)) ;
            LogUtil.error(TAG, "mStartMonthTime///////////"+mStartMonthTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar monthEndCal = Calendar.getInstance();
        monthEndCal.add(Calendar.MONTH,1);//月份后移一个月
        monthEndCal.set(Calendar.DAY_OF_MONTH,1);//获取下个月的第一天
        monthEndCal.add(Calendar.DATE, -1);//日期-1,比下个月的第一天小一天
        // Display only; the request end for this month is next month's first midnight, computed
        // below, which keeps the end exclusive.
        mEnd = sdf.format(monthEndCal.getTime()).split("-");

        Calendar nextMonthCal = Calendar.getInstance();
        nextMonthCal.add(Calendar.MONTH,1);//月份后移一个月
        nextMonthCal.set(Calendar.DAY_OF_MONTH,1);//获取下个月的第一天
        nextMonthCal.add(Calendar.DATE, 0);
        LogUtil.error(TAG, "mMonthEnd///////////"+sdf.format(nextMonthCal.getTime()));
        try {
            // mMonthEnd is the midnight that starts next month's first day, the exclusive end of
            // the current month.
            Date endDate=new SimpleDateFormat("yyyy-MM-dd").parse(sdf.format(nextMonthCal.getTime()));
            long mMonthEndDate=endDate.getTime()/1000;
            mMonthEnd=Integer.parseInt(String.valueOf(mMonthEndDate)) ;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //获取本月的上一月第一天
        Calendar lastMonthCal = Calendar.getInstance();
        lastMonthCal.set(Calendar.DATE, 0);//上个月的最后一天
        mLM = sdf.format(lastMonthCal.getTime()).split("-");
        try {
            // Rebuilding the text with day 01 yields the first midnight of the previous month,
            // whatever the current day is.
            Date startDate=new SimpleDateFormat("yyyy-MM-dd").parse(mLM[0]+"-"+mLM[1]+"-01");
            long mStartDate=startDate.getTime()/1000;
            mLastStartMonth=Integer.parseInt(String.valueOf(mStartDate)) ;
            LogUtil.error(TAG, "mLastStartMonth///////////"+mLastStartMonth);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar yesterdayCal = Calendar.getInstance();
        // Subtracting a day rolls across month and year boundaries, so on the 1st this lands on
        // the last day of the previous month.
        yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);
        mY = sdf.format(yesterdayCal.getTime()).split("-");//mY[0]--year，mY[1]---month，mY[2]---day
        try {
            Date mDYesterday = new SimpleDateFormat("yyyy-MM-dd").parse(sdf.format(yesterdayCal.getTime()));
            long mYesterdayStartLong = mDYesterday.getTime() / 1000;
            mYesterdayStartTime = Integer.parseInt(String.valueOf(mYesterdayStartLong));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar todayCal = Calendar.getInstance();
        todayCal.add(Calendar.DAY_OF_MONTH, 0);
        mT = sdf.format(todayCal.getTime()).split("-");
        try {
            Date mDToday=new SimpleDateFormat("yyyy-MM-dd").parse(sdf.format(todayCal.getTime()));
            long mTodayStartLong=mDToday.getTime()/1000;//today0：00
            mTodayStartTime=Integer.parseInt(String.valueOf(mTodayStartLong)) ;

            // Tomorrow's midnight becomes mTodayEnd, so today spans one day; the yesterday preset
            // instead ends at mTodayStartTime.
            Calendar tomorrowCal = Calendar.getInstance();
            tomorrowCal.add(Calendar.DAY_OF_MONTH, 1);
            Date mDNextTime=new SimpleDateFormat("yyyy-MM-dd").parse(sdf.format(tomorrowCal.getTime()));
            long mNextTimeEndLong=mDNextTime.getTime()/1000;
            mTodayEnd=Integer.parseInt(String.valueOf(mNextTimeEndLong)) ;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // getPrevWeekStart must run before getPrevWeekEnd: it leaves weekOffset at -1, which
        // getPrevWeekEnd uses without resetting.
        String lastWeekStartStr = getPrevWeekStart();
        mLS = lastWeekStartStr.split("-");
        try {
            Date startDate=new SimpleDateFormat("yyyy-MM-dd").parse(lastWeekStartStr);
            long mLastWeekStartLong=startDate.getTime()/1000;
            mLastWeekStartTime=Integer.parseInt(String.valueOf(mLastWeekStartLong)) ;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mLE = getPrevWeekEnd().split("-");
        // Weeks run Monday to Sunday; mWeekStartTime is this Monday's midnight and also serves as
        // last week's exclusive end.
        String weekStartStr = getCurrentWeekStart();
        mCWS = weekStartStr.split("-");
        try {
            Date startDate =new SimpleDateFormat("yyyy-MM-dd").parse(weekStartStr);
            long mWeekStartLong=startDate.getTime()/1000;
            mWeekStartTime=Integer.parseInt(String.valueOf(mWeekStartLong)) ;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mCWE = getCurrentWeekEnd().split("-");

        try {
            // Next Monday's midnight ends the current week, so the week preset covers all seven
            // days, including days still to come.
            Date nextStartDate =new SimpleDateFormat("yyyy-MM-dd").parse(getNextWeekStart());
            long mNextWeekStartTimeLong=nextStartDate.getTime()/1000;
            mNextWeekStartTime=Integer.parseInt(String.valueOf(mNextWeekStartTimeLong)) ;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Labels start on today to match the initial load posted below. The month text indexes the
        // abbreviation array by month number minus one, e.g. "03" gives 3 and index 2.
        mDStart.setText(mT[2]);
        mMStart.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(mT[1]) - 1]);
        mYStart.setText(mT[0]);
        mDEnd.setText(mT[2]);
        mMEnd.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(mT[1]) - 1]);
        mYEnd.setText(mT[0]);

        // Each entry, told apart by view id, relabels both ends from its split parts, loads its
        // epoch-second pair and dismisses the dialog; other ids do nothing.
        dialog = new LeaveStatisticsDialog(getActivity(), R.style.dialog, new LeaveStatisticsDialog.LeaveMyDialogListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_today:
                        mDStart.setText(mT[2]);
                        mMStart.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(mT[1]) - 1]);
                        mYStart.setText(mT[0]);
                        mDEnd.setText(mT[2]);
                        mMEnd.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(mT[1]) - 1]);
                        mYEnd.setText(mT[0]);
                        loadStatistics(mTodayStartTime, mTodayEnd);
                        dialog.dismiss();
                        break;
                    case R.id.tv_yesterday:
                        mDStart.setText(mY[2]);
                        mMStart.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(mY[1]) - 1]);
                        mYStart.setText(mY[0]);
                        mDEnd.setText(mY[2]);
                        mMEnd.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(mY[1]) - 1]);
                        mYEnd.setText(mY[0]);
                        loadStatistics(mYesterdayStartTime, mTodayStartTime);
                        dialog.dismiss();
                        break;
                    case R.id.tv_week:
                        mDStart.setText(mCWS[2]);
                        mMStart.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(mCWS[1]) - 1]);
                        mYStart.setText(mCWS[0]);
                        mDEnd.setText(mCWE[2]);
                        mMEnd.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(mCWE[1]) - 1]);
                        mYEnd.setText(mCWE[0]);
                        loadStatistics(mWeekStartTime, mNextWeekStartTime);
                        dialog.dismiss();
                        break;
                    case R.id.tv_last_week:
                        mDStart.setText(mLS[2]);
                        mMStart.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(mLS[1]) - 1]);
                        mYStart.setText(mLS[0]);
                        mDEnd.setText(mLE[2]);
                        mMEnd.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(mLE[1]) - 1]);
                        mYEnd.setText(mLE[0]);
                        loadStatistics(mLastWeekStartTime, mWeekStartTime);
                        dialog.dismiss();
                        break;
                    case R.id.tv_month:
                        mDStart.setText(mStart[2]);
                        mMStart.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(mStart[1]) - 1]);
                        mYStart.setText(mStart[0]);
                        mDEnd.setText(mEnd[2]);
                        mMEnd.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(mEnd[1]) - 1]);
                        mYEnd.setText(mEnd[0]);
                        loadStatistics(mStartMonthTime, mMonthEnd);
                        dialog.dismiss();
                        break;
                    case R.id.tv_last_month:
                        // The day is a literal 1 because mLM holds the previous month's last day;
                        // its index 2 supplies the end label instead.
                        mDStart.setText("1");
                        mMStart.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(mLM[1]) - 1]);
                        mYStart.setText(mLM[0]);
                        mDEnd.setText(mLM[2]);
                        mMEnd.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(mLM[1]) - 1]);
                        mYEnd.setText(mLM[0]);
                        loadStatistics(mLastStartMonth, mStartMonthTime);
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }

        });
        // Anchors the dialog window at the bottom centre with zero offset; a touch outside cancels
        // it.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        wl.x = 0;
        wl.y = 0;
        window.setAttributes(wl);
        dialog.setCanceledOnTouchOutside(true);

        mTimeLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimeLeave.getTop();
                dialog.show();
            }
        });
        // The first load of today runs 500 ms later through the root view's message queue, after
        // initViews and onCreateView have returned.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadStatistics(mTodayStartTime, mTodayEnd);
            }
        }, 500);
    }

    private void noOp() {

    }


    /**
     * Times are epoch seconds; the 1000L factor makes the product long so it cannot overflow int.
     * mCurStartDate must be set before the listener is built, since the listener's field
     * initializer captures it; swapping the steps would bind the listener to the previous range.
     */
    private void loadStatistics(int startTime, int endTime) {
        mCurStartDate = new Date(startTime * 1000L);
        mCurEndDate = new Date(endTime * 1000L);
        ApiLeavesLeaveStatisticsRequest request = new ApiLeavesLeaveStatisticsRequest(
                classId, startTime, endTime,
                new AppUsersShowLeaveStatisticsResponseListener());
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }


    /**
     * Callbacks for one statistics request. Only onResponse can draw the chart; onCacheResponse
     * updates the total alone and errors only raise a toast.
     */
    private class AppUsersShowLeaveStatisticsResponseListener implements
            ResponseListener<UsersShowLeaveStatisticsResponse> {
        /**
         * Captured at construction, right after loadStatistics creates a new Date, so each request
         * holds a distinct object. onResponse compares with != (identity), so even a later request
         * for the same range makes earlier replies stale.
         */
        private final Date requestStart = mCurStartDate;

        @Override
        public void onStart() {

        }

        @Override
        public void onResponse(UsersShowLeaveStatisticsResponse response) {
            if (requestStart != mCurStartDate) {
                return;
            }
            LogUtil.error(TAG, "****"+response.getStatistics()+"******"+response);
            // A missing body or missing statistics leaves the previous total and chart as they
            // were.
            if (response != null && response.getStatistics() != null) {
                showLeaveTotal(response.getStatistics());
                // Clears the old chart first, so a range that skips drawing below ends up with an
                // empty chart rather than a stale one.
                lineChartView.setLineChartData(null);

                LogUtil.error(TAG, "mCurStartDate: " + mCurStartDate.getTime()
                        + ", mCurEndDate: " + mCurEndDate.getTime()
                        + ", betweenDays: ");
                // Replies to an earlier request are dropped, so the fields set by the most recent
                // loadStatistics call match this request. Whole days between the two midnights: 1
                // for today or yesterday, 7 for a week, the month length for a month.
                int betweenDays = (int) Math.round((mCurEndDate.getTime() - mCurStartDate
                        .getTime()) / (1000.0 * 3600 * 24));
                LogUtil.error(TAG, "mCurStartDate: " + timeFormat.format(mCurStartDate)
                        + ", mCurEndDate: " + timeFormat.format(mCurEndDate)
                        + ", betweenDays: " + betweenDays);
                // 开始日期和结束日期在同一天时不绘制统计图。
                if (betweenDays > 1 && response.getStatistics().getLeaves().size() > 0) {
                    ArrayList<LeaveCount> leaveCountList = new ArrayList<LeaveCount>();
                    ArrayList<UsersShowLeaveStatisticsResponse.Statistics.Leave> leaves =
                            new ArrayList<UsersShowLeaveStatisticsResponse.Statistics.Leave>(response
                            .getStatistics().getLeaves());
                    // One zero-count slot per day, start inclusive and end exclusive. Slots step
                    // by calendar day from a local midnight so they line up with the truncated
                    // leave dates below.
                    for (int i = 0; i < betweenDays; ++i) {
                        LeaveCount leaveCount = new LeaveCount();
                        Calendar slotCd = Calendar.getInstance();
                        slotCd.setTime(mCurStartDate);
                        slotCd.add(Calendar.DATE, i);
                        leaveCount.setDate(slotCd.getTime());
                        leaveCount.setCount(0);

                        leaveCountList.add(leaveCount);
                    }
                    // Each leave's start and end are truncated to local midnight so they match
                    // slot dates under Date.equals; leave days outside the range find no slot and
                    // are skipped.
                    for (UsersShowLeaveStatisticsResponse.Statistics.Leave leave : leaves) {
                        Calendar tmpCd = Calendar.getInstance();
                        tmpCd.setTime(new Date(leave.getStartTime() * 1000L));
                        tmpCd.set(Calendar.HOUR_OF_DAY, 0);
                        tmpCd.set(Calendar.MINUTE, 0);
                        tmpCd.set(Calendar.SECOND, 0);
                        tmpCd.set(Calendar.MILLISECOND, 0);

                        Date startTime = tmpCd.getTime();
                        tmpCd.setTime(new Date(leave.getEndTime() * 1000L));
                        tmpCd.set(Calendar.HOUR_OF_DAY, 0);
                        tmpCd.set(Calendar.MINUTE, 0);
                        tmpCd.set(Calendar.SECOND, 0);
                        tmpCd.set(Calendar.MILLISECOND, 0);

                        Date endTime = tmpCd.getTime();
                        // Whole days by integer division of the truncated times; a leave within
                        // one day gives 0.
                        int leaveDays = (int) ((endTime.getTime() - startTime
                                .getTime()) / (1000 * 3600 * 24));
                        LogUtil.error(TAG, "startTime: " + timeFormat.format(startTime)
                                + ", endTime: " + timeFormat.format(endTime)
                                + ", betweenDays2: " + leaveDays);
                        // A leave spanning more than one day adds one to each day from its start
                        // day up to but not including its end day. For example, a leave from the
                        // 3rd to the 6th gives leaveDays = 3 and counts the 3rd, 4th and 5th.
                        if (leaveDays > 1) {
                            for (int i = 0; i < leaveDays; ++i) {

                                tmpCd.setTime(startTime);
                                // Adding i to the day of month relies on Calendar's lenient mode:
                                // day 31 plus 2 in a 31-day month rolls over to the 2nd of the
                                // next month.
                                tmpCd.set(Calendar.DAY_OF_MONTH,
                                        tmpCd.get(Calendar.DAY_OF_MONTH) + i);
                                Date tmpTime = tmpCd.getTime();
                                for (LeaveCount leaveCount : leaveCountList) {
                                    if (leaveCount.getDate().equals(tmpTime)) {
                                        leaveCount.setCount(leaveCount.getCount() + 1);
                                        break;
                                    }
                                }

                            }
                        } else if (leaveDays >= 0) {
                            LogUtil.error(TAG, "betweenDays2 >= 0");
                            for (LeaveCount leaveCount : leaveCountList) {
                                if (leaveCount.getDate().equals(startTime)) {
                                    LogUtil.error(TAG,
                                            "leaveCount.setCount(leaveCount.getCount() + 1);");
                                    leaveCount.setCount(leaveCount.getCount() + 1);
                                    break;
                                }
                            }
                        }

                    }

                    // 以请假人数最多的一天为基准划分y轴上的区域。
                    mMaxLeaveNum = 0;
                    // mMaxLeaveNum was reset to 0 just above; this loop must finish before
                    // drawChart, which reads it to choose the y axis.
                    for (LeaveCount leaveCount : leaveCountList) {
                        if (leaveCount.getCount() > mMaxLeaveNum) {
                            mMaxLeaveNum = leaveCount.getCount();
                        }
                        LogUtil.error(TAG, timeFormat.format(leaveCount.getDate()) + ": "
                                + leaveCount.getCount());
                    }
                    drawChart(leaveCountList);
                }
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onCacheResponse(UsersShowLeaveStatisticsResponse response) {
            // Updates only the total text; there is no staleness check and no chart drawing here.
            if (response != null && response.getStatistics() != null) {
                showLeaveTotal(response.getStatistics());
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A CustomError carries the server response, whose error text is shown; any other
            // failure shows the generic network error string. Toasts use the application instance,
            // not the activity.
            if (error instanceof CustomError) {
                InterfaceResponse eResponse = ((CustomError) error).getResponse();
                Toast.makeText(MyApplication.getInstance(),
                        eResponse.getError().getError(),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(),
                        R.string.internet_error,
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Looks the text view up on every call. The isAdded check guards getResources, which needs the
     * fragment attached to an activity, because a reply can arrive after detaching. The text is a
     * prefix string, the leave number, then a suffix string.
     */
    private void showLeaveTotal(UsersShowLeaveStatisticsResponse.Statistics statistics) {
        TextView sumLeaveText = (TextView) rootView.findViewById(R.id.tv_all_stu);
        if (isAdded()) {
            sumLeaveText.setText(getResources().getString(R.string.sum_people_leave) + statistics.getLeavenum() + getResources().getString(R.string.people_of_time));
        }
    }

    /**
     * One chart point: a local-midnight date and how many leaves cover that day; the slot loop
     * creates each with count 0.
     */
    private class LeaveCount {
        private Date date;
        private int count;

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * The x axis uses list positions 0 to n-1 labelled MM-dd, so points are evenly spaced by day.
     * With a peak of 10 or fewer the y axis gets one label per integer from 0 to the peak, e.g. a
     * peak of 3 gives 0, 1, 2, 3; above 10 the library generates the labels.
     */
    private void drawChart(ArrayList<LeaveCount> leaveCountList) {
        List<Line> lines = new ArrayList<Line>();
        List<PointValue> values = new ArrayList<PointValue>();
        List<AxisValue> xAxisValueList = new ArrayList<AxisValue>();
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        for (int i = 0; i < leaveCountList.size(); ++i) {
            values.add(new PointValue(i, leaveCountList.get(i).getCount()));
            xAxisValueList.add(new AxisValue(i, sdf.format(
                    leaveCountList.get(i).getDate()).toCharArray()));
        }
        List<AxisValue> yAxisValueList = new ArrayList<AxisValue>();
        if (mMaxLeaveNum <= 10) {
            for (int i = 0; i <= mMaxLeaveNum; ++i) {
                yAxisValueList.add(new AxisValue(i, String.valueOf(i)
                        .toCharArray()));
            }
        }

        Line line = new Line(values);
        line.setColor(ChartUtils.COLORS[0]);
        lines.add(line);
        LineChartData data = new LineChartData(lines);
        data.setAxisXBottom(new Axis(xAxisValueList)
                .setHasLines(true));
        if (mMaxLeaveNum <= 10) {
            data.setAxisYLeft(new Axis(yAxisValueList).setHasLines(true).setMaxLabelChars(3));
        } else {
            data.setAxisYLeft(new Axis().setHasLines(true)
                    .setMaxLabelChars(3).setAutoGenerated(true));
        }
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        lineChartView.setZoomEnabled(false);
        lineChartView.setLineChartData(data);
    }

    /**
     * Days from today back to this week's Monday. DAY_OF_WEEK runs from Sunday = 1 to Saturday =
     * 7, so 2 - day gives 0 on Monday and -2 on Wednesday; Sunday would give +1, so it is forced
     * to -6, making Sunday the week's last day.
     */
    private int getWeekdayOffset() {
        Calendar calendar = Calendar.getInstance();
        int dayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int offset = 2 - dayOfTheWeek;
        if (dayOfTheWeek == Calendar.SUNDAY) {
            offset = -6;
        }
        return offset;
    }

    /**
     * Monday of the previous week: this Monday's offset minus 7 days. It sets weekOffset to -1 as
     * a side effect, which getPrevWeekEnd depends on. The calendar keeps the current time of day,
     * but only the date is formatted.
     */
    public String getPrevWeekStart() {
        weekOffset = 0;
        weekOffset -= 1;
        int offset = getWeekdayOffset();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DATE, offset + weekOffset * 7);
        Date date = calendar.getTime();
        DateFormat dateFormat = DateFormat.getDateInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    /**
     * Adds 6 to the Monday offset to reach the Sunday of whichever week weekOffset selects; after
     * getPrevWeekStart that is last Sunday, after getCurrentWeekStart it would be this Sunday.
     */
    public String getPrevWeekEnd() {
        int offset = getWeekdayOffset();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DATE, offset + weekOffset * 7 + 6);
        Date date = calendar.getTime();
        DateFormat dateFormat = DateFormat.getDateInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    /**
     * This week's Monday, with weekOffset reset to 0; on a Monday that is today.
     */
    public String getCurrentWeekStart() {
        weekOffset = 0;
        int offset = getWeekdayOffset();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DATE, offset + weekOffset * 7);
        Date date = calendar.getTime();
        DateFormat dateFormat = DateFormat.getDateInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    /**
     * This week's Sunday; on a Sunday that is today.
     */
    public String getCurrentWeekEnd() {
        weekOffset = 0;
        int offset = getWeekdayOffset();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DATE, offset + weekOffset * 7 + 6);
        Date date = calendar.getTime();
        DateFormat dateFormat = DateFormat.getDateInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    /**
     * Next Monday, seven days after this Monday; initViews uses its midnight as the current week's
     * exclusive end.
     */
    public String getNextWeekStart() {
        weekOffset = 0;
        weekOffset += 1;
        int offset = getWeekdayOffset();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DATE, offset + weekOffset * 7);
        Date date = calendar.getTime();
        DateFormat dateFormat = DateFormat.getDateInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    /**
     * A host activity that does not implement the interface leaves fragmentListener null, since
     * the cast failure is swallowed.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            fragmentListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
        }
    }

    /**
     * Cleared on detach, so fragmentListener is non-null only while attached to an implementing
     * activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Axis formatter mapping a raw value v to (offset + v) / divisor with a fixed number of
     * decimals, ignoring the digit count the library suggests. For example, divisor 10, offset 0
     * and value 25 give 2.5 with one decimal.
     */
    private static class HeightValueFormatter extends SimpleAxisValueFormatter {
        private int decimalPlaces;
        private float divisor;
        private float offset;

        public HeightValueFormatter(float divisor, float offset,
                                    int decimalPlaces) {
            this.divisor = divisor;
            this.offset = offset;
            this.decimalPlaces = decimalPlaces;
        }

        @Override
        public int formatValueForAutoGeneratedAxis(char[] formattedValue, float value,
                                                   int autoDecimalDigits) {
            return super.formatValueForAutoGeneratedAxis(formattedValue,
                    (offset + value) / divisor, decimalPlaces);
        }
    }
}
