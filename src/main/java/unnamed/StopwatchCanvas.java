/*
 * Counts down from a duration supplied by the owning MIDlet. toggleTimer records an end time and
 * starts a thread that keeps recomputing the remaining time and repainting. At zero, the static
 * stop-at-zero flag decides whether the countdown halts or starts another full cycle. paint draws
 * a dial with 12 black ticks, 4 red ticks and a red hand, plus the remaining time as text. While
 * stopped, it shows the set duration instead. Keys 1, 2 and 3 start/stop, open the set-timer form,
 * and stop.
 */
package unnamed;

import co.com.peldato.chronoTimerMobile.midlets.ChronoTimerMobile;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class StopwatchCanvas extends Canvas implements CommandListener,
		Runnable {

	private long endTime;

	private long startTime;
	private long now;
	public long durationMillis;
	private long remaining;
	public volatile boolean running;
	/**
	 * Size-based fields are read once, at construction, so the layout does not follow later size
	 * changes.
	 */
	private int height = getHeight();
	private int width = getWidth();
	private int footerHeight = getHeight() / 4;
	private int dialWidth;
	private int dialHeight;
	private int centerX;
	private int centerY;
	private int minorTickSize;
	private int tickLength;
	private int majorTickLength;
	private int rightInset = getHeight() / 4;
	public Thread timerThread;
	private String timeText;

	private ChronoTimerMobile owner;

	public StopwatchCanvas(ChronoTimerMobile owner) {
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);

		int footerTextWidth = font.stringWidth("00:00:00:000");

		this.owner = owner;

		int dialHeightMax = height - footerHeight - 10;
		int dialWidthMax = width - rightInset - 10;

		// The dial is a square whose side is the smaller maximum. On 240x320, footerHeight and
		// rightInset are both 80, so the maxima are 230 and 150 and the side is 150.
		if (dialWidthMax > dialHeightMax) {
			dialWidth = dialHeightMax;
			dialHeight = dialHeightMax;
		} else {
			dialWidth = dialWidthMax;
			dialHeight = dialWidthMax;
		}

		// The centre comes from the maximum extents, not from the square's side. With the 240x320
		// example, centerX = 17 + 75 = 92 and centerY = 20 + 115 = 135.
		centerX = 17 + dialWidthMax / 2;
		centerY = 20 + dialHeightMax / 2;

		// The tick sizes scale with the dial, with floors of 1, 2 and 3 pixels for small screens.
		minorTickSize = dialWidth / 20;
		if (minorTickSize < 1)
			minorTickSize = 1;
		tickLength = dialWidth / 15;
		if (tickLength < 2)
			tickLength = 2;
		majorTickLength = dialWidth / 10;

		if (majorTickLength < 3)
			majorTickLength = 3;
	}

	public final void run() {
		// Loops with no sleep, repainting on every pass, until toggleTimer, stopTimer or
		// advanceCycle clears running.
		while (running) {
			now = System.currentTimeMillis();
			remaining = endTime - now;
			advanceCycle();
			repaint();
		}

	}

	/**
	 * When time runs out with the flag set, remaining is pinned to 0 so the display shows zero.
	 * Otherwise a new cycle of the same durationMillis starts from now, and remaining is
	 * recomputed on the next loop pass.
	 */
	private void advanceCycle() {
		if (remaining <= 0) {

			if (ChronoTimerMobile.pararEnCero) {
				running = false;
				timerThread = null;
				remaining = 0;
				return;
			} else {

				startTime = System.currentTimeMillis();
				endTime = startTime + durationMillis;
			}

		}

	}

	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		case Canvas.KEY_NUM1: {

			toggleTimer();
			break;
		}
		case Canvas.KEY_NUM2: {
			openSetTimer();
			break;
		}
		case Canvas.KEY_NUM3: {

			stopTimer();
			break;
		}
		}

	}

	public final void commandAction(Command c, Displayable d) {
	}

	/**
	 * Stopping only clears the flag, and the thread leaves after its current pass. Starting
	 * rereads the duration and always begins a full cycle, so there is no resume. A zero duration
	 * starts nothing.
	 */
	public final void toggleTimer() {

		if (running) {
			running = false;
			timerThread = null;
		} else {
			durationMillis = owner.getMilisegundosUsuario();
			if (durationMillis != 0) {
				startTime = System.currentTimeMillis();
				endTime = startTime + durationMillis;
				running = true;
				timerThread = new Thread(this);
				timerThread.start();
			}

		}

	}

	private void openSetTimer() {
		owner.desplegarSetTimer();
	}

	/**
	 * Once running is false, paint replaces remaining with the set duration, so this acts as a
	 * reset to the full time.
	 */
	public final void stopTimer() {
		running = false;
		timerThread = null;
		repaint();
	}

	public final void paint(Graphics g) {
		clearBackground(g);
		if (!running)
			remaining = owner.getMilisegundosUsuario();
		formatTimeText();
		drawDial(g);
		drawTimeText(g);
	}

	private void clearBackground(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, width, height);

	}

	private void drawDial(Graphics g) {

		g.setColor(0, 0, 0);

		// Angles are in 1024ths of a full turn
		for (int i = 0; i < 12; i++) {
			// The integer division gives angles such as 1 * 1024 / 12 = 85. Each tick runs inward
			// from the half-dial radius by tickLength.
			g.drawLine(centerX + FixedTrig.cos(dialWidth / 2, i * 1024 / 12), centerY
					+ FixedTrig.sin(dialHeight / 2, i * 1024 / 12), centerX
					+ FixedTrig.cos((dialWidth / 2) - tickLength, i * 1024 / 12), centerY
					+ FixedTrig.sin((dialHeight / 2) - tickLength, i * 1024 / 12));
		}

		g.setColor(255, 0, 0);

		for (int i = 0; i < 4; i++) {
			g.drawLine(centerX + FixedTrig.cos(dialWidth / 2, i * 1024 / 4), centerY
					+ FixedTrig.sin(dialHeight / 2, i * 1024 / 4), centerX
					+ FixedTrig.cos((dialWidth / 2) - majorTickLength, i * 1024 / 4),
					centerY
							+ FixedTrig.sin((dialHeight / 2) - majorTickLength, i * 1024
									/ 4));
		}

		// One hour of remaining time maps to 1000 angle units. For 30 minutes: 1,800,000 * 1000 /
		// 3,600,000 = 500, and (-500 - 512) & 1023 = 12. The mask wraps negative angles into
		// 0..1023.
		long angle = -(remaining * 1000 / (60 * 60 * 1000));
		int handAngle = (int) (angle - (1024 / 2)) & 1023;
		g.setColor(255, 0, 0);
		g
				.drawLine(centerX, centerY, centerX + FixedTrig.sin(dialWidth / 2, handAngle),
						centerY + FixedTrig.cos(dialHeight / 2, handAngle));
	}

	private void drawTimeText(Graphics g) {
		g.setColor(0, 0, 0);
		g.drawString(timeText, width / 2, height, Graphics.BOTTOM
				| Graphics.HCENTER);

	}

	private void formatTimeText() {
		// Example: 3,723,456 ms gives 1 h, 123,456 / 60,000 = 2 min, 3,456 / 1000 = 3 s and 456
		// ms, shown as "01:02:03.456". Hours of 100 or more print all their digits.
		long timeInHours = remaining / (60 * 60 * 1000);
		long timeInMinutes = (remaining - timeInHours * 60 * 60 * 1000) / (60 * 1000);
		long timeInSeconds = (remaining - timeInHours * 60 * 60 * 1000 - timeInMinutes * 60 * 1000) / 1000;

		long timeInMilliseconds = remaining % 1000;
		StringBuffer sb = new StringBuffer();

		String strHours = timeInHours < 10 ? "0" + timeInHours : ""
				+ timeInHours;
		String strMinutes;

		if (timeInMinutes < 10) {
			strMinutes = "0" + timeInMinutes;
		} else {
			strMinutes = String.valueOf(timeInMinutes);
		}

		String strSeconds;
		if (timeInSeconds < 10) {
			strSeconds = "0" + timeInSeconds;
		} else {
			strSeconds = String.valueOf(timeInSeconds);
		}

		String strMilliseconds;
		if (timeInMilliseconds < 100) {
			if (timeInMilliseconds < 10) {
				strMilliseconds = "00" + timeInMilliseconds;
			} else {
				strMilliseconds = "0" + timeInMilliseconds;
			}
		} else {
			strMilliseconds = String.valueOf(timeInMilliseconds);
		}
		sb.append(strHours).append(":").append(strMinutes).append(":").append(
				strSeconds).append(".").append(strMilliseconds);
		timeText = sb.toString();
	}

}
