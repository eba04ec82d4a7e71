/*
 * Lets the signed-in user edit their own profile: it reads the stored "my" row from the local user
 * table, fills the text fields and lookup-backed spinners, and keeps the chosen ids in fields as
 * the user changes selections. A save check validates and parses the typed numbers, then sends
 * everything on a background thread, and the reply comes back to mHandler as message 7. On a
 * success code the handler writes the values back to the local row, refreshes the fragments tagged
 * "MyFragment" and "MyInfo", and asks the host activity to navigate with code 7. The calls must
 * run in order onAttach, onCreate (opens the databases), onCreateView (finds views), then
 * initView.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.beldeza.main.PublicUtils;
import cn.beldeza.net.RequestRunnable;
import cn.beldeza.net.ShowDialog;
import cn.jallerio.data.DBCityManager;
import cn.jallerio.data.DBTypeManager;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablerUserList;
import cn.jallerio.data.UserListDateParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile fragment whose selections live in paired fields: the *Int fields hold lookup ids and the
 * *Str fields hold display names, both written by the spinner listeners and read when saving.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyInfoSetting extends Fragment{
	private ImageView back;
	private TextView setting;
	private EditText height,weight,age;
	/**
	 * Seeded from the stored row by initView and replaced by the parsed text in referInfo, even
	 * when a later field in referInfo then fails to parse.
	 */
	private int heightInt,weightInt,ageInt;
	private Spinner sex,xueli,province,city,xingzuo,marrystatus,jobs,income;
	/**
	 * Seeded from the stored row; a spinner listener replaces one only when the chosen label maps
	 * to a nonzero id, so an unmatched label keeps the previous value.
	 */
	private int sexInt,xingzuoInt,xueliInt,cityInt,provinceInt,marrystatusInt,jobsInt,incomeInt;
	/**
	 * Display names captured by the listeners and written beside the ids into the local row after
	 * a successful save; they stay null until a listener has run.
	 */
	private String provinceStr,cityStr,marryStr,incomeStr,xingzuoStr;
	private TextView servicesType,phone;
	/**
	 * Names joined by spaces and ids joined by commas, e.g. "A B" and "2,5", built when the
	 * services dialog is confirmed.
	 */
	private String servicesTypesStr,servicesTypesIds,phoneStr;
	private TablerUserList userTable;
	private DBTypeManager dbType;
	private DBCityManager dbAddress;
	private FragmentManager fm;
	/**
	 * Stays null when the host activity does not implement IBtnCallListener, because the failed
	 * cast is only printed.
	 */
	private IBtnCallListener ibtnCallListener;
	/**
	 * The fragment's own arguments, handed back unchanged to the host whenever this screen asks to
	 * leave.
	 */
	private Bundle data;
	/**
	 * Read from shared preferences under "InsertID", or empty if that key is missing; it selects
	 * the local row and identifies the user to the server.
	 */
	private String uid;
	private Context mContext;
	/**
	 * Kept as a field so the province listener can swap in a new city cursor without building a
	 * new adapter.
	 */
	private SimpleCursorAdapter cityAda;
	
	/**
	 * Stores the bundle as fragment arguments, which onCreate reads back into data.
	 */
	public static MyInfoSetting newInstance(Bundle data){
		MyInfoSetting f = new MyInfoSetting();
		f.setArguments(data);
		return f;
	}
	
	/**
	 * Captures the host as the navigation callback before the fragment is created.
	 */
	@Override
	public void onAttach(Activity activity) {
		try {
			ibtnCallListener = (IBtnCallListener)activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}
	
	/**
	 * Each database helper must be initialized with the context before getInstance is called, and
	 * opened before initView queries it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		fm = getActivity().getSupportFragmentManager();
		data = getArguments();
		uid = SharePreferenceUtil.getString(mContext, "InsertID", "");
		TablerUserList.initializeInstance(mContext);
		userTable = TablerUserList.getInstance();
		userTable.openDatabase();
		DBTypeManager.initializeInstance(mContext);
		dbType = DBTypeManager.getInstance();
		dbType.openDatabase();
		DBCityManager.initializeInstance(mContext);
		dbAddress = DBCityManager.getInstance();
		dbAddress.openDatabase();
		// Created here because showDialog5 clears and refills this list every time the dialog
		// opens.
		services = new ArrayList<ServicesCatsBean>();
	}
	

	/**
	 * All views are looked up before initView runs, since initView writes into them and attaches
	 * listeners to them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myinfo_setting, container,false);
		PublicUtils.hideSoft(mContext, view);
		back = (ImageView)view.findViewById(R.id.myinfo_setting_back);
		setting = (TextView)view.findViewById(R.id.myinfo_setting_done);
		height = (EditText)view.findViewById(R.id.myinfo_setting_height);
		weight = (EditText)view.findViewById(R.id.myinfo_setting_weight);
		age = (EditText)view.findViewById(R.id.myinfo_setting_age);
		sex = (Spinner)view.findViewById(R.id.myinfo_setting_sex);
		xueli = (Spinner)view.findViewById(R.id.myinfo_setting_xueli);
		province = (Spinner)view.findViewById(R.id.myinfo_setting_province);
		city = (Spinner)view.findViewById(R.id.myinfo_setting_city);
		xingzuo = (Spinner)view.findViewById(R.id.myinfo_setting_xingzuo);
		marrystatus = (Spinner)view.findViewById(R.id.myinfo_setting_feeling);
		jobs = (Spinner)view.findViewById(R.id.myinfo_setting_jobs);
		income = (Spinner)view.findViewById(R.id.myinfo_setting_income);
		servicesType = (TextView)view.findViewById(R.id.myinfo_setting_service_type);
		phone = (TextView)view.findViewById(R.id.myinfo_setting_phone);
		
		initView();
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				referInfo();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends navigation code 7 without saving; the same code is sent after a successful
				// save.
				ibtnCallListener.transferMsg(7, data);
			}
		});
		return view;
	}
	
	/**
	 * Loads the stored profile, then builds one cursor adapter per lookup category; when no row
	 * matches, the fields keep their previous values (0 or null at first use).
	 */
	public void initView(){
		String select = "type = \"my\" and Uid = " + uid;
		Cursor userCur = userTable.qurey(select);
		if(userCur.moveToFirst()){
			heightInt = userCur.getInt(userCur.getColumnIndex("Height"));
			weightInt = userCur.getInt(userCur.getColumnIndex("Weight"));
			ageInt = userCur.getInt(userCur.getColumnIndex("UserAge"));
			sexInt = userCur.getInt(userCur.getColumnIndex("Sex"));
			xingzuoStr = userCur.getString(userCur.getColumnIndex("Astro"));
			// The astrology value is stored as a name, so it is turned back into an item_id
			// through the "astro" lookup before it can select a spinner row.
			Cursor typeIntCur = dbType.qureyName("astro", xingzuoStr);
			if(typeIntCur.moveToFirst()){
				xingzuoInt = typeIntCur.getInt(typeIntCur.getColumnIndex("item_id"));
			}
			typeIntCur.close();
			xueliInt = userCur.getInt(userCur.getColumnIndex("Education"));
			cityInt = userCur.getInt(userCur.getColumnIndex("CityId"));
			provinceInt = userCur.getInt(userCur.getColumnIndex("ProvinceId"));
			marrystatusInt = userCur.getInt(userCur.getColumnIndex("MarryStatus"));
			jobsInt = userCur.getInt(userCur.getColumnIndex("Jobs"));
			incomeInt = userCur.getInt(userCur.getColumnIndex("Salary"));
			servicesTypesStr = userCur.getString(userCur.getColumnIndex("ServiesCats"));
			servicesTypesIds = userCur.getString(userCur.getColumnIndex("ServiesIds"));
			phoneStr = userCur.getString(userCur.getColumnIndex("Mobile"));
			
			Log.i("heightInt", heightInt + "");
			Log.i("weightInt", weightInt + "");
			Log.i("ageInt", ageInt + "");
			Log.i("sexInt", sexInt + "");
			Log.i("xingzuoInt", xingzuoInt + "");
			Log.i("xueliInt", xueliInt + "");
			
			Log.i("cityInt", cityInt + "");
			Log.i("provinceInt", provinceInt + "");
			Log.i("marrystatusInt", marrystatusInt + "");
			Log.i("jobsInt", jobsInt + "");
			Log.i("incomeInt", incomeInt + "");
			
			Log.i("servicesTypesStr", TextUtils.isEmpty(servicesTypesStr)+"******"+servicesTypesStr);
			Log.i("phoneStr", TextUtils.isEmpty(phoneStr)+"******"+phoneStr);
		}
		userCur.close();
		
		height.setText(heightInt+"");
		weight.setText(weightInt+"");
		age.setText(ageInt+"");
		if(!TextUtils.isEmpty(phoneStr)){
			phone.setText(phoneStr+"");
		}else{
			phone.setText("");
		}
		
		// The stored id is used directly as the spinner position, so Education 3 selects the row
		// at index 3.
		Cursor eduCur = dbType.qureyType("education");
		SimpleCursorAdapter eduAda = new SimpleCursorAdapter(mContext, android.R.layout.simple_spinner_item, eduCur, new String[]{"name"}, new int[]{android.R.id.text1});
		eduAda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		xueli.setAdapter(eduAda);
		xueli.setSelection(xueliInt);
		
		// Provinces are the address rows under parent 0; qureyPositon returns the item_id used as
		// the position, or 0 if the province id is not found.
		Cursor provinceCur = dbAddress.qurey(0);
		SimpleCursorAdapter proAda = new SimpleCursorAdapter(mContext, android.R.layout.simple_spinner_item, provinceCur, new String[]{"name"}, new int[]{android.R.id.text1});
		proAda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		province.setAdapter(proAda);
		int position = 0;
		Cursor positionCur = dbAddress.qureyPositon(0, provinceInt);
		if(positionCur.moveToFirst()){
			position = positionCur.getInt(positionCur.getColumnIndex("item_id"));
		}
		province.setSelection(position);
		positionCur.close();
		
		// Cities are the rows under the stored province, and the stored city id is turned into a
		// position the same way.
		Cursor cityCur = dbAddress.qurey(provinceInt);
		cityAda = new SimpleCursorAdapter(mContext, android.R.layout.simple_spinner_item, cityCur, new String[]{"name"}, new int[]{android.R.id.text1});
		cityAda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		city.setAdapter(cityAda);
		position = 0;
		positionCur = dbAddress.qureyPositon(provinceInt,cityInt);
		if(positionCur.moveToFirst()){
			position = positionCur.getInt(positionCur.getColumnIndex("item_id"));
		}
		positionCur.close();
		city.setSelection(position);
		
		Cursor xzCur = dbType.qureyType("astro");
		SimpleCursorAdapter xzAda = new SimpleCursorAdapter(mContext, android.R.layout.simple_spinner_item, xzCur, new String[]{"name"}, new int[]{android.R.id.text1});
		xzAda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		xingzuo.setAdapter(xzAda);
		xingzuo.setSelection(xingzuoInt);
		
		Cursor marrystatusCur = dbType.qureyType("marrystatus");
		SimpleCursorAdapter marrystatusAda = new SimpleCursorAdapter(mContext, android.R.layout.simple_spinner_item, marrystatusCur, new String[]{"name"}, new int[]{android.R.id.text1});
		marrystatusAda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		marrystatus.setAdapter(marrystatusAda);
		marrystatus.setSelection(marrystatusInt);
		
		Cursor jobsCur = dbType.qureyType("jobs");
		SimpleCursorAdapter jobsAda = new SimpleCursorAdapter(mContext, android.R.layout.simple_spinner_item, jobsCur, new String[]{"name"}, new int[]{android.R.id.text1});
		jobsAda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		jobs.setAdapter(jobsAda);
		jobs.setSelection(jobsInt);
		
		Cursor incomeCur = dbType.qureyType("salary");
		SimpleCursorAdapter incomeAda = new SimpleCursorAdapter(mContext, android.R.layout.simple_spinner_item, incomeCur, new String[]{"name"}, new int[]{android.R.id.text1});
		incomeAda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		income.setAdapter(incomeAda);
		income.setSelection(incomeInt);
		
		servicesType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog5(mContext);
			}
		});
		
		// Every listener follows one pattern: read the shown label, look up its id by name in that
		// category, and keep the old id when the lookup gives 0. Spinners also report their first
		// selection after layout, so these run once on display.
		sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				TextView t = (TextView)view.findViewById(android.R.id.text1);
				String name = t.getText().toString().trim();
				Cursor c = dbType.qureyName("sex", name);
				int idType = 0;
				if(c.moveToFirst()){
					idType = c.getInt(c.getColumnIndex("item_id"));
				}
				c.close();
				if(idType != 0){
					sexInt = idType;
				}
				Log.i("name", name);
				Log.i("idType", idType+"");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		xueli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				TextView t = (TextView)view.findViewById(android.R.id.text1);
				String name = t.getText().toString().trim();
				Cursor c = dbType.qureyName("education", name);
				int idType = 0;
				if(c.moveToFirst()){
					idType = c.getInt(c.getColumnIndex("item_id"));
				}
				c.close();
				if(idType != 0){
					xueliInt = idType;
				}
				Log.i("name", name);
				Log.i("idType", idType+"");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		// Province ids come from the "_id" column rather than item_id. After the id is set, the
		// city cursor is reloaded for that province; changeCursor closes the old cursor, and the
		// city spinner then reports its new selection.
		province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				TextView t = (TextView)view.findViewById(android.R.id.text1);
				String name = t.getText().toString().trim();
				provinceStr = name;
				Cursor c = dbAddress.qureyName(name);
				int idType = 0;
				if(c.moveToFirst()){
					idType = c.getInt(c.getColumnIndex("_id"));
				}
				c.close();
				if(idType != 0){
					provinceInt = idType;
				}
				Log.i("name", name);
				Log.i("idType", idType+"");
				Cursor cityCur = dbAddress.qurey(provinceInt);
				cityAda.changeCursor(cityCur);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		// Looks the city up by name alone, so the first row with that name supplies the id.
		city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				TextView t = (TextView)view.findViewById(android.R.id.text1);
				String name = t.getText().toString().trim();
				cityStr = name;
				Cursor c = dbAddress.qureyName(name);
				int idType = 0;
				if(c.moveToFirst()){
					idType = c.getInt(c.getColumnIndex("_id"));
				}
				c.close();
				if(idType != 0){
					cityInt = idType;
				}
				Log.i("name", name);
				Log.i("idType", idType+"");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		xingzuo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				TextView t = (TextView)view.findViewById(android.R.id.text1);
				String name = t.getText().toString().trim();
				Cursor c = dbType.qureyName("astro", name);
				int idType = 0;
				if(c.moveToFirst()){
					idType = c.getInt(c.getColumnIndex("item_id"));
				}
				c.close();
				if(idType != 0){
					xingzuoInt = idType;
				}
				Log.i("name", name);
				Log.i("idType", idType+"");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		marrystatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				TextView t = (TextView)view.findViewById(android.R.id.text1);
				String name = t.getText().toString().trim();
				marryStr= name;
				Cursor c = dbType.qureyName("marrystatus", name);
				int idType = 0;
				if(c.moveToFirst()){
					idType = c.getInt(c.getColumnIndex("item_id"));
				}
				c.close();
				if(idType != 0){
					marrystatusInt = idType;
				}
				Log.i("name", name);
				Log.i("idType", idType+"");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		jobs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				TextView t = (TextView)view.findViewById(android.R.id.text1);
				String name = t.getText().toString().trim();
				Cursor c = dbType.qureyName("jobs", name);
				int idType = 0;
				if(c.moveToFirst()){
					idType = c.getInt(c.getColumnIndex("item_id"));
				}
				c.close();
				if(idType != 0){
					jobsInt = idType;
				}
				Log.i("name", name);
				Log.i("idType", idType+"");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		// Keeps both the label for the local row and the salary id that is sent to the server.
		income.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				TextView t = (TextView)view.findViewById(android.R.id.text1);
				String name = t.getText().toString().trim();
				incomeStr = name;
				Cursor c = dbType.qureyName("salary", name);
				int idType = 0;
				if(c.moveToFirst()){
					idType = c.getInt(c.getColumnIndex("item_id"));
				}
				c.close();
				if(idType != 0){
					incomeInt = idType;
				}
				Log.i("name", name);
				Log.i("idType", idType+"");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
	}
	
	private List<ServicesCatsBean> services;
	/**
	 * Opens a multi-choice dialog over the service categories. Clicks are recorded in services and
	 * turned into the name and id strings only when the user confirms. Cancel leaves the earlier
	 * strings as they were.
	 */
	public void showDialog5(Context context){
		// The cursor stays open for the dialog's lifetime because the click callback reads it by
		// moving to the clicked position.
		final Cursor servicesTypeCur = dbType.qureyType("ServiesCat");
		services.clear();
		// No column holds a choice; "type" reads 0, so every item starts unchecked, as services starts empty.
		new AlertDialog.Builder(context, R.style.dialog).setTitle("复选框").setMultiChoiceItems(servicesTypeCur,"type", "name", new DialogInterface.OnMultiChoiceClickListener() {  
            @Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            	ServicesCatsBean item = new ServicesCatsBean();
            	// The bean carries the item_id as a string, and that string is the one later
            	// joined into servicesTypesIds.
            	if(servicesTypeCur.moveToPosition(which)){
            		item.setName(servicesTypeCur.getString(servicesTypeCur.getColumnIndex("name")));
            		item.setId(servicesTypeCur.getString(servicesTypeCur.getColumnIndex("item_id")));
                	item.setChecked(isChecked);
                	// the item's latest click replaces its earlier one
                	for(int i=services.size()-1;i>=0;i--){
                		if(services.get(i).getId().equals(item.getId())){
                			services.remove(i);
                		}
                	}
                	services.add(item);
                	Log.i("", which+"****"+isChecked);
                	Log.i("", which+"****"+item.getName());
                	Log.i("", which+"****"+item.getId());
            	}
            }  
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {   
            @Override
			public void onClick(DialogInterface dialog, int which) {
            	// Only items clicked during this opening of the dialog are in services, so
            	// confirming replaces the whole earlier selection. For example, if A (id 2) and B
            	// (id 5) end checked, the result is "A B" and "2,5", and an unclicked item is
            	// dropped.
            	servicesTypesStr = "";
            	servicesTypesIds = "";
            	for(int i=0;i<services.size();i++){
            		ServicesCatsBean item = services.get(i);
            		if(item.isChecked()){
            			servicesTypesStr += item.getName() + " ";
            			servicesTypesIds += item.getId() + ",";
            		}
            	}
            	// strip the trailing separator, if anything was selected
            	if(servicesTypesStr.length() > 0){
            		// Removes one trailing character from each string, the last space and the last
            		// comma, which both loops appended.
            		servicesTypesStr = servicesTypesStr.substring(0, servicesTypesStr.length()-1);
            		servicesTypesIds = servicesTypesIds.substring(0, servicesTypesIds.length()-1);
            	}
            	// The text view shows the joined names, while the ids wait in servicesTypesIds for
            	// referInfo to send.
            	servicesType.setText(servicesTypesStr);
            	Log.i("servicesTypesStr***showDialog5", servicesTypesStr);
            	Log.i("servicesTypesIds***showDialog5", servicesTypesIds);
            }   
  
        }).setNegativeButton("取消", null).show();  
	}
	
	/**
	 * Receives the request thread's messages on the looper of the thread that built the fragment,
	 * so toasts, dialogs and view updates run there. what is -100 for no network, -7 when a
	 * request starts, 3 for user data and 7 for the save reply; any other value closes the
	 * progress dialog.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// no network
			case -100:
				Toast.makeText(mContext, "没有网络，请选择网络...", Toast.LENGTH_SHORT).show();
				break;
			// request started
			case -7:
				// The progress dialog is created once and then reused for later requests.
				if(show == null){
					show = ShowDialog.createProgressDialog(mContext);
				}
				show.show();
				break;
			// user data received
			case 3:
				// Parses the user data into the local table under "my", then runs initView again
				// so the fields and spinners show the new row; a parse failure is only printed.
				String userResult = msg.getData().getString("request_result");
				Log.i("", "" + userResult);
				if(userResult != null){
					try {
						new UserListDateParser().parse(mContext, "my", userResult);
						initView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// result of saving the profile
			case 7:
				if(show != null){
					show.cancel();
				}
				if(show != null){
					show.cancel();
				}
				// A missing result defaults to "{}", and then getInt throws JSONException, so no
				// result dialog appears.
				String result = msg.getData().getString("request_result", "{}");
				try {
					JSONObject json = new JSONObject(result);
					final int resultCode = json.getInt("Result");
					String messageString = json.getString("MessageString");
					new AlertDialog.Builder(mContext,R.style.dialog).setTitle("修改结果").setMessage(messageString)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only code 100 writes back and navigates away; any other code just
							// shows the server message and dismisses it.
							if(resultCode == 100){
								PublicUtils.hideSoft(mContext, back);
								ContentValues values = new ContentValues();
								values.put("Height", heightInt+"");
								values.put("Weight", weightInt+"");
								values.put("UserAge", ageInt+"");
								values.put("Education", xueliInt+"");
								values.put("ProvinceId", provinceInt+"");
								values.put("Province", provinceStr + "");
								values.put("CityId", cityInt+"");
								values.put("City", cityStr+"");
								values.put("MarryStatus", marrystatusInt+"");
								values.put("Marry_t", marryStr+"");
								values.put("Income", incomeInt+"");
								// Both the Income and Salary columns receive the same salary id.
								values.put("Salary", incomeInt+"");
								userTable.updataUid(uid, values);
								// Each fragment is refreshed only if it is still registered under
								// that tag, so a missing one is skipped.
								MyFragment myFragment = (MyFragment)fm.findFragmentByTag("MyFragment");
								if(myFragment != null){
									myFragment.initData();
								}
								MyInfo myInfo_f = (MyInfo)fm.findFragmentByTag("MyInfo");
								if(myInfo_f != null){
									myInfo_f.refreshMyInfo();
								}
								ibtnCallListener.transferMsg(7, data);
							}
							dialog.dismiss();
						}
					}).create().show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				if(show != null){
					show.cancel();
				}
				break;
			}
		}
	};
	
	/**
	 * Created lazily by message -7 and cancelled by message 7 or any unknown message.
	 */
	private ProgressDialog show;
	
	/**
	 * The checks run in order and the first failure shows its toast and returns. An empty field
	 * stops the save before parsing, and parsing stores each value as it succeeds, so a bad weight
	 * leaves a new heightInt already set.
	 */
	public void referInfo(){
		String he = height.getText().toString();
		if(TextUtils.isEmpty(he)){
			Toast.makeText(mContext, "身高不可为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String we = weight.getText().toString();
		if(TextUtils.isEmpty(we)){
			Toast.makeText(mContext, "体重不可为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String ae = age.getText().toString();
		if(TextUtils.isEmpty(ae)){
			Toast.makeText(mContext, "年龄不可为空", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			heightInt = Integer.parseInt(he);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "身高只能输入数字", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			weightInt = Integer.parseInt(we);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "体重只能输入数字", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			ageInt = Integer.parseInt(ae);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "年龄只能输入数字", Toast.LENGTH_SHORT).show();
			return;
		}
		// The server gets a birth year rather than an age: if the current year is Y and the age is
		// 30, Year is sent as Y − 30.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int birthYear = year - ageInt;
		Log.i("heightInt", heightInt + "");
		Log.i("weightInt", weightInt + "");
		Log.i("ageInt", birthYear + "--->" + ageInt);
		Log.i("sexInt", sexInt + "");
		Log.i("xingzuoInt", xingzuoInt + "");
		Log.i("xueliInt", xueliInt + "");
		Log.i("cityInt", cityInt + "");
		Log.i("provinceInt", provinceInt + "");
		Log.i("marrystatusInt", marrystatusInt + "");
		Log.i("jobsInt", jobsInt + "");
		Log.i("incomeInt", incomeInt + "");
		Log.i("servicesTypesStr", servicesTypesStr+"");
		Log.i("servicesTypesIds", servicesTypesIds+"");
		
		// The ids come from the fields as the listeners last set them, and ServiesIds is sent as
		// the text "null" if no services string was ever loaded or built.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Uid", uid));
		params.add(new BasicNameValuePair("Ac", "Profile"));
		params.add(new BasicNameValuePair("ProfileAc", "saveprofile"));
		params.add(new BasicNameValuePair("Year", birthYear+""));
		params.add(new BasicNameValuePair("Height", heightInt+""));
		params.add(new BasicNameValuePair("Weight", weightInt+""));
		params.add(new BasicNameValuePair("Jobs", jobsInt+""));
		params.add(new BasicNameValuePair("ProvinceId", provinceInt+""));
		params.add(new BasicNameValuePair("CityId", cityInt+""));
		params.add(new BasicNameValuePair("Education", xueliInt+""));
		params.add(new BasicNameValuePair("MarryStatus", marrystatusInt+""));
		params.add(new BasicNameValuePair("Salary", incomeInt+""));
		params.add(new BasicNameValuePair("ServiesIds", servicesTypesIds+""));
		String url = "http://www.server.example/app/api.php";
		// Runs the request on a new thread and passes mHandler and code 7, so the reply is handled
		// as the save result.
		RequestRunnable request = new RequestRunnable(mContext, mHandler, 7,url, params);
		new Thread(request).start();
	}
}
