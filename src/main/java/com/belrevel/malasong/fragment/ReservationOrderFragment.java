/*
 * Collects a delivery date, a time and a receiver address for a reservation, then hands them to
 * BeginOrderActivity through the static fields TIME and AM. The date comes back from
 * OrderDatePickerActivity (request 10) and the address from RecieverAddressActivity (request 1)
 * through onActivityResult. The chosen address is kept as the tag of the address container. Once a
 * date is set, tapping the time text opens a dialog with hour and minute wheels; their listeners
 * build time_ and write "date time" into the same text. The order button checks the date, then the
 * time, then the address, and shows a toast for the first one missing.
 */
package com.belrevel.malasong.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevel.malasong.R;
import com.belrevel.malasong.activity.sub.BeginOrderActivity;
import com.belrevel.malasong.activity.sub.OrderDatePickerActivity;
import com.belrevel.malasong.activity.sub.RecieverAddressActivity;
import com.belrevel.malasong.dialog.LoadingDialog;
import com.belrevel.malasong.model.AddressModel;
import com.belrevel.malasong.utils.NetUtil;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 预订
 */
public class ReservationOrderFragment extends Fragment {
    private TextView tv_send_befor_time;
    private View parentView;

    /**
     * Static, so one value is shared by every instance. It is written just before
     * BeginOrderActivity starts, as date_, a space and HH:mm.
     */
    public static  String TIME =  "";
    /**
     * The last address submitted with an order; it stays set after that screen has started.
     */
    public  static AddressModel AM = null;

    private LinearLayout ll_recvier_info_container;
    private TextView tv_address_name;
    private TextView tv_address_info;
    private TextView tv_address_phonenum;
    private Button btn_begin_order;
    private LoadingDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  @Nullable Bundle savedInstanceState) {
        loadingDialog = new LoadingDialog();
        parentView = inflater.inflate(R.layout.order_reservation,container,false);

        // 获取控件
        setupView();
        return parentView;
    }

    /**
     * Set when the hour or minute wheel moves; null until then, and ordering stays blocked.
     */
    private String time_ = null;
    //时间
    private String h_ = null;
    /**
     * h_ and m_ hold the last picks as zero-padded strings and survive across dialogs, so a new
     * dialog combines them with fresh wheel moves.
     */
    private String m_ = null;

    /**
     * Set only by the date picker's result. Once set, tapping the time text opens the wheels
     * instead of the picker, so the date cannot be picked again from this screen.
     */
    private String date_ = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // The address screen returns an AddressModel under "ADDRESS". A cancelled or empty
            // return fails the check above and keeps the previous address.
            Bundle bundle = data.getExtras();
            AddressModel address = (AddressModel)bundle.getSerializable("ADDRESS");
            tv_address_name.setText(address.getInfo_name());
            // The area and the building field are joined with a single space.
            tv_address_info.setText(address.getInfo_area() + " " + address.getInfo_louhao1());
            tv_address_phonenum.setText(address.getInfo_mobile());
            // The tag doubles as the "address chosen" flag that the order button checks.
            ll_recvier_info_container.setTag(address);
        }


        // An exception while reading the date is only printed, and date_ keeps its old value.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                String date = data.getStringExtra("DATE");
                tv_send_befor_time.setText(date);
                date_ = date;
            }catch (Exception e)
            {
                System.out.println(e.toString());
            }
        }

    }

    /**
     * 控件初始化
     */
    private void setupView() {

        tv_send_befor_time = (TextView) parentView.findViewById(R.id.tv_send_befor_time);
        tv_send_befor_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date must come first; only after it is set does this tap open the time
                // wheels.
                if (date_ == null)
                {
                    Intent intent = new Intent(getActivity(), OrderDatePickerActivity.class);
                    startActivityForResult(intent, 10);
                    getActivity().overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                }else {
                    setUpSendTime();
                }
            }
        });
        ll_recvier_info_container = (LinearLayout) parentView.findViewById(R.id.ll_recvier_info_container);
        ll_recvier_info_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),RecieverAddressActivity.class);
                // Request code 1 routes the result to the address branch of onActivityResult.
                startActivityForResult(intent,1);
                getActivity().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        tv_address_name = (TextView) parentView.findViewById(R.id.tv_address_name);
        tv_address_info = (TextView) parentView.findViewById(R.id.tv_address_info);
        tv_address_phonenum = (TextView) parentView.findViewById(R.id.tv_address_phonenum);
        btn_begin_order = (Button) parentView.findViewById(R.id.btn_begin_order);
        btn_begin_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in the order date, time, address; only the first missing one is
                // reported.
                if (date_ == null)
                {
                    NetUtil.showToastMsg(getActivity(), "请选择配送日期");
                    return;
                }
                if (time_ == null)
                {
                    NetUtil.showToastMsg(getActivity(), "请选择配送时间");
                    return;
                }

                if(ll_recvier_info_container.getTag() == null) {
                    NetUtil.showToastMsg(getActivity(),"请选择配送地址");
                } else {
                    Intent intent = new Intent(getActivity(), BeginOrderActivity.class);
                    // For example, a wheel time of "09:30" makes TIME the chosen date string
                    // followed by " 09:30".
                    TIME = date_ + " " + time_;
                    AM  = (AddressModel)ll_recvier_info_container.getTag();
                    getActivity().startActivity(intent);
                }
            }
        });

    }


    /**
     * Replaced by getTimeHArray and getTimeMArray each time the dialog is built. The wheel
     * listeners index them by wheel position: 0–23 for hours and 0–59 for minutes.
     */
    String[] h = new String[24];
    String[] m = new String[60];


    private void setUpSendTime() {
        try {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View layout = inflater.inflate(R.layout.dialog_time_wheel_select_1, (ViewGroup)(getActivity().findViewById(R.id.dialog)));


            WheelView wv_time_h = (WheelView)layout.findViewById(R.id.wv_time_h);
            // getTimeHArray also reassigns h, so the listener's h[newValue] reads the same strings
            // the wheel shows.
            ArrayWheelAdapter<String> hourAdapter = new ArrayWheelAdapter<>(getActivity(), getTimeHArray());
            hourAdapter.setItemResource(R.layout.time_select_item);
            hourAdapter.setItemTextResource(R.id.text);
            hourAdapter.setEmptyItemResource(R.layout.time_select_item);
            wv_time_h.setViewAdapter(hourAdapter);

            wv_time_h.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // For example, newValue 9 gives "09", and with the minute wheel never moved
                    // time_ becomes "09:00".
                    h_ = h[newValue];
                    // minute wheel untouched means "00"
                    time_ = h_ + ":" + (m_ == null ? "00" : m_);
                    tv_send_befor_time.setText(date_ + " " + time_);

                }
            });



            WheelView wv_time_m = (WheelView)layout.findViewById(R.id.wv_time_m);
            ArrayWheelAdapter<String> minuteAdapter = new ArrayWheelAdapter<>(getActivity(), getTimeMArray());
            minuteAdapter.setItemResource(R.layout.time_select_item);
            minuteAdapter.setItemTextResource(R.id.text);
            minuteAdapter.setEmptyItemResource(R.layout.time_select_item);
            wv_time_m.setViewAdapter(minuteAdapter);

            wv_time_m.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // For example, newValue 5 gives "05", and with the hour wheel never moved
                    // time_ becomes "00:05".
                    m_ = m[newValue];
                    // hour wheel untouched means the first entry "00"
                    time_ =  (h_ == null ? "00" : h_) + ":" + m_;
                    tv_send_befor_time.setText(date_ + " " + time_);
                }
            });


            // Each tap builds a new dialog with fresh wheels. Nothing is read when the dialog
            // closes; the listeners have already written time_ and the text.
            new AlertDialog.Builder(getActivity())
                    .setTitle("")
                    .setView(layout)
                    .show();

        }catch (Exception e)
        {
            System.out.println(e.toString());
        }
    }

    /**
     * Produces "00" to "23": "00" for 0, a leading zero for 1–9 (such as "07"), and plain digits
     * from 10 up.
     */
    private String[] getTimeHArray() {
        h = new String[24];
        for (int i = 0; i < 24; i++) {
            if (i == 0)
            {
                h[i] = "00";
            }else if (i < 10)
            {
                h[i] = "0" + i;
            }else
            {
                h[i] = String.valueOf(i);
            }
        }
        return h;
    }

    /**
     * Produces "00" to "59", with a leading zero below 10, such as "05".
     */
    private String[] getTimeMArray() {
        m = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i < 10)
            {
                m[i] = "0" + i;
            }else
            {
                m[i] = String.valueOf(i);
            }
        }
        return m;
    }
}
