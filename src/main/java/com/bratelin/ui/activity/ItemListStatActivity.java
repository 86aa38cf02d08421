/*
 * Shows the statistics dialog layout with its title and insets the exit area from the left by a
 * fraction of the screen width. Header and exit clicks arrive at onClick, which does nothing, and
 * list item clicks are ignored too, so no tap closes the screen.
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bratelin.R;

public class ItemListStatActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stat_dialog);
		((TextView) findViewById(R.id.dialog_header_title))
				.setText(R.string.title_activity_stat);
		
		initExitLayout();
	}

	private void initExitLayout() {
		
		findViewById(R.id.dialog_header).setOnClickListener(this);
		View exitView = findViewById(R.id.exit_layout);
		// Unlike the sort screen there is no top status bar padding, since this screen does not
		// set a translucent status bar.
		exitView.setPadding(getLeftPadding(), 0, 0, 0);
		exitView.setOnClickListener(this);
	}

	private int getLeftPadding() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Long width = Long.valueOf(dm.widthPixels);
		return (int) (width / 4.5);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		// NO OP
	}

}
