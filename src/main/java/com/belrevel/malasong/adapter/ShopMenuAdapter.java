/*
 * Lists the group names of a shop menu from ShopMenuData.groupMenuList, one text row each. The
 * selected row is painted white and the others light grey.
 */
package com.belrevel.malasong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevel.malasong.R;
import com.belrevel.malasong.activity.sub.ShopMenuActivity;

/**
 * 菜单分组列表, 选中的分组以白色背景标出
 */
public class ShopMenuAdapter extends BaseAdapter {
    private Context context;
    private ShopMenuActivity.ShopMenuData shopMenuData;
    /**
     * -1 matches no row, so every row starts grey.
     */
    private int selectedPosition = -1;

    public ShopMenuAdapter(Context context, ShopMenuActivity.ShopMenuData shopMenuData) {
        this.context = context;
        this.shopMenuData = shopMenuData;
    }

    /**
     * Takes effect on the next getView; nothing here asks the list to redraw.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Replaces the backing data; as with the selection, the rows change only when the list next
     * calls getView.
     */
    public void setDatas(ShopMenuActivity.ShopMenuData shopMenuData) {
        this.shopMenuData = shopMenuData;
    }

    @Override
    public int getCount() {
        return shopMenuData.groupMenuList.size();
    }

    @Override
    public Object getItem(int position) {
        return shopMenuData.groupMenuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_menu_item, null);
        }
        TextView tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
        tv_group_name.setText(shopMenuData.groupMenuList.get(position));
        // The background is set on every call, so a recycled row never keeps the highlight of the
        // position it showed before.
        convertView.setBackgroundColor(position == selectedPosition ? Color.WHITE : Color.parseColor("#EEEEEE"));
        return convertView;
    }
}
