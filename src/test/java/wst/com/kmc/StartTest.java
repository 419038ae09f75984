/*
 * Robolectric tests of the launcher, Perform_exam: its shown exam name must match the ExamServer
 * constants, and its start button must send Exam_page an intent carrying that exam's code and
 * name. A second test signs in, clears the active network, builds Profile, then passes it to
 * AppRun.open with No_Internet_Connection.
 */
package wst.com.kmc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import examserver.ExamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsTheExamAndStartsItOrOpensProfile() throws Exception {
		Perform_exam start = AppRun.launch().get();
		assertEquals(ExamServer.EXAM_NAME, ((TextView) start.findViewById(R.id.exam_name)).getText().toString());

		start.findViewById(R.id.start).performClick();
		// Robolectric records started activities instead of launching them, and this call takes
		// the one the click queued, or null if there is none.
		Intent exam = shadowOf(start).getNextStartedActivity();
		assertEquals(Exam_page.class.getName(), exam.getComponent().getClassName());
		assertEquals(ExamServer.EXAM_CODE, exam.getStringExtra("Exam_Code"));
		assertEquals(ExamServer.EXAM_NAME, exam.getStringExtra("Exam_Name"));

		start.findViewById(R.id.profile).performClick();
		AppRun.open(Profile.class, start);
	}

	@Test
	public void withNoActiveNetworkProfileOpensNoInternetConnection() throws Exception {
		AppRun.signIn("1");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// This makes getActiveNetworkInfo return null. It has to be set before setup() runs
		// Profile's lifecycle.
		shadowOf(cm).setActiveNetworkInfo(null);
		Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
		AppRun.open(No_Internet_Connection.class, profile);
	}
}
