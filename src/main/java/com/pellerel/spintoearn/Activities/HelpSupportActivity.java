/*
 * Builds a help and support screen with a header, the stored balance and a two-tab pager labelled
 * Query and Answer. onCreate binds the views and then calls FirstLoad, which shows the balance and
 * wires the notification icon to open NotificationActivity. FirstLoad also wires the back icon to
 * act as Back and creates the tabs. The tab strip and the pager are kept in step in both
 * directions. Page swipes update the selected tab through TabLayoutOnPageChangeListener, and tab
 * taps move the pager.
 */
package com.pellerel.spintoearn.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.spintoearn.R;
import com.pellerel.spintoearn.services.GetServices;
import com.pellerel.spintoearn.services.SaveData;

public class HelpSupportActivity extends AppCompatActivity
{
    Context context;
    ImageView img_icon,img_notification;
    TextView txt_balance,txt_header;
    TabLayout tabLayout;
    ViewPager viewPager;
    TabPagerAdapter adapter;

    /**
     * Static, so the labels are shared by every instance of the screen and are replaced each time
     * FirstLoad runs.
     */
    public static String TabName[];

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_support);

        context=HelpSupportActivity.this;

        img_icon=findViewById(R.id.img_icon);
        img_notification=findViewById(R.id.img_notification);
        tabLayout=findViewById(R.id.tabLayout);
        txt_balance=findViewById(R.id.txt_balance);
        txt_header=findViewById(R.id.txt_header);
        viewPager=findViewById(R.id.viewPager);

        // FirstLoad reads every view bound above, so it must run after all the findViewById calls.
        FirstLoad();
    }

    public void FirstLoad()
    {
        txt_balance.setText(SaveData.getBalance(context));

        img_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetServices.NewIntent(context,NotificationActivity.class);
            }
        });

        txt_header.setText(getResources().getString(R.string.stHelpSupport));

        img_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // Each label becomes one tab and, through getTabCount, one pager page, so these two labels
        // give two pages.
        TabName=new String[]{"Query","Answer"};

        for (String s : TabName)
        {
            tabLayout.addTab(tabLayout.newTab().setText(s));
        }

        // Each tab gets its own TextView so the bold custom font and centred gravity can apply.
        // The text is copied from the tabs added in the loop above, so this loop must come after
        // it.
        for(int i=0;i<tabLayout.getTabCount();i++)
        {
            TextView textView = new TextView(context);
            textView.setText(tabLayout.getTabAt(i).getText());
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(GetServices.CustomBoldFont(context));
            textView.setTextAppearance(context, R.style.TextAppearance_AppCompat_Medium);
            tabLayout.getTabAt(i).setCustomView(textView);
        }

        // The page count is fixed here from the tab count, so tabs added later would not add
        // pages.
        adapter = new  TabPagerAdapter(getSupportFragmentManager(),tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Tab taps drive the pager here, and the page-change listener added above drives
                // the tabs from swipes.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
    }



    public class TabPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Number of pages the pager reports, fixed when the adapter is built.
         */
        int tabCount;

        public TabPagerAdapter(FragmentManager fm, int tabCount)
        {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position)
        {
            return null;
        }

        @Override
        public int getCount()
        {
            return tabCount;
        }
    }

}
