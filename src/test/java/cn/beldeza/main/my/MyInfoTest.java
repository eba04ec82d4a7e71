/*
 * Checks the profile page opened by message 7, and the edit form that it opens or that message 6
 * opens directly. The first test fills the server record with codes, expects them shown as labels,
 * then edits height, weight and service types. It expects the save dialog and the changed server
 * record, and the profile to reload them. The second test submits bad fields and expects a toast
 * each time, with no save.
 */
package cn.beldeza.main.my;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldeza.com.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyInfoTest extends SignedIn {

	@Test
	public void profileShowsOwnRecordAndItsEditSavesServerAndRow() throws Exception {
		Map<String, Object> me = signIn("小红");
		// The assertions below trace each code to its label: Education 4 reads 本科, Jobs 3 reads
		// 医生, Salary 2 reads 2000-5000, MarryStatus 1 reads 未婚, and ServiesIds "1,3" reads 吃喝玩乐
		// 运动健身.
		me.putAll(Map.of("Height", 165, "Education", 4, "Jobs", 3, "Salary", 2, "MarryStatus", 1, "Mobile", "13800000001",
				"ServiesIds", "1,3"));
		host.transferMsg(7, null);
		View info = ((MyInfo) shown(host, "MyInfo")).getView();
		TextView text = info.findViewById(R.id.myinfo_text);
		waitUntil(() -> text.getText().toString().contains("身高：165cm"));
		for (String s : new String[] { "昵称：小红", "学历：本科", "职业：医生", "收入：2000-5000", "情感：未婚", "交友类型：吃喝玩乐 运动健身",
				"手机：13800000001" }) {
			// The expected line is passed as the assertion message, so a failure names the line
			// that is missing.
			assertTrue(s, text.getText().toString().contains(s));
		}

		info.findViewById(R.id.myinfo_edit).performClick();
		View setting = ((MyInfoSetting) shown(host, "MyInfoSetting")).getView();
		EditText height = setting.findViewById(R.id.myinfo_setting_height);
		// The edit form is prefilled from the same record, so the height field reads 165.
		assertEquals("165", height.getText().toString());
		height.setText("180");
		((EditText) setting.findViewById(R.id.myinfo_setting_weight)).setText("60");
		// service types: 运动健身 checked, 吃喝玩乐 checked and unchecked again
		TextView types = setting.findViewById(R.id.myinfo_setting_service_type);
		types.performClick();
		waitUntil(() -> true);
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = pick.getListView();
		// List items are clicked by their position in the dialog's ListView, so clicking position
		// 1 twice returns it to its first state.
		for (int position : new int[] { 3, 1, 1 }) {
			choices.performItemClick(choices.getChildAt(position), position, position);
		}
		pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		assertEquals("运动健身", types.getText().toString());
		setting.findViewById(R.id.myinfo_setting_done).performClick();
		waitUntil(() -> dialogText().equals("资料修改成功"));
		confirm();
		assertEquals(180, me.get("Height"));
		assertEquals(60, me.get("Weight"));
		// The chosen type ids are sent as a comma list; with a single choice the list is just "3".
		assertEquals("3", me.get("ServiesIds"));
		shown(host, "MyInfo");
		// After the save, returning to MyInfo shows the new values read back from the server.
		waitUntil(() -> text.getText().toString().contains("身高：180cm\n体重：60kg"));
		waitUntil(() -> text.getText().toString().contains("交友类型：运动健身\n"));
	}

	@Test
	public void emptyOrNonNumericFieldIsRefused() throws Exception {
		Map<String, Object> me = signIn("小刚");
		host.transferMsg(6, new Bundle());
		View setting = ((MyInfoSetting) shown(host, "MyInfoSetting")).getView();
		// Each row holds height, weight and age, and then the toast expected when those values are
		// submitted.
		String[][] cases = { { "", "60", "20", "身高不可为空" }, { "170", "六十", "20", "体重只能输入数字" }, { "170", "60", "", "年龄不可为空" } };
		for (String[] c : cases) {
			((EditText) setting.findViewById(R.id.myinfo_setting_height)).setText(c[0]);
			((EditText) setting.findViewById(R.id.myinfo_setting_weight)).setText(c[1]);
			((EditText) setting.findViewById(R.id.myinfo_setting_age)).setText(c[2]);
			setting.findViewById(R.id.myinfo_setting_done).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		waitUntil(() -> true);
		// No success dialog appears and Height stays at its starting 0, so none of the refused
		// submits changed the server record.
		assertEquals("", dialogText());
		assertEquals(0, me.get("Height"));
	}
}
