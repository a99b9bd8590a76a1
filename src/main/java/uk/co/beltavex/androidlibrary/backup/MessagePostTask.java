package uk.co.beltavex.androidlibrary.backup;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.Toast2;

final class MessagePostTask implements Runnable {
    private String message;
    private String title;
    MessagePostTask(MessageSender messageSender, String title, String message) {
        this.title = title;
        this.message = message;
    }
    public final void run() {
        Toast2 toast = new Toast2();
        toast.type = 1;
        toast.color = 2948761;
        toast.positiveLabel = this.title;
        toast.negativeLabel = this.message;
        toast.iconName = "ICON_CIRCLE_INFO";
        toast.dismissable = false;
        BusProvider.getBus().post(toast);
    }
}
