/*
 * Runnable that, when run, asks its owner's service to dismiss the loading indicator.
 */
package com.solrerel.voice.network;

class DismissLoadingTask implements Runnable {
    @Override
    public void run() {
        owner.service.dismissLoading();
    }

    final NetWorkerService$26 owner;

    DismissLoadingTask(NetWorkerService$26 owner) {
        this.owner = owner;
    }

}
