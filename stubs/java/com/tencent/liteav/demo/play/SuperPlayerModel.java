// Stand-in for the Tencent SuperPlayer library's SuperPlayerModel (not served here).
package com.tencent.liteav.demo.play;

import java.util.List;

public class SuperPlayerModel {
    public String url, title, number, qualityName;
    public List<SuperPlayerURL> multiURLs;

    public static class SuperPlayerURL {
        public String url, qualityName;

        public SuperPlayerURL(String url, String qualityName) { this.url = url; this.qualityName = qualityName; }
    }
}
