/*
 * Shows the logged-in user's receiver addresses, loaded from the server through HttpDataManager
 * using the "user_id" kept in the "malasong_user" preferences. Tapping a row hands the chosen
 * AddressModel back to the calling screen under the "ADDRESS" key and closes this one.
 * Long-pressing a row offers edit, which opens AddressAddActivity with that address, or delete,
 * which calls the server and then reloads. The add button opens AddressAddActivity too, and
 * onActivityResult reloads the list after either editor returns RESULT_OK. The list is held in
 * addressModelList, which the loader replaces and the adapter reads on every call.
 */
package com.belrevel.malasong.activity.sub;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevel.malasong.R;
import com.belrevel.malasong.dialog.LoadingDialog;
import com.belrevel.malasong.manager.HttpDataManager;
import com.belrevel.malasong.manager.ScreenManager;
import com.belrevel.malasong.model.AddressModel;
import com.belrevel.malasong.model.AddressMsgModel;
import com.belrevel.malasong.model.AreaMsgModel;
import com.belrevel.malasong.utils.NetUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 地址列表
 *
 */
public class RecieverAddressActivity extends ListActivity {

	
	private ImageView iv_title_bar_back;
	private Button btn_new_address;
	/**
	 * Shared by the load requests: each one shows it before sending, and both its success and
	 * error listeners dismiss it.
	 */
	private LoadingDialog loadingDialog = new LoadingDialog();
	private ListView lv_reciever_address;
	private SharedPreferences sp;
	/**
	 * Backing data for the adapter. loadAddressData swaps in a new list object, and that works
	 * because RecieverAddressAdapter reads this field on every call rather than keeping its own
	 * reference.
	 */
	private List<AddressModel> addressModelList = new ArrayList<AddressModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reciever_address);
		
		// An empty "user_id" here means no one is logged in, and loadAddressData and
		// deleteReciverAddres then stop before sending anything.
		sp = getSharedPreferences("malasong_user", MODE_PRIVATE);
		ScreenManager.getScreenManager().pushActivity(this);

        iv_title_bar_back = (ImageView) findViewById(R.id.iv_title_bar_back);
        iv_title_bar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RecieverAddressActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
        
        btn_new_address = (Button) findViewById(R.id.btn_new_address);
        btn_new_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecieverAddressActivity.this, AddressAddActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
        lv_reciever_address = new ListView(this);
        RecieverAddressAdapter myAdapter = new RecieverAddressAdapter();
        // ListActivity supplies its own list view through getListView, and this adapter fills it.
        setListAdapter(myAdapter);
        // Registering lets a long-press on a row reach onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(getListView());
        
        // Both requests start at once, and each shows and dismisses the shared loading dialog on
        // its own.
        loadAreaData();
        loadAddressData();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1 (edit) and 2 (delete) are what onContextItemSelected switches on.
		menu.add(0, 1, 0, "编辑");
		menu.add(0, 2, 0, "删除");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// position is the row index into addressModelList, the same index the adapter uses to draw
		// that row.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch (item.getItemId()) {
			case 1: {
				 // getItemId parses the address's info_id with Long.parseLong, so info_id must be
				 // a numeric string.
				 int id = (int)getListAdapter().getItemId(menuInfo.position);
				 AddressModel am = (AddressModel) getListAdapter().getItem(menuInfo.position);
				 NetUtil.showToastMsg(this, id+" "+am.getInfo_name()+" "+am.getInfo_area());
				 editorReciverAddres(am);
				 break;
			 }
			case 2: {
				 int id = (int)getListAdapter().getItemId(menuInfo.position);
				 AddressModel am = (AddressModel) getListAdapter().getItem(menuInfo.position);
				 NetUtil.showToastMsg(this, id+" "+am.getInfo_name()+" "+am.getInfo_area());
				 deleteReciverAddres(am);
				 break;
			}
			default:
				// Ids other than 1 and 2 go to the platform handler, and its return value is
				// passed on.
				return super.onContextItemSelected(item);
		}
		return true;
	}

	private void editorReciverAddres(AddressModel am) {
		Intent intent = new Intent(this, AddressAddActivity.class);
		Bundle extras = new Bundle();
		// Same "ADDRESS" key used when returning a selection. Request code 2 lets onActivityResult
		// reload the list after an edit is saved.
		extras.putSerializable("ADDRESS", am);
		intent.putExtras(extras);
		startActivityForResult(intent,2);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	public static class ViewHolder{
    	ImageView iv_info;
		TextView tv_reciver_name;
		TextView tv_phonenum;
		TextView tv_address_info;
    }
	
	class RecieverAddressAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return addressModelList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressModelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return Long.parseLong(addressModelList.get(position).getInfo_id());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// Inflation runs only for a new row; a recycled convertView reuses its tagged
				// holder.
				convertView = LayoutInflater.from(RecieverAddressActivity.this).inflate(R.layout.reciever_address_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_reciver_name = (TextView) convertView.findViewById(R.id.tv_reciver_name);
				viewHolder.tv_phonenum = (TextView) convertView.findViewById(R.id.tv_phonenum);
				viewHolder.tv_address_info = (TextView) convertView.findViewById(R.id.tv_address_info);
				viewHolder.iv_info = (ImageView) convertView.findViewById(R.id.iv_info);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			AddressModel ram = addressModelList.get(position);
			// The address line shows the area and the first louhao field, joined by one space.
			viewHolder.tv_address_info.setText(ram.getInfo_area()+" "+ram.getInfo_louhao1());
			viewHolder.tv_phonenum.setText(ram.getInfo_mobile());
			viewHolder.tv_reciver_name.setText(ram.getInfo_name());
			return convertView;
		}
	}
	
	@Override
	 protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// position indexes addressModelList directly. The address goes back with RESULT_OK, and
		// finish closes this screen.
		AddressModel raa = addressModelList.get(position) ;
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putSerializable("ADDRESS", raa);
		intent.putExtras(extras);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		
	}
	
	private void deleteReciverAddres(AddressModel am) {
		// Without a logged-in user a toast asks the user to log in, and no request is made.
		String userId = sp.getString("user_id","");
		if(userId.equals("")) {
			NetUtil.showToastMsg(RecieverAddressActivity.this, "请登录");
			return ;
		}
		
		try {
			// Sends the "delAddr" action for this address's info_id. On code "1" the list is
			// fetched again, and the server's msg is shown as a toast whatever the code.
			HttpDataManager.deleteAddr(am.getInfo_id(), userId, "delAddr", new Response.Listener<JSONObject>() {
    			@Override
    			public void onResponse(JSONObject jsonResponseObject) {
    				System.out.println(jsonResponseObject.toString());
    				if (!jsonResponseObject.isNull("code")) {
    					try {
    						String code = jsonResponseObject.getString("code");
    						String msg = jsonResponseObject.getString("msg");
    						if(code.equals("1")) {
    							loadAddressData();
    						} else if(code.equals("0")) {
    						}
    						NetUtil.showToastMsg(RecieverAddressActivity.this, msg);
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    				}
    				loadingDialog.dismiss();
    			}
    		}, new Response.ErrorListener() {
    			@Override
    			public void onErrorResponse(VolleyError volleyError) {
    				loadingDialog.dismiss();
    			}
    		});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private void loadAddressData() {
		String userId = sp.getString("user_id","");
		if(userId.equals("")) {
			NetUtil.showToastMsg(RecieverAddressActivity.this, "请登录");
			return ;
		}
		loadingDialog.show(this);
		// Requests the "getAddr" action for the current user. A response without "code" only
		// dismisses the dialog.
		HttpDataManager.getAddr(userId ,"getAddr", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject responseJsonObject) {
				if (!responseJsonObject.isNull("code")) {
					try {
						String code = responseJsonObject.getString("code");
						if(code.equals("1")) {
							 Gson gson = new Gson();
							 System.out.println(responseJsonObject.toString());
							 // Gson maps the whole response onto AddressMsgModel, whose msg field
							 // carries the address list.
							 AddressMsgModel areaMsgModel = gson.fromJson(responseJsonObject.toString(), new TypeToken<AddressMsgModel>() {}.getType());
							 // The list is replaced first and the adapter notified after, so the
							 // redraw reads the new data.
							 addressModelList= areaMsgModel.getMsg();
							 refreshAddressList();
						} else if(code.equals("0")) {
							String msg = responseJsonObject.getString("msg");
							NetUtil.showToastMsg(RecieverAddressActivity.this,msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				loadingDialog.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleryError) {
				NetUtil.showToastMsg(RecieverAddressActivity.this,volleryError.getMessage());
				loadingDialog.dismiss();
			}
		});
	}
	
	/**
	 * The cast holds because onCreate passed a RecieverAddressAdapter, a BaseAdapter, to
	 * setListAdapter.
	 */
	protected void refreshAddressList() {
		((BaseAdapter)getListAdapter()).notifyDataSetChanged();
	}
	
	
	private void loadAreaData() {
		loadingDialog.show(this);
		// Requests the "getArea" action. On code "0" the server's msg is shown as a toast.
		HttpDataManager.getArea("getArea", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject responseJsonObject) {
				if (!responseJsonObject.isNull("code")) {
					try {
						String code = responseJsonObject.getString("code");
						if(code.equals("1")) {
							 Gson gson = new Gson();
							 AreaMsgModel areaMsgModel = gson.fromJson(responseJsonObject.toString(), new TypeToken<AreaMsgModel>() {}.getType());
						} else if(code.equals("0")) {
							String msg = responseJsonObject.getString("msg");
							NetUtil.showToastMsg(RecieverAddressActivity.this,msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				loadingDialog.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleryError) {
				NetUtil.showToastMsg(RecieverAddressActivity.this,volleryError.getMessage());
				loadingDialog.dismiss();
			}
		} );
	}

	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Both the add (1) and edit (2) requests reload from the server on RESULT_OK. Any other
	    // result, such as backing out, leaves the list as it is.
	    if (requestCode == 1 && resultCode == RESULT_OK) {
	    	loadAddressData();
	    }
	    if (requestCode == 2 && resultCode == RESULT_OK) {
	    	loadAddressData();
	    }
	}
	
}
