/*
 * Robolectric tests of PersonInformationActivity as Settings opens it, its InputContentActivity
 * editor, and the area, faculty, year and class pickers. Results are checked against the stub
 * school's user records through me(). openProfile() hosts SettingFragment, clicks its profile row
 * and builds the profile from the intent Settings started. Screens started for a result are built
 * from the captured intent, and their result is fed back with receiveResult. Pickers that return
 * by starting the profile again are delivered through the controller's newIntent. updated() wraps
 * each step and waits for the "更新成功" toast, which marks the server's answer. The class row works
 * only after a year has been chosen, so facultyYearAndClassList() keeps that order.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.beltanex.njmu.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.fragment.SettingFragment;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.NumberPicker;
import com.beltanex.njmu.widget.TitleBar;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The profile (from Settings), its editor and its area, faculty, year and class pickers. */
@RunWith(RobolectricTestRunner.class)
public class PersonInformationActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		// Code that checks the external storage state sees it mounted; the head test also writes
		// the crop output to a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static JSONObject me() {
		// The logged-in user's record on the stub server, so it is only valid after login.
		return TestSupport.school.users.get(AppModel.getUserId());
	}

	/** The profile as Settings opens it, once the details arrived. */
	private static ActivityController<PersonInformationActivity> openProfile() {
		FragmentActivity host = TestSupport.host(SettingFragment.newInstance());
		host.findViewById(R.id.rel_set_personinfo).performClick();
		ActivityController<PersonInformationActivity> c = Robolectric.buildActivity(PersonInformationActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		// The details arrive asynchronously; a non-empty name shows they have been applied.
		TestSupport.waitFor(() -> !text(c.get(), R.id.personinfo_name_content).isEmpty());
		return c;
	}

	/** Runs the action and waits for the profile's answer to the update it sends. */
	private static void updated(Runnable action) {
		// The count is taken before the action, so a toast from an earlier step cannot satisfy the
		// wait.
		int toasts = ShadowToast.shownToastCount();
		action.run();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
	}

	/** The screen the activity started last for a result (taken off both lists Robolectric keeps). */
	private static ShadowActivity.IntentForResult forResult(Activity a) {
		// A start for a result is recorded on both lists; draining the plain list keeps a later
		// getNextStartedActivity from returning this intent again.
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** The editor the row opens, with the text typed in. */
	private static InputContentActivity editor(Activity profile, int row, String typed) {
		profile.findViewById(row).performClick();
		InputContentActivity editor = Robolectric.buildActivity(InputContentActivity.class, forResult(profile).intent).setup().get();
		((EditText) editor.findViewById(R.id.input_content)).setText(typed);
		((TitleBar) editor.findViewById(R.id.title_bar)).getBtnRight().performClick();
		return editor;
	}

	private static void edit(Activity profile, int row, String typed) {
		updated(() -> {
			InputContentActivity editor = editor(profile, row, typed);
			Intent started = editor.getIntent();
			// editor.getIntent() is the intent the profile started for a result, so receiveResult
			// reaches the matching request.
			shadowOf(profile).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		});
	}

	/** Taps the row of a picker's list that shows this text. */
	private static void tapRow(Activity picker, int listId, String rowText) {
		ListView list = (ListView) picker.findViewById(listId);
		// Picker lists fill asynchronously, so the rows are only scanned once some exist.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is inflated anew through getView, so its text can be searched without the
			// list being laid out.
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (TestSupport.withText(row, rowText) != null) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// The test fails when no row carries the text.
		throw new AssertionError("no row " + rowText);
	}

	@Test
	public void profileShowsTheServersData() {
		TestSupport.login("alumnus");
		PersonInformationActivity p = openProfile().get();
		// The expected values are the stub server's seeded alumnus.
		assertEquals("张校友", text(p, R.id.personinfo_name_content));
		assertEquals("男", text(p, R.id.personinfo_sex_text));
		assertEquals("上海", text(p, R.id.personinfo_area_text));
		assertEquals("2010", text(p, R.id.personinfo_eduStartDate_content));
		assertEquals("临床医学院", text(p, R.id.personinfo_profession_text));
		assertEquals("临床医学2010级2班", text(p, R.id.personinfo_calss_text));
		assertEquals("上海市第一人民医院", text(p, R.id.personinfo_work_text));
		assertEquals("alumnus@example.com", text(p, R.id.personinfo_email_text));
	}

	@Test
	public void everyFieldEditReachesTheServerAndShowsAgain() {
		// Edits go to a newly registered account rather than to a seeded one.
		TestSupport.registerAndLogin();
		PersonInformationActivity p = openProfile().get();
		// Each edit waits for its own "更新成功" before the next one starts, so the updates run one
		// after another.
		edit(p, R.id.rel_personinfo_name, "赵明");
		edit(p, R.id.rel_personinfo_signature, "悬壶济世");
		edit(p, R.id.rel_personinfo_work, "南京鼓楼医院");
		edit(p, R.id.rel_personinfo_position, "住院医师");
		edit(p, R.id.rel_personinfo_phone, "13912345678");
		edit(p, R.id.rel_personinfo_email, "zhao@example.com");
		updated(() -> {
			p.findViewById(R.id.rel_personinfo_sex).performClick();
			// Choosing the woman option sends the update at once; the server stores it as "2"
			// (checked below).
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_woman).performClick();
		});
		updated(() -> {
			p.findViewById(R.id.rel_personinfo_eduStartDate).performClick();
			((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker)).setValue(2012);
			// The picker's value is sent only when the dialog is confirmed.
			TestSupport.clickDialogButton("确定");
		});
		assertEquals("赵明", me().getString("name"));
		assertEquals("2", me().getString("sex"));
		assertEquals(2012, (int) me().getInteger("inYear"));

		// A new profile loads from the server, which proves the edits were stored and not only
		// shown.
		PersonInformationActivity again = openProfile().get();
		assertEquals("赵明", text(again, R.id.personinfo_name_content));
		assertEquals("女", text(again, R.id.personinfo_sex_text));
		assertEquals("悬壶济世", text(again, R.id.personinfo_signature_text));
		assertEquals("2012", text(again, R.id.personinfo_eduStartDate_content));
		assertEquals("南京鼓楼医院", text(again, R.id.personinfo_work_text));
		assertEquals("住院医师", text(again, R.id.personinfo_position_text));
		assertEquals("13912345678", text(again, R.id.personinfo_phone_text));
		assertEquals("zhao@example.com", text(again, R.id.personinfo_email_text));
	}

	@Test
	public void editorRefusesAnEmptyNameAndCutsALongOne() {
		TestSupport.registerAndLogin();
		PersonInformationActivity p = openProfile().get();
		InputContentActivity editor = editor(p, R.id.rel_personinfo_name, "");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// An empty name shows the toast and leaves the editor open.
		assertFalse(editor.isFinishing());

		EditText input = (EditText) editor.findViewById(R.id.input_content);
		input.setText("一二三四五六七八九十");
		input.setSelection(10);
		// The name is limited to ten characters: typing an eleventh is refused with a toast, the
		// text goes back to the ten and 10 - 10 = 0 characters remain.
		input.getText().insert(10, "多");
		assertEquals("输入的字数已经超过了限制", ShadowToast.getTextOfLatestToast());
		assertEquals("一二三四五六七八九十", input.getText().toString());
		assertEquals("还剩下0个字", text(editor, R.id.input_warn_msg));
	}

	@Test
	public void editorRefusesABadPhoneNumberAndEmail() {
		TestSupport.registerAndLogin();
		PersonInformationActivity p = openProfile().get();
		// Seven digits is refused as a phone number; the editor stays open.
		assertFalse(editor(p, R.id.rel_personinfo_phone, "1234567").isFinishing());
		assertEquals("电话格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(editor(p, R.id.rel_personinfo_email, "zhao@").isFinishing());
		assertEquals("电子邮箱不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		// A complete address is accepted, so this editor finishes.
		assertTrue(editor(p, R.id.rel_personinfo_email, "zhao@example.com").isFinishing());
	}

	@Test
	public void provinceAndCityComeBackToTheProfileAndAreSaved() {
		TestSupport.registerAndLogin();
		ActivityController<PersonInformationActivity> c = openProfile();
		c.get().findViewById(R.id.rel_personinfo_area).performClick();
		// startedFrom builds the activity of the given class that the clicked row started.
		AreaSelectActivity provinces = TestSupport.startedFrom(c.get(), AreaSelectActivity.class);
		tapRow(provinces, R.id.area_listview, "江苏");
		AreaDetailsActivity cities = TestSupport.startedFrom(provinces, AreaDetailsActivity.class);
		tapRow(cities, R.id.area_listview, "南京");
		Intent back = shadowOf(cities).getNextStartedActivity();
		assertEquals(PersonInformationActivity.class.getName(), back.getComponent().getClassName());
		// The city list returns by starting the profile with CLEAR_TOP and SINGLE_TOP, so the
		// existing profile gets a new intent rather than an activity result.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());

		// Delivering that intent to the same controller is what sends the area update.
		updated(() -> c.newIntent(back));
		assertEquals("江苏 南京", text(c.get(), R.id.personinfo_area_text));
		// On the stub server, 江苏 南京 is district 101.
		assertEquals(101, (int) me().getInteger("districtId"));
		assertEquals("江苏 南京", text(openProfile().get(), R.id.personinfo_area_text));
	}

	/** 临床医学院 (for result) and the year, then the class row opens the class list of that faculty and year. */
	private static SelectClassActivity facultyYearAndClassList(ActivityController<PersonInformationActivity> c, int year) {
		PersonInformationActivity p = c.get();
		p.findViewById(R.id.rel_personinfo_calss).performClick();
		// Before a year has been chosen the class row only shows this toast.
		assertEquals("请先选择入校时间", ShadowToast.getTextOfLatestToast());
		updated(() -> {
			p.findViewById(R.id.rel_personinfo_eduStartDate).performClick();
			((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker)).setValue(year);
			TestSupport.clickDialogButton("确定");
		});
		p.findViewById(R.id.rel_personinfo_profession).performClick();
		ShadowActivity.IntentForResult toFaculty = forResult(p);
		FacultyActivity faculties = Robolectric.buildActivity(FacultyActivity.class, toFaculty.intent).setup().get();
		tapRow(faculties, R.id.faculty_listview, "临床医学院");
		// The faculty screen's result goes back to the profile, which saves the faculty on the
		// server.
		updated(() -> shadowOf(p).receiveResult(toFaculty.intent, shadowOf(faculties).getResultCode(),
				shadowOf(faculties).getResultIntent()));
		assertEquals("临床医学院", me().getString("facultyName"));

		p.findViewById(R.id.rel_personinfo_calss).performClick();
		// With both year and faculty set, the class row now opens the class list.
		return TestSupport.startedFrom(p, SelectClassActivity.class);
	}

	@Test
	public void facultyYearAndClassPicksAreSaved() {
		TestSupport.registerAndLogin();
		ActivityController<PersonInformationActivity> c = openProfile();
		SelectClassActivity classes = facultyYearAndClassList(c, 2010);
		tapRow(classes, R.id.select_class_listview, "临床医学2010级2班");
		// The class list hands its choice back as a new intent to the profile, the same way the
		// area picker does.
		updated(() -> c.newIntent(shadowOf(classes).getNextStartedActivity()));
		// The seeded class 临床医学2010级2班 has id 2.
		assertEquals(2, (int) me().getInteger("sourceClassId"));

		PersonInformationActivity again = openProfile().get();
		assertEquals("临床医学院", text(again, R.id.personinfo_profession_text));
		assertEquals("临床医学2010级2班", text(again, R.id.personinfo_calss_text));
	}

	@Test
	public void aClassCreatedWhilePickingBecomesTheUsersClass() {
		// named after the new account: no class has that name yet (a random number could meet a taken one)
		String name = TestSupport.registerAndLogin() + "班";
		ActivityController<PersonInformationActivity> c = openProfile();
		// a year whose classes no other test counts (AlumniAssociationTest counts 临床医学院's of 2010)
		SelectClassActivity classes = facultyYearAndClassList(c, 2013);
		// This button asks for a new class name through the editor, started for a result.
		classes.findViewById(R.id.btn_select_class).performClick();
		Intent toEditor = forResult(classes).intent;
		InputContentActivity editor = Robolectric.buildActivity(InputContentActivity.class, toEditor).setup().get();
		((EditText) editor.findViewById(R.id.input_content)).setText(name);
		((TitleBar) editor.findViewById(R.id.title_bar)).getBtnRight().performClick();
		shadowOf(classes).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// After receiving the name, the class list creates the class on the server and only then
		// starts the profile. peek waits for that without taking the intent off the list, since
		// the next line still needs it.
		TestSupport.waitFor(() -> shadowOf(classes).peekNextStartedActivity() != null);

		updated(() -> c.newIntent(shadowOf(classes).getNextStartedActivity()));
		assertEquals(name, me().getString("className"));
		assertEquals(name, text(openProfile().get(), R.id.personinfo_calss_text));
	}

	@Test
	public void classSelectReturnsTheTappedClassOfTheFacultyAndYear() {
		// as the friend search's class row opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassSelectActivity.class);
		// The year goes as a String extra and the faculty id as an int.
		intent.putExtra("key_intyear", "2012");
		intent.putExtra("key_faculty_id", 3);
		ClassSelectActivity classes = Robolectric.buildActivity(ClassSelectActivity.class, intent).setup().get();
		tapRow(classes, R.id.class_select_listview, "药学2012级1班");
		assertEquals(Activity.RESULT_OK, shadowOf(classes).getResultCode());
		// The tapped class comes back with RESULT_OK, its id 3 and its name.
		assertEquals(3, shadowOf(classes).getResultIntent().getIntExtra("key_class_id", 0));
		assertEquals("药学2012级1班", shadowOf(classes).getResultIntent().getStringExtra("key_class_name"));
	}

	@Test
	public void pickedAndCroppedHeadIsUploadedAndServed() throws Exception {
		TestSupport.registerAndLogin();
		PersonInformationActivity p = openProfile().get();
		p.findViewById(R.id.personinfo_head_image).performClick();
		TestSupport.latestPopup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult gallery = forResult(p);
		// The gallery is started with request code 0.
		assertEquals(0, gallery.requestCode);
		shadowOf(p).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		// the crop screen writes the 150x150 picture where the profile asked it to
		ShadowActivity.IntentForResult crop = forResult(p);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The file path comes from the Uri the profile put into the crop intent's "output" extra.
		File out = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		// Its directory may not exist yet in the test environment.
		out.getParentFile().mkdirs();
		// Eight bytes that are compared again after download.
		byte[] picture = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4 };
		Files.write(out.toPath(), picture);
		String oldHead = me().getString("head");
		int toasts = ShadowToast.shownToastCount();
		// The crop returns no data; the profile reads the picture from the file it named and
		// uploads it.
		shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());

		String head = me().getString("head");
		// The server gives the new head a new path, so the record's value changes.
		assertNotEquals(oldHead, head);
		try (InputStream in = new URL(AppEnvironmentConfig.SERVER_URL + head).openStream()) {
			// The server returns exactly the uploaded bytes at that path.
			assertArrayEquals(picture, StubServer.readAll(in));
		}
	}
}
