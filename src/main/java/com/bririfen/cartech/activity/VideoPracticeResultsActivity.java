/*
 * Shows the score of a finished practice and offers a review of the mistakes. The total and the
 * correct count come from the extras generalTopic and wrongNumber. When fewer than all answers
 * were right, the button reopens VideoPracticeActivity with type 1 for the same course; otherwise
 * it shows a toast.
 */
package com.bririfen.cartech.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririfen.cartech.R;

public class VideoPracticeResultsActivity extends BaseActivity implements View.OnClickListener {
	private ActionBar actionBar;
	private ImageView back;
	private TextView content;
	private String courseId;
	private Button finish;
	private int generalTopic;
	private Button mButton;
	private TextView title;
	private int correctNumber;

	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		initTransferData();
		initActionBar();
		initView();
	}

	private void initTransferData() {
		Bundle bundle = getIntent().getExtras();
		this.generalTopic = bundle.getInt("generalTopic");
		// wrongNumber carries the correct count as sent by VideoPracticeActivity.
		this.correctNumber = bundle.getInt("wrongNumber");
		this.courseId = bundle.getString("courseId");
	}

	private void initActionBar() {
		View view = LayoutInflater.from(this).inflate(R.layout.customed_login_actionbar, null);
		this.actionBar = getSupportActionBar();
		this.actionBar.setDisplayShowCustomEnabled(true);
		this.actionBar.setDisplayHomeAsUpEnabled(false);
		this.actionBar.setDisplayShowTitleEnabled(false);
		this.actionBar.setDisplayShowHomeEnabled(false);
		this.actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		this.finish = ((Button) view.findViewById(R.id.bt_actionbar));
		this.finish.setVisibility(View.GONE);
		this.back = ((ImageView) view.findViewById(R.id.iv_register_back));
		this.title = ((TextView) view.findViewById(R.id.tv_actionbar_title));
		this.back.setVisibility(View.VISIBLE);
		this.back.setOnClickListener(this);
		this.title.setText(R.string.question_results);
	}

	private void initView() {
		this.content = ((TextView) findViewById(R.id.practice_results_content));
		this.mButton = ((Button) findViewById(R.id.practice_results_btn));
		this.mButton.setOnClickListener(this);
		// The percentage is truncated, not rounded: 7 of 9 is 77.7, shown as 77. With a total of 0
		// the float division gives NaN, which the int cast turns into 0.
		this.content.setText("共" + generalTopic + "道题，做对" + correctNumber + "道题\n正确率"+(int)(((float)correctNumber)/generalTopic*100)+"%");
	}

	protected int getContentViewId() {
		return R.layout.activity_video_practice_results;
	}

	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
			case R.id.iv_register_back:
				finish();
				break;
			case R.id.practice_results_btn:
				// Review is offered only when some answer was wrong.
				if (this.correctNumber < this.generalTopic) {
					bundle = new Bundle();
					bundle.putString("courseId", this.courseId);
					bundle.putInt("type", 1);
					// type 1 makes VideoPracticeActivity load the stored wrong questions of
					// courseId; this screen then closes, leaving the review in its place.
					openActivity(VideoPracticeActivity.class, bundle, false);
					finish();
				} else {
					Toast.makeText(this, "无错题", Toast.LENGTH_SHORT).show();
				}
				break;
		}

	}
}
