package com.tormelin.bookread.text.listener;

/**
 * Calls doWork as soon as it starts, then every ten minutes until shutdown is called.
 */
public class PeriodicWorker extends Thread {
    private volatile boolean stopped = false;

    protected boolean isStopped() {
        return stopped;
    }

    public void shutdown() {
        stopped = true;
        // Interrupting wakes the ten-minute sleep; the empty catch lets the loop see the flag and
        // exit.
        this.interrupt();
    }

    @Override
    public void run() {
        while (!isStopped()) {
            doWork();
            if (isStopped()) {
                break;
            }
            try {
                Thread.sleep(10 * 60 * 1000);// 10分钟运行一次
            } catch (InterruptedException e) {
            }
        }
    }

    protected void doWork() {
        // 具体的工作由子类实现
    }
}
