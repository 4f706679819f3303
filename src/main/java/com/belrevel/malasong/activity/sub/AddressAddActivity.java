/*
 * Shows a form for a delivery contact (name, mobile number, area and detailed address) that either
 * creates a new address or, when an AddressModel arrives in the "ADDRESS" extra, prefills it and
 * saves changes. On start the province/city tree is fetched from the server. Tapping the area text
 * opens a dialog with two wheels, where moving the province wheel refills the city wheel through
 * updateCities. The chosen province and city are kept in areaCountryModel and areaCityModel, which
 * the wheel listeners, the edit-mode matching in loadAreaData and the save handler all read and
 * write. Saving checks the fields in order, then sends an add or update request and closes the
 * screen with RESULT_OK once the request is accepted.
 */
package com.belrevel.malasong.activity.sub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevel.malasong.R;
import com.belrevel.malasong.base.BaseActivity;
import com.belrevel.malasong.dialog.LoadingDialog;
import com.belrevel.malasong.manager.HttpDataManager;
import com.belrevel.malasong.model.AddressModel;
import com.belrevel.malasong.model.AreaModel;
import com.belrevel.malasong.model.AreaMsgModel;
import com.belrevel.malasong.utils.NetUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAddActivity extends BaseActivity {

    private ImageView iv_title_bar_back;
    
    /**
     * Preferences file "malasong_user"; only its "user_id" entry is read, and only addNewAddress
     * sends it.
     */
    private SharedPreferences sp;
    
    private Button btn_add_address_ok;
    
    private EditText et_reicever_name;
    
    private EditText et_reicever_phonenum;
    
    private TextView tv_address_area;
    
    private EditText et_address_detail;
    
    private TextView tv_title_name;

    /**
     * One loading dialog is reused for the area download and both save requests, and each of their
     * callbacks dismisses it.
     */
    private LoadingDialog loadingDialog = new LoadingDialog();
    
    /**
     * Province list from the server; each province's child list holds its cities. It stays empty
     * until loadAreaData succeeds.
     */
    private List<AreaModel> areaList = new ArrayList<AreaModel>();
    
    /**
     * True while the province wheel is being dragged. Intermediate positions then skip rebuilding
     * the city wheel, and the wheel is rebuilt once when scrolling finishes.
     */
    private boolean scrolling = false;
    
    /**
     * Address being edited; null means a new address is being added. It decides the title, the
     * prefilled text, the area matching and whether saving calls updateAddress or addNewAddress.
     */
    private AddressModel amEdit = null;
    
    /**
     * Selected province; null until one is matched or picked, and the save handler refuses to
     * continue while it is null.
     */
    private AreaModel areaCountryModel = null;
    
    /**
     * Selected city. For a province without cities this is the province object itself, so its id
     * and name are sent for both levels.
     */
    private AreaModel areaCityModel = null;
    
    private boolean cityScrolling = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        sp = getSharedPreferences("malasong_user", MODE_PRIVATE);
        
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The cast requires the extra to have been stored as a Serializable AddressModel.
                amEdit = (AddressModel) extras.getSerializable("ADDRESS");
            }
        }
        // initView must run before updateView, because updateView writes into the views that
        // initView looks up.
        initView();
        if (amEdit != null) {
            updateView();
        }
        
        // The area list is loaded in both modes; in edit mode its callback also restores the saved
        // province and city.
        loadAreaData();
    }

    private void updateView() {
        // The area text is not set here, because it needs the province objects from loadAreaData.
        tv_title_name.setText("编辑收货信息");
        et_reicever_name.setText(amEdit.getInfo_name());
        et_reicever_phonenum.setText(amEdit.getInfo_mobile());
        et_address_detail.setText(amEdit.getInfo_louhao1());
    }

    /**
     * Code "1" replaces areaList, code "0" shows the server's msg, and other codes only close the
     * dialog. A JSONException while reading fields is only logged, and the dialog is dismissed in
     * every case.
     */
    private void loadAreaData() {
        loadingDialog.show(AddressAddActivity.this);
        HttpDataManager.getArea("getArea", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                if (!responseJsonObject.isNull("code")) {
                    try {
                        String code = responseJsonObject.getString("code");
                        if (code.equals("1")) {
                            Gson gson = new Gson();
                            // The whole response is mapped onto AreaMsgModel, whose msg holds the
                            // province list.
                            AreaMsgModel areaMsgModel = gson.fromJson(responseJsonObject.toString(),
                                    new TypeToken<AreaMsgModel>() {
                                    }.getType());
                            areaList = areaMsgModel.getMsg();
                            
                            if (amEdit != null) {
                                for (AreaModel am : areaList) {
                                    // The stored id string is read as province id before the first
                                    // comma and city id after it, e.g. "12,345" gives province
                                    // "12" and city "345".
                                    String allId = amEdit.getInfo_area_allid();
                                    String pId = allId.substring(0, allId.indexOf(","));
                                    if (am.getArea_id().equals(pId)) {
                                        areaCountryModel = am;
                                        // A province without cities doubles as its own city, the
                                        // same rule updateCities and the save handler apply.
                                        if (areaCountryModel.getChild().size() == 0) {
                                            areaCityModel = am;
                                        } else {
                                            // The first city is the default in case no child id
                                            // matches the stored city id.
                                            areaCityModel = areaCountryModel.getChild().get(0);
                                            for (AreaModel city : areaCountryModel.getChild()) {
                                                if (city.getArea_id().equals(allId.substring(allId.indexOf(",") + 1))) {
                                                    areaCityModel = city;
                                                }
                                            }
                                        }
                                    }
                                }
                                // In edit mode the area text is only filled once the area list has
                                // arrived, since it needs the matching province object; with none
                                // it stays empty and the area is picked anew.
                                if (areaCountryModel != null) {
                                    tv_address_area.setText(areaCountryModel.getArea_name()
                                            + " " + areaCityModel.getArea_name());
                                }
                            }
                        } else if (code.equals("0")) {
                            String msg = responseJsonObject.getString("msg");
                            NetUtil.showToastMsg(AddressAddActivity.this, msg);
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
                // Shows the Volley error's own message, while the save requests show a fixed
                // network-error text.
                NetUtil.showToastMsg(AddressAddActivity.this, volleryError.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Wires the back button, the save button and the area picker. The save listener reads the form
     * views only when clicked, by which time they have been looked up below.
     */
    private void initView() {
        iv_title_bar_back = (ImageView) findViewById(R.id.iv_title_bar_back);
        iv_title_bar_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AddressAddActivity.this.finish();
                // Leaving slides the screen out to the right, the same animation used after a
                // successful save.
                AddressAddActivity.this.overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);
            }
        });
        
        btn_add_address_ok = (Button) findViewById(R.id.btn_add_address_ok);
        btn_add_address_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // Checks run in order and stop at the first failure, each with its own toast:
                // name, phone (non-empty, then NetUtil.isMobile), detail, then area.
                String name = et_reicever_name.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    NetUtil.showToastMsg(AddressAddActivity.this, "请输入联系人");
                } else {
                    String phonenum = et_reicever_phonenum.getText().toString();
                    if (TextUtils.isEmpty(phonenum)) {
                        NetUtil.showToastMsg(AddressAddActivity.this, "请输入联系人电话");
                    } else if (!NetUtil.isMobile(phonenum)) {
                        NetUtil.showToastMsg(AddressAddActivity.this, "请输入正确的手机号");
                    } else {
                        
                        String addressDetail = et_address_detail.getText().toString();
                        if (TextUtils.isEmpty(addressDetail)) {
                            NetUtil.showToastMsg(AddressAddActivity.this, "请输入详细地址");
                        } else {
                            // An empty string is used when no user id is stored.
                            String uid = sp.getString("user_id", "");
                            if (areaCountryModel == null) {
                                NetUtil.showToastMsg(AddressAddActivity.this, "请选择区域");
                            } else {
                                // Uses the same default as updateCities: the province itself when
                                // it has no cities, otherwise its first city.
                                if (areaCityModel == null) {
                                    if (areaCountryModel.getChild().size() == 0) {
                                        areaCityModel = areaCountryModel;
                                    } else {
                                        areaCityModel = areaCountryModel.getChild().get(0);
                                    }
                                }
                                // Echoes the area that is about to be sent.
                                NetUtil.showToastMsg(AddressAddActivity.this, areaCountryModel.getArea_name() + " " + areaCityModel.getArea_name());
                                
                                if (amEdit == null) {
                                    addNewAddress(name, phonenum, addressDetail, uid);
                                } else {
                                    // Update sends the stored info id in place of the user id.
                                    updateAddress(name, phonenum, addressDetail, amEdit.getInfo_id(), amEdit);
                                }
                            }
                        }
                    }
                }
            }
        });
        
        et_reicever_name = (EditText) findViewById(R.id.et_reicever_name);
        et_reicever_phonenum = (EditText) findViewById(R.id.et_reicever_phonenum);
        tv_address_area = (TextView) findViewById(R.id.tv_address_area);
        et_address_detail = (EditText) findViewById(R.id.et_address_detail);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        
        tv_address_area.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();
                // Inflated anew on every tap, so each dialog gets fresh wheels and fresh
                // listeners.
                View layout = inflater.inflate(R.layout.dialog_area_wheel_select,
                                               (ViewGroup)findViewById(R.id.dialog));
                final WheelView wv_city1 = (WheelView) layout.findViewById(R.id.wv_city1);
                final WheelView wv_city2 = (WheelView) layout.findViewById(R.id.wv_city2);
                
                // The adapter keeps the areaList reference current at this moment.
                wv_city1.setViewAdapter(new CountryAdapter(AddressAddActivity.this,areaList));
                wv_city1.addChangingListener(new OnWheelChangedListener(){
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        // Programmatic moves and taps rebuild the city wheel at once. During a
                        // drag this is skipped and the scroll-finished handler below does it once.
                        if (!scrolling) {
                            updateCities(wv_city2, areaList, newValue);
                        }
                    }
                });

                wv_city1.addScrollingListener(new OnWheelScrollListener() {
                    public void onScrollingStarted(WheelView wheel) {
                        scrolling = true;
                    }
                    public void onScrollingFinished(WheelView wheel) {
                        scrolling = false;
                        updateCities(wv_city2, areaList, wv_city1.getCurrentItem());
                    }
                });
                
                // Chooses the start province: the saved one in edit mode, otherwise index 1. Each
                // move that changes the wheel's item fires onChanged, so updateCities fills the
                // city wheel and resets the city to the province's first.
                if (amEdit != null) {
                    int i = 0;
                    for (AreaModel am : areaList) {
                        String allAreaId = amEdit.getInfo_area_allid();
                        // Same comma split as in loadAreaData.
                        String pAdreaId = allAreaId.substring(0, allAreaId.indexOf(","));
                        
                        System.out.println(pAdreaId);
                        if (!pAdreaId.equals(am.getArea_id())) {
                            i++;
                            continue;
                        } else {
                            areaCountryModel = am;
                            // If the wheel already sits on i, it first moves to the mirrored index
                            // and then back, so the move to i is a real change and fills the city
                            // wheel. For example, with 10 provinces and i = 0 it goes to 9, then
                            // 0.
                            if (wv_city1.getCurrentItem() == i) {
                                wv_city1.setCurrentItem(areaList.size() - i - 1);
                                wv_city1.setCurrentItem(i);
                            } else {
                                wv_city1.setCurrentItem(i);
                            }
                            break;
                        }
                    }
                    // i reaching the list size means no province matched, so it falls back to
                    // index 1 as in new mode.
                    if (i == areaList.size()) {
                        wv_city1.setCurrentItem(1);
                    }
                } else {
                    // Moving to index 1 reports a change, which runs updateCities and fills the
                    // city wheel.
                    wv_city1.setCurrentItem(1);
                }
                
                // The dialog has an empty title and no buttons. The selection is written to the
                // fields and the area text while the wheels scroll, so closing it needs no confirm
                // step.
                new AlertDialog.Builder(AddressAddActivity.this)
                .setTitle("")
                .setView(layout)
                .show();
            }
        });
        
    }

    /**
     * Sends the edited address with the current area fields. Any response counts as success: the
     * screen returns RESULT_OK and finishes without reading the reply.
     */
    protected void updateAddress(String name, String phonenum, String addressDetail, String id, AddressModel addressModel) {
        
        try {
            
            loadingDialog.show(AddressAddActivity.this);
            
            // Fixed "先生" and empty strings fill the fields this form does not collect. The city
            // id, province id and "province city" name come from the two area models, which the
            // save handler has made non-null.
            HttpDataManager.updateAddr(id, addressDetail, "", "", name, "先生", "", "", phonenum, areaCityModel.getArea_id(), areaCountryModel.getArea_id(), areaCountryModel.getArea_name()+" "+ areaCityModel.getArea_name(), "updateAddr", 
                                       new Response.Listener<String>() {
                                           @Override
                                           public void onResponse(String responseJsonString) {
                                               
                                               Intent intent = new Intent();
                                               AddressAddActivity.this.setResult(RESULT_OK, intent);
                                               AddressAddActivity.this.finish();
                                               AddressAddActivity.this.overridePendingTransition(R.anim.in_from_left,
                                                       R.anim.out_to_right);
                                               loadingDialog.dismiss();
                                           }

                                       }, new Response.ErrorListener() {
                                           @Override
                                           public void onErrorResponse(VolleyError volleyError) {
                                               // On a network error the screen stays open with the
                                               // entered data, and the dialog is closed.
                                               loadingDialog.dismiss();
                                               NetUtil.showToastMsg(AddressAddActivity.this, "网络错误");
                                           }
                                       });
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only logged.
            e.printStackTrace();
        }

    }

    /**
     * Works like updateAddress but sends the user id and checks the reply: only code "1" returns
     * RESULT_OK and closes the screen, and the server's msg is shown either way.
     */
    private void addNewAddress(String name,
            String phonenum, String addressDetail, String uid) {
        try {
            
            loadingDialog.show(AddressAddActivity.this);
            
            HttpDataManager.addAddr(uid, addressDetail, "", "", name, "先生", "", "", phonenum, areaCityModel.getArea_id(), areaCountryModel.getArea_id(), areaCountryModel.getArea_name()+" "+ areaCityModel.getArea_name(), "addAddr", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject responseJsonObject) {
                    
                    System.out.println(responseJsonObject.toString());
                    
                    if (!responseJsonObject.isNull("code")) {
                        try {
                            String code = responseJsonObject.getString("code");
                            // msg is read before the code is checked, so a reply without "msg"
                            // throws JSONException and the screen stays open even on code "1".
                            String msg = responseJsonObject.getString("msg");
                            if (code.equals("1")) {
                                Intent intent = new Intent();
                                AddressAddActivity.this.setResult(RESULT_OK, intent);
                                AddressAddActivity.this.finish();
                                AddressAddActivity.this.overridePendingTransition(R.anim.in_from_left,
                                        R.anim.out_to_right);
                            }
                            // Shown for success and failure alike, after finish() on success.
                            NetUtil.showToastMsg(AddressAddActivity.this, msg);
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
                    NetUtil.showToastMsg(AddressAddActivity.this, "网络错误");
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the province at newValue current, fills the city wheel with its cities, resets the
     * city to the first one, and refreshes the area text.
     */
    private void updateCities(final WheelView wv_city2, List<AreaModel> areaList, int newValue) {
        areaCountryModel = areaList.get(newValue);
        NetUtil.showToastMsg(this, areaCountryModel.getArea_name());
        List<AreaModel> cityAreaModel = areaList.get(newValue).getChild();
        // A province with no cities gets itself added to its own child list. This changes the
        // shared model inside areaList, so a province that had 0 children now has 1 (itself), and
        // later calls skip this branch.
        if (areaList.get(newValue).getChild().size() == 0) {
            cityAreaModel.add(areaList.get(newValue));
        }
        
        CityAdapter adapter = new CityAdapter(this, cityAreaModel);
        adapter.setTextSize(18);
        
        // The listeners go on once per wheel; later provinces only swap the adapter.
        if (wv_city2.getViewAdapter() == null) {
            // The change listener only shows a toast; the city is recorded only when scrolling
            // finishes.
            wv_city2.addChangingListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    NetUtil.showToastMsg(AddressAddActivity.this, areaCityModel.getArea_name()+"123");
                }
            });
            wv_city2.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {
                    cityScrolling = true;
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    cityScrolling = false;
                    // Reads the wheel's current adapter rather than the one built in this call, so
                    // it follows later province changes.
                    areaCityModel = ((CityAdapter)wv_city2.getViewAdapter()).getAreaModelList().get(wv_city2.getCurrentItem());
                    tv_address_area.setText(areaCountryModel.getArea_name()+" "+areaCityModel.getArea_name());
                }
            });
        }
        
        wv_city2.setViewAdapter(adapter);
        // After the step above the child list is never empty, so this takes the first child, which
        // for a childless province is the province itself.
        if (areaCountryModel.getChild().size() == 0) {
            areaCityModel = areaCountryModel;
        } else {
            areaCityModel = areaCountryModel.getChild().get(0);
        }
        tv_address_area.setText(areaCountryModel.getArea_name()
                    +" "+ areaCityModel.getArea_name());
        // Puts the wheel on the first city so it matches areaCityModel.
        wv_city2.setCurrentItem(0);
    }
    
    //省
    private class CountryAdapter extends AbstractWheelTextAdapter{
        /**
         * Provinces shown by the province wheel; the constructor replaces this with the passed
         * list.
         */
        private List<AreaModel> areaModelList = new ArrayList<AreaModel>();
        protected CountryAdapter(Context context, List<AreaModel> areaModel) {
            // Each row inflates time_select_item and puts the text into its R.id.text view.
            super(context, R.layout.time_select_item, NO_RESOURCE);
            areaModelList = areaModel;
            setItemTextResource(R.id.text);
        }
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }
        @Override
        public int getItemsCount() {
            return areaModelList.size();
        }
        @Override
        protected CharSequence getItemText(int index) {
            // A row shows the area's name.
            return areaModelList.get(index).getArea_name();
        }
    }

    
    //县
    private class CityAdapter extends AbstractWheelTextAdapter {

        /**
         * Cities of the current province. onScrollingFinished reads this back through
         * getAreaModelList to turn the wheel index into a city.
         */
        private List<AreaModel> areaModelList = new ArrayList<AreaModel>();
        protected CityAdapter(Context context, List<AreaModel> areaModel) {
            super(context, R.layout.time_select_item, NO_RESOURCE);
            setAreaModelList(areaModel);
            setItemTextResource(R.id.text);
        }
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }
        @Override
        public int getItemsCount() {
            return getAreaModelList().size();
        }
        @Override
        protected CharSequence getItemText(int index) {
            // A row shows the city's name, or the province's own name when the province has no
            // cities.
            return getAreaModelList().get(index).getArea_name();
        }
        public List<AreaModel> getAreaModelList() {
            return areaModelList;
        }
        public void setAreaModelList(List<AreaModel> areaModelList) {
            this.areaModelList = areaModelList;
        }
    }
}
