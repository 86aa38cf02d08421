/*
 * Progress-bar dashboard widget holding a list of ProgressbarValue entries; getType overrides the
 * base without an annotation and returns PROGRESS_BAR.
 */
package com.bratelin.model2.dashboard.widget;

import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.ProgressbarWidgetOption;
import com.bratelin.model2.dashboard.widget.value.ProgressbarValue;

import java.util.List;

public class ProgressbarWidget extends Widget<List<ProgressbarValue>,ProgressbarWidgetOption>{
    public Type getType(){
        return Type.PROGRESS_BAR;
    }
}
