/*
 * Shows one order passed in the launching Intent as a serialized OrderResponseModel under "orm".
 * The header text views are filled from its fields, and its menu list feeds a ListView through
 * MenuAdapter. The views are filled only when the order is present, and the back button simply
 * finishes the screen.
 */
package com.belrevel.malasong.activity.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevel.malasong.R;
import com.belrevel.malasong.base.BaseActivity;
import com.belrevel.malasong.model.OrderMenuDetailModel;
import com.belrevel.malasong.model.OrderResponseModel;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity {
	private TextView tv_order_date;
	private TextView tv_order_address;
	private TextView tv_order_people;
	private TextView tv_order_phone_num;
	private TextView tv_add_price;
	private TextView tv_shop_name;
	private ListView lv_menu;
	private OrderResponseModel orm;
	private ImageView iv_title_bar_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		Intent intent = getIntent();
		if (intent != null) {
			// The cast expects the "orm" extra to be an OrderResponseModel.
			orm = (OrderResponseModel) intent.getExtras().getSerializable("orm");
		}
		setupView();
	}

	private void setupView() {
		tv_order_date = (TextView) findViewById(R.id.tv_order_date);
		tv_order_address = (TextView) findViewById(R.id.tv_order_address);
		tv_order_people = (TextView) findViewById(R.id.tv_order_people);
		tv_order_phone_num = (TextView) findViewById(R.id.tv_order_phone_num);
		tv_add_price = (TextView) findViewById(R.id.tv_add_price);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		
		lv_menu = (ListView) findViewById(R.id.lv_menu);
		if(orm!=null){
			tv_order_date.setText(orm.getOrder_time());
			// The area and louhao1 fields are joined with one space.
			tv_order_address.setText(orm.getOrder_area()+" "+orm.getOrder_louhao1());
			tv_order_phone_num.setText(orm.getOrder_mobile());
			tv_order_people.setText(orm.getOrder_name());
			tv_shop_name.setText(orm.getOrder_name());
			tv_add_price.setText(orm.getOrder_addprice());
			// The adapter uses the order's menu list directly.
			lv_menu.setAdapter(new MenuAdapter(orm.getMenu()));
		}
		
		iv_title_bar_back=(ImageView) findViewById(R.id.iv_title_bar_back);
		iv_title_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class MenuAdapter extends BaseAdapter {
		/**
		 * The empty initial list is always replaced by the constructor argument.
		 */
		private List<OrderMenuDetailModel> omdmList = new ArrayList<OrderMenuDetailModel>();

		public MenuAdapter(List<OrderMenuDetailModel> menu) {
			this.omdmList = menu;
		}

		@Override
		public int getCount() {
			return omdmList.size();
		}

		@Override
		public Object getItem(int position) {
			return omdmList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the three text views only for new rows; recycled rows read their
			// ViewHolder from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.order_menu_list_item, null);
				holder = new ViewHolder();
				holder.tv_menu_name = (TextView) convertView.findViewById(R.id.tv_menu_name);
				holder.tv_menu_price = (TextView) convertView.findViewById(R.id.tv_menu_price);
				holder.tv_buy_num = (TextView) convertView.findViewById(R.id.tv_buy_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			OrderMenuDetailModel omdm = omdmList.get(position);
			holder.tv_menu_name.setText(omdm.getName());
			holder.tv_menu_price.setText(omdm.getPrice());
			// Appending "" turns the count into a String, because setText with an int would look
			// it up as a resource id.
			holder.tv_buy_num.setText(omdm.getNum()+"");

			return convertView;
		}
	}

	/**
	 * Holds the three text views of one menu row for reuse when rows are recycled.
	 */
	public static class ViewHolder {
		public TextView tv_menu_name;
		public TextView tv_menu_price;
		public TextView tv_buy_num;
	}

}
