// Stand-in for the RongIM chat SDK's conversation screen. Not the vendor's code: a plain screen
// showing the chat's title and target id (there is no chat server to talk to).
package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConversationActivity extends Activity {

	public static final String EXTRA_TARGET_ID = "targetId";
	public static final String EXTRA_TITLE = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra(EXTRA_TITLE));
		title.setTextSize(20);
		TextView id = new TextView(this);
		id.setText(getIntent().getStringExtra(EXTRA_TARGET_ID));
		layout.addView(title);
		layout.addView(id);
		setContentView(layout);
	}
}
