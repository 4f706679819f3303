/*
 * Shows the dishes of one menu group, taken from ShopMenuData.groupMap by group name, with minus
 * and plus buttons on each row. Chosen counts live only in buyCountMap inside this adapter, keyed
 * by the dish object, so a new adapter for the group starts every dish at 0. Each click updates
 * the map and the row's number, then reports the change to FoodBuyDataListener.
 */
package com.belrevel.malasong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevel.malasong.R;
import com.belrevel.malasong.activity.sub.ShopCarActivity.ViewHolder;
import com.belrevel.malasong.activity.sub.ShopMenuActivity;
import com.belrevel.malasong.listener.FoodBuyDataListener;
import com.belrevel.malasong.model.ShopMenuResponseModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个分组的菜品, 每道菜可加减份数; 份数变化通知FoodBuyDataListener: 加1, 减1, 减到0时为0
 */
public class ShopSubMenuAdapter extends BaseAdapter {
    private Context context;
    private List<ShopMenuResponseModel> menuList;
    private FoodBuyDataListener listener;
    /** 每道菜已选的份数 */
    private Map<ShopMenuResponseModel, Integer> buyCountMap = new HashMap<ShopMenuResponseModel, Integer>();

    public ShopSubMenuAdapter(Context context, ShopMenuActivity.ShopMenuData shopMenuData,
            String groupName, FoodBuyDataListener listener) {
        this.context = context;
        // A group name missing from groupMap leaves menuList null, which getCount reports as an
        // empty list.
        this.menuList = shopMenuData.groupMap.get(groupName);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return menuList == null ? 0 : menuList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A dish that was never clicked has no entry in the map and counts as 0.
     */
    private int getBuyCount(ShopMenuResponseModel srm) {
        Integer count = buyCountMap.get(srm);
        return count == null ? 0 : count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_sub_menu_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_menu_title);
            viewHolder.tv_price_per = (TextView) convertView.findViewById(R.id.tv_price_per);
            viewHolder.iv_check_jian = (ImageView) convertView.findViewById(R.id.iv_check_jian);
            viewHolder.iv_check_plus = (ImageView) convertView.findViewById(R.id.iv_check_plus);
            viewHolder.et_buy_number = (TextView) convertView.findViewById(R.id.et_buy_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ShopMenuResponseModel srm = menuList.get(position);
        viewHolder.textView.setText(srm.getMenu_title());
        viewHolder.tv_price_per.setText(srm.getMenu_price() + "元/" + srm.getMenu_unit());
        // The empty-string prefix turns the count into text rather than a resource id.
        viewHolder.et_buy_number.setText("" + getBuyCount(srm));
        // 当前行的菜品放在et_buy_number的tag中, 复用的行总是作用于它正在显示的菜品
        viewHolder.et_buy_number.setTag(srm);
        // Listeners are replaced on every getView and share the final viewHolder, so the number
        // they update is the one on this row.
        viewHolder.iv_check_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopMenuResponseModel item = (ShopMenuResponseModel) viewHolder.et_buy_number.getTag();
                int count = getBuyCount(item);
                // 份数不小于0
                if (count <= 0) {
                    return;
                }
                count--;
                buyCountMap.put(item, count);
                viewHolder.et_buy_number.setText("" + count);
                // Reports 0 when the count reaches zero and -1 otherwise: from 3 a click leaves 2
                // and reports -1, and from 1 it leaves 0 and reports 0. At 0 the click returns
                // early and reports nothing.
                listener.refreshFoodBuyData(item, count == 0 ? 0 : -1);
            }
        });
        viewHolder.iv_check_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopMenuResponseModel item = (ShopMenuResponseModel) viewHolder.et_buy_number.getTag();
                // There is no upper bound: each click adds one and reports 1, so 0 becomes 1 and
                // the listener gets 1.
                int count = getBuyCount(item) + 1;
                buyCountMap.put(item, count);
                viewHolder.et_buy_number.setText("" + count);
                listener.refreshFoodBuyData(item, 1);
            }
        });
        return convertView;
    }
}
