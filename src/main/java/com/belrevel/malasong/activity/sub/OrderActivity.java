/*
 * Builds the order-confirmation screen from the local cart table and submits it to the server.
 * onCreate loads the cart rows with a positive count into shopCarModelList, which the list
 * adapter, the price total and submitOrder all read; the shop name, delivery fee and shop id come
 * from the first of those rows. Address and delivery time start from the static values
 * ReservationOrderFragment holds, and the address can be replaced by the result of
 * RecieverAddressActivity. submitOrder needs both a stored user id and an address. A success code
 * from the server clears the cart, broadcasts a fragment change and closes the screen.
 */
package com.belrevel.malasong.activity.sub;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belrevel.malasong.R;
import com.belrevel.malasong.base.BaseActivity;
import com.belrevel.malasong.dialog.LoadingDialog;
import com.belrevel.malasong.fragment.ReservationOrderFragment;
import com.belrevel.malasong.manager.HttpDataManager;
import com.belrevel.malasong.model.AddressModel;
import com.belrevel.malasong.model.MenuOrderResponseMsgModel;
import com.belrevel.malasong.model.ShopCarModel;
import com.belrevel.malasong.utils.NetUtil;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单: 购物车中的菜品、收货地址和配送时间, 提交后订单为未支付
 */
public class OrderActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches to recognise the address picker's answer.
     */
    private static final int REQUEST_ADDRESS = 1;

    private ImageView iv_title_bar_back;
    private ListView lv_order_menu;
    private TextView tv_shop_name;
    private TextView tv_add_price;
    private TextView tv_total_price;
    private TextView tv_order_address;
    private TextView tv_order_time;
    private Button btn_submit_order;
    private LoadingDialog loadingDialog = new LoadingDialog();
    private SharedPreferences sp;
    private Dao<ShopCarModel, Integer> shopCarDao;
    /**
     * Filled once in onCreate and not reloaded afterwards, so cart edits made elsewhere while this
     * screen is open do not show up here.
     */
    private List<ShopCarModel> shopCarModelList = new ArrayList<ShopCarModel>();
    /**
     * Stays null until showAddress runs; submitOrder refuses to send while it is null.
     */
    private AddressModel address;
    /**
     * Sent as order_time; when generated here it has the form yyyy-MM-dd HH:mm, and a reservation
     * time is passed through as given.
     */
    private String orderTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        sp = getSharedPreferences("malasong_user", MODE_PRIVATE);

        // 份数为0的菜品不下单
        try {
            // getHelper relies on super.onCreate having run, which is why this query follows that
            // call. On a database error the list stays empty and the screen shows no dishes.
            shopCarDao = getHelper().getShopCarDao();
            for (ShopCarModel scm : shopCarDao.queryForAll()) {
                // For example, rows with counts 2, 0 and 1 leave two dishes for the order.
                if (scm.getBuy_count() > 0) {
                    shopCarModelList.add(scm);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        iv_title_bar_back = (ImageView) findViewById(R.id.iv_title_bar_back);
        iv_title_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        lv_order_menu = (ListView) findViewById(R.id.lv_order_menu);
        lv_order_menu.setAdapter(new OrderMenuAdapter());

        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_add_price = (TextView) findViewById(R.id.tv_add_price);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        // 商家和配送费取第一道菜品的
        if (shopCarModelList.size() > 0) {
            tv_shop_name.setText(shopCarModelList.get(0).getShop_name());
            tv_add_price.setText(shopCarModelList.get(0).getShop_addprice() + "元");
        }
        // The total text comes from ShopCarActivity.foodPrice applied to the same filtered rows,
        // so zero-count rows are not passed to it.
        tv_total_price.setText(ShopCarActivity.foodPrice(shopCarModelList));

        // 预约订餐时带入预约的地址和时间, 否则现在送
        tv_order_address = (TextView) findViewById(R.id.tv_order_address);
        findViewById(R.id.ll_order_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderActivity.this, RecieverAddressActivity.class);
                startActivityForResult(intent, REQUEST_ADDRESS);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        // AM is non-null only when the reservation path set it; HomeFragment clears it for
        // ordering now, and the address must then be picked by hand.
        if (ReservationOrderFragment.AM != null) {
            showAddress(ReservationOrderFragment.AM);
        }
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        // An empty or null TIME means deliver now: the current device time is formatted to the
        // minute, and Locale.US keeps the digits ASCII.
        if (TextUtils.isEmpty(ReservationOrderFragment.TIME)) {
            orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        } else {
            orderTime = ReservationOrderFragment.TIME;
        }
        tv_order_time.setText(orderTime);

        btn_submit_order = (Button) findViewById(R.id.btn_submit_order);
        btn_submit_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
    }

    /**
     * Keeps the chosen address for submitOrder and shows name and mobile on the first line, with
     * area and building on the second.
     */
    private void showAddress(AddressModel am) {
        address = am;
        tv_order_address.setText(am.getInfo_name() + " " + am.getInfo_mobile() + "\n"
                + am.getInfo_area() + " " + am.getInfo_louhao1());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carrying data from the address request changes the address; a
        // cancelled picker keeps the previous one.
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {
            showAddress((AddressModel) data.getExtras().getSerializable("ADDRESS"));
        }
    }

    /**
     * 提交订单: 菜品以"菜品id:份数"逗号分隔
     */
    private void submitOrder() {
        // An empty user_id in the malasong_user preferences is treated as not logged in.
        String uid = sp.getString("user_id", "");
        if (uid.equals("")) {
            NetUtil.showToastMsg(this, "请登录");
            return;
        }
        if (address == null) {
            NetUtil.showToastMsg(this, "请选择收货地址");
            return;
        }
        // Builds the menus parameter: menu 12 twice and menu 15 once give 12:2,15:1, with a comma
        // before every entry but the first.
        StringBuilder menus = new StringBuilder();
        for (ShopCarModel scm : shopCarModelList) {
            if (menus.length() > 0) {
                menus.append(",");
            }
            menus.append(scm.getMenu_id()).append(":").append(scm.getBuy_count());
        }
        // All dishes are sent under the first row's shop id; an empty cart sends an empty shop id
        // and an empty menus string.
        String shopId = shopCarModelList.size() > 0 ? shopCarModelList.get(0).getShop_id() : "";

        // The dialog is dismissed on every exit path: the server answer, a network error, or the
        // encoding exception thrown before the request is queued.
        loadingDialog.show(this);
        try {
            HttpDataManager.addOrder(uid, shopId, menus.toString(), address.getInfo_id(), orderTime,
                    "addOrder", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject responseJsonObject) {
                            loadingDialog.dismiss();
                            try {
                                // Only code "1" counts as success, and any other code shows the
                                // server's msg text. A reply lacking code or msg ends in the
                                // JSONException branch with the dialog already closed.
                                if ("1".equals(responseJsonObject.getString("code"))) {
                                    // The whole reply is parsed again with Gson so that orderSent
                                    // can read the order number from msg.
                                    MenuOrderResponseMsgModel morm = new Gson().fromJson(
                                            responseJsonObject.toString(), MenuOrderResponseMsgModel.class);
                                    orderSent(morm);
                                } else {
                                    NetUtil.showToastMsg(OrderActivity.this, responseJsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            loadingDialog.dismiss();
                            NetUtil.showToastMsg(OrderActivity.this, "网络错误");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            loadingDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * 下单成功: 清空购物车, 通知主页面显示我的订单
     */
    private void orderSent(MenuOrderResponseMsgModel morm) {
        try {
            // Deletes every cart row, including the zero-count ones that were left out of the
            // order.
            shopCarDao.delete(shopCarDao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        NetUtil.showToastMsg(this, "下单成功, 订单号" + morm.getMsg().getOrder());
        sendBroadcast(new Intent("android.intent.action.CHANGE_FRAGMENT"));
        finish();
    }

    /** Rows as OrderDetailActivity shows an order's dishes, with its ViewHolder. */
    class OrderMenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shopCarModelList.size();
        }

        @Override
        public Object getItem(int position) {
            return shopCarModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows carry their holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            OrderDetailActivity.ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(OrderActivity.this).inflate(R.layout.order_menu_list_item, null);
                holder = new OrderDetailActivity.ViewHolder();
                holder.tv_menu_name = (TextView) convertView.findViewById(R.id.tv_menu_name);
                holder.tv_menu_price = (TextView) convertView.findViewById(R.id.tv_menu_price);
                holder.tv_buy_num = (TextView) convertView.findViewById(R.id.tv_buy_num);
                convertView.setTag(holder);
            } else {
                holder = (OrderDetailActivity.ViewHolder) convertView.getTag();
            }
            ShopCarModel scm = shopCarModelList.get(position);
            holder.tv_menu_name.setText(scm.getMenu_title());
            holder.tv_menu_price.setText(scm.getMenu_price());
            // Appending to an empty string turns the int count into text; passing the int itself
            // would be taken as a string resource id.
            holder.tv_buy_num.setText(scm.getBuy_count() + "");
            return convertView;
        }
    }
}
