/*
 * Turns chat text containing tags of the form <img src='N'> into styled text where each tag is
 * drawn as a picture. Every method searches for "<img src=" starting where the previous tag ended,
 * finds the next ">", and spans the whole tag, closing bracket included. The variants differ only
 * in the picture used: a drawable picked by the number in the tag, one fixed resource, a given
 * drawable, or animated frames decoded from a raw resource and set straight on a TextView. The
 * static arrays hold zero-padded face numbers.
 */
package com.beltanex.njmu.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.beltanex.android.framework.util.GifOpenHelper;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.BaseActivity;

public class ChatEmotion {
	/**
	 * Face number strings built once in the static block: mThumbIds1 holds "000" to "027",
	 * mThumbIds2 "028" to "055", mThumbIds3 "056" to "083", and mThumbIds4 "084" to "099" plus
	 * "100", 101 numbers in all.
	 */
	public static String[] mThumbIds1 = new String[28];
	public static String[] mThumbIds2 = new String[28];
	public static String[] mThumbIds3 = new String[28];
	public static String[] mThumbIds4 = new String[17];

	static {

		for (int i = 0; i < mThumbIds1.length; i++) {
			// Pads to three digits: i = 7 gives "007", i = 12 gives "012".
			if (i < 10) {
				mThumbIds1[i] = "00" + i;
			} else {
				mThumbIds1[i] = "0" + i;
			}
		}
		for (int i = 0; i < mThumbIds2.length; i++) {
			mThumbIds2[i] = "0" + (i + 28);
		}
		for (int i = 0; i < mThumbIds3.length; i++) {
			mThumbIds3[i] = "0" + (i + 56);
		}
		for (int i = 0; i < mThumbIds4.length; i++) {
			// The last slot is 16 + 84 = 100, which already has three digits, so it gets no
			// leading zero.
			if (i == mThumbIds4.length - 1) {
				mThumbIds4[i] = "" + (i + 84);
			} else {
				mThumbIds4[i] = "0" + (i + 84);
			}
		}
	}

	public static SpannableString TextAsPicture(Resources res, String text) {
		SpannableString spannable = new SpannableString(text);
		try {
			int start = 0;
			String faceTag = "<img src=";
			while (true) {
				start = text.indexOf(faceTag, start);
				if (start == -1) {
					break;
				}
				// If no ">" follows, end is -1 and the substring below throws, which ends the scan
				// through the catch.
				int end = text.indexOf(">", start);
				// Skips the ten characters of "<img src='" and drops the closing quote: for "<img
				// src='12'>" at index 0, end is 13 and substring(10, 12) yields "12".
				String faceString = text.substring("<img src='".length() + start, end - 1);
				int imageResId = Integer.parseInt(faceString);

				// The face number is added to the id of f000, so 12 selects the id twelve past
				// f000.
				Drawable drawable = res.getDrawable(R.drawable.f000 + imageResId);
				// ImageSpan draws within the drawable's bounds, so they are set to its natural
				// size first.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				// end + 1 makes the span cover the ">" too, so the whole tag is replaced by the
				// picture.
				spannable.setSpan(span, start, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				start = end + 1;
			}
		} catch (Exception e) {
			// Any failure stops the scan; spans already set for earlier tags stay in the returned
			// text.
			e.printStackTrace();
		}
		return spannable;
	}

	/**
	 * Same scan as the overload above, but every tag is drawn with the one resource resId and the
	 * number inside the tag is never read.
	 */
	public static SpannableString TextAsPicture(Resources res, String text, int resId) {
		SpannableString spannable = new SpannableString(text);
		int start = 0;
		try {

			String faceTag = "<img src=";
			while (true) {
				start = text.indexOf(faceTag, start);
				if (start == -1) {
					break;
				}
				int end = text.indexOf(">", start);
				Drawable drawable = res.getDrawable(resId);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				spannable.setSpan(span, start, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				start = end + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spannable;
	}

	/**
	 * Set to true by TextAsGif each time it handles a tag; no method here reads it.
	 */
	public static boolean FLAG = true;

	/**
	 * Draws every tag with the same drawable d and lets exceptions reach the caller instead of
	 * catching them; d's bounds are not set here.
	 */
	public static SpannableString TextAsPictureT(Drawable d, String text) throws Exception {

		SpannableString spannable = new SpannableString(text);
		int start = 0;
		String faceTag = "<img src=";
		while (true) {
			start = text.indexOf(faceTag, start);
			if (start == -1) {
				break;
			}
			int end = text.indexOf(">", start);
			// throws on a malformed tag
			text.substring("<img src='".length() + start, end - 1);
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
			spannable.setSpan(span, start, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			start = end + 1;
		}
		return spannable;
	}

	/**
	 * Unlike the other methods, writes into the TextView itself: plain text when there is no tag,
	 * otherwise the spannable, set again after each tag is added.
	 */
	public static void TextAsGif(final TextView mfrom, String text, Context context) throws Exception {
		int start = 0;
		String faceTag = "<img src=";
		// This first lookup only chooses between the plain and the spanned path; the loop repeats
		// it from the same position.
		start = text.indexOf(faceTag, start);
		if (start != -1) {
			final String tempText = text;
			final SpannableString spannable = new SpannableString(tempText);
			while (true) {
				start = text.indexOf(faceTag, start);
				if (start == -1) {
					break;
				}
				FLAG = true;
				int end = text.indexOf(">", start);
				String faceString = text.substring("<img src='".length() + start, end - 1);
				final int imageResId = Integer.parseInt(faceString);
				AnimationDrawable mFace = new AnimationDrawable();
				GifOpenHelper gHelper = new GifOpenHelper();
				// GifOpenHelper decodes the raw resource chosen by the face number; getImage gives
				// the first frame and nextBitmap each later one, each paired with getDelay(i) as
				// its duration.
				gHelper.read(context.getResources().openRawResource(R.drawable.f000 + imageResId));
				BitmapDrawable bd = new BitmapDrawable(gHelper.getImage());
				// 添加第一帧图片
				mFace.addFrame(bd, gHelper.getDelay(0));
				// 添加后续图像
				for (int i = 1; i < gHelper.getFrameCount(); i++) {
					mFace.addFrame(new BitmapDrawable(gHelper.nextBitmap()), gHelper.getDelay(i));
				}
				// Square size in pixels: 48, or 84 when the screen density is above 2.0.
				int imagewidth = 48;
				if(BaseActivity.density > 2.0f) {
					imagewidth = 84;
				}
				mFace.setBounds(0, 0, imagewidth, imagewidth);
				// Not one-shot, so the frames repeat in a loop while the animation runs.
				mFace.setOneShot(false);
				ImageSpan span = new ImageSpan(mFace, ImageSpan.ALIGN_BASELINE);
				spannable.setSpan(span, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mfrom.setText(spannable);
				start = end + 1;
			}
		} else {
			mfrom.setText(text);
		}
	}

}
