/*
 * Walks the phone-binding path that starts from the auth page opened by message 14. The test
 * checks the summary text, then requests a code, which puts an entry in AppServer.codes. A wrong
 * code is refused and leaves Mobile unchanged; the right code writes Mobile on the signed-in
 * user's server record and updates the summary.
 */
package cn.beldeza.main.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldeza.com.R;
import cn.beldeza.main.BundPhone;

import java.util.Map;

import org.junit.Test;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;

public class MyAuthTest extends SignedIn {

	@Test
	public void phoneBoundWithServerCodeShowsOnAuthPageAndWrongCodeIsRefused() throws Exception {
		Map<String, Object> me = signIn("阿电");
		// Setting EmailRz directly on the record makes the email line read as verified while the
		// other lines stay unverified.
		me.put("EmailRz", 1);
		host.transferMsg(14, new Bundle());
		View auth = ((MyAuth) shown(host, "MyAuth")).getView();
		TextView text = auth.findViewById(R.id.my_auth_text);
		waitUntil(() -> text.getText().toString().equals("手机认证：未认证\n绑定手机：未绑定\n邮箱认证：已认证\n头像认证：未认证"));

		auth.findViewById(R.id.my_auth_bind).performClick();
		View bind = ((BundPhone) shown(host, "BundPhone")).getView();
		EditText number = bind.findViewById(R.id.bind_phone_call);
		number.setText("13912345678");
		TextView getCode = bind.findViewById(R.id.bind_phone_auth);
		getCode.performClick();
		// The wait needs both the code on the server and digits on the button, so the countdown
		// has already begun.
		waitUntil(() -> AppServer.codes.containsKey("13912345678") && getCode.getText().toString().matches("\\d+"));
		Thread.sleep(300);
		waitUntil(() -> true);
		String code = AppServer.codes.get("13912345678");
		EditText entered = bind.findViewById(R.id.bind_phone_authok);
		// Choosing between two fixed strings against the real code guarantees the entered code is
		// wrong.
		entered.setText(code.equals("000000") ? "111111" : "000000");
		bind.findViewById(R.id.bind_phone_refer).performClick();
		assertEquals("验证码不正确", dialogText());
		confirm();
		// The refused submit leaves Mobile empty on the server record.
		assertEquals("", me.get("Mobile"));

		// a tap for another number while the countdown runs sends no code, so the code stays the first number's
		number.setText("13900000000");
		getCode.performClick();
		number.setText("13912345678");
		entered.setText(code);
		bind.findViewById(R.id.bind_phone_refer).performClick();
		waitUntil(() -> dialogText().equals("13912345678手机绑定成功"));
		assertEquals("13912345678", me.get("Mobile"));
		confirm();
		shown(host, "MyAuth");
		waitUntil(() -> text.getText().toString().startsWith("手机认证：已认证\n绑定手机：13912345678\n"));
	}
}
