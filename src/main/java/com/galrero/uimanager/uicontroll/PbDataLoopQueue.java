/*
 * Wraps an unbounded blocking queue: producers enqueue without waiting, and one consumer blocks in
 * getCommand until a command arrives.
 */
package com.galrero.uimanager.uicontroll;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * PbDataLoopThread 的命令队列；getCommand 在队列为空时阻塞。
 */
public class PbDataLoopQueue {
    private final LinkedBlockingQueue<PbDataCommand> queue = new LinkedBlockingQueue<PbDataCommand>();

    public void enqueue(PbDataCommand command) {
        // Null is skipped, because the queue rejects nulls.
        if (command != null) {
            queue.offer(command);
        }
    }

    public PbDataCommand getCommand() {
        try {
            return queue.take();
        } catch (InterruptedException e) {
            // Callers get null when interrupted while waiting, and must check for it.
            return null;
        }
    }

    public int getQueueSize() {
        return queue.size();
    }
}
