/*
 * Plain mutable holder for one ad response: ad type, source, monitor, link, content and a result
 * code. Each field has a final getter and setter, and neither checks the value stored. Until they
 * are set, the int fields read 0.
 */
package com.galribex.interstitial.ad;

/**
 * 保留广告响应信息
 *
 */
public final class AdResponseInfo {

    private int adType = 0;
    private int source = 0;
    private int monitor = 0;
    /**
     * Link alone defaults to null while content starts empty, so code that reads link must handle
     * null.
     */
    private String link = null;
    private String content = "";
    //结果代码
    private int result = 0;

    public final int getAdType() {
        return adType;
    }

    public final void setAdType(int adType) {
        this.adType = adType;
    }

    public final int getSource() {
        return source;
    }

    public final void setSource(int source) {
        this.source = source;
    }

    public final int getMonitor() {
        return monitor;
    }

    public final void setMonitor(int monitor) {
        this.monitor = monitor;
    }

    public final String getLink() {
        return link;
    }

    public final void setLink(String link) {
        this.link = link;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final int getResult() {
        return result;
    }

    public final void setResult(int result) {
        this.result = result;
    }

}
