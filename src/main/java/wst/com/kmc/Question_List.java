/*
 * Loads the questions of one exam and lets the user pick one. onCreate takes "Exam_ID" from the
 * launching Intent and, when a network is found, posts it. The reply fills three parallel lists,
 * which become ItemData rows shown by MyAdapter. A row's View button stores that question's number
 * and a fixed code in AppController and closes the screen, while Back and the system back key
 * clear that data with setData(null) before closing.
 */
package wst.com.kmc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class Question_List extends AppCompatActivity {

	RecyclerView question_list;
	String Exam_ID,User_ID;
	MyAdapter mAdapter;
	LinearLayoutManager layoutManager;
	int NETCONNECTION ;
	Map<String, String> Questionparams = new HashMap<String, String>();
	String Question_list_url = "https://exam-portal.example/api/questionlist";
	/**
	 * Parallel lists: index i in each one describes the same question, in reply order. They only
	 * grow.
	 */
	ArrayList<String> Question_ID = new ArrayList<>();
	ArrayList<String> Question_Number = new ArrayList<>();
	ArrayList<String> Question = new ArrayList<>();
	/**
	 * MyAdapter keeps this same list object, so adding to it and calling notifyDataSetChanged
	 * refreshes the view.
	 */
	ArrayList<ItemData> arraylist = new ArrayList<ItemData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_list);
		question_list = (RecyclerView)findViewById(R.id.in_app_friends);
		// getExtras() must not be null here. A missing "Exam_ID" key gives a null exam id.
		Exam_ID = getIntent().getExtras().getString("Exam_ID");

		Questionparams.put("enckey", "a26oy88dfA8gLGbgnFM1OOZ8EUMfQFN3");
		Questionparams.put("secrectkey", "a23re14ouS4cWSlnwVUcM1CyfRMiwOQeKGW7");
		Questionparams.put("examId", Exam_ID);
		isNetworkConnected();
		if(NETCONNECTION==0){
			Intent in = new Intent(Question_List.this,No_Internet_Connection.class);
			startActivity(in);
		}else {
			// 0 is the start index, so the first load turns every question received into a row.
			Call_Question_List(0);
		}

		// The layout manager is attached to the RecyclerView only when the first reply arrives.
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		question_list.addOnScrollListener(new EndlessScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				Log.d("EndlessScrollListener", "New Page"+totalItemsCount);
			}
		});
	}

	public void Back(View v){
		AppController.getInstance().setData(null);
		finish();
	}

	/**
	 * count is the index in the parallel lists where new rows start. With count 0 and 4 questions
	 * in the reply, rows for entries 0 to 3 are built; a later call passing 4 would build rows
	 * only for entries 4 and above.
	 */
	private void Call_Question_List(final int count) {
		final ProgressDialog pd = new ProgressDialog(Question_List.this);
		pd.setMessage("Loading...");
		pd.setCancelable(true);
		pd.show();

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				Question_list_url, new JSONObject(Questionparams),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("Responce " + response.toString());
						pd.cancel();
						try {
							JSONObject jsonResponse = new JSONObject(String.valueOf(response));
							JSONArray jsonMain = jsonResponse.getJSONArray("Question");
							int lengthJsonArr = jsonMain.length();
							for (int i = 0; i < lengthJsonArr; i++) {
								JSONObject jsonChild = jsonMain.getJSONObject(i);
								String question_id = jsonChild.getString("id");
								String question_number = jsonChild.getString("question_number");
								String question = jsonChild.getString("question");

								Question_ID.add(question_id);
								Question_Number.add(question_number);
								Question.add(question);
							}
							// The check uses the total list size. The dialog can be closed only by
							// OK, which finishes the screen.
							if(Question_ID.size()==0){
								AlertDialog.Builder builder = new AlertDialog.Builder(Question_List.this);
								builder.setMessage("Question list not found")
										.setCancelable(false)
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												finish();
											}
										});
								AlertDialog alert = builder.create();
								alert.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Intent in = new Intent(Question_List.this,Network_Error.class);
							startActivity(in);
						}catch (NullPointerException e){
							e.printStackTrace();
							Intent in = new Intent(Question_List.this,Network_Error.class);
							startActivity(in);
						}

						// This runs even after a parse failure, so questions read before the bad
						// element still become rows, and the adapter is set even for an empty
						// list.
						for (int i = count; i <Question_ID.size(); i++) {
							ItemData itemsData = new ItemData(Question_ID.get(i), Question_Number.get(i),Question.get(i));
							arraylist.add(itemsData);
						}

						// The first reply attaches the layout manager and adapter. Later replies
						// only notify, because the adapter already holds arraylist.
						if (mAdapter == null) {
							question_list.setLayoutManager(layoutManager);
							mAdapter = new MyAdapter(Question_List.this, arraylist);
							question_list.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();

						}
					}

				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("RespoceError  " + error.toString());
				pd.dismiss();
				Intent in = new Intent(Question_List.this, Network_Error.class);
				startActivity(in);

			}

		});

		AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req");
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			NETCONNECTION = 0;
		} else
			NETCONNECTION = 1;

		return true;
	}

	@Override
	public void onBackPressed() {
		// Same as Back: clears AppController's data, then finishes.
		AppController.getInstance().setData(null);
		finish();
	}

	public class ItemData {
		String questionid;
		String question_number;
		String question;

		public ItemData(String Question_ID, String Question_Number,String Question) {
			this.questionid = Question_ID;
			this.question_number = Question_Number;
			this.question = Question;
		}
		public String getquestionid() {
			return questionid;
		}
		public String getquestion_number() {
			return question_number;
		}
		public String getquestion() {
			return question;
		}

	}

	/**
	 * Inner class, so the row button can call the activity's finish directly.
	 */
	public class MyAdapter extends RecyclerView.Adapter <MyAdapter.ViewHolder>{
		ViewHolder viewHolder;
		private ArrayList<ItemData>  Question_Items  = null;
		Activity parentActivity;

		public MyAdapter(FragmentActivity activity, ArrayList<ItemData> ItemsData) {
			this.Question_Items = ItemsData;
			this.parentActivity = activity;

		}


		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.marked_question_list_adapter, null);
			viewHolder = new ViewHolder(itemLayoutView);
			return viewHolder;
		}


		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position) {

			viewHolder.Question_number.setText(Question_Items.get(position).getquestion_number());
			viewHolder.Question.setText(Question_Items.get(position).getquestion());

		}

		@Override
		public int getItemCount() {
			return Question_Items.size();
		}

		/**
		 * Holds one row's views. The row layout's Remove button is hidden on this screen.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {

			public TextView Question_number;
			public TextView Question;
			public Button View, Remove;

			public ViewHolder(final View itemLayoutView) {
				super(itemLayoutView);
				Question_number = (TextView) itemLayoutView.findViewById(R.id.textView16);
				Question = (TextView) itemLayoutView.findViewById(R.id.textView17);
				View = (Button) itemLayoutView.findViewById(R.id.button8);
				Remove = (Button) itemLayoutView.findViewById(R.id.button13);

				Remove.setVisibility(android.view.View.GONE);

				// The position is read when the button is tapped, so it follows the row across
				// rebinds. The question number and the fixed value "0121" are stored in
				// AppController, then the screen closes.
				View.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(android.view.View v) {

						AppController appController = AppController.getInstance();
						appController.setData(Question_Items.get(getAdapterPosition()).getquestion_number());
						appController.setData2("0121");
						finish();
					}
				});

			}


		}


	}

}
