package cn.beldeza.main.my;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.beldeza.com.R;
import cn.beldeza.main.index.GrifBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyGiftTest extends Pages {

	private ListAdapter list(String tag) {
		MyGift page = (MyGift) host.getSupportFragmentManager().findFragmentByTag("MyGift");
		waitUntil(() -> page.getChildFragmentManager().findFragmentByTag(tag) != null);
		ListAdapter adapter = ((GridView) page.getChildFragmentManager().findFragmentByTag(tag).getView()).getAdapter();
		waitUntil(() -> adapter.getCount() == 1);
		return adapter;
	}

	@Test
	public void noticeOpensReceivedGiftsAndTheOtherTabTheSentOnesAndDetailsAskGiftView() throws Exception {
		String me = reg("甲"), other = reg("乙");
		AppServer.setMoney(Integer.parseInt(me), 100);
		AppServer.setMoney(Integer.parseInt(other), 100);
		api("Ac", "GiftSend", "Uid", me, "ToUid", other, "GiftId", "1");
		api("Ac", "GiftSend", "Uid", other, "ToUid", me, "GiftId", "2");
		Bundle notice = new Bundle();
		notice.putInt("backfrom", 4);
		notice.putInt("initPosition", 1);
		open(me, 5, notice);

		ListAdapter received = list("MySendGift");
		GrifBean gift = (GrifBean) received.getItem(0);
		assertEquals("巧克力", gift.getName());
		assertEquals("来自：乙", gift.getToName());
		assertEquals("未查看", gift.getStatus());
		received.getView(0, null, null).findViewById(R.id.my_gift_item_details).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("已查看"));
		assertEquals("已查看", ((GrifBean) received.getItem(0)).getStatus());
		assertEquals(1, AppServer.gifts.get(1).get("IsView"));

		host.findViewById(R.id.my_gift_tab1_send).performClick();
		gift = (GrifBean) list("MySendGift2").getItem(0);
		assertEquals("玫瑰", gift.getName());
		assertEquals("送给：乙", gift.getToName());
		assertEquals(other, gift.getToUid());
	}
}
