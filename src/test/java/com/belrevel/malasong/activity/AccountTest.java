/*
 * Exercises sign-up, login and logout through MainActivity's side-menu header, RegisterActivity
 * and LoginActivity against the server that AppTestSupport starts. Codes are read from SmsGateway
 * and stored user fields from the malasong_user preferences. Server replies arrive on the main
 * looper, so checks that depend on a reply go through waitUntil, while checks the screens make
 * before sending show their toast at once. Each test uses its own mobile, since the server is
 * shared across the JVM and keeps users that other tests created.
 */
package com.belrevel.malasong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belrevel.malasong.AppTestSupport;
import com.belrevel.malasong.R;
import com.belrevel.malasong.manager.HttpDataManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.SmsGateway;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Drops errors; a failed call then shows up as a waitUntil timeout in the assertTrue around
     * it.
     */
    private static final Response.ErrorListener IGNORE = new Response.ErrorListener() {
        public void onErrorResponse(VolleyError e) {
        }
    };

    private SharedPreferences sp;

    @Before
    public void setUp() {
        // Runs before each test so the next activity opens a fresh ORMLite helper on this test's
        // database.
        AppTestSupport.startServer();
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("malasong_user", Context.MODE_PRIVATE);
    }

    /**
     * Sets text directly; no keys are sent, but text watchers still fire.
     */
    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static boolean toastIs(final String text) throws Exception {
        // Polls because the toast appears only after the server's reply is delivered; only the
        // latest toast is compared.
        return AppTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Taps the header's name and answers 确定 in the dialog it opens. */
    private static void logout(MainActivity main) {
        main.getResideMenu().findViewById(R.id.tv_user_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定退出登录吗?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the button run before the caller checks the header.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the register screen, enters the mobile and taps get-code. */
    private RegisterActivity registerScreen(Intent intent, String mobile) throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(reg.getWindow().getDecorView(), R.id.et_phonenum, mobile);
        // Requests a code for the mobile; the caller reads it through deliveredCode.
        reg.findViewById(R.id.btn_send_yanzhengma).performClick();
        return reg;
    }

    private static String deliveredCode(final String mobile) throws Exception {
        assertTrue(AppTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return SmsGateway.lastText(mobile) != null;
            }
        }));
        // Takes the first run of six digits in the last text sent to that mobile.
        Matcher m = Pattern.compile("\\d{6}").matcher(SmsGateway.lastText(mobile));
        assertTrue(m.find());
        return m.group();
    }

    private static void fill(RegisterActivity reg, String pwd, String pwdC, String code) {
        View root = reg.getWindow().getDecorView();
        // Picks female and a fixed name, which the first test later expects in main's header.
        reg.findViewById(R.id.rb_sex_female).performClick();
        type(root, R.id.et_username, "小王");
        type(root, R.id.et_pwd, pwd);
        type(root, R.id.et_pwd_c, pwdC);
        type(root, R.id.et_code, code);
    }

    /** The server's msg for a login with these values. */
    private static String serverLogin(String mobile, String pwd) throws Exception {
        // A one-element array lets the anonymous listener hand back its result.
        final String[] msg = new String[1];
        // Calls the server directly, without any screen, to learn whether a user exists.
        HttpDataManager.login(mobile, pwd, "login", new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject o) {
                msg[0] = o.optString("msg");
            }
        }, IGNORE);
        assertTrue(AppTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return msg[0] != null;
            }
        }));
        return msg[0];
    }

    private static void serverRegister(String mobile, String pwd) throws Exception {
        final boolean[] done = new boolean[1];
        // The mobile is also passed as the third argument; the login test then expects that mobile
        // as the header name.
        HttpDataManager.register(mobile, pwd, mobile, "1", "reg", new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject o) {
                done[0] = true;
            }
        }, IGNORE);
        assertTrue(AppTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        }));
    }

    @Test
    public void registerWithTheTextedCodeShowsTheNameInMainsHeader() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = (TextView) main.getResideMenu().findViewById(R.id.tv_user_name);
        // Nobody is logged in at first: the name is empty and the login button is shown.
        assertEquals("", name.getText().toString());
        assertEquals(View.VISIBLE, main.getResideMenu().findViewById(R.id.btn_logn).getVisibility());
        main.getResideMenu().findViewById(R.id.btn_register).performClick();
        // Register is opened with a plain start, while login later uses a start for result.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        RegisterActivity reg = registerScreen(next, "13900000301");
        String code = deliveredCode("13900000301");
        Button getCode = (Button) reg.findViewById(R.id.btn_send_yanzhengma);
        // Right after a code is sent, the button counts down from 60 and cannot be pressed.
        assertEquals("获取验证码(60)", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        fill(reg, "pw301", "pw301", code);
        // On the register screen, this button submits the registration.
        reg.findViewById(R.id.btn_login).performClick();

        assertTrue(toastIs("注册成功"));
        assertTrue(reg.isFinishing());
        assertEquals("13900000301", sp.getString("user_mobile", null));
        // Runs pending main-thread work so main's header reflects the new user before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小王", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.GONE, main.getResideMenu().findViewById(R.id.btn_logn).getVisibility());

        // Sixty simulated seconds run the countdown out, restoring the label and clickability.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void logoutOnConfirmClearsTheUserAndShowsTheButtons() {
        // Seeds a logged-in user before main is created; commit writes synchronously, and main
        // then shows the stored name.
        sp.edit().putString("user_id", "7").putString("user_mobile", "13900000311")
                .putString("user_name", "13900000311").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = (TextView) main.getResideMenu().findViewById(R.id.tv_user_name);
        assertEquals("13900000311", name.getText().toString());

        logout(main);
        // Confirming removes the stored id and name, hides the name and shows both buttons again.
        assertNull(sp.getString("user_id", null));
        assertNull(sp.getString("user_name", null));
        assertEquals(View.GONE, name.getVisibility());
        assertEquals(View.VISIBLE, main.getResideMenu().findViewById(R.id.btn_logn).getVisibility());
        assertEquals(View.VISIBLE, main.getResideMenu().findViewById(R.id.btn_register).getVisibility());
    }

    @Test
    public void loginFromMainsHeaderReturnsTheUserToMain() throws Exception {
        serverRegister("13900000321", "pw321");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getResideMenu().findViewById(R.id.btn_logn).performClick();
        // Login was started for a result, so its intent comes from the for-result record.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Spaces surround the mobile, yet login is still expected to succeed.
        type(login.getWindow().getDecorView(), R.id.et_phonenum, " 13900000321 ");
        type(login.getWindow().getDecorView(), R.id.et_pwd, "pw321");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(AppTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        }));
        // Robolectric does not return results by itself, so login's result code and intent are
        // handed to main here.
        shadowOf(main).receiveResult(next, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        TextView name = (TextView) main.getResideMenu().findViewById(R.id.tv_user_name);
        assertEquals("13900000321", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.GONE, main.getResideMenu().findViewById(R.id.btn_logn).getVisibility());
        assertEquals("13900000321", sp.getString("user_mobile", null));
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMsgForAWrongPassword() throws Exception {
        // A known user lets the wrong-password case reach the server's check.
        serverRegister("13900000331", "pw331");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        // Empty fields are refused on the screen, so the toast is there at once without waiting.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号或用户名", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_phonenum, "13900000331");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(root, R.id.et_pwd, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // This message needs the server's reply, so it is awaited; the screen stays open.
        assertTrue(toastIs("密码错误"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerRefusesBadFieldsWithoutSending_andATakenMobileGetsTheServersMsg() throws Exception {
        // An empty intent is enough to open the register screen.
        RegisterActivity reg = registerScreen(new Intent(), "13900000341");
        String code = deliveredCode("13900000341");
        View root = reg.getWindow().getDecorView();
        // Each row holds mobile, password, confirmation, code and expected toast. Each row breaks
        // one rule the screen checks itself: an empty password, a ten-digit mobile, unequal
        // passwords, and a six-digit code made sure to differ from the delivered one.
        String[][] cases = {
                {"13900000341", "", "pw", code, "请输入密码"},
                {"1390000034", "pw", "pw", code, "请输入正确的手机号"},
                {"13900000341", "pw", "px", code, "密码不一致"},
                {"13900000341", "pw", "pw", code.equals("000000") ? "111111" : "000000", "验证码错误"},
        };
        for (String[] c : cases) {
            type(root, R.id.et_phonenum, c[0]);
            fill(reg, c[1], c[2], c[3]);
            reg.findViewById(R.id.btn_login).performClick();
            // Read without waiting, since none of these cases is sent.
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // Neither the valid mobile nor the ten-digit one was registered by the refused attempts.
        assertEquals("用户不存在", serverLogin("13900000341", "pw"));
        assertEquals("用户不存在", serverLogin("1390000034", "pw"));

        // Registers the mobile on the server first, so the screen's own valid attempt collides
        // with it.
        serverRegister("13900000341", "other");
        type(root, R.id.et_phonenum, "13900000341");
        fill(reg, "pw", "pw", code);
        reg.findViewById(R.id.btn_login).performClick();
        // The server's refusal is shown as a toast, and the screen stays open.
        assertTrue(toastIs("该手机号已注册"));
        assertFalse(reg.isFinishing());
        // No user was stored locally.
        assertNull(sp.getString("user_id", null));
    }
}
