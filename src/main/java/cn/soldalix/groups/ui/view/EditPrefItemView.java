/*
 * Moves focus to its child EditText with id value whenever the row itself is tapped, so a tap
 * anywhere on the row starts editing. Each constructor registers the click listener, and
 * onFinishInflate looks up the field.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;

public class EditPrefItemView extends LinearLayout implements View.OnClickListener {

	private EditText valueView;

	public EditPrefItemView(Context context) {
		super(context);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The field is null when the view was built in code without inflation, and a tap then does
		// nothing.
		if (valueView != null) {
			valueView.requestFocus();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The cast requires the child with this id to be an EditText.
		valueView = (EditText) findViewById(R.id.value);
	}

	public EditPrefItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public EditPrefItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOnClickListener(this);
	}

	public EditPrefItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setOnClickListener(this);
	}
}
