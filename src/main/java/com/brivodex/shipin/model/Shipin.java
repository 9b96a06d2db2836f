/*
 * Holds one video record as plain strings: its id, kouling, laiyuan, source URL, cover and video
 * URLs, title, local file names and oss URLs. The three constructors each fill a different subset
 * of fields and leave the rest null. The getters and setters read and write each field without
 * checks or conversion.
 */
package com.brivodex.shipin.model;

public class Shipin {


    private String shipin_id;
    private String kouling;
    private String laiyuan;
    private String cover_url;
    private String video_url;
    private String title;
    private String source_url;
    private String video_filename;
    private String cover_filename;
    private String oss_cover_url;
    private String oss_video_url;


    /**
     * Leaves every field null, so all values have to come from the setters.
     */
    public Shipin(){

    }

    /**
     * Fills only kouling, source_url and laiyuan, taken in that order. The id, media URLs, title,
     * file names and oss URLs stay null.
     */
    public Shipin(String kouling, String source_url, String laiyuan) {
        this.source_url = source_url;
        this.kouling = kouling;
        this.laiyuan = laiyuan;
    }


    /**
     * Takes the source URL second and kouling third, which differs from the three-argument form,
     * so callers must match this order. The file-name and oss URL fields still stay null.
     */
    public Shipin(String shipin_id, String sourceUrl, String kouling, String laiyuan, String cover_url, String video_url, String title) {
        this.shipin_id = shipin_id;
        this.source_url = sourceUrl;
        this.kouling = kouling;
        this.laiyuan = laiyuan;
        this.cover_url = cover_url;
        this.video_url = video_url;
        this.title = title;
    }


    public String getShipin_id() {
        return shipin_id;
    }

    public void setShipin_id(String shipin_id) {
        this.shipin_id = shipin_id;
    }

    public String getKouling() {
        return kouling;
    }

    public void setKouling(String kouling) {
        this.kouling = kouling;
    }

    public String getLaiyuan() {
        return laiyuan;
    }

    public void setLaiyuan(String laiyuan) {
        this.laiyuan = laiyuan;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource_url() {
        return source_url;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }

    /**
     * No constructor sets the two file names or the two oss URLs, so these setter pairs are their
     * only source.
     */
    public String getVideo_filename() {
        return video_filename;
    }

    public void setVideo_filename(String video_filename) {
        this.video_filename = video_filename;
    }

    public String getCover_filename() {
        return cover_filename;
    }

    public void setCover_filename(String cover_filename) {
        this.cover_filename = cover_filename;
    }


    public String getOss_cover_url() {
        return oss_cover_url;
    }

    public void setOss_cover_url(String oss_cover_url) {
        this.oss_cover_url = oss_cover_url;
    }

    public String getOss_video_url() {
        return oss_video_url;
    }

    public void setOss_video_url(String oss_video_url) {
        this.oss_video_url = oss_video_url;
    }
}
