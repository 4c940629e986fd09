/*
 * Builds every screen and command once in the constructor, then sends all commands through one
 * commandAction dispatcher that branches first on the showing screen and then on the command. On
 * its first call, startApp shows a splash screen, which then hands over to the main menu. From the
 * menu the user opens a lap stopwatch canvas or a countdown timer canvas. The countdown length is
 * kept in the timer canvas's public durationMillis: the set-timer form writes it and the canvas
 * reads it back through getMilisegundosUsuario. The lap list is rebuilt from the stopwatch
 * canvas's laps array each time it is shown.
 */
package co.com.peldato.chronoTimerMobile.midlets;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.SplashCanvas;
import unnamed.StopwatchCanvas;
import unnamed.StopwatchCanvas2;

public class ChronoTimerMobile extends MIDlet implements CommandListener,
		ItemStateListener, Runnable {

	private List mainMenu;
	public List verLaps;
	private Command aboutCommand;
	private Command helpCommand;
	private Command exitCommand;
	private Command startStopCommand;
	private Command lapCommand;
	private Command resetCommand;
	private Command setTimerCommand;
	private Command viewLapCommand;
	private Command okCommand;
	private Command cancelCommand;
	private Command backCommand;
	private Form setTimerForm;
	private Form helpForm;
	private TextField hoursField;
	private TextField minutesField;
	private TextField secondsField;
	private StringItem chronoHelpItem;
	private StringItem timerHelpItem;
	private ChoiceGroup stopAtZeroChoice;
	private StopwatchCanvas2 lapCanvas;
	private StopwatchCanvas timerCanvas;
	private Alert aboutAlert;
	private Image stopwatchIcon;
	private Image timerIcon;
	private Image logoImage;
	public Thread hilo;

	/**
	 * Static so StopwatchCanvas can read it by class name without a reference. It is flipped on
	 * every state change of the choice group rather than read from the choice's selection, so it
	 * matches the checkbox only while each change arrives as exactly one toggle.
	 */
	public static boolean pararEnCero;

	/**
	 * Guards startApp so the splash and its threads are created only on the first call; later
	 * calls to startApp change nothing.
	 */
	private boolean started;

	public ChronoTimerMobile() {
		initComponents();
	}

	/**
	 * Back, reset and start/stop are single Command objects shared by several screens, so the
	 * displayable must be checked first. Reset, for example, stops the timer canvas, clears the
	 * lap list, or calls reset on the lap canvas, depending on which screen sent it.
	 */
	public void commandAction(Command c, Displayable d) {
		if (d == mainMenu) {
			if (c == List.SELECT_COMMAND) {
				// The indices follow the order of the main menu's entries: 0 opens the lap canvas
				// and 1 opens the timer canvas. Any other index, such as -1 when nothing is
				// selected, changes nothing.
				switch (mainMenu.getSelectedIndex()) {
				case 0:
					getDisplay().setCurrent(lapCanvas);
					break;
				case 1:
					getDisplay().setCurrent(timerCanvas);
					break;
				}
				return;
			} else if (c == helpCommand) {
				getDisplay().setCurrent(helpForm);
				return;
			} else if (c == exitCommand) {
				getDisplay().setCurrent(null);
				destroyApp(true);
				notifyDestroyed();
				return;
			} else if (c == aboutCommand) {
				// The two-argument setCurrent shows the alert and returns to mainMenu once it is
				// dismissed. Its FOREVER timeout means the user must dismiss it.
				getDisplay().setCurrent(aboutAlert, mainMenu);
				return;
			}
		} else if (d == setTimerForm) {
			if (c == okCommand) {
				guardarMostarTiempoTomado();
				return;
			} else if (c == cancelCommand) {
				getDisplay().setCurrent(timerCanvas);
				return;
			}
		} else if (d == timerCanvas) {
			if (c == setTimerCommand) {
				desplegarSetTimer();
				return;
			} else if (c == startStopCommand) {
				timerCanvas.toggleTimer();
				return;
			} else if (c == resetCommand) {
				timerCanvas.stopTimer();
				return;
			} else if (c == backCommand) {
				getDisplay().setCurrent(mainMenu);
				return;
			}
		} else if (d == verLaps) {
			if (c == backCommand) {
				getDisplay().setCurrent(lapCanvas);
				return;
			} else if (c == resetCommand) {
				borrarListLaps();
				return;
			}
		} else if (d == helpForm) {
			if (c == backCommand) {
				getDisplay().setCurrent(mainMenu);
			}
		} else if (d == lapCanvas) {
			if (c == lapCommand) {
				lapCanvas.recordLap();
				return;
			} else if (c == startStopCommand) {
				lapCanvas.toggleTimer();
				return;
			} else if (c == resetCommand) {
				lapCanvas.reset();
				return;
			} else if (c == viewLapCommand) {
				llenarYMostrarLaps();
				return;
			} else if (c == backCommand) {
				getDisplay().setCurrent(mainMenu);
			}
		}
	}

	public void desplegarSetTimer() {
		getDisplay().setCurrent(setTimerForm);
	}

	/**
	 * Each empty field counts as 0, and each field holds at most two digits, so every unit is
	 * 0..99 and minutes or seconds over 59 just add up. Example: 01, 30, 05 gives 3,600,000 +
	 * 1,800,000 + 5,000 = 5,405,000 ms. A timer that is already running keeps its old end time;
	 * the new value takes effect on the next start.
	 */
	public void guardarMostarTiempoTomado() {
		long hours = hoursField.size() == 0 ? 0 : Long.parseLong(hoursField.getString());

		long hoursMillis = hours * 60 * 60 * 1000;
		long minutes = minutesField.size() == 0 ? 0 : Long.parseLong(minutesField.getString());
		long minutesMillis = minutes * 60 * 1000;
		long seconds = secondsField.size() == 0 ? 0 : Long.parseLong(secondsField.getString());
		long secondsMillis = seconds * 1000;

		// Writing the canvas field directly is the only hand-off. The canvas shows this value
		// while it is stopped and copies it when it starts.
		timerCanvas.durationMillis = hoursMillis + minutesMillis + secondsMillis;

		getDisplay().setCurrent(timerCanvas);
	}

	public long getMilisegundosUsuario() {
		return timerCanvas.durationMillis;
	}

	/**
	 * Text-field edits on the same form also arrive here and are ignored; only the choice group
	 * flips the flag.
	 */
	public void itemStateChanged(Item item) {
		if (item == stopAtZeroChoice) {
			pararEnCero = !pararEnCero;
		}
	}

	/**
	 * A fresh list is built and then each non-zero lap is appended, numbered by its 1-based slot
	 * in the array. Zero slots are skipped but keep their number, so laps {1200, 0, 3400} list as
	 * "1." and "3.".
	 */
	public void llenarYMostrarLaps() {

		long[] laps = lapCanvas.laps;

		crearLaps();

		for (byte i = 0; i < laps.length; i++) {
			if (laps[i] > 0) {
				verLaps.append((i + 1) + ". "
						+ StopwatchCanvas2.formatTime(laps[i]), null);
			}
		}
		getDisplay().setCurrent(verLaps);

	}

	/**
	 * lapsVacio is the lap canvas's own array, so zeroing it in place clears the laps the canvas
	 * holds. Because zero slots are skipped when listed, the newly built list stays empty.
	 */
	public void borrarListLaps() {

		long[] lapsVacio = lapCanvas.laps;

		crearLaps();

		for (int i = 0; i < lapsVacio.length; i++) {
			lapsVacio[i] = 0;
		}
		getDisplay().setCurrent(verLaps);

	}

	/**
	 * Each call replaces verLaps, so commands and the listener must be attached again every time.
	 * commandAction compares against the current verLaps, so only the newest list's commands are
	 * matched.
	 */
	public void crearLaps() {
		verLaps = new List("\u041a\u0440\u0443\u0433\u0438", List.IMPLICIT);
		verLaps.addCommand(backCommand);
		verLaps.addCommand(resetCommand);
		verLaps.setCommandListener(this);

	}

	/**
	 * Order matters here: commands are created before the screens that add them, and the images
	 * are loaded before the menu and alert that use them. If an image fails to load, its field
	 * stays null and null is passed on.
	 */
	private void initComponents() {

		backCommand = new Command(
				"\u041D\u0430\u0437\u0430\u0434", Command.BACK, 1);
		resetCommand = new Command(
				"\u0421\u0431\u0440\u043E\u0441",
				Command.ITEM, 1);
		setTimerCommand = new Command(

				"\u0423\u0441\u0442\u0430\u043D\u043E\u0432\u0438\u0442\u044C \u0442\u0430\u0439\u043C\u0435\u0440...",
				Command.ITEM, 1);
		lapCommand = new Command(
				"\u041A\u0440\u0443\u0433", Command.ITEM, 1);
		exitCommand = new Command(
				"\u0412\u044B\u0445\u043E\u0434", Command.EXIT, 1);
		aboutCommand = new Command(
				"\u041E \u043F\u0440\u043E\u0433\u0440\u0430\u043C\u0435",
				Command.ITEM, 1);
		okCommand = new Command("\u041E\u041A", Command.OK, 1);
		startStopCommand = new Command(

				"\u0421\u0422\u0410\u0420\u0422/\u0421\u0422\u041E\u041F",
				Command.ITEM, 1);
		cancelCommand = new Command(
				"\u041E\u0442\u043C\u0435\u043D\u0430",
				Command.CANCEL, 1);
		helpCommand = new Command(
				"\u041F\u043E\u043C\u043E\u0449\u044C", Command.ITEM, 1);
		viewLapCommand = new Command(

				"\u041F\u0440\u043E\u0441\u043C\u043E\u0442\u0440\u0435\u0442\u044C \u043A\u0440\u0443\u0433...",
				Command.ITEM, 1);
		try {

			stopwatchIcon = Image.createImage("/cronometro2.png");
			timerIcon = Image.createImage("/cronometro3.png");
		} catch (java.io.IOException ioe) {
			ioe.printStackTrace();
		}

		mainMenu = new List(

				"\u0425\u0440\u043E\u043D\u043E\u043C\u0435\u0442\u0440/\u0422\u0430\u0439\u043C\u0435\u0440", List.IMPLICIT, new String[] {
						"\u0425\u0420\u041E\u041D\u041E\u041C\u0415\u0422\u0420",
						"\u0422\u0430\u0439\u043C\u0435\u0440" }, new Image[] { stopwatchIcon,
						timerIcon });
		mainMenu.addCommand(helpCommand);
		mainMenu.addCommand(aboutCommand);
		mainMenu.addCommand(exitCommand);
		mainMenu.setCommandListener(this);
		mainMenu.setSelectedFlags(new boolean[] { false, false });

		try {
			logoImage = Image.createImage("/logo.png");
		} catch (java.io.IOException ioe) {
			ioe.printStackTrace();
		}

		aboutAlert = new Alert(
				"\u041E \u043F\u0440\u043E\u0433\u0440\u0430\u043C\u0435",

				"Example Soft \nwww.vendor.example \nChronoTimer V 1.0 \nJ2ME-MIDP1.0\r\n\u041F\u0435\u0440\u0435\u0432\u043E\u0434 translator01",
				logoImage, null);
		aboutAlert.setTimeout(Alert.FOREVER);
		// A MULTIPLE group with one entry works as a single checkbox. Its selection is never read;
		// only its change events reach itemStateChanged.
		stopAtZeroChoice = new ChoiceGroup(
				"\n\u0412\u044B \u0445\u043E\u0442\u0438\u0442\u0435 \u043E\u0441\u0442\u0430\u043D\u043E\u0432\u0438\u0442\u044C \u0442\u0430\u0439\u043C\u0435\u0440 \u043D\u0430 00:00:00? \n ",
				Choice.MULTIPLE, new String[] { "\u0414\u0430" }, new Image[] { null });

		// The fields are numeric, at most two characters long, and start at "00".
		// guardarMostarTiempoTomado reads them with Long.parseLong.
		hoursField = new TextField("\u0427\u0430\u0441\u043E\u0432:", "00", 2,
				TextField.NUMERIC);
		minutesField = new TextField("\u041C\u0438\u043D\u0443\u0442\u044B:", "00", 2,
				TextField.NUMERIC);
		secondsField = new TextField("\u0421\u0435\u043A\u0443\u043D\u0434\u044B:", "00", 2,
				TextField.NUMERIC);
		setTimerForm = new Form(null, new Item[] { hoursField, minutesField,
				secondsField, stopAtZeroChoice });
		// Without this listener, changes to the choice group would never reach itemStateChanged,
		// and pararEnCero would stay false.
		setTimerForm.setItemStateListener(this);
		setTimerForm.addCommand(okCommand);
		setTimerForm.addCommand(cancelCommand);
		setTimerForm.setCommandListener(this);

		// Both canvases get this MIDlet as owner; the timer canvas calls back
		// getMilisegundosUsuario and desplegarSetTimer.
		lapCanvas = new StopwatchCanvas2(this);
		lapCanvas.addCommand(startStopCommand);
		lapCanvas.addCommand(lapCommand);
		lapCanvas.addCommand(resetCommand);
		lapCanvas.addCommand(backCommand);
		lapCanvas.addCommand(viewLapCommand);
		lapCanvas.setCommandListener(this);

		timerCanvas = new StopwatchCanvas(this);
		timerCanvas.addCommand(startStopCommand);
		timerCanvas.addCommand(setTimerCommand);
		timerCanvas.addCommand(resetCommand);
		timerCanvas.addCommand(backCommand);
		// Setting this MIDlet as the listener routes the timer canvas's commands to the dispatcher
		// above instead of the canvas's own empty commandAction.
		timerCanvas.setCommandListener(this);

		chronoHelpItem = new StringItem(
				"\u0425\u0420\u041E\u041D\u041E\u041C\u0415\u0422\u0420",
				"\n\u0421\u0442\u0430\u0440\u0442/\u0441\u0442\u043E\u043F \"1\" \n\u041A\u0440\u0443\u0433 \"2\" \n\u0421\u0431\u0440\u043E\u0441\"3\" \n\u041F\u0440\u043E\u0441\u043C\u043E\u0442\u0440\u0435\u0442\u044C \u043A\u0440\u0443\u0433 \"4\"\n" +
						"\n\u0422\u0430\u0439\u043C\u0435\u0440\n\u0421\u0442\u0430\u0440\u0442/\u0441\u0442\u043E\u043F \"1\" \n" +
						"\u0423\u0441\u0442\u0430\u043D\u043E\u0432\u0438\u0442\u044C \u0442\u0430\u0439\u043C\u0435\u0440 \"2\" \n\u0421\u0431\u0440\u043E\u0441\"3\"");
		timerHelpItem = new StringItem(
				"\n\u0422\u0410\u0419\u041C\u0415\u0420",
				" \n\u0421\u0442\u0430\u0440\u0442/\u0421\u0442\u043E\u043F \"1\" \n\u0423\u0441\u0442\u0430\u043D\u043E\u0432\u0438\u0442\u044C \u0442\u0430\u0439\u043C\u0435\u0440 \"2\" \n\u0421\u0431\u0440\u043E\u0441 \"3\"");

		helpForm = new Form("\u041F\u043E\u043C\u043E\u0449\u044C", new Item[] {
				chronoHelpItem, timerHelpItem });
		helpForm.addCommand(backCommand);
		helpForm.setCommandListener(this);
	}

	/**
	 * Runs the same steps as the exit command in commandAction: clear the display, then
	 * destroyApp, then notifyDestroyed.
	 */
	public void exitMIDlet() {
		getDisplay().setCurrent(null);
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Returns null when the resource cannot be read; the IOException is printed and not rethrown.
	 */
	private static Image loadEntryImage() {
		Image result = null;
		try {
			result = Image.createImage("/entrada.png");
		} catch (java.io.IOException ioe) {
			ioe.printStackTrace();
		}
		return result;
	}

	/**
	 * This MIDlet is passed as the splash's Runnable. Its run does nothing, so the loader thread
	 * ends at once and the splash stays only for its minimum time.
	 */
	public void startApp() {
		if (!started) {
			Image entryImage = loadEntryImage();

			SplashCanvas sc = new SplashCanvas(this, getDisplay(), mainMenu,
					entryImage);
			sc.show();
			started = true;
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	/**
	 * Empty body; it serves only as the splash screen's loader task.
	 */
	public void run() {
	}

}
