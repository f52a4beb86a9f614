/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): told when
 * the library is initialised.
 */
package com.zentatec.ngx;

public interface SKMapsInitializationListener {

    void onLibraryInitialized(boolean isSuccessful);

    void onLibraryAlreadyInitialized();
}
