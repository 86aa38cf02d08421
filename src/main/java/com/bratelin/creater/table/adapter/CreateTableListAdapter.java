/*
 * Binds table fields to rows that show a type label, the field name, a required marker, an arrow,
 * a remove button and a drag handle. Behaviour depends on the mode set with setMode. In
 * Table.Mode.UPDATE, each field's lock decides whether its type and name can be tapped and whether
 * it can be deleted. In other modes, only whether the type supports creation on the phone matters.
 * Taps go to the two listener interfaces. The mutators edit the backing list and refresh, but
 * setMode does not refresh, so rows already bound keep the old mode until the next
 * notifyDataSetChanged.
 */
package com.bratelin.creater.table.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.model2.Table;
import com.bratelin.tools.LogUtil;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.LayoutField;
import com.jalsalio.sdk.domain.field.configuration.NumberConfiguration;
import com.jalsalio.sdk.domain.field.configuration.TextConfiguration;

import java.util.List;

public class CreateTableListAdapter extends CommonAdapter<Field> {
	OnCreateTableItemClickListener mOnCreateTableItemClickListener;
	private long itemError;
	public boolean isLocked = false;
	private Table.Mode mCurrentMode = Table.Mode.UPDATE;
	private boolean isEditMode = false;
	/**
	 * Index of the first field matched by setItemError; stays -1 until a match is found.
	 */
	private int currentErrorPosition = -1;
	private OnDeleteItemClickListener mOnDeleteItemClickListener;

	public CreateTableListAdapter(Context context) {
		super(context);
	}

	public Table.Mode getCurrentMode() {
		return mCurrentMode;
	}

	/**
	 * 输入字段名称后，调用这方法给adapter里面的数据赋值。
	 */
	public void setFieldName(Field app, String newName, int index) {
		// The field is renamed and then stored at index, so index must be its current position in
		// the list.
		app.setName(newName);
		getData().set(index, app);
		notifyDataSetChanged();
	}

	@Override
	public void convertView(ViewHolder helper, Field app, int position) {
		Field item = getItem(position);
		if (item.getType() == Field.Type.number) {
			NumberConfiguration configuration = (NumberConfiguration) item.getConfiguration();
			if (configuration != null) {
				// The money subtype is checked before percent display, so a money field is always
				// labelled 金额. A number field without a configuration gets the plain type name.
				if ("money".equals(configuration.getSub_type())) {
					helper.setText(R.id.tv_fieldname_type, item.getType().getDescription().concat("(金额)"));
				} else if ("percent".equals(configuration.getDisplay_mode())) {
					helper.setText(R.id.tv_fieldname_type, item.getType().getDescription().concat("(百分比)"));
				} else {
					helper.setText(R.id.tv_fieldname_type, item.getType().getDescription());
				}

			} else {
				helper.setText(R.id.tv_fieldname_type, item.getType().getDescription());
			}
		} else if (item.getType() == Field.Type.text) {
			TextConfiguration textConfiguration = (TextConfiguration) item.getConfiguration();
			// A text field with the barcode subtype is labelled with the scan subtype's name; a
			// missing configuration falls back to the type description.
			if (textConfiguration != null && "barcode".equals(textConfiguration.getSub_type())) {
				helper.setText(R.id.tv_fieldname_type, TextConfiguration.SubType.SCAN.name);
			} else {
				helper.setText(R.id.tv_fieldname_type, item.getType().getDescription());
			}
		}else{
			helper.setText(R.id.tv_fieldname_type, item.getType().getDescription());
		}
		// Type label opacity. In UPDATE mode a supported type is fully opaque only when its lock
		// allows updates. Example: a supported field with no lock is drawn at 0.6, because
		// isFieldCanUpdated returns false for a null lock. In other modes only support decides.
		if (mCurrentMode == Table.Mode.UPDATE) {
			if (item.getType().isCreateByPhoneSupported()) {
				helper.getView(R.id.tv_fieldname_type).setAlpha(isFieldCanUpdated(item) ? 1f : 0.6f);
			} else {
				helper.getView(R.id.tv_fieldname_type).setAlpha(0.6f);
			}

		} else {
			if (item.getType().isCreateByPhoneSupported()) {
				helper.getView(R.id.tv_fieldname_type).setAlpha(1f);
			} else {
				helper.getView(R.id.tv_fieldname_type).setAlpha(0.6f);
			}
		}
		// The field is kept as the view tag so the UPDATE-mode listener reads the field bound to
		// this view at click time.
		helper.getView(R.id.tv_fieldname_type).setTag(app);
		// Recycled row views keep listeners from earlier bindings, so each branch either sets a
		// listener or clears it with null.
		if (mCurrentMode == Table.Mode.UPDATE) {
			if (item.getType() != null && item.getType().isCreateByPhoneSupported()) {
				if (isFieldCanUpdated(item)) {
					helper.getView(R.id.tv_fieldname_type).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mOnCreateTableItemClickListener != null) {
								mOnCreateTableItemClickListener.onTableFieldItemClick((Field) v.getTag(), position);
							}
						}
					});
					helper.getView(R.id.tv_fieldname_type).setEnabled(true);
					helper.getConvertView().setEnabled(true);
				} else {
					helper.getView(R.id.tv_fieldname_type).setOnClickListener(null);
				}
			} else {
				helper.getView(R.id.tv_fieldname_type).setOnClickListener(null);
			}
		} else {
			if (item.getType().isCreateByPhoneSupported()) {
				helper.getView(R.id.tv_fieldname_type).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnCreateTableItemClickListener != null) {
							mOnCreateTableItemClickListener.onTableFieldItemClick(item, position);
						}
					}
				});
			} else {
				helper.setClickListener(R.id.tv_fieldname_type, null);
			}
		}

		if (mCurrentMode == Table.Mode.UPDATE) {
			// In UPDATE mode the type label's enabled state always ends equal to
			// isFieldCanUpdated, whatever the branches above set.
			helper.getView(R.id.tv_fieldname_type).setEnabled(isFieldCanUpdated(item));
		}

		helper.getView(R.id.click_remove).setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		helper.getView(R.id.click_remove).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteItemClickListener != null) {
					mOnDeleteItemClickListener.onDeleteButtonClick(item);
				}
			}
		});
		// 可拖动
		helper.getView(R.id.drag_handle).setVisibility(isEditMode ? View.VISIBLE : View.GONE);

		final TextView tv = (TextView) helper.getView(R.id.tv_app_field_name);
		String name = item.getName();
		if (TextUtils.isEmpty(name)) {
			// An empty or null name is replaced by a placeholder built from the 1-based position,
			// e.g. position 0 gives 第1项. It is written into the field, so later getName calls
			// return it.
			String randomName = String.format("第%s项", String.valueOf(position + 1));
			item.setName(randomName);
			tv.setText(randomName);
		} else {
			tv.setText(name);
		}

		// In UPDATE mode the name is tappable only when the lock allows updates; other modes
		// always forward name taps.
		if (mCurrentMode == Table.Mode.UPDATE) {
			if (isFieldCanUpdated(item)) {
				tv.setEnabled(true);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnCreateTableItemClickListener != null) {
							mOnCreateTableItemClickListener.onTableFieldNameClick(position, item);
						}
					}
				});
			} else {
				tv.setEnabled(false);
				tv.setOnClickListener(null);
			}
		} else {
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnCreateTableItemClickListener != null) {
						mOnCreateTableItemClickListener.onTableFieldNameClick(position, item);
					}
				}
			});
		}

		// INVISIBLE keeps the marker's space, so names line up whether or not the field is
		// required.
		helper.getView(R.id.tv_app_required_name_flag).setVisibility(item.isRequired() ? View.VISIBLE : View.INVISIBLE);
		// In UPDATE mode the arrow is GONE for unsupported types and INVISIBLE for fields whose
		// lock blocks updates; other modes show it only for supported types.
		if (mCurrentMode == Table.Mode.UPDATE) {
			if (item.getType().isCreateByPhoneSupported()) {
				helper.getView(R.id.arrow).setVisibility(isFieldCanUpdated(item) ? View.VISIBLE : View.INVISIBLE);
			} else {
				helper.getView(R.id.arrow).setVisibility(View.GONE);
			}
		} else {
			helper.getView(R.id.arrow).setVisibility(item.getType().isCreateByPhoneSupported() ? View.VISIBLE : View.INVISIBLE);
		}
		// Delete state is applied only in UPDATE mode. A lock with a nonzero delete flag greys the
		// icon and disables the remove button, e.g. getDelete() 1 shows ic_delete_disable. A field
		// without a lock stays deletable.
		if (mCurrentMode == Table.Mode.UPDATE) {
			if (item.getLock() != null) {
				helper.setImageResource(R.id.iv_delete, item.getLock().getDelete() == 0 ? R.drawable.ic_delete : R.drawable.ic_delete_disable);
				helper.getView(R.id.click_remove).setEnabled(item.getLock().getDelete() == 0 ? true : false);
			} else {
				helper.setImageResource(R.id.iv_delete, R.drawable.ic_delete);
				helper.getView(R.id.click_remove).setEnabled(true);
			}

		}

	}

	/**
	 * True only when the field has a lock whose update flag is 0; a field with no lock counts as
	 * not updatable.
	 */
	private boolean isFieldCanUpdated(Field item) {
		return item.getLock() != null && item.getLock().getUpdate() == 0;
	}

	/**
	 * Rows whose type can't be created on the phone are reported to the list view as disabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getData().get(position).getType().isCreateByPhoneSupported();
	}

	public interface OnDeleteItemClickListener {
		void onDeleteButtonClick(Field field);
	}

	public void setOnDeleteItemClickListener(OnDeleteItemClickListener onDeleteItemClickListener) {
		this.mOnDeleteItemClickListener = onDeleteItemClickListener;
	}

	public void remove(Field field) {
		// Logs the field as JSON, then removes the first equal element.
		LogUtil.d("tata", "remove: " + JsonParser.toJson(field));
		getData().remove(field);
		notifyDataSetChanged();
	}

	/**
	 * Records the index of the first field whose id equals fieldId; with no match,
	 * currentErrorPosition keeps its previous value. The list refreshes either way.
	 */
	public void setItemError(long fieldId) {
		List<Field> data = getData();
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getFieldId() == fieldId) {
				currentErrorPosition = i;
				break;
			}
		}
		notifyDataSetChanged();
	}

	public interface OnCreateTableItemClickListener {
		void onTableFieldItemClick(Field field, int itemId);

		void onTableFieldNameClick(int itemId, Field field);
	}

	/**
	 * Only LayoutField entries are compared, by layoutFieldId, and only the first match is
	 * removed; breaking right after the removal avoids walking shifted indices. The list refreshes
	 * even when nothing matched.
	 */
	public void removeLayoutField(LayoutField layoutField) {
		List<Field> data = getData();
		for (int i = 0; i < data.size(); i++) {
			Field field = data.get(i);
			if (field instanceof LayoutField) {
				if (((LayoutField) field).getLayoutFieldId() == layoutField.getLayoutFieldId()) {
					data.remove(i);
					break;
				}
			}
		}
		notifyDataSetChanged();

	}

	/**
	 * Inserts at index to and shifts later fields down by one.
	 */
	public void insert(Field item, int to) {
		getData().add(to, item);
		notifyDataSetChanged();
	}

	public void setMode(Table.Mode mode) {
		mCurrentMode = mode;
	}

	public void setmOnCreateTableItemClickListener(OnCreateTableItemClickListener onCreateTableItemClickListener) {
		this.mOnCreateTableItemClickListener = onCreateTableItemClickListener;
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.adapter_item_create_table;
	}

	public void setEditMode(boolean editMode) {
		this.isEditMode = editMode;
		notifyDataSetChanged();

	}
}
