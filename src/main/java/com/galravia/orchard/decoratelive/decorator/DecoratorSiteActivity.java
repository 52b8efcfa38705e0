/*
 * Shows the sites the user has joined in a pull-to-refresh list, loaded page by page from
 * DecorateSiteService into the shared sites list that the adapter draws from. initData loads page
 * 1 when the screen is built, onRefresh reloads page 1 on pull and on each resume, and onLoadMore
 * appends the page held in page. Tapping a site clears its badges through BadgeService, works out
 * the app-wide notification flags again from the whole loaded list, then opens its live feed.
 * Long-pressing offers adding a live post, toggling the pin, or editing the memo. Since the
 * adapter reads sites directly, each change to that list is followed by notifyDataSetChanged.
 */
package com.galravia.orchard.decoratelive.decorator;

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
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.common.CustomTitleFactory;
import com.galravia.orchard.decoratelive.domain.BadgeService;
import com.galravia.orchard.decoratelive.domain.site.DecorateSiteService;
import com.galravia.orchard.decoratelive.domain.site.JoinDecorateSite;
import com.galravia.orchard.decoratelive.domain.site.LoadJoinDecorateSiteListHandler;
import com.galravia.orchard.decoratelive.domain.site.TopDecoratorSiteHandler;
import com.galravia.orchard.decoratelive.domain.site.UnTopDecoratorSiteHandler;
import com.galravia.orchard.decoratelive.homepage.DecorateLiveActivity;
import com.galravia.orchard.decoratelive.owner.ReleaseDecorateLiveActivity;
import com.markmao.pulltorefresh.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DecoratorSiteActivity extends ListActivity implements XListView.IXListViewListener {

    DecorateSiteService decorateSiteService;
    /**
     * Backing list for the adapter: each page-1 load replaces it as a whole and onLoadMore extends
     * it, so it only ever holds the pages loaded so far.
     */
    List<JoinDecorateSite> sites = new ArrayList<JoinDecorateSite>();
    /**
     * Number of the next page onLoadMore asks for; after a full first page it is 2.
     */
    int page = 1;

    XListView listView;
    /**
     * Created by whichever page-1 load succeeds first, so it stays null until then.
     */
    JoinDecorateSiteListAdapter joinDecorateSiteListAdapter;
    BadgeService badgeService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        decorateSiteService = new DecorateSiteService();
        badgeService = new BadgeService();

        // The theme is set before super.onCreate so it is in place before any view is built.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView and its layout set
        // after it; only then can initTitle find custom_title_left and custom_title_mid.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_decorator_site);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        initTitle();

        // The cast relies on the list that ListActivity takes from the layout being an XListView.
        listView = (XListView) this.getListView();
        initList();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initTitle() {
        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.custom_title_left);
        leftLayout.addView(CustomTitleFactory.createBackButton(this));

        TextView titleView = (TextView) findViewById(R.id.custom_title_mid);
        titleView.setText("已加入业主工地");
    }

    /**
     * Pull-to-refresh is on from the start, while auto-load and pull-load stay off until a page-1
     * load comes back with a full page of 20.
     */
    private void initList() {
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setAutoLoadEnable(false);
        listView.setPullLoadEnable(false);

        View retryView = findViewById(R.id.retry_view);
        listView.setRetryView(retryView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by the list header
                final JoinDecorateSite joinDecorateSite = sites.get(position - 1);
                // A site that is no longer displayed is never opened: the user gets a toast and
                // its unread badge is cleared, but its local read flag and the app-wide flags are
                // left as they are.
                if (!joinDecorateSite.isDisplay()) {
                    Toast.makeText(DecorateSiteApplication.getInstance(), "该工地已删除", Toast.LENGTH_SHORT).show();
                    if (!joinDecorateSite.isRead()) {
                        badgeService.clearAgreeApplyBadge(joinDecorateSite.getSiteApplyId());
                    }
                }
                else {
                    // On the first tap of an unread site, the badge is cleared, the row is marked
                    // read and redrawn, and then every loaded site is scanned. Example: with three
                    // sites of which only this one was unread, the scan finds none unread, so the
                    // agree-apply notification is switched off; one other unread site would keep
                    // it on.
                    if (!joinDecorateSite.isRead()) {
                        badgeService.clearAgreeApplyBadge(joinDecorateSite.getSiteApplyId());
                        joinDecorateSite.setRead(true);
                        joinDecorateSiteListAdapter.notifyDataSetChanged();

                        Boolean isAllRead = true;
                        for (JoinDecorateSite site : sites) {
                            if (!site.isRead()) {
                                isAllRead = false;
                                break;
                            }
                        }
                        if (isAllRead) {
                            DecorateSiteApplication.getInstance().setupAgreeApplySiteNotification(false);
                        } else {
                            DecorateSiteApplication.getInstance().setupAgreeApplySiteNotification(true);
                        }
                    }

                    // The same steps apply to the new-live marker: clear it, redraw the row, and
                    // keep the decorator new-live notification on only while some loaded site
                    // still has a new live post.
                    if (joinDecorateSite.isExistNewLive()) {
                        badgeService.clearDecoratorNewLive(joinDecorateSite.getSiteApplyId());
                        joinDecorateSite.setExistNewLive(false);
                        joinDecorateSiteListAdapter.notifyDataSetChanged();

                        Boolean isAllRead = true;
                        for (JoinDecorateSite site : sites) {
                            if (site.isExistNewLive()) {
                                isAllRead = false;
                                break;
                            }
                        }
                        if (isAllRead) {
                            DecorateSiteApplication.getInstance().setupNewLiveByDecoratorNotification(false);
                        } else {
                            DecorateSiteApplication.getInstance().setupNewLiveByDecoratorNotification(true);
                        }
                    }

                    // The live feed is opened by siteId whether or not any badge was cleared.
                    Intent intent = new Intent();
                    intent.setClass(DecoratorSiteActivity.this, DecorateLiveActivity.class);
                    intent.putExtra("siteId", joinDecorateSite.getSiteId());
                    DecoratorSiteActivity.this.startActivity(intent);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The same header offset applies here as in the click handler.
                final JoinDecorateSite joinDecorateSite = sites.get(position - 1);
                if (!joinDecorateSite.isDisplay()) {
                    Toast.makeText(DecorateSiteApplication.getInstance(), "该工地已删除", Toast.LENGTH_SHORT).show();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(DecoratorSiteActivity.this);
                    // The order of the items fixes the which values below: 0 adds a live post, 1
                    // toggles the pin, 2 edits the memo. The middle label follows isTop, so item 1
                    // always does the opposite of the current state.
                    builder.setTitle("操作")
                            .setItems(
                                    new String[]{
                                            "添加直播",
                                            joinDecorateSite.isTop() ? "取消置顶" : "置顶",
                                            "工地名称备注"},
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == 0) {
                                                Intent intent = new Intent();
                                                intent.setClass(DecoratorSiteActivity.this, ReleaseDecorateLiveActivity.class);
                                                intent.putExtra("siteId", joinDecorateSite.getSiteId());
                                                intent.putExtra("siteName", joinDecorateSite.getSiteName());
                                                DecoratorSiteActivity.this.startActivity(intent);
                                            }
                                            if (which == 1) {
                                                if (joinDecorateSite.isTop()) {
                                                    // On success page 1 is reloaded so the pin icon and
                                                    // order come from the server; on failure nothing
                                                    // reloads here.
                                                    decorateSiteService.unTopDecoratorSite(joinDecorateSite.getSiteApplyId(), new UnTopDecoratorSiteHandler(DecoratorSiteActivity.this) {
                                                        @Override
                                                        public void onSuccess(Object object) {
                                                            super.onSuccess(object);
                                                            DecoratorSiteActivity.this.onRefresh();
                                                        }
                                                    });
                                                } else {
                                                    decorateSiteService.topDecoratorSite(joinDecorateSite.getSiteApplyId(), new TopDecoratorSiteHandler(DecoratorSiteActivity.this) {
                                                        @Override
                                                        public void onSuccess(Object object) {
                                                            super.onSuccess(object);
                                                            DecoratorSiteActivity.this.onRefresh();
                                                        }
                                                    });
                                                }
                                            }
                                            // The new memo reaches this list through the onRefresh
                                            // that onResume runs when the user returns.
                                            if (which == 2) {
                                                Intent intent = new Intent();
                                                intent.setClass(DecoratorSiteActivity.this, EditSiteMemoActivity.class);
                                                intent.putExtra("siteApplyId", joinDecorateSite.getSiteApplyId());
                                                intent.putExtra("siteId", joinDecorateSite.getSiteId());
                                                intent.putExtra("siteName", joinDecorateSite.getSiteName());
                                                DecoratorSiteActivity.this.startActivity(intent);
                                            }
                                        }
                                    });
                    builder.create().show();
                }

                // Returning true consumes the long press, so the click listener does not also open
                // the site.
                return true;
            }
        });

        initData();
    }

    /**
     * Loads the first page without overriding isShowDialog, unlike onRefresh and onLoadMore. It
     * also registers itself as the retry action when it fails.
     */
    private void initData() {
        page = 1;
        decorateSiteService.loadJoinSiteList(page, new LoadJoinDecorateSiteListHandler(this) {
            @Override
            public void onSuccess(Object object) {
                if (joinDecorateSiteListAdapter == null) {
                    joinDecorateSiteListAdapter = new JoinDecorateSiteListAdapter(DecoratorSiteActivity.this);
                    setListAdapter(joinDecorateSiteListAdapter);
                }
                // The cast assumes the handler delivers a List<JoinDecorateSite>.
                sites = (List<JoinDecorateSite>) object;
                // A result of exactly 20 is taken to mean more pages may exist. Example: 20 sites
                // turn load-more on and set page to 2; 7 sites leave load-more off and page at 1.
                if (sites.size() == 20) {
                    listView.setAutoLoadEnable(true);
                    listView.setPullLoadEnable(true);
                    page = 2;
                }
                listView.setRefreshTime(getTime());
                listView.hideRetryView();
                joinDecorateSiteListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // The retry view takes the list's place, and tapping it runs initData again with a
                // new handler.
                listView.showRetryView();
                findViewById(R.id.retry_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        // Both page-1 loads can be in flight at once, so whichever success comes last decides
        // sites and page.
        page = 1;
        decorateSiteService.loadJoinSiteList(page, new LoadJoinDecorateSiteListHandler(this) {

            @Override
            public void onSuccess(Object object) {
                // Unlike initData, page moves on every success, even when fewer than 20 sites
                // come back. It is set, not advanced, as on first start initData sets it too.
                page = 2;
                sites = (List<JoinDecorateSite>) object;
                // A full page turns load-more on; a short page does not turn it off if an earlier
                // load turned it on.
                if (sites.size() == 20) {
                    listView.setAutoLoadEnable(true);
                    listView.setPullLoadEnable(true);
                }
                // On first start this may finish before initData, or after it failed.
                if (joinDecorateSiteListAdapter == null) {
                    joinDecorateSiteListAdapter = new JoinDecorateSiteListAdapter(DecoratorSiteActivity.this);
                    setListAdapter(joinDecorateSiteListAdapter);
                }
                listView.hideRetryView();
                joinDecorateSiteListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(getTime());
                super.onFinish();
            }

            @Override
            public Boolean isShowDialog() {
                return false;
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Asks for the page held in page and appends it. Example: after a full first page, page is
        // 2, and a non-empty second page moves it to 3. An empty result leaves both page and sites
        // unchanged, so the next pull-up asks for the same page again.
        decorateSiteService.loadJoinSiteList(page, new LoadJoinDecorateSiteListHandler(this) {
            @Override
            public void onSuccess(Object object) {
                List<JoinDecorateSite> siteList = (List<JoinDecorateSite>) object;
                if (!siteList.isEmpty()) {
                    page++;
                    sites.addAll(siteList);
                    // The adapter is non-null here, because load-more is only enabled in a
                    // successful page-1 load, and that same load creates the adapter if it is
                    // missing.
                    joinDecorateSiteListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(getTime());
                super.onFinish();
            }

            @Override
            public Boolean isShowDialog() {
                return false;
            }
        });
    }

    private String getTime() {
        // Month-day and hour:minute, with Locale.CHINA fixing the formatting; a new formatter is
        // built on every call.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * As an inner class it reads the activity's sites field on every call, so the row count
     * follows whichever list sites points to at that moment.
     */
    public class JoinDecorateSiteListAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;

        public JoinDecorateSiteListAdapter(Context context) {

            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return sites.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the site; the click listeners look sites up in the list
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final JoinDecorateSite site = sites.get(position);

            ViewHolder holder = new ViewHolder();

            View view;

            // Recycled rows reuse the holder kept in their tag. Every branch below sets both
            // states of each view, so nothing carries over from the row that was drawn before.
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.joinsite_item, null);
                holder.mTitle = (TextView) view.findViewById(R.id.title);
                holder.mSiteId = (TextView) view.findViewById(R.id.site_id);
                holder.mTop = (ImageView) view.findViewById(R.id.icon_top);
                holder.mNew = (TextView) view.findViewById(R.id.icon_new);
                holder.mRead = (TextView) view.findViewById(R.id.icon_read);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.mTitle.setText(site.getSiteName());
            holder.mSiteId.setText("工地编号： " + site.getSiteId());
            if (site.isTop()) {
                holder.mTop.setVisibility(View.VISIBLE);
            } else {
                holder.mTop.setVisibility(View.GONE);
            }
            // icon_read marks a site with a new live post, while icon_new marks a site not yet
            // read.
            if (site.isExistNewLive()) {
                holder.mRead.setVisibility(View.VISIBLE);
            } else {
                holder.mRead.setVisibility(View.GONE);
            }
            if (site.isRead()) {
                holder.mNew.setVisibility(View.GONE);
            } else {
                holder.mNew.setVisibility(View.VISIBLE);
            }
            // Sites no longer displayed are greyed out; tapping them only shows the deleted toast.
            if (!site.isDisplay()) {
                view.setBackgroundColor(getResources().getColor(R.color.gray8));
                holder.mTitle.setTextColor(getResources().getColor(R.color.gray4));
                holder.mSiteId.setTextColor(getResources().getColor(R.color.gray4));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.white));
                holder.mTitle.setTextColor(getResources().getColor(R.color.gray2));
                holder.mSiteId.setTextColor(getResources().getColor(R.color.gray5));
            }

            return view;
        }
    }

    /**
     * Static, so a holder keeps no reference to the activity.
     */
    static class ViewHolder {
        TextView mTitle;
        TextView mSiteId;
        ImageView mTop;
        TextView mNew;
        TextView mRead;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, so pin and memo changes made elsewhere show up. On first start
        // this runs alongside the initData load from onCreate.
        onRefresh();
        MobclickAgent.onResume(this);
    }
}
