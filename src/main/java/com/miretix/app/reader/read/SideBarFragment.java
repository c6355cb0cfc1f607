/*
 * Side drawer panel that holds a ViewPager of tabs and a NavigationTabStrip title row kept in step
 * with it. onInitData pads the root below the status bar, attaches the lazily built adapter and
 * wires two listeners that mirror tab and page changes onto each other. onInitEvent repaints the
 * panel and strip from the theme LiveData. bindDrawer hands the pager and a DrawerLayout to
 * DrawerPagerLinker and needs the view to exist, and views are found through an id-keyed cache
 * emptied in onDestroyView.
 */
package com.miretix.app.reader.read;

import com.miretix.reader.R;

import android.view.View;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.miretix.app.base.BaseFragment;
import com.miretix.app.reader.read.widget.ReadTabsAdapter;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.app.reader.read.utils.DrawerPagerLinker;
import com.miretix.app.reader.read.viewmodel.ReadSettingsViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import app.util.StatusBarUtils;

import java.util.HashMap;

public final class SideBarFragment extends BaseFragment {

    /**
     * Index 0 is read by getReadSettingModel and index 1 by getPagerAdapter, matching the order
     * set in the static block.
     */
    static final KProperty[] delegates;
    private final kotlin.Lazy readSettingModel = lazyViewModel("TAG_READ_SETTING_MODEL", ReadSettingsViewModel.class);
    /**
     * Assigned in the constructor; the adapter itself is built on the first getPagerAdapter call,
     * using the child fragment manager.
     */
    private final kotlin.Lazy pagerAdapter;
    private HashMap viewCache;

    private ReadSettingsViewModel getReadSettingModel() {
        kotlin.Lazy lazy = this.readSettingModel;
        KProperty property = delegates[0];
        return (ReadSettingsViewModel) lazy.getValue();
    }

    private ReadTabsAdapter getPagerAdapter() {
        kotlin.Lazy lazy = this.pagerAdapter;
        KProperty property = delegates[1];
        return (ReadTabsAdapter) lazy.getValue();
    }

    /**
     * Active tab text and the strip indicator share the icon light color, inactive tabs use the
     * icon font color, and the panel takes the icon background color.
     */
    private final void applyTheme(ReadTheme theme) {
        ((LinearLayout) this.findCachedView(R.id.mainLayout)).setBackgroundColor(theme.getIconBackgroundColor());
        NavigationTabStrip tabTitles = (NavigationTabStrip) this.findCachedView(R.id.tabTitles);
        Intrinsics.checkExpressionValueIsNotNull(tabTitles, "tabTitles");
        tabTitles.setActiveColor(theme.getIconLightColor());
        tabTitles = (NavigationTabStrip) this.findCachedView(R.id.tabTitles);
        Intrinsics.checkExpressionValueIsNotNull(tabTitles, "tabTitles");
        tabTitles.setInactiveColor(theme.getIconFontColor());
        tabTitles = (NavigationTabStrip) this.findCachedView(R.id.tabTitles);
        Intrinsics.checkExpressionValueIsNotNull(tabTitles, "tabTitles");
        tabTitles.setStripColor(theme.getIconLightColor());
    }

    @Override
    protected void onInitData() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // An NPE here means the fragment has no activity; the status bar height cannot be read
            // without one.
            Intrinsics.throwNpe();
            throw null;
        }

        // Top padding equal to the status bar height keeps content below the status bar. The empty
        // click listener that follows makes the panel clickable, so taps on its blank area stop
        // here instead of reaching views behind the drawer.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(activity);
        ((LinearLayout) this.findCachedView(R.id.mainLayout)).setPadding(0, statusBarHeight, 0, 0);
        ((LinearLayout) this.findCachedView(R.id.mainLayout)).setOnClickListener(view -> { });
        ViewPager barPager = (ViewPager) this.findCachedView(R.id.barPager);
        Intrinsics.checkExpressionValueIsNotNull(barPager, "barPager");
        barPager.setAdapter(this.getPagerAdapter());
        ((NavigationTabStrip) this.findCachedView(R.id.tabTitles)).setTabIndex(0, true);
        NavigationTabStrip tabTitles = (NavigationTabStrip) this.findCachedView(R.id.tabTitles);
        Intrinsics.checkExpressionValueIsNotNull(tabTitles, "tabTitles");
        // After the strip is put on the first tab, these tab and pager listeners mirror each
        // other, and each moves the other side only when the indexes differ, which stops them
        // re-triggering each other. Example: swiping to page 1 calls onPageSelected(1); the strip
        // index 0 differs, so the strip is set to 1. If that reports tab 1 back, the pager is
        // already at 1 and nothing changes.
        tabTitles.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {
            }

            @Override
            public void onEndTabSelected(String title, int index) {
                ViewPager pager = (ViewPager) SideBarFragment.this.findCachedView(R.id.barPager);
                Intrinsics.checkExpressionValueIsNotNull(pager, "barPager");
                // The pager scrolls with animation when the user picks a tab.
                if (pager.getCurrentItem() != index) {
                    ((ViewPager) SideBarFragment.this.findCachedView(R.id.barPager)).setCurrentItem(index, true);
                }

            }
        });
        ((ViewPager) this.findCachedView(R.id.barPager)).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                NavigationTabStrip strip = (NavigationTabStrip) SideBarFragment.this.findCachedView(R.id.tabTitles);
                Intrinsics.checkExpressionValueIsNotNull(strip, "tabTitles");
                if (strip.getTabIndex() != position) {
                    ((NavigationTabStrip) SideBarFragment.this.findCachedView(R.id.tabTitles)).setTabIndex(position, false);
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy and must not be reused after the view is
        // recreated.
        this.clearViewCache();
    }

    /**
     * Call only once the view exists, because a missing barPager fails the null check and throws.
     * Each call creates and binds a new DrawerPagerLinker.
     */
    public final void bindDrawer(DrawerLayout layout) {
        Intrinsics.checkParameterIsNotNull(layout, "layout");
        ViewPager barPager = (ViewPager) this.findCachedView(R.id.barPager);
        Intrinsics.checkExpressionValueIsNotNull(barPager, "barPager");
        new DrawerPagerLinker(layout, barPager, 2).bindListeners();
    }

    /**
     * Cached lookup by id that returns null while there is no view; a null result from
     * findViewById is searched again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    protected void onInitEvent() {
        this.getReadSettingModel().getThemeLiveData().observe(this, new Observer<ReadTheme>() {
            @Override
            public final void onChanged(ReadTheme theme) {
                if (theme != null) {
                    SideBarFragment.this.applyTheme(theme);
                }

            }
        });
    }

    static {
        KProperty[] properties = new KProperty[2];
        PropertyReference1Impl readSettingProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SideBarFragment.class), "_readSettingModel",
                "get_readSettingModel()Lcom/miretix/app/reader/read/model/ReadSettingModel;");
        Reflection.property1(readSettingProperty);
        properties[0] = readSettingProperty;
        PropertyReference1Impl pageAdapterProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SideBarFragment.class), "_pageAdapter",
                "get_pageAdapter()Lcom/miretix/app/reader/read/adapter/SideBarAdapter;");
        Reflection.property1(pageAdapterProperty);
        properties[1] = pageAdapterProperty;
        delegates = properties;
    }

    public SideBarFragment() {
        super(com.miretix.reader.R.layout.fragment_side_bar);
        // Factory run by lazyValue on first access; it throws an NPE if the child fragment manager
        // is null and otherwise wraps it in a new ReadTabsAdapter.
        final class PagerAdapterFactory extends kotlin.jvm.internal.Lambda<ReadTabsAdapter>
                implements kotlin.jvm.functions.Function0<ReadTabsAdapter> {
            PagerAdapterFactory() {
                super(0);
            }

            @Override
            public final ReadTabsAdapter invoke() {
                FragmentManager manager = SideBarFragment.this.getChildFragmentManager();
                if (manager == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                Intrinsics.checkExpressionValueIsNotNull(manager, "fragmentManager!!");
                return new ReadTabsAdapter(manager);
            }
        }
        pagerAdapter = lazyValue(new PagerAdapterFactory());
    }
}
