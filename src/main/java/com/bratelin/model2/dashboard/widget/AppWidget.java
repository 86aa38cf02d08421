/*
 * Dashboard widget model of kind APP, pairing AppValue values with AppWidgetOption options through
 * the generic Widget base.
 */
package com.bratelin.model2.dashboard.widget;

import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.AppWidgetOption;
import com.bratelin.model2.dashboard.widget.value.AppValue;

public class AppWidget extends Widget<AppValue,AppWidgetOption> {

    @Override
    public Type getType() {
        return Type.APP;
    }
}
