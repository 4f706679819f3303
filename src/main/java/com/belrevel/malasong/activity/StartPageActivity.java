/*
 * Launch screen that shows a layout for two seconds, then opens GuidActivity on the first run or
 * MainActivity after that, and closes itself. The choice rests on first_show in the
 * "malasong_user" preferences, which the guide branch sets to "1".
 */
package com.belrevel.malasong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.belrevel.malasong.R;

/**
 * 
 * <ul>
 * StartPageActivity 欢迎页
 * </ul>
 * 
 * 
 */
public class StartPageActivity extends Activity {

    private SharedPreferences sp;
    /**
     * Created along with the activity, so the delayed runnable runs on the thread that built this
     * screen.
     */
    private Handler handler = new Handler();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        sp = getSharedPreferences("malasong_user", Context.MODE_PRIVATE);
		setContentView(R.layout.load_activity);
		delayLaunch();

	}

	/**
	 * 延时加载
	 */
	private void delayLaunch() {
		handler.postDelayed(new Runnable() {
			public void run() {
                // A missing or empty first_show counts as "0", so the first launch parses to 0 and
                // takes the guide branch; "1" parses to 1 and leads to the main screen.
                String fistShow = sp.getString("first_show", "");
                if(fistShow == null || fistShow.equals("") || fistShow.length() <= 0){
                    fistShow ="0";
                }
                boolean guideShown = Integer.parseInt( fistShow ) > 0;
                if (guideShown){
                    Intent mainIntent = new Intent(StartPageActivity.this,
                            MainActivity.class);
                    StartPageActivity.this.startActivity(mainIntent);
                    StartPageActivity.this.finish();
                    StartPageActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    Intent mainIntent = new Intent(StartPageActivity.this,
                            GuidActivity.class);
                    StartPageActivity.this.startActivity(mainIntent);
                    // The flag is written only on this branch, so later launches skip the guide
                    // until the preferences are cleared.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("first_show", "1");
                    editor.commit();
                    StartPageActivity.this.finish();
                    StartPageActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending runnable when the screen is left within the two seconds, so no
		// activity is started afterwards.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
