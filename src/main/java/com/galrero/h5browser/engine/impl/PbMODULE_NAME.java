/*
 * Each constant pairs an engine module with the fixed name its JS object carries, which getJsName
 * returns.
 */
package com.galrero.h5browser.engine.impl;

/**
 * The modules the engine hands to H5 pages; the name is the JS object's name.
 */
public enum PbMODULE_NAME {
    WS("pbWS"),
    HQ("pbHQ"),
    NAVIGATOR("pbNavigator");

    /**
     * Set once in the constructor and never changed.
     */
    private final String jsName;

    PbMODULE_NAME(String jsName) {
        this.jsName = jsName;
    }

    public String getJsName() {
        return jsName;
    }
}
