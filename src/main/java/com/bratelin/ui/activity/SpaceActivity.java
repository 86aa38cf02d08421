package com.bratelin.ui.activity;

import android.os.Bundle;

import com.bratelin.base.BaseActivity;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceMember;
import com.bratelin.model2.SpaceStream;
import com.bratelin.model2.SpaceTable;

import java.util.List;

/**
 * Opens a space, given as "intentSpace" or "intentSpaceId": the work space tab of the home shell
 * shows it. The interfaces are those of the space's tables, feed and members tabs.
 */
public class SpaceActivity extends BaseActivity {

	public interface AppListener {
		void onAppChanged(List<SpaceTable> appList, boolean isCache);
	}

	public interface StreamListener {
		void onStreamChanged(List<SpaceStream> list);
	}

	public interface MemberListener {
		void onMemberChanged(List<SpaceMember> spaceMemberList);
	}

	public interface SwipeRefreshController {
		void setRefresh(boolean refreshing);
	}

	@Override
	protected int getContentViewId() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Space space = (Space) getIntent().getSerializableExtra("intentSpace");
		MainActivity.switchToSpace(this, space != null ? space.getSpaceId() : getIntent().getIntExtra("intentSpaceId", 0));
		finish();
	}
}
