package uk.co.beltavex.androidlibrary.event;

public final class Popup extends MenuEvent {
}
