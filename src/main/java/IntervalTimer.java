/**
 * Wall-clock timer: tick() answers true once per period and false in between.
 */
public final class IntervalTimer {
    private final long period;
    private long lastTick = System.currentTimeMillis();

    public IntervalTimer(long period) {
        this.period = period;
    }

    /**
     * The first true comes a full period after construction. A late call restarts the period from
     * now, so missed periods are not made up.
     */
    public final boolean tick() {
        long now = System.currentTimeMillis();
        if (now - this.lastTick < this.period) {
            return false;
        }
        this.lastTick = now;
        return true;
    }
}
