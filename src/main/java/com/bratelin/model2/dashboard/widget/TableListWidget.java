/*
 * Table-list dashboard widget pairing TableListValue values with TableListWidgetOption options and
 * reporting TABLE_LIST from getType.
 */
package com.bratelin.model2.dashboard.widget;

import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.TableListWidgetOption;
import com.bratelin.model2.dashboard.widget.value.TableListValue;

public class TableListWidget extends Widget<TableListValue, TableListWidgetOption> {
    @Override
    public Type getType() {
        return Type.TABLE_LIST;
    }
}
