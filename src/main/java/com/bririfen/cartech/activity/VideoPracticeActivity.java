/*
 * Steps through a list of questions in a swipe pager, showing feedback for each one and counting
 * correct answers. The value of type picks the source in initTransferData. Type 0 clears the
 * course's stored wrong questions and uses the serialized list from the intent. Type 2 loads all
 * stored wrong questions, and any other value loads those of courseId. Feedback arrives through a
 * receiver on SELECT_ERROR, which updates the answer text and correctNumber. After a selection,
 * the next button moves one page forward. On the last page it finishes, first opening the results
 * screen with the totals when type is 0.
 */
package com.bririfen.cartech.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririfen.cartech.R;
import com.bririfen.cartech.adapter.PracticeViewPagerAdapter;
import com.bririfen.cartech.bean.Questions;
import com.bririfen.cartech.defineview.DefinedViewPager;
import com.bririfen.cartech.initialize.AppInitializeDB;

import java.util.ArrayList;
import java.util.List;

public class VideoPracticeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Action listened for while this screen lives; its "answer" extra is either "correct" or the
     * text of the right answer.
     */
    public static final String SELECT_ERROR = "select_error";
    private ActionBar actionBar;
    private TextView actionBarTitle;
    private PracticeViewPagerAdapter adapter;
    private TextView answer;
    private ImageView back;
    private Button complete;
    private List<Questions> data = new ArrayList<>();
    private String courseId;
    private Button nextBtn;
    private SelectBroadcastReceiver receiver;
    private int type;

    /**
     * Increased once per "correct" broadcast, and handed to the results screen only when type is
     * 0.
     */
    private int correctNumber = 0;

    private DefinedViewPager viewPager;

    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        initTransferData();
        initActionbar();
        initView();
    }

    private void initTransferData() {
        Bundle bundle = getIntent().getExtras();
        this.type = bundle.getInt("type");
        this.courseId = bundle.getString("courseId");
        if (this.type == 0) {
            // A fresh practice wipes this course's stored wrong questions before the list is used;
            // the results screen later reopens this class with type 1 to review that course's
            // stored wrong questions.
            AppInitializeDB.getInstance().deleteWrongQuestion(this.courseId);
            this.data = ((List) bundle.getSerializable("data"));
        } else if (this.type == 2) {
            this.data = AppInitializeDB.getInstance().getAllWrongQuestion();
        } else {
            this.data = AppInitializeDB.getInstance().getAllWrongQuestion(this.courseId);
        }
    }

    private void initActionbar() {
        View view = LayoutInflater.from(this).inflate(R.layout.customed_login_actionbar, null);
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayShowCustomEnabled(true);
        this.actionBar.setDisplayHomeAsUpEnabled(false);
        this.actionBar.setDisplayShowTitleEnabled(false);
        this.actionBar.setDisplayShowHomeEnabled(false);

        this.actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        this.complete = ((Button) view.findViewById(R.id.bt_actionbar));
        // The shared action bar layout's button is hidden here; only the back arrow and the title
        // are shown.
        this.complete.setVisibility(View.GONE);
        this.actionBarTitle = ((TextView) view.findViewById(R.id.tv_actionbar_title));
        this.actionBarTitle.setText(R.string.task);

        this.back = ((ImageView) view.findViewById(R.id.iv_register_back));
        this.back.setVisibility(View.VISIBLE);
        this.back.setOnClickListener(this);
    }

    private void initView() {
        this.viewPager = (DefinedViewPager) findViewById(R.id.video_viewpager);
        this.nextBtn = ((Button) findViewById(R.id.practice_next_question));
        this.answer = ((TextView) findViewById(R.id.practice_answer));
        this.nextBtn.setOnClickListener(this);
        // For review types this indexes data, so it is skipped for an empty list.
        if (!this.data.isEmpty()) {
            showAnswer(0);
        }
        // With a single question (or none) the first page is already the last, and
        // onPageSelected is not called for it.
        if (this.data.size() <= 1) {
            this.nextBtn.setText("结束");
        }
        this.adapter = new PracticeViewPagerAdapter(this, this.data, this.type, this.courseId);
        this.viewPager.setAdaptive(true);
        this.viewPager.setAdapter(this.adapter);
        // Keeps the answer text and the button label in step with the visible page: the last index
        // shows 结束 and any other index shows 下一题.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageSelected(int position) {
                showAnswer(position);
                if (position == VideoPracticeActivity.this.data.size() - 1) {
                    VideoPracticeActivity.this.nextBtn.setText("结束");
                } else {
                    VideoPracticeActivity.this.nextBtn.setText("下一题");
                }
            }


            public void onPageScrollStateChanged(int arg0) {
            }
        });
        this.receiver = new SelectBroadcastReceiver();
        // Registered here and unregistered in doOnDestroy, so broadcasts reach the activity only
        // between those two calls.
        this.receiver.registerAction(SELECT_ERROR);
    }

    /**
     * For type 0 the text is cleared until a broadcast reports the result. For review types the
     * stored answer is a 1-based index into the ';'-separated items, so items "A;B;C" with answer
     * "2" shows B.
     */
    private void showAnswer(int position) {
        if (this.type == 0) {
            this.answer.setText("");
        } else {
            String[] items = this.data.get(position).getItems().split(";");
            this.answer.setText("错误\n正确答案：" + items[(Integer.parseInt(this.data.get(position).getAnswer()) - 1)]);
        }
    }

    protected int getContentViewId() {
        return R.layout.activity_video_practice;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_register_back:
                finish();
                break;
            case R.id.practice_next_question:
                // A question must have a selection before moving on; with none, the button closes.
                if (this.data.isEmpty()) {
                    finish();
                } else if (this.data.get(this.viewPager.getCurrentItem()).getSelected() == null) {
                    Toast.makeText(this, "请选择一项！", Toast.LENGTH_SHORT).show();
                } else if (this.viewPager.getCurrentItem() == this.data.size() - 1) {
                    // Only a fresh practice leads to a score; review types simply close on the
                    // last question.
                    if (this.type == 0) {
                        Bundle bundle = new Bundle();
                        // The correct count is sent under the key "wrongNumber", which the results
                        // screen reads back into its correctNumber.
                        bundle.putInt("generalTopic", this.data.size());
                        bundle.putInt("wrongNumber", this.correctNumber);
                        bundle.putString("courseId", this.courseId);
                        openActivity(VideoPracticeResultsActivity.class, bundle, false);
                    }
                    finish();
                } else {
                    // Advances exactly one page; onPageSelected then refreshes the answer text and
                    // the label.
                    this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() + 1);
                    this.adapter.notifyDataSetChanged();
                }
                break;
        }

    }

    protected void doOnDestroy() {
        super.doOnDestroy();
        // Matches the registerReceiver call made in registerAction.
        unregisterReceiver(this.receiver);
    }

    private class SelectBroadcastReceiver extends BroadcastReceiver {
        private SelectBroadcastReceiver() {
        }

        public void registerAction(String action) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(action);
            VideoPracticeActivity.this.registerReceiver(this, intentFilter);
        }

        public void onReceive(Context context, Intent intent) {
            // Any "answer" value other than "correct" is shown as the right answer; the count
            // changes only on "correct".
            if (intent.getStringExtra("answer").equals("correct")) {
                VideoPracticeActivity.this.answer.setText("选择正确");
                VideoPracticeActivity.this.correctNumber += 1;
            } else {
                VideoPracticeActivity.this.answer.setText("错误\n正确答案：" + intent.getStringExtra("answer"));
            }
        }
    }
}
