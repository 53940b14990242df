/*
 * Worker loop for the shared task queue: it waits on the queue's monitor while the queue is empty,
 * then runs one task while still holding that monitor. Interruptions are printed and the loop goes
 * on forever.
 */
package com.fennetix.tam.agent.app.tsmclient;

class TaskRunner implements Runnable {

    final TsmClientImpl client;

    TaskRunner(TsmClientImpl client) {
        this.client = client;
    }

    @Override
    public void run() {
        while (true) {
            try {
                synchronized (client.taskQueue) {
                    if (client.taskQueue.size() == 0) {
                        client.taskQueue.wait();
                    }

                    client.processNextTask();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
