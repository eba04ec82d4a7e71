/*
 * Walks the diary pages of the My tab against the stub server: the list, adding with its input
 * checks, reading, editing and deleting. It also covers steps tried without a network. SignedIn
 * provides host and signIn. Every step is driven by clicks and waits, and results are checked on
 * screen, in AppServer.diaries and in the local TableLog.
 */
package cn.beldeza.main.index;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.beldeza.com.R;
import cn.beldeza.main.my.AddLogFragment;
import cn.beldeza.main.my.MyFragment;
import cn.beldeza.main.my.ReadLogFragment;
import cn.beldeza.main.my.SignedIn;
import cn.jallerio.data.TableLog;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyLogFragmentTest extends SignedIn {

	@Test
	public void diariesListAddReadEditAndDelete() throws Exception {
		Map<String, Object> me = signIn("写手");
		// A diary added straight through the API with CateId 5 appears in the list under that
		// category's name.
		api("Ac", "DiaryAdd", "Uid", me.get("Uid"), "Title", "第一篇", "CateId", 5, "Content", "今天很好", "IsOpen", 1);
		host.transferMsg(3, null);
		((MyFragment) shown(host, "MyFragment")).getView().findViewById(R.id.my_ll_log).performClick();
		View logs = ((MyLogFragment) shown(host, "MyLogFragment")).getView();
		ListView list = logs.findViewById(R.id.mylog_list);
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("分类：生活点滴", text(list.getChildAt(0), R.id.mylog_item_type));

		logs.findViewById(R.id.mylog_add).performClick();
		View add = ((AddLogFragment) shown(host, "AddLogFragment")).getView();
		assertEquals("添加日志", text(add, R.id.addlog_bar_title));
		// An empty title and then empty content are each refused by a toast before any request, so
		// the server still holds one diary.
		add.findViewById(R.id.addlog_add).performClick();
		assertEquals("标题不可为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.addlog_title)).setText("第二篇");
		add.findViewById(R.id.addlog_add).performClick();
		assertEquals("日志内容不可为空", ShadowToast.getTextOfLatestToast());
		assertEquals(1, AppServer.diaries.size());
		((EditText) add.findViewById(R.id.addlog_log)).setText("明天更好");
		add.findViewById(R.id.addlog_add).performClick();
		waitUntil(() -> dialogText().equals("日志添加成功"));
		confirm();
		shown(host, "MyLogFragment");
		waitUntil(() -> list.getChildCount() == 2);

		// The newest diary sits at the top, so row 0 is the one just added.
		list.getChildAt(0).findViewById(R.id.mylog_item_name_ll).performClick();
		View read = ((ReadLogFragment) shown(host, "ReadLogFragment")).getView();
		assertEquals("第二篇", text(read, R.id.readlog_title));
		// Modify reuses the same add page view, now titled for editing.
		read.findViewById(R.id.readlog_modify).performClick();
		assertEquals("修改日志", text(add, R.id.addlog_bar_title));
		((EditText) add.findViewById(R.id.addlog_title)).setText("第二篇改");
		add.findViewById(R.id.addlog_add).performClick();
		waitUntil(() -> dialogText().equals("日志修改成功"));
		confirm();
		// The edited diary is the second one on the server, index 1.
		assertEquals("第二篇改", AppServer.diaries.get(1).get("Title"));
		waitUntil(() -> text(list.getChildAt(0), R.id.mylog_item_name).equals("第二篇改"));

		list.getChildAt(0).findViewById(R.id.mylog_item_name_ll).performClick();
		assertEquals("第二篇改", text(read, R.id.readlog_title));
		// The id is taken before the delete so the local table can be searched for leftovers
		// afterwards.
		Object id = AppServer.diaries.get(1).get("ID");
		read.findViewById(R.id.readlog_del).performClick();
		waitUntil(() -> dialogText().equals("日志已删除"));
		confirm();
		assertEquals(1, AppServer.diaries.size());
		shown(host, "MyLogFragment");
		waitUntil(() -> list.getChildCount() == 1);
		Cursor rows = TableLog.getInstance().qurey(null);
		// No TableLog row may keep the deleted id.
		while (rows.moveToNext()) {
			assertFalse(id.equals(rows.getInt(rows.getColumnIndex("ID"))));
		}
		rows.close();
	}

	@Test
	public void stepsTriedOfflineWorkOnceOnlineAndASavedDiaryOpensAsWritten() throws Exception {
		signIn("写手");
		ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Code 32 opens the add page directly.
		host.transferMsg(32, new Bundle());
		View add = ((AddLogFragment) shown(host, "AddLogFragment")).getView();
		((EditText) add.findViewById(R.id.addlog_title)).setText("第一篇");
		((EditText) add.findViewById(R.id.addlog_log)).setText("今天很好");
		// Offline, submitting shows the no-network toast, and the latest dialog is not left
		// showing.
		shadowOf(cm).setActiveNetworkInfo(null);
		add.findViewById(R.id.addlog_add).performClick();
		waitUntil(() -> "没有网络，请选择网络...".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(cm).setActiveNetworkInfo(online);
		// Back online, the same filled form is submitted again without retyping.
		assertEquals("日志添加成功", dialog(add.findViewById(R.id.addlog_add)));
		// offline again: the list can't reload, so the diary opens from what the page saved
		shadowOf(cm).setActiveNetworkInfo(null);
		confirm();
		// Code 31 opens the diary with this logId.
		Bundle entry = new Bundle();
		entry.putInt("logId", (Integer) AppServer.diaries.get(0).get("ID"));
		entry.putInt("backfrom", 3);
		host.transferMsg(31, entry);
		View read = ((ReadLogFragment) shown(host, "ReadLogFragment")).getView();
		read.findViewById(R.id.readlog_modify).performClick();
		assertEquals("第一篇", ((EditText) add.findViewById(R.id.addlog_title)).getText().toString());
		// The checked radio button shows that the open flag was saved along with the text.
		assertTrue(((RadioButton) add.findViewById(R.id.addlog_open_radiobutton)).isChecked());

		host.transferMsg(31, entry);
		// Counting toasts shows the offline delete was attempted and refused. Online, the same
		// button then deletes.
		int toasts = ShadowToast.shownToastCount();
		read.findViewById(R.id.readlog_del).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		shadowOf(cm).setActiveNetworkInfo(online);
		assertEquals("日志已删除", dialog(read.findViewById(R.id.readlog_del)));
	}
}
