/*
 * Robolectric tests that drive the list display settings screen, opened from the table management
 * hub, and check what it saves. The first test waits for the creator and creation date fields to
 * fill the first two card slots of a new layout. It then picks fields for the slots and a title
 * template, saves, and reads the layout and the title template back through the helpers. The
 * second test updates a table's layout and checks that a cached query of that table returns the
 * same layout. Each test signs in with its own phone number and makes its own space and table.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.cache.Bratelin;
import com.bratelin.creater.table.Tables;
import com.bratelin.model2.Table;
import com.bratelin.model2.TableLayout;
import com.bratelin.view.CustomEditTextView;
import com.bratelin.view.CustomRichListSettingCardView;
import com.jalsalio.sdk.domain.field.CreateByField;
import com.jalsalio.sdk.domain.field.CreateOnField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ItemListDisplaySettingActivityTest {

	private static long card(Activity screen, int id) {
		// Casts to the settings card, so a view id that is not such a card fails here with a
		// ClassCastException.
		return ((CustomRichListSettingCardView) screen.findViewById(id)).getField().getFieldId();
	}

	/** Taps the row of the list dialog that just opened. */
	private static void choose(int position) {
		// Must run right after the click that opened the dialog, because it reads the latest
		// dialog shown.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		// Builds the row view through the adapter and clicks its radio button, instead of clicking
		// the list item.
		list.getAdapter().getView(position, null, list).findViewById(R.id.h_radio).performClick();
	}

	@Test
	public void theCardFieldsAndTitleTemplateChosenForTheListAreSaved() {
		Host.signIn("13800150270", "abc123");
		int tableId = Tables.create(Tables.space("Desk"), "Tasks");
		Table table = Tables.table(tableId);
		long text = table.getFields().get(0).getFieldId();
		ManageTableActivity hub = ManageTableActivityTest.hub(table, null, 0, false, true);
		hub.findViewById(R.id.single_container_display_setting).performClick();
		Intent intent = shadowOf(hub).getNextStartedActivity();
		ItemListDisplaySettingActivity screen = Robolectric.buildActivity(ItemListDisplaySettingActivity.class, intent).setup().get();
		// The slots of a new layout are filled asynchronously, so the test polls until slot 0
		// holds the creator field.
		Host.await("the creator and date cards of a new layout", () -> card(screen, R.id.setting0) == CreateByField.FIELD_ID);
		assertEquals(CreateOnField.FIELD_ID, card(screen, R.id.setting1));
		// The preview card lays the creator's field row out beside the others, with a width, showing the creator.
		shadowOf(Looper.getMainLooper()).idle();
		View creator = ((ViewGroup) screen.findViewById(R.id.preview).findViewById(R.id.content_container)).getChildAt(0);
		assertTrue(creator.getWidth() > 0);
		assertEquals(table.getCreatedBy().getName(), ((TextView) creator.findViewById(R.id.tv_content)).getText().toString());

		screen.findViewById(R.id.setting2).performClick();
		choose(0);
		assertEquals(text, card(screen, R.id.setting2));
		screen.findViewById(R.id.setting0).performClick();
		choose(0);
		assertEquals(text, card(screen, R.id.setting0));
		// Choosing the text field in slot 0 after choosing it in slot 2 leaves slot 2 at 0, so a
		// field appears in only one slot.
		assertEquals(0, card(screen, R.id.setting2));

		screen.findViewById(R.id.tv_title_select).performClick();
		choose(0);
		((CustomEditTextView) screen.findViewById(R.id.tv_rich_title)).append(" due");
		shadowOf(screen).clickMenuItem(R.id.action_ok);
		Host.await("the settings to be saved", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		TableLayout layout = Tables.net((ok, error) -> Bratelin.tableLayoutHelper.getTableLayout(tableId, ok, error));
		assertEquals(Arrays.asList(text, CreateOnField.FIELD_ID, 0L), layout.getLayout().get(0));
		// Choice 0 of the title list puts the first field's token in the title, so with " due"
		// appended the template reads "[field]" + id + "[/field] due".
		assertEquals("[field]" + text + "[/field] due", Tables.table(tableId).getItemTitle().getTemplate());
	}

	@Test
	public void aLayoutComingWithTheTableIsCachedForTheSettings() {
		Host.signIn("13800150271", "abc123");
		int tableId = Tables.create(Tables.space("Shelf"), "Books");
		Table table = Tables.table(tableId);
		long text = table.getFields().get(0).getFieldId();
		table.setLayout(Arrays.asList(Arrays.asList(text)));
		Tables.<Table>net((ok, error) -> Bratelin.tableHelper.updateTable(table, ok, error));
		Table[] cached = new Table[1];
		Bratelin.tableHelper.asyncQueryAppBy(tableId, 0, data -> cached[0] = data);
		Host.await("the cached table", () -> cached[0] != null);
		assertEquals(Arrays.asList(text), cached[0].getLayout().get(0));
	}
}
