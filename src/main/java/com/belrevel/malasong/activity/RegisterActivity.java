/*
 * Registration screen where the user enters a name, sex, phone number, a password twice and an SMS
 * code. Sending a code makes six digits on the device and saves them under SMS_CODE in the
 * "malasong_user" preferences. It then passes them with the phone number to
 * HttpDataManager.sendSMSStr, while a 60-second TimeCount locks the send button. On submit,
 * doValidator checks the fields in order and compares the typed code with the saved one; only when
 * all checks pass does doRegister call HttpDataManager.register. A successful reply is parsed with
 * Gson, its user fields are saved to the same preferences, a login-success broadcast is sent and
 * the screen closes.
 */
package com.belrevel.malasong.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevel.malasong.R;
import com.belrevel.malasong.base.BaseActivity;
import com.belrevel.malasong.manager.HttpDataManager;
import com.belrevel.malasong.model.UserLoginResponseModel;
import com.belrevel.malasong.utils.NetUtil;
import com.belrevel.malasong.widget.ClearEditText;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {


	private ClearEditText et_username;
	private RadioGroup rg_sex;
	private ClearEditText et_phonenum;//手机号码
	private Button btn_send_yanzhengma;//发送短信
	private ClearEditText et_pwd;
	private ClearEditText et_pwd_c;
	private ClearEditText et_code;

	private Button btn_login;
	private ImageView iv_title_bar_back;
	/**
	 * Built in onCreate after setUpView; the listeners only read it when tapped, which happens
	 * after onCreate returns.
	 */
	private TimeCount timeCount;

	/**
	 * Holds SMS_CODE while this screen exists, and receives user_id, user_mobile and user_name
	 * after a successful registration.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		sp = getSharedPreferences("malasong_user", Context.MODE_PRIVATE);
		setUpView();
		// 60000 ms in total with 1000 ms ticks, so the send button stays locked for about a minute
		// and its label counts down once a second.
		timeCount = new TimeCount(60000, 1000);
	}

	private void setUpView() {

		et_username = (ClearEditText) findViewById(R.id.et_username);

		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		// Resets the drawable on every child so that only the checked option shows the checked
		// icon; the cast expects every child of the group to be a RadioButton.
		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(RadioGroup group, int checkedId) {
			   RadioButton rd = (RadioButton) group.findViewById(checkedId);
			   int childCount = group.getChildCount();
			   for (int i=0;i<childCount; i++){
				   RadioButton rb_e = (RadioButton) group.getChildAt(i);
				   if (rb_e.getId() == rd.getId()){
					   rb_e.setButtonDrawable(R.drawable.ic_orange_check);
				   } else {
                       rb_e.setButtonDrawable(R.drawable.ic_orange);
				   }
			   }
		   }
		});


		et_phonenum = (ClearEditText) findViewById(R.id.et_phonenum);
		btn_send_yanzhengma = (Button) findViewById(R.id.btn_send_yanzhengma);
		btn_send_yanzhengma.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				String mobilePhone = et_phonenum.getText().toString();
				if (TextUtils.isEmpty(mobilePhone)){
					NetUtil.showToastMsg(RegisterActivity.this, "请输入手机号");
				} else {
					// While the countdown runs, onTick keeps the button unclickable, so this check
					// ignores repeat taps instead of restarting the timer and sending another
					// code.
					if(btn_send_yanzhengma.isClickable()){
						timeCount.start();
						sendMobileCaptcha();
					}
				}
			}
		});
		et_pwd = (ClearEditText) findViewById(R.id.et_pwd);
		et_pwd_c = (ClearEditText) findViewById(R.id.et_pwd_c);
		et_code = (ClearEditText) findViewById(R.id.et_code);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // The request is sent only when every check passes; doValidator has already shown
                // a toast for the first check that failed.
                if (doValidator()){
					doRegister();
				}
			}
		});

		iv_title_bar_back = (ImageView) findViewById(R.id.iv_title_bar_back);
		iv_title_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


	}

	private void sendMobileCaptcha() {
		// The code is created and saved before the request goes out, so doValidator can later
		// compare the typed code with this saved copy.
		String radomStr = genRadomStr();
		String mobilePhone = et_phonenum.getText().toString();

		try {
			HttpDataManager.sendSMSStr(radomStr, mobilePhone, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					System.out.println(jsonObject.toString());
					System.out.println();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					System.out.println(volleyError.toString());
					// cancel does not call onFinish, so it is called by hand here to restore the
					// button label and make the button clickable again at once.
					timeCount.cancel();
					timeCount.onFinish();
					NetUtil.showToastMsg(RegisterActivity.this, "验证码发送失败");
				}
			});
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws six digits from a shrinking pool, removing each chosen digit from str so that no digit
	 * repeats. For example, picking index 3 first gives '3' and leaves "012456789", so the next
	 * draw is from nine digits. The result is committed under SMS_CODE before it is returned,
	 * replacing any earlier code.
	 */
	private String genRadomStr() {
		StringBuffer sb = new StringBuffer();
		String str = "0123456789";
		SecureRandom r = new SecureRandom();
		int count = 6;
		for(int i=0;i<count;i++){
			int num = r.nextInt(str.length());
			sb.append(str.charAt(num));
			str = str.replace("" + str.charAt(num), "");
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("SMS_CODE", ""+sb.toString());
		editor.commit();

		return sb.toString();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so onTick no longer touches the button, and clears SMS_CODE so that a
		// code sent now cannot be matched on a later visit to this screen.
		timeCount.cancel();
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("SMS_CODE");
		editor.commit();
		super.onDestroy();
	}


	private void doRegister() {

		String username = et_username.getText().toString();
		String password = et_pwd.getText().toString();
		String password_c = et_pwd_c.getText().toString();
		String phonenum = et_phonenum.getText().toString();
		String code = et_code.getText().toString();

		username = username.trim();
		password = password.trim();
		password_c.trim();
		phonenum = phonenum.trim();
		code.trim();

		// doValidator has already rejected the case where nothing is checked (-1), so this lookup
		// finds the checked button.
		int id = rg_sex.getCheckedRadioButtonId();
		String sex = ((RadioButton)rg_sex.findViewById(id)).getText().toString();
		// The server receives "1" when the checked label is "男" and "0" for any other label.
		if (sex.equals("男")){
			sex = 1+"";
		} else {
			sex = 0+"";
		}
		System.out.println(username + " " + phonenum + " " + sex);

		try {
			// An empty username is replaced by the phone number; "reg" is always passed as the
			// fifth argument.
			HttpDataManager.register(TextUtils.isEmpty(username) ? phonenum : username, password, phonenum, sex, "reg", new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					System.out.println(jsonObject.toString());
					try {
						String code = jsonObject.getString("code");
						// Only the string "1" counts as success; any other code shows the server's
						// msg field instead.
						if(code.equals("1")){
							NetUtil.showToastMsg(RegisterActivity.this, "注册成功");
							//获取用户登录信息
							Gson gson = new Gson();
							// Parses the whole reply again into UserLoginResponseModel, whose msg
							// object carries the id, mobile number and name saved below.
							UserLoginResponseModel useLoginResponseMode = gson.fromJson(
									jsonObject.toString(),
									new TypeToken<UserLoginResponseModel>() {
									}.getType());
							//存储用户信息
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("user_id", useLoginResponseMode.getMsg().getUser_id());
							editor.putString("user_mobile", useLoginResponseMode.getMsg().getUser_mobile());
							editor.putString("user_name", useLoginResponseMode.getMsg().getUser_name());
							editor.commit();
							// The broadcast goes out after commit, so receivers that read the
							// preferences see the new user.
							sendLoginSuccessBroad();
							finish();
						} else {
							NetUtil.showToastMsg(RegisterActivity.this, jsonObject.getString("msg"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					NetUtil.showToastMsg(RegisterActivity.this, "网络错误");
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void sendLoginSuccessBroad() {
		Intent intent = new Intent("android.intent.action.LOGIN_SUCCESS_ACTION");
		sendBroadcast(intent);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which shows one toast: sex, empty
	 * phone, password, confirmation and code, then phone format, matching passwords and finally
	 * the SMS code.
	 */
	private boolean doValidator() {

		boolean valid = true;
		String username = et_username.getText().toString();
		String password = et_pwd.getText().toString();
		String password_c = et_pwd_c.getText().toString();
		String phonenum = et_phonenum.getText().toString();
		String code = et_code.getText().toString();
		// -1 means that no radio button is checked.
		if(rg_sex.getCheckedRadioButtonId() == -1){
			NetUtil.showToastMsg(this, "请选择性别");
			valid = false;
		} else {
			int id = rg_sex.getCheckedRadioButtonId();
			String sex = ((RadioButton)rg_sex.findViewById(id)).getText().toString();
			username.trim();
			password = password.trim();
			password_c = password_c.trim();
			phonenum = phonenum.trim();
			code = code.trim();
			if(sex == null || sex.equals("")){
				NetUtil.showToastMsg(this, "请选择性别");
				valid = false;
			} else if (phonenum == null || phonenum.equals("")){
				NetUtil.showToastMsg(this, "请输入手机号");
				valid = false;
			} else if (password == null || password.equals("")){
				NetUtil.showToastMsg(this, "请输入密码");
				valid = false;
			} else if (password_c == null || password_c.equals("")){
				NetUtil.showToastMsg(this, "请输入确认密码");
				valid = false;
			} else if (code == null|| code.equals("")){
				NetUtil.showToastMsg(this, "请输入验证码");
				valid = false;
			} else {
				if (!NetUtil.isMobile(phonenum)){
					NetUtil.showToastMsg(this, "请输入正确的手机号");
					valid = false;
				} else if(!password.equals(password_c)){
					NetUtil.showToastMsg(this, "密码不一致");
					valid = false;
				} else {
					// Falls back to "" when no code was sent; because an empty code was rejected
					// above, any typed code then fails. For example, a stored "482175" accepts
					// only "482175" after trimming.
					String sms_code = sp.getString("SMS_CODE", "");
					if(!sms_code.equals(code)){
						NetUtil.showToastMsg(this, "验证码错误");
						valid = false;
					}
				}
			}

		}

		return valid;

	}

	// 继承CountDownTimer
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		/**
		 * Runs when the countdown ends, or is called by hand from the send-error path, and
		 * restores the original label and a clickable button.
		 */
		@Override
		public void onFinish() {
			btn_send_yanzhengma.setText("获取验证码");
			btn_send_yanzhengma.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			System.out.println(millisUntilFinished);
			// Marking the button unclickable on every tick keeps it locked from the first tick
			// onward; millisUntilFinished / 1000 is integer division, so 59400 ms shows as 59.
			btn_send_yanzhengma.setClickable(false);
			btn_send_yanzhengma.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
		}
	}

}
