/*
 * Edits one text value for a calling screen, configured entirely through intent extras: title,
 * initial text, hint, input type, character limit, line counts and which checks to run. initWidget
 * reads the extras and wires the views, and initializedData then applies them, so it depends on
 * those fields already being set. A text watcher keeps a remaining-character count on screen and
 * trims input that goes past the limit. The title's right button validates the text and, on
 * success, returns it with the caller's widget id; the left button finishes with no result.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltanex.android.framework.util.CallSystemUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.android.framework.util.ValidationUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.widget.TitleBar;

public class InputContentActivity extends BaseActivity implements
		TitleBar.TitleBarOnClickListener, View.OnClickListener {
	private TitleBar titleBar;
	private TextView warnMsg;
	private EditText inputContent;
	private ImageView inputDelBtn;
	private String titleName;
	private String content;
	/**
	 * Passed back unchanged so the caller can tell which of its fields this text belongs to;
	 * defaults to 0 when the extra is absent.
	 */
	private int widgetId;
	/**
	 * The value -1 means no input type was given, which leaves the layout's own type in place.
	 */
	private int inputType;
	private int length = 100;
	private int minLine = 5,maxLine = 5;
	private boolean isValidateNotNull = false;
	private boolean isValidateEmail = false;
	private boolean isValidatePhone = false;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_input_content;
	}

	@Override
	protected void initWidget() {
		titleName = getIntent().getStringExtra("key_title_name");
		content = getIntent().getStringExtra("key_signature_content");
		widgetId = getIntent().getIntExtra("key_input_widget_id", 0);
		inputType = getIntent().getIntExtra("key_input_type", -1);
		isValidateNotNull = getIntent().getBooleanExtra("key_input_validate_not_null", false);
		isValidateEmail  = getIntent().getBooleanExtra("key_input_validate_email", false);
		isValidatePhone = getIntent().getBooleanExtra("key_input_validate_phone", false);
		
		String hintStr = getIntent().getStringExtra("key_input_hint_value");
		int tempLenght = getIntent().getIntExtra("key_input_content_lenght", 0);
		int min = getIntent().getIntExtra("key_input_min_line", 0);
		int max = getIntent().getIntExtra("key_input_max_line", 0);
		// Non-positive values, including absent extras read as 0, keep the defaults of 100
		// characters and 5 lines.
		if(tempLenght > 0){
			length = tempLenght;
		}
		if(min > 0){
			minLine = min;
		}
		if(max > 0){
			maxLine = max;
		}
		
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.showBtnRight(true);
		titleBar.setmClickListener(this);

		warnMsg = (TextView) findViewById(R.id.input_warn_msg);
		
		// The watcher added below reads inputContent and warnMsg, so both views are looked up
		// before it is attached.
		inputContent = (EditText) findViewById(R.id.input_content);
		inputDelBtn = (ImageView) findViewById(R.id.input_del_btn);
		inputDelBtn.setOnClickListener(this);
        inputContent.addTextChangedListener(mTextWatcher);
        
        if(StringUtil.notEmpty(hintStr)){
        	inputContent.setHint(hintStr);
        }
	}

	@Override
	protected void initializedData() {
		if (StringUtil.notEmpty(titleName)) {
			titleBar.setTitleName(titleName);
		} else {
			titleBar.setTitleName(R.string.title_content);
		}
		
		titleBar.getBtnRight().setText(R.string.invite_code_button);
		if(StringUtil.notEmpty(content)){
			inputContent.setText(content);
		}
		
		if(inputType != -1){
			inputContent.setInputType(inputType);
		}
		
		// Both line counts are applied even when no extras were given, so the field is always
		// sized to the resolved values, 5 and 5 by default.
		inputContent.setMaxLines(maxLine);
		inputContent.setMinLines(minLine);
	}

	@Override
	protected void onSuccessMessage(Message msg) {

	}

	@Override
	protected void onErrorMessage(Message msg) {

	}

	// 字数限制监听器
	TextWatcher mTextWatcher = new TextWatcher() {
		// Set in onTextChanged to the full new text, so afterTextChanged measures the whole
		// content rather than just the inserted part.
		private CharSequence temp; // 监听前的文本
		private int editStart; // 光标开始位置
		private int editEnd; // 光标结束位置

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = inputContent.getSelectionStart();
			editEnd = inputContent.getSelectionEnd();

			if (temp != null) {
				// The remaining count can briefly go negative; for example, with a limit of 100
				// and 101 characters it shows -1 before the trim below runs.
				int size = length - temp.length();
				warnMsg.setText("还剩下" + size + "个字");
				if (temp.length() > length) {
					showToast("输入的字数已经超过了限制");
					// Removes the character just before the cursor start, through the cursor end.
					// For example, after typing a 101st character at offset 101, this deletes the
					// range 100 to 101. setText then fires this watcher again with the shortened
					// text, which refreshes the count.
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					inputContent.setText(s);
					inputContent.setSelection(tempSelection);
				}
			}
		}
	};

	@Override
	public void onBtnLeftClick() {
		CallSystemUtil.hideInputMethod(this);
		finish();
	}

	@Override
	public void onBtnRightClick() {
		CallSystemUtil.hideInputMethod(this);
		
		setResultValue();
	}

	@Override
	public void onClick(View v) {
		if(inputDelBtn == v){
			// Clearing the text also fires the watcher, so the remaining count resets to the full
			// limit.
			inputContent.setText("");
		}
	}
	
	private void setResultValue(){
		// Reads the field's current text at tap time, not the initial content extra.
		String content = inputContent.getText().toString();
		
		// Checks run in order and stop at the first failure. Phone and email formats are checked
		// only on non-empty text, so an empty value passes them unless the not-null flag is also
		// set.
		if(isValidateNotNull 
				&& StringUtil.isEmpty(content)){
			showToast("内容不能为空");
		} else if(isValidatePhone 
				&& StringUtil.notEmpty(content) 
				&& !ValidationUtil.isMobileNumber(content)){
			showToast("电话格式不正确，请重新输入");
		} else if(isValidateEmail 
				&& StringUtil.notEmpty(content) 
				&& !ValidationUtil.isEmail(content)){
			showToast("电子邮箱不正确，请重新输入");
		}else {
			Intent data = new Intent();
			data.putExtra("key_input_content_result", content);
			data.putExtra("key_input_widget_id", widgetId);
			setResult(RESULT_OK, data);
			// The screen closes only on the success path; after a failed check it stays open with
			// the text intact.
			finish();
		}
	}
}
