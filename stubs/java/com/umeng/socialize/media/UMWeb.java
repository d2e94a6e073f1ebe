// Stand-in for the Umeng share SDK's UMWeb (not served here): holds a link's url, title, description and thumb.
package com.umeng.socialize.media;

public class UMWeb {
    private String url, title, description;
    private UMImage thumb;

    public UMWeb(String url) { this.url = url; }

    public void setTitle(String title) { this.title = title; }

    public void setThumb(UMImage thumb) { this.thumb = thumb; }

    public void setDescription(String description) { this.description = description; }

    public String getUrl() { return url; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }
}
