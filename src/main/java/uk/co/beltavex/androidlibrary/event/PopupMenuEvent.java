package uk.co.beltavex.androidlibrary.event;

public class PopupMenuEvent extends MenuEvent {
}
