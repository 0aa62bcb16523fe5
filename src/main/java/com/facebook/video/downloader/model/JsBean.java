package com.facebook.video.downloader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The config server's reply to /api/config/js, read and written by Gson:
 * {code, data: {data: [{domain, js}], sites, hotQuery, ads: {cover, title, url}}}.
 * Lists start empty, so a reply without them reads as empty lists.
 */
public class JsBean {
    private int code;
    private DataBeanX data;

    public int getCode() {
        return code;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        /** Per-domain scripts that find a page's videos. */
        private List<DataBean> data = new ArrayList<>();
        /** Sites whose copied links open the app. */
        private ArrayList<String> sites = new ArrayList<>();
        /** Suggested search words; may hold empty strings. */
        private ArrayList<String> hotQuery = new ArrayList<>();
        /** A house ad; null when the server sends none. */
        private Ads ads;

        public List<DataBean> getData() {
            return data;
        }

        public ArrayList<String> getSites() {
            return sites;
        }

        public ArrayList<String> getHotQuery() {
            return hotQuery;
        }

        public Ads getAds() {
            return ads;
        }

        public static class DataBean {
            private String domain;
            private String js;

            public String getDomain() {
                return domain;
            }

            public String getJs() {
                return js;
            }
        }

        public static class Ads {
            private String cover;
            private String title;
            private String url;

            public String getCover() {
                return cover;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
