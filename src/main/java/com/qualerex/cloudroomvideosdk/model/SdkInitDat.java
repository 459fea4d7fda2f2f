/*
 * Startup options held as public fields: an oemID string, an optional data save path, a
 * log-console switch, three feature-off flags and a network timeout. Every boolean defaults to
 * false and the timeout to 60000 ms, one minute.
 */
package com.qualerex.cloudroomvideosdk.model;

public class SdkInitDat {

	public String oemID = "QUALEREX";
	public String	sdkDatSavePath = null;	//注意文件名必须包含oemID以快速区分
	public boolean	showSDKLogConsole = false;	//是否将SDK log信息显示在控制台(adb),缺省不显示,调试程序时可打开观察log，
	public boolean	noCall = false;			//点呼，默认关闭，业务逻辑不能进行“请求点呼”、“点呼取消”请求，SDK接收到点呼远程请求，直接返回“解锁原因为点呼取消”。（可优化SDK中开启视频数据交互过程，节省资源）
	public boolean	noQueue = false;		//排队，默认关闭，业务逻辑不能进行“请求排队”、“排队取消”请求，SDK接收到点呼远程请求，直接返回“解锁原因为排队取消”。（可优化SDK中开启视频数据交互过程，节省资源）
	public boolean	noMediaDatToSvr = false;		//媒体数据不发送服务器(时时音视频内容、文件传输内容、桌面分享内容)，实际工程可用于节省流量，不影响信令数据同步，也就不影响呼叫业务，不影响会议控制，不影响消息交互。（实现对流量的严格把控）
	public int		timeOut = 60000;		//网络超时时间（单位毫秒，默认60000）

}
