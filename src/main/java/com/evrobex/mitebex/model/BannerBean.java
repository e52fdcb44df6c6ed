/*
 * Plain getters and setters plus Parcelable support. writeToParcel writes all eleven fields in a
 * fixed order, boxed numbers through writeValue, and CREATOR reads them back in exactly that
 * order: the first ten through the constructor, then url, which the constructor does not take.
 */
package com.evrobex.mitebex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A banner: where it shows (locationId), an image or a video (mediaType, videoUrl), and what a tap
 * opens (redirectType: 1 in-app page, 2 outside page, 3 live room, 4 match, 5 video, 8 experts).
 */
public class BannerBean implements Parcelable {
    private Long id;
    private String imageUrl;
    private Integer locationId;
    private Integer mediaType;
    private Integer matchType;
    private Long redirectId;
    private Integer redirectType;
    private String redirectUrl;
    private String title;
    private String videoUrl;
    private String url;

    public BannerBean() {
    }

    /**
     * Parameters put matchType before mediaType, unlike the fields; writeToParcel writes them in
     * that same order, so CREATOR can pass the read values straight in.
     */
    public BannerBean(Long id, String imageUrl, Integer locationId, Integer matchType, Integer mediaType, Long redirectId,
                      Integer redirectType, String redirectUrl, String title, String videoUrl) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.locationId = locationId;
        this.matchType = matchType;
        this.mediaType = mediaType;
        this.redirectId = redirectId;
        this.redirectType = redirectType;
        this.redirectUrl = redirectUrl;
        this.title = title;
        this.videoUrl = videoUrl;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public Integer getLocationId() { return locationId; }
    public void setLocationId(Integer locationId) { this.locationId = locationId; }
    public Integer getMediaType() { return mediaType; }
    public void setMediaType(Integer mediaType) { this.mediaType = mediaType; }
    public Integer getMatchType() { return matchType; }
    public void setMatchType(Integer matchType) { this.matchType = matchType; }
    public Long getRedirectId() { return redirectId; }
    public void setRedirectId(Long redirectId) { this.redirectId = redirectId; }
    public Integer getRedirectType() { return redirectType; }
    public void setRedirectType(Integer redirectType) { this.redirectType = redirectType; }
    public String getRedirectUrl() { return redirectUrl; }
    public void setRedirectUrl(String redirectUrl) { this.redirectUrl = redirectUrl; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each boxed number with its type, so readValue(null) returns the Long or
        // Integer again, or null, which writeLong and writeInt could not carry.
        dest.writeValue(id);
        dest.writeString(imageUrl);
        dest.writeValue(locationId);
        dest.writeValue(matchType);
        dest.writeValue(mediaType);
        dest.writeValue(redirectId);
        dest.writeValue(redirectType);
        dest.writeString(redirectUrl);
        dest.writeString(title);
        dest.writeString(videoUrl);
        dest.writeString(url);
    }

    /**
     * Android finds the creator through a public static field with exactly this name.
     */
    public static final Creator<BannerBean> CREATOR = new Creator<BannerBean>() {
        @Override
        public BannerBean createFromParcel(Parcel in) {
            // Each read is cast to the type written at that position; reading out of step with
            // writeToParcel throws ClassCastException or puts values in the wrong fields.
            BannerBean bean = new BannerBean((Long) in.readValue(null), in.readString(), (Integer) in.readValue(null),
                    (Integer) in.readValue(null), (Integer) in.readValue(null), (Long) in.readValue(null),
                    (Integer) in.readValue(null), in.readString(), in.readString(), in.readString());
            // url was written last, so it is read after the constructor's ten values.
            bean.url = in.readString();
            return bean;
        }

        @Override
        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }
    };
}
