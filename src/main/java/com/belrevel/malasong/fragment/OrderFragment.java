/*
 * Shows the logged-in user's orders in a pull-to-refresh list and opens a detail screen for a
 * tapped order. onCreateView reads the user id from the "malasong_user" preferences and starts the
 * first load, then wires the refresh view and the list. loadOrderList asks HttpDataManager.myOrder
 * for the orders. On code "1" the "msg" array is parsed into ormList; on any other code the "msg"
 * text is shown as a toast. Both the response and the error listener dismiss the loading dialog
 * and end the refresh. The adapter reads ormList on every call, and a row tap passes that row's
 * model to OrderDetailActivity as a serializable extra.
 */
package com.belrevel.malasong.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belrevel.malasong.R;
import com.belrevel.malasong.activity.sub.OrderDetailActivity;
import com.belrevel.malasong.dialog.LoadingDialog;
import com.belrevel.malasong.manager.HttpDataManager;
import com.belrevel.malasong.model.OrderMenuDetailModel;
import com.belrevel.malasong.model.OrderResponseModel;
import com.belrevel.malasong.utils.NetUtil;
import com.belrevel.malasong.widget.PullToRefreshView;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment {
    private View parentView;
    private ListView lv_order;
    private SharedPreferences sp;
    /**
     * Never changed in place: parseOrderJson swaps in a whole new list, so the adapter and the
     * click handler always index the latest complete result.
     */
    private List<OrderResponseModel> ormList = new ArrayList<OrderResponseModel>();
    /**
     * One dialog is shared by all loads. Only loadOrderListWith1 shows it, but both callbacks
     * dismiss it, including after a pull-to-refresh that never showed it.
     */
    private  LoadingDialog loadingDialog = new LoadingDialog();
    private  PullToRefreshView refreshView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.order_list,null);
        // The "user_id" entry of this file identifies the user; an absent and an empty value both
        // read as "" and mean not logged in.
        sp = getActivity().getSharedPreferences("malasong_user", Context.MODE_PRIVATE);
        // This load starts before refreshView and lv_order are assigned below. It relies on its
        // callbacks, which use both fields, arriving after onCreateView has finished.
        loadOrderListWith1();

        refreshView = (PullToRefreshView) parentView.findViewById(R.id.refreshable_view);
        // A pull-to-refresh goes straight to loadOrderList, so it neither checks the login nor
        // shows the loading dialog.
        refreshView.setOnRefreshListener(new PullToRefreshView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrderList();
            }
        },1);


        lv_order = (ListView) parentView.findViewById(R.id.lv_list_view);
        lv_order.setAdapter(new OrderListAdapter());
        lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // The list position maps one-to-one onto ormList, because the adapter's count and
                // rows come from the same list.
                OrderResponseModel orm  = ormList.get(position);
                Bundle bundle = new Bundle();
                // The detail screen receives the model under the key "orm", so OrderResponseModel
                // must be Serializable.
                bundle.putSerializable("orm", orm);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        return parentView;
    }

    /**
     * 加载订单列表
     */
    public void loadOrderListWith1() {
        // A missing id stops here with a toast, and no request is sent.
        if (sp.getString("user_id","").equals("")) {
            NetUtil.showToastMsg(getActivity(),"请登录");
        } else {
            loadingDialog.show(getActivity());
            loadOrderList();
        }
    }

    /**
     * Called both for the first load and for every refresh; a missing id is sent as "".
     */
    public void loadOrderList() {
        String uid = sp.getString("user_id", "");
        try {
            HttpDataManager.myOrder("myOrder", uid, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.i("order",jsonObject.toString());
                    try {
                        if (!(jsonObject.isNull("code"))) {
                            // getString turns a numeric code into text, so both 1 and "1" from the
                            // server match here.
                            if (jsonObject.getString("code").equals("1")) {
                                // A "msg" that is not an array throws JSONException, which is
                                // caught below; ormList then stays unchanged.
                                parseOrderJson(jsonObject.getJSONArray("msg"));
                            } else {
                                String msg = jsonObject.getString("msg");
                                NetUtil.showToastMsg(getActivity(),msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the catch so the dialog and refresh state are cleared even when
                    // parsing fails.
                    loadingDialog.dismiss();
                    refreshView.finishRefreshing();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // getMessage may be null; the appended space makes the log read "null " rather
                    // than failing.
                    Log.i("order",volleyError.getMessage() + " ");
                    Log.i("order",volleyError.getLocalizedMessage() + " ");
                    loadingDialog.dismiss();
                    refreshView.finishRefreshing();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses into a fresh list and puts it in place of ormList only once every order is read, then
     * notifies the adapter, which reads the field on every call. If a JSONException is thrown
     * midway, ormList and the list on screen stay as they were.
     */
    private void parseOrderJson(JSONArray jsonArray) throws JSONException {
        List<OrderResponseModel> parsed = new ArrayList<OrderResponseModel>();
        for (int i = 0; i < jsonArray.length(); i++) {
            OrderResponseModel orm = new OrderResponseModel();
            // Every getString below throws on a missing key, which aborts the whole parse, not
            // just this order.
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            //订单ID
            String order_id = jsonObject.getString("order_id");
            orm.setOrder_id(order_id);
            //订单状态
            String order_state = jsonObject.getString("order_state");
            orm.setOrder_state(order_state);
            //店名
            String order_name = jsonObject.getString("order_name");
            orm.setOrder_name(order_name);
            String order_sex = jsonObject.getString("order_sex");
            orm.setOrder_sex(order_sex);
            //电话
            String order_mobile = jsonObject.getString("order_mobile");
            orm.setOrder_mobile(order_mobile);
            String order_arrive = jsonObject.getString("order_arrive");
            orm.setOrder_arrive(order_arrive);
            //时间
            String order_time = jsonObject.getString("order_time");
            orm.setOrder_time(order_time);
            //总价
            String order_total = jsonObject.getString("order_total");
            orm.setOrder_total(order_total);
            //附加费
            String order_addprice = jsonObject.getString("order_addprice");
            orm.setOrder_addprice(order_addprice);
            // 订单菜品id
            String order_ids = jsonObject.getString("order_ids");
            orm.setOrder_ids(order_ids);
            //接收人地址
            String order_area = jsonObject.getString("order_area");
            orm.setOrder_area(order_area);
            String order_louhao1 = jsonObject.getString("order_louhao1");
            orm.setOrder_louhao1(order_louhao1);

            // 详细菜品
            JSONObject menu = jsonObject.getJSONObject("menu");
            List<OrderMenuDetailModel> ommList = new ArrayList<OrderMenuDetailModel>();
            // order_ids is split on "|" to find the dish keys of "menu". For example, "12|15"
            // gives the keys "12" and "15"; empty pieces such as the middle of "12||15" are
            // skipped, and an empty string gives an empty dish list.
            StringTokenizer st = new StringTokenizer(order_ids, "|");
            while (st.hasMoreElements()) {
                OrderMenuDetailModel omm = new OrderMenuDetailModel();
                String order_menu_id = st.nextToken();
                // Each id must be a key in "menu", otherwise the parse fails with JSONException.
                JSONObject order_menu_info = menu.getJSONObject(order_menu_id);
                String id = order_menu_info.getString("id");
                omm.setId(id);
                // getInt accepts either a number or a numeric string for "num".
                int num = order_menu_info.getInt("num");
                omm.setNum(num);
                String name = order_menu_info.getString("name");
                omm.setName(name);
                String price = order_menu_info.getString("price");
                omm.setPrice(price);
                ommList.add(omm);
            }
            orm.setMenu(ommList);
            parsed.add(orm);
        }
        ormList = parsed;
        ((BaseAdapter)lv_order.getAdapter()).notifyDataSetChanged();
    }
    /**
     * Holds the looked-up child views of a row. It is stored as the row's tag so a recycled row
     * skips findViewById.
     */
    public static class ViewHolder {
        /**
         * 订单号
         */
        public TextView tv_order_no;

        public TextView tv_order_date;

        public TextView tv_shop_name;

        public TextView tv_add_price;

        public TextView tv_total_price;

        public TextView tv_should_price;

        public TextView tv_order_status;

        public ImageView iv_order_status;

    }

    /**
     * An inner, non-static class, so it can read the fragment's current ormList on each call.
     */
    class OrderListAdapter extends  BaseAdapter{

        @Override
        public int getCount() {
            return ormList.size();
        }

        @Override
        public Object getItem(int position) {
            return ormList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; no order id is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a brand-new row is inflated and given a holder; a recycled row already carries
            // its holder as its tag.
            if(convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.order_list_item,null);
                ViewHolder holder = new ViewHolder();
                holder.tv_order_no = (TextView) convertView.findViewById(R.id.tv_order_no);
                holder.tv_order_date = (TextView) convertView.findViewById(R.id.tv_order_date);
                holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
                holder.tv_add_price = (TextView) convertView.findViewById(R.id.tv_add_price);
                holder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
                holder.tv_should_price = (TextView) convertView.findViewById(R.id.tv_should_price);
                holder.iv_order_status = (ImageView) convertView.findViewById(R.id.iv_order_status);
                holder.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder)convertView.getTag();
            OrderResponseModel orm  = ormList.get(position);

            holder.tv_order_no.setText(orm.getOrder_id());
            holder.tv_order_date.setText(orm.getOrder_time());
            holder.tv_shop_name.setText(orm.getOrder_name());
            holder.tv_add_price.setText(orm.getOrder_addprice());
            holder.tv_total_price.setText(orm.getOrder_total());
            // A placeholder only; it is replaced below by the total plus the surcharge.
            holder.tv_should_price.setText(orm.getOrder_total());
            // A recycled row loses the state it showed for an earlier order.
            holder.iv_order_status.setImageDrawable(null);
            holder.tv_order_status.setText("");
            // Only state "-2" gets an unpaid icon and text; every other state leaves the cleared
            // values.
            if(orm.getOrder_state().equals("-2")) {
                holder.iv_order_status.setImageDrawable(getResources().getDrawable(R.drawable.order_status_not_pay_icon));
                holder.tv_order_status.setText("未支付!");
            } else if(orm.getOrder_state().equals("")) {

            }
            // 计算应付款
            double allPrice = Double.parseDouble(orm.getOrder_total()) + Double.parseDouble(orm.getOrder_addprice());
            // Both fields must be numeric strings, because parseDouble throws on anything else,
            // including "". For example, a total of "25.5" and a surcharge of "3" give 28.5, shown
            // as "28.50".
            DecimalFormat df = new DecimalFormat("0.00");

            // "0.00" keeps the leading zero, so 0.5 shows as "0.50".
            if(allPrice == 0) {
                // The == 0 test is also true for -0.0, which would otherwise be formatted as
                // "-0.00".
                holder.tv_should_price.setText("0.00");
            } else {
                // DecimalFormat rounds half-even by default, so 0.125 shows as "0.12".
                holder.tv_should_price.setText(df.format(allPrice));
            }
            return convertView;

        }
    }
}
