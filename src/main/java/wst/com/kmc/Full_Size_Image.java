package wst.com.kmc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows a question's image at full size. "Image_url" is the path relative to the exam server,
 * as Exam_page loads it.
 */
public class Full_Size_Image extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_size_image);
		ImageView img = (ImageView) findViewById(R.id.full_image);
		// The extra is appended to the server's base address. For example, "question.png" loads
		// from the server root.
		Glide.with(this).load("https://examserver.example/" + getIntent().getStringExtra("Image_url")).into(img);
	}
}
