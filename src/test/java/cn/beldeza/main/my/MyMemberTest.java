/*
 * Checks the member page opened by message 9, whose child tabs publish services, list orders and
 * list invitations. Publishing fills the form, stores a service on AppServer and lists it below
 * the form. row finds the grid fragment for a given code inside a given tab and returns its only
 * row. The order test creates one service order and one direct invitation and reads each from both
 * the buyer's and the seller's view.
 */
package cn.beldeza.main.my;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldeza.com.R;
import cn.beldeza.main.APPMainActivity;
import cn.beldeza.main.GuideYaoyue;

import java.util.Map;

import org.junit.Test;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyMemberTest extends SignedIn {

	@Test
	public void publishedServiceIsStoredByTheServerAndListedBelow() throws Exception {
		View page = child(open(register("卖家"), 9, at(0)), "MyMember", "MyMemberIssue");
		GridView types = (GridView) page.findViewById(R.id.my_member_issue_types);
		// The grid holds eight service types. Tapping the first and the third selects ids 1 and 3,
		// which are stored as "1,3".
		waitUntil(() -> types.getChildCount() == 8);
		assertEquals("吃喝玩乐", ((TextView) types.getChildAt(0)).getText().toString());
		types.getChildAt(0).performClick();
		types.getChildAt(2).performClick();
		int[] ids = { R.id.my_member_issue_price, R.id.my_member_issue_hours, R.id.my_member_issue_day,
				R.id.my_member_issue_from, R.id.my_member_issue_to, R.id.my_member_issue_memo };
		String[] values = { "50", "2", "2015-06-01", "9", "18", "陪跑步" };
		for (int i = 0; i < ids.length; i++) {
			((TextView) page.findViewById(ids[i])).setText(values[i]);
		}
		// The online switch makes IsOnline "1" and adds （线上） to the listed summary.
		page.findViewById(R.id.my_member_issue_online).performClick();
		page.findViewById(R.id.my_member_issue_refer).performClick();
		LinearLayout list = (LinearLayout) page.findViewById(R.id.my_member_issue_list);
		waitUntil(() -> list.getChildCount() == 1);

		Map<String, Object> s = AppServer.services.get(0);
		assertEquals("1,3", s.get("ServiesIds"));
		assertEquals(50, s.get("Price"));
		assertEquals("2015-06-01", s.get("OnlyDay"));
		assertEquals("1", s.get("IsOnline"));
		// The row joins the types, the price per hour, the online mark, the day, the hour range,
		// the minimum hours and the memo.
		assertEquals("吃喝玩乐 运动健身  50金币/小时（线上）\n2015-06-01 9-18时  最少2小时\n陪跑步",
				((TextView) list.getChildAt(0)).getText().toString());
	}

	@Test
	public void afterARecreateOnlyTheShownTabIsVisible() throws Exception {
		// the dynamic tab wrote its code into the page's bundle, so the recreated page shows that tab
		recreated(register("卖家"), 9, at(1), R.id.my_member_tab_issue);
		View issue = child(host, "MyMember", "MyMemberIssue"), dynamic = child(host, "MyMember", "MyMemberDynamic");
		waitUntil(() -> true);
		assertEquals(View.GONE, issue.getVisibility());
		assertEquals(View.VISIBLE, dynamic.getVisibility());
	}

	/** The rows of the grid of that code in the tab, once they are as many as expected. */
	private static View row(APPMainActivity host, String tab, int code) {
		View grid = child(host, "MyMember", tab);
		// A one-element array lets the lambda pass out the ListView it finds.
		ListView[] list = new ListView[1];
		waitUntil(() -> {
			// The grid fragment sits three fragment managers deep and may not exist or have a view
			// yet. Each check therefore looks it up again, and the check passes only when exactly
			// one row is shown.
			Fragment f = host.getSupportFragmentManager().findFragmentByTag("MyMember").getChildFragmentManager()
					.findFragmentByTag(tab).getChildFragmentManager().findFragmentByTag("MyDynamicGrid" + code);
			list[0] = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.my_list);
			return list[0] != null && list[0].getChildCount() == 1;
		});
		return list[0].getChildAt(0);
	}

	private static void assertOrder(View row, String cats, String amount, String other) {
		// The helper compares the row's categories, the amount and the 对方 line naming the other
		// party.
		assertEquals(cats, text(row, R.id.services_list_item_textView2));
		assertEquals(amount, text(row, R.id.services_list_item__textView4));
		assertEquals("对方：" + other, text(row, R.id.services_list_item_textView1));
	}

	@Test
	public void ordersAndInvitationsShowUnderTheirTabCodesAndAliases() throws Exception {
		String buyer = register("买家"), seller = register("卖家");
		// The service costs 20 an hour, so ordering 2 hours gives the 40 seen by both parties,
		// while the direct invitation costs 30 and shows as 邀约.
		String service = api("Ac", "ServiceAdd", "Uid", seller, "ServiesIds", "1", "Price", "20")
				.getJSONObject("Data").getString("ID");
		AppServer.setMoney(Integer.parseInt(buyer), 100);
		api("Ac", "OrderAdd", "Uid", buyer, "ServiceId", service, "ServHour", "2");
		api("Ac", "OrderAdd", "Uid", buyer, "ToUid", seller, "Price", "30");

		// The buyer finds the order under code 32 of the dynamic tab and the invitation under code
		// 37 of the invite tab. Moving to the invite tab also starts GuideYaoyue.
		open(buyer, 9, at(1));
		assertOrder(row(host, "MyMemberDynamic", 32), "吃喝玩乐", "40", "卖家");
		host.transferMsg(9, at(37));
		assertOrder(row(host, "MyMemberInvite", 37), "邀约", "30", "卖家");
		assertEquals(GuideYaoyue.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		// The seller finds the same order under code 33, and reaches the invitation under code 38
		// through at(2).
		open(seller, 9, at(33));
		assertOrder(row(host, "MyMemberDynamic", 33), "吃喝玩乐", "40", "买家");
		host.transferMsg(9, at(2));
		assertOrder(row(host, "MyMemberInvite", 38), "邀约", "30", "买家");
	}
}
