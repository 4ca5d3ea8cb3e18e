package com.obvolix.voxlogger.logback;

import ch.qos.logback.core.rolling.RollingPolicyBase;
import ch.qos.logback.core.rolling.RolloverFailure;
import ch.qos.logback.core.rolling.helper.CompressionMode;

import com.obvolix.voxlogger.CheckPoint;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The live log stays the appender's file. A rollover renames it to
 * "<baseDir>/<current check point>.<revision>.log", the name AbstractExceptionReporter looks up,
 * and then moves the check point on to the name set by setNextCheckPointName. Revisions of a check
 * point count up from 0, and only the newest getNumberOfVersionToKeep() of them are kept.
 */
public class CheckPointBasedRollingPolicy extends RollingPolicyBase {

    private String baseDir;
    private CheckPoint checkPoint;
    private String nextCheckPointName;

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    public void setCheckPoint(CheckPoint checkPoint) {
        this.checkPoint = checkPoint;
    }

    public void setNextCheckPointName(String nextCheckPointName) {
        this.nextCheckPointName = nextCheckPointName;
    }

    /**
     * Rolled files are renamed, never compressed, so callers pass "none".
     */
    public void setCompressionMode(String mode) {
        compressionMode = CompressionMode.valueOf(mode.toUpperCase());
    }

    @Override
    public String getActiveFileName() {
        return getParentsRawFileProperty();
    }

    @Override
    public void rollover() throws RolloverFailure {
        String name = checkPoint.getCurrent();
        if (nextCheckPointName != null) {
            checkPoint.next(nextCheckPointName);
            nextCheckPointName = null;
        }
        Pattern revisionPattern = Pattern.compile(Pattern.quote(name) + "\\.(\\d+)\\.log");
        File[] files = new File(baseDir).listFiles();
        if (files == null) {
            files = new File[0];
        }
        int revision = 0;
        for (File file : files) {
            Matcher match = revisionPattern.matcher(file.getName());
            if (match.matches()) {
                revision = Math.max(revision, Integer.parseInt(match.group(1)) + 1);
            }
        }
        File rolled = new File(baseDir, name + "." + revision + ".log");
        if (!new File(getActiveFileName()).renameTo(rolled)) {
            throw new RolloverFailure("Unable to rename " + getActiveFileName() + " to " + rolled);
        }
        for (File file : files) {
            Matcher match = revisionPattern.matcher(file.getName());
            if (match.matches()
                    && Integer.parseInt(match.group(1)) <= revision - checkPoint.getNumberOfVersionToKeep()) {
                file.delete();
            }
        }
    }
}
