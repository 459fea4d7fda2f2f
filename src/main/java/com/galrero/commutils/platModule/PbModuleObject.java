/*
 * Carries the single object a module lookup returns through mModuleObj, null until one is stored.
 */
package com.galrero.commutils.platModule;

/**
 * Holder handed to PbPlatMainController.queryModule(name, 0, obj): the platform puts the module's
 * service object (PbHQService, PbTradeRequestService, ...) into mModuleObj, or leaves it null.
 */
public class PbModuleObject {
    public Object mModuleObj;

    public PbModuleObject() {
    }
}
