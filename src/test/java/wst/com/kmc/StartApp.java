package wst.com.kmc;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app against the stand-in server and prints what the exam page shows. Not a test:
 * run it with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Uses member 1. Only visible views are printed, so options a question does not use are
		// left out.
		Exam_page exam = AppRun.startExam("1").get();
		View page = AppRun.page(exam);
		StringBuilder screen = new StringBuilder("\n== " + exam.exam_name + "   timer " + exam.timer.getText() + "\n");
		// The question number, the question text and up to five options.
		for (int id : new int[] {R.id.textView13, R.id.textView15, R.id.radioButton, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4, R.id.radioButton5}) {
			TextView view = (TextView) page.findViewById(id);
			if (view.getVisibility() == View.VISIBLE) {
				screen.append("   ").append(view.getText()).append('\n');
			}
		}
		System.out.println(screen);
	}
}
