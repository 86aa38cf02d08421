/*
 * Collects feedback text and an email address and submits them to the server. The email field is
 * prefilled from the current user when one is known. The submit menu action checks both trimmed
 * fields and shows a progress dialog before sending. Both callbacks close that dialog: success
 * shows a toast and closes the screen, while an error shows the server message and keeps the form.
 */
package com.bratelin.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.view.DialogShow;
import com.bratelin.view.HBToast;

public class SuggestActivity extends BaseActivity {
    private EditText mSuggestContentEditText;
    private EditText mSuggestEmailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSuggestContentEditText = (EditText) findViewById(R.id.suggest_content);
        mSuggestEmailEditText = (EditText) findViewById(R.id.suggest_email);
        // 从本地获取邮箱
        String email = ContactsManager2.getInstance().getUser().getEmail();
        if (!TextUtils.isEmpty(email)) {
            mSuggestEmailEditText.setText(email);
        }

        initToolBarWithTitle(R.string.suggest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_suggest, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The submit action is always reported as handled, whether validation passes or the
        // request fails.
        boolean result = true;
        if (item.getItemId() == R.id.action_submit) {
            // Input is trimmed, so text made only of spaces counts as empty.
            String suggestContent = mSuggestContentEditText.getText().toString().trim();
            String email = mSuggestEmailEditText.getText().toString().trim();

            // If either field is empty, only a hint toast is shown and no request is sent.
            if (TextUtils.isEmpty(suggestContent) || TextUtils.isEmpty(email)) {
                HBToast.showToast(getString(R.string.suggest_wording));
            } else {
                // The dialog opens before the request, and each callback closes it, so it cannot
                // be left on screen after a response.
                showDiaLog();
                Bratelin.feedbackHelper.create(suggestContent, email, new NetDataLoaderCallback<Object>() {

                    @Override
                    public void onLoadDataFinished(Object object) {
                        closeDiaLog();
                        HBToast.showToast(getString(R.string.submit_success));
                        // The screen closes only on success; on error the typed text stays so the
                        // user can submit again.
                        finish();
                    }

                }, new ErrorListener() {

                    @Override
                    public void onErrorOccured(HBException error) {
                        closeDiaLog();
                        // TextUtils.isEmpty also covers a null message, so an error without text
                        // falls back to the generic string.
                        if (TextUtils.isEmpty(error.getMessage())) {
                            HBToast.showToast(getString(R.string.submit_error));
                        } else {
                            HBToast.showToast(error.getMessage());
                        }
                    }
                });
            }
        } else {
            // Other menu items, such as toolbar navigation, are passed to the superclass.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void showDiaLog() {
        DialogShow.showRoundProcessDialog(this, getString(R.string.submit_loading));
    }

    private void closeDiaLog() {
        DialogShow.closeDialog();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_suggest;
    }

}
