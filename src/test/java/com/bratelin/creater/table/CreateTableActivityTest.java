package com.bratelin.creater.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bratelin.Host;
import com.bratelin.R;
import com.bratelin.model2.Table;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.NumberField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateTableActivityTest {

	@Test
	public void aNewTableWithAFieldTurnedIntoARequiredNumberIsStoredInTheSpace() {
		Host.signIn("13800150250", "abc123");
		int spaceId = Tables.space("Shop");
		CreateTableActivity screen = Tables.createScreen(spaceId);
		((EditText) screen.findViewById(R.id.et_table_name)).setText("Orders");
		ListView fields = (ListView) screen.findViewById(R.id.dslv_table_fields);
		fields.getAdapter().getView(0, null, fields).findViewById(R.id.tv_fieldname_type).performClick();

		Intent form = shadowOf(screen).getNextStartedActivity();
		TableFieldFormActivity formScreen = Robolectric.buildActivity(TableFieldFormActivity.class, form).setup().get();
		formScreen.findViewById(R.id.app_container_field_type).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		int number = Field.Type.getAppSupportedFields().indexOf(Field.Type.number);
		types.performItemClick(types.getAdapter().getView(number, null, types), number, number);
		formScreen.getSupportFragmentManager().executePendingTransactions();
		((android.widget.CompoundButton) formScreen.findViewById(R.id.switch_fill_must)).setChecked(true);
		formScreen.onBackPressed();
		shadowOf(screen).receiveResult(form, Activity.RESULT_OK, shadowOf(formScreen).getResultIntent());

		shadowOf(screen).clickMenuItem(R.id.menu_commit);
		Host.await("the table to be stored", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Table stored = Tables.table(Tables.ofSpace(spaceId).get(0).getTableId());
		assertEquals("Orders", stored.getName());
		Field field = stored.getFields().get(0);
		assertTrue(field instanceof NumberField);
		assertTrue(field.isRequired());
	}
}
