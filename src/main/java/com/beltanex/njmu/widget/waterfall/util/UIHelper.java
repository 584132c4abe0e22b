/*
 * Converts emotion codes in text into pictures by passing it to ChatEmotion with the context's
 * resources.
 */
package com.beltanex.njmu.widget.waterfall.util;

import android.content.Context;

import com.beltanex.njmu.chat.ChatEmotion;

/**
 * 界面文字工具
 */
public class UIHelper {

	/**
	 * 把文字中的表情代码换成表情图片。代码与聊天相同: <img src='NNN'>, NNN是表情f000起的序号。
	 */
	public static CharSequence parseFaceByText(Context context, String content) {
		return ChatEmotion.TextAsPicture(context.getResources(), content);
	}
}
