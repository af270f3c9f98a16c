package com.ss.android.framework.image;

import java.io.Serializable;
import java.util.List;

/**
 * An image as the servers and the editors describe it: its uri (the server's key), a url, a list
 * of candidate urls, a local file path before upload, its size and its type (2 is a gif). The
 * field names are those of the json, so Gson reads and writes it as it is.
 */
public class Image implements Serializable {

    public static final int TYPE_GIF = 2;

    public String uri;
    public String url;
    public List<UrlItem> url_list;
    public String local_uri;
    public int width;
    public int height;
    public int type;

    public static class UrlItem implements Serializable {
        public String url;

        public UrlItem() {
        }

        public UrlItem(String url) {
            this.url = url;
        }
    }
}
