/*
 * Program settings read from JSON by Gson: score, time and view-time thresholds, share text, cover
 * image URLs, and two arrays of filter entries that each hold an id and a name. Only getters
 * exist, so every value comes from deserialization. Keys written with underscores map through
 * SerializedName, while id and name use their field names. Arrays stay null when their key is
 * missing.
 */
package com.vn.zenrovan.model;

import com.google.gson.annotations.SerializedName;

public class ProgramsConfig {
    private int id;

    @SerializedName("image_cover")
    private String[] imageCovers;

    /**
     * The int thresholds default to 0 when their key is absent, so a missing threshold reads as
     * zero rather than failing.
     */
    @SerializedName("min_score")
    private int minScore;

    @SerializedName("min_time")
    private int minTime;

    @SerializedName("min_view_time")
    private int minViewTime;

    @SerializedName("text_share")
    private String textShare;

    private String name;

    @SerializedName("thuam_filter")
    private FilterSubClassSong[] filtersSong;

    @SerializedName("congdong_filter")
    private FilterSubClassCommuni[] filtersCommuni;

    public int getId() {
        return id;
    }

    public int getMinScore() {
        return minScore;
    }

    public int getMinTime() {
        return minTime;
    }

    public int getMinViewTime() {
        return minViewTime;
    }

    public String getTextShare() {
        return textShare;
    }

    public String getName() {
        return name;
    }

    public FilterSubClassSong[] getFiltersSong() {
        return filtersSong;
    }

    public FilterSubClassCommuni[] getFiltersCommuni() {
        return filtersCommuni;
    }

    public String[] getImageCovers() {
        return imageCovers;
    }

    public class FilterSubClassSong {
        private int id;
        private String name;

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }

    public class FilterSubClassCommuni {
        private int id;
        private String name;

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }
}
