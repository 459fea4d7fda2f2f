/*
 * Constants only: the enum adds no fields or methods to its six names.
 */
package com.priderex.caesar.sdk;

/**
 * The scene a device id is asked for in; PriderexBaseContext.setTag takes one of these names
 * (none given: OTHERS).
 */
public enum EnumTag {
	REGISTER,
	LOGIN,
	TRADE,
	PAYMENT,
	ACTIVITY,
	OTHERS
}
