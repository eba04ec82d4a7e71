/*
 * Robolectric tests of the sign-up screen. Each test starts from GuideViewDoor: open clicks its
 * new-user button and builds Register from the intent that next returns for the door. The helpers
 * act as a user would: type moves focus so the field just left runs its checks, terms goes through
 * the Protocol activity, code waits out the verification countdown, and register compares the
 * latest toast. The tests then read the stub AppServer's in-memory users and codes and the app's
 * shared preferences to see what a step changed.
 */
package com.beldeza.login;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldeza.AppTest;
import cn.beldeza.com.R;
import cn.beldeza.takepictrue.TakepicActivity;
import cn.jallerio.data.SharePreferenceUtil;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {

	/**
	 * Kept so the first test can hand Register's result back to the door and read what the door
	 * starts next.
	 */
	private GuideViewDoor door;
	/**
	 * Kept as the request intent that receiveResult pairs with Register's result.
	 */
	private Intent toRegister;
	private Register reg;

	@Before
	public void open() {
		door = Robolectric.buildActivity(GuideViewDoor.class).setup().get();
		door.findViewById(R.id.guide_door_new_user).performClick();
		toRegister = next(door);
		reg = Robolectric.buildActivity(Register.class, toRegister).setup().get();
	}

	private EditText field(int id) {
		return (EditText) reg.findViewById(id);
	}

	/** Focuses the field (the one before loses focus) and types. */
	private void type(int id, String text) {
		field(id).requestFocus();
		field(id).setText(text);
	}

	private void terms(boolean agree) {
		reg.findViewById(R.id.rgt_agree).performClick();
		Intent toProtocol = next(reg);
		Protocol protocol = Robolectric.buildActivity(Protocol.class, toProtocol).setup().get();
		protocol.findViewById(agree ? R.id.protocol_agree : R.id.protocol_disagree).performClick();
		assertTrue(protocol.isFinishing());
		// Robolectric does not deliver the finished Protocol's result by itself, so it is passed
		// to Register here. The checkbox then follows the button chosen, not the click on the box.
		shadowOf(reg).receiveResult(toProtocol, shadowOf(protocol).getResultCode(), shadowOf(protocol).getResultIntent());
		assertEquals(agree, ((CheckBox) reg.findViewById(R.id.rgt_agree)).isChecked());
	}

	/** Gets a code, watching the countdown; returns the code the server sent to the mobile. */
	private String code(String mobile) {
		TextView get = (TextView) reg.findViewById(R.id.rgt_authcode_btn);
		get.performClick();
		// The wait ends once Register has stored a code under KEY_auth plus the mobile, e.g.
		// KEY_auth + "13900000002".
		waitUntil(() -> SharePreferenceUtil.getString(reg, Register.KEY_auth + mobile, null) != null);
		assertTrue(get.getText().toString().matches("\\d+"));
		assertFalse(get.isClickable());
		// The label comes back only when the countdown ends, so the button works again for the
		// rest of the test.
		waitUntil(() -> get.getText().toString().equals("获取验证码"));
		// The code the stub server made for this mobile, which the caller types into the code
		// field.
		return AppServer.codes.get(mobile);
	}

	private void register(String expectedToast) {
		reg.findViewById(R.id.rgt).performClick();
		assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registrationMakesUserAndAsksForHeadPicture() {
		type(R.id.rgt_user_input, "bob");
		type(R.id.rgt_psw_input, "pw1");
		type(R.id.rgt_pswok_input, "pw1");
		type(R.id.rgt_mobile_input, "13900000002");
		type(R.id.rgt_email_input, "bob@example.com");
		type(R.id.rgt_authcode_input, code("13900000002"));
		terms(true);
		// Clicked directly instead of through register: success is checked by the result, not by a
		// toast.
		reg.findViewById(R.id.rgt).performClick();
		// Registration waits on the server, so the test polls until Register finishes.
		waitUntil(reg::isFinishing);
		assertEquals(GuideViewDoor.Login_tackPic_resultCode, shadowOf(reg).getResultCode());
		Map<String, Object> bob = AppServer.user("bob");
		assertEquals("pw1", bob.get("Password"));
		assertEquals("bob@example.com", bob.get("Email"));
		assertEquals(1, bob.get("MobileRz"));
		// Register keeps the new Uid as text under InsertID, hence String.valueOf on the server's
		// number.
		assertEquals(String.valueOf(bob.get("Uid")), SharePreferenceUtil.getString(reg, "InsertID", ""));
		// The door gets Register's result for toRegister. Seeing Login_tackPic_resultCode, it
		// starts TakepicActivity with from set to Login_reg_resultCode.
		shadowOf(door).receiveResult(toRegister, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		Intent pic = next(door);
		assertEquals(TakepicActivity.class.getName(), pic.getComponent().getClassName());
		assertEquals(GuideViewDoor.Login_reg_resultCode, pic.getIntExtra("from", 0));
	}

	@Test
	public void leavingFieldsClearsTakenOrWrongValues() throws Exception {
		// Makes bob up front with the same name, mobile and e-mail typed below, so each value is
		// already taken.
		AppTest.register("bob", "Mobile", "13900000002", "MobileRz", 1, "Email", "bob@example.com");
		type(R.id.rgt_user_input, "bob");
		type(R.id.rgt_mobile_input, "13900000002");
		type(R.id.rgt_email_input, "bob@example.com");
		// Typing into rgt_zhucema_input only moves focus off the e-mail field, so its leave check
		// runs as well.
		type(R.id.rgt_zhucema_input, "");
		// The taken checks ask the server, so the test waits until all three fields have been
		// emptied.
		waitUntil(() -> field(R.id.rgt_user_input).length() + field(R.id.rgt_mobile_input).length()
				+ field(R.id.rgt_email_input).length() == 0);
		assertEquals("bob用户名已存在", field(R.id.rgt_user_input).getHint().toString());
		assertEquals("13900000002手机号已被注册", field(R.id.rgt_mobile_input).getHint().toString());
		assertEquals("bob@example.com邮箱已被注册", field(R.id.rgt_email_input).getHint().toString());
		type(R.id.rgt_mobile_input, "123");
		// Moving to the password field runs the mobile's format check. Its result is asserted
		// without waiting, so that check needs no server.
		type(R.id.rgt_psw_input, "a1");
		assertEquals("", field(R.id.rgt_mobile_input).getText().toString());
		assertEquals("123手机号格式不正确，请检查", field(R.id.rgt_mobile_input).getHint().toString());
		type(R.id.rgt_pswok_input, "a2");
		// Leaving the confirm field with a2 against a1 empties both password fields.
		type(R.id.rgt_zhucema_input, "");
		assertEquals("", field(R.id.rgt_psw_input).getText().toString() + field(R.id.rgt_pswok_input).getText());
		assertEquals("请重新输入密码", field(R.id.rgt_pswok_input).getHint().toString());
	}

	@Test
	public void registerRefusesUntilEveryCheckPasses() {
		// Declined terms are refused first, even with every field still empty.
		terms(false);
		register("请同意条款");
		terms(true);
		register("用户名不可为空");
		type(R.id.rgt_user_input, "carol");
		register("手机号不可为空");
		type(R.id.rgt_mobile_input, "13900000003");
		String code = code("13900000003");
		// One digit too many makes the code wrong, and a wrong code empties the code field.
		type(R.id.rgt_authcode_input, code + "9");
		register("验证码不正确");
		assertEquals("", field(R.id.rgt_authcode_input).getText().toString());
		type(R.id.rgt_authcode_input, code);
		// The right code under another mobile is refused, because it was stored under the key for
		// 13900000003.
		type(R.id.rgt_mobile_input, "13900000004");
		register("验证码不正确");
		type(R.id.rgt_mobile_input, "13900000003");
		type(R.id.rgt_authcode_input, code);
		type(R.id.rgt_psw_input, "a1");
		type(R.id.rgt_pswok_input, "a2");
		// Mismatched passwords are checked after the code, and they leave the code field as it was
		// typed.
		register("密码不正确");
		assertEquals(code, field(R.id.rgt_authcode_input).getText().toString());
		// Nothing was registered: Register stays open and the server has no user carol.
		assertFalse(reg.isFinishing());
		assertNull(AppServer.user("carol"));
	}
}
