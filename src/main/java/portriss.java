/*
 * MIDlet entry point: the first startApp builds and launches a GameScreen, and later startApp
 * calls, such as after a pause, show the stored gameScreen instead, creating one if it is null.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class portriss extends MIDlet {
	public static int cellSize = 8;
	public static int boardSize = 18;
	public static int timeLimit = 200;
	public static int lives = 20;

	/**
	 * Counts startApp launches; only zero picks the first-start path.
	 */
	public static int launchCount = 0;

	public Display display;
	public GameScreen gameScreen;

	@Override
	public final void startApp() {
		if (launchCount == 0) {
			new GameScreen(this, 0).launch();
			launchCount++;
		} else {
			showGameScreen();
		}
	}

	public void createDisplay() {
		display = Display.getDisplay(this);
		gameScreen = new GameScreen(this);
	}

	public void showGameScreen() {
		if (gameScreen == null) {
			gameScreen = new GameScreen(this);
		}
		// display is set only in createDisplay, so that has to run first.
		display.setCurrent(gameScreen);
	}

	@Override
	public final void pauseApp() {
	}

	@Override
	public final void destroyApp(boolean unconditional) {
	}

	public void setupDisplay() {
		createDisplay();
	}

	public void resumeScreen() {
		showGameScreen();
	}
}
