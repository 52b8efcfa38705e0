/*
 * Shows the user's saved marks as a pull-to-refresh list that loads pages of 20 through
 * MarkService, and opens a site's live page when a row is tapped. onCreate builds the title and
 * calls initMarkList, which wires the XListView listeners and starts the first load through
 * loadMarkList; onRefresh and onLoadMore are the pull callbacks. loadMarkList, onRefresh and
 * onLoadMore share page and markList: first-page loads replace markList and advance page only on a
 * full page, while onLoadMore appends the next page. MarkAdapter reads markList directly, so each
 * change to it is followed by notifyDataSetChanged. A long press offers pin or unpin and unmark; a
 * pin change reloads the list and an unmark removes the row.
 */
package com.galravia.orchard.decoratelive.setting;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.common.CustomTitleFactory;
import com.galravia.orchard.decoratelive.domain.mark.LoadMarkListHandler;
import com.galravia.orchard.decoratelive.domain.mark.Mark;
import com.galravia.orchard.decoratelive.domain.mark.MarkService;
import com.galravia.orchard.decoratelive.domain.mark.TopMarkHandler;
import com.galravia.orchard.decoratelive.domain.mark.UnMarkHandler;
import com.galravia.orchard.decoratelive.domain.mark.UnTopMarkHandler;
import com.galravia.orchard.decoratelive.domain.site.DecorateSite;
import com.galravia.orchard.decoratelive.homepage.DecorateLiveActivity;
import com.galravia.orchard.decoratelive.utils.DateUtils;
import com.markmao.pulltorefresh.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyMarkActivity extends ListActivity
                            implements XListView.IXListViewListener {
    /**
     * Backing data for MarkAdapter, which reads this field on every redraw; first-page loads
     * replace the whole list object and onLoadMore appends to it.
     */
    List<Mark> markList = new ArrayList<Mark>();
    XListView listView;
    MarkAdapter markAdapter;
    /**
     * Next page number to request: reset to 1 before each first-page load and incremented after a
     * full first page or a non-empty extra page.
     */
    int page = 1;
    View emptyView;

    MarkService markService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must exist before initMarkList, at the end of onCreate, sends the first request.
        markService = new MarkService();
        // The theme is set before super.onCreate so that it applies to the views created for this
        // activity.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView. setFeatureInt
        // then fills the custom title area, and only after that can initTitle find the title
        // views.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_my_mark);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        initTitle();
        initMarkList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session analytics; each onResume here is paired with the onPause below so the time
        // on this screen is recorded.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Fills the custom title bar: a back button on the left and the screen name in the middle.
     */
    private void initTitle() {
        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.custom_title_left);
        leftLayout.addView(CustomTitleFactory.createBackButton(this));

        TextView titleText = (TextView) findViewById(R.id.custom_title_mid);
        titleText.setText(getText(R.string.title_my_mark));
    }

    public void initMarkList(){
        listView = (XListView) getListView();
        listView.setPullRefreshEnable(true);
        // Loading more stays off until a first-page load returns a full page of 20.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        View retryView = findViewById(R.id.retry_view);
        // This view replaces the list when loadMarkList fails; its click handler is set in the
        // failure callback.
        listView.setRetryView(retryView);
        listView.setRefreshTime(DateUtils.getTime());

        //点击了直播，跳转到直播页面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Positions are offset by one row ahead of the data, so tapping the first mark
                // gives position 1, which maps to markList index 0.
                intent.putExtra("siteId", markList.get(position - 1).getSite().getId());
                intent.setClass(MyMarkActivity.this, DecorateLiveActivity.class);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> listView, View view, int position, long id) {
                // final so that the dialog and service callbacks below act on the mark that was
                // pressed, even if markList is replaced before they run.
                final Mark mark = markList.get(position - 1);
                AlertDialog.Builder builder = new AlertDialog.Builder(MyMarkActivity.this);
                // Item 0's label follows the current pin state; which == 0 toggles pinning and
                // which == 1 removes the mark.
                builder.setTitle("操作").setItems(new String[]{mark.getIsTop() ? "取消置顶" : "置顶", "取消收藏"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == 0){
                            if(mark.getIsTop()){
                                // On success the first page is reloaded rather than this row being
                                // edited, so the list shows the server's state after the change.
                                markService.unTopMark(mark.getId(), new UnTopMarkHandler(MyMarkActivity.this){
                                    @Override
                                    public void onSuccess(Object object) {
                                        super.onSuccess(object);
                                        loadMarkList();
                                    }
                                });
                            }else{
                                markService.topMark(mark.getId(), new TopMarkHandler(MyMarkActivity.this){
                                    @Override
                                    public void onSuccess(Object object) {
                                        super.onSuccess(object);
                                        loadMarkList();
                                    }
                                });
                            }
                        }
                        if(which == 1){
                            // Unmarking edits the local list instead of reloading: the same object
                            // taken from markList is removed and the rows are redrawn.
                            markService.unMark(mark.getId(), new UnMarkHandler(MyMarkActivity.this){
                                @Override
                                public void onSuccess(Object object) {
                                    super.onSuccess(object);
                                    markList.remove(mark);
                                    markAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // Returning true consumes the long press, so the item click handler does not also
                // run.
                return true;
            }
        });
        loadMarkList();
    }
    /**
     * First-page load that shows the handler's default dialog; onRefresh differs in turning that
     * dialog off and in stopping the pull indicators. On failure it shows the retry view, and a
     * tap on it repeats this load.
     */
    private void loadMarkList() {
        page = 1;
        markService.findMarkList(page, new LoadMarkListHandler(MyMarkActivity.this){
            @Override
            public void onSuccess(Object object) {
                // The adapter is created on the first successful load, here or in onRefresh.
                if (markAdapter == null) {
                    markAdapter = new MarkAdapter(MyMarkActivity.this);
                    setListAdapter(markAdapter);
                }
                markList = (List<Mark>) object;
                // A full page of 20 means more may exist, so loading more is enabled and page
                // advances. Example: 20 rows back → page becomes 2 and the next pull-up asks for
                // page 2. 13 rows back → page stays 1 and loading more is off.
                if (markList.size() == 20) {
                    listView.setPullLoadEnable(true);
                    listView.setAutoLoadEnable(true);
                    page++;
                } else {
                    listView.setPullLoadEnable(false);
                    listView.setAutoLoadEnable(false);
                }
                // Clears any retry view left by an earlier failure so that the list is visible
                // again.
                listView.hideRetryView();
                markAdapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // The click listener is attached on every failure; each attachment replaces the
                // previous one, so one tap starts one reload.
                listView.showRetryView();
                findViewById(R.id.retry_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMarkList();
                    }
                });
            }
        });
    }

    /**
     * Pull-down refresh: fetches page 1 without a dialog and replaces markList. onFinish stops
     * both the header and footer animations and stamps the refresh time.
     */
    @Override
    public void onRefresh() {
        page = 1;
        markService.findMarkList(page, new LoadMarkListHandler(MyMarkActivity.this){
            @Override
            public void onFinish() {
                listView.stopRefresh();
                listView.stopLoadMore();
                // Records the moment of this load so the header shows when the list was last
                // refreshed.
                listView.setRefreshTime(DateUtils.getTime());
                super.onFinish();
            }
            @Override
            public Boolean isShowDialog() {
                return false;
            }
            @Override
            public void onSuccess(Object object) {
                markList = (List<Mark>) object;
                if (markList.size() == 20) {
                    listView.setPullLoadEnable(true);
                    listView.setAutoLoadEnable(true);
                    page++;
                } else {
                    listView.setPullLoadEnable(false);
                    listView.setAutoLoadEnable(false);
                }
                // The adapter is created here if loadMarkList has not succeeded yet, for example
                // when the user refreshes after a failed first load.
                if (markAdapter == null) {
                    markAdapter = new MarkAdapter(MyMarkActivity.this);
                    setListAdapter(markAdapter);
                }
                listView.hideRetryView();
                markAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Requests the page that page points to, which is 2 after a full first page, and appends the
     * rows. An empty result leaves page unchanged, so the next pull-up asks for the same page
     * again. markAdapter is set by then, because loading more is enabled only by a successful
     * first-page load, which creates it.
     */
    @Override
    public void onLoadMore() {
        markService.findMarkList(page, new LoadMarkListHandler(MyMarkActivity.this){
            @Override
            public void onFinish() {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(DateUtils.getTime());
                super.onFinish();
            }
            @Override
            public Boolean isShowDialog() {
                return false;
            }
            @Override
            public void onSuccess(Object object) {
                List<Mark> marks = (List<Mark>) object;
                if(!marks.isEmpty()){
                    markList.addAll(marks);
                    markAdapter.notifyDataSetChanged();
                    page++;
                }
            }
        });
    }

    /**
     * Shared by all rows: two-digit year, month and day without padding, and 24-hour time.
     */
    private static SimpleDateFormat dateFormat =
            new SimpleDateFormat("yy-M-d HH:mm");
    /**
     * Inner class, so it reads the activity's current markList on each call and sees both
     * replacement and appends.
     */
    public class MarkAdapter extends BaseAdapter{
        LayoutInflater layoutInflater;
        public MarkAdapter(Context context){
            this.layoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // The count comes from markList itself; the extra leading list row is not counted
            // here.
            return markList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Mark mark = markList.get(position);
            // A new row is inflated on every call, so every field below is set from scratch for
            // this mark.
            ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.mark_item, null);
            DecorateSite site = mark.getSite();

            //直播名
            TextView titleText = (TextView) viewGroup.findViewById(R.id.ItemTitle);
            titleText.setText(site.getName());
            //置顶标识
            ImageView imageView = (ImageView) viewGroup.findViewById(R.id.icon_top);
            // The pin icon is removed from the layout for unpinned marks, so the title row has no
            // gap.
            if(mark.getIsTop()){
                imageView.setVisibility(View.VISIBLE);
            }else{
                imageView.setVisibility(View.GONE);
            }
            //房型
            TextView attr1Text = (TextView) viewGroup.findViewById(R.id.ItemAttr1);
            // Each optional attribute is shown in square brackets, for example a room value R
            // appears as "[R]"; a null value hides its label entirely.
            if(site.getDecorateRoom() != null){
                attr1Text.setText("[" +site.getDecorateRoom() + "]");
            }else{
                attr1Text.setVisibility(View.GONE);
            }

            //风格
            TextView attr2Text = (TextView) viewGroup.findViewById(R.id.ItemAttr2);
            if(site.getDecorateType() != null){
                attr2Text.setText("[" + site.getDecorateType() + "]");
            }else{
                attr2Text.setVisibility(View.GONE);
            }

            //装修方式
            TextView attr3Text = (TextView) viewGroup.findViewById(R.id.ItemAttr3);
            if(site.getDecorateWay() != null){
                attr3Text.setText("[" + site.getDecorateWay() + "]");
            }else{
                attr3Text.setVisibility(View.GONE);
            }

            //图片数量
            TextView imageCountText = (TextView) viewGroup.findViewById(R.id.ItemImageCount);
            // The picture and live counts are shown as plain numbers through toString.
            imageCountText.setText(site.getPictureCount().toString());

            //点评数量
            TextView liveCount = (TextView) viewGroup.findViewById(R.id.ItemReplyCount);
            liveCount.setText(site.getLiveCount().toString());

            //更新时间
            TextView updateTimeText = (TextView) viewGroup.findViewById(R.id.ItemUpdateTime);
            // Formats the site's latest live time with the shared pattern above.
            updateTimeText.setText(dateFormat.format(site.getLatestLiveTime()));
            return viewGroup;
        }
    }
}
