/*
 * Mirrors the nesting of the login reply: the outer content holds the token and an inner content
 * with the user's id and mobile number. There are only getters, so the values come only from
 * deserialization.
 */
package com.alnetix.kemizhibo.bean;

/**
 * The login reply: content {token, content {userId, mobile}}.
 */
public class LoginBean {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {
        private String token;
        private UserBean content;

        public String getToken() {
            return token;
        }

        public UserBean getContent() {
            return content;
        }
    }

    public static class UserBean {
        private int userId;
        private String mobile;

        public int getUserId() {
            return userId;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
