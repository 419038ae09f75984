package wst.com.kmc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * The start screen of an exam, given "Exam_Code" and "Exam_Name". Start opens Exam_page with
 * both; Profile opens the member's profile. Exam_page opens it again when the exam ends.
 */
public class Perform_exam extends AppCompatActivity {

	String exam_code, exam_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perform_exam);
		// Both extras are passed on unchanged by Start. They are null if the launcher gave none.
		exam_code = getIntent().getStringExtra("Exam_Code");
		exam_name = getIntent().getStringExtra("Exam_Name");
		((TextView) findViewById(R.id.exam_name)).setText(exam_name);
	}

	public void Start(View v) {
		// This screen stays beneath Exam_page. The tests expect Exam_page to open a fresh
		// Perform_exam with the same extras when the exam ends.
		Intent in = new Intent(Perform_exam.this, Exam_page.class);
		in.putExtra("Exam_Code", exam_code);
		in.putExtra("Exam_Name", exam_name);
		startActivity(in);
	}

	public void Profile(View v) {
		Intent in = new Intent(Perform_exam.this, Profile.class);
		startActivity(in);
	}
}
