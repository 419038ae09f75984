/*
 * Fetches all of the exam's questions, keeps those whose review_status reads "true", and lists
 * them in a RecyclerView. Three parallel lists hold one entry per row at the same index: MyAdapter
 * reads them by position, and Remove_Question deletes from all three together. A choice goes back
 * to Exam_page only through the AppController strings followed by finish(), and Exam_page reads
 * those strings in onResume. Both requests go through AppController's shared Volley queue, and
 * each is sent only after isNetworkConnected has found an active network.
 */
package wst.com.kmc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the exam's questions marked for review, read from the same questions call that Exam_page
 * makes. View hands the question number back to Exam_page, which reloads and jumps there
 * ("0122"); Remove unmarks the question and drops its row; Back asks Exam_page to reload ("0123").
 */
public class Marked_Question_List extends AppCompatActivity {

	RecyclerView question_list;
	String Exam_ID, User_ID;
	MyAdapter mAdapter;
	Map<String, String> Questionparams = new HashMap<String, String>();
	/**
	 * Reused for every Remove. Each put overwrites the earlier value, so listId always holds only
	 * the row asked for last.
	 */
	Map<String, String> RemoveQuestionparams = new HashMap<String, String>();
	String Question_url = "https://examserver.example/api/questions";
	String Remove_Question_Url = "https://examserver.example/api/removereview";
	/**
	 * Parallel lists indexed by row position. All three must grow and shrink together, or a row
	 * would show another question's number or text.
	 */
	ArrayList<String> Question_ID = new ArrayList<>();
	ArrayList<String> Question_Number = new ArrayList<>();
	ArrayList<String> Question = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_list);
		question_list = (RecyclerView) findViewById(R.id.in_app_friends);
		// Without a layout manager the RecyclerView lays out no rows.
		question_list.setLayoutManager(new LinearLayoutManager(this));
		User_ID = getIntent().getStringExtra("User_ID");
		Exam_ID = getIntent().getStringExtra("Exam_ID");
		Questionparams.put("enckey", "a21jb25saW5lZXhhbXN0YXJ0ZWQyMDE3");
		Questionparams.put("secrectkey", "a21jb25saW5lZXhhbXNlY3JldGRhdGEyMDE3");
		Questionparams.put("userId", User_ID);
		Questionparams.put("examId", Exam_ID);
		// With no network, No_Internet_Connection opens on top and the list stays empty. onCreate
		// is the only caller of Marked_List, so the fetch is not retried when the user comes back.
		if (isNetworkConnected()) {
			Marked_List();
		}
	}

	/**
	 * Shows a progress dialog and posts the questions request. The reply is filtered into the
	 * three lists, and then a new adapter is attached.
	 */
	private void Marked_List() {
		final ProgressDialog pd = new ProgressDialog(Marked_Question_List.this);
		pd.setMessage("Loading...");
		// The user can dismiss the dialog, but the request is not cancelled and still fills the
		// list when its reply comes.
		pd.setCancelable(true);
		pd.show();
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				Question_url, new JSONObject(Questionparams),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						pd.cancel();
						try {
							// A reply without a "Question" array, or an entry missing any of the
							// four fields read here, throws and opens Network_Error. Entries read
							// before the failure stay in the lists, but no adapter is set, so
							// nothing is shown.
							JSONArray jsonMain = response.getJSONArray("Question");
							for (int i = 0; i < jsonMain.length(); i++) {
								JSONObject jsonChild = jsonMain.getJSONObject(i);
								// getString turns a JSON boolean into text, so both true and
								// "true" pass. Any other value, such as "TRUE" or "1", leaves the
								// question out.
								if (jsonChild.getString("review_status").equals("true")) {
									Question_ID.add(jsonChild.getString("id"));
									Question_Number.add(jsonChild.getString("question_number"));
									Question.add(jsonChild.getString("question"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							startActivity(new Intent(Marked_Question_List.this, Network_Error.class));
							return;
						}
						// When nothing is marked, a dialog that cannot be cancelled closes the
						// screen on OK without setting either AppController string. The empty
						// adapter below is still attached.
						if (Question_ID.size() == 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(Marked_Question_List.this);
							builder.setMessage("No questions marked for review")
									.setCancelable(false)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											finish();
										}
									});
							builder.create().show();
						}
						// The adapter is built only after the lists are filled, so getItemCount is
						// already correct at the first layout. Remove buttons exist only in this
						// adapter's rows, so mAdapter is set before Remove_Question can run.
						mAdapter = new MyAdapter();
						question_list.setAdapter(mAdapter);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				startActivity(new Intent(Marked_Question_List.this, Network_Error.class));
			}
		});
		AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req");
	}

	/** Unmarks the question at position (listId is its id), then drops its row. */
	private void Remove_Question(final int position) {
		RemoveQuestionparams.put("enckey", "a21jb25saW5lZXhhbXN0YXJ0ZWQyMDE3");
		RemoveQuestionparams.put("secrectkey", "a21jb25saW5lZXhhbXNlY3JldGRhdGEyMDE3");
		RemoveQuestionparams.put("userId", User_ID);
		// listId is the id of the clicked row, not its displayed question number.
		RemoveQuestionparams.put("listId", Question_ID.get(position));
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				Remove_Question_Url, new JSONObject(RemoveQuestionparams),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The reply body is not read, so any successful reply removes the row. All
						// three lists shrink before notifyItemRemoved, so getItemCount already
						// agrees when the RecyclerView updates.
						Question_ID.remove(position);
						Question_Number.remove(position);
						Question.remove(position);
						mAdapter.notifyItemRemoved(position);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the row stays in the list.
				startActivity(new Intent(Marked_Question_List.this, Network_Error.class));
			}
		});
		AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req");
	}

	/** Opens No_Internet_Connection and returns false when there is no active network. */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null only when no network is active. A connected network
		// that cannot reach the server passes this check, and its failure reaches the request's
		// error listener instead.
		if (cm.getActiveNetworkInfo() == null) {
			startActivity(new Intent(Marked_Question_List.this, No_Internet_Connection.class));
			return false;
		}
		return true;
	}

	public void Back(View v) {
		// "0123" asks Exam_page to reload its questions, so removals made here show up there.
		// data2 is left unchanged.
		AppController.getInstance().setData("0123");
		finish();
	}

	@Override
	public void onBackPressed() {
		// The system back key takes the same path, so leaving this way also requests the reload.
		Back(null);
	}

	public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.marked_question_list_adapter, null));
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position) {
			viewHolder.Question_number.setText(Question_Number.get(position));
			viewHolder.Question.setText(Question.get(position));
		}

		@Override
		public int getItemCount() {
			// Question_ID's size is the row count. The other two lists are always the same length,
			// because every add and remove touches all three.
			return Question_ID.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {

			public TextView Question_number, Question;
			public Button View, Remove;

			public ViewHolder(final View itemLayoutView) {
				super(itemLayoutView);
				Question_number = (TextView) itemLayoutView.findViewById(R.id.textView16);
				Question = (TextView) itemLayoutView.findViewById(R.id.textView17);
				View = (Button) itemLayoutView.findViewById(R.id.button8);
				Remove = (Button) itemLayoutView.findViewById(R.id.button13);

				View.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(android.view.View v) {
						AppController appController = AppController.getInstance();
						// Hands Exam_page the displayed question number as data and "0122" as
						// data2, the jump form described in AppController. finish() then lets
						// Exam_page's onResume read them.
						appController.setData(Question_Number.get(getAdapterPosition()));
						appController.setData2("0122");
						finish();
					}
				});
				Remove.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(android.view.View v) {
						// The network is checked on each tap. With no network nothing is sent and
						// the row stays.
						if (isNetworkConnected()) {
							Remove_Question(getAdapterPosition());
						}
					}
				});
			}
		}
	}
}
