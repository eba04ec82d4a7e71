/*
 * Tests GuideViewDoor's sign-in paths against the stub server: name and password, password
 * recovery, and the QQ, Weibo and WeChat buttons. The SDK classes take test accounts through
 * setTestAccount, and a test that sets none sees the default outcome: the client missing or the
 * sign-in cancelled. noTestAccounts clears the accounts after every test so that none carries into
 * the next. A sign-in is judged by the intent to HXLoginActivity, the InsertID preference and the
 * server's user record. Building HXLoginActivity from that intent then shows the step on to
 * APPMainActivity.
 */
package com.beldeza.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import cn.beldeza.AppTest;
import cn.beldeza.com.R;
import cn.beldeza.com.qq.TencentQQActivity;
import cn.beldeza.com.wbapi.WBAuthActivity;
import cn.beldeza.com.wxapi.WXEntryActivity;
import cn.beldeza.main.APPMainActivity;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablePhoto;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideViewDoorTest extends AppTest {

	/**
	 * A fresh activity is built before each test by open.
	 */
	private GuideViewDoor door;

	@Before
	public void open() {
		door = Robolectric.buildActivity(GuideViewDoor.class).setup().get();
	}

	@After
	public void noTestAccounts() {
		// Null and zero values leave each SDK class with no test account.
		Tencent.setTestAccount(null, null, null, null, null, null, null, null);
		SsoHandler.setTestAccount(null, null, 0, null, null, null, null);
		WXAPIFactory.setTestAccount(null, 0);
	}

	/**
	 * Fills both fields and clicks login; the outcome shows as a toast, a dialog or a started
	 * intent.
	 */
	private void login(String name, String password) {
		((EditText) door.findViewById(R.id.guide_door_user)).setText(name);
		((EditText) door.findViewById(R.id.guide_door_psw)).setText(password);
		door.findViewById(R.id.guide_door_login).performClick();
	}

	private static void assertStarted(Class<?> c, Intent intent) {
		assertEquals(c.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void launcherShowsLoginFieldsAndSignInIcons() {
		assertTrue(door.findViewById(R.id.guide_door_user) instanceof EditText);
		assertTrue(door.findViewById(R.id.guide_door_psw) instanceof EditText);
		for (int id : new int[] { R.id.guide_door_login_wx, R.id.guide_door_login_sina, R.id.guide_door_login_qq }) {
			assertTrue(door.findViewById(id) instanceof ImageView);
		}
	}

	@Test
	public void loginSavesUserAndOpensMainScreen() throws Exception {
		String uid = register("alice", "Mobile", "13800000001", "MobileRz", 1);
		login("alice", "pw");
		Intent hx = next(door);
		assertStarted(HXLoginActivity.class, hx);
		// No request address the server logged may contain Pwd, so the password must not travel in
		// the address.
		for (String address : AppServer.accessLog) {
			assertFalse(address, address.contains("Pwd"));
		}
		assertEquals(uid, SharePreferenceUtil.getString(door, "InsertID", ""));
		// The server's HxPwd is kept locally under KEY_hxpsw.
		assertEquals(AppServer.user("alice").get("HxPwd"), SharePreferenceUtil.getString(door, "KEY_hxpsw", ""));
		// Building the captured intent runs the next step, which must open the main screen and
		// finish.
		HXLoginActivity step = Robolectric.buildActivity(HXLoginActivity.class, hx).setup().get();
		assertStarted(APPMainActivity.class, shadowOf(step).getNextStartedActivity());
		assertTrue(step.isFinishing());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		login("", "pw123");
		// Each empty field is refused with its own toast.
		assertEquals(door.getString(R.string.User_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		login("alice", "");
		assertEquals(door.getString(R.string.Password_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		register("alice", "Mobile", "13800000001", "MobileRz", 1);
		login("alice", "pw999");
		// The refusal shows as a dialog that the test waits for; nothing is started and InsertID
		// stays empty.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("用户名或密码错误", dialogText());
		assertNull(shadowOf(door).getNextStartedActivity());
		assertEquals("", SharePreferenceUtil.getString(door, "InsertID", ""));
	}

	@Test
	public void findPasswordShowsServerAnswerOrFormatError() throws Exception {
		register("alice", "Mobile", "13800000001", "MobileRz", 1);
		// The registered mobile gets the server's answer naming alice; 12345 fails the format
		// check, and the message begins with the number.
		for (String mobile : new String[] { "13800000001", "12345" }) {
			door.findViewById(R.id.guide_door_find_psw).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) ask.findViewById(R.id.find_psw_old)).setText(mobile);
			String answer = dialog(ask.getButton(DialogInterface.BUTTON_POSITIVE));
			assertTrue(answer, mobile.equals("12345") ? answer.equals("12345手机号格式不正确，请重新输入") : answer.contains("alice"));
		}
	}

	@Test
	public void weChatMissingAndQqWeiboCancelByDefault() {
		// With no test accounts set, WeChat reports that the client is missing, while QQ and Weibo
		// start their activities, which finish at once with a cancel toast.
		door.findViewById(R.id.guide_door_login_wx).performClick();
		assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
		door.findViewById(R.id.guide_door_login_qq).performClick();
		assertTrue(Robolectric.buildActivity(TencentQQActivity.class, next(door)).setup().get().isFinishing());
		assertEquals("QQ取消授权", ShadowToast.getTextOfLatestToast());
		door.findViewById(R.id.guide_door_login_sina).performClick();
		assertTrue(Robolectric.buildActivity(WBAuthActivity.class, next(door)).setup().get().isFinishing());
		assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
		assertTrue(AppServer.users.isEmpty());
	}

	@Test
	public void qqAccountIsBoundAndSignedIn() {
		// The gender given as 男 must reach the server as Sex 1.
		Tencent.setTestAccount("QQ0001", "qqtoken", "7776000", "小明", "男", "广东", "深圳", "http://qq.example/1.png");
		door.findViewById(R.id.guide_door_login_qq).performClick();
		TencentQQActivity qq = Robolectric.buildActivity(TencentQQActivity.class, next(door)).setup().get();
		assertStarted(HXLoginActivity.class, next(qq));
		Map<String, Object> user = AppServer.user("小明");
		assertEquals(1, user.get("Sex"));
		assertEquals(String.valueOf(user.get("Uid")), SharePreferenceUtil.getString(qq, "InsertID", ""));
	}

	@Test
	public void weiboAccountIsBoundAndItsRowsMoveToTheUid() {
		SsoHandler.setTestAccount("2001", "wbtoken", 3600, "小红", "f", "广东 深圳", "http://wb.example/2.png");
		door.findViewById(R.id.guide_door_login_sina).performClick();
		WBAuthActivity wb = Robolectric.buildActivity(WBAuthActivity.class, next(door)).setup().get();
		assertStarted(HXLoginActivity.class, next(wb));
		String uid = String.valueOf(AppServer.user("小红").get("Uid"));
		assertEquals(uid, SharePreferenceUtil.getString(wb, "InsertID", ""));
		// The Weibo head-image row carries the new server uid.
		assertEquals(uid, first(TablePhoto.getInstance().qurey("type = '1' and url = 'http://wb.example/2.png'"), "uid"));
	}

	@Test
	public void weChatAccountSignsInToTheMainScreenTwiceAsTheSameUser() {
		WXAPIFactory.setTestAccount(AppServer.weChatAccount("wx0001", "小华", 2, "广东", "深圳", "http://wx.example/3.png"),
				BaseResp.ErrCode.ERR_OK);
		// Signing in twice with the same WeChat account must reuse one server user.
		for (int i = 0; i < 2; i++) {
			door.findViewById(R.id.guide_door_login_wx).performClick();
			WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, next(door)).setup().get();
			HXLoginActivity step = Robolectric.buildActivity(HXLoginActivity.class, next(wx)).setup().get();
			assertStarted(APPMainActivity.class, shadowOf(step).getNextStartedActivity());
		}
		assertEquals(1, AppServer.users.size());
		Map<String, Object> user = AppServer.user("小华");
		assertEquals(2, user.get("Sex"));
		assertEquals(String.valueOf(user.get("Uid")), SharePreferenceUtil.getString(door, "InsertID", ""));
	}

	@Test
	public void cancelledWeChatAnswerSignsNobodyIn() {
		// ERR_USER_CANCEL makes WXEntryActivity finish with a toast and create no user.
		WXAPIFactory.setTestAccount(AppServer.weChatAccount("wx0001", "小华", 2, "广东", "深圳", ""), BaseResp.ErrCode.ERR_USER_CANCEL);
		door.findViewById(R.id.guide_door_login_wx).performClick();
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, next(door)).setup().get().isFinishing());
		assertEquals("微信取消授权", ShadowToast.getTextOfLatestToast());
		assertTrue(AppServer.users.isEmpty());
	}
}
