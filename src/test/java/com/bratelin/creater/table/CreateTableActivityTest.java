/*
 * Exercises table creation and editing end to end. CreateTableActivity lists the fields, and
 * tapping one opens TableFieldFormActivity, where its type and options are set. The form's result
 * is handed back by hand before commit stores the table on the server. The form and pickType
 * helpers repeat the tap, type dialog and pending-transaction steps that several tests share, and
 * Tables reads stored tables back for the assertions.
 */
package com.bratelin.creater.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.cache.Bratelin;
import com.bratelin.model2.LocationInfo;
import com.bratelin.model2.Table;
import com.bratelin.ui.activity.JSMapActivity;
import com.jalsalio.sdk.domain.field.DateField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.LayoutField;
import com.jalsalio.sdk.domain.field.LocationField;
import com.jalsalio.sdk.domain.field.NumberField;
import com.jalsalio.sdk.domain.field.configuration.TextConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CreateTableActivityTest {

	@Test
	public void aNewTableWithAFieldTurnedIntoARequiredNumberIsStoredInTheSpace() {
		Host.signIn("13800150250", "abc123");
		int spaceId = Tables.space("Shop");
		CreateTableActivity screen = Tables.createScreen(spaceId);
		((EditText) screen.findViewById(R.id.et_table_name)).setText("Orders");
		ListView fields = (ListView) screen.findViewById(R.id.dslv_table_fields);
		// A new table has a field at position 0. Tapping its type opens the field form.
		fields.getAdapter().getView(0, null, fields).findViewById(R.id.tv_fieldname_type).performClick();

		Intent form = shadowOf(screen).getNextStartedActivity();
		TableFieldFormActivity formScreen = Robolectric.buildActivity(TableFieldFormActivity.class, form).setup().get();
		formScreen.findViewById(R.id.app_container_field_type).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		// The test takes the dialog's rows to follow getAppSupportedFields in order, so a type's
		// index there is its row position.
		int number = Field.Type.getAppSupportedFields().indexOf(Field.Type.number);
		types.performItemClick(types.getAdapter().getView(number, null, types), number, number);
		// Picking a type leaves fragment transactions pending. Running them now makes the views
		// they add, such as the required switch, findable.
		formScreen.getSupportFragmentManager().executePendingTransactions();
		((android.widget.CompoundButton) formScreen.findViewById(R.id.switch_fill_must)).setChecked(true);
		formScreen.onBackPressed();
		// Back on the form sets the edited field as its result, which is delivered to the create
		// screen as if the form had returned it.
		shadowOf(screen).receiveResult(form, Activity.RESULT_OK, shadowOf(formScreen).getResultIntent());

		shadowOf(screen).clickMenuItem(R.id.menu_commit);
		Host.await("the table to be stored", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The space's first table is read back by id to check what the server stored.
		Table stored = Tables.table(Tables.ofSpace(spaceId).get(0).getTableId());
		assertEquals("Orders", stored.getName());
		Field field = stored.getFields().get(0);
		assertTrue(field instanceof NumberField);
		assertTrue(field.isRequired());
	}

	/** Opens the form of the list's field at position, as a tap on its type does. */
	private static TableFieldFormActivity form(CreateTableActivity screen, int position) {
		ListView fields = (ListView) screen.findViewById(R.id.dslv_table_fields);
		fields.getAdapter().getView(position, null, fields).findViewById(R.id.tv_fieldname_type).performClick();
		return Robolectric.buildActivity(TableFieldFormActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
	}

	private static void pickType(TableFieldFormActivity form, Field.Type type) {
		// Opens the type dialog and picks type by its index in getAppSupportedFields. It then runs
		// the pending transactions so the type's options are in place.
		form.findViewById(R.id.app_container_field_type).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		int position = Field.Type.getAppSupportedFields().indexOf(type);
		types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
		form.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void aLocationFieldLimitedToAPlaceNeedsThePlaceFromTheMapAndARadiusOfTenMetres() {
		Host.signIn("13800150251", "abc123");
		TableFieldFormActivity form = form(Tables.createScreen(Tables.space("Field")), 0);
		pickType(form, Field.Type.location);
		// With the location limit on and no place picked, back must refuse to leave and show the
		// empty-address tip.
		form.findViewById(R.id.single_container_limit_with_location).performClick();
		// A back key event is sent rather than onBackPressed, so the form's key handler runs the
		// checks.
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(form.getString(R.string.tip_location_limit_address_empty_validate), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		form.findViewById(R.id.single_container_pick_location).performClick();
		ShadowActivity.IntentForResult map = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(JSMapActivity.class.getName(), map.intent.getComponent().getClassName());
		// The map is started for a result with REQ_CODE_MAP. It is built once to check that its
		// map view shows, and the picked place is fed back as a LocationInfo extra.
		assertEquals(JSMapActivity.REQ_CODE_MAP, map.requestCode);
		assertTrue(Robolectric.buildActivity(JSMapActivity.class, map.intent).setup().get().findViewById(R.id.map).isShown());
		Intent picked = new Intent().putExtra(JSMapActivity.EXTRA_KEY_LOCATION_INFO, new LocationInfo("West Gate", "1 Park Road", 31.2, 121.4));
		shadowOf(form).receiveResult(map.intent, Activity.RESULT_OK, picked);
		assertEquals("1 Park Road", ((TextView) form.findViewById(R.id.tv_location_address)).getText().toString());
		((EditText) form.findViewById(R.id.et_location_range)).setText("9");
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(form.getString(R.string.tip_location_range_validate), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_location_range)).setText("50");
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		LocationField field = (LocationField) shadowOf(form).getResultIntent().getSerializableExtra(TableFieldFormActivity.EXTRA_KEY_FIELD);
		assertEquals("spec", field.getConfig().getRange().getType());
		assertEquals(50, field.getConfig().getRange().getRadius(), 0);
		assertEquals("1 Park Road", field.getConfig().getRange().getLocation().getAddress());
	}

	@Test
	public void aRadiusThatIsNoNumberIsRefusedWithTheRadiusTip() {
		Host.signIn("13800150254", "abc123");
		TableFieldFormActivity form = form(Tables.createScreen(Tables.space("Radius")), 0);
		pickType(form, Field.Type.location);
		form.findViewById(R.id.single_container_limit_with_location).performClick();
		form.findViewById(R.id.single_container_pick_location).performClick();
		ShadowActivity.IntentForResult map = shadowOf(form).getNextStartedActivityForResult();
		shadowOf(form).receiveResult(map.intent, Activity.RESULT_OK,
				new Intent().putExtra(JSMapActivity.EXTRA_KEY_LOCATION_INFO, new LocationInfo("West Gate", "1 Park Road", 31.2, 121.4)));
		((EditText) form.findViewById(R.id.et_location_range)).setText(".");
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(form.getString(R.string.tip_location_range_validate), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void editingRenamesTheTableAddsAndRemovesFieldsAndANameIsRequired() {
		Host.signIn("13800150252", "abc123");
		int spaceId = Tables.space("Edit");
		int tableId = Tables.create(spaceId, "Draft");
		// opened from the list, which just loaded the table: the server answers the form's request with 304
		com.bratelin.ui.activity.ManageTableActivity hub = Tables.hub(tableId, "Draft");
		hub.findViewById(R.id.single_container_edit_table).performClick();
		CreateTableActivity screen = Robolectric.buildActivity(CreateTableActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		EditText name = (EditText) screen.findViewById(R.id.et_table_name);
		Host.await("the table to edit", () -> "Draft".equals(name.getText().toString()));
		// The loaded table has one field. A date field is added and the original is removed, so
		// only the date field should be stored.
		assertEquals(1, ((ListView) screen.findViewById(R.id.dslv_table_fields)).getAdapter().getCount());

		screen.findViewById(R.id.tv_add_field).performClick();
		TableFieldFormActivity form = Robolectric.buildActivity(TableFieldFormActivity.class,
				shadowOf(screen).peekNextStartedActivityForResult().intent).setup().get();
		pickType(form, Field.Type.date);
		form.onBackPressed();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(form).getResultIntent());
		// Edit mode shows the remove buttons, and position 0 is the table's original field.
		screen.findViewById(R.id.tv_edit_fields).performClick();
		ListView fields = (ListView) screen.findViewById(R.id.dslv_table_fields);
		fields.getAdapter().getView(0, null, fields).findViewById(R.id.click_remove).performClick();
		// An empty name blocks commit with the title tip, and the screen stays open.
		name.setText("");
		shadowOf(screen).clickMenuItem(R.id.menu_commit);
		assertEquals(screen.getString(R.string.tip_message_app_title_no_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		name.setText("Final");
		shadowOf(screen).clickMenuItem(R.id.menu_commit);
		Host.await("the table to be updated", screen::isFinishing);
		Table stored = Tables.table(tableId);
		assertEquals("Final", stored.getName());
		assertEquals(1, stored.getFields().size());
		assertTrue(stored.getFields().get(0) instanceof DateField);
	}

	@Test
	public void aLayoutFieldTheLayoutDoesNotPlaceStaysALayoutFieldWhenTheTableIsSaved() {
		Host.signIn("13800150255", "abc123");
		int spaceId = Tables.space("Notes");
		int tableId = Tables.create(spaceId, "Memo");
		Table table = Tables.table(tableId);
		// A separator layout field with id 9001 is stored on the server first. Saving the table
		// unchanged from the edit screen must keep it as a layout field with that id and leave the
		// field count at 1.
		LayoutField note = new LayoutField("");
		note.setType(Field.Type.separator);
		note.setLayoutFieldId("9001");
		note.setName("Read me");
		table.setLayoutFields(Collections.singletonList(note));
		Tables.<Table>net((ok, error) -> Bratelin.tableHelper.updateTable(table, ok, error));

		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// startForEdit builds the edit intent from a bare activity, and the screen is then
		// launched with it.
		CreateTableActivity.startForEdit(caller, spaceId, tableId);
		CreateTableActivity screen = Robolectric.buildActivity(CreateTableActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		EditText name = (EditText) screen.findViewById(R.id.et_table_name);
		Host.await("the table to edit", () -> "Memo".equals(name.getText().toString()));
		shadowOf(screen).clickMenuItem(R.id.menu_commit);
		Host.await("the table to be updated", screen::isFinishing);
		Table stored = Tables.table(tableId);
		assertEquals(9001L, stored.getLayoutFields().get(0).getFieldId());
		assertEquals(1, stored.getFields().size());
	}

	@Test
	public void everyTypeThePickerOffersOpensItsEditorAndComesBackAsAFieldOfThatType() {
		Host.signIn("13800150253", "abc123");
		CreateTableActivity screen = Tables.createScreen(Tables.space("Kinds"));
		for (Field.Type type : Field.Type.getAppSupportedFields()) {
			// Types not creatable on a phone are skipped. Each form's result is read but never
			// returned to the screen, so every pass edits the same first field afresh.
			if (!type.isCreateByPhoneSupported()) {
				continue;
			}
			TableFieldFormActivity form = form(screen, 0);
			pickType(form, type);
			form.onBackPressed();
			Field field = (Field) shadowOf(form).getResultIntent().getSerializableExtra(TableFieldFormActivity.EXTRA_KEY_FIELD);
			// barcode comes back as a text field with sub type barcode. Every other type must come
			// back as the type picked.
			if (type == Field.Type.barcode) {
				assertEquals("barcode", ((TextConfiguration) field.getConfiguration()).getSub_type());
			} else {
				assertEquals(type, field.getType());
			}
		}
	}

	private static boolean lists(com.bratelin.ui.activity.MainActivity main, String name) {
		// True once the main page's table list holds a table named name. The cast assumes the
		// recycler uses RecyclerTableListAdapter.
		android.support.v7.widget.RecyclerView tables = (android.support.v7.widget.RecyclerView) main.findViewById(R.id.recycler_view);
		return tables != null && tables.getAdapter() != null
				&& ((com.bratelin.adapter.recyclertablelist.RecyclerTableListAdapter) tables.getAdapter()).getItems().stream().anyMatch(t -> name.equals(t.getName()));
	}

	@Test
	public void theSpacePageShowsATableCreatedFromIt() {
		com.bratelin.fragments.main.Spaces.signIn();
		int spaceId = Tables.space("项目部");
		Tables.create(spaceId, "订单");
		com.bratelin.ui.activity.MainActivity main = com.bratelin.fragments.main.Spaces.main();
		Host.await("the tables page", () -> lists(main, "订单"));
		// The add button must start CreateTableActivity. A second table is then created on the
		// server directly, and an OK result for that intent must make the page show it.
		main.findViewById(R.id.add_app_fab).performClick();
		Intent create = shadowOf(main).getNextStartedActivity();
		assertEquals(CreateTableActivity.class.getName(), create.getComponent().getClassName());
		Tables.create(spaceId, "客户");
		shadowOf(main).receiveResult(create, Activity.RESULT_OK, null);
		Host.await("the new table on the page", () -> lists(main, "客户"));
	}
}
