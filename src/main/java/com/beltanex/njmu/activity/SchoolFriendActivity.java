/*
 * Hosts a two-page ViewPager, a MessageFragment and a ContactsFragment, kept in step with a
 * two-button RadioGroup. It also has a drop-down menu opened from the title bar's right button.
 * Each of the menu's three entries closes the menu and starts a screen for adding a friend, a
 * class or a school. When AppEnvironmentConfig.hasHoneycombMr() is true, showing and hiding the
 * menu runs through a LayoutTransition on mAddRl, and the end of the disappearing animation
 * finally hides mAddRl and restores the button icon; otherwise showOrHideMenu does this at once.
 * Message code 222 makes the message page update its recent list.
 */
package com.beltanex.njmu.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.SchoolFriendPagerListAdapter;
import com.beltanex.njmu.fragment.ContactsFragment;
import com.beltanex.njmu.fragment.MessageFragment;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class SchoolFriendActivity extends BaseActivity implements
RadioGroup.OnCheckedChangeListener,View.OnClickListener{

	private RadioGroup mRadioGroup;
	private RadioButton mMessage;
	private RadioButton mContacts;
	private TitleBar mTitleBar;
	private ViewPager mViewPager;
	private SchoolFriendPagerListAdapter mAdapter;
	/**
	 * Index 0 holds the MessageFragment and index 1 the ContactsFragment; onResume,
	 * onSuccessMessage and onCheckedChanged depend on that order.
	 */
	private List<Fragment> pagerList = new ArrayList<Fragment>();

	private RelativeLayout mAddRl;
	private LinearLayout mAddLl;
	private RelativeLayout mAddShadow;
	private TextView mAddClass;
	private TextView mAddFriend;
	private TextView mAddSchool;
	
	
	/**
	 * Created only when hasHoneycombMr() is true; setupCustomAnimations reads it, so it is called
	 * only after the transition exists.
	 */
	private LayoutTransition mTransitioner;

	/* (non-Javadoc)
	 * @see com.beltanex.njmu.activity.BaseActivity#getLayoutId()
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_school_friend;
	}

	/* (non-Javadoc)
	 * @see com.beltanex.njmu.activity.BaseActivity#initWidget()
	 */
	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.main_menu_friend);
		mTitleBar.showBtnRight(true);
		mTitleBar.getBtnRight().setBackgroundResource(R.drawable.ic_into);
		// rigthBtnClickListener is a field initialized when the activity is constructed, so it is
		// already set when this runs.
		mTitleBar.getBtnRight().setOnClickListener(rigthBtnClickListener );
		
		mRadioGroup = (RadioGroup) findViewById(R.id.school_friend_radio_group);
		mMessage = (RadioButton) findViewById(R.id.school_friend_radio_message);
		mContacts = (RadioButton) findViewById(R.id.school_friend_radio_contacts);
		mViewPager = (ViewPager) findViewById(R.id.school_friend_viewpager);
		
		mAddRl = (RelativeLayout) findViewById(R.id.school_friend_add_rl);
		mAddLl = (LinearLayout) findViewById(R.id.school_friend_add_ll);
		mAddShadow = (RelativeLayout) findViewById(R.id.school_friend_add_shadow);
		mAddClass = (TextView) findViewById(R.id.school_friend_add_class);
		mAddFriend = (TextView) findViewById(R.id.school_friend_add_friend);
		mAddSchool = (TextView) findViewById(R.id.school_friend_add_school);
		
		
		// The listener is attached before setChecked, so checking the message button also goes
		// through onCheckedChanged and asks the pager for page 0.
		mRadioGroup.setOnCheckedChangeListener(this);
		mMessage.setChecked(true);
		
		mAddClass.setOnClickListener(this);
		mAddFriend.setOnClickListener(this);
		mAddSchool.setOnClickListener(this);
		
		resetTransition();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// When the contacts page is showing, for example on returning from one of the add screens,
		// its adapter is told to redraw; the cast relies on index 1 holding the ContactsFragment.
		if (mViewPager.getCurrentItem() == 1) {
		    ContactsFragment fragment = (ContactsFragment) pagerList.get(1);
		    if (fragment.getmAdapter() != null) {
		        fragment.getmAdapter().notifyDataSetChanged();
		    }
		}
	}
	
	/* (non-Javadoc)
	 * @see com.beltanex.njmu.activity.BaseActivity#initializedData()
	 */
	@Override
	protected void initializedData() {
		//初始化fragment
		initViewPager();
	}

	/* (non-Javadoc)
	 * @see com.beltanex.njmu.activity.BaseActivity#onSuccessMessage(android.os.Message)
	 */
	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 222:
			// The size check and instanceof let a 222 message that arrives before the pages exist
			// pass without effect.
			if(pagerList != null && pagerList.size() > 0){
				Fragment fragment = pagerList.get(0);
				if(fragment instanceof MessageFragment){
					MessageFragment msgFragment = (MessageFragment) fragment;
					msgFragment.updateRecent();
				}
			}
			break;

		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see com.beltanex.njmu.activity.BaseActivity#onErrorMessage(android.os.Message)
	 */
	@Override
	protected void onErrorMessage(Message msg) {
	}
	
	@SuppressLint("NewApi")
	private void resetTransition(){
		if(AppEnvironmentConfig.hasHoneycombMr()){
			mTransitioner = new LayoutTransition();
			mAddRl.setLayoutTransition(mTransitioner);
			setupCustomAnimations();
			mTransitioner.setDuration(300);
		}
	}
	
	

	private void initViewPager() {
		MessageFragment messageFragment = MessageFragment.newInstance();
		pagerList.add(messageFragment);
		ContactsFragment contactsFragment = ContactsFragment.newInstance();
		pagerList.add(contactsFragment);
		// The adapter receives mRadioGroup and is also registered as the pager's page-change
		// listener, while onCheckedChanged drives the pager from the radio group.
		mAdapter = new SchoolFriendPagerListAdapter(getSupportFragmentManager(),pagerList,mRadioGroup);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(mAdapter);
	}

	/* (non-Javadoc)
	 * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.school_friend_radio_message){
			mViewPager.setCurrentItem(0);
		}else if(checkedId == R.id.school_friend_radio_contacts){
			mViewPager.setCurrentItem(1);
		}
	}
	
	private android.view.View.OnClickListener rigthBtnClickListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showOrHideMenu();
		}
	};
	
	private void showOrHideMenu(){
		// Closing only hides the menu list and shadow; with a transition set up, that removal
		// plays the DISAPPEARING animator, whose end listener hides mAddRl and resets the icon.
		// Here mAddRl is hidden directly only when no transition exists. A visibility of INVISIBLE
		// matches neither branch, so the tap does nothing.
		if(mAddRl.getVisibility() == View.VISIBLE){
			mAddLl.setVisibility(View.GONE);
			mAddShadow.setVisibility(View.GONE);
			if(!AppEnvironmentConfig.hasHoneycombMr()){
				mAddRl.setVisibility(View.GONE);
				mTitleBar.getBtnRight().setBackgroundResource(R.drawable.ic_into);
			}
		}else if(mAddRl.getVisibility() == View.GONE){
			mAddRl.setVisibility(View.VISIBLE);
			mAddShadow.setVisibility(View.VISIBLE);
			mAddLl.setVisibility(View.VISIBLE);
			mTitleBar.getBtnRight().setBackgroundResource(R.drawable.ic_close);
		}
	}
	
	/**
	 * Replaces the four animators of mTransitioner. Children that shift while another appears also
	 * shrink and regrow, and those that shift while another disappears spin one full turn.
	 * Appearing or disappearing children fade in or out. The animators are built with the activity
	 * or null as target; LayoutTransition runs a copy aimed at each affected child, which is why
	 * every end listener takes the view from getTarget().
	 */
	@SuppressLint("NewApi")
	private void setupCustomAnimations() {

		// Changing while Adding
		PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofInt("left", 0,
				1);
		// The bounds values 0 and 1 are placeholders; LayoutTransition supplies each child's real
		// start and end bounds, so only scale, going 1 to 0 to 1, shapes the extra motion.
		PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", 0, 1);
		PropertyValuesHolder pvhRight = PropertyValuesHolder.ofInt("right", 0,
				1);
		PropertyValuesHolder pvhBottom = PropertyValuesHolder.ofInt("bottom",
				0, 1);
		PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX",
				1f, 0f, 1f);
		PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY",
				1f, 0f, 1f);
		final ObjectAnimator changeIn = 
				ObjectAnimator.ofPropertyValuesHolder(this, pvhLeft, pvhTop,pvhRight, pvhBottom, pvhScaleX, pvhScaleY)
				.setDuration(mTransitioner.getDuration(LayoutTransition.CHANGE_APPEARING));
		mTransitioner.setAnimator(LayoutTransition.CHANGE_APPEARING,changeIn);
		changeIn.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator anim) {
				// Scale is reset on end so a child whose animation stops early does not stay
				// shrunk.
				View view = (View) ((ObjectAnimator) anim).getTarget();
				view.setScaleX(1f);
				view.setScaleY(1f);
			}
		});

		// Changing while Removing
		Keyframe kf0 = Keyframe.ofFloat(0f, 0f);
		// Rotation climbs to 360 just before the end and the last keyframe snaps it to 0, so the
		// child turns once and ends unrotated; the end listener sets 0 again as well.
		Keyframe kf1 = Keyframe.ofFloat(.9999f, 360f);
		Keyframe kf2 = Keyframe.ofFloat(1f, 0f);
		PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe("rotation", kf0, kf1, kf2);
		final ObjectAnimator changeOut = ObjectAnimator.ofPropertyValuesHolder(this, pvhLeft, pvhTop,
				pvhRight, pvhBottom, pvhRotation).setDuration(mTransitioner.getDuration(LayoutTransition.CHANGE_DISAPPEARING));
		mTransitioner.setAnimator(LayoutTransition.CHANGE_DISAPPEARING,changeOut);
		changeOut.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator anim) {
				View view = (View) ((ObjectAnimator) anim).getTarget();
				view.setRotation(0f);
			}
		});

		// Adding
		ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f)
				.setDuration(mTransitioner.getDuration(LayoutTransition.APPEARING));
		// The null target is filled in by LayoutTransition with each appearing child.
		mTransitioner.setAnimator(LayoutTransition.APPEARING, animIn);
		animIn.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator anim) {
				View view = (View) ((ObjectAnimator) anim).getTarget();
				view.setRotationY(0f);
			}
		});


		// Removing
		ObjectAnimator animOut = ObjectAnimator.ofFloat(null, "alpha", 1f, 0f)
				.setDuration(mTransitioner.getDuration(LayoutTransition.DISAPPEARING));
		mTransitioner.setAnimator(LayoutTransition.DISAPPEARING, animOut);
		animOut.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator anim) {
				View view = (View) ((ObjectAnimator) anim).getTarget();
				view.setRotationY(0f);
				// On devices with the transition, this is where the menu container is finally
				// hidden once its contents have faded out, and the right button gets its
				// closed-menu icon back.
				mAddRl.setVisibility(View.GONE);
				mTitleBar.getBtnRight().setBackgroundResource(R.drawable.ic_into);
			}
		});

	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Each entry closes the menu before starting its screen, so the menu is no longer open on
		// return.
		if(v.getId() == R.id.school_friend_add_friend){
			showOrHideMenu();
			Intent intent = new Intent(SchoolFriendActivity.this, SchoolFriendAddFriendActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.school_friend_add_class){
			showOrHideMenu();
			Intent intent = new Intent(SchoolFriendActivity.this, SchoolFriendAddClassActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.school_friend_add_school){
			showOrHideMenu();
			Intent intent = new Intent(SchoolFriendActivity.this, SchoolFriendAddSchoolActivity.class);
			startActivity(intent);
		}
	}
	
}
