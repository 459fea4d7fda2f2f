/*
 * Keeps a map from page id to PbUIListener, the id of the page on top, and the data queues. Module
 * notifications arrive through notify* on any thread, are wrapped as PbDataCommand and put on the
 * request, push or status queue. PbDataLoopThread takes them and posts messages to mUIHandler,
 * which copies each one on the main thread to the top page's handler and that handler's follower.
 * startLoop must run once before messages flow; pages call regUIListener, then registerTop, and
 * register a handler on their listener.
 */
package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.platform.PbPlatMainController;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minidev.json.JSONObject;

/**
 * 页面管理：页面 id 到 Activity 的注册表和跳转，当前顶层页面，以及把数据模块的通知
 * （经 PbMsgController 进入 notify*，由 PbDataLoopThread 处理）转给顶层页面的 Handler。
 */
public class PbUIManager {
    private static PbUIManager instance;

    /**
     * Guarded by this object's lock; every access goes through a synchronized method.
     */
    private final HashMap<Integer, PbUIListener> mUIListeners = new HashMap<Integer, PbUIListener>();
    /**
     * Stays -1 until a page registers as top; with no listener for the id, messages reach no
     * handler.
     */
    private int mTopPageId = -1;
    /** 跟随页面 Handler 的 Handler（如页面的 pbHQ）：页面在顶层时一并收到模块消息。 */
    private final Map<Handler, WeakReference<Handler>> mFollowers = new WeakHashMap<Handler, WeakReference<Handler>>();

    private PbDataLoopQueue mRequestQueue;
    private PbDataLoopQueue mPushQueue;
    private PbDataLoopQueue mStatusQueue;
    private PbDataLoopQueue mRetryQueue;
    private PbDataLoopThread mDataLoopThread;
    private PbMsgController mMsgController;

    /**
     * PbDataLoopThread 发来的消息在主线程里转给顶层页面注册的 Handler。
     */
    private Handler mUIHandler;

    public static synchronized PbUIManager getInstance() {
        if (instance == null) {
            instance = new PbUIManager();
        }
        return instance;
    }

    /**
     * The queues exist before the loop thread, so commands notified before startLoop wait in them.
     */
    private PbUIManager() {
        mRequestQueue = new PbDataLoopQueue();
        mPushQueue = new PbDataLoopQueue();
        mStatusQueue = new PbDataLoopQueue();
        mRetryQueue = new PbDataLoopQueue();
        mMsgController = new PbMsgController(this);
    }

    /**
     * 启动数据分发线程，并把消息控制器交给平台，各模块经它回调。
     */
    public synchronized void startLoop() {
        // A second call returns here, so at most one loop thread and one main-thread handler
        // exist.
        if (mDataLoopThread != null) {
            return;
        }
        mUIHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                for (Handler target : getTopHandlers()) {
                    if (target != null) {
                        // Each target gets its own copy because a Message can be sent only once;
                        // both copies share the original's data Bundle.
                        Message copy = target.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
                        copy.setData(msg.getData());
                        target.sendMessage(copy);
                    }
                }
            }
        };
        // The handler is built before the thread, so the thread has its target from its first
        // command.
        mDataLoopThread = new PbDataLoopThread(mRequestQueue, mPushQueue, mStatusQueue, mRetryQueue, mUIHandler);
        mDataLoopThread.start();
        // Registered last, after the thread runs, so callbacks through the controller find a
        // running consumer.
        PbPlatMainController.getInstance().setUICallback(mMsgController);
    }

    public PbMsgController getMsgController() {
        return mMsgController;
    }

    public synchronized void regUIListener(int pageId, Class<?> activityClass, PbUIListener listener) {
        // With no listener given, a fresh one is made; an existing listener for the same id is
        // replaced, and its handler goes with it.
        if (listener == null) {
            listener = new PbUIListener();
        }
        listener.mPageId = pageId;
        listener.mActivityClass = activityClass;
        mUIListeners.put(pageId, listener);
    }

    public synchronized PbUIListener getUIListener(int pageId) {
        return mUIListeners.get(pageId);
    }

    /**
     * Only records the id; messages arrive only once the page's handler is registered on its
     * listener.
     */
    public synchronized void registerTop(int pageId) {
        mTopPageId = pageId;
    }

    public synchronized int getTopPageId() {
        return mTopPageId;
    }

    /** follower 跟随页面的 Handler host：host 所在页面在顶层时，follower 也收到模块消息。 */
    public synchronized void follow(Handler host, Handler follower) {
        mFollowers.put(host, new WeakReference<Handler>(follower));
    }

    /** 顶层页面的 Handler 及跟随它的 Handler。 */
    private synchronized Handler[] getTopHandlers() {
        PbUIListener listener = mUIListeners.get(mTopPageId);
        Handler top = listener != null ? listener.getHandler() : null;
        WeakReference<Handler> follower = top != null ? mFollowers.get(top) : null;
        return new Handler[]{top, follower != null ? follower.get() : null};
    }

    /**
     * 打开命令页面 id 注册的 Activity；Intent 里的数据一并带过去。
     */
    public void execUICommand(PbUICommand command) {
        if (command == null) {
            return;
        }
        PbUIListener listener = getUIListener(command.mPageId);
        // Nothing opens without a registered Activity class and a starting Context.
        if (listener == null || listener.mActivityClass == null || command.mFrom == null) {
            return;
        }
        Context from = command.mFrom;
        // The command's own Intent is reused, and its target class is overwritten.
        Intent intent = command.mIntent != null ? command.mIntent : new Intent();
        intent.setClass(from, listener.mActivityClass);
        if (!(from instanceof Activity)) {
            // Starting from a non-Activity Context, such as the application, needs the new-task
            // flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
        if (command.mCloseCurrent && from instanceof Activity) {
            ((Activity) from).finish();
        }
    }

    public void notifyDataAllReturn(int moduleID, int reservID, int owner, int recver, int requestNo, int functionNo,
                                    long errorCode, int isLastPack, int size, JSONObject json) {
        // Types 0, 1 and 3 share the request queue, so replies and timeouts are taken in the order
        // they were notified.
        PbDataCommand command = newCommand(0, moduleID, reservID, owner, recver, requestNo, functionNo);
        command.mErrorcode = errorCode;
        command.mIsLastPack = isLastPack;
        command.mJsonDataSize = size;
        command.mJsonData = json;
        mRequestQueue.enqueue(command);
    }

    public void notifyDataRepReturn(int moduleID, int reservID, int owner, int recver, int requestNo, int functionNo,
                                    int allFrame, int curFrame, int size, JSONObject json) {
        PbDataCommand command = newCommand(1, moduleID, reservID, owner, recver, requestNo, functionNo);
        command.mAllFrame = allFrame;
        command.mCurFrame = curFrame;
        command.mJsonDataSize = size;
        command.mJsonData = json;
        mRequestQueue.enqueue(command);
    }

    /**
     * Pushes use their own queue and carry no owner, receiver or request number.
     */
    public void notifyDataPush(int moduleID, int reservID, int functionNo, int size, JSONObject json) {
        PbDataCommand command = new PbDataCommand(2);
        command.mModuleID = moduleID;
        command.mReservid = reservID;
        command.mFunctionNo = functionNo;
        command.mJsonDataSize = size;
        command.mJsonData = json;
        mPushQueue.enqueue(command);
    }

    public void notifyDataTimeOut(int moduleID, int reservID, int owner, int recver, int requestNo, int functionNo) {
        mRequestQueue.enqueue(newCommand(3, moduleID, reservID, owner, recver, requestNo, functionNo));
    }

    /** A command of the given type for one request of a module (type as PbDataCommand). */
    private static PbDataCommand newCommand(int type, int moduleID, int reservID, int owner, int recver,
                                            int requestNo, int functionNo) {
        // Fills the fields common to one request; callers set the type-specific fields afterwards.
        PbDataCommand command = new PbDataCommand(type);
        command.mModuleID = moduleID;
        command.mReservid = reservID;
        command.mhOwner = owner;
        command.mhRecv = recver;
        command.mReqNo = requestNo;
        command.mFunctionNo = functionNo;
        return command;
    }

    public void notifyModulCurStatus(int moduleID, int reservID, int status, int size, JSONObject json) {
        PbDataCommand command = new PbDataCommand(4);
        command.mModuleID = moduleID;
        command.mReservid = reservID;
        command.mStatus = status;
        command.mJsonDataSize = size;
        command.mJsonData = json;
        mStatusQueue.enqueue(command);
    }
}
