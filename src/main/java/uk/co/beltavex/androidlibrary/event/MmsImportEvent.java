package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class MmsImportEvent extends BaseEvent implements Serializable {
}
