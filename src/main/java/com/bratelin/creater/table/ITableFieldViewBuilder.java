package com.bratelin.creater.table;

import android.view.View;

/**
 * Builds the views of a field settings form, one section per method.
 */
public interface ITableFieldViewBuilder {

	View buildFieldTypeContainerView();

	/**
	 * Build one view to set field type
	 *
	 * @return One view to set field type
	 */
	View buildFieldTypeView();

	View buildDescriptionView();

	View buildFillMustView();

	View buildColorfulSwitchView();

	View buildAlternativeOptionView();

	View buildRangeView();

	View buildUniqueView();

	View buildDefaultValueView();

	View buildRadioButtonView();
}
