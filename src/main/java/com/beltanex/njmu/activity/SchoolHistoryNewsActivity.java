/*
 * Hosts one news list fragment for the history section, with its title and bulletin type chosen by
 * the key_xq_news_type extra. initializedData reads the type, sets the title on the bar that
 * initWidget found, and then adds the fragment into main_container. The back key closes the whole
 * activity.
 */
package com.beltanex.njmu.activity;

import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.BulletinTypeDto;
import com.beltanex.njmu.fragment.XqNewsPagerFragment;
import com.beltanex.njmu.widget.TitleBar;

public class SchoolHistoryNewsActivity extends BaseActivity {
	private static final String TAG = SchoolHistoryNewsActivity.class
			.getSimpleName();

	private TitleBar titleBar;
	
	private int newsType;
	
	private XqNewsPagerFragment mainFragment;
	private FragmentManager fm;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_school_history_news;
	}

	@Override
	protected void initWidget() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		
	}

	@Override
	protected void initializedData() {
		// A missing extra yields 0. Only 3 and 2 set a title, and any other value leaves the title
		// unset and the bulletin type empty.
		newsType = getIntent().getIntExtra("key_xq_news_type", 0);
		if(3 == newsType){
			titleBar.setTitleName(R.string.title_xq_mrmj);
		}else if(2 == newsType){
			titleBar.setTitleName(R.string.title_xq_ldgh);
		}
		setMainContainer();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSuccessMessage(Message msg) {

	}

	@Override
	protected void onErrorMessage(Message msg) {

	}

	private void setMainContainer() {
		// The fragment manager is fetched on first use and kept for later calls.
		if (fm == null) {
			fm = getSupportFragmentManager();
		}
		FragmentTransaction ft = fm.beginTransaction();
		if (ft != null) {
			BulletinTypeDto typeDto = new BulletinTypeDto();
			// Types 3 and 2 map to the bulletin type id with the same number, the same tag
			// drawable and the matching title string.
			if(3 == newsType ){
				typeDto.setBulletinTypeId(3);
				typeDto.setTagColor(R.drawable.bg_news_tag_1);
				typeDto.setName(getResources().getString(R.string.title_xq_mrmj));
			}else if(2 == newsType){
				typeDto.setBulletinTypeId(2);
				typeDto.setTagColor(R.drawable.bg_news_tag_1);
				typeDto.setName(getResources().getString(R.string.title_xq_ldgh));
			}
			mainFragment = XqNewsPagerFragment.newInstance(typeDto,null,3);
			ft.add(R.id.main_container, mainFragment);
			// The add goes on the back stack, but the back key handler below finishes the activity
			// rather than popping it.
			ft.addToBackStack(null);
			ft.commit();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the activity. Repeats and every other key return
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return false;
	}
}
