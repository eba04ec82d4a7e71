package cn.beldeza.main.index;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.beldeza.com.R;
import cn.beldeza.main.my.AddLogFragment;
import cn.beldeza.main.my.MyFragment;
import cn.beldeza.main.my.ReadLogFragment;
import cn.beldeza.main.my.SignedIn;
import cn.jallerio.data.TableLog;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MyLogFragmentTest extends SignedIn {

	@Test
	public void diariesListAddReadEditAndDelete() throws Exception {
		Map<String, Object> me = signIn("写手");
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

		list.getChildAt(0).findViewById(R.id.mylog_item_name_ll).performClick();
		View read = ((ReadLogFragment) shown(host, "ReadLogFragment")).getView();
		assertEquals("第二篇", text(read, R.id.readlog_title));
		read.findViewById(R.id.readlog_modify).performClick();
		assertEquals("修改日志", text(add, R.id.addlog_bar_title));
		((EditText) add.findViewById(R.id.addlog_title)).setText("第二篇改");
		add.findViewById(R.id.addlog_add).performClick();
		waitUntil(() -> dialogText().equals("日志修改成功"));
		confirm();
		assertEquals("第二篇改", AppServer.diaries.get(1).get("Title"));
		waitUntil(() -> text(list.getChildAt(0), R.id.mylog_item_name).equals("第二篇改"));

		list.getChildAt(0).findViewById(R.id.mylog_item_name_ll).performClick();
		assertEquals("第二篇改", text(read, R.id.readlog_title));
		Object id = AppServer.diaries.get(1).get("ID");
		read.findViewById(R.id.readlog_del).performClick();
		waitUntil(() -> dialogText().equals("日志已删除"));
		confirm();
		assertEquals(1, AppServer.diaries.size());
		shown(host, "MyLogFragment");
		waitUntil(() -> list.getChildCount() == 1);
		Cursor rows = TableLog.getInstance().qurey(null);
		while (rows.moveToNext()) {
			assertFalse(id.equals(rows.getInt(rows.getColumnIndex("ID"))));
		}
		rows.close();
	}
}
