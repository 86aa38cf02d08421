/*
 * Hosts the SpaceFeedFragment declared in the layout and gives it the space id taken from the
 * intent.
 */
package com.bratelin.ui.activity;

import android.os.Bundle;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.fragments.main.space.SpaceFeedFragment;

public class SpaceFeedActivity extends BaseActivity
{

    @Override
    protected int getContentViewId()
    {
        return R.layout.activity_space_feed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initToolBarWithTitle(R.string.activity_title_space_feed);

        if (getIntent() != null)
        {
            // A missing "intentSpaceId" extra gives space id 0. The fragment is found by id, so
            // the layout must declare fragment_space_feed.
            int spaceId  = getIntent().getIntExtra("intentSpaceId", 0);
            SpaceFeedFragment spaceFeedFragment = (SpaceFeedFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_space_feed);
            spaceFeedFragment.setSpaceId(spaceId);
        }
    }
    
}
