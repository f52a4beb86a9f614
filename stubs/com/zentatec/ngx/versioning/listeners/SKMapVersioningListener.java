/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): told of map
 * versions.
 */
package com.zentatec.ngx.versioning.listeners;

public interface SKMapVersioningListener {

    void onMapVersionSet(int version);

    void onNewVersionDetected(int version);

    void onNoNewVersionDetected();

    void onVersionFileDownloadTimeout();
}
