/*
 * Screen for creating a sub-department that shows its layout under a titled toolbar; the static
 * start method launches it from any Context.
 */
package com.bratelin.company.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;

public class CreateSubDepartmentActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_create_sub_department;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBarWithTitle(R.string.activity_title_create_sub_department);

        initView();
    }

    private void initView() {
    }

    public static void start(Context context) {
        // The Intent carries no extras, so this screen gets no data from its caller.
        Intent starter = new Intent(context, CreateSubDepartmentActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onClick(View view) {
    }
}
