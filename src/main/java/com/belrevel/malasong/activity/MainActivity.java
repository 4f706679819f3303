/*
 * Hosts the main screen: a ResideMenu side menu whose items swap fragments into main_fragment and
 * retitle the bar. Login state lives in the "malasong_user" preferences. The menu header shows
 * either the login and register buttons or the stored user name, and tapping the name opens a
 * logout confirmation. Logging in runs LoginActivity for a result, and onActivityResult saves and
 * displays the returned model. Two broadcast receivers, registered in onCreate and removed in
 * onDestroy, let other code switch to the order list or refresh the header after a login, and
 * every touch is routed through the menu first.
 */
package com.belrevel.malasong.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevel.malasong.R;
import com.belrevel.malasong.fragment.HomeFragment;
import com.belrevel.malasong.fragment.OrderFragment;
import com.belrevel.malasong.fragment.ReservationOrderFragment;
import com.belrevel.malasong.manager.ScreenManager;
import com.belrevel.malasong.model.UserLoginResponseModel;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * onActivityResult treats only results carrying this request code as login outcomes.
     */
    public static int REQUEST_CODE_LOGIN=2;
    private ResideMenu resideMenu;
    private ResideMenuItem itemOrder;
    private ResideMenuItem itemMaOrder;
    /**
     * Both receivers are held so onDestroy can unregister the same instances that initBroast
     * registered.
     */
    private ChangeFragmentReceiver receiver;
    private LoginSuccesssReceiver loginSuccesssReceiver;
    private ResideMenuItem itemReservation;
    private ResideMenuItem itemFriends;
    private ResideMenuItem itemGift;
    private Button btn_logn;
    private Button btn_register;
    private TextView tv_user_name;
    /**
     * Must be assigned before setUpMenu runs, because updateLoginInfo reads it while the header is
     * being built.
     */
    private SharedPreferences sp;
    private TextView tv_title;

    /**
     * Set on the name view only while a user is logged in. Confirming the dialog calls loginOut,
     * and cancelling just dismisses it.
     */
    private View.OnClickListener loginOutListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder build=new AlertDialog.Builder(MainActivity.this);
            build.setIcon(R.drawable.ic_launcher);
            build.setMessage("确定退出登录吗?");
            build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loginOut();
                }
            });
            build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            build.show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registers this activity with ScreenManager, whose stack ChangeFragmentReceiver later
        // trims with popAllActivityExceptOne.
        ScreenManager.getScreenManager().pushActivity(this);
        sp=getSharedPreferences("malasong_user", MODE_PRIVATE);
        // The order matters: setUpMenu reads sp, and changeFragment calls resideMenu, which exists
        // only after setUpMenu.
        setUpMenu();
        changeFragment(new HomeFragment());
        // tv_title is used only when a menu item is clicked, so the first title shown is whatever
        // the layout sets.
        setInitView();
        initBroast();
    }

    private void setInitView(){
        tv_title=(TextView)findViewById(R.id.tv_title);
    }

    /**
     * Senders must use exactly these action strings to reach the two receivers. Because the
     * receivers are registered at runtime, they only fire between onCreate and onDestroy.
     */
    private void initBroast(){
        receiver=new ChangeFragmentReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("android.intent.action.CHANGE_FRAGMENT");
        registerReceiver(receiver,filter);

        loginSuccesssReceiver=new LoginSuccesssReceiver();
        IntentFilter filter1=new IntentFilter();
        filter1.addAction("android.intent.action.LOGIN_SUCCESS_ACTION");
        registerReceiver(loginSuccesssReceiver,filter1);
    }

    private void setUpMenu() {

        resideMenu = new ResideMenu(this);
        // Inflated without a parent and later inserted at index 0 of the left menu layout, so it
        // sits above the menu items added below.
        View left_menu_header = LayoutInflater.from(this).inflate(R.layout.left_menu_header, null);
        btn_logn=(Button)left_menu_header.findViewById(R.id.btn_logn);
        tv_user_name=(TextView)left_menu_header.findViewById(R.id.tv_user_name);
        btn_logn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this,LoginActivity.class);
                startActivityForResult(intent, REQUEST_CODE_LOGIN);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });
        btn_register=(Button)left_menu_header.findViewById(R.id.btn_register);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this, RegisterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        // Runs while the header is built, so a user name stored in an earlier session shows as
        // soon as the menu appears.
        updateLoginInfo();

        resideMenu.getLayoutLeftMenu().addView(left_menu_header, 0);

         resideMenu.setBackground(R.drawable.m_bg);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        // Shrinks the main content to 60 percent of its size while the menu is open.
        resideMenu.setScaleValue(0.6f);

        itemOrder = new ResideMenuItem(this, R.drawable.menu_order,  getResources().getString(R.string.menu_order));
        itemMaOrder= new ResideMenuItem(this, R.drawable.menu_ma_order,  getResources().getString(R.string.menu_ma_order));
        itemReservation=new ResideMenuItem(this,R.drawable.menu_reservation,getResources().getString(R.string.menu_reservation));
        itemGift=new ResideMenuItem(this,R.drawable.menu_gift,getResources().getString(R.string.menu_gift));
        itemFriends=new ResideMenuItem(this,R.drawable.menu_friends,getResources().getString(R.string.menu_friends));

        itemOrder.setOnClickListener(this);
        itemMaOrder.setOnClickListener(this);
        itemReservation.setOnClickListener(this);
        itemGift.setOnClickListener(this);
        itemFriends.setOnClickListener(this);

        // Items appear in the order they are added, and all of them go to the left menu.
        resideMenu.addMenuItem(itemOrder, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemMaOrder,ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemReservation,ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemGift, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemFriends, ResideMenu.DIRECTION_LEFT);
        // disable swipe gesture for the right menu
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

        // The title bar's left icon opens the same left menu that a swipe opens.
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });
    }

    /**
     * A stored name is shown in place of the login and register buttons; with none they stay.
     */
    private void updateLoginInfo(){
        // The empty default makes a missing key behave like a logged-out user. This method only
        // switches to the logged-in look; loginOut does the reverse.
        String user_name=sp.getString("user_name","");
        if (!TextUtils.isEmpty(user_name)){
            tv_user_name.setText(user_name);
            tv_user_name.setOnClickListener(loginOutListener);
            tv_user_name.setVisibility(View.VISIBLE);
            btn_logn.setVisibility(View.GONE);
            btn_register.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // Menu items are matched by identity against the fields set in setUpMenu. The first three
        // close the menu and replace the fragment with a new instance each time, even when that
        // screen is already showing.
        if (v == itemOrder){
            resideMenu.closeMenu();
            changeFragment(new HomeFragment());
            tv_title.setText(getResources().getString(R.string.menu_order));
        }
        else if (v == itemMaOrder){
            resideMenu.closeMenu();
            tv_title.setText(getResources().getString(R.string.menu_ma_order));
            changeFragment(new OrderFragment());
        }
        else if (v == itemReservation){
            resideMenu.closeMenu();
            changeFragment(new ReservationOrderFragment());
            tv_title.setText(getResources().getString(R.string.menu_reservation));
        }
        else if (v==itemFriends){
            tv_title.setText(getResources().getString(R.string.menu_friends));
        }
        else if (v==itemGift){
            tv_title.setText(getResources().getString(R.string.menu_gift));
        }
    }

    private void changeFragment(Fragment targetFragment){
        // Clears views the outgoing fragment may have excluded from menu swipes before swapping
        // fragments.
        resideMenu.clearIgnoredViewList();
        // Replaces whatever is in main_fragment under the tag "fragment". commitAllowingStateLoss
        // lets this run after the state is saved, for example from a broadcast while in the
        // background, but the change can be lost if the activity is recreated.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();
    }

    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
        }

        @Override
        public void closeMenu() {
        }
    };

    /**
     * Gives other classes access to the menu instance created in setUpMenu.
     */
    public ResideMenu getResideMenu(){
        return resideMenu;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the menu first so its swipe gesture can be detected over any child
        // view. The menu's return value is what the activity reports.
        return resideMenu.dispatchTouchEvent(ev);
    }


    public class ChangeFragmentReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Asks ScreenManager to close every tracked activity except this class, then shows the
            // order list.
            ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
            changeFragment(new OrderFragment());

        }
    }

    public class LoginSuccesssReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the stored name. Because updateLoginInfo never hides the name view, this
            // can only move the header toward the logged-in look.
            updateLoginInfo();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A successful login returns the model under "loginResponse". A cancelled login returns
        // early without calling super, and every other request code falls through to super.
        if(requestCode==REQUEST_CODE_LOGIN && resultCode == RESULT_OK){
            Bundle bundle=intent.getExtras();
            UserLoginResponseModel loginResponse=(UserLoginResponseModel)bundle.getSerializable("loginResponse");
            updateLoginRegion(loginResponse);
        }else if(requestCode==REQUEST_CODE_LOGIN && resultCode==RESULT_CANCELED){
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Stores three user fields from the model's msg part, then switches the header to the
     * logged-in look the same way updateLoginInfo does, and closes the menu.
     */
    public void updateLoginRegion(UserLoginResponseModel loginResponse){
        SharedPreferences.Editor spe=sp.edit();
        spe.putString("user_id",loginResponse.getMsg().getUser_id());
        spe.putString("user_mobile",loginResponse.getMsg().getUser_mobile());
        spe.putString("user_name",loginResponse.getMsg().getUser_name());
        // commit writes synchronously, so a later updateLoginInfo call in this process reads the
        // new name.
        spe.commit();

        tv_user_name.setText(loginResponse.getMsg().getUser_name());
        tv_user_name.setVisibility(View.VISIBLE);
        btn_logn.setVisibility(View.GONE);
        btn_register.setVisibility(View.GONE);
        resideMenu.closeMenu();
        tv_user_name.setOnClickListener(loginOutListener);
    }

    public void loginOut(){
        SharedPreferences.Editor editor=sp.edit();
        // Removing the keys instead of writing empty strings makes later getString calls fall back
        // to their "" default, which updateLoginInfo treats as logged out.
        editor.remove("user_id");
        editor.remove("user_mobile");
        editor.remove("user_name");
        editor.commit();
        tv_user_name.setText("");
        // Clearing the listener stops the hidden name view from reopening the logout dialog.
        tv_user_name.setOnClickListener(null);
        tv_user_name.setVisibility(View.GONE);
        btn_logn.setVisibility(View.VISIBLE);
        btn_register.setVisibility(View.VISIBLE);
        // Requests a redraw of the menu after its header views changed visibility.
        resideMenu.invalidate();
    }

    @Override
    protected void onDestroy() {
        // Both receivers are removed here, matching initBroast; Android reports a receiver left
        // registered when an activity is destroyed as leaked.
        unregisterReceiver(receiver);
        unregisterReceiver(loginSuccesssReceiver);
        super.onDestroy();
    }
}
