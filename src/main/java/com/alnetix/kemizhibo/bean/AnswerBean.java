/*
 * Holds a course's topics as parsed from JSON: a content list whose entries each carry a question,
 * its option strings and the right answer, which AnswerDialog shows.
 */
package com.alnetix.kemizhibo.bean;

import java.util.List;

/**
 * A course's topics.
 */
public class AnswerBean {
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        private String question;
        private List<String> options;
        private String answer;

        public String getQuestion() {
            return question;
        }

        public List<String> getOptions() {
            return options;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
