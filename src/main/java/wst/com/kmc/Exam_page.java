/*
 * Runs one timed exam session: it loads the exam's questions from the server into parallel lists
 * and shows one question per ViewPager page. Each chosen answer, review mark, save-and-exit or
 * end-exam action is sent to the server through Call_Nextqustion, with Nextqustionparams refilled
 * just before each send. selected_answer holds the letter picked on the current page until a
 * navigation or menu action sends it, and reload_position with flag tells the next question load
 * which page to reopen. When onResume sets mark_flag from values left in AppController, an answer
 * send is followed by Call_Removequestion, whose success reloads the questions through
 * Reload_Exam. A countdown built from the server's time-left value ends the exam when it runs out.
 */
package wst.com.kmc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Exam_page extends AppCompatActivity {
    ViewPager mViewPager;
    FrameLayout frameLayout;
    /**
     * Qustion_id is the id of the question on the pager's current page, set just before each send;
     * Call_Nextqustion's response reuses it when it starts Call_Removequestion.
     */
    String exam_id, User_ID , Qustion_id;
    CustomPagerAdapter mCustomPagerAdapter;
    TextView t_question,t_sub,timer,t_questionNumber;
    String exam_name;
    RadioGroup radioGroup;
    RadioButton Option1,Option2,Option3,Option4,Option5;
    CheckBox checkBox;
    /**
     * 0 when isNetworkConnected found no active network, 1 otherwise; every caller reads it
     * straight after calling isNetworkConnected rather than using that method's return value.
     */
    int NETCONNECTION;
    /**
     * When true, the next completed question load (Call_Exam or Reload_Exam) moves the pager to
     * reload_position and then clears this flag, so the restore happens once.
     */
    boolean flag;
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    FloatingActionMenu floatingActionMenu;
    FloatingActionButton markedQuestionsButton,questionListButton,saveAndExitButton,endExamButton,next,previous;
    /**
     * Timerparams and Examparams are filled once in onCreate; Nextqustionparams is refilled before
     * each answer send; params feeds only the marked-question count request.
     */
    Map<String, String> Timerparams = new HashMap<>();
    Map<String, String> Examparams = new HashMap<>();
    Map<String, String> Nextqustionparams = new HashMap<>();
    Map<String, String> params = new HashMap<>();
    /**
     * Both Call_Exam and Reload_Exam post Examparams here and expect a "Question" array in the
     * reply.
     */
    String Exam_url = "https://examserver.example/api/questions";
    String exam_url = "https://examserver.example/api/questionapis/questions_list_for_testing";
    String update_answer = "https://examserver.example/api/updateanswer";
    String marked_question_count = "https://examserver.example/api/reviewcount";
    String selected_answer_url = "https://examserver.example/api/questionapis/selected_answers_list_for_testing";
    String timer_url = "https://examserver.example/api/startexam";
    String marked_count;
    /**
     * Parallel lists: index i of each one describes the same question, the i-th element of the
     * server's "Question" array, and i is also that question's pager page. All twelve lists are
     * cleared and refilled together on each load, so they keep equal lengths unless parsing stops
     * partway.
     */
    ArrayList<String> Question_ID = new ArrayList<>();
    ArrayList<String> Question_Number = new ArrayList<>();
    ArrayList<String> Question = new ArrayList<>();
    ArrayList<String> Question_image = new ArrayList<>();
    ArrayList<String> Option_a = new ArrayList<>();
    ArrayList<String> Option_b = new ArrayList<>();
    ArrayList<String> Option_c = new ArrayList<>();
    ArrayList<String> Option_d = new ArrayList<>();
    ArrayList<String> Option_e = new ArrayList<>();
    ArrayList<String> Subject_name = new ArrayList<>();
    ArrayList<String> Selected_option = new ArrayList<>();
    ArrayList<String> Review_status = new ArrayList<>();
    /**
     * Flipped on each timer tick during the final 30 seconds to alternate the timer's visibility.
     */
    private boolean blink;
    /**
     * Letter A to E picked on the current page since the last navigation, or empty; while it is
     * empty, next, previous and the list buttons send no answer.
     */
    String selected_answer="";
    public static final String mp="mp";
    /**
     * 1 means the next answer send with value 0 should be followed by removing the current
     * question from the review list; set by onResume and cleared after a removal or when the
     * review box is unticked.
     */
    int mark_flag = 0;
    RelativeLayout relativeLayout;
    Map<String, String> RemoveQuestionparams = new HashMap<>();
    String Remove_Qustion_Url = "https://examserver.example/api/removereview";
    /**
     * Page index restored after a reload, for example the current page plus one when next() sends
     * an answer.
     */
    int reload_position=0;
    /**
     * Progress dialog shown by Call_Nextqustion; Reload_Exam dismisses this same field, so when a
     * send leads to a removal and reload, the dialog stays up until the reload finishes.
     */
    ProgressDialog pd;
    /**
     * Kept so onDestroy can cancel the countdown.
     */
    CountDownTimer countDownTimer;
    int start_activity = 1;
    int flag2 =0;
    /**
     * Threshold in milliseconds (30 000, that is 30 s) below which the timer text starts blinking.
     */
    private long timeBlinkInMilliseconds=30000;
    /**
     * Per-attempt timeout of 30 000 ms used by both question loads.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 30000;
    /**
     * Wires the views and menu listeners, reads Exam_Code and Exam_Name from the intent and
     * User_Id from the "mp" preferences, and builds the fixed request maps. It then loads the
     * questions if a network is present and requests the remaining exam time; the timer request
     * runs even when offline.
     */
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.exam_page);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        relativeLayout = (RelativeLayout)findViewById(R.id.real);

        floatingActionMenu = (FloatingActionMenu) findViewById(R.id.menu);
        markedQuestionsButton = (FloatingActionButton) findViewById(R.id.Rptaccident);
        questionListButton = (FloatingActionButton) findViewById(R.id.Rpttraffic);
        saveAndExitButton = (FloatingActionButton) findViewById(R.id.FloatingActionButton3);
        endExamButton = (FloatingActionButton) findViewById(R.id.FloatingActionButton4);
        next = (FloatingActionButton) findViewById(R.id.button6);
        previous = (FloatingActionButton) findViewById(R.id.button5);
        frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        timer = (TextView) findViewById(R.id.textView39);
        floatingActionMenu.setIconAnimated(false);
        // The launching intent must carry extras; without any, t is null and the getString calls
        // throw.
        Bundle t = getIntent().getExtras();
        exam_id = t.getString("Exam_Code");
        exam_name = t.getString("Exam_Name");
        sp = getSharedPreferences(mp, Context.MODE_PRIVATE);
        edit = sp.edit();
        // Falls back to an empty user id when the preference is absent.
        User_ID = getSharedPreferences(mp, Context.MODE_PRIVATE).getString("User_Id","");
        Examparams.put("enckey", "a21jb25saW5lZXhhbXN0YXJ0ZWQyMDE3");
        Examparams.put("secrectkey", "a21jb25saW5lZXhhbXNlY3JldGRhdGEyMDE3");
        Examparams.put("userId", User_ID);
        Examparams.put("examId", exam_id);
        Timerparams.put("enckey", "a21jb25saW5lZXhhbXN0YXJ0ZWQyMDE3");
        Timerparams.put("secrectkey", "a21jb25saW5lZXhhbXNlY3JldGRhdGEyMDE3");
        Timerparams.put("examId", exam_id);
        floatingActionMenu.setClosedOnTouchOutside(true);
        // Offline, the no-connection screen is opened over this activity and no questions are
        // loaded; this activity stays open.
        isNetworkConnected();
        if (NETCONNECTION == 0) {
            Intent in = new Intent(Exam_page.this, No_Internet_Connection.class);
            startActivity(in);
        }
        else {
            Call_Exam();
        }
        // Marked-questions button: sends any pending answer, records the current page and sets
        // flag, so the Call_Exam that onResume may start on return reopens this page. The list
        // screen is opened without waiting for the send to finish.
        markedQuestionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sends when an option was picked on this page since the last navigation.
                if (!selected_answer.equals("")) {
                    int postion_view = mViewPager.getCurrentItem();
                    Qustion_id = Question_ID.get(postion_view);
                    Nextqustionparams.clear();
                    Nextqustionparams.put("enckey", "a21jb25saW5lZXhhbXN0YXJ0ZWQyMDE3");
                    Nextqustionparams.put("secrectkey", "a21jb25saW5lZXhhbXNlY3JldGRhdGEyMDE3");
                    Nextqustionparams.put("userId", User_ID);
                    Nextqustionparams.put("examId", exam_id);
                    Nextqustionparams.put("questionId", Qustion_id);
                    Nextqustionparams.put("answer", selected_answer);
                    Nextqustionparams.put("endexam", "");
                    Nextqustionparams.put("saveandexit", "");
                    Nextqustionparams.put("mark_for_review", "");
                    Call_Nextqustion(0);
                }
                floatingActionMenu.close(true);
                reload_position = mViewPager.getCurrentItem();
                flag = true;
                Intent in = new Intent(Exam_page.this, Marked_Question_List.class);
                in.putExtra("User_ID", User_ID);
                in.putExtra("Exam_ID", exam_id);
                startActivity(in);
            }
        });
        // Question-list button: sends any pending answer like the marked-questions button but does
        // not record a page to restore.
        questionListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatingActionMenu.close(true);
                if (!selected_answer.equals("")) {
                    int postion_view = mViewPager.getCurrentItem();
                    Qustion_id = Question_ID.get(postion_view);
                    Nextqustionparams.clear();
                    Nextqustionparams.put("enckey", "a21jb25saW5lZXhhbXN0YXJ0ZWQyMDE3");
                    Nextqustionparams.put("secrectkey", "a21jb25saW5lZXhhbXNlY3JldGRhdGEyMDE3");
                    Nextqustionparams.put("userId", User_ID);
                    Nextqustionparams.put("examId", exam_id);
                    Nextqustionparams.put("questionId", Qustion_id);
                    Nextqustionparams.put("answer", selected_answer);
                    Nextqustionparams.put("endexam", "");
                    Nextqustionparams.put("saveandexit", "");
                    Nextqustionparams.put("mark_for_review", "");
                    Call_Nextqustion(0);
                }
                Intent in = new Intent(Exam_page.this, Question_List.class);
                in.putExtra("User_ID", User_ID);
                in.putExtra("Exam_ID", exam_id);
                startActivity(in);
            }
        });

        // End-exam button: the marked-for-review count decides which confirmation dialog
        // Call_marked_question_count shows, so params is filled here first.
        endExamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatingActionMenu.close(true);
                isNetworkConnected();
                if (NETCONNECTION == 0) {
                    Intent in = new Intent(Exam_page.this, No_Internet_Connection.class);
                    startActivity(in);
                } else {
                    params.put("enckey", "a21jb25saW5lZXhhbXN0YXJ0ZWQyMDE3");
                    params.put("secrectkey", "a21jb25saW5lZXhhbXNlY3JldGRhdGEyMDE3");
                    params.put("userId", User_ID);
                    params.put("examId", exam_id);
                    Call_marked_question_count();
                }
            }
        });

        // Save-and-exit button: the answer fields are filled before asking, and saveandexit is set
        // only once the user chooses, so the chosen dialog button decides the final request. The
        // answer is sent even when selected_answer is empty.
        saveAndExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatingActionMenu.close(true);
                isNetworkConnected();
                if (NETCONNECTION == 0) {
                    Intent in = new Intent(Exam_page.this, No_Internet_Connection.class);
                    startActivity(in);
                } else {
                    int postion_view = mViewPager.getCurrentItem();
                    Qustion_id = Question_ID.get(postion_view);
                    Nextqustionparams.clear();
                    Nextqustionparams.put("enckey", "a21jb25saW5lZXhhbXN0YXJ0ZWQyMDE3");
                    Nextqustionparams.put("secrectkey", "a21jb25saW5lZXhhbXNlY3JldGRhdGEyMDE3");
                    Nextqustionparams.put("userId", User_ID);
                    Nextqustionparams.put("examId", exam_id);
                    Nextqustionparams.put("questionId", Qustion_id);
                    Nextqustionparams.put("answer", selected_answer);
                    Nextqustionparams.put("endexam", "");
                    Nextqustionparams.put("mark_for_review", "");
                    AlertDialog.Builder builder = new AlertDialog.Builder(Exam_page.this);
                    builder.setMessage("Are you sure you want to save and exit this exam?")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    // mark_flag is cleared before Call_Nextqustion(3) so that its
                                    // response takes the finish path instead of starting a
                                    // removal; the removal, if an answer is pending, runs as its
                                    // own request alongside the save.
                                    if (mark_flag == 1) {
                                        if (!selected_answer.equals("")) {
                                            Call_Removequestion(Qustion_id);
                                        }
                                        mark_flag = 0;
                                    }
                                    Nextqustionparams.put("saveandexit", "3");
                                    Call_Nextqustion(3);
                                }
                            });
                    // Cancel only sends when an answer is pending and mark_flag is 1; value 0 with
                    // mark_flag 1 makes the response remove the question and reload back to the
                    // current page.
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            if (!selected_answer.equals("") && mark_flag == 1) {
                                Nextqustionparams.put("saveandexit", "");
                                reload_position = mViewPager.getCurrentItem();
                                Call_Nextqustion(0);
                            }
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        // Opening the menu while mark_flag is 1 and an answer is pending sends that answer first,
        // so the removal and reload start before any menu action is chosen; closing the menu does
        // nothing.
        floatingActionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean b) {
                if(b) {
                    if(mark_flag ==1){
                        if(!selected_answer.equals("")) {
                            int postion_view = mViewPager.getCurrentItem();
                            Qustion_id = Question_ID.get(postion_view);
                            Nextqustionparams.clear();
                            Nextqustionparams.put("enckey", "a21jb25saW5lZXhhbXN0YXJ0ZWQyMDE3");
                            Nextqustionparams.put("secrectkey", "a21jb25saW5lZXhhbXNlY3JldGRhdGEyMDE3");
                            Nextqustionparams.put("userId", User_ID);
                            Nextqustionparams.put("examId", exam_id);
                            Nextqustionparams.put("questionId", Qustion_id);
                            Nextqustionparams.put("answer", selected_answer);
                            Nextqustionparams.put("endexam", "");
                            Nextqustionparams.put("saveandexit", "");
                            Nextqustionparams.put("mark_for_review", "");
                            reload_position = postion_view;
                            Call_Nextqustion(0);

                        }
                    }
                }
            }
        });
        Timer();
    }

    /**
     * Layout-bound click handler for the next button: it sends any pending answer when online,
     * then always advances the pager and clears selected_answer. reload_position is set to the
     * next page so a removal-triggered reload lands where the pager is moving; for example,
     * sending from page 4 restores page 5.
     */
    public void next(View v){
                isNetworkConnected();
                if(NETCONNECTION ==0) {
                    Intent in = new Intent(Exam_page.this, No_Internet_Connection.class);
                    startActivity(in);
                }
                else {
                    if(!selected_answer.equals("")) {
                        int postion_view = mViewPager.getCurrentItem();
                        Qustion_id = Question_ID.get(postion_view);
                        Nextqustionparams.clear();
                        Nextqustionparams.put("enckey", "a21jb25saW5lZXhhbXN0YXJ0ZWQyMDE3");
                        Nextqustionparams.put("secrectkey", "a21jb25saW5lZXhhbXNlY3JldGRhdGEyMDE3");
                        Nextqustionparams.put("userId", User_ID);
                        Nextqustionparams.put("examId", exam_id);
                        Nextqustionparams.put("questionId", Qustion_id);
                        Nextqustionparams.put("answer", selected_answer);
                        Nextqustionparams.put("endexam", "");
                        Nextqustionparams.put("saveandexit", "");
                        Nextqustionparams.put("mark_for_review", "");
                        reload_position = postion_view + 1;
                        Call_Nextqustion(0);
                    }
                }
                // Runs even when offline, so moving between pages never waits on the network;
                // ViewPager keeps the requested index within its page range.
                mViewPager.setCurrentItem(getNextItem());
                selected_answer="";
                // With 10 questions, reaching page 9 equals size minus one, so the next button
                // gets the lighter shade; any other page resets both buttons to the normal shade.
                if(mViewPager.getCurrentItem() == Question_ID.size()-1){
                    next.setColorNormal(Color.parseColor("#7fd1f7"));
                }
                else{
                    next.setColorNormal(Color.parseColor("#00aeff"));
                    previous.setColorNormal(Color.parseColor("#00aeff"));
                }
    }

    /**
     * Index one past the current page; next() relies on the pager to keep it in range.
     */
    private int getNextItem () {
        return mViewPager.getCurrentItem() + 1;
    }
    /**
     * Index one before the current page; previous() relies on the pager to keep it in range.
     */
    private int getPreviousItem () {
        return mViewPager.getCurrentItem() - 1;
    }
    /**
     * Layout-bound click handler for the previous button, mirroring next(): it sends any pending
     * answer, sets reload_position to the page before, moves back and clears selected_answer. The
     * previous button gets the lighter shade on page 0.
     */
    public void previous(View v){
                isNetworkConnected();
                if(NETCONNECTION ==0) {
                    Intent in = new Intent(Exam_page.this, No_Internet_Connection.class);
                    startActivity(in);
                }
                else {
                    if(!selected_answer.equals("")) {
                        int postion_view = mViewPager.getCurrentItem();
                        Qustion_id = Question_ID.get(postion_view);
                        Nextqustionparams.clear();
                        Nextqustionparams.put("enckey", "a21jb25saW5lZXhhbXN0YXJ0ZWQyMDE3");
                        Nextqustionparams.put("secrectkey", "a21jb25saW5lZXhhbXNlY3JldGRhdGEyMDE3");
                        Nextqustionparams.put("userId", User_ID);
                        Nextqustionparams.put("examId", exam_id);
                        Nextqustionparams.put("questionId", Qustion_id);
                        Nextqustionparams.put("answer", selected_answer);
                        Nextqustionparams.put("endexam", "");
                        Nextqustionparams.put("saveandexit", "");
                        Nextqustionparams.put("mark_for_review", "");
                        reload_position = postion_view - 1;
                        Call_Nextqustion(0);
                    }
                }
                mViewPager.setCurrentItem(getPreviousItem());
                selected_answer="";
                if(mViewPager.getCurrentItem() == 0){
                    previous.setColorNormal(Color.parseColor("#7fd1f7"));
                }
                else{
                    previous.setColorNormal(Color.parseColor("#00aeff"));
                    next.setColorNormal(Color.parseColor("#00aeff"));

                }
    }

    public void Mark(View v){
    }

    /**
     * Asks the server how many questions are marked for review, then shows one of two end-exam
     * dialogs. With a zero count it shows a plain confirm and cancel dialog. With any other count
     * it offers to stay, end the exam or open the marked list. A parse failure or a reply without
     * a count opens the Network_Error screen.
     */
    public void Call_marked_question_count(){
        JsonObjectRequest jsonObjReq = new JsonObjectRequest ( Request.Method.POST,
            marked_question_count, new JSONObject ( params ),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse ( JSONObject response ) {
                        System.out.println(  "Responce " + response.toString ());
                        try{
                            // The response is rebuilt from its string form before reading the
                            // "Markforreview" array.
                            JSONArray jsonMain = new JSONObject(String.valueOf(response)).getJSONArray("Markforreview");
                            int lengthJsonArr = jsonMain.length();
                            // Each element overwrites marked_count, so only the last element's
                            // count is kept; with an empty array the field keeps its earlier
                            // value, and if that is null the equals call below throws and is
                            // caught as a network error.
                            for( int i=0; i < lengthJsonArr; i++) {
                                JSONObject jsonChild = jsonMain.getJSONObject( i );
                                marked_count=(jsonChild.getString("count"));
                            }
                            // The count is compared as text, so only the exact string "0" takes
                            // the plain confirmation.
                            if(marked_count.equals("0")){
                                int postion_view = mViewPager.getCurrentItem();
                                Qustion_id = Question_ID.get(postion_view);
                                Nextqustionparams.clear();
                                Nextqustionparams.put("enckey", "a21jb25saW5lZXhhbXN0YXJ0ZWQyMDE3");
                                Nextqustionparams.put("secrectkey", "a21jb25saW5lZXhhbXNlY3JldGRhdGEyMDE3");
                                Nextqustionparams.put("userId", User_ID);
                                Nextqustionparams.put("examId", exam_id);
                                Nextqustionparams.put("questionId", Qustion_id);
                                Nextqustionparams.put("answer", selected_answer);
                                Nextqustionparams.put("saveandexit", "");
                                Nextqustionparams.put("mark_for_review", "");
                                AlertDialog.Builder builder = new AlertDialog.Builder(Exam_page.this);
                                builder.setMessage("Are you sure you want to end this exam?")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, int id) {
                                                // endexam "1" with value 4 makes the response open
                                                // Perform_exam and finish this activity.
                                                Nextqustionparams.put("endexam", "1");
                                                Call_Nextqustion(4);
                                            }
                                        });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        // On cancel the value 0 resend happens only when mark_flag
                                        // is 1, and unlike the other cancel paths it does not
                                        // check for a pending answer.
                                        Nextqustionparams.put("endexam", "");
                                        if(mark_flag ==1){
                                            reload_position = mViewPager.getCurrentItem();
                                            Call_Nextqustion(0);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                final AlertDialog alert = builder.create();
                                alert.show();
                            }
                            else{
                                // Same answer fields as the zero-count case; endexam is left unset
                                // until a button decides it.
                                Nextqustionparams.clear();
                                int postion_view = mViewPager.getCurrentItem();
                                Qustion_id = Question_ID.get(postion_view);
                                Nextqustionparams.put("enckey", "a21jb25saW5lZXhhbXN0YXJ0ZWQyMDE3");
                                Nextqustionparams.put("secrectkey", "a21jb25saW5lZXhhbXNlY3JldGRhdGEyMDE3");
                                Nextqustionparams.put("userId", User_ID);
                                Nextqustionparams.put("examId", exam_id);
                                Nextqustionparams.put("questionId", Qustion_id);
                                Nextqustionparams.put("answer", selected_answer);
                                Nextqustionparams.put("saveandexit", "");
                                Nextqustionparams.put("mark_for_review", "");

                                AlertDialog.Builder builder = new AlertDialog.Builder(Exam_page.this);
                                builder.setMessage("You have "+marked_count+" questions marked for review. Are you sure you really want to quit this exam?")
                                        .setCancelable(false)
                                        .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, int id) {
                                                if(!selected_answer.equals("") && mark_flag==1){
                                                    Nextqustionparams.put("endexam", "");
                                                    reload_position = mViewPager.getCurrentItem();
                                                    Call_Nextqustion(0);
                                                }
                                            }
                                        });
                                // The negative button ends the exam with value 4, the same as the
                                // zero-count OK path.
                                builder.setNegativeButton("End exam", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        Nextqustionparams.put("endexam", "1");
                                        Call_Nextqustion(4);
                                        dialog.dismiss();
                                    }
                                });
                                // Setting flag makes the Call_Exam that may follow on return move
                                // the pager to the existing reload_position.
                                builder.setNeutralButton("View reviews", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        flag = true;
                                        Intent in = new Intent(Exam_page.this, Marked_Question_List.class);
                                        in.putExtra("User_ID",User_ID);
                                        in.putExtra("Exam_ID",exam_id);
                                        startActivity(in);
                                        dialog.dismiss();
                                    }
                                });
                                final AlertDialog alert = builder.create();
                                alert.show();
                            }

                        } catch ( JSONException e ) {
                            e.printStackTrace ();
                            Intent in = new Intent(Exam_page.this, Network_Error.class);
                            startActivity(in);
                        }
                        catch(NullPointerException e){
                            e.printStackTrace();
                            Intent in = new Intent(Exam_page.this, Network_Error.class);
                            startActivity(in);
                        }
                        // Runs after either dialog is shown (or after an error) and gives the
                        // previous button the lighter shade on the first page.
                        if(mViewPager.getCurrentItem() == 0){
                            previous.setColorNormal(Color.parseColor("#7fd1f7"));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse ( VolleyError error ) {
                System.out.println(  "RespoceError  "+error.toString ()   );
                Intent in = new Intent(Exam_page.this, Network_Error.class);
                startActivity(in);
            }
        }

                 );
         AppController.getInstance ().addToRequestQueue ( jsonObjReq, "jobj_req" );
    }

    /**
     * Posts the question id as listId to the review-removal endpoint; on success it clears
     * mark_flag and reloads all questions through Reload_Exam, which restores reload_position if
     * flag is set. It shows no progress dialog of its own and relies on Reload_Exam dismissing the
     * field pd.
     */
    private void Call_Removequestion(String qust_id) {
        RemoveQuestionparams.put("enckey", "a21jb25saW5lZXhhbXN0YXJ0ZWQyMDE3");
        RemoveQuestionparams.put("secrectkey", "a21jb25saW5lZXhhbXNlY3JldGRhdGEyMDE3");
        RemoveQuestionparams.put("userId", User_ID);
        RemoveQuestionparams.put("listId", qust_id);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest ( Request.Method.POST,
                Remove_Qustion_Url, new JSONObject ( RemoveQuestionparams ),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse ( JSONObject response ) {
                        System.out.println(  "Responce" + response);
                        mark_flag=0;
                        Reload_Exam();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse ( VolleyError error ) {
                System.out.println(  "RespoceError  "+error.toString ()   );
                Intent in = new Intent(Exam_page.this, Network_Error.class);
                startActivity(in);
            }
        }

                 );
        AppController.getInstance ().addToRequestQueue ( jsonObjReq, "jobj_req" );
    }

    /**
     * First or full question load: it shows its own progress dialog, posts Examparams, replaces
     * the twelve lists with the reply's "Question" array and installs a fresh adapter. On a parse
     * failure the Network_Error screen opens, but the adapter is still rebuilt from whatever was
     * parsed before the failure.
     */
    private void Call_Exam() {
        // This local dialog hides the field pd, so the field keeps whatever Call_Nextqustion last
        // stored there.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCancelable(true);
        pd.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest ( Request.Method.POST,
                Exam_url, new JSONObject ( Examparams ),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse ( JSONObject response ) {
                        System.out.println(  "Responce " + response.toString ());
                        pd.cancel();
                        // Lists are cleared before parsing so a reload replaces the questions
                        // instead of appending duplicates.
                        Question_ID.clear();
                        Question_Number.clear();
                        Question.clear();
                        Question_image.clear();
                        Option_a.clear();
                        Option_b.clear();
                        Option_c.clear();
                        Option_d.clear();
                        Option_e.clear();
                        Subject_name.clear();
                        Selected_option.clear();
                        Review_status.clear();
                        try {
                            JSONObject jsonResponse = new JSONObject ( String.valueOf( response ) );
                            JSONArray jsonMain = jsonResponse.getJSONArray( "Question" );
                            int lengthJsonArr = jsonMain.length();
                            // Each element must have all twelve keys; a missing key throws
                            // JSONException and stops the loop with the earlier questions already
                            // added.
                            for( int i=0; i < lengthJsonArr; i++) {
                                JSONObject jsonChild = jsonMain.getJSONObject( i );
                                String question_id = (jsonChild.getString( "id" ));
                                String question_number = (jsonChild.getString( "question_number" ));
                                String question = (jsonChild.getString( "question" ));
                                String question_image = (jsonChild.getString( "question_image" ));
                                String option_a = (jsonChild.getString( "option_a" ));
                                String option_b = (jsonChild.getString( "option_b" ));
                                String option_c = (jsonChild.getString( "option_c" ));
                                String option_d = (jsonChild.getString( "option_d" ));
                                String option_e = (jsonChild.getString( "option_e" ));
                                String subject_name = (jsonChild.getString( "subject_name" ));
                                String selected_option = (jsonChild.getString( "selected_option" ));
                                String review_status = (jsonChild.getString( "review_status" ));
                                Question_ID.add(question_id);
                                Question_Number.add(question_number);
                                Question.add(question);
                                Question_image.add(question_image);
                                Option_a.add(option_a);
                                Option_b.add(option_b);
                                Option_c.add(option_c);
                                Option_d.add(option_d);
                                Option_e.add(option_e);
                                Subject_name.add(subject_name);
                                Selected_option.add(selected_option);
                                Review_status.add(review_status);

                            }

                        } catch ( JSONException e ) {
                            e.printStackTrace ();
                            Intent in = new Intent(Exam_page.this, Network_Error.class);
                            startActivity(in);
                        }
                        catch(NullPointerException e){
                            e.printStackTrace();
                            Intent in = new Intent(Exam_page.this, Network_Error.class);
                            startActivity(in);
                        }
                        // A new adapter per load sizes its answer and review arrays to the new
                        // list length; replacing the adapter returns the pager to the first page,
                        // which is why flag and reload_position are needed to reopen another page.
                        mCustomPagerAdapter = new CustomPagerAdapter(getApplicationContext());
                        mViewPager.setAdapter(mCustomPagerAdapter);
                        // Keeps one page on each side alive, so instantiateItem runs for the
                        // neighbours of the visible page too.
                        mViewPager.setOffscreenPageLimit( 1 );
                        if(mViewPager.getCurrentItem() == 0){
                            previous.setColorNormal(Color.parseColor("#7fd1f7"));
                        }
                        // Restores the page recorded before leaving for another screen or before a
                        // removal, then clears flag so later loads start at page 0.
                        if (flag) {
                            mViewPager.setCurrentItem(reload_position);
                            flag = false;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse ( VolleyError error ) {
                System.out.println(  "RespoceError  "+error.toString ()   );
                pd.dismiss();
                Intent in = new Intent(Exam_page.this, Network_Error.class);
                startActivity(in);
            }
        }

                 );
        // Each attempt waits up to 30 s, with Volley's default retry count and backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance ().addToRequestQueue ( jsonObjReq, "jobj_req" );
    }
    /**
     * Same load and parse as Call_Exam, used after a review removal, but it shows no dialog of its
     * own and does not recolor the previous button. Instead it dismisses the field pd, which is
     * the dialog opened by the Call_Nextqustion that started the removal chain.
     */
    private void Reload_Exam() {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest ( Request.Method.POST,
                Exam_url, new JSONObject ( Examparams ),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse ( JSONObject response ) {
                        System.out.println(  "Responce " + response.toString ());
                        Question_ID.clear();
                        Question_Number.clear();
                        Question.clear();
                        Question_image.clear();
                        Option_a.clear();
                        Option_b.clear();
                        Option_c.clear();
                        Option_d.clear();
                        Option_e.clear();
                        Subject_name.clear();
                        Selected_option.clear();
                        Review_status.clear();
                        try {
                            JSONObject jsonResponse = new JSONObject ( String.valueOf( response ) );
                            JSONArray jsonMain = jsonResponse.getJSONArray( "Question" );
                            int lengthJsonArr = jsonMain.length();
                            for( int i=0; i < lengthJsonArr; i++) {
                                JSONObject jsonChild = jsonMain.getJSONObject( i );
                                String question_id = (jsonChild.getString( "id" ));
                                String question_number = (jsonChild.getString( "question_number" ));
                                String question = (jsonChild.getString( "question" ));
                                String question_image = (jsonChild.getString( "question_image" ));
                                String option_a = (jsonChild.getString( "option_a" ));
                                String option_b = (jsonChild.getString( "option_b" ));
                                String option_c = (jsonChild.getString( "option_c" ));
                                String option_d = (jsonChild.getString( "option_d" ));
                                String option_e = (jsonChild.getString( "option_e" ));
                                String subject_name = (jsonChild.getString( "subject_name" ));
                                String selected_option = (jsonChild.getString( "selected_option" ));
                                String review_status = (jsonChild.getString( "review_status" ));
                                Question_ID.add(question_id);
                                Question_Number.add(question_number);
                                Question.add(question);
                                Question_image.add(question_image);
                                Option_a.add(option_a);
                                Option_b.add(option_b);
                                Option_c.add(option_c);
                                Option_d.add(option_d);
                                Option_e.add(option_e);
                                Subject_name.add(subject_name);
                                Selected_option.add(selected_option);
                                Review_status.add(review_status);

                            }

                        } catch ( JSONException e ) {
                            e.printStackTrace ();
                            Intent in = new Intent(Exam_page.this, Network_Error.class);
                            startActivity(in);
                        }
                        catch(NullPointerException e){
                            e.printStackTrace();
                            Intent in = new Intent(Exam_page.this, Network_Error.class);
                            startActivity(in);
                        }
                        mCustomPagerAdapter = new CustomPagerAdapter(getApplicationContext());
                        mViewPager.setAdapter(mCustomPagerAdapter);
                        mViewPager.setOffscreenPageLimit( 1 );
                        if (flag) {
                            mViewPager.setCurrentItem(reload_position);
                            flag = false;
                        }
                        // Dismissed only on success; on an error response the dialog is left for
                        // the Network_Error screen to cover.
                        pd.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse ( VolleyError error ) {
                System.out.println(  "RespoceError  "+error.toString ()   );
                Intent in = new Intent(Exam_page.this, Network_Error.class);
                startActivity(in);
            }
        }

                 );
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance ().addToRequestQueue ( jsonObjReq, "jobj_req" );
    }

    /**
     * Builds one page per question from the activity's parallel lists. Answer_Select and
     * MarkReview_Select remember choices made in this session by page index, and they are sized
     * once from Question_ID when the adapter is created, so every reload discards them in favour
     * of the server's saved values.
     */
    class CustomPagerAdapter extends PagerAdapter {
    Context mContext;
    LayoutInflater mLayoutInflater;
    String[] Answer_Select =new String[Question_ID.size()];
    String[] MarkReview_Select =new String[Question_ID.size()];
    /**
     * This flag hides the activity's flag; it stays 0 until the first instantiateItem fills both
     * arrays with empty strings.
     */
    int flag =0;

    public CustomPagerAdapter( Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return Question_ID.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Inflates and fills one page. It also reassigns the activity's t_question, radioGroup,
     * Option1 to Option5 and checkBox fields, so those fields point at the most recently built
     * page, which with an offscreen limit of 1 need not be the visible one.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView =  mLayoutInflater.inflate(R.layout.pager_item, container, false);
        t_question   = (TextView) itemView.findViewById(R.id.textView15);
        t_questionNumber = (TextView) itemView.findViewById(R.id.textView13);
        radioGroup = (RadioGroup)itemView.findViewById(R.id.radiogroup);
        Option1 = (RadioButton)itemView.findViewById(R.id.radioButton);
        Option2 = (RadioButton)itemView.findViewById(R.id.radioButton2);
        Option3 = (RadioButton)itemView.findViewById(R.id.radioButton3);
        Option4 = (RadioButton)itemView.findViewById(R.id.radioButton4);
        Option5 = (RadioButton)itemView.findViewById(R.id.radioButton5);
        ImageView img = (ImageView)  itemView .findViewById(R.id.imageView3);
        checkBox = (CheckBox)itemView.findViewById(R.id.CheckBox);
        t_questionNumber.setText(Question_Number.get(position));
        t_question.setText(Question.get(position));
        // The arrays start with null entries; filling them once with empty strings lets the equals
        // checks below run without a null check.
        if(flag ==0){
            for(int i = 0;i<Question_ID.size();i++){
                Answer_Select[i]="";
                MarkReview_Select[i]="";
            }
            flag=1;
        }

        // Options B to E are hidden when their text is empty; option A is always shown.
        if(Option_b.get(position).equals(""))
        {
            Option2.setVisibility(View.GONE);
        }
        if(Option_c.get(position).equals(""))
        {
            Option3.setVisibility(View.GONE);
        }
        if(Option_d.get(position).equals(""))
        {
            Option4.setVisibility(View.GONE);
        }
        if(Option_e.get(position).equals(""))
        {
            Option5.setVisibility(View.GONE);
        }
        Option1.setText(Option_a.get(position));
        Option2.setText(Option_b.get(position));
        Option3.setText(Option_c.get(position));
        Option4.setText(Option_d.get(position));
        Option5.setText(Option_e.get(position));

        // The server's saved choice is applied first and the in-session choice from Answer_Select
        // second, so a letter picked during this session wins when the page is rebuilt.
        if (!Selected_option.get(position).equals("")) {
            if (Selected_option.get(position).equals("A")) {
                Option1.setChecked(true);
            } else if (Selected_option.get(position).equals("B")) {
                Option2.setChecked(true);
            } else if (Selected_option.get(position).equals("C")) {
                Option3.setChecked(true);
            } else if (Selected_option.get(position).equals("D")) {
                Option4.setChecked(true);
            } else if (Selected_option.get(position).equals("E")) {
                Option5.setChecked(true);
            }
        }
        try {
            // The try guards the index, since a position past the array length throws instead of
            // being skipped.
            if (!Answer_Select[position].equals("")) {
                if (Answer_Select[position].equals("A")) {
                    Option1.setChecked(true);
                } else if (Answer_Select[position].equals("B")) {
                    Option2.setChecked(true);
                } else if (Answer_Select[position].equals("C")) {
                    Option3.setChecked(true);
                } else if (Answer_Select[position].equals("D")) {
                    Option4.setChecked(true);
                } else if (Answer_Select[position].equals("E")) {
                    Option5.setChecked(true);
                }
            }
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace(); }
        System.out.println("yyyyyyyyyyyyy"+Answer_Select);
        // A server "true" ticks the box and an in-session "true" also ticks it; an in-session
        // "false" does not untick a server "true".
        if(Review_status.get(position).equals("true")){
            checkBox.setChecked(true);
        }
        else{
            checkBox.setChecked(false);
        }
        try {
        // Both restores run before the checkbox listener is attached below, so rebuilding a page
        // sends no review request.
        if(MarkReview_Select[position].equals("true")){
            checkBox.setChecked(true);
                }
        }
        catch (Exception e){e.printStackTrace(); }

        // A page without an image path hides the image view; Glide is still asked to load the base
        // address with the empty path.
        if(Question_image.get(position).equals("")){
            img.setVisibility(View.GONE);
        }

        Glide.with(mContext).load("https://examserver.example/"+Question_image.get(position)).into(img);
        // Attached after the saved choices are restored, so restoring them does not overwrite
        // selected_answer. The checked button's position among the group's children maps to a
        // letter, so the third child (index 2) gives "C". Any other index, including -1 when
        // nothing matches, clears the choice. The letter goes into both the shared selected_answer
        // and this page's slot.
        radioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        View radioButton = radioGroup.findViewById(i);
                        int index = radioGroup.indexOfChild(radioButton);
                        if(index ==0){
                            selected_answer="A";
                            Answer_Select[position] = "A";
                        }
                        else if(index ==1){
                            selected_answer="B";
                            Answer_Select[position] = "B";
                        }
                        else if(index ==2) {
                            selected_answer="C";
                            Answer_Select[position] = "C";
                        }
                        else if(index ==3) {
                            selected_answer="D";
                            Answer_Select[position] = "D";
                        }
                        else if(index ==4) {
                            selected_answer="E";
                            Answer_Select[position] = "E";
                        }
                        else{
                            selected_answer="";
                            Answer_Select[position] = "";
                        }
                    }
                }
        );
        // Tapping the image opens a full-size view with the relative image path.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in =new Intent(Exam_page.this,Full_Size_Image.class);
                in.putExtra("Image_url",Question_image.get(position));
                startActivity(in);
            }
        });
        // Ticking sends mark_for_review "1", and unticking sends "2" and clears mark_flag. Both
        // use value 2, so the server's "msg" is shown in a dialog. The question id comes from the
        // pager's current page rather than this page's position. Nextqustionparams is not cleared
        // here, but all nine keys are overwritten. selected_answer is cleared afterwards even when
        // offline.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    isNetworkConnected();
                    if(NETCONNECTION ==0) {
                        Intent in = new Intent(Exam_page.this, No_Internet_Connection.class);
                        startActivity(in);
                    }
                    else {
                        int postion_view = mViewPager.getCurrentItem();
                        Qustion_id = Question_ID.get(postion_view);
                        Nextqustionparams.put("enckey", "a21jb25saW5lZXhhbXN0YXJ0ZWQyMDE3");
                        Nextqustionparams.put("secrectkey", "a21jb25saW5lZXhhbXNlY3JldGRhdGEyMDE3");
                        Nextqustionparams.put("userId", User_ID);
                        Nextqustionparams.put("examId", exam_id);
                        Nextqustionparams.put("questionId", Qustion_id);
                        Nextqustionparams.put("answer", selected_answer);
                        Nextqustionparams.put("endexam", "");
                        Nextqustionparams.put("saveandexit", "");
                        Nextqustionparams.put("mark_for_review", "1");
                        MarkReview_Select[position] = "true";
                        Call_Nextqustion(2);
                    }
                    selected_answer="";
                }
                else if(!b){
                    isNetworkConnected();
                    if(NETCONNECTION ==0) {
                        Intent in = new Intent(Exam_page.this, No_Internet_Connection.class);
                        startActivity(in);
                    }
                    else {
                        mark_flag=0;
                        int postion_view = mViewPager.getCurrentItem();
                        Qustion_id = Question_ID.get(postion_view);
                        Nextqustionparams.put("enckey", "a21jb25saW5lZXhhbXN0YXJ0ZWQyMDE3");
                        Nextqustionparams.put("secrectkey", "a21jb25saW5lZXhhbXNlY3JldGRhdGEyMDE3");
                        Nextqustionparams.put("userId", User_ID);
                        Nextqustionparams.put("examId", exam_id);
                        Nextqustionparams.put("questionId", Qustion_id);
                        Nextqustionparams.put("answer", selected_answer);
                        Nextqustionparams.put("endexam", "");
                        Nextqustionparams.put("saveandexit", "");
                        Nextqustionparams.put("mark_for_review", "2");
                        MarkReview_Select[position] = "false";
                        Call_Nextqustion(2);
                    }
                    selected_answer="";
                }
            }
        });
        container.addView(itemView);
        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Page roots must be RelativeLayouts for this cast to succeed.
        container.removeView((RelativeLayout) object);
    }
}


    /**
     * Layout-bound click handler that closes the exam screen without sending anything.
     */
    public void Back(View v){
        finish();
    }

    /**
     * Posts Nextqustionparams to the answer-update endpoint behind a progress dialog stored in pd.
     * value picks the follow-up: 0 only saves, 2 shows the server's msg, 3 finishes the activity,
     * and 4 opens Perform_exam with the exam code and name and then finishes. The request keeps
     * Volley's default retry policy.
     */
    private void Call_Nextqustion(final int value) {
         pd = new ProgressDialog( this);
        pd.setMessage("Loading...");
        pd.setCancelable(true);
        pd.show();
        // log the request without the service keys
        Map<String, String> logParams = new HashMap<>(Nextqustionparams);
        logParams.remove("enckey");
        logParams.remove("secrectkey");
        System.out.println("json"+new JSONObject( logParams).toString());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest ( Request.Method.POST,
                update_answer, new JSONObject ( Nextqustionparams ),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse ( JSONObject response ) {
                        System.out.println(  "Responce " + response.toString ());
                        // For value 0 with mark_flag 1, the dialog stays open, flag is set so the
                        // reload restores reload_position, and the removal request starts;
                        // Reload_Exam later dismisses the dialog.
                        if(mark_flag ==1 && value == 0){
                            flag = true;
                            Call_Removequestion(Qustion_id);
                        }
                        else{
                            // Every other response closes the dialog here; value 0 needs nothing
                            // more.
                            pd.cancel();
                        try {
                            JSONObject jsonResponse = new JSONObject ( String.valueOf( response ) );
                            if(value ==2){
                                AlertDialog.Builder builder = new AlertDialog.Builder(Exam_page.this);
                                // The reply must contain "msg"; otherwise JSONException opens the
                                // Network_Error screen.
                                builder.setMessage(jsonResponse.getString("msg"))
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                final AlertDialog alert = builder.create();
                                alert.show();
                            }
                            else if(value ==3){
                                finish();
                            }
                            else if(value ==4){
                                Intent in = new Intent(Exam_page.this, Perform_exam.class);
                                in.putExtra("Exam_Code",exam_id);
                                in.putExtra("Exam_Name",exam_name);
                                startActivity(in);
                                finish();
                            }

                        } catch ( JSONException e ) {
                            e.printStackTrace ();
                            Intent in = new Intent(Exam_page.this, Network_Error.class);
                            startActivity(in);
                        }
                        catch(NullPointerException e){
                            e.printStackTrace();
                            Intent in = new Intent(Exam_page.this, Network_Error.class);
                            startActivity(in);
                        }}}
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse ( VolleyError error ) {
                System.out.println(  "ResponceError  "+error.toString ()   );
                pd.dismiss();
                Intent in = new Intent(Exam_page.this, Network_Error.class);
                startActivity(in);
            }
        }

                 );
        AppController.getInstance ().addToRequestQueue ( jsonObjReq, "jobj_req" );

    }

    /**
     * Sets NETCONNECTION to 0 when the connectivity service reports no active network and to 1
     * otherwise; the method returns true either way, so callers must read NETCONNECTION.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            NETCONNECTION = 0;
        } else
            NETCONNECTION = 1;
        return true;
    }

    /**
     * Applies a one-shot result that another screen left in AppController. "0123" triggers a full
     * reload. Any other data value is taken as a question number and looked up in Question_Number
     * to find its page, and getData2 then selects reload, jump, or jump plus mark_flag. The data
     * is set to null afterwards so the result is applied only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppController g = AppController.getInstance();
        if( (g.getData() != null)) {
            if(g.getData().equals("0123")){
              Call_Exam();
            }
            else{
                try {
                    // indexOf gives -1 for an unknown number; any exception from these branches,
                    // for example a null getData2, is swallowed and the data is still cleared.
                    int view_pager = Question_Number.indexOf(g.getData());
                    if (g.getData2().equals("0122")) {
                        // The reload moves to this page only if flag was already set by the button
                        // that opened the other screen.
                        reload_position = view_pager;
                        Call_Exam();
                        mark_flag = 1;
                    } else if (g.getData2().equals("0121")) {
                        mViewPager.setCurrentItem(view_pager);
                    } else if (g.getData2().equals("0133")) {
                        mark_flag = 1;
                        mViewPager.setCurrentItem(view_pager);
                    } else {
                        mViewPager.setCurrentItem(view_pager);
                        start_activity = 0;
                    }
                }catch (Exception e) {
                }
            }
            g.setData(null);
        }
    }

    /**
     * Fetches the remaining exam time and starts a countdown that ticks every 500 ms and submits
     * the exam when it ends. The "time-left" value is parsed as a double and used directly as
     * milliseconds; zero hides the timer and starts no countdown.
     */
    private void Timer() {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest ( Request.Method.POST,
                timer_url, new JSONObject ( Timerparams ),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse ( JSONObject response ) {
                        System.out.println(  "Responce Timer---->" + response);
                        try {
                            JSONObject jsonResponse = new JSONObject ( String.valueOf( response ) );
                            String start_time = jsonResponse.getString( "time-left" );
                            if(Double.parseDouble(start_time) ==0) {
                                timer.setVisibility(View.INVISIBLE);
                            }
                            else{
                                timer.setVisibility(View.VISIBLE);
                                // The fractional part is dropped by the cast, so "5400000.9"
                                // counts down from 5 400 000 ms.
                                countDownTimer = new CountDownTimer((long) Double.parseDouble(start_time), 500) {
                                    public void onTick(long millisUntilFinished) {
                                        // blink during the last 30 seconds
                                        if (millisUntilFinished < timeBlinkInMilliseconds) {
                                            timer.setTextAppearance(getApplicationContext(), R.style.blinkText);
                                            if (blink) {
                                                timer.setVisibility(View.VISIBLE);
                                            } else {
                                                timer.setVisibility(View.INVISIBLE);
                                            }
                                            blink = !blink;
                                        }
                                        // Each unit subtracts the larger unit already shown; 3 725
                                        // 000 ms gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720
                                        // = 5 seconds, shown as "01:02:05".
                                        String hms = String.format("%02d:%02d:%02d" ,

                                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                                        timer.setText(hms);
                                    }

                                    // At zero the current page's pending answer is sent with
                                    // endexam "1" and value 4, without a network check, so the
                                    // response opens Perform_exam and finishes this activity.
                                    public void onFinish() {
                                        timer.setText("TIME'S UP!!");
                                        Nextqustionparams.clear();
                                        int postion_view = mViewPager.getCurrentItem();
                                        Qustion_id = Question_ID.get(postion_view);
                                        Nextqustionparams.put("enckey", "a21jb25saW5lZXhhbXN0YXJ0ZWQyMDE3");
                                        Nextqustionparams.put("secrectkey", "a21jb25saW5lZXhhbXNlY3JldGRhdGEyMDE3");
                                        Nextqustionparams.put("userId", User_ID);
                                        Nextqustionparams.put("examId", exam_id);
                                        Nextqustionparams.put("questionId", Qustion_id);
                                        Nextqustionparams.put("answer", selected_answer);
                                        Nextqustionparams.put("saveandexit", "");
                                        Nextqustionparams.put("mark_for_review", "");
                                        Nextqustionparams.put("endexam", "1");
                                        Call_Nextqustion(4);
                                    }
                                }.start();
                            }
                        } catch ( JSONException e ) {
                            e.printStackTrace ();
                        }
                        catch(NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse ( VolleyError error ) {
                System.out.println(  "ResponceError  "+error.toString ()   );
                Intent in = new Intent(Exam_page.this, Network_Error.class);
                startActivity(in);
            }
        }
        );
        AppController.getInstance ().addToRequestQueue ( jsonObjReq, "jobj_req" );
    }

    /**
     * Back closes the exam screen without sending the pending answer.
     */
    @Override
    public void onBackPressed () {
        finish();
    }

    /**
     * Cancelling the countdown here stops its onFinish from sending the end-exam request after
     * this activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
