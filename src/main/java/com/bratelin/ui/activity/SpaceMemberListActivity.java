/*
 * Shows a space's members through the SpaceMemberListFragment declared in the layout. It passes
 * the fragment the space id and whether the user may manage the space, and reloads the list
 * whenever a started activity returns.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.fragments.main.space.SpaceMemberListFragment;
import com.bratelin.model2.Space;

public class SpaceMemberListActivity extends BaseActivity
{
    private SpaceMemberListFragment spaceMemberListFragment;

    @Override
    protected int getContentViewId()
    {
        return R.layout.activity_space_member_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initToolBarWithTitle(R.string.activity_title_all_space_member);
        if (getIntent() != null)
        {
            Space space = (Space) getIntent().getSerializableExtra("EXTRA_KEY_SPACE");
            spaceMemberListFragment = (SpaceMemberListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_space_member_list);
            // With no space extra, the id falls back to 0 and admin rights are off.
            int mSpaceId = 0;
            if (space != null)
            {
                mSpaceId = space.getSpaceId();
            }
            spaceMemberListFragment.setSpaceId(mSpaceId);
            // The user counts as admin only when the space's rights list contains "manage".
            spaceMemberListFragment.setIsAdmin(space != null && space.getRights().contains(
                    "manage"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned result reloads the list, whatever its request or result code; the field
        // is null if onCreate found no intent.
        if (spaceMemberListFragment != null)
        {
            spaceMemberListFragment.onRefresh();
        }

    }
}
