/*
 * Builds an advanced search form whose widgets write their choices into one shared arguments
 * Bundle as strings, then hands that Bundle to the host activity. onCreate opens the city and type
 * databases, which onDestroy closes. onCreateView finds the widgets and calls initView, which
 * resets the criteria to defaults, installs listeners and fills the spinners from database cursors
 * and an age list. Each listener updates its own search_* key as the user changes a choice. The
 * search button adds the typed name and phone and sends the Bundle.
 */
package cn.beldeza.main.index;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.beldeza.main.PublicUtils;
import cn.jallerio.data.DBCityManager;
import cn.jallerio.data.DBTypeManager;
import cn.jallerio.data.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SearchWhere2 extends Fragment {
	/**
	 * Same arguments Bundle the host passed in, mutated by the listeners below; they read this
	 * field at call time, so setData redirects later writes to a new Bundle.
	 */
	private Bundle searchMap;
	private Context mContext;
	private FragmentManager fm;
	private boolean isDone = true;
	private ProgressDialog show;
	private IBtnCallListener ibtnCallListener;
	private EditText phone;
	private RadioGroup sex;
	private Spinner startAge;
	private Spinner stopAge;
	private Spinner jobs;
	private Spinner province;
	private Spinner city;
	private RadioGroup havePic;
	private RadioGroup haveServices;
	private String uid;
	/**
	 * Ages 18 through 100 inclusive (83 values); spinner position p stands for age 18 + p.
	 */
	private List<Integer> ageList;
	private TextView canclePW;
	private TextView searchPW;
	private EditText userName;
	private DBCityManager dbAddress;
	private DBTypeManager dbType;
	/**
	 * Kept as a field so the province listener can swap in the chosen province's cities.
	 */
	private SimpleCursorAdapter cityAda;
	

	public static Fragment newInstance(Bundle map) {
		SearchWhere2 f = new SearchWhere2();
		f.setArguments(map);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		// If the activity does not implement IBtnCallListener, the cast failure is only printed
		// and ibtnCallListener stays null.
		try {
			this.ibtnCallListener = (IBtnCallListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchMap = getArguments();
		uid = SharePreferenceUtil.getString(getActivity(), "InsertID", "");
		mContext = getActivity();
		// Each manager is initialized with the context before getInstance and then opened;
		// initView queries both through these fields.
		DBCityManager.initializeInstance(mContext);
		dbAddress = DBCityManager.getInstance();
		dbAddress.openDatabase();
		DBTypeManager.initializeInstance(mContext);
		dbType = DBTypeManager.getInstance();
		dbType.openDatabase();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the two databases opened in onCreate.
		dbAddress.closeDatabase();
		dbType.closeDatabase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View views = inflater.inflate(R.layout.search, container, false);
		searchPW=(TextView) views.findViewById(R.id.search_search);
	    canclePW=(TextView) views.findViewById(R.id.search_cancle);
		userName=(EditText) views.findViewById(R.id.search_username);
		PublicUtils.setHintSize("账号/邮箱/手机号", 14, userName);
		startAge=(Spinner) views.findViewById(R.id.search_startage);
		stopAge=(Spinner) views.findViewById(R.id.search_stopage);
		phone=(EditText) views.findViewById(R.id.search_phone);
		sex=(RadioGroup) views.findViewById(R.id.search_sex_radioGroup);
		haveServices=(RadioGroup) views.findViewById(R.id.search_services_radioGroup);
		havePic=(RadioGroup) views.findViewById(R.id.search_havepic_radioGroup);
		jobs=(Spinner) views.findViewById(R.id.search_jobs);
		province=(Spinner) views.findViewById(R.id.search_province);
		city=(Spinner) views.findViewById(R.id.search_city);
		// initView needs the widgets above already found and searchMap already set from onCreate.
		initView( searchMap);
		return views;
	}
	
	 public void initView(Bundle data){
		 // data is normally searchMap itself, so this reassigns the same Bundle; the defaults
		 // below overwrite whatever criteria it held.
		 this.searchMap = data;
		 this.searchMap.putString("search_username","-1");
		 this.searchMap.putString("search_phone","-1");
		 this.searchMap.putString("search_sex", "-1");
		 // Age defaults match the spinner selections made below: position 0 gives age 18, and
		 // position 17 gives 18 + 17 = 35.
		 this.searchMap.putString("search_startage","18");
		 this.searchMap.putString("search_stopage", "35");
		 this.searchMap.putString("search_jobs", "-1");
		 this.searchMap.putString("search_province", "1");
		 this.searchMap.putString("search_city", "2");
		 this.searchMap.putString("search_havepic","-1");
		 this.searchMap.putString("search_havesercice","-1");
		
		// Radio ids map to "-1" (unlimited), "1" and "2"; any other id leaves search_sex
		// unchanged.
		sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.search_sex_unlimited:
					searchMap.putString("search_sex","-1");

					break;
				case R.id.search_sex_boy:
					searchMap.putString("search_sex","1");

					break;
				case R.id.search_sex_gril:
					searchMap.putString("search_sex","2");

					break;

				default:
					break;
				}
			}
		});
		havePic.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.search_havepic_unlimited:
					searchMap.putString("search_havepic", "-1");

					break;
				case R.id.search_havepic_yes:
					searchMap.putString("search_havepic", "1");

					break;
				case R.id.search_havepic_no:
					searchMap.putString("search_havepic", "2");

					break;

				default:
					break;
				}
			}
		});
		haveServices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.search_haveservices_unlimited:
					searchMap.putString("search_havesercice", "-1");

					break;
				// Here yes is stored as "2" and no as "1", the opposite order from search_havepic.
				case R.id.search_haveservices_yes:
					searchMap.putString("search_havesercice", "2");

					break;
				case R.id.search_haveservices_no:
					searchMap.putString("search_havesercice", "1");

					break;

				default:
					break;
				}
			}
		});
	
		
		// Province names come from dbAddress.qurey(0), shown through the cursor's "name" column;
		// SimpleCursorAdapter also needs an "_id" column in that cursor.
		Cursor provinceCur = dbAddress.qurey(0);
		SimpleCursorAdapter proAda = new SimpleCursorAdapter(mContext,
				android.R.layout.simple_spinner_item, provinceCur,
				new String[] { "name" },
				new int[] { android.R.id.text1 });
		proAda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		province.setAdapter(proAda);

		ageList = new ArrayList<Integer>();
		
		for (int i = 18; i <= 100; i++) {
			ageList.add(i);
		}
		ArrayAdapter<Integer> ageAda = new ArrayAdapter<Integer>(mContext,
				android.R.layout.simple_spinner_item, ageList);
		ageAda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		startAge.setAdapter(ageAda);
		startAge.setSelection(0, true);

		// Both age spinners share one adapter, so they offer the same 18 to 100 range.
		stopAge.setAdapter(ageAda);
		stopAge.setSelection(17, true);

		// The initial city list comes from dbAddress.qurey(1); the province listener replaces it
		// once a province is selected.
		Cursor cityCur = dbAddress.qurey(1);
		 cityAda = new SimpleCursorAdapter(mContext,
				android.R.layout.simple_spinner_item, cityCur,
				new String[] { "name" },
				new int[] { android.R.id.text1 });
		cityAda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		city.setAdapter(cityAda);

		Cursor jobsCur = dbType.qureyType("jobs");
		SimpleCursorAdapter jobsAda = new SimpleCursorAdapter(mContext,
				android.R.layout.simple_spinner_item, jobsCur,
				new String[] { "name" },
				new int[] { android.R.id.text1 });
		jobsAda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		jobs.setAdapter(jobsAda);
		jobs.setSelection(0);
		
		province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The id is found by looking up the displayed name, not from position or row id;
				// with no matching row idType stays 0 and "0" is stored.
				TextView t = (TextView) view.findViewById(android.R.id.text1);
				String name = t.getText().toString().trim();
				Cursor c = dbAddress.qureyName(name);
				int idType = 0;
				if (c.moveToFirst()) {
					idType = c.getInt(c.getColumnIndex("_id"));
				}
				c.close();
				searchMap.putString("search_province",idType+"");

				Log.i("name", name);
				Log.i("idType", idType + "");
				Cursor cursor = dbAddress.qurey(idType);
				// The selected province id is the argument for the city query, e.g. province id 5
				// reloads cities with qurey(5); changeCursor closes the previous city cursor.
				cityAda.changeCursor(cursor);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected, the province filter goes back to "-1".
				searchMap.putString("search_province","-1");

			}
		});

		city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TextView t = (TextView) view.findViewById(android.R.id.text1);
				String name = t.getText().toString().trim();
				// Lookup is by name alone and takes the first matching row, so the id is not tied
				// to the chosen province.
				Cursor c = dbAddress.qureyName(name);
				int idType = 0;
				if (c.moveToFirst()) {
					idType = c.getInt(c.getColumnIndex("_id"));
				}
				c.close();
				searchMap.putString("search_city",idType+"");

				Log.i("name", name);
				Log.i("idType", idType + "");

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				searchMap.putString("search_city","-1");


			}
		});

		jobs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TextView t = (TextView) view.findViewById(android.R.id.text1);
				String name = t.getText().toString().trim();
				Cursor c = dbType.qureyName("jobs", name);
				int idType = 0;
				if (c.moveToFirst()) {
					// Job ids come from the "item_id" column rather than "_id"; with no match "0"
					// is stored, and onNothingSelected below leaves search_jobs unchanged.
					idType = c.getInt(c.getColumnIndex("item_id"));
				}
				c.close();
				searchMap.putString("search_jobs",idType+"");
				Log.i("name", name);
				Log.i("idType", idType + "");

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {


			}
		});

		startAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position maps straight into ageList, e.g. position 4 stores "22".
				searchMap.putString("search_startage",""+ageList.get(position));

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		stopAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int postion, long id) {
				// Same mapping for the upper bound: position 17 stores "35".
				searchMap.putString("search_stopage",""+ageList.get(postion));


			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		searchPW.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PublicUtils.hideSoft(mContext, v);
				String name = userName.getText().toString().trim();
				String tel = phone.getText().toString().trim();
				// An empty name or phone falls back to "-1", so the search can run with only the
				// spinner and radio filters set.
				searchMap.putString("search_username", name.length() > 0 ? name : "-1");
				searchMap.putString("search_phone", tel.length() > 0 ? tel : "-1");
				searchMap.putInt("caseId", 3);
				searchMap.putString("title", "搜索");
				searchMap.putString("typeId", "search");
				// The Bundle goes to the host with request code 28 and the routing keys caseId 3,
				// title and typeId.
				ibtnCallListener.transferMsg(28, searchMap);

			}
		});
		
	}
	/**
	 * Swaps the Bundle that later listener calls write to; it does not reapply the defaults from
	 * initView.
	 */
	public void setData(Bundle searchMap) {
		this.searchMap  = searchMap;
	}
}
