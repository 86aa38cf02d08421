/*
 * Title-list dashboard widget with TitleListValue values and TitleListWidgetOption options, fixed
 * to the TITLE_LIST type by its override.
 */
package com.bratelin.model2.dashboard.widget;

import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.TitleListWidgetOption;
import com.bratelin.model2.dashboard.widget.value.TitleListValue;

public class TitleListWidget extends Widget<TitleListValue,TitleListWidgetOption>  {

    public Type getType(){
        return Type.TITLE_LIST;
    }
}
