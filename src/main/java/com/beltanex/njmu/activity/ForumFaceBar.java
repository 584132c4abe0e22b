/*
 * Lets the reply field take emoticons: a tap on a grid cell inserts that cell's tag text at the
 * cursor, drawn as the emoticon's image. The face button switches between the soft keyboard and
 * the grid, and its own tag records which one is up. showFace and hideFace set the button's icon,
 * that tag and the grid's visibility together, so the three stay in step.
 */
package com.beltanex.njmu.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.GridViewFaceAdapter;

/**
 * 帖子详情和回复页面底部输入栏的表情：表情按钮在输入法和表情格之间切换，点一个表情插入到输入框光标处
 */
class ForumFaceBar {

	private InputMethodManager imm;
	private EditText mFootEditer;
	private ImageView mFace;
	private GridView mGridView;

	ForumFaceBar(final Context context, EditText editer, ImageView face, GridView gridView) {
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mFootEditer = editer;
		mFace = face;
		mGridView = gridView;
		final GridViewFaceAdapter mGVFaceAdapter = new GridViewFaceAdapter(context);
		mGridView.setAdapter(mGVFaceAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SpannableString ss = new SpannableString(view.getTag().toString());
				Drawable d = context.getResources().getDrawable((int) mGVFaceAdapter.getItemId(position));
				// An ImageSpan draws its drawable within the drawable's bounds, so the bounds are
				// set here to the image's intrinsic size.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				// The image span covers the whole tag text, so the field's text still holds that
				// text while the field shows the picture.
				ss.setSpan(span, 0, view.getTag().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mFootEditer.getText().insert(mFootEditer.getSelectionStart(), ss); // 光标所在位置插入文字
			}
		});
	}

	/**
	 * 显示或隐藏输入法或表情
	 */
	void showOrHideIMM() {
		// The face button's tag is the state: null means the grid is hidden, so this tap hides the
		// keyboard and shows the grid.
		if (mFace.getTag() == null) {
			imm.hideSoftInputFromWindow(mFootEditer.getWindowToken(), 0);
			showFace();
		} else {
			imm.showSoftInput(mFootEditer, 0);
			hideFace();
		}
	}

	/**
	 * 显示表情
	 */
	private void showFace() {
		mFace.setImageResource(R.drawable.widget_bar_keyboard);
		mFace.setTag(1);
		mGridView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏表情
	 */
	void hideFace() {
		mFace.setImageResource(R.drawable.widget_bar_face);
		mFace.setTag(null);
		mGridView.setVisibility(View.GONE);
	}
}
