/*
 * Dialog button listener that keeps a reference to the fragment but does nothing when clicked.
 */
package com.bratelin.fragments;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final AppListFragment fragment;

    CancelClickListener(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
