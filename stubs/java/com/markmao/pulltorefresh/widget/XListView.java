/*
 * Stand-in for the pull-to-refresh XListView widget, which no package registry serves. A plain
 * ListView with just the members the app calls: one header row (the app indexes clicks as
 * position - 1), a pull down at the top calls onRefresh, reaching the end or tapping the footer
 * calls onLoadMore, and a retry view takes the list's place after a failed load.
 */
package com.markmao.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Refreshing and loading flags block a second onRefresh or onLoadMore until the app calls
 * stopRefresh or stopLoadMore. setOnScrollListener only stores the app's listener, because the
 * view keeps itself registered as the real scroll listener and passes each event on after checking
 * for auto-load.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int PULL_DISTANCE = 60;

    private IXListViewListener listener;
    private OnScrollListener scrollListener;
    private TextView headerText;
    private TextView footerText;
    private View retryView;
    private String refreshTime = "";
    private boolean pullRefresh = true;
    private boolean pullLoad;
    private boolean autoLoad;
    private boolean refreshing;
    private boolean loading;
    private float downY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        headerText = new TextView(context);
        headerText.setPadding(0, 10, 0, 10);
        headerText.setGravity(android.view.Gravity.CENTER);
        addHeaderView(headerText, null, false);
        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setPadding(0, 20, 0, 20);
        footerText.setGravity(android.view.Gravity.CENTER);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
        updateHeader();
        updateFooter();
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
        updateHeader();
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        updateFooter();
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoad = enable;
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        updateHeader();
    }

    public void stopRefresh() {
        refreshing = false;
        updateHeader();
    }

    public void stopLoadMore() {
        loading = false;
        updateFooter();
    }

    public void setRetryView(View retryView) {
        this.retryView = retryView;
        hideRetryView();
    }

    public void showRetryView() {
        if (retryView != null) {
            retryView.setVisibility(VISIBLE);
            setVisibility(GONE);
        }
    }

    public void hideRetryView() {
        if (retryView != null) {
            retryView.setVisibility(GONE);
            setVisibility(VISIBLE);
        }
    }

    private void updateHeader() {
        if (!pullRefresh) {
            headerText.setText("");
        } else if (refreshing) {
            headerText.setText("正在刷新...");
        } else {
            headerText.setText("下拉刷新  最近更新: " + refreshTime);
        }
    }

    private void updateFooter() {
        footerText.setVisibility(pullLoad ? VISIBLE : GONE);
        footerText.setText(loading ? "正在加载..." : "加载更多");
    }

    private void startRefresh() {
        if (pullRefresh && !refreshing && listener != null) {
            refreshing = true;
            updateHeader();
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (pullLoad && !loading && listener != null) {
            loading = true;
            updateFooter();
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downY >= 0 && getFirstVisiblePosition() == 0 && ev.getRawY() - downY > PULL_DISTANCE) {
                    startRefresh();
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (autoLoad && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
