/*
 * Home tab with a single button that starts ordering right away through BeginOrderActivity.
 */
package com.belrevel.malasong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrevel.malasong.R;
import com.belrevel.malasong.activity.sub.BeginOrderActivity;

/**
 * 立即订餐
 */
public class HomeFragment extends Fragment {
    private View parentView;
    private Button btn_order_now;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_home, container, false);
        btn_order_now = (Button) parentView.findViewById(R.id.btn_order_now);
        btn_order_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 立即订餐不带预约的时间和地址
                ReservationOrderFragment.TIME = "";
                // OrderActivity reads these statics: an empty TIME makes it use the current time
                // and a null AM leaves the address unset, so an earlier reservation's values do
                // not carry over.
                ReservationOrderFragment.AM = null;
                Intent intent = new Intent(getActivity(), BeginOrderActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        return parentView;
    }
}
