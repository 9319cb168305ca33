/*
 * Hosts four fragments in a ViewPager with a bottom bar of four icon and label tabs, keeping page,
 * tab and status bar tint in step. onCreate finds the views, resets the tab positions, fills the
 * fragment list, then builds FragmentViewPagerAdapter, which installs itself as the pager's
 * adapter and page-change listener. Each page change pauses the old fragment, resumes the new one,
 * recolors the tabs through changeImageViewSrc and picks the status bar tint. Tab clicks only move
 * the pager, and onResume returns to page 0 when the static isfromschool flag is set. On first run
 * initDownload stores a default download location in preferences.
 */
package com.veldelin.ui.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.app.AppManager;
import com.veldelin.ui.fragment.Fragment_Download;
import com.veldelin.ui.fragment.Fragment_Home;
import com.veldelin.ui.fragment.Fragment_Search;
import com.veldelin.ui.fragment.Fragment_StudyCenter;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.SDPath;
import com.veldelin.ui.util.SDPathUtil;
import com.veldelin.ui.util.StringUtils;
import com.gongkaow.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends FragmentActivity {

    // 当前显示的page下标
    public int currentPageIndex = 0;

    // 需要变色的imageView
    LinkedList<ImageView> imageViews_tab;

    /**
     * Tab labels, in the same index order as imageViews_tab, the drawable arrays and the fragments
     * list.
     */
    LinkedList<TextView> textViews_tab;

    /**
     * List order fixes the page index: 0 home, 1 search, 2 download, 3 study center, matching the
     * tab lists and drawable arrays.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();

    // 图片未选中状态
    private final int imageViews_tab_nomarl[] = {R.drawable.shouye, R.drawable.zhaokecheng,
            R.drawable.lixian, R.drawable.xuexizhongxin};

    // 图片选中状态
    private final int imageViews_tab_check[] = {R.drawable.shouye_check, R.drawable.zhaokecheng_check,
            R.drawable.lixian_check, R.drawable.xuexizhongxin_check};

    // 是否是从学校主页跳到这里
    public static boolean isfromschool = false;

    // 上一个和当前选中的page
    private int position_change_viewPager, position_current_viewPager;

    private AppContext appContext;

    View contentView;

    // 存储下载路径
    private SharedPreferences downloadPathSp;
    /**
     * Editor for downloadPathSp, created in initDownload and used only there.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = getLayoutInflater().inflate(R.layout.activity_main, null);
        setContentView(R.layout.activity_main);
        AppManager.getAppManager().addActivity(this);
        appContext = (AppContext) getApplication();

        // findViews must run before the adapter is built, because it assigns viewPager_main, which
        // the adapter constructor uses.
        findViews();
        initData();
        // The fragments are added before the adapter is created, since its getCount and
        // instantiateItem read this same list.
        fragments.add(new Fragment_Home());
        fragments.add(new Fragment_Search());
        fragments.add(new Fragment_Download());
        fragments.add(new Fragment_StudyCenter());

        // The instance is not kept in a field; the pager holds it as both adapter and listener.
        new FragmentViewPagerAdapter(this.getSupportFragmentManager(), viewPager_main, fragments);
        initDownload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Jumps to the home page without animation, then clears the flag so later resumes keep the
        // current page.
        if (isfromschool) {
            viewPager_main.setCurrentItem(0, false);
            isfromschool = false;
        }

    }

    /**
     * 初始化路径
     */
    private void initDownload() {
        // The "downloadPath" file holds "pathName", a storage label, and "path", the directory.
        downloadPathSp = getSharedPreferences("downloadPath", MODE_PRIVATE);
        editor = downloadPathSp.edit();
        String pathName = downloadPathSp.getString("pathName", "");
        // Only runs when no label is stored yet, so a saved choice is never overwritten here.
        if (StringUtils.isEmpty(pathName)) {
            try {
                // An empty list makes get(0) throw, which the catch below handles with the fixed
                // default.
                LinkedList<SDPath> sdList = SDPathUtil.getInstance(MainActivity.this)
                        .getSDPaths();
                // From KitKat on, the app-specific directory on primary external storage is
                // preferred; files[0] is null when that storage is unavailable, so the first SD
                // path is used instead. The label always comes from the first SD entry.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    File[] files = getExternalFilesDirs(null);
                    if (files[0] != null) {
                        editor.putString("pathName", sdList.get(0).getPathType());
                        editor.putString("path", files[0].getPath());
                        editor.commit();
                    } else {
                        editor.putString("pathName", sdList.get(0).getPathType());
                        editor.putString("path", sdList.get(0).getPath());
                        editor.commit();
                    }
                } else {
                    editor.putString("pathName", sdList.get(0).getPathType());
                    editor.putString("path", sdList.get(0).getPath());
                    editor.commit();
                }

            } catch (Exception e) {
                e.printStackTrace();
                editor.putString("pathName", "默认存储空间");
                editor.putString("path", "/mnt/sdcard");
                editor.commit();
            }
        }
    }

    private void findViews()
    {

        // The tint manager exists only on KitKat and later; onPageSelected repeats this version
        // check before touching it, since it stays null on older systems.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.transparent);
            tintManager.setNavigationBarTintEnabled(false);
        }

        viewPager_main = (ViewPager) findViewById(R.id.viewPager_main);
        // 下边几个图标
        imageViews_tab = new LinkedList<ImageView>();
        imageViews_tab.add((ImageView) findViewById(R.id.imageView_tab_shouye));
        imageViews_tab.add((ImageView) findViewById(R.id.imageView_tab_zhaokecheng));
        imageViews_tab.add((ImageView) findViewById(R.id.imageView_tab_lixian));
        imageViews_tab.add((ImageView) findViewById(R.id.imageView_tab_xuexizhongxin));
        // 文字
        textViews_tab = new LinkedList<TextView>();
        textViews_tab.add((TextView) findViewById(R.id.textView_tab_shouye));
        textViews_tab.add((TextView) findViewById(R.id.textView_tab_zhaokecheng));
        textViews_tab.add((TextView) findViewById(R.id.textView_tab_lixian));
        textViews_tab.add((TextView) findViewById(R.id.textView_tab_xuexizhongxin));

        // Highlights tab 0 by hand, because onPageSelected does not fire for the page shown first.
        imageViews_tab.get(0).setImageResource(imageViews_tab_check[0]);
        textViews_tab.get(0).setTextColor(Color.parseColor("#23b5eb"));

    }

    /**
     * A first back press opens the exit dialog and consumes the event; repeats of a held back key
     * and all other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // 判断返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            DialogHelper.showExitDialog(MainActivity.this);
            return true;
        } else
            flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    /**
     * 变换图标
     */
    private void changeImageViewSrc(int position_change_viewPager,
                                    int position_current_viewPager) {

        viewPager_main = (ViewPager) findViewById(R.id.viewPager_main);
        // Example: moving from page 2 to page 0 gives tab 2 its normal drawable and gray text, and
        // gives tab 0 its checked drawable and blue text. When both indexes are equal, the second
        // pair of writes wins and the tab stays highlighted.
        imageViews_tab.get(position_change_viewPager).setImageResource(
                imageViews_tab_nomarl[position_change_viewPager]);
        textViews_tab.get(position_change_viewPager).setTextColor(Color.parseColor("#555555"));
        imageViews_tab.get(position_current_viewPager).setImageResource(
                imageViews_tab_check[position_current_viewPager]);
        textViews_tab.get(position_current_viewPager).setTextColor(Color.parseColor("#23b5eb"));
    }

    /**
     * Both positions start at 0 to match the initially shown page.
     */
    private void initData() {
        AppManager.getAppManager().addActivity(this);
        position_change_viewPager = 0;
        position_current_viewPager = 0;

    }

    /**
     * A FragmentPagerAdapter over the outer fragments list, where the manager handles adding and
     * detaching.
     */
    class FragmentViewPagerAdapter1 extends FragmentPagerAdapter {
        public FragmentViewPagerAdapter1(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * 主页ViewPager
     */
    private ViewPager viewPager_main;

    /**
     * 4个图标的监听
     */
    public void onClick(View tabView) {

        // Each tab layout id maps to one page index. Only the pager is moved here; the tab
        // recoloring follows from onPageSelected.
        switch (tabView.getId()) {
            case R.id.linearLayout_tab_shouye:


                if (position_current_viewPager != 0) {
                    viewPager_main.setCurrentItem(0, false);
                }
                break;
            case R.id.linearLayout_tab_zhaokecheng:


                if (position_current_viewPager != 1) {
                    viewPager_main.setCurrentItem(1, false);
                }
                break;
            case R.id.linearLayout_tab_lixian:

                if (position_current_viewPager != 2) {
                    viewPager_main.setCurrentItem(2, false);
                }
                break;
            case R.id.linearLayout_tab_xuexizhongxin:


                if (position_current_viewPager != 3) {
                    viewPager_main.setCurrentItem(3, false);
                }
                break;

        }
    }

    SystemBarTintManager tintManager;

    /***
     * ViewPager 适配器(控制四个fragment)
     */
    class FragmentViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private final FragmentManager fragmentManager;

        private final List<Fragment> fragments;

        private final ViewPager viewPager;

        public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager,
                                        List<Fragment> fragments) {
            this.fragments = fragments;
            this.fragmentManager = fragmentManager;
            this.viewPager = viewPager;
            this.viewPager.setAdapter(this);
            // A limit of 8 is above the four pages, so the pager keeps every page instantiated
            // once created.
            viewPager.setOffscreenPageLimit(8);
            this.viewPager.setOnPageChangeListener(this);
        }

        public int getCount() {
            return this.fragments.size();
        }

        /**
         * instantiateItem returns the fragment's root view as the page key, so identity with the
         * view is the match.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {

            // Only the view is detached; the fragment stays added to the manager, so
            // instantiateItem can reattach the same view.
            container.removeView(this.fragments.get(position).getView());

        }

        /**
         * Returns the fragment's root view as the page object.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = this.fragments.get(position);

            if (!fragment.isAdded()) {
                // The fragment is added without a container, tagged by its simple class name.
                // executePendingTransactions runs the add at once so that getView() below is
                // already non-null.
                FragmentTransaction ft = this.fragmentManager.beginTransaction();
                ft.add(fragment, fragment.getClass().getSimpleName());
                ft.commit();
                this.fragmentManager.executePendingTransactions();
            }

            // A view can have only one parent, so it is added only when not already inside a
            // container.
            if (fragment.getView().getParent() == null) {
                container.addView(fragment.getView());
            }

            return fragment.getView();



        }

        /**
         * Reads the activity's currentPageIndex, which onPageSelected keeps updated.
         */
        public int getCurrentPageIndex()
        {
            return currentPageIndex;
        }


        /**
         * Optional hook, null by default; each forwarding callback checks for null.
         */
        private OnExtraPageChangeListener onExtraPageChangeListener;

        public OnExtraPageChangeListener getOnExtraPageChangeListener() {
            return onExtraPageChangeListener;
        }

        public void setOnExtraPageChangeListener(
                OnExtraPageChangeListener onExtraPageChangeListener) {
            this.onExtraPageChangeListener = onExtraPageChangeListener;
        }

        /**
         * Its methods do nothing, so a subclass overrides only the events it needs.
         */
        class OnExtraPageChangeListener {

            /**
             * This method will be invoked when the current page is scrolled, either as part
             * of a programmatically initiated smooth scroll or a user initiated touch scroll.
             *
             * @param position             Position index of the first page currently being displayed.
             *                             Page position+1 will be visible if positionOffset is nonzero.
             * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
             * @param positionOffsetPixels Value in pixels indicating the offset from position.
             */
            public void onExtraPageScrolled(int position, float positionOffset,
                                            int positionOffsetPixels) {

            }

            /**
             * This method will be invoked when a new page becomes selected. Animation is not
             * necessarily complete.
             *
             * @param position Position index of the new selected page.
             */
            public void onExtraPageSelected(int position) {

            }

            /**
             * Called when the scroll state changes. Useful for discovering when
             * the user begins dragging, when the pager is automatically settling to the current
             * page, or when it is fully stopped/idle.
             *
             * @param state The new scroll state.
             */
            public void onExtraPageScrollStateChanged(int state) {

            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Passes scroll progress straight to the extra listener when one is set.
            if (onExtraPageChangeListener != null) {
                onExtraPageChangeListener.onExtraPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {


            // currentPageIndex still holds the previous page here, so the old page is paused
            // before the new one is resumed. It starts at 0, matching the page shown first.
            fragments.get(currentPageIndex).onPause();
            // Resumes the new page only once its fragment is added to the manager.
            if (fragments.get(position).isAdded()) {
                fragments.get(position).onResume();
            }
            currentPageIndex = position;

            if (onExtraPageChangeListener != null) {
                onExtraPageChangeListener.onExtraPageSelected(position);
            }

            // Example: going from page 1 to page 3 sets the previous position to 1 and the current
            // one to 3, then recolors those two tabs.
            position_change_viewPager = position_current_viewPager;
            position_current_viewPager = position;
            changeImageViewSrc(position_change_viewPager, position_current_viewPager);

            // The home page keeps a transparent status bar; every other page uses download_color.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                if (position == 0) {
                    tintManager.setStatusBarTintResource(R.color.transparent);
                } else {
                    tintManager.setStatusBarTintResource(R.color.download_color);
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Forwards scroll state changes, such as dragging, settling and idle, unchanged.
            if (onExtraPageChangeListener != null) {
                onExtraPageChangeListener.onExtraPageScrollStateChanged(state);
            }
        }

    }
}
