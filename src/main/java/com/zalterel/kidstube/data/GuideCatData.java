package com.zalterel.kidstube.data;

/**
 * A guide category as SplashActivity maps it: its title, the kids' search words for its channels
 * and its drawable.
 */
public class GuideCatData {
    private String title;
    private String kidsname;
    private int drawable;

    public GuideCatData(String title, String kidsname, int drawable) {
        this.title = title;
        this.kidsname = kidsname;
        this.drawable = drawable;
    }

    public String getKidsname() {
        return kidsname;
    }
}
