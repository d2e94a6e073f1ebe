/*
 * Describes a course as parsed from JSON. content holds the hybrid list of kpoints, each with an
 * id and a name, and the courselist with the course's id, view count, live state and two times.
 * The nested types implement Serializable so that ContentBean can travel whole in an Intent extra;
 * PageVideoActivity reads it back from "pageVideoBean". The outer class is never put in an Intent,
 * so it does not implement Serializable.
 */
package com.alnetix.kemizhibo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A course: its kpoints (hybrid) and its state (courselist). The content travels in an Intent.
 */
public class VideoInfoBean {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean implements Serializable {
        /**
         * PageVideoActivity shows these in list order and requests play addresses by their
         * kpointId.
         */
        private List<HybridBean> hybrid;
        private List<CourselistBean> courselist;

        public List<HybridBean> getHybrid() {
            return hybrid;
        }

        public List<CourselistBean> getCourselist() {
            return courselist;
        }
    }

    public static class HybridBean implements Serializable {
        private int kpointId;
        private String name;

        public int getKpointId() {
            return kpointId;
        }

        public String getName() {
            return name;
        }
    }

    public static class CourselistBean implements Serializable {
        private int courseId;
        private int pageViewcount;
        private int liveStatus;
        private long liveBeginTime;
        private long servletTime;

        public int getCourseId() {
            return courseId;
        }

        public int getPageViewcount() {
            return pageViewcount;
        }

        public int getLiveStatus() {
            return liveStatus;
        }

        public long getLiveBeginTime() {
            return liveBeginTime;
        }

        public long getServletTime() {
            return servletTime;
        }
    }
}
