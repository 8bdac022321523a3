/*
 * Measures elapsed time as totaltime, the milliseconds from earlier runs, plus the span since
 * startTimer while running, and formats it as HH:MM:SS.mmm. Hours are not taken from the clock
 * value. They are counted in hourcount whenever a poll sees the minute field wrap back to 0 after
 * being above 1, so getTime must be called at least once in each of those stretches of every hour.
 * Every public method except run is synchronized on the instance. run waits on that same monitor
 * while paused and is woken by the notifyAll in startWatch.
 */
package torlalor;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Simple stopwatch, useable as a thread or otherwise.
 */
public class StopWatchThread {

    /**
     * Both flags start true: the watch is paused, and threadIsRunning reports false until
     * something clears stopped.
     */
    boolean paused = true, stopped = true;
    private Date startTimer, totalTimer;
    /**
     * Milliseconds accumulated by earlier start/pause spans, or preset by setWatchTime.
     */
    private long totaltime = 0;
    /**
     * Hours shown in the output, kept apart from the computed time, which contributes only minutes
     * and smaller fields.
     */
    private int hourcount = 0;
    /**
     * Armed once a poll sees minutes above 1. The next poll at minute 0 then counts one hour and
     * disarms it.
     */
    private boolean hour_avail = false;
    /**
     * Returned unchanged by getTime whenever no span is running, after a pause or reset.
     */
    private String lastTime = "00:00:00.000";
    int counter = 0;

    public StopWatchThread() {
    }

    public synchronized void killThread() {
        stopped = true;
    }

    public synchronized boolean threadIsRunning() {
        return !stopped;
    }

    /**
     * An existing startTimer is kept, so calling this while already running does not lose the
     * current span. notifyAll wakes a run loop blocked in wait.
     */
    public synchronized void startWatch() {
        if (startTimer == null) {
            startTimer = new Date();
        }
        paused = false;
        notifyAll();
    }

    /**
     * Requires a running span: startTimer must be non-null or the subtraction throws. lastTime is
     * not refreshed here, so getTime keeps returning whatever it last formatted.
     */
    public synchronized void pauseWatch() {
        paused = true;
        totalTimer = new Date();
        totaltime = totaltime + (totalTimer.getTime() - startTimer.getTime());
        startTimer = null;
    }

    /**
     * Does not touch paused, so a running watch shows "00:00:00.000" until startWatch begins a new
     * span.
     */
    public synchronized void resetWatch() {
        startTimer = null;
        totaltime = 0;
        hourcount = 0;
        hour_avail = false;
        lastTime = "00:00:00.000";
    }

    /**
     * Presets the displayed time and restarts the span from now. Requires startTimer to be
     * non-null, because the elapsed time is read from it first. Example: (1, 30, 15) gives
     * totaltime 1,815,000 ms and hourcount 1, and arms hour_avail because 30 > 1.
     */
    public synchronized void setWatchTime(int hours, int minutes, int seconds) {
        Calendar currentTimer = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date nowTimer = new Date();
        currentTimer.setTime(new Date(nowTimer.getTime() - startTimer.getTime() + totaltime));
        startTimer = new Date();
        totaltime = (minutes * 60 * 1000) + (seconds * 1000);
        hourcount = hours;
        // Leaving the flag off at minute 0 or 1 keeps the very next poll at minute 0 from adding
        // an extra hour.
        if (minutes > 1) {
            hour_avail = true;
        } else {
            hour_avail = false;
        }
        lastTime = getTime();
    }

    /**
     * With startTimer cleared, startWatch creates a fresh start and unpauses, so counting restarts
     * from zero at once.
     */
    public synchronized void zeroizeWatch() {
        startTimer = null;
        totaltime = 0;
        hourcount = 0;
        hour_avail = false;
        lastTime = "00:00:00.000";
        startWatch();
    }

    /**
     * Elapsed milliseconds are read back through a Calendar in UTC, so the machine's time zone
     * doesn't shift them, and only the minute, second and millisecond fields are used. Hours come
     * from hourcount.
     */
    public synchronized String getTime() {
        if (startTimer == null) {
            return lastTime;
        }
        Calendar currentTimer = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date nowTimer = new Date();
        // Example: a start 90,500 ms ago plus totaltime 30,000 gives 120,500 ms. Read in UTC from
        // the epoch, that is minute 2, second 0, millisecond 500.
        currentTimer.setTime(new Date(nowTimer.getTime() - startTimer.getTime() + totaltime));
        int minutes = currentTimer.get(Calendar.MINUTE);
        // Minute 0 with the flag armed means the clock wrapped past an hour since the last poll
        // above minute 1.
        if (minutes < 1 && hour_avail) {
            hourcount++;
            hour_avail = false;
        } else if (minutes > 1) {
            hour_avail = true;
        }
        int hours = hourcount;
        int seconds = currentTimer.get(Calendar.SECOND);
        int msecs = currentTimer.get(Calendar.MILLISECOND);

        String shours = "00", sminutes = "00", sseconds = "00", smsecs = "000";
        if (hours < 10) {
            shours = "0" + hours;
        } else {
            shours = String.valueOf(hours);
        }
        if (minutes < 10) {
            sminutes = "0" + minutes;
        } else {
            sminutes = String.valueOf(minutes);
        }
        if (seconds < 10) {
            sseconds = "0" + seconds;
        } else {
            sseconds = String.valueOf(seconds);
        }
        // Pads to three digits, so 7 becomes "007" and 45 becomes "045".
        if (msecs < 10) {
            smsecs = "00" + msecs;
        } else if (msecs < 100) {
            smsecs = "0" + msecs;
        } else {
            smsecs = String.valueOf(msecs);
        }
        lastTime = shours + ":" + sminutes + ":" + sseconds + "." + smsecs;
        return lastTime;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    /**
     * Loops while threadIsRunning is true. On each paused pass it blocks in wait until startWatch
     * calls notifyAll. Exceptions, including InterruptedException, are swallowed and the loop
     * checks again.
     */
    public void run() {
        while (threadIsRunning()) {
            try {
                // if paused, wait
                if (isPaused()) {
                    // wait must be called while holding this object's monitor, or it throws
                    // IllegalMonitorStateException.
                    synchronized (this) {
                        this.wait();
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
