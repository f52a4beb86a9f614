/*
 * Pairs a link with a name and a filezip string in a mutable holder with plain getters and
 * setters.
 */
package com.draledor.traveldoor.bean;

public class LinkNameBean {
    private String link,name,filezip;

    /**
     * The arguments go link, then name, then filezip. All three are Strings, so passing them in
     * the wrong order compiles without warning.
     */
    public LinkNameBean(String link, String name, String filezip) {
        this.link = link;
        this.name = name;
        this.filezip = filezip;
    }

    public String getFilezip() {
        return filezip;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public void setFilezip(String filezip) {
        this.filezip = filezip;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }
}
