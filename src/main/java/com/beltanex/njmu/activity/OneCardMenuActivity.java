/*
 * Offers a grid of nine one-card functions, each of which opens in a separate app. initializedData
 * fills a fixed menu list and binds it to a grid adapter that also handles clicks. A click passes
 * the item to onClickItemMenu. That method maps the item's code to a target screen name and starts
 * an explicit component in another package, passing the server URL and the stored token. If that
 * app is not installed, the user sees a toast instead.
 */
package com.beltanex.njmu.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.MainMenuDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.MyGridView;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 一卡通功能
 */
public class OneCardMenuActivity extends BaseActivity {
	private TitleBar titleBar;
	private MyGridView mGridView;
	/**
	 * Filled once by initMenuDtoList and shared by reference with the adapter.
	 */
	private List<MainMenuDto> menuList = new ArrayList<MainMenuDto>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_one_card_menu;
	}

	@Override
	protected void initWidget() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.setTitleName(R.string.one_card_menu_title);
		mGridView = (MyGridView)findViewById(R.id.one_card_menu_gridview);
	}

	@Override
	protected void initializedData() {
		// 通过Gridview加载功能
		initMenuDtoList();
		// initMenuDtoList must run first, because the adapter reads the list it fills.
		OneCardMenuAdapter adapter = new OneCardMenuAdapter(menuList); 
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(adapter);
	}

	@Override
	protected void onSuccessMessage(Message msg) {
	}

	@Override
	protected void onErrorMessage(Message msg) {
	}

	/**
	 * Binds menu items to grid cells and forwards clicks by position.
	 */
	private class OneCardMenuAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		private List<MainMenuDto> menuDtoList;

		public OneCardMenuAdapter(List<MainMenuDto> menuDtoList) {
			this.menuDtoList = menuDtoList;
		}
		@Override
		public int getCount() {
			return menuDtoList.size();
		}
		@Override
		public MainMenuDto getItem(int position) {
			return menuDtoList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every item reports id 0; clicks are resolved by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new cell is inflated once and its views are cached in a Holder tag; a recycled
			// cell reuses that holder and is rebound below.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(OneCardMenuActivity.this).inflate(R.layout.item_main_menu, null);
				holder.menuPanel = (RelativeLayout) convertView.findViewById(R.id.main_menu_item_panel);
				holder.menuContent = (TextView) convertView.findViewById(R.id.main_menu_item_content);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			MainMenuDto dto = getItem(position);
			holder.menuPanel.setBackgroundResource(dto.getBackground());
			holder.menuContent.setText(dto.getName());
			// Draws the icon above the text.
			holder.menuContent.setCompoundDrawablesWithIntrinsicBounds(0, dto.getIcon(), 0, 0);
			return convertView;
		}
		
		private class Holder {
			private RelativeLayout menuPanel;
			private TextView menuContent;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			OneCardMenuActivity.this.onClickItemMenu(getItem(position));
		}
	}
	
	/**
	 * The order here is the grid order; each entry's code must be one that onClickItemMenu
	 * recognizes, or tapping it does nothing.
	 */
	private void initMenuDtoList() {
		MainMenuDto dto1 = new MainMenuDto();
		dto1.setBackground(R.drawable.bg_main_menu_blue1_selector);
		dto1.setIcon(R.drawable.ic_main_menu_history);
		dto1.setCode(OneCardMenuCode.MENU_BASIC_INFO);
		dto1.setName("基本信息");
		menuList.add(dto1);
		MainMenuDto dto2 = new MainMenuDto();
		dto2.setBackground(R.drawable.bg_main_menu_blue1_selector);
		dto2.setIcon(R.drawable.ic_main_menu_news);
		dto2.setCode(OneCardMenuCode.MENU_TRANSFER);
		dto2.setName("转账充值");
		menuList.add(dto2);
		MainMenuDto dto3 = new MainMenuDto();
		dto3.setBackground(R.drawable.bg_main_menu_blue1_selector);
		dto3.setIcon(R.drawable.ic_main_menu_plan);
		dto3.setCode(OneCardMenuCode.MENU_EACC_INFO);
		dto3.setName("电子账户");
		menuList.add(dto3);
		MainMenuDto dto4 = new MainMenuDto();
		dto4.setBackground(R.drawable.bg_main_menu_blue1_selector);
		dto4.setIcon(R.drawable.ic_main_menu_friend);
		dto4.setCode(OneCardMenuCode.MENU_REPORT_LOSS);
		dto4.setName("校园卡挂失");
		menuList.add(dto4);
		MainMenuDto dto5 = new MainMenuDto();
		dto5.setBackground(R.drawable.bg_main_menu_blue1_selector);
		dto5.setIcon(R.drawable.ic_main_menu_service);
		dto5.setCode(OneCardMenuCode.MENU_HANGING_SOLUTIONS);
		dto5.setName("校园卡解挂");
		menuList.add(dto5);
		MainMenuDto dto6 = new MainMenuDto();
		dto6.setBackground(R.drawable.bg_main_menu_blue1_selector);
		dto6.setIcon(R.drawable.ic_main_menu_video);
		dto6.setCode(OneCardMenuCode.MENU_MODIFY_PWD);
		dto6.setName("修改查询密码");
		menuList.add(dto6);
		MainMenuDto dto7 = new MainMenuDto();
		dto7.setBackground(R.drawable.bg_main_menu_blue1_selector);
		dto7.setIcon(R.drawable.ic_main_menu_meeting);
		dto7.setCode(OneCardMenuCode.MENU_PAYMENT);
		dto7.setName("缴费充值");
		menuList.add(dto7);
		MainMenuDto dto8 = new MainMenuDto();
		dto8.setBackground(R.drawable.bg_main_menu_blue1_selector);
		dto8.setIcon(R.drawable.ic_main_menu_news);
		dto8.setCode(OneCardMenuCode.MENU_NFIX_CARD);
		dto8.setName("拾卡信息");
		menuList.add(dto8);
		MainMenuDto dto9 = new MainMenuDto();
		dto9.setBackground(R.drawable.bg_main_menu_blue1_selector);
		dto9.setIcon(R.drawable.ic_main_menu_notice);
		dto9.setCode(OneCardMenuCode.MENU_SUBSIDY_TRJN);
		dto9.setName("补助流水");
		menuList.add(dto9);
	}
	
	private void onClickItemMenu(MainMenuDto menuDto){
		if(menuDto!=null){
			String menuCode = menuDto.getCode();
			Intent intent = new Intent();
			// An explicit component in another app package; the catch below covers devices where
			// it is not installed.
			ComponentName componentName = new ComponentName("brameza.lite.activity", "brameza.lite.activity.MainActivity");
			intent.setComponent(componentName);
			// The token is read from AppModel at click time.
			intent.putExtra("ServerUrl", AppEnvironmentConfig.ONE_CARD_SERVER_URL);
			intent.putExtra("Token", AppModel.oneCardToken);
			try {
			// The code selects the "ToActivity" extra, which names the screen the other app should
			// open; a code with no match starts nothing.
			if(OneCardMenuCode.MENU_BASIC_INFO.equals(menuCode)){
				intent.putExtra("ToActivity", "BasicInfo");
				startActivity(intent);
			}else if(OneCardMenuCode.MENU_TRANSFER.equals(menuCode)){
				intent.putExtra("ToActivity", "Transfer");
				startActivity(intent);
			}else if(OneCardMenuCode.MENU_EACC_INFO.equals(menuCode)){
				intent.putExtra("ToActivity", "eaccinfo");
				startActivity(intent);
			}else if(OneCardMenuCode.MENU_REPORT_LOSS.equals(menuCode)){
				intent.putExtra("ToActivity", "reportloss");
				startActivity(intent);
			}else if(OneCardMenuCode.MENU_HANGING_SOLUTIONS.equals(menuCode)){
				intent.putExtra("ToActivity", "hangingSolutions");
				startActivity(intent);
			}else if(OneCardMenuCode.MENU_MODIFY_PWD.equals(menuCode)){
				intent.putExtra("ToActivity", "modifyPwd");
				startActivity(intent);
			}else if(OneCardMenuCode.MENU_PAYMENT.equals(menuCode)){
				intent.putExtra("ToActivity", "payment");
				startActivity(intent);
			}else if(OneCardMenuCode.MENU_NFIX_CARD.equals(menuCode)){
				intent.putExtra("ToActivity", "nfixCard");
				startActivity(intent);
			}else if(OneCardMenuCode.MENU_SUBSIDY_TRJN.equals(menuCode)){
				intent.putExtra("ToActivity", "subsidyTrjn");
				startActivity(intent);
			}
			} catch (ActivityNotFoundException e) {
				// A missing target app produces a toast instead of a crash.
				showToast("未安装一卡通应用");
			}
		}
	}
	
	/**
	 * Codes stored on menu items and compared with equals in onClickItemMenu; each value is
	 * distinct.
	 */
	private interface OneCardMenuCode{
		String MENU_BASIC_INFO = "menu_basic_info";
		String MENU_TRANSFER = "menu_transfer";
		String MENU_EACC_INFO = "menu_eacc_info";
		String MENU_REPORT_LOSS = "menu_report_loss";
		String MENU_MODIFY_PWD = "menu_modify_pwd";
		String MENU_HANGING_SOLUTIONS = "menu_hanging_solutions";
		String MENU_PAYMENT = "menu_payment";
		String MENU_NFIX_CARD = "menu_nfix_card";
		String MENU_SUBSIDY_TRJN = "menu_subsidy_trjn";
	}
}
