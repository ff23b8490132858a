/*
 * Carries whether registering needs an SMS code; AccountApi.loadConfigs sends false whenever the
 * config cannot be read.
 */
package com.elnorex.phonelocation.bean.eventbus;

public class ConfigEvent {
    private final boolean needVerificationCode;

    public ConfigEvent(boolean needVerificationCode) {
        this.needVerificationCode = needVerificationCode;
    }

    public boolean isNeedVerificationCode() { return needVerificationCode; }
}
