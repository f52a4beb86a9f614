/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): told what
 * happens during a navigation.
 */
package com.zentatec.ngx.navigation;

public interface SKNavigationListener {

    void onDestinationReached();

    void onReRoutingStarted();

    void onTunnelEvent(boolean tunnel);

    void onViaPointReached(int index);

    void onFreeDriveUpdated(String countryCode, String streetName, String referenceName,
                            SKNavigationState.SKStreetType streetType, double currentSpeed, double speedLimit);

    void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean specialSoundFile);

    void onSignalNewAdviceWithInstruction(String instruction);

    void onSpeedExceededWithAudioFiles(String[] audioFiles, boolean specialSoundFile);

    void onSpeedExceededWithInstruction(String instruction, boolean accepted);

    void onUpdateNavigationState(SKNavigationState navigationState);

    void onVisualAdviceChanged(boolean firstVisualAdviceChanged, boolean secondVisualAdviceChanged,
                               SKNavigationState navigationState);
}
