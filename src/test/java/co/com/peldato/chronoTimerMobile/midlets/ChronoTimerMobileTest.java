/*
 * Drives the stopwatch and timer MIDlet end to end through MicroEmulator's display-less host by
 * pressing its keys and commands, then checking the screens and fields that result. All tests
 * share one host and one MIDlet through static fields that startHost fills once. Tests begin from
 * the main menu, and backToMenu puts it back after each one. The test names fix the run order, so
 * job7, which destroys the MIDlet, runs last.
 */
package co.com.peldato.chronoTimerMobile.midlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import unnamed.SplashCanvas;
import unnamed.StopwatchCanvas;
import unnamed.StopwatchCanvas2;

/**
 * The jobs of the MIDlet, worked as MicroEmulator's display-less host
 * works them. The host is started once; Exit runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChronoTimerMobileTest {

	/**
	 * Shared by every test: no test starts its own MIDlet.
	 */
	private static ChronoTimerMobile midlet;
	private static DisplayAccess display;
	private static Displayable firstScreen;
	private static List mainMenu;
	private static long splashMillis;

	@BeforeClass
	public static void startHost() throws Exception {
		// splashMillis covers host start to menu shown, so it includes the splash time that job1
		// checks against four seconds.
		long start = System.currentTimeMillis();
		Headless.main(new String[] { "--usesystemclassloader",
				ChronoTimerMobile.class.getName() });
		midlet = (ChronoTimerMobile) MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// The first screen found, with any title, is kept so that job1 can check it was the
		// splash.
		firstScreen = await(Displayable.class, null);
		mainMenu = menu();
		splashMillis = System.currentTimeMillis() - start;
		// Until the JVM compiles it, the host's repaint() can throw in a timer's
		// thread: it drops its pending paint outside the lock that repaint() takes.
		Canvas canvas = choose(0, StopwatchCanvas2.class);
		// Thrown exceptions are swallowed here only so the warm-up can go on; the loop itself
		// asserts nothing.
		for (int i = 0; i < 100000; i++) {
			try {
				canvas.repaint();
			} catch (NullPointerException e) {
			}
		}
		// choose left the stopwatch showing, so the menu is put back before the first test.
		display.setCurrent(mainMenu);
	}

	@After
	public void backToMenu() {
		display.setCurrent(mainMenu);
	}

	/** Waits for the host to show a screen of that type and title. */
	private static <T> T await(Class<T> type, String title) throws InterruptedException {
		// Polls up to 200 times at 50 ms, so a screen has about ten seconds to appear before the
		// test fails.
		for (int i = 0; i < 200; i++) {
			Displayable current = display.getCurrent();
			if (type.isInstance(current)
					&& (title == null || title.equals(current.getTitle()))) {
				return type.cast(current);
			}
			Thread.sleep(50);
		}
		// The message names both the screen expected and the screen actually shown.
		throw new AssertionError("no " + type.getSimpleName() + " " + title
				+ ", but " + display.getCurrent());
	}

	/** Gives the current screen's command with that label to the MIDlet. */
	private static void command(String label) {
		Displayable current = display.getCurrent();
		// Only the current screen's commands are searched, and the first label that matches is
		// used.
		Enumeration commands = display.getCurrentUI().getCommandsUI().elements();
		while (commands.hasMoreElements()) {
			CommandUI ui = (CommandUI) commands.nextElement();
			if (label.equals(ui.getCommand().getLabel())) {
				display.commandAction(ui.getCommand(), current);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + current);
	}

	/** Presses the keys, if any, then waits until the host has handled them. */
	private static void key(int... keyCodes) throws InterruptedException {
		for (int keyCode : keyCodes) {
			display.keyPressed(keyCode);
		}
		// callSerially runs the countdown on the host's event thread after the key events queued
		// before it. So when this returns, their effects on laps and running can be read. If no
		// codes are given, it only waits for the queue to drain.
		CountDownLatch handled = new CountDownLatch(1);
		midlet.getDisplay().callSerially(handled::countDown);
		assertTrue(handled.await(5, TimeUnit.SECONDS));
	}

	private static List menu() throws InterruptedException {
		return await(List.class, "Хронометр/Таймер");
	}

	/**
	 * Selects the menu entry and fires SELECT_COMMAND as the list itself would, then waits for a
	 * screen of the given type.
	 */
	private static <T> T choose(int index, Class<T> type) throws InterruptedException {
		List menu = menu();
		menu.setSelectedIndex(index, true);
		display.commandAction(List.SELECT_COMMAND, menu);
		return await(type, null);
	}

	@Test
	public void job1StartShowsSplashThenMenu() throws Exception {
		assertTrue(firstScreen instanceof SplashCanvas);
		assertTrue(splashMillis >= 4000);
		List menu = menu();
		assertEquals(2, menu.size());
		assertEquals("ХРОНОМЕТР", menu.getString(0));
		assertEquals("Таймер", menu.getString(1));
	}

	@Test
	public void job2StopwatchStartsLapsStopsResets() throws Exception {
		StopwatchCanvas2 stopwatch = choose(0, StopwatchCanvas2.class);
		// Reset first, because laps may hold values from an earlier run of the canvas.
		command("Сброс");
		command("СТАРТ/СТОП");
		Thread.sleep(100);
		command("Круг");
		// Keys used here: 1 starts or stops, 2 takes a lap, and 3 resets. The first lap came about
		// 100 ms after start, so laps[0] is at least 50.
		key(Canvas.KEY_NUM2, Canvas.KEY_NUM1);
		assertTrue(stopwatch.laps[0] >= 50);
		assertTrue(stopwatch.laps[1] >= stopwatch.laps[0]);
		Thread.sleep(100);
		key(Canvas.KEY_NUM2);
		Thread.sleep(100);
		key(Canvas.KEY_NUM2);
		// Two laps taken 100 ms apart while stopped must hold the same time.
		assertEquals("stopped", stopwatch.laps[2], stopwatch.laps[3]);
		key(Canvas.KEY_NUM1);
		Thread.sleep(50);
		key(Canvas.KEY_NUM2, Canvas.KEY_NUM1);
		// The clock ran about 50 ms more after resuming, so lap 5 must be at least 50 ms past lap
		// 4.
		assertTrue("resumed", stopwatch.laps[4] >= stopwatch.laps[3] + 50);
		key(Canvas.KEY_NUM3, Canvas.KEY_NUM2);
		assertEquals("reset", 0, stopwatch.laps[0]);
		// Each round starts the clock, resets about 2 ms later and takes a lap. laps[0] must read
		// 0 in every round.
		for (int i = 0; i < 50; i++) { // the thread's last write comes late only now and then
			key(Canvas.KEY_NUM1);
			Thread.sleep(2);
			key(Canvas.KEY_NUM3);
			Thread.sleep(1);
			key(Canvas.KEY_NUM2);
			assertEquals("reset while running", 0, stopwatch.laps[0]);
		}
		command("Назад");
		menu();
	}

	@Test
	public void job3LapListShowsClearsAndGoesBack() throws Exception {
		StopwatchCanvas2 stopwatch = choose(0, StopwatchCanvas2.class);
		key(Canvas.KEY_NUM3, Canvas.KEY_NUM1);
		Thread.sleep(50);
		// Two laps are taken and then the clock stops. The second lap comes within the first
		// second, which the pattern below relies on.
		key(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM1);
		command("Просмотреть круг...");
		List laps = await(List.class, "Круги");
		assertEquals("1. " + StopwatchCanvas2.formatTime(stopwatch.laps[0]), laps.getString(0));
		assertTrue(laps.getString(1).matches("2\\. 00:00:00\\.\\d{3}"));
		command("Сброс");
		// Waits for the list's reset to be handled before reading the list size and the laps.
		key();
		assertEquals(0, ((List) display.getCurrent()).size());
		assertEquals(0, stopwatch.laps[1]);
		command("Назад");
		await(StopwatchCanvas2.class, null);
		command("Назад");
		menu();
	}

	@Test
	public void job3LapsStopAtTen() throws Exception {
		choose(0, StopwatchCanvas2.class);
		key(Canvas.KEY_NUM3, Canvas.KEY_NUM1);
		Thread.sleep(50);
		// Eleven lap presses against a list that must hold only ten.
		for (int i = 0; i < 11; i++) {
			key(Canvas.KEY_NUM2);
		}
		// Stops the clock, then key 4 opens the lap list.
		key(Canvas.KEY_NUM1, Canvas.KEY_NUM4);
		assertEquals(10, await(List.class, "Круги").size());
		command("Назад");
		await(StopwatchCanvas2.class, null);
		command("Назад");
		menu();
	}

	@Test
	public void job3FormatTimeShowsHoursMinutesSecondsMillis() {
		// 3723004 ms = 3600000 (1 h) + 120000 (2 min) + 3000 (3 s) + 4, giving "01:02:03.004".
		assertEquals("01:02:03.004", StopwatchCanvas2.formatTime(3723004L));
	}

	/** Sets the timer to one second through the form, hours left empty, with «Да» as given. */
	private static void setTimer(StopwatchCanvas timer, boolean stopAtZero) throws Exception {
		key(Canvas.KEY_NUM2);
		Form form = await(Form.class, null);
		((TextField) form.get(0)).setString("");
		((TextField) form.get(2)).setString("01");
		ChoiceGroup choice = (ChoiceGroup) form.get(3);
		if (choice.isSelected(0) != stopAtZero) {
			choice.setSelectedIndex(0, stopAtZero);
			// In MIDP, changing a choice from code does not notify the item state listener, so the
			// MIDlet is told by hand.
			midlet.itemStateChanged(choice);
		}
		command("ОК");
		// OK must return to the same timer canvas, not a new one.
		assertSame(timer, await(StopwatchCanvas.class, null));
		assertEquals(1000, timer.durationMillis);
	}

	@Test
	public void job4TimerSetsCountsDownAndStops() throws Exception {
		StopwatchCanvas timer = choose(1, StopwatchCanvas.class);
		command("Установить таймер...");
		Form form = await(Form.class, null);
		((TextField) form.get(2)).setString("05");
		command("Отмена");
		// Cancel must discard the "05" typed above, leaving the duration at 0.
		assertEquals(0, await(StopwatchCanvas.class, null).durationMillis);

		setTimer(timer, false);
		command("СТАРТ/СТОП");
		assertTrue(timer.running);
		// 1.5 s is past the 1 s duration, so the timer has reached zero at least once.
		Thread.sleep(1500);
		assertTrue("without «Да» the next round starts", timer.running);
		command("Сброс");
		assertFalse(timer.running);

		setTimer(timer, true);
		key(Canvas.KEY_NUM1);
		assertTrue(timer.running);
		Thread.sleep(1500);
		assertFalse("with «Да» the timer stops at zero", timer.running);
		command("Назад");
		menu();
	}

	@Test
	public void job5HelpShowsKeys() throws Exception {
		command("Помощь");
		Form help = await(Form.class, "Помощь");
		// Item 1 must mention key "1", found at a position past the start of its text.
		assertTrue(((StringItem) help.get(1)).getText().indexOf("\"1\"") > 0);
		command("Назад");
		menu();
	}

	@Test
	public void job6AboutShowsAlertBeforeMenu() throws Exception {
		List menu = menu();
		command("О програме");
		Alert about = await(Alert.class, null);
		assertNotNull(about.getImage());
		assertTrue(about.getString().indexOf("ChronoTimer V 1.0") >= 0);
		display.commandAction(Alert.DISMISS_COMMAND, about);
		// Dismissing the alert must return to the very same menu instance.
		assertSame(menu, menu());
	}

	@Test
	public void job7ExitDestroysMidlet() throws Exception {
		menu();
		command("Выход");
		// Waits up to 100 polls of 50 ms for the host to drop the destroyed MIDlet.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			Thread.sleep(50);
		}
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
