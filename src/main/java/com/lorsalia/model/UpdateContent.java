package com.lorsalia.model;

/**
 * The newest version of the app (version_apk.json): its code and name, what changed, where to
 * download it, and the advertisement shown on the splash screen.
 */
public class UpdateContent {

    private String verCode;
    private String verName;
    private String description;
    private String appUrl;
    private AdvertisementInfo advertisement;

    public String getVerCode() {
        return verCode;
    }

    public String getVerName() {
        return verName;
    }

    public String getDescription() {
        return description;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public AdvertisementInfo getAdvertisement() {
        return advertisement;
    }

}
