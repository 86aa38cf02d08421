/*
 * Robolectric tests of a space's management screen and the screens it leads to. They cover
 * renaming, hiding members, deleting or leaving the space, member profiles, the full member list
 * with its role change and removal, and where the home goes when its open space is deleted. The
 * static helpers are shared by the tests: manage opens the screen the way the home's member count
 * does, member and row wait for a named member to load, and stored asks the server directly so
 * that saved state is checked, not just the UI. Loads and updates finish asynchronously, so most
 * checks poll through Host.await.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.cache.Bratelin;
import com.bratelin.creater.table.Tables;
import com.bratelin.fragments.main.SpaceFragment4;
import com.bratelin.fragments.main.Spaces;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceMember;
import com.bratelin.view.stickylistheaders.StickyListHeadersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {

	/** The manage screen as the home's member count opens it, no member cached yet (its log writes the empty list with Gson). */
	static ManageSpaceActivity manage(Space space) {
		// Builds a fresh shell first, so this overload fits tests that do not need the shell later
		// to receive a result.
		return manage(Spaces.main(), space);
	}

	static ManageSpaceActivity manage(MainActivity main, Space space) {
		String spaceName = space.getName();
		SpaceFragment4 home = (SpaceFragment4) main.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.MainTabEnum.TAB_WORK_SPACE.name());
		// Waits until the home's toolbar shows this space's name, so the member row clicked next
		// belongs to this space.
		Host.await("the space's home", () -> spaceName.contentEquals(String.valueOf(((Toolbar) home.getView().findViewById(R.id.toolbar_actionbar)).getTitle())));
		home.getView().findViewById(R.id.ll_space_member_layout).performClick();
		Intent intent = Host.nextStartedActivity(2000);
		assertEquals(ManageSpaceActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ManageSpaceActivity.class, intent).setup().get();
	}

	/** The member tile showing this name, once the members have loaded. */
	static View member(ManageSpaceActivity manage, String name) {
		GridView grid = (GridView) manage.findViewById(R.id.gv_space_member);
		// A one-slot array lets the await lambda pass its find back out, since a lambda may only
		// capture effectively final locals.
		View[] tile = new View[1];
		Host.await("the member " + name, () -> {
			// The adapter null check keeps the poll going until the grid has data, and each tile
			// is built with getView so its name can be read; if two tiles match, the last one
			// wins.
			for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
				View v = grid.getAdapter().getView(i, null, grid);
				if (name.contentEquals(((TextView) v.findViewById(R.id.tv_admin_name)).getText())) {
					tile[0] = v;
				}
			}
			return tile[0] != null;
		});
		return tile[0];
	}

	/** What the server answers for the space: its name, or the error when it is gone or not mine. */
	static String stored(int spaceId) {
		String[] answer = new String[1];
		// Either callback fills the slot, with the name (plus " hidden" when members are hidden)
		// or with the error's message, so the wait ends on failure as well as on success.
		Bratelin.spaceHelper.getSpace(spaceId, space -> answer[0] = space.getName() + (space.isHiddenSpaceMember() ? " hidden" : ""),
				e -> answer[0] = e.getMessage());
		Host.await("the server's answer", () -> answer[0] != null);
		return answer[0];
	}

	@Test
	public void anAdminRenamesHidesMembersAndDeletesTheSpace() {
		String owner = Spaces.signIn();
		Space space = Spaces.createSpace("工作室");
		MainActivity main = Spaces.main();
		ManageSpaceActivity manage = manage(main, space);
		member(manage, "User " + owner);

		manage.findViewById(R.id.single_container_workspace_name).performClick();
		// A blank name is refused with a toast, so the name row must be clicked again before the
		// next attempt.
		Spaces.answer("   ");
		assertEquals(manage.getString(R.string.input_space_name), ShadowToast.getTextOfLatestToast());
		manage.findViewById(R.id.single_container_workspace_name).performClick();
		Spaces.answer("设计工作室");
		Host.await("the new name", () -> "设计工作室".contentEquals(((TextView) manage.findViewById(R.id.tv_workspace_name)).getText()));

		// The hide row's first child is its title; the member test below shows that this row is
		// hidden from a plain member.
		TextView hideTitle = (TextView) ((ViewGroup) manage.findViewById(R.id.single_container_hidden_member)).getChildAt(0);
		assertTrue(hideTitle.isShown());
		assertEquals("Hide members from other members", hideTitle.getText().toString());
		// The eye icon only appears once hiding is switched on.
		assertFalse(manage.findViewById(R.id.view_eye_hidden).isShown());
		((SwitchCompat) manage.findViewById(R.id.push_select_switch)).setChecked(true);
		Host.await("members hidden", () -> manage.findViewById(R.id.view_eye_hidden).getVisibility() == View.VISIBLE);
		// The server now holds the new name together with the hidden flag.
		assertEquals("设计工作室 hidden", stored(space.getSpaceId()));
		manage.onBackPressed();
		Intent back = shadowOf(manage).getResultIntent();
		// Answers the shell's pending request with the manage screen's result, which updates the
		// home's title to the new name.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(manage).getResultCode(), back);
		assertEquals("设计工作室", Spaces.title(main));

		// The space in the result extra carries the new name, and the helper waits for that name
		// in the home's toolbar.
		ManageSpaceActivity again = manage(main, (Space) back.getSerializableExtra(ManageSpaceActivity.EXTRA_KEY_SPACE));
		again.findViewById(R.id.item_container_delete).performClick();
		Spaces.answer(null);
		Host.await("the screen closed", again::isFinishing);
		// Both delete and leave end with result code 10, and afterwards the server answers with
		// its error instead of a name.
		assertEquals(10, shadowOf(again).getResultCode());
		assertEquals("空间不存在", stored(space.getSpaceId()));
	}

	@Test
	public void aMemberSeesProfilesAndLeaves() {
		String owner = Spaces.signIn();
		Space space = Spaces.createSpace("合唱团");
		// A second user signs in and joins through the invite code, so the screen below is opened
		// as a plain member.
		Spaces.signIn();
		Tables.<Void>net((ok, error) -> Bratelin.spaceMemberHelper.joinByInviteCode(space.getSpaceId(), space.getInviteCode(), ok, error));
		ManageSpaceActivity manage = manage(space);
		// A plain member sees neither the delete row nor the hide setting.
		assertFalse(manage.findViewById(R.id.item_container_delete).isShown());
		assertFalse(manage.findViewById(R.id.single_container_hidden_member).isShown());

		String ownerName = "User " + owner;
		member(manage, ownerName).performClick();
		UserDetailActivity profile = Robolectric.buildActivity(UserDetailActivity.class, Host.nextStartedActivity(2000)).setup().get();
		Host.await("the owner's profile", () -> ownerName.contentEquals(((TextView) profile.findViewById(R.id.name)).getText()));
		assertEquals(owner, ((TextView) profile.findViewById(R.id.phone)).getText().toString());
		// Tapping the phone number starts a dial intent with a tel: URI, which opens the dialer
		// instead of placing a call.
		profile.findViewById(R.id.phone).performClick();
		Intent dial = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + owner, dial.getDataString());

		manage.findViewById(R.id.item_container_exit).performClick();
		Spaces.answer(null);
		Host.await("the screen closed", manage::isFinishing);
		assertEquals(10, shadowOf(manage).getResultCode());
		// Once the member has left, the server gives the same answer for the space as it does for
		// a deleted space.
		assertEquals("空间不存在", stored(space.getSpaceId()));
	}

	/** The position of the member's row in the full member list. */
	private static int row(ListView list, String name) {
		int[] at = {-1};
		Host.await(name + " in the list", () -> {
			// The loop starts after the header views, so the index it finds is the list position
			// that performItemClick and the long-click listener expect.
			for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (name.equals(((SpaceMember) list.getItemAtPosition(i)).getMemberName())) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		});
		return at[0];
	}

	private static void longPress(ListView list, String name) {
		// Calls the long-click listener directly with a null view, passing the row's list
		// position.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, name), 0);
	}

	@Test
	public void theFullMemberListMakesAMemberAnAdministratorAndRemovesThem() {
		Spaces.signIn();
		Space space = Spaces.createSpace("乐队");
		// Adds a second member by phone number, whose display name is "User " followed by that
		// number.
		Tables.member(space.getSpaceId(), "13522223333");
		ManageSpaceActivity manage = manage(space);
		String name = "User 13522223333";
		member(manage, name);
		manage.findViewById(R.id.single_container_all_space_member).performClick();
		Intent intent = shadowOf(manage).getNextStartedActivityForResult().intent;
		assertEquals(SpaceMemberListActivity.class.getName(), intent.getComponent().getClassName());
		SpaceMemberListActivity all = Robolectric.buildActivity(SpaceMemberListActivity.class, intent).setup().get();
		ListView list = ((StickyListHeadersListView) all.findViewById(R.id.list_view)).getWrappedList();

		list.performItemClick(null, row(list, name), 0);
		UserDetailActivity profile = Robolectric.buildActivity(UserDetailActivity.class, Host.nextStartedActivity(2000)).setup().get();
		Host.await("the member's profile", () -> "13522223333".contentEquals(((TextView) profile.findViewById(R.id.phone)).getText()));
		// The first long press opens a dialog whose left button makes the member an administrator;
		// the second long press, answered through Spaces.answer, removes the member, and both
		// results are checked against the server.
		longPress(list, name);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_left).performClick();
		Host.await("a second administrator", () -> "admin".equals(InviteMemberActivityTest.member(space.getSpaceId(), name).getRole()));
		longPress(list, name);
		Spaces.answer(null);
		Host.await("the member removed", () -> InviteMemberActivityTest.member(space.getSpaceId(), name) == null);
	}

	@Test
	public void anAdministratorsFullMemberListOpensTheMemberSearch() {
		Spaces.signIn();
		ManageSpaceActivity manage = manage(Spaces.createSpace("合唱"));
		manage.findViewById(R.id.single_container_all_space_member).performClick();
		SpaceMemberListActivity all = Robolectric.buildActivity(SpaceMemberListActivity.class, shadowOf(manage).getNextStartedActivityForResult().intent).setup().get();
		ListView list = ((StickyListHeadersListView) all.findViewById(R.id.list_view)).getWrappedList();
		// The search sits in a header view that is shown to an administrator, and the wait ends
		// once that header is there.
		Host.await("the administrator's header", () -> list.getHeaderViewsCount() == 1);
		// Position 0 of the wrapped list's adapter is that header.
		list.getAdapter().getView(0, null, list).findViewById(R.id.search).performClick();
		assertEquals(SpaceMemberSearchActivity.class.getName(), shadowOf(all).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void deletingTheOpenSpaceTakesTheHomeToAnotherOne() {
		Spaces.signIn();
		// Two spaces exist, so deleting the first one leaves another for the home to switch to.
		Space first = Spaces.createSpace("甲组");
		Spaces.createSpace("乙组");
		MainActivity main = Spaces.main();
		ManageSpaceActivity manage = manage(main, first);
		manage.findViewById(R.id.item_container_delete).performClick();
		Spaces.answer(null);
		Host.await("the screen closed", manage::isFinishing);
		// Returning the delete result to the shell moves its home to the remaining space.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(manage).getResultCode(), null);
		Host.await("the other space", () -> "乙组".equals(Spaces.title(main)));
	}
}
