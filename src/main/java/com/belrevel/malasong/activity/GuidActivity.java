/*
 * Shows a paged guide by handing GuideAdapter an ordered list of four layout resource IDs and
 * setting that adapter on the pager found in activity_guid.
 */
package com.belrevel.malasong.activity;

import android.os.Bundle;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.belrevel.malasong.R;
import com.belrevel.malasong.adapter.GuideAdapter;
import com.belrevel.malasong.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuidActivity extends BaseActivity {
    private AutoScrollViewPager autoScrollViewPager;
    private List<Integer> viewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guid);
        autoScrollViewPager=(AutoScrollViewPager) findViewById(R.id.pager);

        // The list holds layout IDs, not inflated views, and the order added here is the page
        // order, so activity_guid0 is the first page.
        viewList=new ArrayList<Integer>();
        viewList.add(R.layout.activity_guid0);
        viewList.add(R.layout.activity_guid1);
        viewList.add(R.layout.activity_guid2);
        viewList.add(R.layout.activity_guid3);

        autoScrollViewPager.setAdapter(new GuideAdapter(this,viewList));
    }
}
