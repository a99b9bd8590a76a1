package uk.co.beltavex.androidlibrary.bus;

public final class BusProvider {
    private static final AppBus bus = new AppBus();
    public static AppBus getBus() {
        return bus;
    }

}
