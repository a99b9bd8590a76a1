package uk.co.beltavex.androidlibrary.event;

public final class DividerStyle extends PopupMenuEvent {
}
