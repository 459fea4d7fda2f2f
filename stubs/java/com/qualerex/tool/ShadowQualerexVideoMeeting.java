package com.qualerex.tool;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting.QualerexVideoCallback;
import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.AudioCfg;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.ScreenShareImg;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * Stand-in for the native side of QualerexVideoMeeting (the meeting, camera, microphone and
 * renderer): a Robolectric shadow handing them to QualerexEngine. Nothing plays media or shares a
 * screen, so those methods keep Robolectric's empty answers (null, false). Registered in
 * robolectric.properties.
 */
@Implements(QualerexVideoMeeting.class)
public class ShadowQualerexVideoMeeting {

    private static QualerexEngine engine() {
        return QualerexEngine.getInstance();
    }

    @Implementation
    protected void setCallback(QualerexVideoCallback callback) {
        engine().setMeetingCallback(callback);
    }

    @Implementation
    protected void enterMeeting(int meetID, String pswd, String userID, String nickName) {
        // userID and nickName never reach the engine; only the meeting id and password do.
        engine().enterMeeting(meetID, pswd);
    }

    @Implementation
    protected void exitMeeting() {
        engine().exitMeeting();
    }

    @Implementation
    protected String getMyUserID() {
        return engine().getMyUserID();
    }

    @Implementation
    protected void getAudioDeviceName(ArrayList<String> micNames, ArrayList<String> speakerNames) {
        engine().getAudioDeviceName(micNames, speakerNames);
    }

    @Implementation
    protected AudioCfg getAudioCfg() {
        return engine().getAudioCfg();
    }

    @Implementation
    protected void setAudioCfg(AudioCfg cfg) {
        engine().setAudioCfg(cfg);
    }

    @Implementation
    protected ASTATUS getAudioStatus(String userID) {
        return engine().getAudioStatus(userID);
    }

    @Implementation
    protected void openMic(String userID) {
        engine().setMic(userID, true);
    }

    @Implementation
    protected void closeMic(String userID) {
        engine().setMic(userID, false);
    }

    @Implementation
    protected void setSpeakerOut(boolean speakerOut) {
        engine().setSpeakerOut(speakerOut);
    }

    @Implementation
    protected boolean getSpeakerOut() {
        return engine().getSpeakerOut();
    }

    @Implementation
    protected VideoCfg getVideoCfg() {
        return engine().getVideoCfg();
    }

    @Implementation
    protected void setVideoCfg(VideoCfg cfg) {
        engine().setVideoCfg(cfg);
    }

    @Implementation
    protected VSTATUS getVideoStatus(String userID) {
        return engine().getVideoStatus(userID);
    }

    @Implementation
    protected void openVideo(String userID) {
        engine().setVideo(userID, true);
    }

    @Implementation
    protected void closeVideo(String userID) {
        engine().setVideo(userID, false);
    }

    @Implementation
    protected ArrayList<UsrVideoInfo> getAllVideoInfo(String userID) {
        return engine().getAllVideoInfo(userID);
    }

    @Implementation
    protected short getDefaultVideo(String userID) {
        return engine().getDefaultVideo(userID);
    }

    @Implementation
    protected void setDefaultVideo(String userID, short videoID) {
        engine().setDefaultVideo(userID, videoID);
    }

    @Implementation
    protected ArrayList<UsrVideoId> getWatchableVideos() {
        return engine().getWatchableVideos();
    }

    @Implementation
    protected void watchVideos(ArrayList<UsrVideoId> videos) {
        engine().watchVideos(videos);
    }

    @Implementation
    protected RawFrame getVideoImg(UsrVideoId usrVideoId) {
        return engine().getVideoImg(usrVideoId);
    }

    @Implementation
    protected boolean getVideoRGBImg(UsrVideoId usrVideoId, ScreenShareImg img) {
        return engine().getVideoRGBImg(usrVideoId, img);
    }
}
