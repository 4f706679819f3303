/*
 * Lets the user pick a location in one of three ways and returns it to the calling screen as a
 * serialized HistoryLocationModel under "HLM" with RESULT_OK. The three sources are the current
 * location fix, a saved history row from the local database, or a POI found by typing into the
 * autocomplete field. Each text change starts an asynchronous POI search in locationCity.
 * onPoiSearched fills the dropdown and keeps the result in poiResult, and tapping a dropdown row
 * stores the matching PoiItem as the field's tag, which the confirm button reads. Confirming a POI
 * also inserts it into the history table.
 */
package com.belrevel.malasong.activity.sub;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.j256.ormlite.dao.Dao;
import com.belrevel.malasong.R;
import com.belrevel.malasong.activity.BaseLocationActivity;
import com.belrevel.malasong.dialog.LoadingDialog;
import com.belrevel.malasong.listener.UpdateLocationListener;
import com.belrevel.malasong.model.HistoryLocationModel;
import com.belrevel.malasong.utils.NetUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史使用，查找使用
 */
public class ChangeLocationActivity extends BaseLocationActivity implements UpdateLocationListener, TextWatcher,
		PoiSearch.OnPoiSearchListener{
	private ImageView iv_title_bar_back;
	private AutoCompleteTextView actv_location;
	private RelativeLayout rl_current_location;
	private ListView lv_history_address;
	private LinearLayout ll_change_location;
	private Button btn_change;
	/**
	 * Stays empty until locationChangeListener receives a fix, so searches typed before then send
	 * "" as the city.
	 */
	private String locationCity = "";
	private LoadingDialog loadingDialog = new LoadingDialog();
	/**
	 * Set in onCreate before initView, which immediately loads the history list from it.
	 */
	private Dao<HistoryLocationModel, Integer> dao;
	/**
	 * 输入提示搜索
	 */
	private PoiSearch poiSearch;
	/**
	 * 搜索参数
	 */
	private PoiSearch.Query query;
	/**
	 * 搜索结果
	 */
	private PoiResult poiResult;
	/**
	 * 当前页面
	 */
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_location);
		try{
			// Runs before initView because initView queries this DAO to fill the history list.
			dao=NetUtil.getHelper(this).getDao(HistoryLocationModel.class);
		}catch (SQLException e){
			e.printStackTrace();
		}
		// 定位监听
		setUpdateLocationListener(this);
		// Must follow setContentView, since every findViewById in initView needs the inflated
		// layout.
		initView();
	}
	
	private void initView() {
		//头部返回按钮
		iv_title_bar_back=(ImageView) findViewById(R.id.iv_title_bar_back);
		// Back closes the screen without calling setResult, so the caller gets no location.
		iv_title_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		//切换位置
		actv_location=(AutoCompleteTextView) findViewById(R.id.actv_location);
		// Every edit of the field triggers doSearchQuery through onTextChanged.
		actv_location.addTextChangedListener(this);
		actv_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// The dropdown filters its rows by the typed text, so the tapped row's own text
				// "city  title" finds its POI in poiResult, the list the dropdown was built from.
				PoiItem poiItem=null;
				for (PoiItem p : poiResult.getPois()) {
					if (parent.getItemAtPosition(position).equals(p.getCityName() + "  " + p.getTitle())) {
						poiItem = p;
						break;
					}
				}
				// If no POI matches the row text, the tag becomes null and the confirm button
				// falls back to its "set an address" toast.
				actv_location.setTag(poiItem);
			}
		});

		//当前位置
		rl_current_location=(RelativeLayout) findViewById(R.id.rl_current_location);
		rl_current_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is null until the first location fix arrives in locationChangeListener.
				Object o=rl_current_location.getTag();
				if(o==null){
					NetUtil.showToastMsg(ChangeLocationActivity.this, "未获取位置信息");
				}else{
					HistoryLocationModel hlm=(HistoryLocationModel) o;
					Intent intent=new Intent(ChangeLocationActivity.this, BeginOrderActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("HLM", hlm);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
				
			}
		});

		//历史位置
		lv_history_address=(ListView) findViewById(R.id.lv_history_address);
		try{
			// Rows appear in whatever order queryForAll returns them.
			lv_history_address.setAdapter(new HistoryDataAdapter(dao.queryForAll()));
		}catch (SQLException e){
			e.printStackTrace();
		}
		lv_history_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's getItem returns the stored HistoryLocationModel itself, so it is
				// returned unchanged.
				HistoryLocationModel hlm=(HistoryLocationModel) parent.getItemAtPosition(position);
				Intent intent=new Intent(ChangeLocationActivity.this, BeginOrderActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("HLM", hlm);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		//选择地址按钮
		ll_change_location=(LinearLayout) findViewById(R.id.ll_change_location);
		btn_change=(Button) findViewById(R.id.btn_change);
		btn_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a dropdown pick sets this tag; typing more text afterwards does not clear
				// it, so the last picked POI is still used.
				if(actv_location.getTag()!=null){
					PoiItem poiItem=(PoiItem) actv_location.getTag();
					addPoiItemToLocationHistory(poiItem);
					Intent intent=new Intent(ChangeLocationActivity.this, BeginOrderActivity.class);
					HistoryLocationModel hlm=new HistoryLocationModel();
					// Province and title are joined by a newline, which HistoryDataAdapter turns
					// into a space for display.
					hlm.setAddress(poiItem.getProvinceName()+"\n"+poiItem.getTitle());
					hlm.setAddress1(poiItem.getTitle());
					hlm.setLat(String.valueOf(poiItem.getLatLonPoint().getLatitude()));
					hlm.setLng(String.valueOf(poiItem.getLatLonPoint().getLongitude()));
					hlm.setCity(poiItem.getCityName());
					hlm.setPoiId(poiItem.getPoiId());
					Bundle bundle=new Bundle();
					bundle.putSerializable("HLM", hlm);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}else{
					NetUtil.showToastMsg(ChangeLocationActivity.this, "请设定地址");
				}
			}
		});
	}

	/**
	 * 保存到历史地址并刷新列表
	 */
	protected void addPoiItemToLocationHistory(PoiItem poiItem) {
		// Builds the same fields as the result model in the confirm button, so the saved history
		// row matches what is returned.
		HistoryLocationModel hlm=new HistoryLocationModel();
		hlm.setAddress(poiItem.getProvinceName()+"\n"+poiItem.getTitle());
		hlm.setLat(String.valueOf(poiItem.getLatLonPoint().getLatitude()));
		hlm.setLng(String.valueOf(poiItem.getLatLonPoint().getLongitude()));
		hlm.setCity(poiItem.getCityName());
		hlm.setPoiId(poiItem.getPoiId());
		hlm.setAddress1(poiItem.getTitle());
		try{
			// create inserts a new row each time, so choosing the same POI twice stores it twice.
			dao.create(hlm);
			try{
				// A fresh adapter over the full table is how the list is refreshed.
				lv_history_address.setAdapter(new HistoryDataAdapter(dao.queryForAll()));
			}catch(SQLException e){
				e.printStackTrace();
			}
		}catch (SQLException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 定位数据
	 */
	@Override
	public void locationChangeListener(AMapLocation location) {
		// A null location is ignored, keeping the previous tag on rl_current_location.
		if(location!=null){
			locationCity = location.getCity();
			HistoryLocationModel hlm=new HistoryLocationModel();
			hlm.setAddress(location.getAddress());
			// Unlike the POI path, city here is the province and city names joined, and no poiId
			// is set.
			hlm.setCity(location.getProvince()+location.getCity());
			hlm.setLat(String.valueOf(location.getLatitude()));
			hlm.setLng(String.valueOf(location.getLongitude()));
			hlm.setAddress1("");
			rl_current_location.setTag(hlm);
		}
	}

	/**
	 * 监听回调
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The trimmed text is searched even when it is empty.
		String newText = s.toString().trim();
		doSearchQuery(newText);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * 查询POI
	 * 
	 * @param keyWord
	 */
	protected void doSearchQuery(String keyWord) {
		// Each new keyword restarts at page 0, so only the first 20 POIs are ever fetched.
		currentPage = 0;
		query = new PoiSearch.Query(keyWord, "", locationCity);// 第一个参数表示查询关键字，第二个参数表示POI搜索类型，第三个参数表示城市区号或者城市名
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		// Each keystroke creates a new search object. Responses from older searches are told apart
		// in onPoiSearched by comparing against the query field, which holds only the latest
		// query.
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}
	
	/**
	 * Returns the field's trimmed text, or "" when the field, its text, or the trimmed text is
	 * missing or blank.
	 */
	private String getKeyWord(EditText editText) {
		if (editText != null && editText.getText() != null
				&& !editText.getText().toString().trim().equals("")) {
			return editText.getText().toString().trim();
		}
		return "";
	}

	/**
	 * 搜索POI详情回调
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
	}

	/**
	 * 搜索POI子项回调
	 * @param result
	 * @param rCode
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// 0 means a result arrived. Codes 27 and 32 get their own toasts, and any other code is
		// shown appended to a generic message.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Drops late responses to earlier keystrokes, since query has already been
				// replaced by the newest search.
				if (result.getQuery().equals(query)) {// 是否是同一条
					List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = result
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

					// With no POIs, the previous dropdown adapter and poiResult stay in place. The
					// suggestion-city branch does nothing.
					if (poiItems != null && poiItems.size() > 0) {
						// poiResult is replaced with the dropdown adapter, so the lookup in
						// onItemClick sees the list the dropdown was built from.
						poiResult = result;
						List<String> listString = new ArrayList<String>();
						for (int i = 0; i < poiItems.size(); i++) {
							listString.add(poiItems.get(i).getCityName() + "  "
									+ poiItems.get(i).getTitle());
						}
						// Each row reads "city  title" with two spaces; onItemClick rebuilds
						// exactly this string to find the POI, so both formats must change
						// together.
						ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
								getApplicationContext(),
								R.layout.route_inputs, listString);
						actv_location.setAdapter(aAdapter);
						aAdapter.notifyDataSetChanged();

					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {
						
					}
				}
			} else {
				// Shown only when the result or its query is null; a matching query with an empty
				// list shows nothing.
				NetUtil.showToastMsg(ChangeLocationActivity.this, "没有搜索到结果");
			}
		} else if (rCode == 27) {
			NetUtil.showToastMsg(ChangeLocationActivity.this, "网络错误");
		} else if (rCode == 32) {
			NetUtil.showToastMsg(ChangeLocationActivity.this, "key错误");
		} else {
			NetUtil.showToastMsg(ChangeLocationActivity.this, "其他错误"+rCode);
		}
	}

	/**
	 * Lists the saved history rows. The position doubles as the item id, and getItem returns the
	 * model for the click handler.
	 */
	class HistoryDataAdapter extends BaseAdapter{
		private List<HistoryLocationModel> hlmList;
		
		public HistoryDataAdapter(List<HistoryLocationModel> hlmList) {
			this.hlmList=hlmList;
		}
		
		@Override
		public int getCount() {
			return hlmList.size();
		}

		@Override
		public Object getItem(int position) {
			return hlmList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// Inflates a row only when there is no recycled view; recycled rows reuse the
			// ViewHolder kept in the view's tag.
			if(convertView==null){
				convertView=LayoutInflater.from(ChangeLocationActivity.this).inflate(R.layout.history_location_list_item, null);
				holder=new ViewHolder();
				holder.textView=(TextView) convertView.findViewById(R.id.tv_history_location);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.textView.setText(hlmList.get(position).getAddress().replace("\n", " "));
			return convertView;
		}
		
	}
	
	/**
	 * Caches the row's text view so recycled rows skip findViewById.
	 */
	public static class ViewHolder{
		public TextView textView;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops location updates once the screen is no longer visible.
		stopLocation();
	}
}
