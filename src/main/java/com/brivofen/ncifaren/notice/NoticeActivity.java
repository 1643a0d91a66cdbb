/*
 * Shows the fields of one notice, received as the Parcelable extra "notice", in six text views.
 * When the activity is already running, onNewIntent stores the new intent and refills the views,
 * so tapping a second notification replaces the shown notice instead of opening a stale one.
 */
package com.brivofen.ncifaren.notice;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivofen.ncifaren.R;
import com.brivofen.ncifaren.activity.BaseActivity;
import com.brivofen.ncifaren.entity.NoticeEntity;

public class NoticeActivity extends BaseActivity {

	private TextView title;
	private TextView type;
	private TextView importantState;
	private TextView instancyState;
	private TextView content;
	private TextView deadline;

	private NoticeEntity.Notice notice;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would still return the first intent and the old notice
		// would be shown again.
		setIntent(intent);
		processLogic();
	}

	private NoticeEntity.Notice getIntentData() {
		// Null when the extra is missing, and processLogic would then throw NullPointerException
		// on the first getter.
		notice = getIntent().getParcelableExtra("notice");
		return notice;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.fr_activity_notice);
	}

	@Override
	protected void findViewById() {
		title = (TextView) findViewById(R.id.tv_title2);
		type = (TextView) findViewById(R.id.tv_type2);
		importantState = (TextView) findViewById(R.id.tv_importantState2);
		instancyState = (TextView) findViewById(R.id.tv_instancyState2);
		content = (TextView) findViewById(R.id.tv_content2);
		deadline = (TextView) findViewById(R.id.tv_deadline2);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {
		// The notice is re-read on every call so the views always reflect the current intent.
		getIntentData();
		title.setText(notice.getTitle());
		type.setText(notice.getType());
		importantState.setText(notice.getImportantState());
		instancyState.setText(notice.getInstancyState());
		content.setText(notice.getContent());
		deadline.setText(notice.getDeadline());
	}

}
