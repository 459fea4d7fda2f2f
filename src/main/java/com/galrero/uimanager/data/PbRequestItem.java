/*
 * Pairs a request number with the login type the request was sent for.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * A pending request kept by its request number: the login type it was sent for.
 */
public class PbRequestItem implements Serializable {
    public int mRequestNo;
    public String mLoginType = "";
}
