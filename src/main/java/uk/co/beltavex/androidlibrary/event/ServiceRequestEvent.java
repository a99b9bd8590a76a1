package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class ServiceRequestEvent extends BaseEvent implements Serializable {
}
