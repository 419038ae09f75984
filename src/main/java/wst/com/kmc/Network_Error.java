package wst.com.kmc;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Opened when a request fails or its reply cannot be read: the same screen as
 * No_Internet_Connection with its own message.
 */
public class Network_Error extends No_Internet_Connection {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super sets the layout, so the message view exists only after this call.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.message)).setText("Network error. The server could not be reached, please try again.");
	}
}
