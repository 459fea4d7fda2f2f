/*
 * Mutable holder for one editable indicator parameter, filled once through the constructor; value
 * is changed in place while editing, and defaultValue is kept alongside it.
 */
package com.galrero.pbmobile.settings;

/**
 * One parameter row of the indicator parameter page: hint before and after the input, the default
 * value and the value being edited.
 */
public class PbIndicatorParam {
    public String indicatorId;
    public String prevHint;
    public String nextHint;
    public String defaultValue;
    public String value;

    public PbIndicatorParam(String indicatorId, String prevHint, String nextHint, String defaultValue, String value) {
        this.indicatorId = indicatorId;
        this.prevHint = prevHint;
        this.nextHint = nextHint;
        this.defaultValue = defaultValue;
        this.value = value;
    }
}
