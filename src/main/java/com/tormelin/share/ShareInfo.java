package com.tormelin.share;

/**
 * Extra data for TYPE_WECHAT and TYPE_WECHAT_CIRCLE shares. The url is overwritten with the target url before
 * the request.
 */
public class ShareInfo {
    public String url;
    private String title;
    private int type;
    private int style;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
