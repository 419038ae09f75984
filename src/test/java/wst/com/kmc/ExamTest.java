/*
 * Robolectric tests that drive Exam_page from Perform_exam's Start against ExamServer. Each test
 * uses its own member ids, so the server's shared answers, marked and ended collections, keyed by
 * member id first, do not mix between tests. They cover what the first page shows, saving answers
 * and moving the pager, the save-and-exit and end-exam dialogs, and the timer running out. Waits
 * go through AppRun.waitFor, which idles the main looper until the server's replies have been
 * handled.
 */
package wst.com.kmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import examserver.ExamServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The exam jobs, each from the launcher's Start, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {

	/**
	 * Fill colours of the previous and next buttons: PALE when the button sits at that end of the
	 * pager, NORMAL otherwise.
	 */
	static final int PALE = Color.parseColor("#7fd1f7"), NORMAL = Color.parseColor("#00aeff");

	static boolean checked(View page, int id) {
		return ((CompoundButton) page.findViewById(id)).isChecked();
	}

	/** The member's exam has ended at the stand-in and the launcher opened with the same exam. */
	static void assertEnded(Exam_page exam, String userId) throws Exception {
		// Both conditions are needed. The server records the end only from a request, and
		// isFinishing shows the page has closed. The launcher it opens must then carry the same
		// exam code and name.
		AppRun.waitFor(() -> ExamServer.ended.contains(userId + "/" + ExamServer.EXAM_CODE) && exam.isFinishing());
		Perform_exam start = AppRun.open(Perform_exam.class, exam).get();
		assertEquals(ExamServer.EXAM_CODE, start.exam_code);
		assertEquals(ExamServer.EXAM_NAME, start.exam_name);
	}

	@Test
	public void opensWithTheQuestionsSavedAnswerReviewMarkAndTimer() throws Exception {
		// The answer and the mark are stored before the start, so the first page must show them: B
		// checks radioButton2, and the mark checks the box.
		ExamServer.answers.put("5/11", "B");
		ExamServer.marked.add("5/11");
		Exam_page exam = AppRun.startExam("5").get();
		View page = AppRun.page(exam);
		assertEquals("1", ((TextView) page.findViewById(R.id.textView13)).getText().toString());
		assertEquals("Which is the longest bone of the body?", ((TextView) page.findViewById(R.id.textView15)).getText().toString());
		assertEquals("Fibula", ((TextView) page.findViewById(R.id.radioButton4)).getText().toString());
		// Question 1 has four options and no image: the fourth option is visible, while the fifth
		// option and the image are hidden.
		assertEquals(View.VISIBLE, page.findViewById(R.id.radioButton4).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.radioButton5).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.imageView3).getVisibility());
		assertTrue(checked(page, R.id.radioButton2) && checked(page, R.id.CheckBox));
		// Less than an hour remains, so the text matches 00:MM:SS.
		assertTrue(exam.timer.getText().toString().matches("00:[0-5]\\d:\\d\\d"));
		assertEquals(View.VISIBLE, exam.timer.getVisibility());
	}

	@Test
	public void anAnswerIsSavedOnNextAndThePagerMovesBothWays() throws Exception {
		Exam_page exam = AppRun.startExam("6").get();
		assertEquals(PALE, exam.previous.getColorNormal());
		AppRun.page(exam).findViewById(R.id.radioButton3).performClick();
		// next saves the checked option before moving. C comes from radioButton3, the third
		// option.
		exam.next(null);
		AppRun.waitFor(() -> "C".equals(ExamServer.answers.get("6/11")));
		assertEquals(1, exam.mViewPager.getCurrentItem());
		assertEquals(NORMAL, exam.previous.getColorNormal());
		exam.next(null);
		// Two more steps reach index 3, where next turns pale, so index 3 is the last page.
		exam.next(null);
		assertEquals(3, exam.mViewPager.getCurrentItem());
		assertEquals(PALE, exam.next.getColorNormal());
		exam.previous(null);
		assertEquals(2, exam.mViewPager.getCurrentItem());
		assertEquals(NORMAL, exam.next.getColorNormal());

		// Starting the same member's exam again loads the saved C from the server.
		assertTrue(checked(AppRun.page(AppRun.startExam("6").get()), R.id.radioButton3));
	}

	@Test
	public void saveAndExitSavesTheAnswerAndClosesOnlyOnOk() throws Exception {
		ActivityController<Exam_page> controller = AppRun.startExam("7");
		Exam_page exam = controller.get();
		AppRun.page(exam).findViewById(R.id.radioButton).performClick();
		exam.saveAndExitButton.performClick();
		// Cancel must leave the page open. Only OK saves the answer and finishes.
		AppRun.click(AppRun.dialog("save and exit"), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(exam.isFinishing());

		exam.saveAndExitButton.performClick();
		AppRun.click(AppRun.dialog("save and exit"), DialogInterface.BUTTON_POSITIVE);
		AppRun.waitFor(exam::isFinishing);
		assertEquals("A", ExamServer.answers.get("7/11"));

		// After the page is destroyed, an hour on the looper must not show the times-up text.
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		assertNotEquals("TIME'S UP!!", exam.timer.getText().toString());
	}

	@Test
	public void endExamConfirmsOrWarnsOfMarkedQuestions() throws Exception {
		Exam_page exam = AppRun.startExam("8").get();
		exam.endExamButton.performClick();
		AppRun.click(AppRun.dialog("Are you sure you want to end this exam?"), DialogInterface.BUTTON_POSITIVE);
		assertEnded(exam, "8");

		// With one question marked, end exam warns with the count instead of asking to confirm.
		// The negative button still ends the exam.
		ExamServer.marked.add("9/13");
		Exam_page marked = AppRun.startExam("9").get();
		marked.endExamButton.performClick();
		AppRun.click(AppRun.dialog("You have 1 questions marked for review."), DialogInterface.BUTTON_NEGATIVE);
		assertEnded(marked, "9");

		ExamServer.marked.add("15/13");
		// The same warning must appear after a jump from the marked list.
		Exam_page viewed = ReviewTest.viewFirstMarked("15").get();
		viewed.endExamButton.performClick();
		AppRun.click(AppRun.dialog("You have 1 questions marked for review."), DialogInterface.BUTTON_NEGATIVE);
		assertEnded(viewed, "15");
	}

	@Test
	public void timesUpEndsTheExam() throws Exception {
		Exam_page exam = AppRun.startExam("10").get();
		// Idling the looper for an hour runs the countdown out, which shows TIME'S UP!! and ends
		// the exam.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		assertEquals("TIME'S UP!!", exam.timer.getText().toString());
		assertEnded(exam, "10");
	}
}
