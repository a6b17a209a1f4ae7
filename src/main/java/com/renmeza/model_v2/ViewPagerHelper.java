/*
 * Keeps action bar tabs and a ViewPager in step. The constructor switches the action bar to tab
 * mode, attaches a pager adapter whose pages come from the supplied TabFragmentFactory, and adds
 * one tab per caption id. Swiping to a page selects the matching tab, and selecting a tab moves
 * the pager, so both share the same position index. The activity's layout must already contain the
 * pager view, because the constructor looks it up and uses it at once.
 */
package com.renmeza.model_v2;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.Locale;

public class ViewPagerHelper implements ActionBar.TabListener

{

    private int[] mTabCaptionIds;
    private ViewPager mViewPager;
    private int mTabsNumber;
    private TabFragmentFactory mTabsFactory;
    private final FragmentActivity mActivity;
    private FragmentPagerAdapter mPagerAdapter;
    private int mPagerId;

    /**
     * Supplies the fragment for each position from 0 up to one less than the number of caption
     * ids.
     */
    public abstract static class TabFragmentFactory
    {
        public abstract Fragment getItem(int position);

    }

    public <T extends FragmentActivity> ViewPagerHelper(final T activity, int pagerId, int[] tabCaptionIds, TabFragmentFactory tabsFactory)
    {

        mActivity = activity;

        mPagerId = pagerId;
        mTabsFactory = tabsFactory;

        mTabCaptionIds = tabCaptionIds;
        // The tab and page count is fixed at construction from the caption array length; for
        // example, three caption ids give pages 0 to 2.
        mTabsNumber = mTabCaptionIds.length;

        final ActionBar actionBar = activity.getActionBar();

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mViewPager = (ViewPager) activity.findViewById(pagerId);

        mPagerAdapter = new TabsPagerAdapter(activity.getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {

                // On changing the page selected the appropriate tab
                actionBar.setSelectedNavigationItem(position);

            }

        });

        // Tab titles come from the adapter, uppercased with the default locale, and each tab
        // reports selection back to this helper.
        for (int i = 0; i < mPagerAdapter.getCount(); i++)
        {
            // Create a new tab with on tab listener
            actionBar.addTab(actionBar.newTab().setText(mPagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction)
    {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction)
    {

        // On selecting a tab display the corresponding page
        int position = tab.getPosition();
        mViewPager.setCurrentItem(position);

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction)
    {
    }

    public ViewPager getViewPager()
    {
        return mViewPager;
    }

    public FragmentPagerAdapter getPagerAdapter()
    {
        return mPagerAdapter;
    }

    /**
     * Only stores the reference that getPagerAdapter returns; it does not call setAdapter on the
     * ViewPager.
     */
    public void setPagerAdapter(FragmentPagerAdapter pagerAdapter)
    {

        mPagerAdapter = pagerAdapter;

    }

    public int getTabsNumber()
    {
        return mTabsNumber;
    }

    public class TabsPagerAdapter extends FragmentPagerAdapter
    {

        public TabsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return mTabsFactory.getItem(position);
        }

        @Override
        public int getCount()
        {
            return getTabsNumber();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            if (position < getTabsNumber())
            {
                Locale l = Locale.getDefault();
                // Positions at or beyond the caption count return null instead of reading past the
                // array.
                return mActivity.getString(mTabCaptionIds[position]).toUpperCase(l);
            }

            return null;

        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            super.setPrimaryItem(container, position, object);
        }

    }

    public Fragment getCurrentFragment()
    {
        // FragmentPagerAdapter tags each fragment it adds as android:switcher: plus the container
        // view id and the item id, which defaults to the position. This call rebuilds that tag for
        // the current page and returns null if that page's fragment has not been added yet.
        return mActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + mPagerId + ":" + mViewPager.getCurrentItem());
    }

}
