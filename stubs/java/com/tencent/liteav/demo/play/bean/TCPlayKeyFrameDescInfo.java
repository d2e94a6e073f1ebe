// Stand-in for the Tencent SuperPlayer library's key frame info (not served here).
package com.tencent.liteav.demo.play.bean;

public class TCPlayKeyFrameDescInfo {}
