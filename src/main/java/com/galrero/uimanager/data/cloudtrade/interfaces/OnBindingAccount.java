/*
 * Callback interface with a single method for the bind result.
 */
package com.galrero.uimanager.data.cloudtrade.interfaces;

/**
 * Told once when the current trade account is bound to the cloud-trade server (or was already).
 */
public interface OnBindingAccount {
    void onBindingComplete();
}
