package wst.com.kmc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Opened instead of a request when there is no active network. Back returns to the screen that
 * opened it.
 */
public class No_Internet_Connection extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connection_message);
	}

	public void Back(View v) {
		// Closes only this screen and shows the one beneath it again. No request is retried.
		finish();
	}
}
