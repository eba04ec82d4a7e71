/*
 * Mirrors the dynamic tab for invitations: a send grid and a receive grid take turns in one frame,
 * chosen by the initPosition code in the bundle. showF maps 2 or 38 to the receive grid and any
 * other code to the send grid. It writes 38 or 37 back into the bundle, swaps the grid in and
 * hands it the bundle. Clicks and the parent's refresh both pass through showF, and isSearch1 is
 * true while the send grid is current.
 */
package cn.beldeza.main.my;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.beldeza.com.R;

import com.beldeza.myview.Tab2View;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyMemberInvite extends Fragment{
	private Button search,search1,search2;
	private  FragmentManager fm;
	private FragmentManager fmChild;
	private MyDynamicGrid receive,send;
	private int initPositon;
	private Bundle data;
	private boolean isSearch1 = true;
	public static MyMemberInvite newInstance(Bundle data) {
		MyMemberInvite f = new MyMemberInvite();
		f.setArguments(data);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data = getArguments();
		// A missing initPosition gives 1, which showF treats like 37, opening the send grid.
		initPositon = data.getInt("initPosition", 1);
		fm =getActivity().getSupportFragmentManager();
		fmChild = getChildFragmentManager();
	}
	/**
	 * Needs the view, since showF restyles the toggle buttons; MyMember calls this only when
	 * getView() is non-null.
	 */
	public void refresh(Bundle data){
		this.data = data;
		initPositon = data.getInt("initPosition", 1);
		showF(initPositon);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mymenber_invite, container,
				false);
		Tab2View tab=(Tab2View) view.findViewById(R.id.invite_tabView1);
		search = (Button) tab.findViewById(R.id.search_toggle3);
		search1 = (Button) tab.findViewById(R.id.search_toggle1);
		search2 = (Button) tab.findViewById(R.id.search_toggle2);
		// search1 is the send button and search2 the receive one, matching codes 37 and 38 in
		// showF.
		search1.setText(getResources().getString(R.string.my_member_tab_invite_send));
		search2.setText(getResources().getString(R.string.my_member_tab_invite_receive));
		showF(initPositon);
		search.setOnClickListener(listener);
		search1.setOnClickListener(listener);
		search2.setOnClickListener(listener);
		return view;
	}
	private View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// The third toggle reloads whichever sub-tab is current; the first two switch only
				// away from the other sub-tab.
				case R.id.search_toggle3:
					if (isSearch1) {
						showF(1);
					}else{
						showF(2);
					}
					break;
				case R.id.search_toggle1:
					if (isSearch1 == false) {
						showF(1);
					}
					break;
				case R.id.search_toggle2:
					if (isSearch1) {
						showF(2);
					}
					break;
				default:
					break;
				}}
			};
	/**
	 * Example: code 38 sets isSearch1 false, lights search2 and fills the frame with the grid
	 * tagged MyDynamicGrid38. update is handed the bundle right after the queued replace, so it
	 * may run before that grid is attached.
	 */
	public void showF(int positon){
		switch (positon) {
		case 38:
		case 2:
			isSearch1=false;
			data.putInt("initPosition",38);
			search1.setBackgroundResource(R.drawable.bg_corners_solid_off);
			search2.setBackgroundResource(R.drawable.bg_corners_solid_on);
			receive = (MyDynamicGrid)fmChild.findFragmentByTag("MyDynamicGrid38");
			if (receive == null) {
				receive = MyDynamicGrid.newInstance(data);
			}
			fmChild.beginTransaction().replace(R.id.my_member_tab_invite_frame, receive,"MyDynamicGrid38").commit();
			receive.update(data);
			break;
		case 37:
		default:
			isSearch1 =true;
			data.putInt("initPosition",37);
			search1.setBackgroundResource(R.drawable.bg_corners_solid_on);
			search2.setBackgroundResource(R.drawable.bg_corners_solid_off);
			send = (MyDynamicGrid)fmChild.findFragmentByTag("MyDynamicGrid37");
			if (send == null) {
				send = MyDynamicGrid.newInstance(data);
			}
			fmChild.beginTransaction().replace(R.id.my_member_tab_invite_frame, send,"MyDynamicGrid37").commit();
			send.update(data);
			break;
		}
	}
	
}
