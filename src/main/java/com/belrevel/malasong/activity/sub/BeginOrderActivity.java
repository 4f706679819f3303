/*
 * Shows a paged list of nearby restaurants and lets the user filter, sort and search it. Each
 * fetch uses the current location when one arrives, or else the last coordinates saved in shared
 * preferences. The three filter popups hold the selected options in lastCheckedRadioButton1..3,
 * and every refresh turns their labels into request codes. page, allCount and shopItems carry the
 * paging state from one request to the next. A successful fetch saves its coordinates and address,
 * so the location-failure handler and later refreshes can reuse them.
 */
package com.belrevel.malasong.activity.sub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevel.malasong.R;
import com.belrevel.malasong.activity.BaseLocationActivity;
import com.belrevel.malasong.common.CommonDefine;
import com.belrevel.malasong.dialog.LoadingDialog;
import com.belrevel.malasong.listener.UpdateLocationListener;
import com.belrevel.malasong.manager.HttpDataManager;
import com.belrevel.malasong.model.HistoryLocationModel;
import com.belrevel.malasong.model.ShopModel;
import com.belrevel.malasong.model.ShopResponseMsgModel;
import com.belrevel.malasong.model.ShopSerachModel;
import com.belrevel.malasong.model.ShopSerachMsgModel;
import com.belrevel.malasong.utils.NetUtil;
import com.belrevel.malasong.widget.AutoCompleteClearEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quentindommerc.superlistview.OnMoreListener;
import com.quentindommerc.superlistview.SuperListview;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for location updates, pull-to-refresh and load-more. All three end in
 * refreshShopListData, which owns the paging state.
 */
public class BeginOrderActivity extends BaseLocationActivity implements UpdateLocationListener, SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
	/** 口味 按钮 1 **/
	private Button btn_taste;
	/**
	 * The labels of the three filter buttons are replaced by the text of whichever option the user
	 * picks in the matching popup.
	 */
	private Button btn_default_order;
	private Button btn_special_offer;
	/** 搜索 **/
	private ImageView iv_search;
	private TextView tv_search;
	/** 标题栏返回上个Activity **/
	private ImageView iv_title_bar_back;
	/** 地址栏 获取当前位置 **/
	private TextView tv_location;

	/**
	 * One window is shared by all three filter popups. Each button swaps in its own content view
	 * before showing it.
	 */
	private PopupWindow mPopupWindow;
	private View contentView1;
	/**
	 * The currently marked option in each radio group. refreshShopListData reads their labels, so
	 * all three must be set by initPopuptWindow before any refresh runs.
	 */
	private RadioButton lastCheckedRadioButton1, lastCheckedRadioButton2,
	lastCheckedRadioButton3;
	private View contentView2;
	private View contentView3;

	// 搜索
	private AutoCompleteClearEditText et_seller;
	private View begion_order;
	private View begion_order_search;

	// 列表
	DisplayImageOptions options;
	private SuperListview lv_list_view;
	/**
	 * The rows the adapter reads directly. A page-1 response replaces this list object, and later
	 * pages append to it.
	 */
	private List<ShopModel> shopItems = new ArrayList<ShopModel>();
	/**
	 * One listener is shared by every row. It fades an image in only the first time its URI is
	 * shown.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	// 分享数据
	private SharedPreferences sp;
	// 定位失败弹出框
	private Dialog dialog;
	/**
	 * Shown when a location-based load starts. It is dismissed by every response or error from
	 * getShops.
	 */
	private LoadingDialog loadingDialog = new LoadingDialog();
	// 自动完成 搜索list 数据
	private List<ShopSerachModel> ssmList = new ArrayList<ShopSerachModel>();
	// 页码
	private int page = 1;
	// to next activcity
	private static int REQUEST_LOCATION_CODE = 1;
	/** 上次定位数据 key **/
	private static final String LAST_LOCATION_LAT = "LAST_LOCATION_LAT";
	/**
	 * Last-used coordinates are stored as floats, so they come back with float precision.
	 */
	private static final String LAST_LOCATION_LNG = "LAST_LOCATION_LNG";
	private static final String LAST_LOCATION_ADDRESS = "LAST_LOCATION_ADDRESS";
	/**
	 * Filter codes of the last successful load, starting at the codes for the default labels. They
	 * decide whether a new request must restart at page 1.
	 */
	private String lastOrder1 = CommonDefine.SHOP_TASTES_DATA.get("全部口味");
	private String lastOrder2 = CommonDefine.SHOP_ORDER.get("距离");
	private String lastOrder3 = CommonDefine.SHOP_SPECIAL_OFFER.get("全部餐厅");

	// 返回判断是否有下一页
	private int allCount;

	/**
	 * Handles message 1, which locationChangeListener posts when it receives a null location.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 1) {
				// With no saved address there is nothing to fall back on, so the user is offered a
				// manual location choice through ChangeLocationActivity.
				if (!sp.contains(LAST_LOCATION_ADDRESS)) {
					tv_location.setText("定位失败");
					dialog = new AlertDialog.Builder(BeginOrderActivity.this)
					.setMessage("未获得位置信息,是否手动输入?")
					.setTitle("定位数据无效")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("手动输入",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											BeginOrderActivity.this,
											ChangeLocationActivity.class);
									dialog.dismiss();
									startActivityForResult(intent, REQUEST_LOCATION_CODE);
									overridePendingTransition(
											R.anim.in_from_right,
											R.anim.out_to_left);

								}
							}).show();
				} else {
					// 取消定位操作, 用上次的位置加载
					stopLocation();
					// A saved address means a fetch has already succeeded or a manual choice was
					// stored, so the saved coordinates are reused.
					refreshShopListData();
				}
				// Location updates are stopped in both branches.
				stopLocation();
			}
		};
	};


	/**
	 * Called by the list when the user scrolls near its end. allCount holds the server's total
	 * count from the last response. For example, with allCount 25 and 20 rows shown, the next page
	 * is requested; with 25 rows shown, the spinner is hidden.
	 */
	@Override
	public void onMoreAsked(int numberOfItems, int numberBeforeMore,
			int currentItemPos) {

		System.out.println(numberOfItems + " " + numberBeforeMore + " "
				+ currentItemPos);

		if (numberOfItems < allCount) {
			refreshShopListData();
		} else {
			lv_list_view.hideMoreProgress();
		}
	}


	/**
	 * Pull-to-refresh restarts paging, so the next response replaces shopItems instead of
	 * appending to it.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		refreshShopListData();
	}


	/**
	 * The order matters here. sp must exist before getPopupWindowInstance, because
	 * initPopuptWindow writes the default options into it. The popups must exist before any
	 * location callback, because refreshShopListData reads lastCheckedRadioButton1..3.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_begin_order);
		// Preferences named "malasong_user" hold both the last location and the selected filter
		// labels.
		sp = getSharedPreferences("malasong_user", MODE_PRIVATE);
		// On this first call mPopupWindow is null, so the three popup views are built and their
		// default options marked.
		getPopupWindowInstance();
		setupView();
		initPullRefreshView();
		setUpdateLocationListener(this);
	}

	/**
	 * Wires the pull-to-refresh list to this activity as refresh and load-more listener, and sets
	 * up item clicks and image options.
	 */
	private void initPullRefreshView() {
		lv_list_view = (SuperListview) findViewById(R.id.lv_list);
		lv_list_view.setAdapter(new StandardArrayAdapter());
		lv_list_view.setRefreshListener(this);
		lv_list_view.setupMoreListener(this, 1);
		lv_list_view.setRefreshingColor(
				R.color.holo_orange_light,
				R.color.holo_blue_light,
				R.color.holo_green_light,
				R.color.holo_red_light);


		lv_list_view.setupMoreListener(this, 0);
		lv_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map straight into shopItems because the adapter reads the same list.
				// An is_open value other than "0" or "1" does nothing.
				String is_open = shopItems.get(position).getIs_open();
				if (is_open.equals("0")) {
					NetUtil.showToastMsg(BeginOrderActivity.this,
							"还未营业   无法点餐");
				} else if (is_open.equals("1")) {
					// 跳转到商家详情页 传递一个商家的model
					Intent intent = new Intent(BeginOrderActivity.this,
							ShopMenuActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("SHOP_MODEL",
							shopItems.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
		});

		// Images are cached in memory and on disk. The rounded displayer has radius 0, so corners
		// stay square.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	// 初始化
	public void setupView() {
		// Looks up the header, filter and search views and attaches their click and text
		// listeners. It runs before initPullRefreshView, so the list is not yet set up here.
		btn_taste = (Button) findViewById(R.id.btn_taste);
		btn_default_order = (Button) findViewById(R.id.btn_default_order);
		btn_special_offer = (Button) findViewById(R.id.btn_special_offer);
		btn_taste.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After onCreate the window already exists, so this call only dismisses whatever
				// popup is showing before the content is swapped.
				getPopupWindowInstance();
				mPopupWindow.setContentView(contentView1);
				mPopupWindow
				.setWindowLayoutMode(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				mPopupWindow.update();
				mPopupWindow.showAsDropDown(v);
			}
		});
		btn_default_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPopupWindowInstance();
				mPopupWindow.setContentView(contentView2);
				mPopupWindow
				.setWindowLayoutMode(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				mPopupWindow.update();
				mPopupWindow.showAsDropDown(v);
			}
		});
		btn_special_offer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPopupWindowInstance();
				mPopupWindow
		  .setWindowLayoutMode(
				    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				    android.view.ViewGroup.LayoutParams.MATCH_PARENT);

				mPopupWindow.setContentView(contentView3);
				mPopupWindow.update();
				mPopupWindow.showAsDropDown(v);

			}
		});
		// 顶部功能
		iv_search = (ImageView) findViewById(R.id.iv_search);
		// The search icon hides the normal header and shows the search bar; tv_search switches
		// back. begion_order is assigned further down, but it is read only when a click happens.
		iv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				begion_order.setVisibility(View.GONE);
				begion_order_search.setVisibility(View.VISIBLE);
			}
		});
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				begion_order.setVisibility(View.VISIBLE);
				begion_order_search.setVisibility(View.GONE);
			}
		});

		// Header and search bar are two sibling views. Exactly one of them is visible at a time,
		// and onKeyDown relies on this.
		begion_order = findViewById(R.id.begion_order);
		begion_order_search = findViewById(R.id.begion_order_search);

		et_seller = (AutoCompleteClearEditText) findViewById(R.id.et_seller);

		// 根据输入信息 自动完成
		et_seller.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A request is sent for every non-empty trimmed change, so typing a five-letter
				// name sends up to five searches.
				String inputStr = et_seller.getText().toString().trim();
				if (!TextUtils.isEmpty(inputStr)) {
					System.out.println(inputStr);
					doSearchQuery(inputStr);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_seller.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The dropdown names were built from ssmList in the same order, so the clicked
				// position indexes the matching search result.
				ShopSerachModel ssm = ssmList.get(position);

				begion_order.setVisibility(View.VISIBLE);
				begion_order_search.setVisibility(View.GONE);
				// 跳转到商家详情页 传递一个商家的model
				ShopModel sm = new ShopModel();
				// Only id, name and delivery price are copied, so ShopMenuActivity receives a
				// partial shop model on this path.
				sm.setShop_id(ssm.getShop_id());
				sm.setShop_name(ssm.getShop_name());
				sm.setShop_addprice(ssm.getShop_addprice());

				Intent intent = new Intent(BeginOrderActivity.this,
						ShopMenuActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("SHOP_MODEL", sm);
				intent.putExtras(bundle);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggling with HIDE_NOT_ALWAYS hides the keyboard opened for the search field
				// before the menu screen starts.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

		// 头部标题栏
		iv_title_bar_back = (ImageView) findViewById(R.id.iv_title_bar_back);
		iv_title_bar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BeginOrderActivity.this.finish();
			}
		});

		// 地址栏 获取当前位置信息 使用高德地图API
		tv_location = (TextView) findViewById(R.id.tv_location);

	}

	/**
	 * 按名称搜索商家
	 */
	protected void doSearchQuery(final String shopName) {

		// Sends a name search and fills the search field's dropdown with the shop names it
		// returns. searchShops declares UnsupportedEncodingException, which is only printed here.
		try {
			HttpDataManager.searchShops(shopName, "searchShops",
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonResponseObject) {
							// 解析数据
							System.out.println(jsonResponseObject.toString());
							// A response without "code" is silently ignored, as is any network
							// error.
							if (!jsonResponseObject.isNull("code")) {
								try {
									int code = jsonResponseObject.getInt("code");
									if (code == 1) {
										// 成功
										Gson gson = new Gson();
										ShopSerachMsgModel ssmm = gson
										.fromJson(
												jsonResponseObject
												.toString(),
												new TypeToken<ShopSerachMsgModel>() {
												}.getType());

										// ssmList is replaced before the adapter is built, so the
										// item click handler always indexes the list behind the
										// dropdown that is showing.
										ssmList = ssmm.getMsg();

										List<String> listString = new ArrayList<String>();
										for (int i = 0; i < ssmList.size(); i++) {
											listString.add(ssmList.get(i)
													.getShop_name());
										}

										// 创建一个ArrayAdapter对象
										ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
												getApplicationContext(),
												R.layout.route_inputs,
												listString);
										et_seller.setAdapter(aAdapter);
										aAdapter.notifyDataSetChanged();
										et_seller.showDropDown();
									} else {
										// 操作异常
										NetUtil.showToastMsg(
												BeginOrderActivity.this,
												jsonResponseObject
												.getString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first call builds the popups. Every later call only dismisses the window and never
	 * rebuilds it, so the selected options survive.
	 */
	private void getPopupWindowInstance() {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
			return;
		} else {
			initPopuptWindow();
		}
	}

	/**
	 * Inflates the three option layouts and marks child 0 of each group as selected, storing its
	 * label under shop_order_1..3. It also gives each group a listener that moves the check mark
	 * and reloads the list. The window finally starts with contentView1 at full width and height.
	 */
	private void initPopuptWindow() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);

		// 口味
		contentView1 = layoutInflater.inflate(R.layout.propup_window1, null);
		RadioGroup radioGroup1 = (RadioGroup) contentView1
		.findViewById(R.id.radioGroup1);
		Resources resoureces = getResources();
		// 设置选择的样式
		for (int i = 0, s = radioGroup1.getChildCount(); i < s; i++) {
			if (radioGroup1.getChildAt(i) instanceof RadioButton) {
				RadioButton rb = (RadioButton) radioGroup1.getChildAt(i);
				rb.setClickable(true);
				// 设置当前的字体样式
				if (i == 0) {
					// Index 0 counts all children of the group, so if child 0 is not a
					// RadioButton, no default is marked and this field stays null.
					lastCheckedRadioButton1 = rb;
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("shop_order_1", rb.getText().toString());
					editor.commit();
					rb.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							resoureces.getDrawable(R.drawable.ic_check_yellow),
							null);
				} else {
					// 利用set复位
					rb.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
				}
				rb.refreshDrawableState();
			}
		}

		// Each selection clears the old check mark, marks the new button, saves its label and
		// dismisses the popup. It then reloads, and a changed filter code resets paging inside
		// refreshShopListData.
		radioGroup1
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (lastCheckedRadioButton1 != null) {
					// 利用set复位
					lastCheckedRadioButton1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				// The checked id is looked up inside the group, so the cast assumes every
				// checkable child is a RadioButton.
				RadioButton r = ((RadioButton) group
						.findViewById(group.getCheckedRadioButtonId()));
				r.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources().getDrawable(R.drawable.ic_check_yellow),
						null);
				r.refreshDrawableState();
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("shop_order_1", r.getText().toString());
				editor.commit();

				btn_taste.setText(r.getText());
				lastCheckedRadioButton1 = r;
				mPopupWindow.dismiss();
				refreshShopListData();
			}
		});

		// 默认排序
		contentView2 = layoutInflater.inflate(R.layout.propup_window2, null);
		RadioGroup radioGroup2 = (RadioGroup) contentView2
		.findViewById(R.id.radioGroup2);
		for (int i = 0, s = radioGroup2.getChildCount(); i < s; i++) {
			if (radioGroup2.getChildAt(i) instanceof RadioButton) {
				RadioButton rb = (RadioButton) radioGroup2.getChildAt(i);
				if (i == 0) {
					lastCheckedRadioButton2 = rb;
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("shop_order_2", rb.getText().toString());
					editor.commit();
					Drawable rightDrawable = resoureces
					.getDrawable(R.drawable.ic_check_yellow);
					rb.setCompoundDrawablesWithIntrinsicBounds(null, null,
							rightDrawable, null);
				} else {
					rb.setCompoundDrawables(null, null, null, null);
				}
				rb.refreshDrawableState();
			}
		}
		radioGroup2
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (lastCheckedRadioButton2 != null) {
					// 利用set复位
					lastCheckedRadioButton2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				RadioButton r = ((RadioButton) group
						.findViewById(group.getCheckedRadioButtonId()));
				r.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources().getDrawable(R.drawable.ic_check_yellow),
						null);
				r.refreshDrawableState();
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("shop_order_2", r.getText().toString());
				editor.commit();

				btn_default_order.setText(r.getText());
				lastCheckedRadioButton2 = r;
				mPopupWindow.dismiss();
				refreshShopListData();
			}
		});

		// 特色外卖
		contentView3 = layoutInflater.inflate(R.layout.propup_window3, null);
		RadioGroup radioGroup3 = (RadioGroup) contentView3
		.findViewById(R.id.radioGroup3);
		for (int i = 0, s = radioGroup3.getChildCount(); i < s; i++) {
			if (radioGroup3.getChildAt(i) instanceof RadioButton) {
				RadioButton rb = (RadioButton) radioGroup3.getChildAt(i);
				if (i == 0) {
					lastCheckedRadioButton3 = rb;
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("shop_order_3", rb.getText().toString());
					editor.commit();
					rb.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							resoureces.getDrawable(R.drawable.ic_check_yellow),
							null);
				} else {
					rb.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
				}
				rb.refreshDrawableState();
			}
		}
		radioGroup3
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (lastCheckedRadioButton3 != null) {
					// 利用set复位
					lastCheckedRadioButton3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				RadioButton r = ((RadioButton) group
						.findViewById(group.getCheckedRadioButtonId()));
				r.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources().getDrawable(R.drawable.ic_check_yellow),
						null);
				r.refreshDrawableState();
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("shop_order_3", r.getText().toString());
				editor.commit();

				btn_special_offer.setText(r.getText());
				lastCheckedRadioButton3 = r;
				mPopupWindow.dismiss();
				refreshShopListData();
			}
		});

		// The window is created last, after all three content views exist, so later button clicks
		// can swap between them.
		mPopupWindow = new PopupWindow(contentView1,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}
	// Catches the back-button.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are used up in a fixed order: first by closing an open popup, then by
		// leaving search mode, and only then passed to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(mPopupWindow!=null && mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
				return true;
			}
			// A hidden header means the search bar is showing, so back returns to the normal
			// header instead of leaving the screen.
			if (begion_order.getVisibility() == View.GONE) {
				begion_order.setVisibility(View.VISIBLE);
				begion_order_search.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// The popup is closed when the activity pauses, so it is not left attached to a window
		// that is going away.
		closePopupWindow();
		super.onPause();
	}

	private void closePopupWindow() {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		closePopupWindow();
		super.onDestroy();
	}


	/**
	 * Holds the row's views in the row's tag, so recycled rows skip repeated findViewById lookups.
	 */
	private static class ViewHolder {
		ImageView imageView;
		TextView tv_shop_name;
		TextView tv_shop_state;
		TextView tv_shop_distance;
		TextView tv_shop_peisongfei;
		TextView tv_shop_time;
	}

	/**
	 * Reads shopItems at call time, so replacing or appending to that list followed by
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	private class StandardArrayAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means a new row is inflated and its holder attached; otherwise
			// the recycled row's holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(BeginOrderActivity.this)
				.inflate(R.layout.shop_list_item, null);
				holder.imageView = (ImageView) convertView
				.findViewById(R.id.iv_shop);
				// 设置图片显示方式 全屏
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.tv_shop_distance = (TextView) convertView
				.findViewById(R.id.tv_shop_distance);
				holder.tv_shop_name = (TextView) convertView
				.findViewById(R.id.tv_shop_name);
				holder.tv_shop_peisongfei = (TextView) convertView
				.findViewById(R.id.tv_shop_peisongfei);
				holder.tv_shop_state = (TextView) convertView
				.findViewById(R.id.tv_shop_state);
				holder.tv_shop_time = (TextView) convertView
				.findViewById(R.id.tv_shop_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ShopModel shopModel = shopItems.get(position);
			holder.tv_shop_name.setText(shopModel.getShop_name());
			// 营业状态
			holder.tv_shop_state.setText((shopModel.getIs_open().equals("1") ? "正在营业"
					: "即将开始"));
			// Distance is shown with a metres suffix, the fee with a yuan suffix and the delivery
			// time with a minutes suffix. Any is_open value other than "1" shows the upcoming
			// text.
			holder.tv_shop_distance.setText(shopModel.getDistance() + "米");
			holder.tv_shop_peisongfei.setText("配送费"
					+ shopModel.getShop_addprice() + "元");
			holder.tv_shop_time.setText(shopModel.getArrivedelay() + "分钟");

			// The image address is a fixed prefix joined to the shop's small-picture path.
			ImageLoader.getInstance().displayImage(
					"http://www.images.example"
					+ shopModel.getShop_pic_small(),
					holder.imageView, options, animateFirstListener);

			return convertView;
		}

		@Override
		public int getCount() {
			return shopItems.size();
		}

		@Override
		public Object getItem(int position) {
			return shopItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}

	}

	/**
	 * Static, so it keeps no reference to the activity.
	 */
	private static class AnimateFirstDisplayListener extends
	SimpleImageLoadingListener {

		/**
		 * The list is shared by all instances for the life of the process, so an image fades in
		 * only once even across screens.
		 */
		static final List<String> displayedImages = Collections
		.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI seen before is shown without the 500 ms fade, which avoids re-animating
				// rows as they scroll back into view.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}


	/**
	 * Called by the base location activity with each location fix.
	 */
	@Override
	public void locationChangeListener(AMapLocation location) {
		// A fresh fix restarts paging and loads with the live coordinates and street name. If that
		// load succeeds, the street name becomes the saved address.
		if (location != null) {
			page = 1;
			loadingDialog.show(this);
			tv_location.setText("附近的餐厅");

			refreshShopListData(location.getLongitude(),
					location.getLatitude(), location.getStreet());
			stopLocation();
		} else {
			// A null fix is passed to the handler, which either falls back to saved data or asks
			// for manual input.
			handler.sendEmptyMessage(1);
		}
	}


	/**
	 * Runs on every refresh, so the location bar shows its icon and opens ChangeLocationActivity
	 * only once the first load has been attempted.
	 */
	private void updateLoactionListener() {
		// 地址栏 点击后手动选择位置
		Resources resources = getResources();
		// The icon goes on the right of the location text as a hint that it can be tapped.
		tv_location.setCompoundDrawablesWithIntrinsicBounds(null, null,
				resources.getDrawable(R.drawable.ic_shop_title), null);
		tv_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BeginOrderActivity.this,
						ChangeLocationActivity.class);
				startActivityForResult(intent, REQUEST_LOCATION_CODE);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
	}

	// 刷新商家列表
	private void refreshShopListData() {
		// With nothing saved, both coordinates default to 0 and the address to an empty string.
		double lng = sp.getFloat(LAST_LOCATION_LNG, 0);
		double lat = sp.getFloat(LAST_LOCATION_LAT, 0);
		String address = sp.getString(LAST_LOCATION_ADDRESS, "");
		refreshShopListData(lng, lat, address);
	}

	/**
	 * Asks for one page of shops using the selected filters, then replaces or extends shopItems.
	 * On success it saves the location and advances page.
	 */
	private void refreshShopListData(final double lng, final double lat,
			final String address) {
		updateLoactionListener();
		// Each label is mapped to a request code through the CommonDefine tables. For example,
		// after two loads page is 3; if the user then picks a new sort option, order2 differs from
		// lastOrder2, page drops to 1 and the response replaces the list.
		final String order1 = CommonDefine.SHOP_TASTES_DATA.get(lastCheckedRadioButton1
				.getText().toString());
		final String order2 = CommonDefine.SHOP_ORDER.get(lastCheckedRadioButton2.getText()
				.toString());
		final String order3 = CommonDefine.SHOP_SPECIAL_OFFER.get(lastCheckedRadioButton3
				.getText().toString());
		// 筛选条件变化时从第一页重新加载
		if (!order1.equals(lastOrder1) || !order2.equals(lastOrder2)
				|| !order3.equals(lastOrder3)) {
			page = 1;
		}


		try {
			// The special-offer code is parsed as an int here. getShops declares
			// UnsupportedEncodingException, which is only printed.
			HttpDataManager.getShops(order1, page, lng, lat, order2,
					Integer.parseInt(order3), "getShops",
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject responseJsonObject) {
							if (!responseJsonObject.isNull("code")) {
								try {
									String code = responseJsonObject
									.getString("code");
									// Only code "1" with a non-null msg updates the list and the
									// paging state. Code "0" shows the server message, and any
									// other code changes nothing.
									if (code.equals("1")) {
										if (!responseJsonObject.isNull("msg")) {
											// 处理数据 这里数据是方便前端分页加载数据
											Gson gson = new Gson();
											final ShopResponseMsgModel srsm = gson
											.fromJson(
													responseJsonObject
													.toString(),
													new TypeToken<ShopResponseMsgModel>() {
													}.getType());

											// allCount is stored before the empty-page check, so
											// onMoreAsked compares against the latest total.
											allCount = srsm.getMsg().getCount();

											// An empty or missing shop list still flows on to the
											// page handling below, so a page-1 empty result clears
											// the list.
											if (srsm.getMsg().getShops() == null
													|| srsm.getMsg().getShops()
													.size() == 0) {
												loadingDialog.dismiss();
												lv_list_view.hideMoreProgress();
												StandardArrayAdapter adapter = (StandardArrayAdapter) lv_list_view
												.getAdapter();
												adapter.notifyDataSetChanged();
											}
											// Page 1 replaces the list, with null treated as
											// empty. Later pages append only when shops are
											// present.
											if (page == 1) {
												shopItems = srsm.getMsg().getShops() == null
														? new ArrayList<ShopModel>() : srsm.getMsg().getShops();
											} else if (srsm.getMsg().getShops() != null) {
												shopItems.addAll(srsm.getMsg()
														.getShops());
											}
											StandardArrayAdapter adapter = (StandardArrayAdapter) lv_list_view
											.getAdapter();
											adapter.notifyDataSetChanged();

											// 成功则设置今次定位数据为上次访问数据
											SharedPreferences.Editor editor = sp.edit();
											// Only a successful load saves its coordinates and
											// address, so a failed request never overwrites the
											// last good location.
											editor.putFloat(LAST_LOCATION_LNG,
													(float) lng);
											editor.putFloat(LAST_LOCATION_LAT,
													(float) lat);
											editor.putString(
													LAST_LOCATION_ADDRESS,
													address);
											editor.commit();
											stopLocation();
											// page advances even when the page was empty.
											// lastOrder1..3 are updated only on success, so a
											// failed request with changed filters still restarts
											// at page 1 on the next attempt.
											page++;
											lastOrder1 = order1;
											lastOrder2 = order2;
											lastOrder3 = order3;

										}
									} else if (code.equals("0")) {
										// 获取失败
										NetUtil.showToastMsg(
												BeginOrderActivity.this,
												responseJsonObject
												.getString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// The dialog and the more-progress indicator are cleared after every
							// response, including non-success codes and a missing code, and on
							// network errors.
							loadingDialog.dismiss();
							lv_list_view.hideMoreProgress();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							loadingDialog.dismiss();
							lv_list_view.hideMoreProgress();
						}
					});
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Dismisses the popup and the location-failure dialog when the screen stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}

		if (dialog != null) {
			dialog.dismiss();
		}

		// A pending message 1 is dropped, so the location-failure handler does not run after the
		// screen is no longer visible.
		handler.removeMessages(1);
	}


	/**
	 * Handles the location picked in ChangeLocationActivity; cancelled or other results are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOCATION_CODE && resultCode == RESULT_OK) {
			// The picked location arrives as a serialized model under the "HLM" extra.
			HistoryLocationModel hlm = (HistoryLocationModel) data.getExtras()
			.getSerializable("HLM");

			// 设置上次定位请求
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(LAST_LOCATION_ADDRESS, hlm.getAddress1() + "附近餐馆");
			// Latitude and longitude come back as strings and are parsed to floats before being
			// saved.
			editor.putFloat(LAST_LOCATION_LAT, Float.parseFloat(hlm.getLat()));
			editor.putFloat(LAST_LOCATION_LNG, Float.parseFloat(hlm.getLng()));
			editor.commit();
			tv_location.setText(hlm.getAddress1() + "附近餐馆");

			loadingDialog.show(this);
			page = 1;
			// A queued failure message and an open failure dialog are cleared, because a manual
			// location now replaces the missing fix.
			if (handler != null) {
				handler.removeMessages(1);
			}

			if (dialog != null) {
				dialog.dismiss();
			}
			// Loads page 1 from the coordinates just saved, since page was reset above.
			refreshShopListData();
		}
	}

}
