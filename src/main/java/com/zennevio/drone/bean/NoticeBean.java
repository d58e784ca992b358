/*
 * Models a notice reply as the inherited status and message plus a nested Data. Data holds the
 * notice's id, title and content, which are exposed only through getters.
 */
package com.zennevio.drone.bean;

/**
 * A notice from the server.
 */
public class NoticeBean extends BaseHttpBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String id;
        private String title;
        private String content;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
