/*
 * Runs the game loop on its own thread, draws each frame according to screenState, turns key
 * events into SceneManager's key-state arrays, and plays looping MIDI music. run initialises
 * SceneManager and ScriptEngine, checks the "SSA" record store for a save, then loops on
 * updateScene, repaint and serviceRepaints, aiming at one frame per 60 ms until running becomes 0.
 * paint binds SceneManager.graphics only for the length of one call and clears it at the end, so
 * every draw helper here must be called from inside paint. The static fields are shared state:
 * paint reads them and, in screen 20, also advances scrollX and shipSlots[0].
 */
package engine.script;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class SpaceGameCanvas
	extends FullCanvas
	implements Runnable, PlayerListener
{
	/**
	 * Nonzero keeps the run loop going; while it is 0, paint returns at once without drawing.
	 */
	static byte running = 0;

	/**
	 * Selects the branch paint draws. State 1 draws the loading frame once and then moves itself
	 * to 2.
	 */
	static byte screenState;
	
	/**
	 * Time at the end of the last frame, used for frame pacing. Screen 3 also reads it to blink
	 * its prompt, which shows when the millisecond remainder is above 500, about half of each
	 * second.
	 */
	long lastFrameTime;
	
	// background scroll data
	static short scrollX;
	/**
	 * scrollX is subtracted from x, and the background is drawn twice with the second copy one
	 * image width further right, so the two copies wrap as scrollX moves.
	 */
	static short scrollY;
	
	// tile map data
	static short[][] tileTable;
	static byte[][] mapData;
	
	
	/**
	 * drawSlidingPuzzle reads row subState*2 as the item row and row subState*2+1 as its layout
	 * row. Entries run 6 to a grid line.
	 */
	static byte[][] levelData;

	/**
	 * Text shown by the panels. Inventory panel 6 overwrites it each frame with the selected
	 * item's description.
	 */
	static String dialogText = new String();
	
	/**
	 * First line passed to drawTextLines for the story and credits screens.
	 */
	static int textIndex;
	/**
	 * Receives what drawTextLines returns for screens 12 and 13.
	 */
	static boolean textFinished;

	// sub-screen state
	static byte subState = 0;

	// object the current sub-screen works on; resetState clears it
	static Block activeObject;

	// marker movement stage of op 35; stepShipMovement moves the marker while it is below 4
	static byte moveStage = 0;

	// background mode (1 = tiles, 2 or 4 = alternate tiles, 3 = cursor marker)
	static byte backgroundMode = 0;

	/**
	 * Entries 0 to 2 are the three options of panel 3. Entries 3 and 2 are the two options of
	 * panel 7.
	 */
	static final String[] actionLabels = { "\u8c03\u67e5", "\u4f7f\u7528", "\u53d6\u6d88", "\u786e\u5b9a" };
	static final String obtainItemLabel = "\u83b7\u5f97\u7269\u54c1";
	static final String remainingLabel  = "\u6b8b\u7559\uff1a";
	/**
	 * Both entries are drawn over the puzzle while movesLeft is negative.
	 */
	static final String[] failLabels        = { "\u6e38\u620f\u5931\u8d25", "5\u952e\u91cd\u65b0\u5f00\u59cb" };
	/**
	 * drawResultScreen picks one entry from subState and selectedPart.
	 */
	static final String[] hintLabels        = { "\u5e95\u90e8\u8231\u672a\u89e3\u9501", "\u9876\u90e8\u8231\u672a\u89e3\u9501", "\u8bf7\u9009\u62e9\u90e8\u4ef6" };
	/**
	 * Drawn at fixed spots on the slot-select screen. Only the first two have a matching pointer
	 * position.
	 */
	static final String[] slotLabels        = { "1\u53f7", "4\u53f7", "\u589e\u51cf\u538b\u8231" };
	/**
	 * Six entries, drawn by drawMainMenuItem. Entry 1 is greyed when saveExists is false.
	 */
	static final String[] mainMenuLabels     = { "\u5f00\u59cb", "\u7ee7\u7eed", "\u5e2e\u52a9", "\u58f0\u97f3", "\u5173\u4e8e", "\u9000\u51fa" };
	static final String[] pauseMenuLabels     = { "\u8fd4\u56de\u6e38\u620f", "\u4fdd\u5b58\u6e38\u620f", "\u97f3\u4e50\u8bbe\u7f6e", "\u5e2e\u52a9\u4fe1\u606f", "\u56de\u4e3b\u83dc\u5355", "\u9000\u51fa\u6e38\u620f" };
	/**
	 * Its segments are separated by '^'.
	 */
	static final String creditsText = "publisher.example^\u793a\u4f8b\u53d1\u884c\u5546^\u5317\u4eac\u5ba2\u670d:000-00000000^service@publisher.example^\u5185\u5bb9\u63d0\u4f9b\uff1a^\u00a9 EXAMPLE STUDIO 2005^\u7248\u672c:1.0.0";
	static final String storyText = "\u6e38\u620f\u76ee\u7684\uff1a\u906d\u53d7\u592a\u9633\u9ed1\u5b50\u7206^\u70b8\u88ad\u51fb\u7684\u5730\u7403\u9a7b\u706b\u661f\u8f68\u9053\u7a7a^\u95f4\u7ad9\u5df2\u7ecf\u548c\u5730\u7403\u5931\u53bb\u4e86\u8054\u7edc\uff0c^\u4f5c\u4e3a\u6574\u4e2a\u7a7a\u95f4\u7ad9\u552f\u4e00\u9a7b\u5b88\u7684^\u5973\u79d1\u5b66\u5bb6\u7684\u4f60\uff0c\u662f\u5426\u80fd\u591f\u9003^\u79bb\u8fd9\u573a\u707e\u96be\uff0c\u4f7f\u5f97\u7a7a\u95f4\u7ad9\u91cd^\u65b0\u56de\u5230\u8f68\u9053\u90a3\uff1f^\u64cd\u4f5c\uff1a\u65b9\u5411\u952e\u4e0a\u4e0b\u5de6\u53f3\u63a7\u5236^\u5149\u6807\u7684\u79fb\u52a8\uff0c\u5f53\u5149\u6807\u7684\u773c\u775b^\u53d8\u6210\u624b\u7684\u65f6\u5019\u8868\u793a\u8be5\u7269\u54c1\u53ef^\u4ee5\u88ab\u8c03\u67e5\uff0c\u63095\u952e\u786e\u5b9a\u3002*\u53f7^\u952e\u53ef\u4ee5\u8c03\u51fa\u7269\u54c1\u680f\uff0c\u73a9\u5bb6\u53ef^\u4ee5\u8c03\u67e5\uff0c\u4f7f\u7528\u53d6\u5f97\u7684\u9053\u5177\u3002^\u5de6\u529f\u80fd\u952e\u8c03\u51fa\u5b50\u83dc\u5355\uff0c\u53f3\u529f^\u80fd\u952e\u6682\u505c\u3002";
	/**
	 * Indexed by optionIndex in drawSoundMenu.
	 */
	static final String[] soundLabels        = { "\u5f00\u542f\u97f3\u4e50", "\u5173\u95ed\u97f3\u4e50" };

	// inventory data
	public static byte[] inventory      = new byte[16];
	/**
	 * Number of valid entries at the front of inventory. Drawing ignores every index at or above
	 * it.
	 */
	public static byte inventoryCount  = 0;
	/**
	 * Centre of the five-icon strip in inventory panel 6, and the entry whose description is
	 * shown.
	 */
	public static byte selectedSlot    = 0;

	// sound menu selection
	static int optionIndex = 0;
	/**
	 * Centre of the marker drawn by drawCursorMarker.
	 */
	static short animX;
	static short animY;

	static short targetX;

	static short targetY;

	/**
	 * Tick passed to drawCursorMarker. It cycles 1..6 in panel 8 and 1..15 in background mode 3;
	 * for example 6 % 6 + 1 gives 1.
	 */
	static short animFrame;

	/**
	 * Set by run when the record store already holds records.
	 */
	static boolean saveExists = false;

	/**
	 * Id of the song loaded in musicPlayer. A request for a different id replaces the player.
	 */
	static int currentMusicId  = -1;
	/**
	 * Id that resumeMusic replays.
	 */
	static int lastMusicId     = -1;
	/**
	 * -1 loops forever, a positive value is the number of restarts left, and 0 means no restart.
	 */
	static int musicLoops     = 0;

	/**
	 * At most one player exists. playMusic closes the old one before it builds another.
	 */
	static Player musicPlayer = null;
	/**
	 * While false, playMusic and resumeMusic do nothing.
	 */
	static boolean musicEnabled  = true;

	// overlay polygon coordinates
	int[] overlayX;
	/**
	 * The four corners of the full 176x208 screen, filled by panel 10 as a translucent overlay.
	 */
	int[] overlayY;


	public SpaceGameCanvas()
	{
		this.overlayX = new int[] { 0, 176, 176, 0 };
		this.overlayY = new int[] { 0, 0, 208, 208 };
	}

	// game loop entry point
	public void run()
	{
		// Set before initialisation so paint draws from the first frame, and state 1 makes that
		// first frame the loading screen.
		running = 1;
		screenState = 1;
		// Any exception during initialisation is swallowed. The loop and the music still start.
		try {
			SceneManager.initResources();
			ScriptEngine.loadScript("/res/script.bin");
			ScriptEngine.halt();
			// Passing true creates the store when it is absent. Any record counts as a save.
			RecordStore rs = RecordStore.openRecordStore("SSA", true);
			if (rs.getNumRecords() > 0)
				saveExists = true;
			rs.closeRecordStore();
		} catch (Exception ex) {
			// initialization failure
		}
		// A negative count makes song 0 loop without end.
		playMusic(0, -1);
		// main loop
		lastFrameTime = System.currentTimeMillis();
		// serviceRepaints waits until paint has finished, so each frame draws the state that
		// updateScene just produced.
		while (running != 0) {
			try {
				SceneManager.updateScene();
				repaint();
				serviceRepaints();
				// Sleeps for the rest of a 60 ms frame. A 20 ms frame sleeps 40 ms, and a frame of
				// 60 ms or more sleeps not at all.
				long elapsed = System.currentTimeMillis() - lastFrameTime;
				if (elapsed < 60L) {
					Thread.sleep(60L - elapsed);
				}
				// Taken after the sleep, so the next frame is measured from when it starts.
				lastFrameTime = System.currentTimeMillis();
			} catch (Exception e) { }
		}
		// The loop ends only when running is set to 0. destroyApp then runs, and after that the
		// MIDlet is told it is destroyed.
		GMIDlet.instance.destroyApp(true);
		GMIDlet.instance.notifyDestroyed();
	}

	protected void paint(Graphics g)
	{
		if (g == null || running == 0) return;
		// The helpers draw through this shared field. It is nulled at the end of paint.
		SceneManager.graphics = g;
		switch (screenState)
		{
			case 0:
				break;
			// Draws the white screen, the text and the grey bar track once. State 2 then draws
			// only the filled part over them.
			case 1:
				SceneManager.graphics.setColor(0xFFFFFF);
				SceneManager.graphics.fillRect(0, 0, 176, 208);
				SceneManager.drawOutlinedText("\u88c5\u8f7d\u4e2d...", 88, 86, 0, -1, SceneManager.TEXT_ANCHOR);
				SceneManager.graphics.setColor(0xBEBEBE);
				SceneManager.graphics.fillRoundRect(0, 98, 176, 12, 4, 4);
				screenState = 2;
				break;
			case 2:
			{
				// loadStage is treated as a percentage of the 176 px bar. For example, 50 gives 88
				// px.
				int barWidth = SceneManager.loadStage * 176 / 100;
				SceneManager.graphics.setColor(0x30338E);
				SceneManager.graphics.fillRoundRect(0, 98, barWidth, 12, 4, 4);
				break;
			}
			case 3:
			{
				// Title screen: two copies of image 0 for the scrolling background, then images 15
				// to 17 centred by (176 - w) / 2.
				int offX = -scrollX;
				SceneManager.drawImageClipped((byte)0, offX, scrollY, 0, 0, SceneManager.getImageWidth((byte)0), SceneManager.getImageHeight((byte)0));
				SceneManager.drawImageClipped((byte)0, offX + SceneManager.getImageWidth((byte)0), scrollY, 0, 0, SceneManager.getImageWidth((byte)0), SceneManager.getImageHeight((byte)0));
				SceneManager.drawImageClipped((byte)1, 0, scrollY, 0, 0, SceneManager.getImageWidth((byte)1), SceneManager.getImageHeight((byte)1));
				int w15 = SceneManager.getImageWidth((byte)15);
				int h15 = SceneManager.getImageHeight((byte)15);
				SceneManager.drawImageClipped((byte)15, (176 - w15) / 2, 25, 0, 0, w15, h15);
				int w16 = SceneManager.getImageWidth((byte)16);
				int h16 = SceneManager.getImageHeight((byte)16);
				SceneManager.drawImageClipped((byte)16, (176 - w16) / 2, 75, 0, 0, w16, h16);
				int w17 = SceneManager.getImageWidth((byte)17);
				int h17 = SceneManager.getImageHeight((byte)17);
				SceneManager.drawImageClipped((byte)17, (176 - w17) / 2, 124, 0, 0, w17, h17);
				if (lastFrameTime % 1000L > 500L) {
					SceneManager.drawOutlinedText("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 88, 176, 0x22BE1E, 0, SceneManager.TEXT_ANCHOR);
				}
				break;
			}
			case 4:
			{
				// Main menu: the same scrolling background, then sprites, menu strips, the header
				// image and dialogText.
				int offX = -scrollX;
				SceneManager.drawImageClipped((byte)0, offX, scrollY, 0, 0, SceneManager.getImageWidth((byte)0), SceneManager.getImageHeight((byte)0));
				SceneManager.drawImageClipped((byte)0, offX + SceneManager.getImageWidth((byte)0), scrollY, 0, 0, SceneManager.getImageWidth((byte)0), SceneManager.getImageHeight((byte)0));
				SceneManager.drawImageClipped((byte)1, 0, scrollY, 0, 0, SceneManager.getImageWidth((byte)1), SceneManager.getImageHeight((byte)1));
				drawSprites();
				drawMainMenu();
				int w15 = SceneManager.getImageWidth((byte)15);
				int h15 = SceneManager.getImageHeight((byte)15);
				SceneManager.drawImageClipped((byte)15, (176 - w15) / 2, 15, 0, 0, w15, h15);
				SceneManager.drawOutlinedText(dialogText, 10, 30, 0xFFFFFF, -1, SceneManager.anchorDefault);
				break;
			}
			case 5:
			case 10:
				drawPanels();
				break;
			// Nine black columns 20 px apart, each (loadStage - i) * 4 wide. With loadStage 3,
			// columns 0 to 2 are 12, 8 and 4 px wide. Later columns get zero or negative widths,
			// and MIDP fillRect draws nothing for those.
			case 6:
				SceneManager.graphics.setColor(0x000000);
				for (int i = 0; i <= 8; i++) {
					SceneManager.graphics.fillRect(0 + i * 20, 0, SceneManager.loadStage - i << 2, 208);
				}
				break;
			case 7:
				// subState 0 is a black screen with sprites, and 2 is the full-screen text page.
				if (subState == 0) {
					SceneManager.graphics.setColor(0x000000);
					SceneManager.graphics.fillRect(0, 0, 176, 208);
					drawSprites();
				} else if (subState == 2) {
					drawPanelBox(SceneManager.graphics, 0, 0, 176, 208, 0x000000);
					int xx = 10, yy = 15, ww = 166, hh = 198;
					// loadStage 1 to 3 picks a lighter text colour at each step. Any other value
					// draws no text.
					if (SceneManager.loadStage == 1) {
						SceneManager.drawWrappedText(dialogText, xx, yy, ww, hh, 0x6B697B);
					} else if (SceneManager.loadStage == 2) {
						SceneManager.drawWrappedText(dialogText, xx, yy, ww, hh, 0xA5AAB5);
					} else if (SceneManager.loadStage == 3) {
						SceneManager.drawWrappedText(dialogText, xx, yy, ww, hh, 0xFFFFFF);
					}
					SceneManager.drawImageClipped((byte)6, 1, 198, 16, 0, 12, 10);
				}
				break;
			case 8:
				drawSlidingPuzzle(SceneManager.graphics);
				break;
			case 9:
				drawResultScreen(SceneManager.graphics);
				break;
			// Screen 20 draws the scrolled buffer twice, every sprite except mainSprite, green
			// rings, and then the overlay chosen by subState.
			case 20:
			{
				int offX = -scrollX;
				SceneManager.drawScreenBuffer(offX, scrollY);
				SceneManager.drawScreenBuffer(offX + 176, scrollY);
				for (int i = 0; i < SceneManager.sprites.size(); i++) {
					Block b = (Block) SceneManager.sprites.elementAt(i);
					if (b != SceneManager.mainSprite) {
						b.draw();
					}
				}
				SceneManager.graphics.setClip(0, 0, 176, 208);
				SceneManager.graphics.setColor(0x00CC00);
				// Ring diameter is (r - 2i) % 12 * 20, centred at (108, 81). With shipSlots[0] at
				// 40, r is 10 and the rings are 200, 160, 120, 80 and 40 px. At i = 5 the size is
				// 0, and later sizes are negative, so those rings are skipped.
				int r = SceneManager.shipSlots[0] / 4;
				for (int i = 0; i < 8; i++) {
					int rw = (r - i * 2) % 12 * 20;
					int rh = (r - i * 2) % 12 * 20;
					if (rw > 0 && rh > 0) {
						SceneManager.graphics.drawArc(108 - rw / 2, 81 - rw / 2, rw, rh, 0, 360);
					}
				}
				switch (subState)
				{
					case 0:
						break;
					case 1:
					{
						int h = 40; // panel height
						int w = 192;
						int xx = -8;
						int yy = 208 - h;
						drawPanelBox(SceneManager.graphics, xx, yy, w, h, 0x212842);
						SceneManager.mainSprite.draw();
						int textMaxW = 144;
						int textX = 30, textY = yy + 8;
						SceneManager.drawWrappedText(dialogText, textX, textY, textMaxW, h, 0xFFFFFF);
						SceneManager.drawImageClipped((byte)6, 162, 202, 14, 10, 14, 8);
						break;
					}
					case 2:
					{
						drawPanelBox(SceneManager.graphics, 0, 0, 176, 208, 0x000000);
						int xx = 10, yy = 15, ww = 166, hh = 198;
						if (SceneManager.loadStage == 1) {
							SceneManager.drawWrappedText(dialogText, xx, yy, ww, hh, 0x6B697B);
						} else if (SceneManager.loadStage == 2) {
							SceneManager.drawWrappedText(dialogText, xx, yy, ww, hh, 0xA5AAB5);
						} else if (SceneManager.loadStage == 3) {
							SceneManager.drawWrappedText(dialogText, xx, yy, ww, hh, 0xFFFFFF);
						}
						SceneManager.drawImageClipped((byte)6, 1, 198, 16, 0, 12, 10);
						break;
					}
				}
				// Paint itself advances this counter each frame, so the rings grow and wrap over
				// time.
				SceneManager.shipSlots[0]++;
				// Scrolls 2 px left per frame and keeps the value in 0..175; for example 0 becomes
				// 174.
				scrollX = (short)((scrollX - 2 + 176) % 176);
				break;
			}
			case 11:
				drawSlotSelect(SceneManager.graphics);
				break;
			case 12:
				drawGridBackground(SceneManager.graphics);
				textFinished = SceneManager.drawTextLines(storyText, 20, 0, textIndex, 9, 5);
				SceneManager.drawImageClipped((byte)6, 162, 196, 0, 8, 14, 12);
				break;
			case 13:
				drawGridBackground(SceneManager.graphics);
				textFinished = SceneManager.drawTextLines(creditsText, 40, 0, textIndex, 7, 5);
				SceneManager.drawImageClipped((byte)6, 162, 196, 0, 8, 14, 12);
				break;
			case 14:
				drawGridBackground(SceneManager.graphics);
				drawSoundMenu(SceneManager.graphics);
				break;
			case 16:
				drawGridBackground(SceneManager.graphics);
				drawPauseMenu(SceneManager.graphics);
				break;
			case 17:
				drawGridBackground(SceneManager.graphics);
				SceneManager.drawOutlinedText("\u6e38\u620f\u6682\u505c\u4e2d", 88, 104 - SceneManager.fontHeight, 0, -1, SceneManager.TEXT_ANCHOR);
				SceneManager.drawImageClipped((byte)6, 162, 196, 0, 8, 14, 12);
				break;
			case 18:
				drawGridBackground(SceneManager.graphics);
				SceneManager.drawOutlinedText("\u6e38\u620f\u5df2\u4fdd\u5b58", 88, 104 - SceneManager.fontHeight, 0, -1, SceneManager.TEXT_ANCHOR);
				SceneManager.drawImageClipped((byte)6, 162, 196, 0, 8, 14, 12);
				break;
			case 19:
				g.fillRect(0, 0, 176, 208);
				SceneManager.drawOutlinedText("\u6e38\u620f\u5931\u8d25", 88, 104 - SceneManager.fontHeight, 0, 0xFF0000, SceneManager.TEXT_ANCHOR);
				break;
		}
		SceneManager.graphics = null;
	}

	/**
	 * Handle physical key press
	 */
	protected void keyPressed(int keyCode)
	{
		// The logical index into SceneManager's key arrays. It stays -1 for keys that are not
		// mapped.
		int mapped = -1;
		int gameAction = getGameAction(keyCode);
		// Gives code -10 a game action that matches none of the cases below.
		if (keyCode == -10)
			gameAction = -10;
		// Digits the device leaves unmapped keep their own code, so 2/4/6/8/5 reach the labels below.
		if (gameAction == 0)
			gameAction = keyCode;
		switch (gameAction)
		{
			case UP: case KEY_NUM2: mapped = 2; break;
			case LEFT: case KEY_NUM4: mapped = 4; break;
			case RIGHT: case KEY_NUM6: mapped = 6; break;
			case DOWN: case KEY_NUM8: mapped = 8; break;
			case FIRE: case KEY_NUM5: mapped = 5; break;
		}
		// Math.abs lets both negative and positive codes 6 and 7 reach 12 and 13. A match here
		// replaces any index set by the first switch.
		switch (Math.abs(keyCode))
		{
			case 6:  mapped = 12; break;
			case 7:  mapped = 13; break;
			case KEY_POUND: mapped = 11; break;
			case KEY_STAR: mapped = 10; break;
			case KEY_NUM0: mapped = 0; break;
			case KEY_NUM1: mapped = 1; break;
			case KEY_NUM3: mapped = 3; break;
			case KEY_NUM7: mapped = 7; break;
			case KEY_NUM9: mapped = 9; break;
		}
		if (mapped > -1) {
			// A press that arrives while the slot still holds -1 is queued in nextKeyStates, so
			// the -1 is not overwritten. Otherwise the slot becomes 1 at once and any queued value
			// is cleared.
			if (SceneManager.keyStates[mapped] == -1) {
				SceneManager.nextKeyStates[mapped] = 1;
			} else {
				SceneManager.keyStates[mapped] = 1;
				SceneManager.nextKeyStates[mapped] = 0;
			}
		}
	}

	/**
	 * Handle physical key release
	 */
	protected void keyReleased(int keyCode)
	{
		// Same mapping as keyPressed, so a press and its release land on the same index.
		int mapped = -1;
		int gameAction = getGameAction(keyCode);
		if (keyCode == -10)
			gameAction = -10;
		// Digits the device leaves unmapped keep their own code, so 2/4/6/8/5 reach the labels below.
		if (gameAction == 0)
			gameAction = keyCode;
		switch (gameAction)
		{
			case UP: case KEY_NUM2: mapped = 2; break;
			case LEFT: case KEY_NUM4: mapped = 4; break;
			case RIGHT: case KEY_NUM6: mapped = 6; break;
			case DOWN: case KEY_NUM8: mapped = 8; break;
			case FIRE: case KEY_NUM5: mapped = 5; break;
		}
		switch (Math.abs(keyCode))
		{
			case 6:  mapped = 12; break;
			case 7:  mapped = 13; break;
			case KEY_POUND: mapped = 11; break;
			case KEY_STAR: mapped = 10; break;
			case KEY_NUM0: mapped = 0; break;
			case KEY_NUM1: mapped = 1; break;
			case KEY_NUM3: mapped = 3; break;
			case KEY_NUM7: mapped = 7; break;
			case KEY_NUM9: mapped = 9; break;
		}
		if (mapped > -1) {
			// The mirror of keyPressed. A release that arrives while the slot still holds 1 is
			// queued as -1. Otherwise it takes effect at once.
			if (SceneManager.keyStates[mapped] == 1) {
				SceneManager.nextKeyStates[mapped] = -1;
			} else {
				SceneManager.keyStates[mapped] = -1;
				SceneManager.nextKeyStates[mapped] = 0;
			}
		}
	}

	// dialog panel renderer
	public void drawPanels()
	{
		// X of the last background copy or panel. Panel 3 uses it as the pointer x when no option
		// index matches.
		int offX = 0;
		try
		{
			// draw background
			if (screenState == 5 || screenState == 16)
			{
				// Screen 5 draws the buffer unscrolled. Screen 10 draws two scrolled copies 176 px
				// apart.
				SceneManager.drawScreenBuffer(0, 0);
			}
			else if (screenState == 10 || screenState == 16)
			{
				int scrolled = -scrollX;
				SceneManager.drawScreenBuffer(scrolled, scrollY);
				offX = scrolled + 176;
				SceneManager.drawScreenBuffer(offX, scrollY);
			}
			// draw sprites
			for (int i = 0; i < SceneManager.sprites.size(); i++) {
				Block b = (Block) SceneManager.sprites.elementAt(i);
				if (b != SceneManager.mainSprite) {
					b.draw();
				}
			}
			// dialog panel decoration
			if (screenState == 5)
			{
				int barLen = 30;
				// The red part has width 30 - timeW and starts at 23 + timeW, so it grows as timer
				// falls. At half of INITIAL_TIMER, timeW is 15 and red covers x 38 to 52.
				int timeW = SceneManager.timer * barLen / SceneManager.INITIAL_TIMER;
				SceneManager.graphics.setClip(0, 0, 176, 208);
				// draw remaining time bar
				SceneManager.graphics.setColor(0x9C1531);
				SceneManager.graphics.fillRect(23 + timeW, 13, barLen - timeW, 4);
				// panel box
				int h = 40;
				int w = 192;
				offX = -8;
				// A 192 px box at x = -8 overhangs both screen edges by 8 px, which pushes its
				// side borders off-screen.
				drawPanelBox(SceneManager.graphics, offX, 208 - h, w, h, 0x212842);
			}
			// Drawn after the sprites, so the tile fill or marker sits on top of them.
			drawTiledBackground();
			// mainSprite is left out only for screen 10 with subState 8.
			if (screenState != 10 || subState != 8) {
				SceneManager.mainSprite.draw();
			}
			// drawPanelBox and drawBevelLine leave narrow clips behind, so the full-screen clip is
			// restored before the sub-screen draws.
			SceneManager.graphics.setClip(0, 0, 176, 208);
			switch (subState)
			{
				case 0:
					break;
				case 1:
				{
					int h = 40; // panel height
					int w = 192;
					int xx = -8;
					int yy = 208 - h;
					drawPanelBox(SceneManager.graphics, xx, yy, w, h, 0x212842);
					// Drawn again after the box so the sprite appears over the panel.
					SceneManager.mainSprite.draw();
					int textMaxW = 144;
					int textX = 30, textY = yy + 8;
					SceneManager.drawWrappedText(dialogText, textX, textY, textMaxW, h, 0xFFFFFF);
					SceneManager.drawImageClipped((byte)6, 162, 202, 14, 10, 14, 8);
					break;
				}
				case 2:
				{
					int h = 50; // panel height
					int w = 192;
					int xx = -8;
					int yy = 208 - h;
					drawPanelBox(SceneManager.graphics, xx, yy, w, h, 0x212842);
					int textX = 5, textY = yy + 8;
					int textMaxW = 176 - textX;
					h -= 8;
					SceneManager.drawWrappedText(dialogText, textX, textY, textMaxW, h, 0xFFFFFF);
					// arrow
					SceneManager.drawImageClipped((byte)6, 162, 202, 14, 10, 14, 8);
					break;
				}
				case 3:
				{
					int h = 50; // panel height
					drawPanelBox(SceneManager.graphics, -8, 208 - h, 192, h, 0x212842);
					SceneManager.drawWrappedText(dialogText, 5, 208 - h + 8, 144, h, 0xFFFFFF);
					int step = 25;
					int marker_y = 208 - 20;
					// without a matching option the pointer stays at the last panel x
					int ptr_x = offX;
					// The selected option comes from script memory at the address in shipSlots[0].
					// With charWidth 12, index 0 puts the pointer at 29, index 1 at 66 and index 2
					// at 103, each 10 px left of its label.
					int index = ScriptEngine.memory[SceneManager.shipSlots[0]];
					if (index == 0) {
						// select left item
						ptr_x = 88 - step - SceneManager.charWidth * 2 - 10;
					} else if (index == 1) {
						ptr_x = 88 - SceneManager.charWidth - 10;
					} else if (index == 2) {
						ptr_x = 88 + step - 10;
					}
					SceneManager.drawImageRegion(ptr_x, marker_y, 14, 10, 14, 8, 6, (byte)6);
					// draw 3 options
					ptr_x = 88 - step - SceneManager.charWidth * 2;
					SceneManager.drawOutlinedText(actionLabels[0], ptr_x, marker_y, 0xFFFFFF, -1, SceneManager.anchorDefault);
					ptr_x = 88 - SceneManager.charWidth;
					SceneManager.drawOutlinedText(actionLabels[1], ptr_x, marker_y, 0xFFFFFF, -1, SceneManager.anchorDefault);
					ptr_x = 88 + step;
					SceneManager.drawOutlinedText(actionLabels[2], ptr_x, marker_y, 0xFFFFFF, -1, SceneManager.anchorDefault);
					break;
				}
				case 4:
				{
					int h = 62; // panel height
					int w = 192;
					int xx = -8;
					int yy = 208 - h;
					drawPanelBox(SceneManager.graphics, xx, yy, w, h, 0x212842);
					int textX = 5, textY = yy + 8;
					int textMaxW = 176 - textX;
					h -= 8;
					// Draws a 24x24 rounded square at (8, 164) with extraSprite at (20, 177)
					// inside it, and dialogText to the right from x 40.
					SceneManager.drawOutlinedText("\u83b7\u5f97\u7269\u54c1", textX, textY, 0xFFFFFF, -1, SceneManager.anchorDefault);
					int bw = 24;
					int bh = 24;
					int xx2 = 20 - bw / 2;
					int yy2 = 208 - bh - 4 - 12;
					SceneManager.graphics.setColor(0x525D73);
					SceneManager.graphics.fillRoundRect(xx2, yy2, bw, bh, 4, 4);
					SceneManager.extraSprite.setPosition(20, 208 - 31);
					SceneManager.extraSprite.draw();
					h = 35;
					xx = 40;
					SceneManager.drawWrappedText(dialogText, xx, 208 - h, 176 - xx - 10, h, 0xFFFFFF);
					// arrow
					SceneManager.drawImageClipped((byte)6, 162, 202, 14, 10, 14, 8);
					break;
				}
				case 5:
				{
					SceneManager.graphics.setColor(0x000000);
					for (int i = 0; i <= 8; i++) {
						// Columns start at i * 20 + loadStage * 4 and are 20 - (loadStage - i) * 4
						// wide. With loadStage 2, column 0 is at 8 and 12 px wide, and column 5 is
						// at 108 and 32 px wide.
						SceneManager.graphics.fillRect(i * 20 + (SceneManager.loadStage << 2), 0, 20 - (SceneManager.loadStage - i << 2), 208);
					}
					break;
				}
				case 6:
				{
					// Inventory view: a header box, a body box, four arrows, a highlight square at
					// the centre, a strip of icons, the selected description, and a scroll bar.
					int xx = 0;
					int yy = 12;
					int h = 35;
					int w = 176;
					drawPanelBox(SceneManager.graphics, xx, yy, w, h, 0x212842);
					drawPanelBox(SceneManager.graphics, xx, yy + h, w, 208 - h - 24, 0x212842);
					int bw = 14;
					int bh = 8;
					int yy2 = 22;
					SceneManager.drawImageRegion(8, yy2, 14, 10, 14, bh, 4, (byte)6);
					SceneManager.drawImageRegion(168 - bh, yy2, 14, 10, 14, bh, 7, (byte)6);
					int xx2 = 168 - bw;
					SceneManager.drawImageRegion(xx2, 55, 14, 10, 14, bh, 1, (byte)6);
					SceneManager.drawImageRegion(xx2, 188 - bh, 14, 10, 14, bh, 0, (byte)6);
					SceneManager.graphics.setClip(0, 0, 176, 208);
					int side = 20;
					xx = 88 - side / 2;
					yy = 29 - side / 2 + 1;
					SceneManager.graphics.setColor(0x525D73);
					SceneManager.graphics.fillRoundRect(xx, yy, side, side, 4, 4);
					int step = 19;
					xx = 88 - step * 2;
					yy = 29;
					// Five icons at x 50, 69, 88, 107 and 126, centred on selectedSlot. Indexes
					// below 0 or at or above inventoryCount leave a gap.
					for (int i = selectedSlot - 2; i <= selectedSlot + 2; i++, xx += step) {
						if (i < 0 || i >= inventoryCount) continue;
						SceneManager.extraSprite.setState(inventory[i]);
						SceneManager.extraSprite.setPosition(xx, yy);
						SceneManager.extraSprite.draw();
					}
					if (selectedSlot >= 0 && selectedSlot < inventoryCount) {
						int dw = 138;
						int dh = 125;
						w = 12;
						h = 59;
						int id = inventory[selectedSlot];
						// The item id selects a tableData row whose column 1 indexes
						// ScriptEngine.strings.
						int descIdx = SceneManager.tableData[id][1];
						dialogText = (String) ScriptEngine.strings.elementAt(descIdx);
						SceneManager.drawWrappedText(dialogText, w, h, dw, dh, 0xFFFFFF);
					}
					SceneManager.graphics.setClip(0, 0, 176, 208);
					w = 7;
					h = 113;
					// The track is 7x113 at x 158. The thumb is drawn inside it, 1 px in from each
					// edge.
					xx = 168 - bw + (bw - w) / 2 + 1;
					yy = 65;
					SceneManager.graphics.setColor(0xCECFCE);
					SceneManager.graphics.fillRoundRect(xx, yy, w, h, 4, 4);
					xx++;
					yy++;
					w -= 2;
					h -= 2;
					// With pages, the thumb is 81 px (111 / 4 * 3) and moves 30 / pageCount px per
					// page. For pageCount 3 on page 2 it starts at y 86. With pageCount 0 it fills
					// the whole track.
					if (SceneManager.pageCount != 0) {
						int totalH = h;
						h = h / 4 * 3;
						yy += (totalH - h) / SceneManager.pageCount * SceneManager.currentPage;
					}
					SceneManager.graphics.setColor(0x212842);
					SceneManager.graphics.fillRoundRect(xx, yy, w, h, 4, 4);
					SceneManager.drawImageClipped((byte)6, 1, 198, 16, 0, 12, 10);
					SceneManager.drawImageClipped((byte)6, 162, 196, 0, 8, 14, 12);
					break;
				}
				case 7:
				{
					int h = 50; // panel height
					int w = 192;
					int xx = -8;
					int yy = 208 - h;
					drawPanelBox(SceneManager.graphics, xx, yy, w, h, 0x212842);
					xx = 5;
					yy = yy + 8;
					int textMaxW = 176 - xx;
					h -= 8;
					SceneManager.drawWrappedText(dialogText, xx, yy, textMaxW, h, 0xFFFFFF);
					int step = 10;
					int marker_y = 208 - 20;
					int ptr_x = xx;
					// Two options only. Index 0 points left, index 1 points right, and any other
					// value leaves the pointer at the text x of 5.
					int index = ScriptEngine.memory[SceneManager.shipSlots[0]];
					if (index == 0) {
						// select left item
						ptr_x = 88 - step - SceneManager.charWidth * 2 - 10;
					} else if (index == 1) {
						// right item
						ptr_x = 88 + step;
					}
					SceneManager.drawImageRegion(ptr_x, marker_y, 14, 10, 14, 8, 6, (byte)6);
					// draw options
					ptr_x = 88 - step - SceneManager.charWidth * 2;
					SceneManager.drawOutlinedText(actionLabels[3], ptr_x, marker_y, 0xFFFFFF, -1, SceneManager.anchorDefault);
					ptr_x = 88 + step + 10;
					SceneManager.drawOutlinedText(actionLabels[2], ptr_x, marker_y, 0xFFFFFF, -1, SceneManager.anchorDefault);
					break;
				}
				case 8:
					drawCursorMarker(SceneManager.graphics, 5, animX, animY, animFrame);
					// The marker tick runs 1..6. drawCursorMarker draws only at ticks 1 and 4.
					animFrame = (short)(animFrame % 6 + 1);
					break;

				case 10:
					// loadStage shifted left 24 bits is an ARGB colour with black RGB, so
					// loadStage sets the overlay's alpha. For example, 128 gives half-transparent
					// black.
					DirectUtils.getDirectGraphics(SceneManager.graphics).fillPolygon(overlayX, 0, overlayY, 0, overlayX.length, SceneManager.loadStage << 24);
					break;
				case 11:
				{
					int w = 0;
					int h = 0;
					int xx = 0;
					int yy = 0;
					int srcX = 0;
					int srcY = 0;
					switch (SceneManager.roomNameIndex)
					{
						case 1:
						case 4:
							// Wide names are 96x18, centred at (40, 95). Source row 0 is used for
							// index 1 and row 36 for index 4.
							w = 96;
							h = 18;
							xx = 88 - w / 2;
							yy = 104 - h / 2;
							srcX = 0;
							// srcX is the source column (0 or 48), and srcY the source row in 18 px
							// steps. For example, room name 6 takes a 48x18 region at (48, 54) and
							// draws it at (64, 95).
							srcY = (SceneManager.roomNameIndex == 1) ? 0 : (2 * h);
							break;
						case 2:
						case 3:
						case 5:
						case 6:
						case 7:
							w = 48;
							h = 18;
							xx = 88 - w / 2;
							yy = 104 - h / 2;
							if (SceneManager.roomNameIndex == 2) {
								srcX = 0;
								srcY = h;
							} else if (SceneManager.roomNameIndex == 3) {
								srcX = w;
								srcY = h;
							} else if (SceneManager.roomNameIndex == 5) {
								srcX = 0;
								srcY = 3 * h;
							} else if (SceneManager.roomNameIndex == 6) {
								srcX = w;
								srcY = 3 * h;
							} else if (SceneManager.roomNameIndex == 7) {
								srcX = 0;
								srcY = 4 * h;
							}
							break;
					}
					// Indexes with no case keep w and h at 0.
					SceneManager.drawImageClipped((byte)19, xx, yy, srcX, srcY, w, h);
					break;
				}
			}
		}
		catch (Exception ex) { }
	}

	// slot-select screen renderer
	public void drawSlotSelect(Graphics g)
	{
		// Background, sprites and the bottom panel come first, then the labels and the pointer.
		SceneManager.drawScreenBuffer(0, 0);
		drawSprites();
		int h = 30;
		drawPanelBox(SceneManager.graphics, 0, 208 - h, 176, h, 0x212842);
		SceneManager.drawOutlinedText(slotLabels[0], 40, 64, 0xFFFFFF, -1, SceneManager.anchorDefault);
		SceneManager.drawOutlinedText(slotLabels[1], 40, 94, 0xFFFFFF, -1, SceneManager.anchorDefault);
		SceneManager.drawOutlinedText(slotLabels[2], 112, 125, 0xFFFFFF, -1, SceneManager.TEXT_ANCHOR);
		int step = 25;
		int ptr_x = 20;
		int ptr_y = 208 - 20;
		short index = ScriptEngine.memory[SceneManager.shipSlots[0]];
		// Memory value 0 points at the first label (y 64) and 1 at the second (y 94). Any other
		// value leaves the pointer in the bottom panel at y 188.
		if (index == 0) {
			// select first item
			ptr_y = 64;
		} else if (index == 1) {
			ptr_y = 94;
		}
		SceneManager.drawImageRegion(ptr_x, ptr_y, 14, 10, 14, 8, 6, (byte)6);
		switch (subState)
		{
			case 0:
			case 1:
				break;
			case 2:
				// Only subState 2 shows dialogText in the bottom panel.
				SceneManager.drawOutlinedText(dialogText, 88, 188, 0xFFFFFF, -1, SceneManager.TEXT_ANCHOR);
				break;
		}
		SceneManager.drawImageClipped((byte)6, 162, 196, 0, 8, 14, 12);
	}

	// draw menu list
	public void drawMainMenu()
	{
		// draw unselected items
		for (int i = 0; i < 6; i++) {
			if (SceneManager.menuIndex == i) {
				continue;
			}
			// Row i of image 4 is 22 px tall. Column 42 holds the plain strip and column 0 the
			// highlighted one, and items are drawn 23 px apart from y 60.
			SceneManager.drawImageClipped((byte)4, 67, 60 + i * 23, 42, i * 22, 42, 22);
		}
		// draw selected item
		if (SceneManager.transitionState == 0) {
			SceneManager.drawImageClipped((byte)4, 67, 60 + SceneManager.menuIndex * 23, 0, SceneManager.menuIndex * 22, 42, 22);
		} else if (SceneManager.transitionState == 1) {
			// animate selection change
			if (SceneManager.waitCounter == 0) {
				SceneManager.drawImageClipped((byte)18, 70, 62 + SceneManager.menuIndex * 23, 0, 0, 36, 26);
				SceneManager.waitCounter++;
			} else if (SceneManager.waitCounter == 1) {
				SceneManager.drawImageClipped((byte)18, 73, 62 + SceneManager.menuIndex * 23, 36, 0, 29, 22);
				SceneManager.waitCounter++;
			} else if (SceneManager.waitCounter == 2) {
				SceneManager.drawImageClipped((byte)18, 55, 62 + SceneManager.menuIndex * 23, 65, 0, 66, 17);
				SceneManager.waitCounter++;
			} else if (SceneManager.waitCounter == 3) {
				SceneManager.graphics.setClip(0, 0, 176, 208);
				SceneManager.graphics.setColor(0xFFFFFF);
				SceneManager.graphics.fillRect(0, 65 + SceneManager.menuIndex * 23, 176, 4);
				SceneManager.transitionState = 2;
			}
		}
		for (int i = 0; i < 6; i++) {
			// Labels go on top of the strips, 3 px lower than each strip's top.
			drawMainMenuItem(i, 88, 63 + i * 23);
		}
	}

	public void drawPauseMenu(Graphics g)
	{
		int py = 40;
		// Rows start at y 40, a font height plus 5 px apart. The selected row is white inside a
		// white frame, and the others are black.
		for (int i = 0; i < pauseMenuLabels.length; i++)
		{
			if (SceneManager.menuIndex == i) {
				// draw highlighted option with border
				SceneManager.drawOutlinedText(pauseMenuLabels[i], 88, py, 0xFFFFFF, -1, SceneManager.TEXT_ANCHOR);
				g.setClip(0, 0, 176, 208);
				g.setColor(0xFFFFFF);
				g.drawRect(53, py - 2, 70, SceneManager.fontHeight + 2);
			} else {
				SceneManager.drawOutlinedText(pauseMenuLabels[i], 88, py, 0x000000, -1, SceneManager.TEXT_ANCHOR);
			}
			py += SceneManager.fontHeight + 5;
		}
	}

	void drawMainMenuItem(int index, int x, int y)
	{
		// Entry 1 is greyed when no save exists.
		if (index == 1 && !saveExists) {
			SceneManager.drawOutlinedText(mainMenuLabels[index], x, y, 0xC2C2C2, -1, SceneManager.TEXT_ANCHOR);
		} else {
			SceneManager.drawOutlinedText(mainMenuLabels[index], x, y, 0xFFFFFF, -1, SceneManager.TEXT_ANCHOR);
		}
	}

	// grid background
	public void drawGridBackground(Graphics g)
	{
		// Blue fill with lighter lines every 5 px in both directions.
		g.setClip(0, 0, 176, 208);
		g.setColor(74, 166, 240);
		g.fillRect(0, 0, 176, 208);
		g.setColor(142, 197, 247);
		for (int i = 0; i < 208; i += 5) {
			g.drawLine(0, i, 176, i);
		}
		for (int i = 0; i < 176; i += 5) {
			g.drawLine(i, 0, i, 208);
		}
	}

	// sound settings menu
	public void drawSoundMenu(Graphics g)
	{
		// Same layout as the pause menu, starting at y 80, with a black frame around optionIndex.
		int py = 80;
		for (int i = 0; i < soundLabels.length; i++)
		{
			if (optionIndex == i) {
				SceneManager.drawOutlinedText(soundLabels[i], 88, py, 0xFFFFFF, -1, SceneManager.TEXT_ANCHOR);
				g.setClip(0, 0, 176, 208);
				g.setColor(0x000000);
				g.drawRect(53, py - 4, 70, SceneManager.fontHeight + 6);
			} else {
				SceneManager.drawOutlinedText(soundLabels[i], 88, py, 0, -1, SceneManager.TEXT_ANCHOR);
			}
			py += SceneManager.fontHeight + 5;
		}
	}

	public void drawTiledBackground()
	{
		// Modes 1, 2 and 4 tile the source at column 0 or 22, row 20. Other modes draw only the
		// mode 3 marker, or nothing at all.
		int num = 0;
		if (backgroundMode == 1) {
			num = 0;
		} else if (backgroundMode == 2 || backgroundMode == 4) {
			num = 22;
		}
		if (backgroundMode == 1 || backgroundMode == 2 || backgroundMode == 4)
		{
			// fill screen with tiles
			for (int yy = 0; yy < 208; yy += 22) {
				for (int xx = 0; xx < 176; xx += 22) {
					SceneManager.drawImageClipped((byte)6, xx, yy, num, 20, 22, 22);
				}
			}
		}
		else if (backgroundMode == 3)
		{
			SceneManager.graphics.setClip(0, 0, 176, 208);
			drawCursorMarker(SceneManager.graphics, 3, animX, animY, animFrame);
			// Mode 3 cycles the tick 1..15. Type 3 draws its cross only at tick 4, so it flashes
			// once per cycle.
			animFrame = (short)(animFrame % 15 + 1);
		}
	}

	/**
	 * Draws a gradient bevel line segment for panel borders
	 * @param g     Graphics context
	 * @param x1    start X
	 * @param y1    start Y
	 * @param x2    end X
	 * @param y2    end Y
	 * @param orientation  0=top,  1=bottom, 2=left, 3=right
	 */
	public void drawBevelLine(Graphics g, int x1, int y1, int x2, int y2, int orientation)
	{
		// Each case draws five 1 px lines inside a 5 px strip clipped to the segment. Top and
		// bottom strips run along x, and left and right strips run along y.
		switch (orientation)
		{
			case 0:
				g.setClip(x1, y1, x2 - x1, 5);
				g.setColor(0x424963);
				g.drawLine(x1, y1, x2, y2);
				g.setColor(0xADB6AD);
				g.drawLine(x1, y1 + 1, x2, y2 + 1);
				g.drawLine(x1, y1 + 2, x2, y2 + 2);
				g.setColor(0x6B7584);
				g.drawLine(x1, y1 + 3, x2, y2 + 3);
				g.setColor(0x101429);
				g.drawLine(x1, y1 + 4, x2, y2 + 4);
				break;
			case 1:
				g.setClip(x1, y1, x2 - x1, 5);
				g.setColor(0x101429);
				g.drawLine(x1, y1, x2, y2);
				g.setColor(0x424963);
				g.drawLine(x1, y1 + 1, x2, y2 + 1);
				g.setColor(0xADB6AD);
				g.drawLine(x1, y1 + 2, x2, y2 + 2);
				g.drawLine(x1, y1 + 3, x2, y2 + 3);
				g.setColor(0x424963);
				g.drawLine(x1, y1 + 4, x2, y2 + 4);
				break;
			case 2:
				g.setClip(x1, y1, 5, y2 - y1);
				g.setColor(0x424963);
				g.drawLine(x1, y1, x2, y2);
				g.setColor(0xADB6AD);
				g.drawLine(x1 + 1, y1, x2 + 1, y2);
				g.drawLine(x1 + 2, y1, x2 + 2, y2);
				g.setColor(0x424963);
				g.drawLine(x1 + 3, y1, x2 + 3, y2);
				g.setColor(0x101429);
				g.drawLine(x1 + 4, y1, x2 + 4, y2);
				break;
			case 3:
				g.setClip(x1, y1, 5, y2 - y1);
				g.setColor(0x101429);
				g.drawLine(x1, y1, x2, y2);
				g.setColor(0x424963);
				g.drawLine(x1 + 1, y1, x2 + 1, y2);
				g.setColor(0xADB6AD);
				g.drawLine(x1 + 2, y1, x2 + 2, y2);
				g.drawLine(x1 + 3, y1, x2 + 3, y2);
				g.setColor(0x101429);
				g.drawLine(x1 + 4, y1, x2 + 4, y2);
				break;
		}
	}

	/**
	 * Draws a chamfered (clipped-corner) panel box
	 * @param g          Graphics context
	 * @param x          top-left X
	 * @param y          top-left Y
	 * @param width      panel width
	 * @param height     panel height
	 * @param bgColor    background fill color
	 */
	public void drawPanelBox(Graphics g, int x, int y, int width, int height, int bgColor)
	{
		// The clip covers the whole box and is left pointing at the last bevel strip, so callers
		// reset it before drawing more.
		SceneManager.graphics.setClip(x, y, width, height);
		SceneManager.graphics.setColor(bgColor);
		SceneManager.graphics.fillRect(x, y, width, height);

		// top-left corner
		SceneManager.drawImageRegion(x, y, 0, 0, 8, 8, 0, (byte)6);
		// 8x8 corners from image 6, drawn with different transforms, and bevel strips filling the
		// gaps between them. The right and bottom strips start 5 px in, so they end on the box
		// edge.
		drawBevelLine(g, x + 8, y, x + width - 8, y, 0);
		// top-right corner
		SceneManager.drawImageRegion(x + width - 8, y, 0, 0, 8, 8, 2, (byte)6);
		drawBevelLine(g, x + width - 5, y + 8, x + width - 5, y + height - 8, 3);
		// bottom-right corner
		SceneManager.drawImageRegion(x + width - 8, y + height - 8, 8, 0, 8, 8, 0, (byte)6);
		drawBevelLine(g, x + 8, y + height - 5, x + width - 8, y + height - 5, 1);
		// bottom-left corner
		SceneManager.drawImageRegion(x, y + height - 8, 8, 0, 8, 8, 2, (byte)6);
		drawBevelLine(g, x, y + 8, x, y + height - 8, 2);
	}

	// draw tile grid
	public static void drawTileGrid(Graphics g, int startX, int startY, int tileSet)
	{
		// Draws 8x8 tiles of 22 px. A column that reaches 176 or more wraps back by 176, and a row
		// at 208 or more by 208. For example, with startX -100 the columns fall at 100, 122, 144,
		// 166 and then 12.
		int py = 0 - startY;
		for (int row = 0; row < 8; row++)
		{
			int px = 0 - startX;
			for (int col = 0; col < 8; col++) {
				drawTile(g, px, py, toTileIndex(col, row), tileSet);
				px += 22;
				if (px < 176) continue;
				px -= 176;
			}
			py += 22;
			if (py < 208) continue;
			py -= 208;
		}
	}

	// draw single tile
	private static void drawTile(Graphics g, int x, int y, int tileIndex, int tileSet)
	{
		// The clip is set before the checks, so a skipped tile still leaves the clip on its cell.
		g.setClip(x, y, 22, 22);
		if (tileIndex < 0)
			return;
		short tileData = tileTable[tileSet][tileIndex];
		if (tileData < 0)
			return;
		int flip = 0;
		// Flag 0x4000 alone gives transform 2, 0x2000 alone gives 1, and both give 3.
		if ((tileData & 0x4000) != 0)
			flip ^= 1;
		if ((tileData & 0x2000) != 0)
			flip ^= 2;
		int trans = flip;
		switch (flip) {
			case 1: trans = 2; break;
			case 2: trans = 1; break;
			case 3: trans = 3; break;
			default: trans = 0; break;
		}
		// The low 8 bits pick a source tile in a 6-wide sheet. Ref 13 is row 2, column 1, so the
		// source is at (22, 44).
		int ref = tileData & 0xFF;
		int srcY = ref / 6 * 22;
		int srcX = ref % 6 * 22;
		SceneManager.drawImageRegion(x, y, srcX, srcY, 22, 22, trans, (byte)7);
	}

	// convert map coords to tile index
	public static int toTileIndex(int mapX, int mapY)
	{
		// Returns a row-major index in 0..63. Any coordinate outside 0..7 gives -1, which drawTile
		// skips.
		if (mapX < 0 || mapX >= 8 || mapY < 0 || mapY >= 8) {
			return -1;
		}
		return mapY * 8 + mapX;
	}

	/**
	 * Draws all Blocks (sprites) in the sprite vector.
	 */
	public void drawSprites()
	{
		// Draws in vector order, so later sprites cover earlier ones.
		for (int i = 0; i < SceneManager.sprites.size(); i++) {
			((Block) SceneManager.sprites.elementAt(i)).draw();
		}
	}

	/**
	 * Draws the block grid of the current stage and the remaining counter
	 */
	public void drawSlidingPuzzle(Graphics g)
	{
		SceneManager.drawScreenBuffer(0, 0);
		int px = 22, py = 32;
		int lvl = subState * 2;
		// Cells are 22 px from (22, 32), 6 to a row. The row break happens before cell i is drawn.
		for (int i = 0; i < levelData[lvl].length; i++, px += 22)
		{
			if (i % 6 == 0 && i > 0) {
				px = 22;
				py += 22;
			}
			int item = levelData[lvl][i];
			if (item > 0) {
				// item slot
				g.setClip(px, py, 22, 22);
				// When loadStage is 0 every cell is black. Otherwise a cell is yellow when its
				// column is in 1..loadStage and its layout value is negative.
				if (SceneManager.loadStage == 0) {
					g.setColor(0x000000);
					g.fillRect(px, py, 22, 22);
				} else {
					byte layout = levelData[lvl + 1][i];
					if (i % 6 > 0 && i % 6 < SceneManager.loadStage + 1 && layout < 0) {
						g.setColor(0xEFEF00);
					} else {
						g.setColor(0x000000);
					}
					g.fillRect(px, py, 22, 22);
				}
				item--;
				// Item n takes sheet cell n - 1 in a 4-wide sheet of image 13. Item 6 maps to
				// source (22, 22).
				SceneManager.drawImageClipped((byte)13, px, py, item % 4 * 22, item / 4 * 22, 22, 22);
			} else if (item == -1) {
				SceneManager.drawImageClipped((byte)9, px, py, 42, 64, 22, 22);
			} else if (item == -2) {
				// At loadStage 5, item -2 reuses the -1 image with transform 2.
				if (SceneManager.loadStage == 5) {
					SceneManager.drawImageRegion(px, py, 42, 64, 22, 22, 2, (byte)9);
				} else {
					SceneManager.drawImageClipped((byte)9, px, py, 20, 64, 22, 22);
				}
			}
			// selection cursor
			if (SceneManager.puzzleCursor == i && SceneManager.loadStage == 0 && SceneManager.movesLeft > 0) {
				SceneManager.graphics.setClip(px, py, 22, 22);
				SceneManager.graphics.setColor(0xF0F000);
				SceneManager.graphics.drawRect(px, py, 21, 21);
			}
		}
		// bottom panel
		int w = 176;
		int h = 30;
		drawPanelBox(SceneManager.graphics, 0, 208 - h, w, h, 0x212842);
		SceneManager.drawOutlinedText(remainingLabel, 20, 188, 0xFFFFFF, -1, SceneManager.anchorDefault);
		if (SceneManager.movesLeft < 0) {
			SceneManager.drawOutlinedText(failLabels[0], 88, 74, 0xFFFFFF, -1, SceneManager.TEXT_ANCHOR);
			SceneManager.drawOutlinedText(failLabels[1], 88, 104, 0xFFFFFF, -1, SceneManager.TEXT_ANCHOR);
		}
		// Drawing resets a negative movesLeft to 0. The fail text is therefore shown for one frame
		// only, unless movesLeft goes negative again.
		if (SceneManager.movesLeft < 0) {
			SceneManager.movesLeft = 0;
		}
		SceneManager.drawOutlinedText(String.valueOf(SceneManager.movesLeft), 70, 188, 0xFFFFFF, -1, SceneManager.anchorDefault);
	}

	public void drawResultScreen(Graphics g)
	{
		// hint text, then the part cursor
		SceneManager.drawScreenBuffer(0, 0);
		int h = 30;
		drawPanelBox(SceneManager.graphics, 0, 208 - h, 176, h, 0x212842);
		int x = 88;
		int y = 188;
		// draw hint text based on subState and the selected part
		if (subState == 0) {
			if (SceneManager.selectedPart < 3) {
				SceneManager.drawOutlinedText(hintLabels[1], x, y, 0xFFFFFF, -1, SceneManager.TEXT_ANCHOR);
			} else if (SceneManager.selectedPart >= 3) {
				SceneManager.drawOutlinedText(hintLabels[0], x, y, 0xFFFFFF, -1, SceneManager.TEXT_ANCHOR);
			}
		} else if (subState == 1) {
			if (SceneManager.selectedPart < 3) {
				SceneManager.drawOutlinedText(hintLabels[1], x, y, 0xFFFFFF, -1, SceneManager.TEXT_ANCHOR);
			} else if (SceneManager.selectedPart >= 3) {
				SceneManager.drawOutlinedText(hintLabels[2], x, y, 0xFFFFFF, -1, SceneManager.TEXT_ANCHOR);
			}
		} else {
			SceneManager.drawOutlinedText(hintLabels[2], x, y, 0xFFFFFF, -1, SceneManager.TEXT_ANCHOR);
		}
		drawSprites();
		int w = 14;
		h = 8;
		x = 88;
		// Parts 0, 1 and 2 place the arrow at x 62, 82 and 102. Parts 3, 4 and 5 reuse these x
		// values in the lower row.
		if (SceneManager.selectedPart == 0 || SceneManager.selectedPart == 3) {
			x -= 26;
		} else if (SceneManager.selectedPart == 1 || SceneManager.selectedPart == 4) {
			x -= 6;
		} else if (SceneManager.selectedPart == 2 || SceneManager.selectedPart == 5) {
			x += 14;
		}
		// draw cursor arrow
		if (SceneManager.selectedPart < 3) {
			SceneManager.drawImageClipped((byte)6, x, 42, 14, 10, w, h);
		} else if (SceneManager.selectedPart < 6) {
			SceneManager.drawImageRegion(x, 115, 14, 10, w, h, 1, (byte)6);
		}
		SceneManager.drawImageClipped((byte)6, 162, 196, 0, 8, 14, 12);
	}

	void drawCursorMarker(Graphics g, int type, int cx, int cy, int tick)
	{
		switch (type)
		{
			// Type 3 draws a white cross with arms of 4 and a centre square at tick 4, and a
			// single pixel otherwise.
			case 3:
				g.setColor(0xFFFFFF);
				if (tick == 4) {
					g.drawLine(cx - tick, cy, cx + tick, cy);
					g.drawLine(cx, cy - tick, cx, cy + tick);
					g.fillRect(cx - 1, cy - 1, tick, tick);
				} else {
					g.drawLine(cx, cy, cx, cy);
				}
				break;
			case 5:
				g.setColor(0x00FF00);
				// Type 5 draws a green disc 5 px wide at tick 1 and 7 px wide at tick 4, and
				// nothing at other ticks.
				if (tick == 1) {
					g.fillArc(cx - 2, cy - 2, 5, 5, 0, 360);
				} else if (tick == 4) {
					g.fillArc(cx - 3, cy - 3, 7, 7, 0, 360);
				}
				break;
		}
	}

	public static void playMusic(int songId, int count)
	{
		try {
			if (!musicEnabled) return;
			// A new player is built only when there is none or a different song is requested. The
			// old one is stopped and closed, then gc runs and a 20 ms pause follows, before the
			// new one is created.
			if (musicPlayer == null || currentMusicId != songId) {
				if (musicPlayer != null) {
					musicPlayer.stop();
					musicPlayer.close();
					musicPlayer = null;
					System.gc();
					Thread.sleep(20L);
				}
				InputStream is = "/res/sound/au".getClass().getResourceAsStream("/res/sound/au" + songId + ".mid");
				musicPlayer = Manager.createPlayer(is, "audio/midi");
				// Ties END_OF_MEDIA events to playerUpdate on the game screen instance, which
				// performs the looping.
				musicPlayer.addPlayerListener(GMIDlet.gameScreen);
			}
			musicPlayer.realize();
			musicPlayer.stop();
			// The first play counts as one, so a count of 3 stores 2 restarts. A count of 0 leaves
			// musicLoops unchanged.
			if (count < 0) {
				musicLoops = -1;
			} else if (count > 0) {
				musicLoops = count - 1;
			}
			currentMusicId = songId;
			lastMusicId = songId;
			musicPlayer.start();
		} catch (Exception ex) { }
	}

	/**
	 * Clears musicLoops, so neither playerUpdate nor resumeMusic restarts the song.
	 */
	public static void stopMusic()
	{
		if (musicPlayer != null) {
			try {
				musicPlayer.stop();
				musicLoops = 0;
			} catch (Exception ex) { }
		}
	}

	/**
	 * Keeps musicLoops, so resumeMusic can start the song again.
	 */
	public static void pauseMusic()
	{
		if (musicPlayer != null) {
			try {
				musicPlayer.stop();
			} catch (Exception ex) { }
		}
	}

	public static void resumeMusic()
	{
		// Passes the remaining repeats back as a count. -1 keeps looping, while a positive n
		// becomes n - 1; for example 2 restarts left become 1.
		if (!musicEnabled || musicLoops == 0) return;
		playMusic(lastMusicId, musicLoops);
	}

	public void playerUpdate(Player p, String event, Object eventData)
	{
		try {
			// Rewinds and restarts the player. A positive count drops by one each time, and -1
			// never changes.
			if (event == END_OF_MEDIA) {
				if (musicLoops > 0) {
					p.setMediaTime(0L);
					p.start();
					--musicLoops;
				} else if (musicLoops < 0) {
					p.setMediaTime(0L);
					p.start();
				}
			}
		} catch (Exception ex) { }
	}

	protected void hideNotify()
	{
		// Called when the canvas is hidden. It hands over to SceneManager.openOverlay.
		SceneManager.openOverlay();
	}

	protected void showNotify() { }
}
