/*
 * Collects a phone number or user name and a password, rejects empty fields with a toast, and
 * sends them through HttpDataManager.login with the two Volley listeners held as fields. Each
 * reply reaches parseLoginResponseJson, which reads a "code" string. With "0" it shows the
 * server's msg. With "1" it turns the whole reply into a UserLoginResponseModel via Gson and
 * returns it to the caller with RESULT_OK. Any other case shows a generic error toast. The back
 * arrow returns RESULT_CANCELED, and the register link replaces this screen with RegisterActivity.
 */
package com.belrevel.malasong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevel.malasong.R;
import com.belrevel.malasong.base.BaseActivity;
import com.belrevel.malasong.manager.HttpDataManager;
import com.belrevel.malasong.model.UserLoginResponseModel;
import com.belrevel.malasong.utils.NetUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
    private EditText et_phonenum;
    private EditText et_pwd;
    private Button btn_login;
    private ImageView iv_title_bar_back;
    private TextView tv_register;

    /**
     * Created once per activity and reused for every login attempt; each reply is passed unchanged
     * to the parser.
     */
    private Response.Listener<JSONObject> loginResponseListener=new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject responseJsonObject) {
            parseLoginResponseJson(responseJsonObject);
        }
    };

    /**
     * Network or server failures end here and are only logged, so no toast is shown and the screen
     * stays open.
     */
    private Response.ErrorListener loginResponseErrorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleryError) {
            Log.i("QX",volleryError.toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    private void init(){
        et_phonenum=(EditText)findViewById(R.id.et_phonenum);
        et_pwd=(EditText)findViewById(R.id.et_pwd);
        btn_login=(Button)findViewById(R.id.btn_login);
        iv_title_bar_back=(ImageView)findViewById(R.id.iv_title_bar_back);
        iv_title_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // The empty intent with RESULT_CANCELED tells the caller that no login happened,
                // so it has no extras to read.
                setResult(RESULT_CANCELED,intent);
                finish();
                // Runs after finish so the exit slides toward the right, the reverse of the
                // animation the caller uses when opening this screen.
                overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phonenum=et_phonenum.getText().toString();
                String pwd=et_pwd.getText().toString();
                // Only empty fields are rejected. Surrounding spaces pass this check and are
                // trimmed only when the values are sent.
                if(TextUtils.isEmpty(phonenum)){
                    Toast.makeText(LoginActivity.this,"请输入手机号或用户名",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(pwd)){
                    Toast.makeText(LoginActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
                }else{
                    try{
                        // If login throws UnsupportedEncodingException, only the stack trace is
                        // printed and no toast appears.
                        HttpDataManager.login(phonenum.trim(), pwd.trim(), "login",
                                loginResponseListener, loginResponseErrorListener);
                    }catch (UnsupportedEncodingException e){
                        e.printStackTrace();
                    }

                }
            }
        });

        tv_register=(TextView)findViewById(R.id.tv_register);
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(intent);
                // Finishing without setResult means a caller waiting on this login receives
                // RESULT_CANCELED.
                finish();
            }
        });
    }

    /**
     * isNull is true both for a missing key and for a JSON null, so either case falls to the final
     * generic toast. For example, {"code":"0"} with no msg shows the default login error text, and
     * {"code":"2"} shows the unknown-error text.
     */
    private void parseLoginResponseJson(JSONObject responseJsonObject){
        Log.i("QX",responseJsonObject.toString());
        if(!responseJsonObject.isNull("code")){
                try {
                    String code=responseJsonObject.getString("code");
                    if(code.equals("0")){
                        String errorMsg=null;
                        if(!responseJsonObject.isNull("msg")){
                            errorMsg=responseJsonObject.getString("msg");
                        }else{
                            errorMsg="登陆错误";
                        }
                        NetUtil.showToastMsg(this, errorMsg);
                    }else if(code.equals("1")){
                        Gson gson=new Gson();
                        // Gson re-parses the full reply text, so the model's fields are filled
                        // from the matching reply keys. The model is also passed to
                        // putSerializable below, so it must be Serializable.
                        UserLoginResponseModel useLoginResponseMode=gson.fromJson(responseJsonObject.toString(),new TypeToken<UserLoginResponseModel>(){}.getType());
                        Intent intent=new Intent();
                        Bundle bundle=new Bundle();
                        // This key must match the one MainActivity.onActivityResult reads back.
                        bundle.putSerializable("loginResponse",useLoginResponseMode);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK,intent);
                        finish();
                        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
                    }else{
                        NetUtil.showToastMsg(this,"未知错误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    NetUtil.showToastMsg(this,"未知错误");
                }
        }else{
            NetUtil.showToastMsg(this,"未知错误");
        }
    }
}
