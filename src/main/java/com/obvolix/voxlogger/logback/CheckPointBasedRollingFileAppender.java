/*
 * Holds one RollingFileAppender, one checkpoint-based rolling policy and one triggering policy,
 * all in static fields, and wires them together. Callers first call initializeRollingPolicy, which
 * gives the policy its context, base directory, checkpoint and compression mode and points it back
 * at the appender. They then call initializeFileAppender, which sets the encoder and file,
 * attaches both policies and starts the appender. Because the state is static, every caller shares
 * and reconfigures the same three objects.
 */
package com.obvolix.voxlogger.logback;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;

import com.obvolix.voxlogger.CheckPoint;

public class CheckPointBasedRollingFileAppender{

    /**
     * These are created once per class load, so a repeated initialization reconfigures these
     * objects rather than building new ones.
     */
    private static final CheckPointBasedRollingPolicy rollingPolicy = new CheckPointBasedRollingPolicy();
    private static final CheckPointBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new CheckPointBasedTriggeringPolicy<ILoggingEvent>();
    private static RollingFileAppender<ILoggingEvent> fileAppender = new RollingFileAppender<ILoggingEvent>();

    public static RollingFileAppender<ILoggingEvent> getFileAppender() {
        return fileAppender;
    }

    private static void setEncoder(PatternLayoutEncoder ple) {
        fileAppender.setEncoder(ple);
    }

    private static void setFileName(String fileName) {
        fileAppender.setFile(fileName);
    }

    private static void setContext(LoggerContext lc) {
        fileAppender.setContext(lc);
        rollingPolicy.setContext(lc);
    }

    private static CheckPointBasedRollingPolicy getRollingPolicy() {
        return rollingPolicy;
    }

    private static CheckPointBasedTriggeringPolicy getTriggeringPolicy() {
        return triggeringPolicy;
    }

    private static void setCheckPoint(CheckPoint checkPoint) {
        rollingPolicy.setCheckPoint(checkPoint);
    }

    private static void setParent(RollingFileAppender parent) {
        rollingPolicy.setParent(parent);
    }

    private static void setCompressionMode(String compressionMode) {
        rollingPolicy.setCompressionMode(compressionMode);
    }

    /**
     * Only the rolling policy and the appender receive the logger context here; the triggering
     * policy is never given one in this class.
     */
    public static CheckPointBasedRollingPolicy initializeRollingPolicy(LoggerContext lc, String baseDir,
                                                          CheckPoint ch, String compressionMode) {
        rollingPolicy.setBaseDir(baseDir);
        setContext(lc);
        setCheckPoint(ch);
        setCompressionMode(compressionMode);
        setParent(fileAppender);
        return getRollingPolicy();
    }


    /**
     * Call this after initializeRollingPolicy, since start() runs with the rolling policy already
     * attached and that policy gets its context and parent only there.
     */
    public static CheckPointBasedTriggeringPolicy initializeFileAppender(PatternLayoutEncoder ple, String file) {
        setEncoder(ple);
        setFileName(file);
        fileAppender.setRollingPolicy(rollingPolicy);
        fileAppender.setTriggeringPolicy(triggeringPolicy);
        fileAppender.start();
        return getTriggeringPolicy();
    }

}
