/*
 * Robolectric tests for review marks set from the exam page's checkbox, for the Question_List and
 * Marked_Question_List screens, and for the full-size image. back stands for returning from a
 * list: it pauses and resumes Exam_page, so onResume reads the AppController strings the list
 * left. viewFirstMarked, also used by ExamTest, reaches a member's first marked question by the
 * same taps a user would make.
 */
package wst.com.kmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import examserver.ExamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Review marks, the two list screens and the full-size image, from the exam page. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

	/** The list's row at position, once the reply has filled it. */
	static View row(RecyclerView list, int position) throws Exception {
		// The adapter is set only when the reply arrives, so row waits for it. It then measures
		// the list and lays it out in a 1000 by 2000 area, so the row has a view holder to find.
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Returns from a finished list screen to the exam page, as the system would. */
	static void back(ActivityController<?> list, ActivityController<Exam_page> exam) {
		// The list must have closed itself before the exam page resumes underneath it.
		assertTrue(list.get().isFinishing());
		exam.pause().resume();
	}

	/** Starts the member's exam and opens its first marked question from the marked list. */
	static ActivityController<Exam_page> viewFirstMarked(String userId) throws Exception {
		ActivityController<Exam_page> exam = AppRun.startExam(userId);
		exam.get().markedQuestionsButton.performClick();
		ActivityController<Marked_Question_List> list = AppRun.open(Marked_Question_List.class, exam.get());
		row(list.get().question_list, 0).findViewById(R.id.button8).performClick();
		back(list, exam);
		// mark_flag 1 is the state expected after a jump from the marked list, and the page must
		// be laid out again.
		AppRun.waitFor(() -> exam.get().mark_flag == 1 && AppRun.page(exam.get()) != null);
		return exam;
	}

	@Test
	public void theReviewCheckboxMarksAndUnmarks() throws Exception {
		Exam_page exam = AppRun.startExam("11").get();
		View box = AppRun.page(exam).findViewById(R.id.CheckBox);
		// Each tap toggles the mark on the server and shows a dialog naming the change.
		box.performClick();
		AppRun.click(AppRun.dialog("Question marked for review"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(ExamServer.marked.contains("11/11"));
		box.performClick();
		AppRun.dialog("Question removed from review");
		assertFalse(ExamServer.marked.contains("11/11"));

		ExamServer.marked.add("16/12");
		Exam_page viewed = viewFirstMarked("16").get();
		// After a marked-list jump, marking another question (index 2, key 16/13) must still reach
		// the server.
		viewed.mViewPager.setCurrentItem(2);
		AppRun.page(viewed).findViewById(R.id.CheckBox).performClick();
		AppRun.dialog("Question marked for review");
		assertTrue(ExamServer.marked.contains("16/13"));
	}

	@Test
	public void questionListJumpsToTheViewedQuestionAndBackDoesNot() throws Exception {
		ActivityController<Exam_page> exam = AppRun.startExam("12");
		exam.get().questionListButton.performClick();
		ActivityController<Question_List> list = AppRun.open(Question_List.class, exam.get());
		View third = row(list.get().question_list, 2);
		assertEquals("How many pairs of cranial nerves are there?", text(third, R.id.textView17));
		// Question_List rows hide Remove, unlike marked-list rows.
		assertEquals(View.GONE, third.findViewById(R.id.button13).getVisibility());
		third.findViewById(R.id.button8).performClick();
		back(list, exam);
		assertEquals("3", text(AppRun.page(exam.get()), R.id.textView13));
		exam.get().previous(null);
		// A second resume with no list in between must leave the pager at index 1, where previous
		// put it, so the jump is not repeated.
		exam.pause().resume();
		assertEquals(1, exam.get().mViewPager.getCurrentItem());

		exam.get().questionListButton.performClick();
		list = AppRun.open(Question_List.class, exam.get());
		// Back on Question_List must not move the pager.
		list.get().Back(null);
		back(list, exam);
		assertEquals(1, exam.get().mViewPager.getCurrentItem());
	}

	@Test
	public void markedQuestionsAreViewedAnsweredAndRemoved() throws Exception {
		ExamServer.marked.add("13/12");
		ExamServer.marked.add("13/14");
		ActivityController<Exam_page> exam = AppRun.startExam("13");
		exam.get().endExamButton.performClick();
		// The neutral button of the end-exam warning opens the marked list instead of ending the
		// exam.
		AppRun.click(AppRun.dialog("You have 2 questions marked"), DialogInterface.BUTTON_NEUTRAL);
		ActivityController<Marked_Question_List> list = AppRun.open(Marked_Question_List.class, exam.get());
		// Rows follow the server's order: question ids 12 and 14 appear as numbers 2 and 4.
		assertEquals("4", text(row(list.get().question_list, 1), R.id.textView16));
		assertEquals(2, list.get().question_list.getAdapter().getItemCount());
		View first = row(list.get().question_list, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.button13).getVisibility());

		first.findViewById(R.id.button8).performClick();
		back(list, exam);
		AppRun.waitFor(() -> exam.get().mViewPager.getCurrentItem() == 1 && AppRun.page(exam.get()) != null);
		assertEquals("2", text(AppRun.page(exam.get()), R.id.textView13));
		AppRun.page(exam.get()).findViewById(R.id.radioButton4).performClick();
		exam.get().next(null);
		// Answering a marked question and pressing next saves D and also unmarks it on the server,
		// after which mark_flag is back to 0.
		AppRun.waitFor(() -> !ExamServer.marked.contains("13/12") && exam.get().mark_flag == 0);
		assertEquals("D", ExamServer.answers.get("13/12"));

		exam.get().markedQuestionsButton.performClick();
		list = AppRun.open(Marked_Question_List.class, exam.get());
		// Removing the last marked row empties the list and unmarks the question on the server.
		// Back then makes Exam_page reload, after which no question's review status is "true".
		row(list.get().question_list, 0).findViewById(R.id.button13).performClick();
		Marked_Question_List marked = list.get();
		AppRun.waitFor(() -> marked.question_list.getAdapter().getItemCount() == 0);
		assertFalse(ExamServer.marked.contains("13/14"));
		marked.Back(null);
		back(list, exam);
		AppRun.waitFor(() -> !exam.get().Review_status.contains("true"));
	}

	@Test
	public void tappingTheImageOpensItFullSize() throws Exception {
		Exam_page exam = AppRun.startExam("14").get();
		// Question 2 has an image. Tapping it passes the image's relative path to Full_Size_Image,
		// which must load a drawable.
		exam.next(null);
		View image = AppRun.page(exam).findViewById(R.id.imageView3);
		assertEquals(View.VISIBLE, image.getVisibility());
		image.performClick();
		Full_Size_Image full = AppRun.open(Full_Size_Image.class, exam).get();
		assertEquals("question.png", full.getIntent().getStringExtra("Image_url"));
		ImageView view = (ImageView) full.findViewById(R.id.full_image);
		AppRun.waitFor(() -> view.getDrawable() != null);
		assertNotNull(view.getDrawable());
	}
}
