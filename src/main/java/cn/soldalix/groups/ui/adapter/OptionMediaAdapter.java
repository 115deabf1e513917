/*
 * Builds editable answer-option rows for a question. Each row is an OptionMediaView showing the
 * answer text, images and files of one QuestionInfo.Option. The adapter registers itself for each
 * view's option-click, delete-view and content callbacks; onOptionAction and onContentChanged pass
 * those events on to the listeners the caller set. Typed text is written back into the Option
 * tagged on the view, so the item list holds the edited answers. focusedIndex carries the
 * last-touched input across rebinds, so focus returns to that option.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionMediaView;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

public class OptionMediaAdapter extends ContextListAdapter<QuestionInfo.Option> implements
		OptionMediaView.OptionContentListener, OptionMediaView.OptionClickListener,OptionMediaView.OptionDelListener{

	public interface OptionActionListener {
		public void onOptionAction(OptionMediaView v, int action, Object data);
	}


	public interface ContentChangeListener {
		public void onContentChanged(OptionMediaView v, String content);
	}

	private OptionActionListener optionActionListener;

	private ContentChangeListener contentListener;

	private BaseFragment2 fragment;

	private Handler handler;

	// 上一个获得焦点的输入框
	private Integer focusedIndex = -1;

	// 是否可以编辑
	private boolean editable = true;


	@Override
	public void onTextChanged(OptionMediaView v, String text) {
		// The Option is the one tagged in createView under the layout id key; views without that
		// tag are ignored.
		QuestionInfo.Option option = (QuestionInfo.Option) v.getTag(R.layout.question_option_media);
		if (option != null) {
			option.setContent(text);
			// Non-empty text also sends message 1 to the caller's handler, when one is set.
			if (StringUtils.isNotEmpty(text)&&handler!=null) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	private final Resources resources;

	public OptionMediaAdapter(Context context) {
		super(context);
		resources = context.getResources();
	}

	/**
	 * 是否可以编辑
	 *
	 * @param editable true 是(默认)
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores the passed convertView, so every bind starts
		// with fresh listeners and tags.
		final OptionViewHolder holder = new OptionViewHolder();
		convertView = getInflater().inflate(R.layout.question_option_media, parent, false);
		OptionMediaView optionView = (OptionMediaView)convertView;
		if(fragment != null) {
			optionView.setFragment(fragment);
		}
		holder.optionView = optionView;
		holder.takeImageView = (ImageView)(optionView).findViewById(R.id.take_image);
		holder.fileView = (ImageView)(optionView).findViewById(R.id.file);
		holder.answerText = (EditText)optionView.findViewById(R.id.answer_text);
		convertView.setTag(holder);

		QuestionInfo.Option item = getItem(position);
		holder.optionView.setOnOptionClickCallBack(this);
		holder.optionView.setOnDelViewClickCallBack(this);

		holder.optionView.setOnContentChangeCallBack(this);

		holder.optionView.setTag(R.layout.question_option_media, item);

		// The image and file buttons carry the option view under their own id key and the position
		// as their plain tag.
		holder.takeImageView.setTag(R.id.take_image, holder.optionView);
		holder.takeImageView.setTag(position);

		holder.fileView.setTag(R.id.file, holder.optionView);
		holder.fileView.setTag(position);

		holder.optionView.setImageData(item.getImages());

		holder.optionView.setFileData(item.getFileInfos());

		holder.answerText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Reads the position stored on the input by setTag below, so the touched option
				// becomes the focused one.
				focusedIndex = (Integer) v.getTag();
				return false;
			}
		});
		if (StringUtils.isNotEmpty(item.getContent())) {
			holder.answerText.setText(item.getContent());
			// Puts the cursor at the end of the restored text.
			holder.answerText.setSelection(item.getContent().length());
		} else {
			holder.answerText.setText("");
		}
		// The hint format receives position + 1, so position 0 is formatted with 1.
		holder.answerText.setHint(resources.getString(R.string.answer_options_hint_fmt, position + 1));
		holder.answerText.setTag(position);
		// focusedIndex starts at -1, which matches no position, so no input takes focus until one
		// is touched; every other row clears its focus.
		if (focusedIndex != null) {
			if (focusedIndex == position) {
				holder.answerText.requestFocus();
				holder.answerText.setSelection(holder.answerText.getText().length());
			} else {
				holder.answerText.clearFocus();
			}
		}

		holder.optionView.setEditable(editable);
		UIAction.setBackgroundResourceKeepPadding(holder.optionView, getDividerRes(position));
		return convertView;
	}

	public void setFragment(BaseFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onOptionAction(OptionMediaView v, int action, Object data) {
		if(optionActionListener != null) {
			optionActionListener.onOptionAction(v, action, data);
		}
	}

	@Override
	public void onContentChanged(OptionMediaView v, String text) {
		if(contentListener != null) {
			contentListener.onContentChanged(v, text);
		}
	}

	public void setOptionActionListener(OptionActionListener optionActionListener) {
		this.optionActionListener = optionActionListener;
	}

	public void setContentListener(ContentChangeListener contentListener) {
		this.contentListener = contentListener;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	class OptionViewHolder {
		OptionMediaView optionView;
		ImageView takeImageView;
		ImageView fileView;
		EditText answerText;
	}
}
