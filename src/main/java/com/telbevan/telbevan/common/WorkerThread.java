/*
 * Runs the subclass's work() once, then sleeps 1 ms; an InterruptedException from either ends run
 * without being rethrown, and stopWorker sends that interrupt.
 */
package com.telbevan.telbevan.common;

public abstract class WorkerThread extends Thread {

    @Override
    public void run() {
        try {
            work();
            sleep(1);
        } catch (InterruptedException e) {
        }
    }

    public abstract void work() throws InterruptedException;

    public void stopWorker() {
        interrupt();
    }
}
