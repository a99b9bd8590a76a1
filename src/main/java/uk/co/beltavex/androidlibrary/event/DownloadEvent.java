package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class DownloadEvent extends BaseEvent implements Serializable {

    public String fileName;
    public String folder;
    public String url;
}
