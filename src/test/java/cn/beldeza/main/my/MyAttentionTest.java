package cn.beldeza.main.my;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.beldeza.com.R;
import cn.beldeza.main.GridItem;
import cn.jallerio.data.TableAttention;
import cn.jallerio.data.TablerUserList;

import org.junit.Test;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;

public class MyAttentionTest extends Pages {

	private ListAdapter grid(String tag) {
		MyAttention page = (MyAttention) host.getSupportFragmentManager().findFragmentByTag("MyAttention");
		waitUntil(() -> page.getChildFragmentManager().findFragmentByTag(tag) != null);
		ListAdapter adapter = ((GridView) page.getChildFragmentManager().findFragmentByTag(tag).getView()).getAdapter();
		waitUntil(() -> adapter.getCount() == 1);
		return adapter;
	}

	@Test
	public void tabsListFollowedAndFollowersWhoCanBeLikedAndOpened() throws Exception {
		String me = reg("甲"), followed = reg("乙"), follower = reg("丙");
		api("Ac", "AttentionAdd", "Uid", me, "ToUid", followed);
		api("Ac", "AttentionAdd", "Uid", follower, "ToUid", me);
		open(me, 11, new Bundle());

		ListAdapter mine = grid("MyAttentionFragment");
		assertEquals(followed, ((GridItem) mine.getItem(0)).getUid());
		assertEquals("乙", ((GridItem) mine.getItem(0)).getName());
		View item = mine.getView(0, null, null);
		item.findViewById(R.id.info_hits_img).performClick();
		waitUntil(() -> "1".equals(((GridItem) mine.getItem(0)).getHits()));
		assertEquals(1, AppServer.users.get(Integer.parseInt(followed)).get("Hits"));
		Cursor row = TablerUserList.getInstance().qureyUid(followed);
		row.moveToFirst();
		assertEquals(2, row.getInt(row.getColumnIndex("isHits")));
		row.close();
		item.findViewById(R.id.info_name).performClick();
		assertEquals(followed, host.getSupportFragmentManager().findFragmentByTag("IndexDetails").getArguments().getString("uid"));

		host.transferMsg(11, new Bundle());
		host.findViewById(R.id.my_attention_tab2).performClick();
		assertEquals(follower, ((GridItem) grid("MyAttentionFragment2").getItem(0)).getUid());
		Cursor records = TableAttention.getInstance().qurey("type = '2'");
		records.moveToFirst();
		assertEquals(follower, records.getString(records.getColumnIndex("Uid")));
		records.close();
	}
}
