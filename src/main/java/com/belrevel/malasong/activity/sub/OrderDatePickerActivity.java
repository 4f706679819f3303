/*
 * Shows a date picker that cannot go before the current day. On confirmation it returns the chosen
 * date as a yyyy-MM-dd string under DATE with RESULT_OK, then closes with a slide-back animation.
 */
package com.belrevel.malasong.activity.sub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.belrevel.malasong.R;

import java.util.Locale;

/**
 * 选择配送日期, 以"yyyy-MM-dd"返回在DATE中
 */
public class OrderDatePickerActivity extends Activity {
    private DatePicker dp_order_date;
    private Button btn_date_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_date_picker);

        dp_order_date = (DatePicker) findViewById(R.id.dp_order_date);
        // 不能预约今天以前的日期
        dp_order_date.setMinDate(System.currentTimeMillis() - 1000);
        btn_date_ok = (Button) findViewById(R.id.btn_date_ok);
        btn_date_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months count from 0, hence the +1: month index 2 and day 5 make the
                // string end in -03-05, since %02d pads both parts to two digits.
                String date = String.format(Locale.US, "%d-%02d-%02d", dp_order_date.getYear(),
                        dp_order_date.getMonth() + 1, dp_order_date.getDayOfMonth());
                Intent intent = new Intent();
                intent.putExtra("DATE", date);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }
}
