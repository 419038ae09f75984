package wst.com.kmc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import examserver.ExamServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app from its start, Perform_exam, against the stand-in server in stubs/. */
class AppRun {

	/** Starts the stand-in and stores the member's id where the sign-in keeps it. */
	static void signIn(String userId) throws Exception {
		ExamServer.start();
		// The file name "mp" and the key "User_Id" must match where the app reads the member's id.
		// commit writes at once, so the id is stored before launch.
		RuntimeEnvironment.getApplication().getSharedPreferences("mp", 0).edit().putString("User_Id", userId).commit();
	}

	/** The launcher, given the stand-in's exam as its extras. */
	static ActivityController<Perform_exam> launch() {
		Intent in = new Intent().putExtra("Exam_Code", ExamServer.EXAM_CODE).putExtra("Exam_Name", ExamServer.EXAM_NAME);
		// setup runs create, start and resume, so the launcher's buttons can be clicked straight
		// away.
		return Robolectric.buildActivity(Perform_exam.class, in).setup();
	}

	/** Signs in, presses Start on the launcher and waits until the exam page shows question 1. */
	static ActivityController<Exam_page> startExam(String userId) throws Exception {
		signIn(userId);
		Perform_exam start = launch().get();
		start.findViewById(R.id.start).performClick();
		ActivityController<Exam_page> exam = open(Exam_page.class, start);
		// Waits until the reply to the questions request has been laid out, not just until the
		// activity exists.
		waitFor(() -> page(exam.get()) != null);
		return exam;
	}

	/** Opens the activity that from started last, as the system would. */
	static <T extends Activity> ActivityController<T> open(Class<T> type, Activity from) {
		// getNextStartedActivity takes the recorded intent off the list, so each started screen
		// can be opened only once.
		Intent in = shadowOf(from).getNextStartedActivity();
		assertTrue(in + " is not " + type, in != null && in.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, in).setup();
	}

	/** The pager's view of the current question, or null while it is not laid out. */
	static View page(Exam_page exam) {
		// Returns null before the adapter is set or while no questions have arrived.
		if (exam.mViewPager.getAdapter() == null || exam.Question_Number.isEmpty()) {
			return null;
		}
		String number = exam.Question_Number.get(exam.mViewPager.getCurrentItem());
		for (int i = 0; i < exam.mViewPager.getChildCount(); i++) {
			View child = exam.mViewPager.getChildAt(i);
			// The pager also holds neighbouring pages as children, so the current one is found by
			// its shown question number rather than by index.
			if (((TextView) child.findViewById(R.id.textView13)).getText().toString().equals(number)) {
				return child;
			}
		}
		return null;
	}

	/** The latest dialog once it shows and holds the message text, after replies have come. */
	static AlertDialog dialog(String text) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog's button and runs what it posts. */
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, while the stand-in's replies come in; bounded. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs at most 250 rounds of 10 ms looper time plus 20 ms sleep, about 7.5 s. This leaves
		// time for Volley's threads to deliver replies.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(20);
		}
		// Fails the test if the condition never held within the bound.
		assertTrue("timed out", done.getAsBoolean());
	}
}
