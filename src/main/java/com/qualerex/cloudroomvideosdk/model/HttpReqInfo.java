/*
 * Both strings start empty; a transfer pairs one local path with one server name.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * An http file transfer: the local file and its name on the server.
 */
public class HttpReqInfo {

	public String	filePathName = "";	//本地文件 Local file
	public String	fileName = "";		//服务器文件名 File name on the server
}
