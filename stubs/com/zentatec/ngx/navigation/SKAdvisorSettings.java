/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): the spoken
 * advice settings, kept as set. No advice is played here.
 */
package com.zentatec.ngx.navigation;

public class SKAdvisorSettings {

    private SKAdvisorLanguage language;
    private String advisorConfigPath;
    private String resourcePath;
    private String advisorVoice;
    private SKAdvisorType advisorType;

    public void setLanguage(SKAdvisorLanguage language) {
        this.language = language;
    }

    public void setAdvisorConfigPath(String advisorConfigPath) {
        this.advisorConfigPath = advisorConfigPath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setAdvisorVoice(String advisorVoice) {
        this.advisorVoice = advisorVoice;
    }

    public void setAdvisorType(SKAdvisorType advisorType) {
        this.advisorType = advisorType;
    }

    public enum SKAdvisorLanguage {
        LANGUAGE_EN
    }

    public enum SKAdvisorType {
        AUDIO_FILES
    }
}
