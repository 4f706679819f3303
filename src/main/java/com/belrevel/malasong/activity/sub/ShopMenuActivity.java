/*
 * Shows one shop's menu as two linked lists and turns the user's picks into cart rows. The shop
 * passed in the intent drives a menu request, and the response is grouped by group name into the
 * shared ShopMenuData. That data feeds the group list on the left and a per-group item adapter on
 * the right. Item adapters report count changes back through refreshFoodBuyData, which keeps
 * foodBuyStoreMap and the count and price labels current. The cart button checks the cart table
 * for rows of other shops, lets the user clear them, merges the picks into the table, resets the
 * menu and opens ShopCarActivity.
 */
package com.belrevel.malasong.activity.sub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.belrevel.malasong.R;
import com.belrevel.malasong.adapter.ShopMenuAdapter;
import com.belrevel.malasong.adapter.ShopSubMenuAdapter;
import com.belrevel.malasong.base.BaseActivity;
import com.belrevel.malasong.dialog.LoadingDialog;
import com.belrevel.malasong.listener.FoodBuyDataListener;
import com.belrevel.malasong.manager.HttpDataManager;
import com.belrevel.malasong.model.ShopCarModel;
import com.belrevel.malasong.model.ShopMenuResponseModel;
import com.belrevel.malasong.model.ShopMenuResponseMsgModel;
import com.belrevel.malasong.model.ShopModel;
import com.belrevel.malasong.utils.NetUtil;
import com.belrevel.malasong.widget.ShopMenuListView;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家菜单
 */

public class ShopMenuActivity extends BaseActivity implements
        FoodBuyDataListener {

    private ImageView iv_title_bar_back;
    private ShopMenuListView listView;
    private ShopMenuListView subListView;
    private ShopMenuAdapter myAdapter;
    /**
     * Single holder passed by reference to the group adapter and to every item adapter, so lists
     * filled in updateShopMenuData reach all of them after a notify.
     */
    private ShopMenuData shopMenuData = new ShopMenuData();
    /**
     * Parallel to groupMenuList: slot i caches the item adapter of group i, and null means not
     * built yet. updateShopMenuData adds one null per group, and storeFoodToShopCar resets every
     * slot to null.
     */
    private List<ShopSubMenuAdapter> shopSubMenuAdapterList = new ArrayList<ShopSubMenuAdapter>(
            0);
    private ShopSubMenuAdapter subAdapter;
    private LoadingDialog loadingDialog = new LoadingDialog();
    private TextView tv_shop_name;
    // 商家信息
    private ShopModel shopModel;
    
    // 刚点击过的条目
    private ImageView lastSelectImageView;
    
    private TextView tv_food_number;
    private TextView tv_food_price;
    private Button btn_shop_car;

    /**
     * Set in onCreate; checkShopCarData and storeFoodToShopCar read and write the cart table
     * through it.
     */
    private Dao<ShopCarModel, Integer> shopCarDao;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_menu);

        try {
            shopCarDao = getHelper().getShopCarDao();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        
        Intent intent = this.getIntent();
        if (intent != null) {
            // With no intent, shopModel stays null, so no menu request is sent and the title shows
            // an empty name.
            shopModel = (ShopModel) intent.getExtras().getSerializable(
                    "SHOP_MODEL");
        }

        // Only sends the request; the grouped data reaches the lists later through
        // updateShopMenuData, whose refresh reads listView and subListView, which are assigned
        // below.
        loadShopMenuData();

        listView = (ShopMenuListView) this.findViewById(R.id.listView);
        subListView = (ShopMenuListView) this.findViewById(R.id.subListView);
        // 加载listview mainMenus
        myAdapter = new ShopMenuAdapter(getApplicationContext(), shopMenuData);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // 左边点击后处理右边
                myAdapter.setSelectedPosition(position);
                // Redraws the left rows so the newly selected position shows.
                myAdapter.notifyDataSetInvalidated();
                
                // Reuses the cached adapter so counts chosen in that group survive switching
                // groups. On the first visit it builds one for groupMenuList[position] and caches
                // it at the same index, which relies on both lists having the same length.
                if (shopSubMenuAdapterList.get(position) != null) {
                    subAdapter = shopSubMenuAdapterList.get(position);
                } else {
                    subAdapter = new ShopSubMenuAdapter(
                            getApplicationContext(), shopMenuData,
                            shopMenuData.groupMenuList.get(position),
                            ShopMenuActivity.this);
                    shopSubMenuAdapterList.set(position, subAdapter);
                }

                // 刷新另外一个ListView
                subListView.setAdapter(subAdapter);
                // The listener is set again whenever the adapter changes; item taps only go to
                // shopSubMenuItemClick, while count changes come in through refreshFoodBuyData.
                subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        shopSubMenuItemClick(view);
                    }
                });
            }
        });

        iv_title_bar_back = (ImageView) findViewById(R.id.iv_title_bar_back);
        iv_title_bar_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                // Slide animation for going back; it follows finish() so that it applies to this
                // exit.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_food_number = (TextView) findViewById(R.id.tv_food_number);
        tv_food_price = (TextView) findViewById(R.id.tv_food_price);
        
        tv_shop_name.setText(shopModel == null ? "" : shopModel.getShop_name());

        // 购物车按钮
        btn_shop_car = (Button) findViewById(R.id.btn_shop_car);
        btn_shop_car.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                checkShopCarData();
            }
        });
    }

    private void shopSubMenuItemClick(View view) {
        // Restores the ic_orange image on lastSelectImageView if one is held; otherwise a tap
        // changes nothing.
        if (lastSelectImageView != null) {
            lastSelectImageView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_orange));
        }
    }

    private void loadShopMenuData() {
        // Without a shop, nothing is requested and no loading dialog appears.
        if (shopModel != null) {
            loadingDialog.show(this);
            HttpDataManager.shopMenus(shopModel.getShop_id(), "shopMenus",
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject responseJsonObject) {
                            // A response without code skips both branches but still reaches the
                            // dismiss below; code "1" with a null msg changes nothing.
                            if (!responseJsonObject.isNull("code")) {
                                try {
                                    if (responseJsonObject.getString("code").equals("1")) {
                                        if (!responseJsonObject.isNull("msg")) {
                                            // The whole response object, not just msg, is mapped,
                                            // because ShopMenuResponseMsgModel exposes the item
                                            // list through getMsg().
                                            Gson gson = new Gson();
                                            ShopMenuResponseMsgModel srsm = gson
                                                    .fromJson(
                                                            responseJsonObject.toString(),
                                                            new TypeToken<ShopMenuResponseMsgModel>() {
                                                            }.getType());
                                            updateShopMenuData(srsm);
                                        }
                                    } else {
                                        // Code出错,返回
                                        NetUtil.showToastMsg(
                                                ShopMenuActivity.this,
                                                responseJsonObject.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    // A JSONException is only logged; the dismiss after the try
                                    // still runs.
                                    e.printStackTrace();
                                }
                            }
                            // 隐藏进度
                            loadingDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Network errors only hide the dialog; the lists stay empty and no
                            // message is shown.
                            loadingDialog.dismiss();
                        }
                    });
        }
    }

    protected void updateShopMenuData(ShopMenuResponseMsgModel srsm) {
        // map serves as a set of distinct group names. Its keys, in HashMap order rather than
        // response order, become groupMenuList.
        Map<String, String> map = new HashMap<String, String>();
        List<ShopMenuResponseModel> smList = srsm.getMsg();
        for (ShopMenuResponseModel sm : smList) {
            String group_name = sm.getGroup_name();
            map.put(group_name, group_name);

            // Items are appended to any list already in groupMap, so one group collects all its
            // items. For A in g1, B in g2 and C in g1, groupMap ends as g1 to [A, C] and g2 to
            // [B], with two group names and two null adapter slots.
            List<ShopMenuResponseModel> storeList = this.shopMenuData.groupMap
                    .get(group_name);
            if (storeList == null) {
                storeList = new ArrayList<ShopMenuResponseModel>();
            }
            storeList.add(sm);
            this.shopMenuData.groupMap.put(group_name, storeList);
        }

        Set<String> keys = map.keySet();
        for (String key : keys) {
            this.shopMenuData.groupMenuList.add(key);

            // 先初始化为null,用来后面判断
            this.shopSubMenuAdapterList.add(null);
        }

        // The flat list keeps the response order; groupMap and groupMenuList are a grouped view of
        // the same items.
        this.shopMenuData.shopMenuList = srsm.getMsg();
        refreshShopMenuListViewAdapter();
    }

    /**
     * Hands the filled data to the left adapter, redraws it, then opens the first group.
     */
    private void refreshShopMenuListViewAdapter() {
        
        ((ShopMenuAdapter) this.listView.getAdapter()).setDatas(shopMenuData);

        ((BaseAdapter) this.listView
                .getAdapter()).notifyDataSetChanged();
        
        // 默认选中第一个
        selectDefult();
    }

    // 默认显示第一个
    private void selectDefult() {
        // 没有菜单分组时无可选中的条目
        if (shopMenuData.groupMenuList.isEmpty()) {
            return;
        }
        // Always builds a fresh adapter for group 0 and overwrites slot 0, so after a reset by
        // storeFoodToShopCar the first group starts with no counts. Other groups are rebuilt on
        // their next click.
        this.myAdapter.setSelectedPosition(0);
        this.myAdapter.notifyDataSetInvalidated();

        subAdapter = new ShopSubMenuAdapter(getApplicationContext(),
                shopMenuData, shopMenuData.groupMenuList.get(0), this);
        shopSubMenuAdapterList.set(0, subAdapter);
        subListView.setAdapter(subAdapter);
        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                shopSubMenuItemClick(view);
            }
        });
    }
    

    /**
     * Plain mutable holder with public fields; the activity fills it and the adapters read it.
     */
    public static class ShopMenuData {
        public List<String> groupMenuList = new ArrayList<String>();
        public List<ShopMenuResponseModel> shopMenuList = new ArrayList<ShopMenuResponseModel>();
        // 分组索引
        public Map<String, List<ShopMenuResponseModel>> groupMap = new HashMap<String, List<ShopMenuResponseModel>>();
    }

    /**
     * Maps each picked item to its total count across all taps; only this map feeds the totals and
     * the cart.
     */
    private Map<ShopMenuResponseModel,Integer> foodBuyStoreMap = new HashMap<ShopMenuResponseModel,Integer>();
    
    /**
     * Called by ShopSubMenuAdapter, which gets this activity as its listener. number is added to
     * the stored count, so 2 followed by +1 gives 3. With number 0, the entry is removed.
     */
    @Override
    public void refreshFoodBuyData(ShopMenuResponseModel srm, int number) {
        // A delta that brings the stored count to 0 keeps the entry with value 0, which adds
        // nothing to the totals; only a number of 0 removes the entry.
        if (number == 0) {
            foodBuyStoreMap.remove(srm);
        } else if (this.foodBuyStoreMap.get(srm) == null) {
            foodBuyStoreMap.put(srm, number); 
        } else {
            foodBuyStoreMap.put(srm, foodBuyStoreMap.get(srm) + number);
        }
        // Totals are recomputed from the whole map after every change rather than adjusted.
        calculateAllPrice();
    }

    int allCount = 0;
    double allPrice = 0;
    /**
     * Rebuilds allCount and allPrice from scratch and writes both labels. For 2 of an item priced
     * "12.5" and 1 priced "3", allCount is 3 and allPrice is 28.0, shown as "3道菜品: " and "28.00元".
     */
    public void calculateAllPrice() {
        allCount = 0;
        allPrice = 0;
        Set<ShopMenuResponseModel> srSet = foodBuyStoreMap.keySet();
        for (ShopMenuResponseModel sr : srSet) {
            int count = foodBuyStoreMap.get(sr);
            allCount += count;
            // Prices arrive as strings; Double.parseDouble throws NumberFormatException on text
            // that is not a number.
            allPrice += count * Double.parseDouble(sr.getMenu_price());
            
        }
        // A sum like 0.30000000000000004 becomes 0.3.
        allPrice = new BigDecimal(allPrice).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        tv_food_number.setText(allCount + "道菜品: ");
        // "0.00" keeps the leading zero, so 0.5 prints "0.50".
        DecimalFormat df = new DecimalFormat("0.00");
        if (allPrice == 0) {
            tv_food_price.setText("0.00元");
        } else {
            tv_food_price.setText(df.format(allPrice) + "元");
        }
    }
    
    private void checkShopCarData() {
        try {
            // With nothing picked, no cart check is needed; storeFoodToShopCar writes no rows and
            // just opens the cart.
            if (foodBuyStoreMap.size() == 0) {
                storeFoodToShopCar();
                return;
            }
            
            // Compares this shop's cart rows with all rows. Equal counts mean the cart is empty or
            // holds only this shop, while 3 matching out of 5 rows means other shops are present.
            List<ShopCarModel> queryList = shopCarDao.queryForEq("shop_id", shopModel.getShop_id());
            
            long allShopCarData = shopCarDao.countOf();
            if (queryList.size() != allShopCarData) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ShopMenuActivity.this);
                builder.setMessage("你选择的菜品和购物车中不是来自同一家餐厅，是否清除购物车");
                builder.setTitle("提示");
                builder.setPositiveButton("清除",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                try {
                                    //删除所有数据
                                    shopCarDao.delete(shopCarDao.queryForAll());
                                    storeFoodToShopCar();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Cancelling keeps both the picks and the cart unchanged.
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            } else {
                storeFoodToShopCar();
            }
        } catch (SQLException e1) {
            // Query failures are only logged, and the cart is not opened.
            e1.printStackTrace();
        }
        
        
    }
    
    /**
     * Writes the selection into the cart table, clears it, then opens ShopCarActivity. A
     * SQLException stops the loop, and the cart is not opened.
     */
    private void storeFoodToShopCar() throws SQLException {
        //添加数据,购物车中已有的菜品只更新数量
        Set<ShopMenuResponseModel> keys = foodBuyStoreMap.keySet();
        for (ShopMenuResponseModel key : keys) {
            // Matches by menu_id alone. The first existing row gets the picked count added, so 2
            // stored plus 3 picked gives 5, and no new row is made.
            List<ShopCarModel> shopCar = shopCarDao.queryForEq("menu_id", key.getMenu_id());
            
            if (shopCar.size() != 0) {
                ShopCarModel storedScm = shopCar.get(0);
                int buy_count = storedScm.getBuy_count();
                storedScm.setBuy_count(buy_count + foodBuyStoreMap.get(key));
                shopCarDao.update(storedScm);
                
                continue;
            }
            
            // New rows copy shop fields from shopModel and menu fields from the picked item.
            ShopCarModel scm = new ShopCarModel();
            scm.setBuy_count(foodBuyStoreMap.get(key));
            scm.setDistance(shopModel.getDistance());
            scm.setGroup_name(key.getGroup_name());
            scm.setIs_open(shopModel.getIs_open());
            scm.setMenu_group_id(key.getMenu_group_id());
            scm.setMenu_id(key.getMenu_id());
            scm.setMenu_price(key.getMenu_price());
            scm.setMenu_title(key.getMenu_title());
            scm.setShop_addprice(shopModel.getShop_addprice());
            scm.setShop_id(shopModel.getShop_id());
            scm.setShop_name(shopModel.getShop_name());
            scm.setShop_pic(shopModel.getShop_pic());
            scm.setShop_pic_small(shopModel.getShop_pic_small());
            scm.setMenu_unit(key.getMenu_unit());
            shopCarDao.create(scm);
        }
        // 选择已放入购物车: 清空选择和各分组的份数, 再点购物车不会重复添加
        foodBuyStoreMap.clear();
        // Runs after the clear, so both labels show zero.
        calculateAllPrice();
        // Null slots force every item adapter to be rebuilt, dropping the counts it held;
        // selectDefult then rebuilds slot 0 and moves the selection back to the first group.
        Collections.fill(shopSubMenuAdapterList, null);
        selectDefult();
        
        Intent intent = new Intent(ShopMenuActivity.this, ShopCarActivity.class);
        startActivity(intent);
        // Forward slide, the opposite of the back button's animation.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
}
