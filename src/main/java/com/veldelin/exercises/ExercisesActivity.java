/*
 * Runs the exercise screen in one activity with two views: the paper lists and one paper's
 * questions. onCreate shows the papers already in the local database, then fetches the paper list
 * on a pool thread. Every reply or failure returns to mHandler as a message whose what field names
 * the step. The handler then stores papers, builds the questions or marks a submitted paper
 * finished. The paper field links the steps: a list tap sets it, and submission reads it again.
 */
package com.veldelin.exercises;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gongkaow.R;
import com.veldelin.app.AppContext;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.swipebacklayout.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课后练习：用户的试卷分未完成与已完成两栏，点一份载入题目，答完提交后算已完成
 */
public class ExercisesActivity extends SwipeBackActivity {
	/**
	 * Message codes shared by request and mHandler. A request's code is also the code of its
	 * reply, and FAILED carries toast text instead of JSON.
	 */
	private static final int PAPERS = 1, QUESTIONS = 2, FAILED = 3, SAVED = 4;
	private AppContext appContext;
	private DatabaseUtil databaseUtil;
	private ListView wwcList;
	private ListView ywcList;
	private LinearLayout questionsLayout;
	/** 正在做的试卷 */
	private ExercisesName paper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exercises);
		appContext = (AppContext) getApplication();
		databaseUtil = DatabaseUtil.getInstance(this);
		wwcList = (ListView) findViewById(R.id.exercises_wwc);
		ywcList = (ListView) findViewById(R.id.exercises_ywc);
		questionsLayout = (LinearLayout) findViewById(R.id.exercises_questions);
		// One listener serves both lists, so tapping a paper in either the unfinished or the
		// finished list loads its questions.
		AdapterView.OnItemClickListener open = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				paper = (ExercisesName) parent.getItemAtPosition(position);
				request(QUESTIONS, "getPaper&paperId=" + paper.getPaperid());
			}
		};
		wwcList.setOnItemClickListener(open);
		ywcList.setOnItemClickListener(open);
		findViewById(R.id.all_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.exercises_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveQuestion();
			}
		});
		// Stored papers are shown before the network reply, so the lists are filled even offline;
		// the PAPERS reply then refreshes them.
		showPapers();
		request(PAPERS, "getPaperList");
	}

	/** 在后台请求 exercise.do，回复交给 mHandler；提交答案走 saveQuestion，其余走 getTest */
	private void request(final int what, final String action) {
		// handleMessage dismisses the wait toast first for every message, and each request ends in
		// exactly one message, either its reply or FAILED.
		DialogHelper.showWaitToast(this);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				// action is appended unencoded and carries its own parameters: getPaper&paperId=7
				// gives exercise.do?action=getPaper&paperId=7.
				String url = URLs.BASE_URL + "exercise.do?action=" + action;
				try {
					String json = what == SAVED ? appContext.saveQuestion(url) : appContext.getTest(url);
					mHandler.obtainMessage(what, new JSONObject(json)).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// Both a failed request and a reply that is not a JSON object end here; the
					// toast text depends on whether this was a submission.
					mHandler.obtainMessage(FAILED, what == SAVED ? "提交失败" : "试卷加载失败").sendToTarget();
				}
			}
		});
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogHelper.dismissSearchToast();
			try {
				switch (msg.what) {
				case PAPERS:// 服务器上的试卷及其完成状态记入本地库
					// Expects {"result":{"list":[...]}}. Each entry's paperId, name and finished
					// flag are saved locally, then both lists are rebuilt from the database rather
					// than from the reply.
					JSONArray list = ((JSONObject) msg.obj).getJSONObject("result").getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject o = list.getJSONObject(i);
						databaseUtil.savePaper(o.getString("paperId"), o.getString("name"), o.getString("finished"));
					}
					showPapers();
					break;
				case QUESTIONS:
					showQuestions(((JSONObject) msg.obj).getJSONObject("result").getJSONArray("list"));
					break;
				case SAVED:
					JSONObject result = (JSONObject) msg.obj;
					// On success the open paper is saved again with finished "1", so it moves to
					// the finished list, and the score is shown as score/total, e.g. 8/10.
					// Otherwise the server's message is shown.
					if (result.getBoolean("success")) {
						databaseUtil.savePaper(paper.getPaperid(), paper.getName(), "1");
						showPapers();
						UIHelper.ToastMessage(ExercisesActivity.this,
								"提交成功，得分 " + result.getInt("score") + "/" + result.getInt("total"));
					} else {
						UIHelper.ToastMessage(ExercisesActivity.this, result.getString("message"));
					}
					break;
				case FAILED:
					UIHelper.ToastMessage(ExercisesActivity.this, (String) msg.obj);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				UIHelper.ToastMessage(ExercisesActivity.this, "试卷加载失败");
			}
		}
	};

	/**
	 * Fills the unfinished list with papers stored under "0" and the finished list with those
	 * under "1", then shows the list view and hides the paper view.
	 */
	private void showPapers() {
		wwcList.setAdapter(new ArrayAdapter<ExercisesName>(this, android.R.layout.simple_list_item_1,
				databaseUtil.selectPapertName("0")));
		ywcList.setAdapter(new ArrayAdapter<ExercisesName>(this, android.R.layout.simple_list_item_1,
				databaseUtil.selectPapertName("1")));
		findViewById(R.id.exercises_papers).setVisibility(View.VISIBLE);
		findViewById(R.id.exercises_paper).setVisibility(View.GONE);
	}

	/** 每道题一段题目文字和一组选项，选项组的 tag 是题号 */
	private void showQuestions(JSONArray list) {
		// Clearing first leaves exactly one TextView followed by one RadioGroup per question, so
		// each group sits at child position 1, 3, 5 and so on.
		questionsLayout.removeAllViews();
		for (int i = 0; i < list.length(); i++) {
			JSONObject question = list.optJSONObject(i);
			TextView content = new TextView(this);
			content.setText(question.optString("content"));
			questionsLayout.addView(content);
			RadioGroup group = new RadioGroup(this);
			group.setTag(question.optString("questionId"));
			JSONArray options = question.optJSONArray("options");
			for (int j = 0; j < options.length(); j++) {
				RadioButton option = new RadioButton(this);
				// Ids start at 1 so any checked id is positive; saveQuestion maps 1 to A, 2 to B
				// and so on.
				option.setId(j + 1);
				option.setText(options.optString(j));
				group.addView(option);
			}
			questionsLayout.addView(group);
		}
		findViewById(R.id.exercises_papers).setVisibility(View.GONE);
		findViewById(R.id.exercises_paper).setVisibility(View.VISIBLE);
	}

	/** 答案按 题号:选项 逗号隔开提交 */
	private void saveQuestion() {
		StringBuilder answers = new StringBuilder();
		// Steps over the odd children, which are the RadioGroups, and skips the question texts at
		// even positions.
		for (int i = 1; i < questionsLayout.getChildCount(); i += 2) {
			RadioGroup group = (RadioGroup) questionsLayout.getChildAt(i);
			int checked = group.getCheckedRadioButtonId();
			// An unanswered question still sends its id with an empty answer: q1 with option 2
			// checked and q2 unanswered give q1:B,q2: with no comma before the first pair.
			answers.append(i == 1 ? "" : ",").append(group.getTag()).append(':')
					.append(checked > 0 ? String.valueOf((char) ('A' + checked - 1)) : "");
		}
		// paper is the one set by the last list tap. SAVED makes request call saveQuestion instead
		// of getTest.
		request(SAVED, "saveQuestion&paperId=" + paper.getPaperid() + "&answers=" + answers);
	}
}
