/*
 * Shows a pull-to-refresh list of decoration sites, 20 to a page. The rows come from a list the
 * hosting activity put in its intent, or else are fetched from DecorateSiteService. onViewCreated
 * sets the title, configures the XListView and does the first load. Pull-down runs onRefresh,
 * which replaces the list starting again from page 1; pull-up runs onLoadMore, which appends the
 * next page. All three share the sites list and the page counter, and the inner adapter reads
 * sites directly, so swapping or growing the list and then calling notifyDataSetChanged is all a
 * redisplay needs. Tapping a row opens DecorateLiveActivity with that site's id.
 */
package com.galravia.orchard.decoratelive.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.domain.site.DecorateSite;
import com.galravia.orchard.decoratelive.domain.site.DecorateSiteService;
import com.galravia.orchard.decoratelive.domain.site.LoadDecorateSiteListHandler;
import com.markmao.pulltorefresh.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ListFragment1 extends ListFragment implements XListView.IXListViewListener {

    /**
     * Formats each row's latest live time with a two-digit year and unpadded month and day; one
     * static instance is shared by every row.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yy-M-d HH:mm");

    /**
     * Set in initList from getListView(), so the layout must provide an XListView as the list;
     * every load callback uses it.
     */
    private XListView mSiteList;
    DecorateSiteService decorateSiteService;
    private SiteListAdapter siteListAdapter;

    private List<DecorateSite> sites = new ArrayList<DecorateSite>();

    /**
     * Next page to request, starting at 1. It only advances after a full page of 20 arrives or
     * load-more returns a non-empty page, and follows the pages a handed list holds.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list1, container, false);
        return view;
    }

    private void initTitle() {
        TextView title = (TextView) getActivity().findViewById(
                R.id.custom_title_mid);
        title.setText(getResources().getString(R.string.title_site_list));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before any view exists, so every load path finds it set, since they all run from
        // onViewCreated or later.
        decorateSiteService = new DecorateSiteService();
        super.onCreate(savedInstanceState);
    }

    private void initList() {
        mSiteList = (XListView) getListView();
        mSiteList.setPullRefreshEnable(true);
        // Load-more starts off and is switched on only in paths that also create the adapter, so
        // onLoadMore never runs without one.
        mSiteList.setPullLoadEnable(false);
        mSiteList.setAutoLoadEnable(false);
        mSiteList.setXListViewListener(this);
        mSiteList.setRefreshTime(getTime());
        // The retry view is looked up in this fragment's own layout; loadSites shows it on failure
        // and gives it a click listener there.
        View retryView = getView().findViewById(R.id.retry_view);
        mSiteList.setRetryView(retryView);
        mSiteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DecorateLiveActivity.class);
                // id comes from the adapter's getItemId, which is the index into sites; unlike
                // position, it doesn't count any header rows the list adds before the items.
                DecorateSite decorateSite = sites.get((int) id);
                intent.putExtra("siteId", decorateSite.getId());
                startActivity(intent);
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initList must run before loadSites, because loadSites uses mSiteList both in its
        // callbacks and in the intent branch.
        initTitle();
        initList();
        loadSites();
    }

    @SuppressWarnings("unchecked")
    private void loadSites() {
        // Read on every call, so a retry from the retry view fetches again only while the
        // activity's intent still carries no list.
        ArrayList<DecorateSite> sitesExtra = (ArrayList<DecorateSite>) getActivity()
                .getIntent().getSerializableExtra("sites");
        // When the activity already supplied a list, no request is made.
        if (sitesExtra == null) {
            decorateSiteService.loadSiteList(page,
                    new LoadDecorateSiteListHandler(getActivity()) {

                        @Override
                        public void onSuccess(Object object) {
                            Map<Object, Object> dataMap = (Map<Object, Object>) object;
                            List<DecorateSite> siteList = (List<DecorateSite>) dataMap
                                    .get("sites");
                            // Exactly 20 rows is taken as a full page that may have more after it,
                            // so load-more is enabled and page advances (1 to 2 on a first load).
                            // Any other size leaves load-more off, as initList set it, and leaves
                            // page unchanged.
                            if (siteList.size() == 20) {
                                mSiteList.setPullLoadEnable(true);
                                mSiteList.setAutoLoadEnable(true);
                                page++;
                            }
                            // Replaces the list instead of appending; the adapter reads this
                            // field, so it sees the new list without being rebuilt.
                            sites = siteList;
                            // The adapter is made once and reused; later loads only notify it.
                            if (siteListAdapter == null) {
                                siteListAdapter = new SiteListAdapter(
                                        getActivity());
                                setListAdapter(siteListAdapter);
                            }
                            mSiteList.hideRetryView();
                            siteListAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            super.onFailure(e);
                            // The listener is set on each failure and calls loadSites again, which
                            // requests the same page because page only advances on success.
                            mSiteList.showRetryView();
                            getView().findViewById(R.id.retry_view)
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            loadSites();
                                        }
                                    });
                        }

                        @Override
                        public void onFinish() {
                            // Runs after success or failure, so both the pull-down and pull-up
                            // indicators are stopped whichever gesture started the request, and
                            // the shown refresh time is updated.
                            super.onFinish();
                            // stop refreshing!
                            mSiteList.stopRefresh();
                            mSiteList.stopLoadMore();
                            mSiteList.setRefreshTime(getTime());
                        }

                    });
        } else {
            sites = sitesExtra;
            // A full first page may have more after it, as with a fetched one. Load-more appends to
            // this same list, so on a rebuilt view the next page follows the pages it holds.
            if (sites.size() >= 20) {
                mSiteList.setPullLoadEnable(true);
                mSiteList.setAutoLoadEnable(true);
                // The page number follows from the full pages held: 40 sites gives (40 + 19) / 20
                // + 1 = 3, and 45 sites gives 64 / 20 + 1 = 4, past the partial third page.
                page = (sites.size() + 19) / 20 + 1;
            }
            // In this branch the adapter is always made anew and attached to the current view's
            // list.
            siteListAdapter = new SiteListAdapter(getActivity());
            setListAdapter(siteListAdapter);
            siteListAdapter.notifyDataSetChanged();
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRefresh() {
        // Reset before the request so a refresh always starts over from the first page, whatever
        // load-more had reached.
        page = 1;
        decorateSiteService.loadSiteList(page,
                new LoadDecorateSiteListHandler(getActivity()) {

                    @Override
                    public void onSuccess(Object object) {
                        Map<Object, Object> dataMap = (Map<Object, Object>) object;
                        List<DecorateSite> siteList = (List<DecorateSite>) dataMap
                                .get("sites");
                        // Unlike the first load, a short page also switches load-more off here,
                        // because earlier loads may already have switched it on.
                        if (siteList.size() == 20) {
                            mSiteList.setPullLoadEnable(true);
                            mSiteList.setAutoLoadEnable(true);
                            page++;
                        } else {
                            mSiteList.setPullLoadEnable(false);
                            mSiteList.setAutoLoadEnable(false);
                        }
                        sites = siteList;
                        // Created here too when the first load failed.
                        if (siteListAdapter == null) {
                            siteListAdapter = new SiteListAdapter(
                                    getActivity());
                            setListAdapter(siteListAdapter);
                        }
                        mSiteList.hideRetryView();
                        siteListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public Boolean isShowDialog() {
                        return false;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // stop refreshing!
                        mSiteList.stopRefresh();
                        mSiteList.stopLoadMore();
                        mSiteList.setRefreshTime(getTime());
                    }

                });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadMore() {
        // Requests page as left by the last success. siteListAdapter is used without a null check
        // because load-more is only enabled in the same steps that create the adapter.
        decorateSiteService.loadSiteList(page,
                new LoadDecorateSiteListHandler(getActivity()) {

                    @Override
                    public void onSuccess(Object object) {
                        Map<Object, Object> dataMap = (Map<Object, Object>) object;
                        List<DecorateSite> siteList = (List<DecorateSite>) dataMap
                                .get("sites");
                        // An empty page adds nothing and leaves page as it is, so the next pull-up
                        // asks for the same page again; load-more stays enabled.
                        if (siteList.isEmpty() == false) {
                            // Appends to the current list, which may be the intent's own list when
                            // one was supplied.
                            sites.addAll(siteList);
                            siteListAdapter.notifyDataSetChanged();
                            page++;
                        }
                    }

                    @Override
                    public Boolean isShowDialog() {
                        return false;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // stop refreshing!
                        mSiteList.stopRefresh();
                        mSiteList.stopLoadMore();
                        mSiteList.setRefreshTime(getTime());
                    }

                });
    }

    private String getTime() {
        // A new formatter is made on each call; it gives the month-day-time label shown as the
        // list's last refresh time.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * An inner, non-static class: it reads the enclosing fragment's sites field on every call, so
     * it always reflects whichever list that field holds.
     */
    public class SiteListAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;

        public SiteListAdapter(Context context) {
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return sites.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the site; callers that need the site index sites
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which the item click listener uses as the index into
            // sites.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on each call and the view argument is ignored, so every row
            // starts from the layout's defaults. That is why only the non-default states below are
            // set (new icon shown, empty attributes hidden). Reusing the view would require
            // resetting them too.
            ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(
                    R.layout.sub_home_list_item, null);
            DecorateSite site = sites.get(position);
            // title
            TextView title = (TextView) viewGroup.findViewById(R.id.ItemTitle);
            title.setText(site.getName());
            if (site.isNewSite()) {
                ImageView icon_new = (ImageView) viewGroup
                        .findViewById(R.id.icon_new);
                icon_new.setVisibility(View.VISIBLE);
            }
            // attr1
            TextView itemAttr1 = (TextView) viewGroup
                    .findViewById(R.id.ItemAttr1);
            // Each of the three attributes is shown in brackets when present and hidden with GONE
            // when null, so it takes no space in the row.
            if (site.getDecorateRoom() != null) {
                itemAttr1.setText("[" + site.getDecorateRoom()
                        + "]");
            } else {
                itemAttr1.setVisibility(View.GONE);
            }
            // attr2
            TextView itemAttr2 = (TextView) viewGroup
                    .findViewById(R.id.ItemAttr2);
            if (site.getDecorateType() != null) {
                itemAttr2.setText("[" + site.getDecorateType()
                        + "]");
            } else {
                itemAttr2.setVisibility(View.GONE);
            }
            // attr3
            TextView itemAttr3 = (TextView) viewGroup
                    .findViewById(R.id.ItemAttr3);
            if (site.getDecorateWay() != null) {
                itemAttr3.setText("[" + site.getDecorateWay()
                        + "]");
            } else {
                itemAttr3.setVisibility(View.GONE);
            }
            // ItemImageCount
            TextView imageCount = (TextView) viewGroup
                    .findViewById(R.id.ItemImageCount);
            // Both counts are objects turned to text with toString, so a site must carry them
            // non-null.
            imageCount.setText(site.getPictureCount()
                    .toString());
            // ItemReplyCount
            TextView itemReplyCount = (TextView) viewGroup
                    .findViewById(R.id.ItemReplyCount);
            itemReplyCount.setText(site.getLiveCount()
                    .toString());
            // updateTime
            TextView updateTime = (TextView) viewGroup
                    .findViewById(R.id.ItemUpdateTime);
            String content = dateFormat.format(site.getLatestLiveTime());
            updateTime.setText(content);
            return viewGroup;
        }

    }

}
