/*
 * Displays the location layout and adds no logic of its own beyond what BaseActivity's onCreate
 * does.
 */
package com.belrevel.malasong.activity;

import android.os.Bundle;

import com.belrevel.malasong.R;
import com.belrevel.malasong.base.BaseActivity;

public class LocationActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);
    }
}
