/*
 * Tests AlbumActivity against a fake media store. The nested provider keeps inserted picture rows
 * in an in-memory SQLite table and answers queries from it with the caller's selection and sort
 * order. Before each test, three small JPEGs are written with modification times 1 to 3 and
 * registered, and their paths are kept newest first. Each test opens the album with a selection
 * limit, taps grid cells and checks the selection strip, the OK button's count and the paths
 * returned in the result.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** AlbumActivity picks pictures that the device's media store lists, as ChatActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

	/** The device's media store: the pictures inserted through the content resolver, as a table. */
	public static class MediaProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, so each provider starts empty.
			db = SQLiteDatabase.create(null);
			// These columns are the MediaStore DATA and DATE_MODIFIED names that setUp inserts.
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_modified INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The URI is ignored, so every query reads the images table, sorted as the activity
			// asks.
			return db.query("images", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returns the content URI with the new row id appended, as a content provider insert
			// does.
			return Uri.withAppendedPath(uri, "" + db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private final ArrayList<String> pictures = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Registering under the MediaStore authority routes the content resolver's media URIs to
		// this provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		for (int i = 1; i <= 3; i++) {
			File f = new File(dir, "IMG_" + i + ".jpg");
			// Real 8x8 JPEG files are written so the activity has decodable images at the stored
			// paths.
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, f.getPath());
			// IMG_3 gets the largest time, which makes it the newest.
			v.put(MediaStore.Images.Media.DATE_MODIFIED, i);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			// Inserting at the front leaves the list newest first: IMG_3, IMG_2, IMG_1, matching
			// grid positions 0 to 2.
			pictures.add(0, f.getPath());
		}
	}

	/** The album as ChatActivity opens it, once the media store's pictures fill the grid. */
	private static AlbumActivity open(int leave) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
		intent.putExtra("key_leave_picture_count", leave);
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		// The grid fills only after the main looper has run, so this waits for all three pictures.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3);
		return album;
	}

	private static void tap(AlbumActivity album, int position) {
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		// A fresh cell from the adapter is clicked, so its click listener decides selection.
		grid.getAdapter().getView(position, null, grid).performClick();
	}

	@Test
	public void picksTheNewestPicturesAndReturnsTheirPaths() {
		// A limit of 4 leaves room for both taps, which choose the newest and the oldest picture.
		AlbumActivity album = open(4);
		tap(album, 0);
		tap(album, 2);
		assertEquals("完成(2)", ((Button) album.findViewById(R.id.ok_button)).getText().toString());
		assertEquals(2, ((LinearLayout) album.findViewById(R.id.selected_image_layout)).getChildCount());

		album.findViewById(R.id.ok_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		// The paths come back in the order they were tapped.
		assertEquals(Arrays.asList(pictures.get(0), pictures.get(2)),
				shadowOf(album).getResultIntent().getStringArrayListExtra("dataList"));
	}

	@Test
	public void atTheLimitOnlyDeselectingWorks() {
		// With a limit of 1, the second tap is refused with a toast and the strip keeps one
		// thumbnail.
		AlbumActivity album = open(1);
		tap(album, 0);
		tap(album, 1);
		assertEquals("图片数已经达到上限", ShadowToast.getTextOfLatestToast());
		LinearLayout strip = (LinearLayout) album.findViewById(R.id.selected_image_layout);
		assertEquals(1, strip.getChildCount());

		// Tapping a thumbnail in the strip deselects it, which frees the slot for grid position 1.
		strip.getChildAt(0).performClick();
		assertEquals(0, strip.getChildCount());
		tap(album, 1);
		album.findViewById(R.id.ok_button).performClick();
		assertTrue(shadowOf(album).getResultIntent().getStringArrayListExtra("dataList").contains(pictures.get(1)));
	}
}
