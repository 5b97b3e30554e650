/*
 * Carries the text for four maintenance stages (report, schedule, progress and complete) mapped
 * from their JSON keys, plus image lists for the report and progress stages only. Description
 * getters turn null into an empty string, and the image lists start empty. An object parsed from
 * JSON that lacks one of these keys therefore yields an empty value rather than null.
 */
package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MaintenanceDescription implements Serializable {

    @SerializedName("report_description")
    private String reportedDescription;

    @SerializedName("schedule_description")
    private String scheduledDescription;

    @SerializedName("progress_description")
    private String inProgressDescription;

    @SerializedName("complete_description")
    private String fixedDescription;

    @SerializedName("report_images")
    private ArrayList<String> reportedImages = new ArrayList<>();

    @SerializedName("progress_images")
    private ArrayList<String> inProgressImages = new ArrayList<>();

    /**
     * Setters store null as given and the getter maps it back, so a missing report_description
     * reads as an empty string and can be shown without a check.
     */
    public String getReportedDescription() {
        return reportedDescription != null ? reportedDescription : "";
    }

    public void setReportedDescription(String reportedDescription) {
        this.reportedDescription = reportedDescription;
    }

    public String getScheduledDescription() {
        return scheduledDescription != null ? scheduledDescription : "";
    }

    public void setScheduledDescription(String scheduledDescription) {
        this.scheduledDescription = scheduledDescription;
    }

    public String getInProgressDescription() {
        return inProgressDescription != null ? inProgressDescription : "";
    }

    public void setInProgressDescription(String inProgressDescription) {
        this.inProgressDescription = inProgressDescription;
    }

    public String getFixedDescription() {
        return fixedDescription != null ? fixedDescription : "";
    }

    public void setFixedDescription(String fixedDescription) {
        this.fixedDescription = fixedDescription;
    }

    /**
     * Returns the stored list itself, so adding to it changes this model.
     */
    public ArrayList<String> getReportedImages() {
        return reportedImages;
    }

    public void setReportedImages(ArrayList<String> reportedImages) {
        this.reportedImages = reportedImages;
    }

    public ArrayList<String> getInProgressImages() {
        return inProgressImages;
    }

    public void setInProgressImages(ArrayList<String> inProgressImages) {
        this.inProgressImages = inProgressImages;
    }
}
