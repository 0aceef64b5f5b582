/*
 * Holds the mutable settings for uploading locally produced output: FTP settings, a file name
 * template, activation and compression flags, upload thread count, upload interval and update
 * type. Equality is delegated to Util.equals, while hashCode mixes all seven fields, so the two
 * together decide whether two settings objects count as the same.
 */
package ebs.plugins.output.upload;

import ebs.plugins.output.OutputPlugin;
import ebs.util.vfs.FtpSettings;
import ebs.util.vfs.Util;

public class LocalData {

    private FtpSettings ftpSettings;
    private String fileNameTemplate;
    private boolean active;
    private boolean compressData;
    /**
     * Defaults are one upload thread, an interval of 30 and an update every time, and the setters
     * store any value without checks.
     */
    private int numberOfUploadThreads = 1;
    private int uploadInterval = 30;
    private OutputPlugin.UpdateType updateType = OutputPlugin.UpdateType.EVERY_TIME;

    /**
     * Leaves ftpSettings and fileNameTemplate null and both flags false.
     */
    public LocalData() {
    }

    public LocalData(String fileNameTemplate) {
        this.fileNameTemplate = fileNameTemplate;
    }

    public void setFtpSettings(FtpSettings ftpSettings) {
        this.ftpSettings = ftpSettings;
    }

    public FtpSettings getFtpSettings() {
        return ftpSettings;
    }

    public String getFileNameTemplate() {
        return fileNameTemplate;
    }

    public void setFileNameTemplate(String fileNameTemplate) {
        this.fileNameTemplate = fileNameTemplate;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getCompressData() {
        return compressData;
    }

    public void setCompressData(boolean compressData) {
        this.compressData = compressData;
    }

    public int getNumberOfUploadThreads() {
        return numberOfUploadThreads;
    }

    public void setNumberOfUploadThreads(int numberOfUploadThreads) {
        this.numberOfUploadThreads = numberOfUploadThreads;
    }

    public int getUploadInterval() {
        return uploadInterval;
    }

    public void setUploadInterval(int uploadInterval) {
        this.uploadInterval = uploadInterval;
    }

    public void setUpdateType(OutputPlugin.UpdateType updateType) {
        this.updateType = updateType;
    }

    public OutputPlugin.UpdateType getUpdateType() {
        return updateType;
    }

    @Override
    public boolean equals(Object obj) {
        return Util.equals(this, obj);
    }

    @Override
    public int hashCode() {
        // Each field is folded in as 37 * hash plus the field's hash, with null fields and false
        // flags adding 0 and true adding 1. The int arithmetic wraps silently on overflow: with
        // default values it already wraps at the sixth step, where 37 * 346719786 + 30 exceeds the
        // int range.
        int hash = 5;
        hash = 37 * hash + (this.ftpSettings != null ? this.ftpSettings.hashCode() : 0);
        hash = 37 * hash + (this.fileNameTemplate != null ? this.fileNameTemplate.hashCode() : 0);
        hash = 37 * hash + (this.active ? 1 : 0);
        hash = 37 * hash + (this.compressData ? 1 : 0);
        hash = 37 * hash + this.numberOfUploadThreads;
        hash = 37 * hash + this.uploadInterval;
        hash = 37 * hash + (this.updateType != null ? this.updateType.hashCode() : 0);
        return hash;
    }
}
