package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class RetryEvent extends BaseEvent implements Serializable {
}
