/*
 * Shows the shopping cart kept in a local ORMLite table of ShopCarModel rows, read through the Dao
 * from BaseActivity's helper. On opening, rows with buy_count 0 are deleted and the rest are
 * loaded into shopCarModelList, which backs ShopCarAdapter. The plus and minus buttons change the
 * model a row shows, write it through the Dao and recompute the total with foodPrice. The order
 * button checks the database again and opens OrderActivity only when at least one row has a
 * non-zero count.
 */
package com.belrevel.malasong.activity.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.belrevel.malasong.R;
import com.belrevel.malasong.base.BaseActivity;
import com.belrevel.malasong.model.ShopCarModel;
import com.belrevel.malasong.utils.NetUtil;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 购物车
 */
public class ShopCarActivity extends BaseActivity {
    
    
    private ImageView iv_title_bar_back;
    private Button btn_shop_car_ok;
    private ListView lv_shop_car_food;
    private TextView tv_food_price;
    private TextView tv_add_price;
    private TextView tv_shop_name;
    private Dao<ShopCarModel, Integer> shopCarDao;
	private List<ShopCarModel> shopCarModelList = new ArrayList<ShopCarModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_car);
        
        try {
			shopCarDao = getHelper().getShopCarDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        try {
        	
        	// Clears rows whose count is 0, so the list opens with bought items only. Rows brought
        	// down to 0 on this screen stay listed until the next time it opens.
        	shopCarDao.delete(shopCarDao.queryForEq("buy_count", 0));
        	 shopCarModelList = shopCarDao.queryForAll();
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
        
		btn_shop_car_ok = (Button) findViewById(R.id.btn_shop_car_ok);
		btn_shop_car_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				try {
					// Re-reads the table instead of the in-memory list, so counts saved by the
					// plus and minus buttons are included.
					List<ShopCarModel> scmList = shopCarDao.queryForAll();
					boolean anyBought = false;
					// An empty table and a table whose rows all have count 0 both show the same
					// "cart is empty" toast and stay on this screen.
					if(scmList.size()==0) {
						NetUtil.showToastMsg(ShopCarActivity.this, "购物车为空!");
						return ;
					}
					for(ShopCarModel scm :scmList) {
						if(scm.getBuy_count()!=0) {
							anyBought=true;
							break;
						} 
					}
					if(!anyBought) {
						NetUtil.showToastMsg(ShopCarActivity.this, "购物车为空!");
						return ;
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(ShopCarActivity.this,OrderActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				
			}
		});
		tv_add_price = (TextView)findViewById(R.id.tv_add_price);
		tv_shop_name = (TextView)findViewById(R.id.tv_shop_name_);
		// The shop name and add-on price come from the first row only.
		if(shopCarModelList!=null&&shopCarModelList.size()!=0) {
			tv_add_price.setText(shopCarModelList.get(0).getShop_addprice());
			tv_shop_name.setText(shopCarModelList.get(0).getShop_name());
		}
		
		lv_shop_car_food = (ListView) findViewById(R.id.lv_shop_car_food);
		ShopCarAdapter myAdapter = new ShopCarAdapter();
		lv_shop_car_food.setAdapter(myAdapter);
		tv_food_price = (TextView) findViewById(R.id.tv_food_car_price);
		calcateFoodPrice();
		
    }

    
    private void calcateFoodPrice() {
		tv_food_price.setText(foodPrice(shopCarModelList));
	}

    /**
     * Adds buy_count times menu_price for each row, then adds the first row's shop_addprice once
     * if the list is not empty. For example, 2 × "3.5" plus 1 × "4" with add-on "2" gives 7 + 4 +
     * 2 = 13, returned as "13.00元". An empty list gives "0.00元". Prices are parsed with
     * Double.parseDouble, so they must be numeric strings.
     */
    public static String foodPrice(List<ShopCarModel> shopCarModelList) {
		double allPrice = 0;
		for(ShopCarModel scm : shopCarModelList) {
			double price = scm.getBuy_count()*Double.parseDouble(scm.getMenu_price());
			allPrice +=price;
		}
		if(shopCarModelList.size()>0) {
			allPrice +=Double.parseDouble(shopCarModelList.get(0).getShop_addprice());
		}
		DecimalFormat df = new DecimalFormat("0.00");
		// "0.00" keeps the leading zero, so 0.5 prints "0.50".
		if(allPrice ==0) {
			return "0.00元";
		} else {
			return df.format(allPrice) + "元";
		}
	}

	public static class ViewHolder{
    	public TextView textView;
    	public ImageView iv_check_jian;
  		public ImageView iv_check_plus;
  		public TextView tv_price_per; 
  		public TextView et_buy_number;
    }
	
	/**
	 * Lowers the count of the row's item by one, with 0 as the floor: a count of 0 or below is
	 * reset to 0 and saved, so 3 becomes 2, and 0 stays 0.
	 */
	public class JianClickListener implements View.OnClickListener{
		private ViewHolder viewHolder;
		public JianClickListener(ViewHolder viewHolder) {
			this.viewHolder= viewHolder;
		}
		@Override
		public void onClick(View v) {
			// getView stores the current model in this tag, so a recycled row acts on the item it
			// is showing now, not the one it was built for.
			ShopCarModel scm = (ShopCarModel) viewHolder.et_buy_number.getTag();
			int oldBuy_count = scm.getBuy_count();
			if(oldBuy_count ==0 || oldBuy_count <0) {
				try {
					scm.setBuy_count(0);
					shopCarDao.update(scm);
					viewHolder.et_buy_number.setText(""+scm.getBuy_count());
					((BaseAdapter)lv_shop_car_food.getAdapter()).notifyDataSetChanged();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				try {
					scm.setBuy_count(scm.getBuy_count()-1);
					shopCarDao.update(scm);
					viewHolder.et_buy_number.setText(""+scm.getBuy_count());
					((BaseAdapter)lv_shop_car_food.getAdapter()).notifyDataSetChanged();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// The model just changed is the same object held in shopCarModelList, so the total
			// includes the new count.
			calcateFoodPrice();
		}
	}
	
	/**
	 * Raises the item's count by one with no upper limit, saves it, and recomputes the total.
	 */
	public class PlusClickListener implements View.OnClickListener{
		private ViewHolder viewHolder;
		public PlusClickListener(ViewHolder viewHolder) {
			this.viewHolder= viewHolder;
		}
		@Override
		public void onClick(View v) {
			ShopCarModel scm = (ShopCarModel) viewHolder.et_buy_number.getTag();
			scm.setBuy_count(scm.getBuy_count()+1);
			try {
				shopCarDao.update(scm);
				viewHolder.et_buy_number.setText(""+scm.getBuy_count());
				((BaseAdapter)lv_shop_car_food.getAdapter()).notifyDataSetChanged();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			calcateFoodPrice();
		}
		
	}
    
	class ShopCarAdapter extends BaseAdapter {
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
		// menu_id must parse as a long.
		return Long.parseLong(shopCarModelList.get(position).getMenu_id());
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ShopCarActivity.this).inflate(R.layout.shop_sub_menu_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_menu_title);
				viewHolder.tv_price_per = (TextView) convertView.findViewById(R.id.tv_price_per);
				viewHolder.iv_check_jian = (ImageView) convertView.findViewById(R.id.iv_check_jian);
				viewHolder.iv_check_plus = (ImageView) convertView.findViewById(R.id.iv_check_plus);
				viewHolder.et_buy_number = (TextView) convertView.findViewById(R.id.et_buy_number);
				// This starting "0" is replaced a few lines down by the bound item's real count.
				viewHolder.et_buy_number.setText("0");
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ShopCarModel scm = shopCarModelList.get(position);
			viewHolder.textView.setText(scm.getMenu_title());
			viewHolder.textView.setTextColor(getResources().getColor(R.color.shop_menu_color1));
			viewHolder.tv_price_per.setText(scm.getMenu_price()+"元/"+scm.getMenu_unit());
			// New listeners are attached on every bind. Each holds this holder and reads the model
			// from the tag when clicked.
			viewHolder.iv_check_jian.setOnClickListener(new JianClickListener(viewHolder));
			viewHolder.iv_check_plus.setOnClickListener(new PlusClickListener(viewHolder));
			viewHolder.et_buy_number.setText(""+scm.getBuy_count());
			// Set last, so both listeners read this row's current model.
			viewHolder.et_buy_number.setTag(scm);
			return convertView;
	    }
	}


}
