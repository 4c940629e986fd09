/*
 * Shows a centred image on white while a caller-supplied Runnable runs on its own thread. show
 * sets this canvas as current, then starts the loader and a viewer thread. The viewer joins the
 * loader and switches to the next screen once a minimum display time has passed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {

	private Image logo;

	private Runnable target;

	private Thread loaderThread;

	private Display display;

	private Displayable nextScreen;

	public SplashCanvas(Runnable target, Display display,
			Displayable nextScreen, Image logo) {

		this.target = target;
		this.display = display;
		this.nextScreen = nextScreen;
		this.logo = logo;

	}

	public final void show() {

		display.setCurrent(this);

		// loaderThread must be set before the viewer starts, because run joins on it.
		loaderThread = new Thread(target);
		loaderThread.start();

		Thread viewerThread = new Thread(this);
		viewerThread.start();

	}

	public final void paint(Graphics g) {

		int posX = g.getClipWidth() / 2;
		int posY = g.getClipHeight() / 2;
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		g.setColor(0, 0, 0);

		g.drawImage(logo, posX, posY, Graphics.VCENTER | Graphics.HCENTER);
	}

	public final void run() {
		long startTime = System.currentTimeMillis();

		try {

			loaderThread.join();

			// Keep the splash visible for at least four seconds
			long endTime = System.currentTimeMillis();
			long elapsedTime = endTime - startTime;
			// A loader that took 1,500 ms leaves a 2,500 ms sleep; one that took 5,000 ms gives a
			// negative value and no sleep.
			long minimalTime = 4000 - elapsedTime;
			if (minimalTime > 0)
				Thread.sleep(minimalTime);
			display.setCurrent(nextScreen);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

	}

}
