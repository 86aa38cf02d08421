/*
 * Dialog button listener whose click does nothing, so pressing the button only closes the dialog.
 */
package com.bratelin.ui.activity;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	CancelClickListener(){
		
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
