/*
 * Pages a guide through a list of layout resources, one inflated view per page. The pager adds
 * each view in instantiateItem and removes it again in destroyItem. On the last page only, a
 * btn_begin button, if the layout has one, opens MainActivity and finishes the hosting activity.
 */
package com.belrevel.malasong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrevel.malasong.R;
import com.belrevel.malasong.activity.MainActivity;

import java.util.List;

/**
 * 引导页: 每个布局一页, 最后一页的按钮进入主页面
 */
public class GuideAdapter extends PagerAdapter {
    private Context context;
    private List<Integer> layoutIds;

    public GuideAdapter(Context context, List<Integer> layoutIds) {
        this.context = context;
        this.layoutIds = layoutIds;
    }

    @Override
    public int getCount() {
        return layoutIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(layoutIds.get(position), container, false);
        View btn_begin = view.findViewById(R.id.btn_begin);
        // With three layouts only position 2 gets the listener; a btn_begin on an earlier page
        // stays inert.
        if (position == getCount() - 1 && btn_begin != null) {
            btn_begin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, MainActivity.class));
                    // finish and the animation need an Activity, so only an Activity context is
                    // closed and animated after MainActivity starts.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
            });
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
