package com.jalsalio.sdk.domain.field.preset;

import com.bratelin.model2.config.base.BaseValues;

import java.io.Serializable;
import java.util.List;

/**
 * Preset users for a field, kept as a private list of strings.
 */
public class UserValue implements Serializable, BaseValues {

    /**
     * The preset users for the field
     */
    private List<String> values;
}
