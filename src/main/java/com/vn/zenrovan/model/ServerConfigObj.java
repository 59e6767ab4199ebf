package com.vn.zenrovan.model;

import com.google.gson.annotations.SerializedName;

/**
 * Top-level server config. result and run carry no annotation, so they bind to keys named result
 * and run.
 */
public class ServerConfigObj {

    @SerializedName("code")
    private int code;

    @SerializedName("new_version")
    private String newVersion;

    private ResultSubClass result;

    private int run;

    public int getCode() {
        return code;
    }

    public int getRun() {
        return run;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public ResultSubClass getResult() {
        return result;
    }

    public class ResultSubClass {
        @SerializedName("news")
        News[] newses;

        @SerializedName("image_setting")
        ImageSetting imageSetting;

        @SerializedName("programs")
        ProgramsConfig[] programsConfigs;

        public News[] getNewses() {
            return newses;
        }

        public ImageSetting getImageSetting() {
            return imageSetting;
        }

        public ProgramsConfig[] getProgramsConfigs() {
            return programsConfigs;
        }

    }

    /**
     * Declares no fields, so any content under image_setting is dropped. Only presence survives,
     * as a non-null object.
     */
    public class ImageSetting {
    }
}
