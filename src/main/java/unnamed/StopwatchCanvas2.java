package unnamed;

import co.com.peldato.chronoTimerMobile.midlets.ChronoTimerMobile;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The StopwatchCanvas2 class implements a basic
 * version of the stopwatch by using the system clock.
 *
 */
public final class StopwatchCanvas2
        extends Canvas
        implements CommandListener, Runnable {

    // Time definitions
    /**
     * The number of milliseconds in one second.
     */
    private static final long MILLIS_IN_SECOND = 1000L;
    /**
     * The number of milliseconds in one minute.
     */
    private static final long MILLIS_IN_MINUTE = 1000L * 60;
    /**
     * The number of milliseconds in one hour.
     */
    private static final long MILLIS_IN_HOUR = 1000L * 60 * 60;
    /**
     * The running variable is used to decide whether
     * the stopwatch is running or not.
     */
    private volatile boolean running;
    /**
     * The hasLaps variable is used to decide whether or
     * not the last lap's time is drawn.
     */
    private boolean hasLaps;
    /**
     * The currentTime variable stores the current system
     * time in milliseconds.
     */
    private long currentTime;
    /**
     * The startTime variable stores the time when the
     * stopwatch was started, less the time it had already
     * run, in milliseconds.
     */
    private long startTime;
    /**
     * The elapsedTime variable stores the total number of
     * milliseconds the stopwatch has been timing.
     */
    private volatile long elapsedTime;
    /**
     * The lastLapTime variable stores the last lap's time
     * in milliseconds.
     */
    private long lastLapTime;
    /**
     * The lapCount variable is used to store the number
     * of current laps.
     */
    private int lapCount;
    /**
     * The timeTextWidth variable is used to store the total
     * width of the timer display.
     */
    private int timeTextWidth;
    private int dialWidth;
    private int dialHeight;
    /**
     * These sizes are read once when the object is created and are not updated if the canvas size
     * changes later.
     */
    private int topOffset = getHeight() / 4;
    private int centerX;
    private int centerY;
    private int minorTickLength;
    private int hourTickLength;
    private int quarterTickLength;
    private int height = getHeight();
    private int width = getWidth();
    private int infoHeight;
    private Thread timerThread;
    private ChronoTimerMobile app;
    public long[] laps;

    /**
     * The StopwatchCanvas2 constructor measures the time
     * text and computes the size and position of the dial.
     */
    public StopwatchCanvas2(ChronoTimerMobile app) {
        infoHeight = getHeight() / 4;
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // This template sets the width of the area cleared for lap text.
        timeTextWidth = font.stringWidth("00:00:00:000");
        laps = new long[10];
        this.app = app;

        // The info area width and a 10 pixel margin are kept free of the dial.
        int dialWidthMax = width - infoHeight - 10;
        int dialHeightMax = height - topOffset - 10;

        // The smaller of the two limits is used for both sides, so the dial stays round and fits
        // in both directions.
        if (dialWidthMax > dialHeightMax) {
            dialWidth = dialHeightMax;

        } else {
            dialWidth = dialWidthMax;

        }
        dialHeight = dialWidth;
        centerX = 17 + dialWidthMax / 2;
        centerY = 20 + dialHeightMax / 2;
        minorTickLength = dialWidth / 20;
        // The tick lengths are clamped so ticks stay visible on small screens. The floors of 1, 2
        // and 3 keep quarter ticks at least as long as hour ticks.
        if (minorTickLength < 1) {
            minorTickLength = 1;
        }
        hourTickLength = dialWidth / 15;
        if (hourTickLength < 2) {
            hourTickLength = 2;
        }
        quarterTickLength = dialWidth / 10;
        if (quarterTickLength < 3) {
            quarterTickLength = 3;
        }
    }
    /**
     * The 'run' method updates the timer display while
     * the stopwatch is running.
     */
    public final void run() {
        // running is volatile, so a change made on the key thread ends this loop. Each pass
        // repaints without pausing.
        while (running) {
            currentTime = System.currentTimeMillis();
            elapsedTime = currentTime - startTime;
            repaint();
        }
    }

    /**
     * The 'keyPressed' method invokes methods to start,
     * stop, reset, and lap the stopwatch according to
     * what key was pressed.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            // Start/stop timer
            case Canvas.KEY_NUM1: {
                toggleTimer();
                break;
            }
            // Record laps
            case Canvas.KEY_NUM2: {
                recordLap();
                break;
            }
            // Reset the timer
            case Canvas.KEY_NUM3: {
                reset();
                break;
            }
            // Show laps
            case Canvas.KEY_NUM4: {
                showLaps();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The 'commandAction' method ignores all commands;
     * the stopwatch is controlled by the number keys.
     */
    public final void commandAction(Command command,
            Displayable displayable) {

    }

    /**
     * The toggleTimer method starts or stops the running
     * state of the timer depending on the current state.
     */
    public final void toggleTimer() {
        if (running) {
            running = false;
            currentTime = System.currentTimeMillis();
            timerThread = null;
        } else {
            // Subtracting the time already run makes a restart continue from the paused total
            // instead of from zero.
            startTime = System.currentTimeMillis() - elapsedTime;
            running = true;
            timerThread = new Thread(this);
            timerThread.start();
        }
    }

    /**
     * The recordLap method stores the current elapsed
     * time in the laps array while there is room left.
     */
    public final void recordLap() {
        // The lap marker is set even when the array is full. Laps beyond laps.length are dropped,
        // and lastLapTime then keeps the last stored lap.
        hasLaps = true;
        if (lapCount < laps.length) {
            lastLapTime = elapsedTime;
            laps[lapCount] = lastLapTime;
            lapCount++;
            repaint();
        }
    }

    /**
     * The reset method is called to clear the timer and
     * prepare it for recording more results.
     */
    public final void reset() {
        // The worker is joined before the fields are cleared, so a last loop pass cannot write a
        // stale elapsedTime over the zero.
        if (running) {
            running = false;
            try {
                timerThread.join();
            } catch (InterruptedException e) {
            }
            timerThread = null;
        }
        elapsedTime = 0;
        lastLapTime = 0;
        hasLaps = false;
        lapCount = 0;
        repaint();
        // This forces the cleared display to be painted before reset returns.
        serviceRepaints();
    }

    private void showLaps() {
        app.llenarYMostrarLaps();
    }

    /**
     * The paint method draws the timer display with
     * the current elapsed time and the latest laps.
     */
    public final void paint(Graphics g) {
        clearBackground(g);
        if (hasLaps) {
            clearLapArea(g);
            drawLastLap(g);
        }
        drawDial(g);
        drawElapsedTime(g);
    }

    /**
     * The clearBackground method erases any previous settings
     * on the display in order to prevent artifacts.
     */
    private void clearBackground(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);
    }

    /**
     * The drawDial method draws the hour and quarter ticks
     * and the hour and minute hands. Angles are given in
     * 1/1024 of a full turn.
     */
    private void drawDial(Graphics g) {
        g.setColor(0, 0, 0);
        int i;
        for (i = 0; i < 12; i++) {
            // Multiplying before dividing keeps the rounding error to one step. For example, i =
            // 11 gives 11264 / 12 = 938, where 11 * (1024 / 12) would give 935.
            int angle = i * 1024 / 12;
            g.drawLine(centerX + FixedTrig.cos(dialWidth / 2, angle), centerY + FixedTrig.sin(dialHeight / 2, angle),
                    centerX + FixedTrig.cos(dialWidth / 2 - hourTickLength, angle), centerY + FixedTrig.sin(dialHeight / 2 - hourTickLength, angle));
        }

        g.setColor(255, 0, 0);
        for (i = 0; i < 4; i++) {
            int angle = i * 1024 / 4;
            g.drawLine(centerX + FixedTrig.cos(dialWidth / 2, angle), centerY + FixedTrig.sin(dialHeight / 2, angle),
                    centerX + FixedTrig.cos(dialWidth / 2 - quarterTickLength, angle), centerY + FixedTrig.sin(dialHeight / 2 - quarterTickLength, angle));
        }
        // Multiplying by 1000 before dividing keeps sub-hour precision in integer arithmetic.
        long time = elapsedTime * 1000 / MILLIS_IN_HOUR;

        // Masking with 1023 wraps the angle into 0..1023 even when the sum is negative. The hand
        // moves one unit per thousandth of an hour (3.6 s). For example, 36000 ms gives time 10,
        // and (-10 - 512) & 1023 = 502.
        int angle = (int) (-time - 512) & 1023;
        g.setColor(0, 0, 255);
        g.drawLine(centerX, centerY, centerX + FixedTrig.sin(dialWidth / 2, angle), centerY + FixedTrig.cos(dialHeight / 2, angle));
        time = elapsedTime * 1000 / MILLIS_IN_MINUTE;

        // The minute hand moves one unit per 60 ms. For example, 6000 ms gives time 100, and (-100
        // - 512) & 1023 = 412.
        angle = (int) (-time - 512) & 1023;
        g.setColor(0, 0, 0);
        g.drawLine(centerX, centerY, centerX + FixedTrig.sin(dialWidth / 2, angle), centerY + FixedTrig.cos(dialHeight / 2, angle));
        g.setColor(255, 0, 0);
        g.drawLine(centerX, centerY, centerX + FixedTrig.sin(dialWidth / 2, angle), centerY + FixedTrig.cos(dialHeight / 2, angle));
    }

    /**
     * The drawLastLap method draws the last lap's time
     * to the display in 'hours:minutes:seconds.milliseconds' format.
     */
    private void drawLastLap(Graphics g) {
        g.setColor(0, 0, 0);
        g.drawString(formatTime(lastLapTime), 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The clearLapArea method erases any previous settings
     * near the timer display in order to prevent artifacts
     * from occurring.
     */
    private void clearLapArea(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect((width + 35) / 35, (height + 3) / 8, timeTextWidth, infoHeight);
    }

    /**
     * The drawElapsedTime method draws the current
     * elapsed time in the same format as the lap
     * times.
     */
    private void drawElapsedTime(Graphics g) {
        g.setColor(0, 0, 0);

        // Drawing on the baseline at the full height puts the text at the bottom edge, centered
        // horizontally.
        g.drawString(formatTime(elapsedTime), width / 2, height, Graphics.BASELINE | Graphics.HCENTER);

    }

    /**
     * The formatTime method takes the variable time and
     * formats it to a readable [00:00:00.000] format.
     */
    public static String formatTime(long time) {
        // Format the output time into a human readable format
        // Count the hours, minutes, and seconds elapsed
        long hours = time / MILLIS_IN_HOUR;
        // Each unit subtracts the larger units already counted, so minutes and seconds stay in
        // 0..59. For example, 3723004 ms formats as 01:02:03.004.
        long minutes =
                (time / MILLIS_IN_MINUTE)
                - (hours * 60L);
        long seconds =
                (time / MILLIS_IN_SECOND)
                - (hours * 60L * 60L)
                - (minutes * 60L);
        long milliseconds =
                (time % MILLIS_IN_SECOND);

        // Create the time label format
        String hoursLabel = "";
        String minutesLabel = "";
        String secondsLabel = "";
        String millisLabel = "";
        // Hours are not wrapped, so 100 hours or more gives a label longer than two digits.
        if (hours < 10) {
            hoursLabel = "0" + hours;
        } else {
            hoursLabel = String.valueOf(hours);
        }
        if (minutes < 10) {
            minutesLabel = "0" + minutes;
        } else {
            minutesLabel = String.valueOf(minutes);
        }
        if (seconds < 10) {
            secondsLabel = "0" + seconds;
        } else {
            secondsLabel = String.valueOf(seconds);
        }
        // Milliseconds are padded to three digits. For example, 4 becomes "004" and 45 becomes
        // "045".
        if (milliseconds < 100) {
            if (milliseconds < 10) {
                millisLabel = "00" + milliseconds;
            } else {
                millisLabel = "0" + milliseconds;
            }
        } else {
            millisLabel = String.valueOf(milliseconds);
        }

        return hoursLabel
                + ":"
                + minutesLabel
                + ":"
                + secondsLabel
                + "."
                + millisLabel;
    }

}
