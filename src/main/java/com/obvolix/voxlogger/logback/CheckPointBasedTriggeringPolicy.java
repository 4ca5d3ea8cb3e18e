package com.obvolix.voxlogger.logback;

import ch.qos.logback.core.rolling.TriggeringPolicyBase;

import java.io.File;

/**
 * Fires once, for the first event written after triggerNextCheckPoint, so the appender rolls the
 * live log before that event goes into the new one.
 */
public class CheckPointBasedTriggeringPolicy<E> extends TriggeringPolicyBase<E> {

    private boolean checkPointChanged = false;

    public synchronized void triggerNextCheckPoint() {
        checkPointChanged = true;
    }

    @Override
    public synchronized boolean isTriggeringEvent(File activeFile, E event) {
        boolean trigger = checkPointChanged;
        checkPointChanged = false;
        return trigger;
    }
}
