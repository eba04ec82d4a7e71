/*
 * Lets the user write a new diary entry or edit a stored one, picking a category, title, content
 * and an open/closed flag. When logId is above 0, the fields are filled from the matching TableLog
 * row; otherwise the form starts blank. Submitting checks that title and content are not empty,
 * then posts the form from a background thread, and mHandler receives the reply on message 75. On
 * Result 100 a dialog appears, and its confirm button writes the entry into TableLog, refreshes
 * MyLogFragment if it exists and sends transferMsg(15) to the activity. isDone blocks a second
 * submit until a reply or failure message arrives.
 */
package cn.beldeza.main.my;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.beldeza.main.PublicUtils;
import cn.beldeza.main.index.MyLogFragment;
import cn.beldeza.net.RequestRunnable;
import cn.beldeza.net.ShowDialog;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TableLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AddLogFragment extends Fragment {

	private TextView bar_title;
	private ImageView back;
	private Spinner type;
	private TextView title;
	private TextView addLogContent;
	private TextView addLog;
	private RadioButton openRadioButton;
	private RadioButton closeRadioButton;
	private RadioGroup isOpen;

	private TableLog logTable;
	private ArrayAdapter<String> typeAdapter;
	private List<String> listTypeStr;
	private List<Integer> listTypeInt;
	/**
	 * Category id as a string, sent as CateId; it starts at "4", the id of the first spinner
	 * entry.
	 */
	private String typeStr = "4";
	/**
	 * Only the spinner listener sets this; it is stored locally as CateName.
	 */
	private String typeStrName;
	private String titleStr;
	private String logContentStr;
	/**
	 * "1" means open and "0" means closed; the radio group or a loaded row sets it, and it is sent
	 * as IsOpen.
	 */
	private String isOpenStr = "1";
	/**
	 * Read from the "InsertID" preference; it is empty if the preference is absent.
	 */
	private String uid;
	private Context mContext;
	/**
	 * Above 0 means edit mode for that entry's ID; 0 or below means add mode.
	 */
	private int logId;
	private FragmentManager fm;

	/**
	 * Holds the current arguments; refreshData replaces it, and the back button hands it to
	 * transferMsg(15).
	 */
	private Bundle data;

	private IBtnCallListener ibtnCallListener;
	/**
	 * The arguments are read for "logId" and "isModify"; a missing key reads as 0 or false, which
	 * gives add mode with the add title.
	 */
	public static AddLogFragment newInstance(Bundle data){
		AddLogFragment f = new AddLogFragment();
		f.setArguments(data);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		// If the cast fails, the error is only printed and the listener stays null, so the back
		// button and the confirm dialogs depend on the activity implementing IBtnCallListener.
		try {
			/**当 该Fragment被添加、显示到Activity时, 回调该方法 */
			ibtnCallListener = (IBtnCallListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this.getActivity();
		fm = getActivity().getSupportFragmentManager();
		data = getArguments();
		logId = getArguments().getInt("logId");

		uid = SharePreferenceUtil.getString(mContext,"InsertID", "");
		// The table is initialised and opened here so that initViewData can query it from
		// onCreateView.
		TableLog.initializeInstance(mContext);
		logTable  = TableLog.getInstance();
		logTable.openDatabase();
		// Parallel lists: spinner position i shows listTypeStr(i) and stands for category id
		// listTypeInt(i); for example, position 2 maps to id 6.
		listTypeStr = new ArrayList<String>();
		listTypeInt = new ArrayList<Integer>();
		listTypeStr.add("情感物语");
		listTypeInt.add(4);
		listTypeStr.add("生活点滴");
		listTypeInt.add(5);
		listTypeStr.add("文学随笔");
		listTypeInt.add(6);
		listTypeStr.add("其他日志");
		listTypeInt.add(7);

		typeAdapter = new ArrayAdapter<String>(mContext, R.layout.add_logtype_item, listTypeStr);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.addlog_dalog, container, false);

		PublicUtils.hideSoft(mContext, view);
		
		back = (ImageView) view.findViewById(R.id.addlog_back);
		bar_title = (TextView) view.findViewById(R.id.addlog_bar_title);
		type = (Spinner) view.findViewById(R.id.addlog_type);
		title = (TextView) view.findViewById(R.id.addlog_title);
		addLogContent = (TextView) view.findViewById(R.id.addlog_log);
		addLog = (TextView) view.findViewById(R.id.addlog_add);
		isOpen = (RadioGroup) view.findViewById(R.id.addlog_radiogroup);
		openRadioButton = (RadioButton) view.findViewById(R.id.addlog_open_radiobutton);
		closeRadioButton = (RadioButton) view.findViewById(R.id.addlog_close_radiobutton);

		
		typeAdapter.setDropDownViewResource(R.layout.add_logtype_item_down);
		type.setAdapter(typeAdapter);
		// Defaults to the first category; in edit mode, initViewData may then select another.
		type.setSelection(0,true);
		
		if(data.getBoolean("isModify"))
			bar_title.setText("修改日志");
		else bar_title.setText("添加日志");

		// Stored values go into the widgets before initView attaches the listeners that track
		// later user changes.
		initViewData();
		initView();
		return view;
	}

	/**
	 * Reuses this fragment for another entry. Edit mode reloads from the table; add mode clears
	 * only title and content, so typeStr and isOpenStr keep their previous values.
	 */
	public void refreshData(Bundle data){
		this.data = data;
		logId = data.getInt("logId");
		Log.i("添加日志",logId+"");
		if(data.getBoolean("isModify"))
			bar_title.setText("修改日志");
		else bar_title.setText("添加日志");

		if(logId > 0){
			initViewData();
		}else{
			if(title != null)title.setText("");
			if(addLogContent != null)addLogContent.setText("");
		}
	}
	public void initViewData(){
		// If no row has this ID, the widgets and fields stay as they were.
		if(logId > 0){
		
			Cursor logCur = logTable.qurey("ID = " + logId);

			if(logCur.moveToFirst()){
				 
				typeStr = logCur.getInt(logCur.getColumnIndex("CateId"))+"";
				// A stored CateId of 0 is shown as the first category, id 4.
				if(typeStr.equals("0")){
					typeStr="4";
				}
				titleStr = logCur.getString(logCur.getColumnIndex("Title"))+"";
				logContentStr = logCur.getString(logCur.getColumnIndex("Content"));
				isOpenStr = logCur.getString(logCur.getColumnIndex("IsOpen"));
				
				// Linear search for the spinner position of typeStr; for example, CateId "5" stops
				// at i = 1.
				int i = 0;
				for(i=0; i<listTypeInt.size();i++){
					Log.i("******i"+typeStr, i+"***"+listTypeInt.get(i));
					if(typeStr.equals(""+listTypeInt.get(i)))break;
				}
				Log.i("******i", i+"");
				Log.i("******typeStr", typeStr+"");
				type.setSelection(i,true);
				title.setText(titleStr);
				addLogContent.setText(logContentStr);
				// Only "1" checks the open button; any other stored value, including null, checks
				// closed.
				if("1".equals(isOpenStr)){
					openRadioButton.setChecked(true);
					closeRadioButton.setChecked(false);
				}else{
					openRadioButton.setChecked(false);
					closeRadioButton.setChecked(true);
				}

			}
			logCur.close();
		}
	}

	public void initView(){
		type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Maps the picked position through both lists, so typeStr and typeStrName stay
				// paired.
				typeStr = listTypeInt.get(position) + "";
				typeStrName = listTypeStr.get(position) + "";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				typeStr = listTypeInt.get(0) + "";
				typeStrName = listTypeStr.get(0) + "";
			}
		});

		addLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Trimming makes a title of only spaces count as empty.
				titleStr = title.getText().toString().trim();
				if(titleStr != null && titleStr.length() > 0){
					logContentStr =addLogContent.getText().toString().trim();
					if(logContentStr != null && logContentStr.length() > 0){
						// A tap while a request is running is ignored without any message.
						if(isDone)diaryAdd(titleStr, typeStr, logContentStr);
					}else{
						Toast.makeText(mContext, "日志内容不可为空", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(mContext, "标题不可为空", Toast.LENGTH_SHORT).show();
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PublicUtils.hideSoft(mContext, v);
				// Returns to the activity with code 15 and the current arguments bundle.
				ibtnCallListener.transferMsg(15, data);
			}
		});

		isOpen.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Ids other than the two buttons leave isOpenStr unchanged.
				switch (checkedId) {
				case R.id.addlog_open_radiobutton:
					isOpenStr = "1";
					break;
				case R.id.addlog_close_radiobutton:
					isOpenStr = "0";
					break;
				}
			}
		});
	}

	/**
	 * The action is chosen by logId: above 0 it sends DiaryEdit with DiaryId, otherwise DiaryAdd.
	 * IsOpen comes from the field, not a parameter. The request runs on a new thread, and 75 is
	 * the code that mHandler matches for its reply.
	 */
	public void diaryAdd(String titleStr, String typeStr,String logContentStr){
		// isDone is cleared and the progress message queued before the thread starts, so the reply
		// cannot arrive before the block is set.
		isDone = false;
		mHandler.sendEmptyMessage(-9);

		String url = "http://app.example/app/api.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		if(logId > 0){
			Log.i("Ac", "DiaryEdit");
			Log.i("DiaryId", logId+"");
			params.add(new BasicNameValuePair("Ac", "DiaryEdit"));
			params.add(new BasicNameValuePair("DiaryId", logId+""));
		}else{
			Log.i("Ac", "DiaryAdd");
			params.add(new BasicNameValuePair("Ac", "DiaryAdd"));	
		}
		params.add(new BasicNameValuePair("Uid", uid));
		params.add(new BasicNameValuePair("Title", titleStr));
		params.add(new BasicNameValuePair("CateId", typeStr));
		params.add(new BasicNameValuePair("Content", logContentStr));
		params.add(new BasicNameValuePair("IsOpen", isOpenStr));
		Log.i("Uid", uid);
		Log.i("Title", titleStr);
		Log.i("Content", logContentStr);
		Log.i("CateId", typeStr);
		new Thread(
				new RequestRunnable(mContext, mHandler,
						75,url, params)).start();
	}
	/**日志提交请求是否完成*/
	private boolean isDone=true;

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Created on the first -9 message and reused for later requests.
	 */
	private ProgressDialog show;
	/**
	 * Runs on the thread that created the fragment. Message 75 carries the request result, -9
	 * shows progress and -100 reports no network. Any other code closes progress and re-enables
	 * submitting, as -100 does; a missing request_result reads as an empty reply.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			JSONObject json=null;
			switch(msg.what){
			case 75:
				isDone=true;
				if(show!=null)
				{	
					show.cancel();
				}
				String result = msg.getData().getString(
						"request_result", "{}");
				// Only Result 100 leads to a dialog. Other codes, or a reply without Result (such
				// as the "{}" default), only close the progress dialog, and the JSON error is
				// printed.
				try {
					json = new JSONObject(result);
					int resultCode = json.getInt("Result");
					switch(resultCode){
					case 100:

						// logId at reply time decides between update and insert. The local table
						// changes only when the dialog's button is pressed, not when the reply
						// arrives.
						if(logId > 0){
							AlertDialog addLogDialog = new AlertDialog.Builder(
									mContext,R.style.dialog)
									.setTitle("修改日志")
									.setMessage(json.getString("MessageString"))
									.setNegativeButton("确定", 
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// The local row gets the same values that were sent,
											// plus CateName and page "1".
											ContentValues values = new ContentValues();
											values.put("ID", logId);
											values.put("CateId", typeStr);
											values.put("CateName", typeStrName);
											values.put("Title", titleStr);
											values.put("Content", logContentStr);
											values.put("IsOpen", isOpenStr);
											values.put("page", "1");
											logTable.updata(logId, values);
											Bundle data = new Bundle();
											data.putInt("initPosition", 1);
											data.putString("uid", uid);
											// The list fragment is refreshed only if the manager
											// holds it under the "MyLogFragment" tag.
											MyLogFragment myLog_F = (MyLogFragment)fm.findFragmentByTag("MyLogFragment");
											if(myLog_F != null) myLog_F.refreshData();
											ibtnCallListener.transferMsg(15, data);
											dialog.dismiss();
										}
									}).create();

							addLogDialog.show();

						}else{
							// A new entry takes its ID from Data.ID in the reply. If Data or ID is
							// missing, a JSONException skips the dialog and nothing is inserted.
							final int id = json.getJSONObject("Data").getInt("ID");
							AlertDialog addLogDialog = new AlertDialog.Builder(
									mContext,R.style.dialog)
									.setTitle("添加日志")
									.setMessage(json.getString("MessageString"))
									.setNegativeButton("确定", 
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											ContentValues values = new ContentValues();
											values.put("ID", id);
											values.put("CateId", typeStr);
											values.put("CateName", typeStrName);
											values.put("Title", titleStr);
											values.put("Content", logContentStr);
											values.put("IsOpen", isOpenStr);
											values.put("page", "1");
											logTable.insert(id, values);
											Bundle data = new Bundle();
											data.putInt("initPosition", 1);
											data.putString("uid", uid);
											MyLogFragment myLog_F = (MyLogFragment)fm.findFragmentByTag("MyLogFragment");
											if(myLog_F != null) myLog_F.refreshData();
											ibtnCallListener.transferMsg(15, data);
											dialog.dismiss();
										}
									}).create();

							addLogDialog.show();

						}

						break;
					default:break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				if(show!=null)
				{
					show.cancel();
				}		
				isDone=true;	

				try {

					// Shows MessageString from the reply; with the "{}" default, getString throws
					// and no dialog appears.
					json = new JSONObject(msg.getData().getString("request_result", "{}"));
					AlertDialog addLogDialog = new AlertDialog.Builder(
							mContext,R.style.dialog)
							.setTitle("添加日志")
							.setMessage(json.getString("MessageString"))
							.setNegativeButton("确定", 
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();

					addLogDialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}	

				break;
			case -9:
				// Lazily built and then reused, so repeated submits do not create a new dialog
				// each time.
				if(show==null){
					show = ShowDialog.createProgressDialog(mContext);

				}
				show.show();
				break;

			case -100:
				if(show!=null)show.cancel();
				isDone=true;
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT).show();				
				break;
			}
		}

	};		

}
