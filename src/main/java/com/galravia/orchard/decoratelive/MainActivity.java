/*
 * Main screen: a FragmentTabHost with four tabs built from parallel arrays, under the same
 * custom_title bar that BaseActivity installs. The owner, decorator and "我" tabs carry a badge
 * whose visibility comes from the application's notification flags. The badges are recomputed in
 * onCreate, on every onResume, and whenever one of five broadcast actions reaches the inner
 * receiver. That receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.galravia.orchard.decoratelive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galravia.orchard.decoratelive.decorator.DecoratorFragment;
import com.galravia.orchard.decoratelive.domain.BadgeService;
import com.galravia.orchard.decoratelive.homepage.ListFragment1;
import com.galravia.orchard.decoratelive.owner.OwnerFragment;
import com.galravia.orchard.decoratelive.setting.UserFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends FragmentActivity {
    private LayoutInflater layoutInflater;

    private FragmentTabHost tabHost;

    /**
     * fragmentArray, imageArray and tabArray are parallel: index i gives tab i its fragment, icon
     * and label, so all three must keep the same length and order.
     */
    private Class fragmentArray[] = {ListFragment1.class, OwnerFragment.class, DecoratorFragment.class, UserFragment.class};

    private int imageArray[] = {R.drawable.icon_home, R.drawable.icon_owner, R.drawable.icon_decorator, R.drawable.icon_user};

    private String tabArray[] = {"工地直播", "业主", "施工方", "我"};

    /**
     * These tab view fields are set by initView, matched by label, and the badge methods read
     * them.
     */
    private View ownerTabView;

    private View decoratorTabView;

    private View settingTabView;

    BadgeService badgeService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        badgeService = new BadgeService();
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        // This must come before setContentView, because Android rejects feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        // initView must run before the badge methods, since they read the tab view fields it
        // assigns.
        initView();
        registerReceiver();
        initOwnerBadge();
        initDecoratorBadge();
        initSettingBadge();
        UmengUpdateAgent.update(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A single receiver instance serves all five actions.
     */
    MainNotificationBroadcastReceiver broadcastReceiver;

    @Override
    protected void onDestroy() {
        // Removes every filter registered for this receiver in one call.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void registerReceiver(){
        broadcastReceiver = new MainNotificationBroadcastReceiver();
        IntentFilter applyIntentFilter = new IntentFilter();
        applyIntentFilter.addAction("com.galravia.orchard.decoratelive.APPLY_SITE_RECEIVER");
        // The same receiver object is registered once per action, so each of the five broadcasts
        // reaches the same onReceive.
        registerReceiver(broadcastReceiver, applyIntentFilter);

        IntentFilter agreeApplyIntentFilter = new IntentFilter();
        agreeApplyIntentFilter.addAction("com.galravia.orchard.decoratelive.AGREE_APPLY_SITE_RECEIVER");
        registerReceiver(broadcastReceiver, agreeApplyIntentFilter);

        IntentFilter ownerNewLiveIntentFilter = new IntentFilter();
        ownerNewLiveIntentFilter.addAction("com.galravia.orchard.decoratelive.OWNER_NEW_LIVE");
        registerReceiver(broadcastReceiver, ownerNewLiveIntentFilter);

        IntentFilter decoratorNewLiveIntentFilter = new IntentFilter();
        decoratorNewLiveIntentFilter.addAction("com.galravia.orchard.decoratelive.DECORATOR_NEW_LIVE");
        registerReceiver(broadcastReceiver, decoratorNewLiveIntentFilter);

        IntentFilter newMessageIntentFilter = new IntentFilter();
        newMessageIntentFilter.addAction("com.galravia.orchard.decoratelive.NEW_MESSAGE");
        registerReceiver(broadcastReceiver, newMessageIntentFilter);
    }

    @Override
    protected void onResume() {
        // Recomputes badges each time the screen returns, so flags changed while it was hidden
        // show up.
        initOwnerBadge();
        initDecoratorBadge();
        initSettingBadge();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void initView(){
        layoutInflater = LayoutInflater.from(this);
        tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        int count = fragmentArray.length;
        for(int i = 0; i < count; i++){
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabArray[i]).setIndicator(getTabItemView(i));
            tabHost.addTab(tabSpec, fragmentArray[i], null);
            TabWidget tabWidget = tabHost.getTabWidget();
            // Child i of the tab widget is the indicator just added, because tabs are added in
            // array order.
            LinearLayout tabView = (LinearLayout)tabWidget.getChildAt(i);
            tabView.setBackgroundResource(R.drawable.selector_tab_background);
            // These string literals must match the tabArray labels exactly; a renamed label leaves
            // its field null, and the matching badge method then has no view to read.
            if(tabArray[i].equals("业主")){
                ownerTabView = tabView;
            }
            if(tabArray[i].equals("施工方")){
                decoratorTabView = tabView;
            }
            if(tabArray[i].equals("我")){
                settingTabView = tabView;
            }
        }
    }

    private View getTabItemView(int index){
        // Inflated without a parent, because the tab host attaches it as the tab indicator.
        View view = layoutInflater.inflate(R.layout.tab_item, null);
        ImageView imageView = (ImageView)view.findViewById(R.id.imageview);
        imageView.setImageResource(imageArray[index]);
        TextView textView = (TextView)view.findViewById(R.id.textview);
        textView.setText(tabArray[index]);
        return view;
    }

    private void initOwnerBadge(){
        View badge = ownerTabView.findViewById(R.id.tab_badge);
        Boolean hasApplySite = DecorateSiteApplication.getInstance().hasApplySiteNotification();
        Boolean hasOwnerNewLive = DecorateSiteApplication.getInstance().hasNewLiveByOwnerNotification();
        // Either flag shows the badge. For example, apply_site true with owner_new_live false
        // gives VISIBLE, while both false gives GONE.
        if(hasApplySite || hasOwnerNewLive){
            Log.d("业主", "有新消息");
            badge.setVisibility(View.VISIBLE);
        }else{
            Log.d("业主", "没有新消息");
            badge.setVisibility(View.GONE);
        }
    }

    private void initDecoratorBadge(){
        View badge = decoratorTabView.findViewById(R.id.tab_badge);
        Boolean hasAgreeApplySite = DecorateSiteApplication.getInstance().hasAgreeApplySiteNotification();
        Boolean hasDecoratorNewLive = DecorateSiteApplication.getInstance().hasNewLiveByDecoratorNotification();
        // Same rule for the decorator tab, based on agree_apply_site or decorator_new_live.
        if(hasAgreeApplySite || hasDecoratorNewLive){
            Log.d("施工方", "有新消息");
            badge.setVisibility(View.VISIBLE);
        }else{
            Log.d("施工方", "没有新消息");
            badge.setVisibility(View.GONE);
        }

    }

    private void initSettingBadge(){
        View badge = settingTabView.findViewById(R.id.tab_badge);
        Boolean hasNewMessage = DecorateSiteApplication.getInstance().hasNewMessageNotification();
        // The "我" tab depends on the new_message flag alone.
        if(hasNewMessage){
            Log.d("我", "有新消息");
            badge.setVisibility(View.VISIBLE);
        }else {
            Log.d("我", "没有新消息");
            badge.setVisibility(View.GONE);
        }
    }

    public class MainNotificationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("申请工地广播","接收到广播");
            MainActivity.this.initOwnerBadge();
            MainActivity.this.initDecoratorBadge();
            MainActivity.this.initSettingBadge();
        }
    }

}
