/*
 * Pauses the service's player when it exists and is playing, then records the pause time and
 * counts one more notice; otherwise it does nothing.
 */
package com.solrerel.voice.network;

class PauseSosPlayback1 implements Runnable {
    @Override
    public void run() {
        if (parent.service.player != null
                && parent.service.player.isPlaying()) {
            parent.service.player.pause();
            parent.service.startPlaySosTime = System.currentTimeMillis();
            parent.service.noticeCount++;
        }
    }

    final NetWorkerService$28$1 parent;

    PauseSosPlayback1(NetWorkerService$28$1 parent) {
        this.parent = parent;
    }

}
