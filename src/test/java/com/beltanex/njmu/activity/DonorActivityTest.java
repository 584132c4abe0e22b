/*
 * Tests the donation form and the donation history screen against the servers TestSupport starts,
 * with PayTask's result status chosen per test to make payment fail or succeed. A donation is made
 * by typing a fee and pressing the donate button. Outcomes are read from the custom toast views,
 * from the rows the history screen fetches, or by asking the server directly through newestOrder.
 * setUp signs the user out, so a test is anonymous unless it logs in. tearDown restores the status
 * under which the unpaid tests see the failure toast, so a test that sets success does not affect
 * the next.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static com.beltanex.njmu.TestSupport.row;
import static com.beltanex.njmu.TestSupport.rows;
import static com.beltanex.njmu.TestSupport.text;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.domain.DonorHistoryParamsDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Donating (paid through the payment SDK stand-in or not) and the donation history with its totals, paging and deletes. */
@RunWith(RobolectricTestRunner.class)
public class DonorActivityTest {

	/**
	 * Set by history(), so a test can later check whether that screen has finished.
	 */
	private DonorHistoryActivity historyActivity;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		AppModel.setUserDto(null);
	}

	@After
	public void tearDown() {
		// Tests that never set a status rely on this value to get the failure toast.
		PayTask.setResultStatus("6001");
	}

	/**
	 * The donation toasts use a custom view, so their text is read by view id. Returns null while
	 * no toast has been shown, which lets waitFor poll the result without a separate null check.
	 */
	private static String toastText(int id) {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : text(toast.getView(), id);
	}

	private DonorActivity donate(String fee) {
		DonorActivity activity = Robolectric.buildActivity(DonorActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.donor_fee)).setText(fee);
		activity.findViewById(R.id.donor_donor_btn).performClick();
		return activity;
	}

	/** The history screen, as DonorActivity's title button opens it, once its first page is shown. */
	private ListView history() {
		historyActivity = Robolectric.buildActivity(DonorHistoryActivity.class).setup().get();
		ListView list = (ListView) historyActivity.findViewById(R.id.donor_history_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void unpaidAnonymousDonationFailsAndStaysWaitingInTheHistory() {
		DonorActivity activity = donate("12.5");
		// waitFor polls until the failure subject appears, rather than assuming the pay call has
		// already answered.
		TestSupport.waitFor(() -> "支付失败".equals(toastText(R.id.toast_donor_subject)));
		// A failed payment leaves the donation form open so the user can try again.
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.title_right_btn).performClick();
		DonorHistoryActivity history = TestSupport.startedFrom(activity, DonorHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.donor_history_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// With no user signed in, the label uses the anonymous wording. The unpaid order for 12.5
		// is listed first with the waiting status.
		assertEquals("匿名用户至今已捐出", text(history.getWindow().getDecorView(), R.id.donor_history_totalNumLabel));
		assertEquals("12.5", text(row(list, 0), R.id.donor_history_item_fee));
		assertEquals("等待付款", text(row(list, 0), R.id.donor_history_item_status));
	}

	/** The user's newest order, as the history asks the server for it. */
	private static JSONObject newestOrder() {
		// Page 1 with page size 1 asks for only the newest order. The answer's items are a JSON
		// array whose first element holds a "donates" array, and its first entry is returned.
		DonorHistoryParamsDto dto = new DonorHistoryParamsDto();
		dto.setUserId(AppModel.getUserId());
		dto.setPageIndex(1);
		dto.setPageSize(1);
		HttpResponseEntity answer = (HttpResponseEntity) TestSupport.send("/donate/queryDonateList", 1092, dto).obj;
		return JSON.parseArray(answer.getItems()).getJSONObject(0).getJSONArray("donates").getJSONObject(0);
	}

	@Test
	public void aSignedInDonorIsAnonymousWhileTheBoxIsTicked() {
		TestSupport.login("student");
		DonorActivity activity = donate("20");
		TestSupport.waitFor(() -> "支付失败".equals(toastText(R.id.toast_donor_subject)));
		// The anonymous box starts ticked, so the first order is stored with isAnonymous "1". One
		// click unticks it, and the next order carries "0".
		assertEquals("1", newestOrder().getString("isAnonymous"));

		// Clearing the toasts makes the next wait see the second donation's toast rather than the
		// first one's.
		ShadowToast.reset();
		activity.findViewById(R.id.donor_anonymous).performClick();
		activity.findViewById(R.id.donor_donor_btn).performClick();
		TestSupport.waitFor(() -> "支付失败".equals(toastText(R.id.toast_donor_subject)));
		assertEquals("0", newestOrder().getString("isAnonymous"));
	}

	@Test
	public void paidDonationThanksTheUserAndFinishes() {
		TestSupport.login("student");
		// With the success status, the form names the signed-in user in the thank-you toast and
		// then finishes.
		PayTask.setResultStatus("9000");
		DonorActivity activity = donate("88");
		TestSupport.waitFor(activity::isFinishing);
		assertEquals("李同学", toastText(R.id.toast_donor_user));
	}

	@Test
	public void historyShowsTotalsOfDoneOrdersYearsAndASecondPage() {
		TestSupport.login("alumnus");
		ListView list = history();
		View screen = list.getRootView();
		assertEquals("张校友至今已捐出", text(screen, R.id.donor_history_totalNumLabel));
		assertEquals("30", text(screen, R.id.donor_history_totalNum));
		// The total fee is shown as a floating-point number, hence the trailing ".0".
		assertEquals("2333.0", text(screen, R.id.donor_history_totalFee));
		assertEquals(30, rows(list));
		// The year panel shows only on a row that starts a new year. Row 0 starts the newest year,
		// row 1 continues it, and row 29 starts an earlier one; row 30, the first row of page two,
		// continues that same year and so hides its panel.
		assertEquals("2025年", text(row(list, 0), R.id.donor_history_item_year));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.donor_history_item_year_panel).getVisibility());
		assertEquals(View.VISIBLE, row(list, 29).findViewById(R.id.donor_history_item_year_panel).getVisibility());
		assertEquals("2023年", text(row(list, 29), R.id.donor_history_item_year));

		View footer = ((PullToRefreshListView) list).getmFooterView();
		// A click on the footer loads the next page; the positions passed lie past the rows then
		// shown. The first click adds 3 rows to the 30 already shown, giving 33. The second finds
		// nothing more, so the footer hint changes and the count stays at 33.
		list.performItemClick(footer, 31, 0);
		TestSupport.waitFor(() -> rows(list) == 33);
		assertEquals(View.GONE, row(list, 30).findViewById(R.id.donor_history_item_year_panel).getVisibility());
		list.performItemClick(footer, 34, 0);
		TestSupport.waitFor(() -> "已加载全部".equals(text(footer, R.id.listview_footer_hint_textview)));
		assertEquals(33, rows(list));
	}

	@Test
	public void waitingOrderCanBePaidFromTheHistory() {
		TestSupport.login("alumnus");
		PayTask.setResultStatus("9000");
		ListView list = history();
		assertEquals("等待付款", text(row(list, 0), R.id.donor_history_item_status));
		// Position 1 is passed for adapter row 0, the same one-place offset used for the long
		// presses below.
		list.performItemClick(row(list, 0), 1, 0);
		// Paying a waiting order with the success status finishes the history screen and shows the
		// thank-you toast.
		TestSupport.waitFor(() -> historyActivity.isFinishing());
		assertEquals("感谢您的爱心捐赠", toastText(R.id.toast_donor_body));
	}

	@Test
	public void longPressDeletesAWaitingOrder() {
		TestSupport.login("volunteer");
		ListView list = history();
		assertEquals(2, rows(list));
		// The listener is called directly with position 1 for row 0. Confirming the dialog deletes
		// the waiting order, and the list reloads to the volunteer's remaining done order.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 1, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()) && rows(list) == 1);
		assertEquals("捐款成功", text(row(list, 0), R.id.donor_history_item_status));
	}

	@Test
	public void doneOrderCannotBeDeleted() {
		TestSupport.login("alumnus");
		ListView list = history();
		assertEquals("捐款成功", text(row(list, 1), R.id.donor_history_item_status));
		// Keeping the latest dialog before the long press lets assertSame show that no
		// confirmation dialog was opened for a done order.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 2, 0);
		assertEquals("交易已完成，不可删除!", ShadowToast.getTextOfLatestToast());
		assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(30, rows(list));
	}
}
