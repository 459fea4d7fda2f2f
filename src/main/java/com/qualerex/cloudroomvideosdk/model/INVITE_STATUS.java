/*
 * Four values; INVITE_CALLING has ordinal 0 and INVITE_CANCELLED ordinal 3.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * State of one invitee of a multi-party call.
 */
public enum INVITE_STATUS {
	INVITE_CALLING,
	INVITE_ACCEPTED,
	INVITE_REJECTED,
	INVITE_CANCELLED;
}
