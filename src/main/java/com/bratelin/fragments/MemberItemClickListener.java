/*
 * Opens UserDetailActivity for a tapped space member: the row at the clicked position is read from
 * the fragment's spaceMemberAdapter, and its space id, user id, name and large avatar link travel
 * together as one UserWrapper extra named "userWrapper".
 */
package com.bratelin.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bratelin.model2.SpaceMember;
import com.bratelin.ui.activity.UserDetailActivity;

class MemberItemClickListener implements AdapterView.OnItemClickListener {

	final FeedFragment feedFragment;
	MemberItemClickListener(FeedFragment feedFragment) {
		this.feedFragment = feedFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(feedFragment.getActivity(), UserDetailActivity.class);
		SpaceMember spaceMember = (SpaceMember) feedFragment.spaceMemberAdapter.getElement(position);
		intent.putExtra("userWrapper", new UserDetailActivity.UserWrapper(spaceMember.getSpaceId(),
				spaceMember.getUserId(),
				spaceMember.getMemberName(),
				spaceMember.getAvatarLargeLink()));
		feedFragment.startActivity(intent);
	}

}
