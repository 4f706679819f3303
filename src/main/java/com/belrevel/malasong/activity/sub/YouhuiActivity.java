/*
 * Shows the activity_youhui layout and nothing more; it loads no data and handles no input.
 */
package com.belrevel.malasong.activity.sub;

import android.app.Activity;
import android.os.Bundle;

import com.belrevel.malasong.R;

/**
 * 有券页
 */
public class YouhuiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youhui);
    }

}
