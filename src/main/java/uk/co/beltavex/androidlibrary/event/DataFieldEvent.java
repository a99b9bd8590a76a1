package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class DataFieldEvent extends BaseEvent implements Serializable {

    public String title;
    public String dataField;
    public String uuidField;
    public String tableId;
}
