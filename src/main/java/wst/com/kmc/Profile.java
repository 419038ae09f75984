/*
 * Shows the signed-in member's profile and lets them edit it or change their password, through
 * three JSON POST calls. onCreate reads the user id from the "mp" preferences, builds the load
 * request and, if a network is found, fills the name, last name and email fields from the reply.
 * Profile_1 and Profile_2 each validate their own fields, copy them into their own parameter map,
 * post it, and show the server's "msg" in a dialog. Before every request the connectivity check
 * sets the shared NETCONNECTION flag, and a 0 opens No_Internet_Connection instead; request or
 * parsing failures open Network_Error.
 */
package wst.com.kmc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {

	/**
	 * Form values are copied from the EditTexts when a handler runs. User_ID is read once in
	 * onCreate and is an empty string when no "User_Id" entry is stored, in which case that empty
	 * id is still sent.
	 */
	String name,lastname,email,pasw,confirm_pasw,old_pasw,User_ID;
	/**
	 * Written by isNetworkConnected (0 means no active network, 1 means there is one) and read by
	 * the caller right after that call.
	 */
	int NETCONNECTION ;
	TextInputLayout til_name, til_lastname, til_email, til_psw, til_con_psw,til_oldpasw;
	EditText et_name, et_lastname, et_email, et_pasw, et_confirmpsw,et_oldpasw;
	SharedPreferences sp ;
	public static final String mp = "mp";
	SharedPreferences.Editor edit;

	String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
	String profile_url = "https://exam-portal.example/api/memberprofile";
	String update_profile = "https://exam-portal.example/api/updateprofile";
	String Reset_password_url = "https://exam-portal.example/api/resetpassword";
	/**
	 * Each map becomes the JSON body of its request. Because the maps are fields, a second tap
	 * overwrites the same keys rather than adding entries.
	 */
	Map<String, String> Profile_params = new HashMap<String, String>();
	Map<String, String> Update_params = new HashMap<String, String>();
	Map<String, String> PasswordRest_params = new HashMap<String, String>();



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		sp = this.getSharedPreferences(mp, Context.MODE_PRIVATE);
		edit = sp.edit();
		User_ID = getSharedPreferences(mp, Context.MODE_PRIVATE).getString("User_Id","");
		et_name = (EditText) findViewById(R.id.edittext1);
		et_lastname = (EditText) findViewById(R.id.edittext2);
		et_email = (EditText) findViewById(R.id.edittext8);
		et_oldpasw= (EditText) findViewById(R.id.edittext9);
		et_pasw = (EditText) findViewById(R.id.edittext10);
		et_confirmpsw = (EditText) findViewById(R.id.edittext11);

		til_name = (TextInputLayout) findViewById(R.id.TextInputLayout1);
		til_lastname= (TextInputLayout) findViewById(R.id.TextInputLayout2);
		til_email = (TextInputLayout) findViewById(R.id.TextInputLayout8);
		til_oldpasw = (TextInputLayout) findViewById(R.id.TextInputLayout9);
		til_psw = (TextInputLayout) findViewById(R.id.TextInputLayout10);
		til_con_psw = (TextInputLayout) findViewById(R.id.TextInputLayout11);


		// The two fixed key entries plus the user id go into every request body; the other two
		// maps repeat them.
		Profile_params.put("enckey", "a21vc48brC5tJBtrcPO2CGR8MLVfTQR5");
		Profile_params.put("secrectkey", "a22xv70toT0rVXgfvLPxZ9TzhJVgvGCkTCN3");
		Profile_params.put("userId", User_ID);
		// When no network is found the form stays empty and No_Internet_Connection opens on top of
		// this screen.
		isNetworkConnected();
		if(NETCONNECTION==0){
			Intent in = new Intent(Profile.this,No_Internet_Connection.class);
			startActivity(in);
		}else {
			Call_Profile();
		}


	}

	/**
	 * Errors are cleared first, so only the field failing now shows one, and only the first
	 * failing check is reported and focused. Name must be non-empty and email must match
	 * emailPattern. Last name is sent as typed, even when empty.
	 */
	public void Profile_1(View v){
		name = et_name.getText().toString();
		lastname = et_lastname.getText().toString();
		email = et_email.getText().toString();

		til_name.setError( null );
		til_lastname.setError( null );
		til_email.setError( null );
		if (name.equals("")) {
			til_name.setError("Please enter your name");
			et_name.requestFocus();
		} else if (!email.matches(emailPattern)) {
			til_email.setError("Please enter your valid email id");
			et_email.requestFocus();
		} else{
			// The map is filled only after validation passes, so a rejected tap leaves the
			// previous body untouched.
			Update_params.put("enckey", "a21vc48brC5tJBtrcPO2CGR8MLVfTQR5");
			Update_params.put("secrectkey", "a22xv70toT0rVXgfvLPxZ9TzhJVgvGCkTCN3");
			Update_params.put("userId", User_ID);
			Update_params.put("firstname", name);
			Update_params.put("lastname", lastname);
			Update_params.put("EmailId", email);
			isNetworkConnected();
			if(NETCONNECTION==0){
				Intent in = new Intent(Profile.this,No_Internet_Connection.class);
				startActivity(in);
			}else {
				Update_Profile();
			}

		}

	}

	/**
	 * Checks old, new and confirm for emptiness in that order, then requires confirm to equal new
	 * exactly, with case and spaces counted; e.g. "abc1" against "abc1 " is a mismatch.
	 */
	public void Profile_2(View v){
		old_pasw =et_oldpasw.getText().toString();
		pasw =et_pasw.getText().toString();
		confirm_pasw = et_confirmpsw.getText().toString();
		til_oldpasw.setError( null );
		til_psw.setError( null );
		til_con_psw.setError( null );
		if (old_pasw.equals("")) {
			til_oldpasw.setError("Please enter old password");
			et_oldpasw.requestFocus();
		} else if (pasw.equals("")) {
			til_psw.setError("Please enter new password");
			et_pasw.requestFocus();
		} else if (confirm_pasw.equals("")){
			til_con_psw.setError("Please confirm you password");
			et_confirmpsw.requestFocus();
		}else if(!confirm_pasw.equals(pasw)) {
			til_con_psw.setError("Passowrd mismatch");
			et_confirmpsw.requestFocus();
		}else {
			PasswordRest_params.put("enckey", "a21vc48brC5tJBtrcPO2CGR8MLVfTQR5");
			PasswordRest_params.put("secrectkey", "a22xv70toT0rVXgfvLPxZ9TzhJVgvGCkTCN3");
			PasswordRest_params.put("userId", User_ID);
			PasswordRest_params.put("current_pwd", old_pasw);
			// confirm_pasw is sent as the new password; the mismatch check above guarantees it
			// equals pasw.
			PasswordRest_params.put("new_pwd", confirm_pasw);
			isNetworkConnected();
			if(NETCONNECTION==0){
				Intent in = new Intent(Profile.this,No_Internet_Connection.class);
				startActivity(in);
			}else {
				Reset_Password();
			}

		}
	}





	/**
	 * Posts Profile_params and fills the form from the reply's "User" array. The progress dialog
	 * is cancelable, so the user can close it while the request keeps running.
	 */
	private void Call_Profile( ) {
		final ProgressDialog pd = new ProgressDialog(Profile.this);
		pd.setMessage("Loading...");
		pd.setCancelable(true);
		pd.show();

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				profile_url, new JSONObject(Profile_params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("Responce " + response.toString());
						pd.cancel();
						try {
							String first_name, last_name, email ;
							// getJSONArray throws JSONException when "User" is missing or not an
							// array, which leads to Network_Error.
							JSONObject jsonResponse = new JSONObject(String.valueOf(response));
							JSONArray jsonMain = jsonResponse.getJSONArray("User");
							int lengthJsonArr = jsonMain.length();
							// Each element overwrites the same three fields, so with several users
							// the last one is shown, and an empty array leaves the form unchanged.
							// A missing key stops the loop through the JSONException path, and
							// fields set by earlier elements stay.
							for (int i = 0; i < lengthJsonArr; i++) {
								JSONObject jsonChild = jsonMain.getJSONObject(i);
								first_name = jsonChild.getString("first_name");
								last_name = jsonChild.getString("last_name");
								email = jsonChild.getString("email");
								et_name.setText(first_name);
								et_lastname.setText(last_name);
								et_email.setText(email);

							}

						} catch (JSONException e) {
							e.printStackTrace();
							Intent in = new Intent(Profile.this,Network_Error.class);
							startActivity(in);
						}catch (NullPointerException e){
							e.printStackTrace();
							Intent in = new Intent(Profile.this,Network_Error.class);
							startActivity(in);
						}


					}

				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("RespoceError  " + error.toString());
				pd.dismiss();
				Intent in = new Intent(Profile.this, Network_Error.class);
				startActivity(in);

			}

		});

		// Queues the request through AppController under the tag "jobj_req". The listeners run
		// later, after this method has returned.
		AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req");
	}

	/**
	 * Posts Update_params and titles the result dialog by whether "status" equals "success"
	 * exactly, so any other value, "Success" included, counts as failure. The dialog closes only
	 * through OK, and the edited values stay in the form either way.
	 */
	private void Update_Profile( ) {
		final ProgressDialog pd = new ProgressDialog(Profile.this);
		pd.setMessage("Loading...");
		pd.setCancelable(true);
		pd.show();

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				update_profile, new JSONObject(Update_params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("Responce " + response.toString());
						pd.cancel();
						try {
							JSONObject jsonResponse = new JSONObject(String.valueOf(response));
							// A missing "status" or "msg" throws JSONException, which opens
							// Network_Error instead of a dialog.
							String status = jsonResponse.getString("status");
							if(status.equals("success")) {
								AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
								builder.setTitle("Profile Updated");
								builder.setMessage(jsonResponse.getString("msg"))
										.setCancelable(false)
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
											}
										});
								AlertDialog alert = builder.create();
								alert.show();
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
								builder.setTitle("Profile Update failed");
								builder.setMessage(jsonResponse.getString("msg"))
										.setCancelable(false)
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
											}
										});
								AlertDialog alert = builder.create();
								alert.show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Intent in = new Intent(Profile.this,Network_Error.class);
							startActivity(in);
						}catch (NullPointerException e){
							e.printStackTrace();
							Intent in = new Intent(Profile.this,Network_Error.class);
							startActivity(in);
						}


					}

				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("RespoceError  " + error.toString());
				pd.dismiss();
				Intent in = new Intent(Profile.this, Network_Error.class);
				startActivity(in);

			}

		});

		AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req");
	}

	/**
	 * Works like Update_Profile, except that on "success" OK also clears the three password
	 * fields. A failed attempt leaves them filled for correction.
	 */
	private void Reset_Password( ) {
		final ProgressDialog pd = new ProgressDialog(Profile.this);
		pd.setMessage("Loading...");
		pd.setCancelable(true);
		pd.show();

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				Reset_password_url, new JSONObject(PasswordRest_params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("Responce " + response.toString());
						pd.cancel();
						try {
							JSONObject jsonResponse = new JSONObject(String.valueOf(response));
							String status = jsonResponse.getString("status");
							if(status.equals("success")){
								AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
								builder.setTitle("Password Updated");
								builder.setMessage(jsonResponse.getString("msg"))
										.setCancelable(false)
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												et_oldpasw.getText().clear();
												et_pasw.getText().clear();
												et_confirmpsw.getText().clear();
												dialog.dismiss();
											}
										});
								AlertDialog alert = builder.create();
								alert.show();

							}else {
								AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
								builder.setTitle("Password Update failed");
								builder.setMessage(jsonResponse.getString("msg"))
										.setCancelable(false)
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
											}
										});
								AlertDialog alert = builder.create();
								alert.show();
							}


						} catch (JSONException e) {
							e.printStackTrace();
							Intent in = new Intent(Profile.this,Network_Error.class);
							startActivity(in);
						}catch (NullPointerException e){
							e.printStackTrace();
							Intent in = new Intent(Profile.this,Network_Error.class);
							startActivity(in);
						}


					}

				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("RespoceError  " + error.toString());
				pd.dismiss();
				Intent in = new Intent(Profile.this, Network_Error.class);
				startActivity(in);

			}

		});

		AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req");
	}

	/**
	 * A null active NetworkInfo sets NETCONNECTION to 0 and anything else sets it to 1. Callers
	 * read the field rather than the return value, so it must run right before each check.
	 */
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

	/**
	 * Ends the activity, and edits that were not sent are dropped.
	 */
	public void Back (View v) {
		finish();
	}

}
