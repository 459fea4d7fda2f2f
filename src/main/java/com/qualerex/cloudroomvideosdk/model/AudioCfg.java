/*
 * Both switches start true, so a new AudioCfg turns gain control and echo cancellation on.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * Audio settings: the private automatic gain control and echo cancellation switches.
 */
public class AudioCfg {

	public boolean	_privAgc = true;	//自动增益 Automatic gain control
	public boolean	_privEC = true;		//回声消除 Echo cancellation
}
