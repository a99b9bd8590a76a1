package uk.co.beltavex.androidlibrary.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

import uk.co.beltavex.androidlibrary.app.BaseApplication;
import uk.co.beltavex.androidlibrary.event.BaseEvent;

public final class AppBus extends Bus {
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Override
    public final void post(final Object event) {
        if (BaseApplication.isTestBuild()){
            DebugLog.getInstance().log(event, "BUS", "object posted");
        }
        if ( (event instanceof BaseEvent) && ((BaseEvent) event).delay == 0) {
            ((BaseEvent)event).postedAt = System.currentTimeMillis();
        }
        if ( (event instanceof BaseEvent) && ((BaseEvent) event).delay > 0) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                postDelayed2((BaseEvent)event);
            }
            else {
                handler.post(new Runnable() {
                    public final void run() {
                        postDelayed2((BaseEvent)event);
                    }
                });
            }
        }
        else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                handler.post(new Runnable() {
                    public final void run() {
                        AppBus.super.post(event);
                    }
                });
            }
        }
    }
    public final void postDelayed2(final BaseEvent event) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public final void run() {
                event.delay = 0;
                post(event);
            }
        }, event.delay);
    }
    public final void logProcessingTime(Object o) {
        if (o instanceof BaseEvent) {
            ((BaseEvent)o).processedAt = System.currentTimeMillis();
            if (BaseApplication.isTestBuild()) {
                BaseEvent baseEvent = (BaseEvent)o;
                int seconds = (int) ((baseEvent.processedAt - baseEvent.postedAt) / 1000);
                if (seconds > 5) {
                    DebugLog.getInstance().log(o, "WARNING_PROCESS_TIME_BAD", "  TOOK A LONG TIME ");
                }
                DebugLog.getInstance().log(o, "BUS DIAGNOSTIC:processing time", (Integer.toString(seconds) + " seconds"));
            }
        }
    }
}
