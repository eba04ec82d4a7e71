/*
 * Checks the wallet page opened by message 10 and its four tabs: records, withdrawal,
 * cash-to-points and top-up. user registers someone and sets their server balance. money reads the
 * balance back from the server record, so each test can compare the page, the dialogs and the
 * stored money.
 */
package cn.beldeza.main.my;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.beldeza.com.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyUserTest extends SignedIn {

	private static String user(int money) throws Exception {
		String uid = register("钱包");
		AppServer.setMoney(Integer.parseInt(uid), money);
		return uid;
	}

	private static int money(String uid) {
		// The value is cast straight to Integer, so a record whose Money is not an Integer fails
		// here.
		return (Integer) AppServer.users.get(Integer.parseInt(uid)).get("Money");
	}

	@Test
	public void recordTabListsTheServersMoneyRecords() throws Exception {
		String payer = user(100), payee = register("收款人");
		// A direct invitation of 30 is the only money record, listed as 邀约 with the receiver's
		// name and -30.
		api("Ac", "OrderAdd", "Uid", payer, "ToUid", payee, "Price", "30");
		ListView list = (ListView) child(open(payer, 10, at(0)), "MyUser", "MyUserRecord").findViewById(R.id.my_list);
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("邀约：收款人", text(list.getChildAt(0), R.id.user_record_item_bank));
		assertEquals("-30", text(list.getChildAt(0), R.id.user_record_item_money));
	}

	@Test
	public void withdrawGoesToTheRecordsBankAccountWithinTheBalance() throws Exception {
		String uid = user(100);
		Map<String, Object> u = AppServer.users.get(Integer.parseInt(uid));
		// These bank fields are what the page shows and what the withdrawal memo names.
		u.put("BankName", "工商银行");
		u.put("AccountName", "张三");
		u.put("BankAccount", "6222000011112222");
		View page = child(open(uid, 10, at(1)), "MyUser", "MyUserOut");
		waitUntil(() -> text(page, R.id.user_out_bank_account).equals("6222000011112222"));
		assertEquals("当前金币数:100", text(page, R.id.user_out_money));
		View refer = page.findViewById(R.id.user_out_refer);
		// An empty amount is refused with a toast before any dialog.
		refer.performClick();
		assertEquals("请输入提现金币数", ShadowToast.getTextOfLatestToast());

		TextView quantity = (TextView) page.findViewById(R.id.user_out_quantity);
		// 150 exceeds the balance of 100 and leaves it untouched. The later 40 is accepted,
		// leaving 60 on both the server and the page.
		quantity.setText("150");
		assertTrue(dialog(refer).startsWith("金币不足"));
		assertEquals(100, money(uid));
		quantity.setText("40");
		assertEquals("提现申请已提交", dialog(refer));
		waitUntil(() -> text(page, R.id.user_out_money).equals("当前金币数:60"));
		assertEquals(60, money(uid));
		assertEquals("提现到工商银行 6222000011112222", AppServer.moneyLog.get(0).get("Memo"));
	}

	@Test
	public void cashToPointsRefusesEmptyAndTooMuchAndShowsTheNewBalance() throws Exception {
		String uid = user(100);
		View page = child(open(uid, 10, at(2)), "MyUser", "MyUserCash2Points");
		waitUntil(() -> text(page, R.id.user_cash2points_money).equals("当前金币数:100"));
		View refer = page.findViewById(R.id.user_cash2points_refer);
		refer.performClick();
		// As with withdrawal, an empty amount is refused with a toast.
		assertEquals("请输入转换金额个数", ShadowToast.getTextOfLatestToast());

		TextView cash = (TextView) page.findViewById(R.id.user_cash2points_tomoney);
		cash.setText("150");
		refer.performClick();
		waitUntil(() -> dialogText().startsWith("金币不足"));
		assertEquals(100, money(uid));
		cash.setText("30");
		refer.performClick();
		// Money converts to points one to one, so 30 takes the balance from 100 to 70 and gives 30
		// points.
		waitUntil(() -> dialogText().equals("30金币已转换为30积分"));
		confirm();
		waitUntil(() -> text(page, R.id.user_cash2points_money).equals("当前金币数:70"));
		assertEquals("当前积分数:30", text(page, R.id.user_cash2points_points));

		// a submit without a network leaves the button working for the next one
		ConnectivityManager cm = (ConnectivityManager) host.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back after the offline attempt.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		cash.setText("20");
		refer.performClick();
		waitUntil(() -> "没有网络，请选择网络...".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network restored, the same button converts the 20 that the offline attempt did
		// not.
		refer.performClick();
		waitUntil(() -> dialogText().equals("20金币已转换为20积分"));
	}

	@Test
	public void cashToPointsTabComesBackWhenTheActivityIsRecreated() throws Exception {
		// at(2) opens the cash-to-points tab, and it still loads the balance after the activity is
		// rebuilt.
		View page = child(recreated(user(100), 10, at(2)), "MyUser", "MyUserCash2Points");
		waitUntil(() -> text(page, R.id.user_cash2points_money).equals("当前金币数:100"));
	}

	@Test
	public void topUpShowsTheBalanceAndSaysThePaymentServiceIsMissing() throws Exception {
		String uid = user(100);
		View page = child(open(uid, 10, at(3)), "MyUser", "MyUserIn");
		waitUntil(() -> text(page, R.id.user_in_money).equals("当前金币数:100"));
		View refer = page.findViewById(R.id.user_in_refer);
		refer.performClick();
		assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
		((RadioGroup) page.findViewById(R.id.user_in_amounts)).getChildAt(1).performClick();
		assertEquals("充值100金币需经支付服务付款，支付服务暂不可用，未充值。", dialog(refer));
		assertEquals(100, money(uid));
		assertTrue(AppServer.moneyLog.isEmpty());
	}
}
