/*
 * Checks the VIP page opened by message 8. An upgrade spends money once and sets VipLevel, and a
 * repeat is refused. With too little money the refusal leads to the wallet page, with arguments
 * that say where to open and where to return.
 */
package cn.beldeza.main.my;

import android.os.Bundle;
import android.view.View;

import cn.beldeza.com.R;

import java.util.Map;

import org.junit.Test;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;

public class MyVIPTest extends SignedIn {

	@Test
	public void vipUpSpendsMoneyOnceThenSaysAlreadyVip() throws Exception {
		Map<String, Object> me = signIn("阿强");
		AppServer.setMoney((Integer) me.get("Uid"), 150);
		host.transferMsg(8, new Bundle());
		View up = ((MyVIP) shown(host, "MyVIP")).getView().findViewById(R.id.vip_vip);
		// The upgrade takes the balance from 150 to 50 and sets VipLevel to 1.
		up.performClick();
		waitUntil(() -> dialogText().startsWith("升级VIP成功"));
		assertEquals(1, me.get("VipLevel"));
		assertEquals(50, me.get("Money"));
		confirm();
		// A second tap is refused and Money stays at 50.
		up.performClick();
		waitUntil(() -> dialogText().equals("您已是VIP会员"));
		assertEquals(50, me.get("Money"));
	}

	@Test
	public void notEnoughMoneyOffersTheWallet() throws Exception {
		Map<String, Object> me = signIn("阿穷");
		host.transferMsg(8, new Bundle());
		((MyVIP) shown(host, "MyVIP")).getView().findViewById(R.id.vip_vip).performClick();
		waitUntil(() -> dialogText().startsWith("金币不足"));
		assertEquals(0, me.get("VipLevel"));
		// Confirming the refusal opens MyUser with initPosition 3 and backfrom 8.
		confirm();
		MyUser wallet = shown(host, "MyUser");
		assertEquals(3, wallet.getArguments().getInt("initPosition"));
		assertEquals(8, wallet.getArguments().getInt("backfrom"));
	}
}
