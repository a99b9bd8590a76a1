package uk.co.beltavex.androidlibrary.event;

public final class PopupEvent extends MenuEvent {
}
