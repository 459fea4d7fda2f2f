/*
 * Empty class with no fields or methods, so instances carry only object identity.
 */
package com.qualerex.cloudroomvideosdk.model;

public class BoardElement {

};
