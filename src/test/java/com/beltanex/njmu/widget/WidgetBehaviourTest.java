/*
 * Exercises the app's widgets and the framework date picker directly in a bare Activity under
 * Robolectric, checking what the screens depend on: dialog buttons and content, title-bar clicks,
 * pull-to-refresh and load-more callbacks, header offsets in item positions, the term pop-up, the
 * date wheel's output and the pager's timed turns. show attaches a view at full size and runs the
 * main looper before any assertion, and drag feeds a synthetic pull gesture. Listeners append to
 * plain lists, so one assertEquals checks both which callbacks ran and in what order.
 */
package com.beltanex.njmu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltanex.android.framework.widget.datepicker.PopWheelDatepicker;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.SchoolTermDto;
import com.beltanex.njmu.widget.autoscrollviewpager.AutoScrollViewPager;
import com.beltanex.njmu.widget.autoscrollviewpager.RecyclingPagerAdapter;
import com.beltanex.njmu.widget.waterfall.view.PLA_AdapterView;
import com.beltanex.njmu.widget.waterfall.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** What the screens rely on from the widgets: dialogs, pop-ups, pull lists and the date wheel. */
@RunWith(RobolectricTestRunner.class)
public class WidgetBehaviourTest {

	private Activity activity;

	@Before
	public void setUp() {
		// A fresh Activity for each test, so a test that finishes it does not affect the next.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void show(View view) {
		activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Idling the main Looper lets layout and posted work run, so children exist before the
		// test clicks or drags them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a finger from y=from to y=to on the view and lets go. */
	private static void drag(View view, float from, float to) {
		// Ten moves spread over 100 ms, then the release at 200 ms; each move covers a tenth of
		// the distance, so a drag from 10 to 600 moves 59 px per step at x=50.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
					from + (to - from) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, to, 0));
	}

	@Test
	public void customDialogShowsItselfWithTheButtonsAndContentGiven() {
		final List<String> clicked = new ArrayList<String>();
		CustomDialog dialog = new CustomDialog(activity);
		dialog.setTitleName("修改密码");
		TextView content = new TextView(activity);
		dialog.setContentView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.setButton("取消", R.drawable.btn_cancel_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked.add("取消");
			}
		});
		dialog.setButton("确定", R.drawable.btn_ok_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked.add("确定");
			}
		});

		// The dialog is already the latest shown and is showing, although the test never calls
		// show().
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());
		assertSame(content, dialog.getContentView());
		assertEquals("修改密码", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		ViewGroup buttons = (ViewGroup) dialog.findViewById(R.id.dialog_btn);
		// The buttons keep the order they were added in, so child 1 is 确定 and clicking it calls
		// only that listener.
		assertEquals(2, buttons.getChildCount());
		assertEquals("确定", ((TextView) buttons.getChildAt(1)).getText().toString());
		buttons.getChildAt(1).performClick();
		assertEquals(Arrays.asList("确定"), clicked);
	}

	@Test
	public void titleBarLeftButtonFinishesTheActivityOrTellsTheListener() {
		TitleBar titleBar = new TitleBar(activity);
		titleBar.setmActivity(activity);
		final List<String> calls = new ArrayList<String>();
		titleBar.setmClickListener(new TitleBar.TitleBarOnClickListener() {
			@Override
			public void onBtnLeftClick() {
				calls.add("left");
			}

			@Override
			public void onBtnRightClick() {
				calls.add("right");
			}
		});
		// With a listener set, both buttons report to it and the left one does not finish the
		// activity.
		titleBar.findViewById(R.id.title_left_btn).performClick();
		titleBar.getBtnRight().performClick();
		assertEquals(Arrays.asList("left", "right"), calls);
		assertFalse(activity.isFinishing());

		TitleBar plain = new TitleBar(activity);
		plain.setmActivity(activity);
		// Without a listener, the left button finishes the activity given to setmActivity.
		plain.findViewById(R.id.title_left_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pullToRefreshListViewRefreshesOnPullAndReportsTheFooterTap() {
		PullToRefreshListView list = new PullToRefreshListView(activity);
		final List<String> calls = new ArrayList<String>();
		list.setPullToRefreshListViewListener(new PullToRefreshListView.PullToRefreshListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		final List<Object> tapped = new ArrayList<Object>();
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c")));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tapped.add(view);
				tapped.add(position);
			}
		});
		show(list);

		// row 0 is the pull header, the data start at 1, the footer is last
		assertFalse(list.getAdapter().isEnabled(0));
		assertEquals("a", list.getAdapter().getItem(1));
		// With one header and three rows, the footer is at position 4.
		int footer = list.getAdapter().getCount() - 1;
		// A footer tap reaches the item click listener with the footer view; it does not call
		// onLoadMore, as the later checks of calls show.
		list.performItemClick(list.getmFooterView(), footer, footer);
		assertSame(list.getmFooterView(), tapped.get(0));

		drag(list, 10, 600);
		assertEquals(Arrays.asList("refresh"), calls);
		// After stopRefresh ends the first refresh, a second pull calls onRefresh again.
		list.stopRefresh();
		drag(list, 10, 600);
		assertEquals(Arrays.asList("refresh", "refresh"), calls);
	}

	@Test
	public void xListViewReportsItemsAfterItsOneHeaderAndLoadsMoreFromTheFooter() {
		XListView list = new XListView(activity);
		final List<String> calls = new ArrayList<String>();
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		final List<Integer> positions = new ArrayList<Integer>();
		final List<String> texts = new ArrayList<String>();
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c")));
		list.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				positions.add(position);
				texts.add(((TextView) view).getText().toString());
			}
		});
		// Turns on the load-more footer that the taps below use.
		list.setPullLoadEnable(true, false);
		show(list);

		// child 0 is the header; the rows hold two columns each: [a b] [c]
		ViewGroup secondRow = (ViewGroup) list.getChildAt(2);
		secondRow.getChildAt(0).performClick();
		assertEquals(Arrays.asList(3), positions);
		assertEquals(Arrays.asList("c"), texts);

		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The second tap while a load runs calls nothing more; only after stopLoadMore does the
		// footer load again.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals(Arrays.asList("more"), calls);
		list.stopLoadMore();
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals(Arrays.asList("more", "more"), calls);

		// A pull from the top after the loads still calls onRefresh.
		drag(list, 10, 600);
		assertEquals(Arrays.asList("more", "more", "refresh"), calls);
	}

	@Test
	public void pullToRefreshContainerRefreshesWhenItsListIsPulledAtTheTop() {
		PullToRefreshContainer container = new PullToRefreshContainer(activity, null);
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b")));
		container.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		final List<String> calls = new ArrayList<String>();
		container.setOnRefreshListener(new PullToRefreshContainer.OnContainerRefreshListener() {
			@Override
			public void onContainerRefresh() {
				calls.add("refresh");
			}
		});
		show(container);

		drag(container, 10, 600);
		assertEquals(Arrays.asList("refresh"), calls);
		// The updated-at label must end with the text passed to onComplete; the text before it is
		// not checked.
		container.onComplete("2014-10-10 08:00:00");
		TextView updatedAt = (TextView) container.findViewById(R.id.pull_to_refresh_updated_at);
		assertTrue(updatedAt.getText().toString().endsWith("2014-10-10 08:00:00"));
	}

	@Test
	public void scoreFindPopMenuListsTheTermsAndHandsBackThePickedOne() {
		SchoolTermDto first = new SchoolTermDto();
		first.setYear(2014);
		first.setSchoolTerm(1);
		first.setChecked(true);
		SchoolTermDto second = new SchoolTermDto();
		second.setYear(2014);
		second.setSchoolTerm(2);
		View anchor = new View(activity);
		show(anchor);

		ScoreFindPopMenu menu = new ScoreFindPopMenu(activity);
		menu.addItems(Arrays.asList(first, second));
		menu.showAsDropDown(anchor);
		final List<Object> picked = new ArrayList<Object>();
		// The listener is set after the menu is shown and still gets the click.
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The text view's tag carries the row's SchoolTermDto, so the picked object itself
				// is handed back.
				picked.add(view.findViewById(R.id.score_textView).getTag());
			}
		});

		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView listView = (ListView) popup.getContentView().findViewById(R.id.listView);
		View row0 = listView.getAdapter().getView(0, null, listView);
		View row1 = listView.getAdapter().getView(1, null, listView);
		// Each term shows as its year to the next year plus the half: 2014 term 1 is 2014-2015上学期,
		// term 2 is 2014-2015下学期; the checked term has its box ticked.
		assertEquals("2014-2015上学期", ((TextView) row0.findViewById(R.id.score_textView)).getText().toString());
		assertTrue(((CheckBox) row0.findViewById(R.id.score_checkBox)).isChecked());
		assertEquals("2014-2015下学期", ((TextView) row1.findViewById(R.id.score_textView)).getText().toString());
		listView.performItemClick(row1, 1, 1);
		assertEquals(Arrays.asList((Object) second), picked);
		menu.dismiss();
		assertFalse(popup.isShowing());
	}

	@Test
	public void popWheelDatepickerGivesThePickedDateInThePattern() {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes every field before the date is set, so the picker starts from 5 October
		// 2014 at midnight; Calendar.OCTOBER is 9, yet the pattern prints 10.
		calendar.clear();
		calendar.set(2014, Calendar.OCTOBER, 5);
		View anchor = new View(activity);
		show(anchor);

		final PopWheelDatepicker monthPicker = new PopWheelDatepicker(activity, calendar.getTime(), "yyyy年MM月");
		assertEquals("2014年10月", monthPicker.getWheelMain().getTime());
		monthPicker.showAtLocation(anchor);
		View content = monthPicker.getContentView();
		// A pattern without a day hides the day wheel.
		assertEquals(View.GONE, content.findViewById(R.id.day).getVisibility());
		((NumberPicker) content.findViewById(R.id.year)).setValue(2015);
		((NumberPicker) content.findViewById(R.id.month)).setValue(3);
		final List<String> results = new ArrayList<String>();
		monthPicker.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				results.add(monthPicker.getWheelMain().getTime());
				monthPicker.dismiss();
			}
		});
		// The affirm button calls the listener given to setOkListener, which here reads the time
		// and closes the picker.
		content.findViewById(R.id.affirm_button).performClick();
		// The month wheel counts from 1: its value 3 is printed as 03.
		assertEquals(Arrays.asList("2015年03月"), results);
		assertFalse(monthPicker.isShowing());

		PopWheelDatepicker dayPicker = new PopWheelDatepicker(activity, calendar.getTime(), "yyyy-MM-dd");
		((NumberPicker) dayPicker.getContentView().findViewById(R.id.day)).setValue(28);
		// The day wheel works without the picker being shown: day 28 in the start month gives
		// 2014-10-28.
		assertEquals("2014-10-28", dayPicker.getWheelMain().getTime());
	}

	@Test
	public void autoScrollViewPagerTurnsThePagesAndStopsWhenTold() {
		final List<View> convertViews = new ArrayList<View>();
		AutoScrollViewPager pager = new AutoScrollViewPager(activity);
		pager.setAdapter(new RecyclingPagerAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup container) {
				convertViews.add(convertView);
				return convertView != null ? convertView : new View(activity);
			}
		});
		show(pager);
		// A turn every 5000 ms, so each idleFor below covers one turn.
		pager.setInterval(5000);
		pager.setScrollDurationFactor(5.0);
		pager.startAutoScroll();
		assertEquals(0, pager.getCurrentItem());
		// Three turns go through pages 1 and 2, then wrap from the last page back to 0.
		for (int expected : new int[] { 1, 2, 0 }) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
			assertEquals(expected, pager.getCurrentItem());
		}
		// pages that left were handed back to getView for reuse
		assertTrue(convertViews.contains(null));
		boolean reused = false;
		for (View v : convertViews) {
			reused |= v != null;
		}
		assertTrue(reused);
		pager.stopAutoScroll();
		// After stopAutoScroll, two more intervals pass without a turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		assertEquals(0, pager.getCurrentItem());
	}
}
