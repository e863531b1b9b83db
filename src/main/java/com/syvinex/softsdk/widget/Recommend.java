/*
 * Shows recommended apps fetched from a server as pages of a three-column grid inside a ViewPager,
 * with a row of indicator images under the header. onCreate builds every view in code: a header, a
 * spinning loading view and a tap-to-retry view. It then calls initData, which records installed
 * package names and starts refresh. The Handler that refresh passes to AppClient.post parses the
 * reply into RecommendList items. It cuts them into pages of nine with splitList, then builds one
 * GridView per page plus the indicator row. Views are placed relative to each other through fixed
 * numeric ids in RelativeLayout BELOW rules. Tapping a grid cell launches the app if its package
 * is installed, and otherwise starts a download or opens DialogActivity, depending on the network.
 */
package com.syvinex.softsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talvodex.down.Downloader;
import com.talvodex.notify.entity.RecommendApp;
import com.talvodex.notify.entity.RecommendList;
import com.syvinex.softsdk.Util;
import com.syvinex.softsdk.bitmapctr.BitmapManager;
import com.syvinex.softsdk.common.AppClient;
import com.syvinex.softsdk.common.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Statistics events go out when the screen opens, on each grid tap, and in onPause and onResume.
 * The layout is built entirely in code, so every id used in a BELOW rule must match an id set with
 * setId somewhere in this class.
 */
public class Recommend extends Activity {

    /**
     * Root container; the header, the loading and retry views, the pager and later the indicator
     * row are all its direct children, so their BELOW rules resolve against each other.
     */
    private BGRelativeLayout parent;
    private TextView title;
    private ViewPager viewPager;
    private GridViewAdapter gridViewAdapter;
    /**
     * Replaced outright by each successful response, not merged, so it always holds the latest
     * server list.
     */
    private List<RecommendList> gameList = new ArrayList<RecommendList>();
    /**
     * Grid pages in display order; this same list object is handed to MyPagerAdapter, so whatever
     * refresh appends here is what the pager shows.
     */
    private List<View> views = new ArrayList<View>();
    private LinearLayout reload, loading;
    /**
     * Counts failed loads and is only ever incremented. The check after it allows three automatic
     * retries in the activity's lifetime: counts 1, 2 and 3 retry, and 4 stops.
     */
    private int countRefresh = 0;
    private BitmapManager bitmapManager;
    /**
     * Used as a set of installed package names; the values are always empty strings and only
     * containsKey is consulted.
     */
    private Map<String, String> installedMap;
    private DisplayMetrics displayMetrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which the window rejects once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // The "type" extra picks the event id: "2" sends "4", "1" sends "3", and a missing or
        // other value sends "2". A null intent sends no event at all.
        if (intent != null) {
            if ("2".equals(intent.getStringExtra("type"))) {
                StatService.onEvent(this, "4", Util.AppName(this), 1);
            } else if ("1".equals(intent.getStringExtra("type"))) {
                StatService.onEvent(this, "3", Util.AppName(this), 1);
            } else {
                StatService.onEvent(this, "2", Util.AppName(this), 1);
            }
        }

        LayoutParams parentParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        parent = new BGRelativeLayout(this);
        parent.setLayoutParams(parentParams);
        // When Util.getDisplay reports below 480, the root gets 10 dp more padding on every side
        // than otherwise, for example 29 dp instead of 19 dp on the left.
        if (Util.getDisplay(this) < 480) {
            parent.setPadding(Util.DipToPixels(this, 29), Util.DipToPixels(this, 30), Util.DipToPixels(this, 33), Util.DipToPixels(this, 30));
        } else {
            parent.setPadding(Util.DipToPixels(this, 19), Util.DipToPixels(this, 20), Util.DipToPixels(this, 23), Util.DipToPixels(this, 20));
        }

        parent.setBackgroundColor(Color.TRANSPARENT);

        LayoutParams pagerParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // 10050 is the id of the indicator row that refresh adds after a successful load, so the
        // pager sits under that row.
        pagerParams.addRule(RelativeLayout.BELOW, 10050);
        viewPager = new ViewPager(Recommend.this);
        viewPager.setId(10010);
        viewPager.setLayoutParams(pagerParams);
        // getTopView also assigns the title field, which the response handler in refresh writes
        // to, so it has to run before initData.
        parent.addView(getTopView(this, "好玩游戏"));

        // 10001 is the header's id set in getTopView, so the retry view is laid out below the
        // header.
        reload = getReProgressBar(this, 10001);
        loading = getProgressBar(this);

        parent.addView(reload);
        parent.addView(loading);
        parent.addView(viewPager);
        setContentView(parent);

        // A manual retry forces a reload but leaves countRefresh unchanged, so later automatic
        // retries still respect the same limit.
        reload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh(true);
            }
        });

        // Built from the default asset bitmap before initData, because GridViewAdapter.getView
        // calls bitmapManager.loadBitmap for every cell.
        bitmapManager = new BitmapManager(
                Util.getImageFromAssetsFile(this, "fgsdk_default.png"));
        // Runs last because refresh toggles the loading and reload views, which must already
        // exist.
        initData();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    /**
     * Takes the installed-package snapshot first so grid taps have a map to check, then forces the
     * first load.
     */
    private void initData() {
        installedMap = new HashMap<String, String>();
        getInstalledApps();
        refresh(true);
    }

    /**
     * Replaces the map with a fresh one on every call, so packages removed since the last call
     * drop out. Flag 0 asks getInstalledApplications for no extra metadata.
     */
    private void getInstalledApps() {
        installedMap = new HashMap<String, String>();
        List<ApplicationInfo> installed = getPackageManager()
                .getInstalledApplications(0);
        for (ApplicationInfo appInfo : installed) {
            installedMap.put(appInfo.packageName, "");
        }
    }

    /**
     * Pager adapter over pre-built views. Each page's key object is the view itself, which is why
     * isViewFromObject is a plain identity check.
     */
    class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        /**
         * Detaches the page at this position; the view stays in mListViews and is re-added by
         * instantiateItem when the user scrolls back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        /**
         * Attaches the stored view rather than inflating a new one and returns it as the page key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state across configuration changes.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

    }

    /**
     * Loads only when no games are held or enforce is true; every call in this class passes true.
     * The anonymous Handler binds to the calling thread's Looper, so this must be called on the UI
     * thread for handleMessage to be allowed to touch views.
     */
    public void refresh(boolean enforce) {
        if (this.gameList.size() <= 0 || enforce) {
            loading.setVisibility(View.VISIBLE);
            reload.setVisibility(View.GONE);
            // The app id from Util.getAppid is sent as the app_id query parameter; the reply
            // arrives in the Handler as msg.what plus a String in msg.obj.
            AppClient.post(
                    "/recommendApp/getAppList.html?app_id="
                            + Util.getAppid(this), null, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // what 0 and 1 take the same path and -1 is the failure path; any
                            // other value is ignored and leaves the loading view showing.
                            switch (msg.what) {
                            case 0:
                            case 1:
                                // An empty reply body shows the retry view but, unlike the two
                                // other failure paths, does not count or retry automatically.
                                if (msg.obj.equals("")) {
                                    // 加载失败，切换重新加载
                                    loading.setVisibility(View.GONE);
                                    reload.setVisibility(View.VISIBLE);
                                } else {
                                    // A body that RecommendApp cannot parse yields null; this is
                                    // treated like a network failure and counts toward the three
                                    // automatic retries.
                                    RecommendApp recommendApp = RecommendApp
                                            .getRecommendApp((String) msg.obj);
                                    if (recommendApp == null) {
                                        loading.setVisibility(View.GONE);
                                        reload.setVisibility(View.VISIBLE);
                                        countRefresh++;
                                        if (countRefresh <= 3) {
                                            refresh(true);
                                        }
                                        return;
                                    }

                                    gameList.clear();
                                    gameList = recommendApp.getRecommendData()
                                            .getRecommendresult()
                                            .getRecommendLists();
                                    // The header text from getTopView is replaced by the title
                                    // sent by the server.
                                    title.setText(recommendApp
                                            .getRecommendData()
                                            .getRecommendresult().getTitle());
                                    LayoutParams gridviewParams = new LayoutParams(
                                            LayoutParams.FILL_PARENT,
                                            LayoutParams.WRAP_CONTENT);
                                    // Nine items per page in a three-column grid gives pages of up
                                    // to three rows; 20 games, for example, become pages of 9, 9
                                    // and 2.
                                    List<List<RecommendList>> lists = splitList(
                                            gameList, 9);
                                    for (int i = 0; i < lists.size(); i++) {
                                        GridView gridView = new GridView(
                                                Recommend.this);
                                        gridView.setNumColumns(3);
                                        gridView.setHorizontalSpacing(Util
                                                .DipToPixels(Recommend.this, 10));
                                        // The same 480 threshold as the root padding: smaller
                                        // displays get no row spacing, others get 10 dp.
                                        if (Util
                                                .getDisplay(Recommend.this) < 480) {
                                            gridView.setVerticalSpacing(Util
                                                    .DipToPixels(Recommend.this,
                                                            0));
                                        } else {
                                            gridView.setVerticalSpacing(Util
                                                    .DipToPixels(Recommend.this,
                                                            10));
                                        }
                                        gridView.setPadding(
                                                Util.DipToPixels(
                                                        Recommend.this, 0),
                                                0,

                                                Util.DipToPixels(
                                                        Recommend.this, 0),
                                                0);
                                        gridView.setHorizontalScrollBarEnabled(false);
                                        gridView.setVerticalScrollBarEnabled(false);
                                        gridView.setLayoutParams(gridviewParams);
                                        // Each page gets its own adapter over its own sublist, so
                                        // positions in getView are local to the page;
                                        // gridViewAdapter ends up referring to the last page's
                                        // adapter.
                                        views.add(gridView);
                                        gridViewAdapter = new GridViewAdapter(
                                                Recommend.this, lists.get(i));
                                        gridView.setAdapter(gridViewAdapter);
                                    }

                                    viewPager.setPadding(
                                            Util.DipToPixels(Recommend.this, 15),
                                            Util.DipToPixels(Recommend.this, 0),
                                            Util.DipToPixels(Recommend.this, 15),
                                            Util.DipToPixels(Recommend.this, 15));
                                    // A new adapter over the shared views list resets the pager to
                                    // its first page.
                                    viewPager.setAdapter(new MyPagerAdapter(
                                            views));

                                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                                            LayoutParams.WRAP_CONTENT,
                                            LayoutParams.WRAP_CONTENT);
                                    LayoutParams linearParams = new LayoutParams(
                                            LayoutParams.FILL_PARENT,
                                            LayoutParams.WRAP_CONTENT);
                                    // The indicator row sits 10 dp below the header (id 10001),
                                    // and its id 10050 is what the pager's BELOW rule in onCreate
                                    // points at.
                                    linearParams.setMargins(
                                            0,
                                            Util.DipToPixels(Recommend.this, 10),
                                            0, 0);
                                    linearParams.addRule(
                                            RelativeLayout.BELOW, 10001);

                                    LinearLayout linearLayout = new LinearLayout(
                                            Recommend.this);
                                    linearLayout
                                            .setOrientation(LinearLayout.HORIZONTAL);
                                    linearLayout.setId(10050);
                                    linearLayout.setGravity(Gravity.CENTER);
                                    linearLayout.setLayoutParams(linearParams);

                                    imageParams.setMargins(5, 0, 5, 5);
                                    // Final so the page-change listener below can reach the same
                                    // ImageView instances.
                                    final ImageView[] indics = new ImageView[lists
                                            .size()];

                                    for (int i = 0; i < lists.size(); i++) {
                                        indics[i] = new ImageView(
                                                Recommend.this);
                                        indics[i].setLayoutParams(imageParams);
                                        indics[i]
                                                .setImageBitmap(Util
                                                        .getImageFromAssetsFile(
                                                                Recommend.this,
                                                                "fgsdk_indicator_indicator.png"));
                                        // The first indicator starts selected to match the pager's
                                        // initial page 0.
                                        if (i == 0) {
                                            indics[i]
                                                    .setImageBitmap(Util
                                                            .getImageFromAssetsFile(
                                                                    Recommend.this,
                                                                    "fgsdk_indicator_selected.png"));
                                        }
                                        linearLayout.addView(indics[i]);
                                    }
                                    parent.addView(linearLayout);
                                    // With a single page the row becomes INVISIBLE rather than
                                    // GONE, so it still takes space and the pager stays in the
                                    // same place.
                                    if (lists.size() > 1) {
                                        linearLayout
                                                .setVisibility(LinearLayout.VISIBLE);
                                    } else {
                                        linearLayout
                                                .setVisibility(LinearLayout.INVISIBLE);
                                    }

                                    viewPager
                                            .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                                @Override
                                                public void onPageSelected(
                                                        int position) {
                                                    // Reloads the selected or plain asset bitmap for
                                                    // every indicator on each page change, so exactly
                                                    // one indicator shows as selected.
                                                    for (int i = 0; i < indics.length; i++) {
                                                        if (position == i) {
                                                            indics[i]
                                                                    .setImageBitmap(Util
                                                                            .getImageFromAssetsFile(
                                                                                    Recommend.this,
                                                                                    "fgsdk_indicator_selected.png"));
                                                        } else {
                                                            indics[i]
                                                                    .setImageBitmap(Util
                                                                            .getImageFromAssetsFile(
                                                                                    Recommend.this,
                                                                                    "fgsdk_indicator_indicator.png"));
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onPageScrolled(
                                                        int position,
                                                        float positionOffset,
                                                        int positionOffsetPixels) {
                                                }

                                                @Override
                                                public void onPageScrollStateChanged(
                                                        int state) {
                                                }
                                            });

                                    // Both status views are hidden only after the pager and
                                    // indicators are in place.
                                    loading.setVisibility(View.GONE);
                                    reload.setVisibility(View.GONE);
                                }
                                break;
                            // Network failure: show retry, count the failure, and retry
                            // automatically until countRefresh passes 3.
                            case -1:
                                loading.setVisibility(View.GONE);
                                reload.setVisibility(View.VISIBLE);
                                countRefresh++;
                                if (countRefresh <= 3) {
                                    refresh(true);
                                }
                                break;
                            }
                        }
                    });
        }
    }

    /**
     * Splits a list into consecutive chunks of pageSize, keeping order. The number of chunks is
     * the ceiling of size over pageSize, so an empty list gives an empty result, no grid pages and
     * an INVISIBLE indicator row. Each chunk is found by scanning the whole list, so the cost
     * grows with pages times items.
     */
    public static List<List<RecommendList>> splitList(
            List<RecommendList> list, int pageSize) {
        // 记录总数
        int listSize = list.size();
        // Integer ceiling division: with 20 items and pageSize 9, (20 + 8) / 9 = 3 pages.
        int page = (listSize + (pageSize - 1)) / pageSize;
        List<List<RecommendList>> listArray = new ArrayList<List<RecommendList>>();
        for (int i = 0; i < page; i++) {
            List<RecommendList> subList = new ArrayList<RecommendList>();
            for (int j = 0; j < listSize; j++) {
                // The 1-based page of item j, using the same ceiling formula: j = 8 gives (9 + 8)
                // / 9 = 1, j = 9 gives 2 and j = 18 gives 3.
                int pageIndex = ((j + 1) + (pageSize - 1)) / pageSize;
                if (pageIndex == (i + 1)) {
                    subList.add(list.get(j));
                }
                if ((j + 1) == ((j + 1) * pageSize)) {
                    break;
                }
            }
            listArray.add(subList);
        }

        return listArray;
    }

    /**
     * Builds the retry view: an error icon over a white prompt, centered and filling the parent
     * below the view with the given id. refresh shows it on failure, and onCreate hooks its click
     * to refresh(true).
     */
    private LinearLayout getReProgressBar(Context context, int id) {
        LinearLayout linearLayout = new LinearLayout(context);
        ImageView progressBar = new ImageView(context);
        TextView textView = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams progressparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        layoutParams.addRule(RelativeLayout.BELOW, id);
        textView.setLayoutParams(progressparams);
        linearLayout.setLayoutParams(layoutParams);
        progressBar.setLayoutParams(progressparams);
        progressBar.setImageBitmap(Util.getImageFromAssetsFile(context,
                "fgsdk_error.png"));
        textView.setText("加载失败，点我重试。");
        textView.setTextSize(16);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(10, 0, 0, 0);
        linearLayout.addView(progressBar);
        linearLayout.addView(textView);
        return linearLayout;
    }

    /**
     * Builds the loading view: a centered loading image that spins for as long as the view exists;
     * refresh switches it to GONE or VISIBLE.
     */
    private LinearLayout getProgressBar(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        ImageView progressBar = new ImageView(context);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams progressparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(layoutParams);
        progressBar.setLayoutParams(progressparams);
        progressBar.setImageBitmap(Util.getImageFromAssetsFile(context,
                "fgsdk_loading.png"));
        Animation animation;
        // Pivot values of 0.5 relative to self rotate the image about its own center; one turn
        // takes 1000 ms and repeats forever.
        animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                .5f, Animation.RELATIVE_TO_SELF, .5f);

        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        progressBar.setAnimation(animation);
        animation.startNow();
        linearLayout.addView(progressBar);
        return linearLayout;
    }

    /**
     * Builds the header: a centered title (id 10002), a close icon at the right edge that finishes
     * the activity, and a line image under the title. The container gets id 10001, which the retry
     * view and the indicator row are placed below. It also stores the title in the field so later
     * responses can retitle it.
     */
    private RelativeLayout getTopView(Context context, String topString) {
        RelativeLayout top = new RelativeLayout(context);
        title = new TextView(context);
        ImageView imageView = new ImageView(context);
        LineImageView line = new LineImageView(context);
        LayoutParams topParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        top.setLayoutParams(topParams);
        top.setId(10001);

        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textParams.setMargins(Util.DipToPixels(context, 10),
                Util.DipToPixels(context, 20), Util.DipToPixels(context, 10),
                Util.DipToPixels(context, 10));
        title.setText(topString);
        title.setTextColor(Color.WHITE);
        title.setTextSize(22);
        title.setLayoutParams(textParams);
        title.setId(10002);

        // Every display branch currently gives the close icon the same 30 dp square.
        int w = 0;
        int h = 0;
        if (Util.getDisplay(context) < 480) {
            w = Util.DipToPixels(context, 30);
            h = Util.DipToPixels(context, 30);
        } else if (Util.getDisplay(context) == 480) {
            w = Util.DipToPixels(context, 30);
            h = Util.DipToPixels(context, 30);
        } else if (Util.getDisplay(context) > 480) {
            w = Util.DipToPixels(context, 30);
            h = Util.DipToPixels(context, 30);
        }
        LayoutParams imageParams = new LayoutParams(w, h);

        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageParams.setMargins(Util.DipToPixels(context, 10),
                Util.DipToPixels(context, 20), Util.DipToPixels(context, 15),
                Util.DipToPixels(context, 10));
        imageView.setImageBitmap(Util.getImageFromAssetsFile(context,
                "fgsdk_delete.png"));
        imageView.setLayoutParams(imageParams);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LayoutParams lineParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);

        // Placed under the title's id 10002 so the line tracks the title's height.
        lineParams.addRule(RelativeLayout.BELOW, 10002);
        line.setImageBitmap(Util.getImageFromAssetsFile(context,
                "fgsdk_hline.9.png"));
        line.setLayoutParams(lineParams);
        top.addView(line);
        top.addView(title);
        top.addView(imageView);
        return top;
    }

    /**
     * Grid adapter for one page of games. It builds each cell in code, caches its child views in a
     * ViewHolder, and binds the icon, name, hot badge and a tap handler that launches or fetches
     * the app.
     */
    class GridViewAdapter extends ArrayAdapter<RecommendList> {

        Activity activity;

        public GridViewAdapter(Activity activity, List<RecommendList> gameList) {
            // Resource id 0 is never inflated, because getView builds every cell itself and never
            // calls the superclass.
            super(activity, 0, gameList);
            this.activity = activity;
        }

        @Override
        public View getView(final int position, View rowView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled cell already holds its ViewHolder in its tag, so only new cells build the
            // icon, badge and label.
            if (rowView == null) {
                viewHolder = new ViewHolder();
                rowView = new LinearLayout(activity);
                viewHolder.linearLayout = (LinearLayout) rowView;
                viewHolder.linearLayout
                        .setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                relativeParams.gravity = Gravity.CENTER;

                viewHolder.relativeLayout = new RelativeLayout(activity);
                viewHolder.relativeLayout.setLayoutParams(relativeParams);

                RelativeLayout.LayoutParams iconParams;

                // Icons are 60 dp square when Util.getDisplay reports below 480, and 70 dp
                // otherwise.
                if (Util.getDisplay(activity) < 480) {
                    iconParams = new RelativeLayout.LayoutParams(
                            Util.DipToPixels(activity, 60),
                            Util.DipToPixels(activity, 60));
                } else {
                    iconParams = new RelativeLayout.LayoutParams(
                            Util.DipToPixels(activity, 70),
                            Util.DipToPixels(activity, 70));
                }

                iconParams.setMargins(0, 0, 0, 0);
                RelativeLayout.LayoutParams hotParams = new RelativeLayout.LayoutParams(
                        Util.DipToPixels(activity, 25),
                        Util.DipToPixels(activity, 25));
                hotParams.setMargins(0, 0, 0, 0);
                // The badge has no placement rules, so it sits at the top-left of the
                // RelativeLayout, and because it is added after the icon it is drawn over the
                // icon.
                viewHolder.hot = new ImageView(activity);
                viewHolder.hot.setLayoutParams(hotParams);
                viewHolder.icon = new ImageView(activity);
                viewHolder.icon.setLayoutParams(iconParams);
                viewHolder.icon.setId(12000);

                viewHolder.relativeLayout.addView(viewHolder.icon);
                viewHolder.relativeLayout.addView(viewHolder.hot);

                viewHolder.name = new TextView(activity);
                LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                nameParams.setMargins(0,
                        Util.DipToPixels(activity, 0), 0, 0);
                nameParams.gravity = Gravity.CENTER_HORIZONTAL;
                // Names always take two lines and are cut with an ellipsis at the end, so cells in
                // a row keep equal height.
                viewHolder.name.setLines(2);
                viewHolder.name.setTextSize(18);
                viewHolder.name
                        .setGravity(Gravity.CENTER_HORIZONTAL);
                viewHolder.name.setTextColor(Color.WHITE);
                viewHolder.name
                        .setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.name.setText("loading...");
                viewHolder.name.setLayoutParams(nameParams);

                viewHolder.linearLayout.addView(viewHolder.relativeLayout);
                viewHolder.linearLayout.addView(viewHolder.name);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            final RecommendList recommendList = this.getItem(position);

            // Only 1 and 0 are handled; any other value leaves the badge as the recycled cell last
            // had it.
            if (recommendList.getIs_hot() == 1) {
                viewHolder.hot
                        .setVisibility(LinearLayout.VISIBLE);
                viewHolder.hot.setImageBitmap(Util.getImageFromAssetsFile(
                        activity, "fgsdk_hot.png"));
            } else if (recommendList.getIs_hot() == 0) {
                viewHolder.hot.setVisibility(LinearLayout.GONE);
            }
            viewHolder.name.setText(recommendList.getName());
            // The icon is fetched by URL through the shared BitmapManager into this cell's
            // ImageView.
            bitmapManager.loadBitmap(recommendList.getIcon(),
                    viewHolder.icon);
            viewHolder.relativeLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Re-reads installed packages on every tap, so an app installed after the
                    // screen opened is launched instead of downloaded again.
                    getInstalledApps();
                    if (installedMap.containsKey(recommendList
                            .getApk_package_name())) {
                        AppUtils.startAppFromPackage(activity,
                                recommendList.getApk_package_name());
                        StatService.onEvent(Recommend.this, "5",
                                recommendList.getName(), 1);
                    } else {
                        // Without a connection only a toast is shown and no statistics event is
                        // sent.
                        if (!AppUtils.isNetworkConnected(activity)) {
                            Toast.makeText(activity, "网络不可用，请设置网络",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            StatService.onEvent(Recommend.this, "5",
                                    recommendList.getName(), 1);
                            // Mode 0 downloads the APK at once through Downloader, and mode 1
                            // opens DialogActivity with the name and path extras instead; any
                            // other mode does nothing after the event is sent.
                            if (Util.getNetworkMode(activity) == 0) {
                                Downloader downloader = new Downloader(activity);
                                downloader.download(
                                        recommendList.getApk_path(), "apk",
                                        recommendList.getName());
                            } else if (Util.getNetworkMode(activity) == 1) {
                                Intent dialog = new Intent();
                                dialog.setClass(activity, DialogActivity.class);
                                dialog.putExtra("name", recommendList.getName());
                                dialog.putExtra("path",
                                        recommendList.getApk_path());
                                startActivity(dialog);
                            }
                        }

                    }
                }
            });
            return rowView;
        }

        /**
         * Holds one cell's child views so binding a recycled cell skips the view lookups.
         */
        class ViewHolder {
            LinearLayout linearLayout;
            RelativeLayout relativeLayout;
            ImageView icon, hot;
            TextView name;
        }
    }
}
