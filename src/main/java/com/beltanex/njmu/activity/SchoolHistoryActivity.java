/*
 * Shows a fixed timeline of the school's former names with their years, plus two entries that open
 * a news list. initializedData builds thirteen HistoryDto entries in order and inflates one row
 * per entry into the timeline layout that initWidget looks up, so initWidget must run first.
 * Tapping either the image or the caption of an entry passes a news type number to
 * SchoolHistoryNewsActivity. No network request is made, so both message callbacks are empty.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;

import java.util.ArrayList;
import java.util.List;

public class SchoolHistoryActivity extends BaseActivity implements View.OnClickListener{
	@SuppressWarnings("unused")
	private static final String TAG = SchoolHistoryActivity.class.getSimpleName();
	
	private LinearLayout mHistoryLayout;
	private ImageView famousPerson;
	private ImageView leaderCare;
	private TextView famousPersonTv;
	private TextView leaderCareTv;
	
	/**
	 * Timeline entries in display order. A name that recurs with a different year is kept as a
	 * separate row.
	 */
	private List<HistoryDto> historyDtos;

	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_school_history;
	}

	@Override
	protected void initWidget() {
		mHistoryLayout = (LinearLayout) findViewById(R.id.school_history_timeline);
		famousPerson = (ImageView) findViewById(R.id.school_history_famous_person);
		leaderCare = (ImageView) findViewById(R.id.school_history_leader_care);
		famousPersonTv = (TextView) findViewById(R.id.school_history_famous_person_text);
		leaderCareTv = (TextView) findViewById(R.id.school_history_leader_care_text);
		famousPerson.setOnClickListener(this);
		leaderCare.setOnClickListener(this);
		famousPersonTv.setOnClickListener(this);
		leaderCareTv.setOnClickListener(this);
	}

	@Override
	protected void initializedData() {
		initHistoryData();
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		
	}

	@Override
	protected void onErrorMessage(Message msg) {
		
	}

	/**
	 * Holds one timeline row: a name and a year. As an inner class, each instance also keeps a
	 * reference to this activity.
	 */
	class HistoryDto{
		private String name;
		private int year;
		
		/** 
		 * @return year 
		 */
		public final int getYear() {
			return year;
		}
		/** 
		 * @param year 要设置的 year 
		 */
		public final void setYear(int year) {
			this.year = year;
		}
		/** 
		 * @return name 
		 */
		public final String getName() {
			return name;
		}
		/** 
		 * @param name 要设置的 name 
		 */
		public final void setName(String name) {
			this.name = name;
		}
		
	}


	@Override
	public void onClick(View v) {
		// Image and caption share one action so either can be tapped. The famous-person pair opens
		// type 3 and the leader-care pair opens type 2, the two values SchoolHistoryNewsActivity
		// checks for.
		if(v == famousPerson || v == famousPersonTv){
			launcherNewsActivity(3);
		}else if(v == leaderCare || v == leaderCareTv){
			launcherNewsActivity(2);
		}
	}
	
	/**
	 * Passes the type under key_xq_news_type, the extra that the news activity reads with
	 * getIntExtra.
	 */
	private void launcherNewsActivity(Integer newsType){
		Intent intent = new Intent(this,SchoolHistoryNewsActivity.class);
		intent.putExtra("key_xq_news_type", newsType);
		startActivity(intent);
	}
	
	private void initHistoryData(){
		// Entries are added in chronological order, and that list order alone decides row order.
		// Nothing sorts by year.
		historyDtos = new ArrayList<SchoolHistoryActivity.HistoryDto>();
		HistoryDto historyDto = new HistoryDto();
		historyDto.setName("南通学院医科");
		historyDto.setYear(1912);
		historyDtos.add(historyDto);
		HistoryDto historyDto1 = new HistoryDto();
		historyDto1.setName("江苏省立医政学院");
		historyDto1.setYear(1934);
		historyDtos.add(historyDto1);
		HistoryDto historyDto2 = new HistoryDto();
		historyDto2.setName("国立江苏医学院");
		historyDto2.setYear(1938);
		historyDtos.add(historyDto2);
		HistoryDto historyDto3 = new HistoryDto();
		historyDto3.setName("江苏医学院");
		historyDto3.setYear(1949);
		historyDtos.add(historyDto3);
		HistoryDto historyDto4 = new HistoryDto();
		historyDto4.setName("南京医学院");
		historyDto4.setYear(1957);
		historyDtos.add(historyDto4);
		HistoryDto historyDto5 = new HistoryDto();
		historyDto5.setName("南京第一医学院");
		historyDto5.setYear(1958);
		historyDtos.add(historyDto5);
		HistoryDto historyDto6= new HistoryDto();
		historyDto6.setName("南京第二医学院");
		historyDto6.setYear(1958);
		historyDtos.add(historyDto6);
		HistoryDto historyDto7= new HistoryDto();
		historyDto7.setName("南京医学院");
		historyDto7.setYear(1961);
		historyDtos.add(historyDto7);
		HistoryDto historyDto8= new HistoryDto();
		historyDto8.setName("南京中医学院");
		historyDto8.setYear(1970);
		historyDtos.add(historyDto8);
		HistoryDto historyDto9= new HistoryDto();
		historyDto9.setName("江苏新医学院");
		historyDto9.setYear(1970);
		historyDtos.add(historyDto9);
		HistoryDto historyDto10= new HistoryDto();
		historyDto10.setName("南京中医学院");
		historyDto10.setYear(1978);
		historyDtos.add(historyDto10);
		HistoryDto historyDto11= new HistoryDto();
		historyDto11.setName("南京医学院");
		historyDto11.setYear(1978);
		historyDtos.add(historyDto11);
		HistoryDto historyDto12= new HistoryDto();
		historyDto12.setName("南京医科大学");
		historyDto12.setYear(1993);
		historyDtos.add(historyDto12);
		// Rows alternate sides by index: even indexes use the left layout and odd ones the right.
		// So the 1912 entry at index 0 sits on the left and the 1934 entry at index 1 on the
		// right.
		for(int i = 0;i < historyDtos.size();i++){
			View child = null;
			if(i % 2 == 0){
				child = LayoutInflater.from(this).inflate(R.layout.items_school_history_left,null);
			}else{
				child = LayoutInflater.from(this).inflate(R.layout.items_school_history_right,null);
			}
			TextView name = (TextView) child.findViewById(R.id.school_history_name);
			TextView year = (TextView) child.findViewById(R.id.school_history_year);
			name.setText(historyDtos.get(i).getName());
			// The year gets the 年 suffix, so 1912 is shown as 1912年.
			year.setText(historyDtos.get(i).getYear() + "年");
			// Rows are only appended, so running this method again would add a second copy of the
			// timeline.
			mHistoryLayout.addView(child);
		} 
	}

}
