package com.zennevio.drone.bean;

/**
 * Terms the user is asked to agree to.
 */
public class ClauseBean extends BaseHttpBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
