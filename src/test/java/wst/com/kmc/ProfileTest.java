/*
 * Robolectric tests that open Profile from Perform_exam's Profile button for a signed-in member.
 * They check loading the member, saving name and email, changing the password, and the failure for
 * an unknown member. openProfile returns once the email field is filled from the reply or Profile
 * has started another screen, so the error case returns too.
 */
package wst.com.kmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import examserver.ExamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Profile jobs, from the launcher's Profile button, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	static Profile openProfile(String userId) throws Exception {
		AppRun.signIn(userId);
		Perform_exam start = AppRun.launch().get();
		start.findViewById(R.id.profile).performClick();
		Profile profile = AppRun.open(Profile.class, start).get();
		AppRun.waitFor(() -> profile.et_email.length() > 0 || shadowOf(profile).peekNextStartedActivity() != null);
		return profile;
	}

	static String title(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	@Test
	public void loadsTheStoredMember() throws Exception {
		Profile profile = openProfile("2");
		assertEquals("Member", profile.et_name.getText().toString());
		assertEquals("No2", profile.et_lastname.getText().toString());
		assertEquals("member2@example.com", profile.et_email.getText().toString());
	}

	@Test
	public void savesNameAndEmailAndRefusesABadEmail() throws Exception {
		Profile profile = openProfile("3");
		profile.et_name.setText("Asha");
		// An address with no dot after the @ is refused before any request: the email error is
		// set, the name has no error, and no progress dialog is showing.
		profile.et_email.setText("asha@example");
		profile.Profile_1(null);
		assertEquals("Please enter your valid email id", String.valueOf(profile.til_email.getError()));
		assertNull(profile.til_name.getError());
		assertFalse("a request was sent", ShadowDialog.getLatestDialog().isShowing());

		// Mixed case, dots, a hyphen and a digit in the domain are accepted. The server keeps the
		// address exactly as typed, case included.
		profile.et_email.setText("Asha.K@Mail.kmc-2.Example.org");
		profile.Profile_1(null);
		assertNull(profile.til_email.getError());
		assertEquals("Profile Updated", title(AppRun.dialog("Profile updated")));
		assertEquals("Asha.K@Mail.kmc-2.Example.org", ExamServer.members.get("3")[2]);
		// Reopening the screen loads the saved name back from the server.
		assertEquals("Asha", openProfile("3").et_name.getText().toString());
	}

	@Test
	public void changesThePasswordOnlyWithTheRightOneAndMatchingFields() throws Exception {
		Profile profile = openProfile("4");
		profile.et_oldpasw.setText("wrong");
		profile.et_pasw.setText("new-secret");
		// New passwords that differ only in case count as a mismatch, caught before any request is
		// sent.
		profile.et_confirmpsw.setText("new-secreT");
		profile.Profile_2(null);
		assertEquals("Passowrd mismatch", String.valueOf(profile.til_con_psw.getError()));

		profile.et_confirmpsw.setText("new-secret");
		profile.Profile_2(null);
		// With matching new passwords but a wrong old one, the server refuses the change. The
		// stored password stays "secret", and the fields keep their text after OK.
		AlertDialog failed = AppRun.dialog("wrong");
		assertEquals("Password Update failed", title(failed));
		AppRun.click(failed, DialogInterface.BUTTON_POSITIVE);
		assertEquals("wrong", profile.et_oldpasw.getText().toString());
		assertEquals("secret", ExamServer.members.get("4")[3]);

		profile.et_oldpasw.setText("secret");
		profile.Profile_2(null);
		AlertDialog updated = AppRun.dialog("Password changed");
		assertEquals("Password Updated", title(updated));
		assertEquals("new-secret", ExamServer.members.get("4")[3]);
		AppRun.click(updated, DialogInterface.BUTTON_POSITIVE);
		// After a successful change and OK, all three password fields are empty. Joining their
		// text checks all three in one assert.
		assertEquals("", profile.et_oldpasw.getText().toString() + profile.et_pasw.getText() + profile.et_confirmpsw.getText());
	}

	@Test
	public void anUnknownMemberOpensNetworkError() throws Exception {
		// Member 999 is unknown to the server, so loading fails and Profile opens Network_Error.
		AppRun.open(Network_Error.class, openProfile("999"));
	}
}
