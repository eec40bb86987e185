/*
 * Runs the game's frame loop and keeps its shared state in static fields: screen, input, image
 * slots, sprites and save data. updateScene runs the script engine unless it is halted, then
 * dispatches on SpaceGameCanvas.screenState, and ends by advancing key states through updateKeys.
 * Nested screens push the current screenState onto sceneStack and pop it when they close. Scene
 * loaders fill image slots from /res, paint static backgrounds once into screenBuffer through
 * graphics, and fill the sprites vector; drawing helpers clip to a 176x208 screen. loadStageData
 * must be stepped until loadStage is -1 before mainSprite exists for resetGame and showMessage.
 */
package engine.script;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class SceneManager {
	/**
	 * Length of the images array; every byte slot index passed to the image helpers must be below
	 * it.
	 */
	static final int IMAGE_SLOTS = 20;
	/**
	 * 17 is Graphics.TOP | Graphics.HCENTER, so text is centred horizontally on x and hangs down
	 * from y.
	 */
	static final int TEXT_ANCHOR = 17;
	static Random random;
	static Font font;
	/**
	 * Set once by initResources from the font; later code in this class does not read it.
	 */
	static short charWidth;
	static short fontHeight;
	/**
	 * 20 is Graphics.TOP | Graphics.LEFT and is the anchor for images, the screen buffer and
	 * wrapped text.
	 */
	public static final byte anchorDefault = 20;
	/**
	 * drawWrappedText stores the first character index of each page here, so a wrapped text can
	 * have at most 20 pages.
	 */
	static short[] charOffsets = new short[20];
	/**
	 * The index of the last page of the current wrapped text, not the number of pages. It is the
	 * upper bound used when paging with key 8.
	 */
	static short pageCount;
	static short currentPage;
	static Image[] images = new Image[IMAGE_SLOTS];
	static Image screenBuffer;
	static Graphics graphics;
	/**
	 * Per-key state for 14 keys. updateKeys moves a latched value in as-is, then turns 1 into 2 on
	 * the next frame and -1 into 0, so a check of == 1 fires for one frame and >= 1 holds while
	 * the value is 1 or 2.
	 */
	static byte[] keyStates = new byte[14];
	static byte[] nextKeyStates = new byte[14];
	/**
	 * Filled from /res/a.bin by the first loadStageData step.
	 */
	static ShapeTable[] shapeTables;
	public static boolean paused = false;
	public static boolean running = true;
	public static final byte SLOT_COUNT = 8;

	/**
	 * Script memory indices. enterShipSelect fills entries 0 to 2 and buildShipSprites fills
	 * entries 0 to 6.
	 */
	public static short[] shipSlots = new short[SLOT_COUNT];
	
	public static byte filledSlots = 0;
	
	/**
	 * 加载阶段。
	 */
	public static short loadStage = 0;
	
	public static final byte ROW_COUNT = 30;

	/**
	 * Thirty rows of two shorts. Rows whose first column is 1 are listed by collectSelectableRows.
	 * saveGame and loadGame write and read every row in index order.
	 */
	public static short[][] tableData = new short[ROW_COUNT][2];

	/**
	 * Created as a type-3 block by loadStageData. resetGame and showMessage dereference it, so
	 * neither may run before that loading step.
	 */
	static Block mainSprite;
	
	/**
	 * 保存上次位置 X。init -1。
	 */
	static int savedX = -1;

	/**
	 * 保存上次位置 Y。init -1。
	 */
	static int savedY = -1;
	
	/**
	 * 计时器初值
	 */
	static int INITIAL_TIMER = 7000;

	/**
	 * 计时器。init = INITIAL_TIMER(7000)。
	 */
	static int timer = INITIAL_TIMER;

	/**
	 * Created as a type-4 block by the same loadStageData step as mainSprite.
	 */
	static Block extraSprite;

	static Block hotspot;
	
	/**
	 * 拼图光标。init = 1。
	 */
	static byte puzzleCursor = 1;
	
	/**
	 * loadMiniTiles sets it to 6 or 7 for scenes 1 to 4, and resetGame sets it back to 0.
	 */
	static byte movesLeft = 0;
	
	/**
	 * Group ids (1 to 7) read from script memory by buildShipSprites, one per ship slot. They
	 * decide how far each group's sprite is shifted.
	 */
	static byte[] shipTypes = new byte[7];
	
	/**
	 * Set to 4 when enterResultScene builds its scene.
	 */
	static byte selectedPart;
	
	static byte selected = 0;
	
	/**
	 * Shared by the main menu, which wraps over six entries in handleMenuInput, and the pause
	 * menu, which wraps over pauseMenuLabels.length.
	 */
	static int menuIndex = 0;
	
	/**
	 * 过渡状态。0 正常；1 过渡中/过渡；2 过渡完成。
	 */
	static int transitionState = 0;
	
	/**
	 * Reset to 0 whenever transitionState is reset.
	 */
	static int waitCounter = 0;
	
	/**
	 * Holds up to four suspended screenStates. Each push uses stackDepth++ and each return uses
	 * --stackDepth, so every screen that pushes must pop exactly once. resetGame empties the stack
	 * by setting the depth to 0.
	 */
	static byte[] sceneStack = new byte[4];
	static byte stackDepth = 0;
	
	/**
	 * lastSlot and cursorSlot are script and block indices. lastSlot is restarted after loading a
	 * save, cursorSlot is started by key 10 during play, and both are saved.
	 */
	static short lastSlot = 0;
	static short cursorSlot = 0;
	static short roomNameIndex = 0;
	/**
	 * sprites holds the blocks updated each frame. activeSprites holds blocks registered under a
	 * script id by addSprite, and they may be the same objects as in sprites.
	 */
	public static Vector sprites = new Vector(5);
	public static Vector activeSprites = new Vector(5);
	
	/**
	 * Must run before any text or buffer drawing. Any exception is swallowed, so fields not yet
	 * set stay null.
	 */
	static void initResources() {
		try {
			random = new Random();
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			// charWidth is measured on the single character passed here.
			charWidth = (short)font.charWidth('\u5168');
			fontHeight = (short)font.getHeight();
			screenBuffer = Image.createImage(176, 208);				
		} catch (Exception e) {
			
		}
	}

	/**
	 * 文字渲染函数
	 * @param text  显示文本
	 * @param anchor 对齐方式
	 */
	static void drawOutlinedText(String text, int x, int y, int color, int shadowColor, int anchor) {
		// The clip is reset to the whole screen first because the image helpers leave a narrower
		// clip behind. A negative shadowColor skips the outline; otherwise four copies one pixel
		// left, right, below and above form the outline, and the main colour is drawn over them.
		try {
			graphics.setFont(font);
			graphics.setClip(0, 0, 176, 208);
			if (shadowColor >= 0) {
				graphics.setColor(shadowColor);
				graphics.drawString(text, x+1, y, anchor);
				graphics.drawString(text, x-1, y, anchor);
				graphics.drawString(text, x, y+1, anchor);
				graphics.drawString(text, x, y-1, anchor);
			}
			graphics.setColor(color);
			graphics.drawString(text, x, y, anchor);
		} catch (Exception e) {
			
		}
	}

	public static boolean drawTextLines(String text, int y, int color, int skipLines, int lines, int lineHeight) {
		int start = 0;
		int lineNumber = 0;
		while (true) {
			int separatorIndex = text.indexOf('^', start);
			if (separatorIndex == -1) {
				separatorIndex = text.length();
			}
			if (lineNumber >= skipLines) {
				SceneManager.drawOutlinedText(text.substring(start, separatorIndex), 88, y, color, -1, SceneManager.TEXT_ANCHOR);
				y += SceneManager.fontHeight + lineHeight;
				lines -= 1;
			}
			start = separatorIndex + 1;
			// start passes the length only after the final segment, whose end was set to
			// text.length(). A trailing '^' therefore yields one more empty line before true is
			// returned.
			if (start > text.length()) {
				return true;
			}
			if (lines <= 0) {
				return false;
			}
			lineNumber += 1;
		}
	}

	/**
	 * Lays text on a fixed 12-pixel grid: textPerLine = width / 12 characters per line and
	 * linesPerPage = height / 14 lines per page. For example, width 156 and height 70 give 13
	 * characters and 5 lines. A first pass finds page starts and pageCount for the whole text; a
	 * second pass draws only currentPage.
	 */
	static void drawWrappedText(String text, int x, int y, int width, int height, int color) {
		int baseChar = 0;
		int lineNumber = 0;
		int charPixelWidth = 12;
		int lineHeight = 12;
		int textPerLine = width / charPixelWidth;
		int linesPerPage = height / (lineHeight + 2);
		int skipLines = 0;
		int offsetPage = 0;
		int textHeight = 32;
		int pageTotal = 0;
		// 计算每页的起始字符位置
		while (baseChar < text.length()) {
			int segmentLength = 0;
			int visibleLength = textPerLine;
			// When one of the listed punctuation marks falls just after a full line, segmentLength
			// pulls it onto that line, so it never starts the next line.
			if (baseChar + visibleLength + 1 <= text.length()) {
				char character = text.charAt(baseChar + visibleLength);
				if (character == ',' || character == '\uFF0C' || character == '\u3002' || character == '!' || character == '\uFF01' || character == '\u2026' || character == '-' || character == '\uFF0D' || character == '?' || character == '\uFF1F') {
					segmentLength = 1;
				}
			} else {
				visibleLength = text.length() - baseChar;
			}
			int caret = text.indexOf('^', baseChar);
			// A '^' within reach ends the line right after itself. The caret is consumed as part
			// of the line, and any punctuation pull is cancelled.
			if (caret != -1 && caret < baseChar + visibleLength + segmentLength) {
				visibleLength = caret + 1 - baseChar;
				segmentLength = 0;
			}
			// A page start is recorded every linesPerPage lines. pageTotal counts pages, and
			// charOffsets bounds it to 20.
			if (lineNumber >= linesPerPage * pageTotal) {
				SceneManager.charOffsets[pageTotal] = (short)baseChar;
				pageTotal++;
			}
			baseChar += visibleLength + segmentLength;
			lineNumber++;
		}
		// Yields the last page index. For example, 10 lines at 5 per page give 10/5 - 1 = 1, and
		// 11 lines give 2 - 0 = 2.
		SceneManager.pageCount = (short)(lineNumber / linesPerPage - (lineNumber % linesPerPage == 0 ? 1 : 0));
		// Clamps currentPage into 0 .. pageTotal - 1 so that paging keys cannot select a page that
		// has no offset.
		if (SceneManager.currentPage >= pageTotal - 1) {
			SceneManager.currentPage = (short)(pageTotal - 1);
		} else if (SceneManager.currentPage <= 0) {
			SceneManager.currentPage = 0;
		}

		int start = SceneManager.charOffsets[SceneManager.currentPage];
		int line = 0;
		SceneManager.graphics.setFont(SceneManager.font);
		SceneManager.graphics.setClip(0, 0, 176, 208);
		SceneManager.graphics.setColor(color);
		try {
			int hasFollowingCharacter;
			int segmentLength;
			// Repeats the first pass's break rules line by line so that the drawn lines match the
			// recorded page offsets.
			for (; start < text.length() && line < linesPerPage; start += segmentLength + hasFollowingCharacter, line++) {
				hasFollowingCharacter = 0;
				segmentLength = textPerLine;
				if (start + segmentLength + 1 <= text.length()) {
					switch (text.charAt(start + segmentLength)) {
						case ',':
						case '\u3002':
						case '!':
						case '-':
						case '?':
						case '\u2026':
						case '\uFF01':
						case '\uFF0C':
						case '\uFF0D':
						case '\uFF1F':
							hasFollowingCharacter = 1;
					}
				} else {
					segmentLength = text.length() - start;
				}

				int runLength = 0;
				int prefixVisible = 1;
				while (runLength + prefixVisible <= segmentLength + hasFollowingCharacter) {
					char character = text.charAt(start + prefixVisible + runLength - 1);
					if (character == '^') {
						segmentLength = runLength + prefixVisible;
						hasFollowingCharacter = 0;
						break;
					}
					if (character < '\u0080') {
						// Rows are 13 pixels apart, measured from y.
						SceneManager.graphics.drawSubstring(text, start + runLength, prefixVisible, x + runLength * charPixelWidth, y + line * (lineHeight + 1), SceneManager.anchorDefault);
						runLength += prefixVisible;
						prefixVisible = 1;
						continue;
					}
					prefixVisible++;
				}
				// Draws wide characters still pending when the line ends, or those before a '^'.
				// renderLength excludes the caret itself, and nothing is drawn when the line ended
				// exactly on a narrow character.
				if ((runLength != 0 || prefixVisible != 1) && runLength != segmentLength + hasFollowingCharacter) {
					int renderLength = prefixVisible - 1;
					SceneManager.graphics.drawSubstring(text, start + runLength, renderLength, x + runLength * charPixelWidth, y + line * (lineHeight + 1), SceneManager.anchorDefault);
				}
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * 加载指定资源文件
	 * @param index 图片槽位
	 * @param path 指定资源文件
	 */
	static void loadImage(byte index, String path) {
		// Does nothing if the slot is already filled, so replacing an image needs clearImage
		// first. The stream probe checks that the resource exists before createImage, and any
		// failure leaves the slot null.
		try {
			InputStream stream;
			if (SceneManager.images[index] == null && (stream = path.getClass().getResourceAsStream(path)) != null) {
				stream.close();
				SceneManager.images[index] = Image.createImage(path);
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Empties every slot, then asks for a collection so the image memory can be reclaimed.
	 */
	static void clearAllImages() {
		for (int i = 0; i < SceneManager.images.length; i++) {
			SceneManager.images[i] = null;
		}
		System.gc();
	}
	
	static void clearImage(byte index) {
		SceneManager.images[index] = null;
	}
	
	/**
	 * Returns -1 for an empty slot, and callers use the result directly as a size or modulus.
	 */
	static int getImageWidth(byte index) {
		if (SceneManager.images[index] != null) {
			return SceneManager.images[index].getWidth();
		}
		return -1;
	}
	
	static int getImageHeight(byte index) {
		if (SceneManager.images[index] != null) {
			return SceneManager.images[index].getHeight();
		}
		return -1;
	}
	
	/**
	 * Draws the w x h region at (sx, sy) of an image slot at (dx, dy) with transform 0 to 7.
	 * Transforms 0 to 3 keep a w x h footprint on screen; the other values swap it to h x w. The
	 * source size is trimmed to the image, the clip is set to the visible part of the footprint,
	 * and the call returns if the footprint is entirely off screen.
	 */
	static void drawImageRegion(int dx, int dy, int sx, int sy, int w, int h, int transform, byte index) {
		int imageWidth = getImageWidth(index);
		int imageHeight = getImageHeight(index);
		int drawWidth = w;
		int drawHeight = h;
		int transformedW = h;
		int transformedH = w;
		switch (transform) {
            case 0:
            case 1:
            case 2:
            case 3:
                transformedW = w;
                transformedH = h;
                break;
        }
		// The source is trimmed against the unrotated image size. For example, an image 40 wide
		// with sx 30 and w 20 gives drawWidth 10.
		if (sx+w > imageWidth) {
			drawWidth = imageWidth - sx;
		}
		if (sy+h > imageHeight) {
			drawHeight = imageHeight - sy;
		}
		if (w <= 0 || h <= 0) return;
		if (dy+transformedH < 0 || dy > 208) return;
		if (dx+transformedW < 0 || dx > 176) return;
		// Each branch clips to the on-screen part of the footprint. For example, dx = -5 with
		// width 20 clips from x 0 with width 15. The clip is what limits the whole-image draw
		// below to the region.
		if (dy < 0) {
			if (dx < 0) {
				SceneManager.graphics.setClip(0, 0, transformedW+dx, transformedH+dy);
				SceneManager.graphics.clipRect(0, 0, transformedW+dx, transformedH+dy);
			} else if (dx+transformedW > 176) {
				SceneManager.graphics.setClip(dx, 0, 176-dx, transformedH+dy);
				SceneManager.graphics.clipRect(dx, 0, 176-dx, transformedH+dy);
			} else {
				SceneManager.graphics.setClip(dx, 0, transformedW, transformedH+dy);
				SceneManager.graphics.clipRect(dx, 0, transformedW, transformedH+dy);
			}
		} else if (dy+transformedH > 208) {
			if (dx < 0) {
				SceneManager.graphics.setClip(0, dy, transformedW+dx, 208-dy);
				SceneManager.graphics.clipRect(0, dy, transformedW+dx, 208-dy);
			} else if (dx+transformedW > 176) {
				SceneManager.graphics.setClip(dx, dy, 176-dx, 208-dy);
				SceneManager.graphics.clipRect(dx, dy, 176-dx, 208-dy);
			} else {
				SceneManager.graphics.setClip(dx, dy, transformedW, 208-dy);
				SceneManager.graphics.clipRect(dx, dy, transformedW, 208-dy);
			}
		} else if (dx < 0) {
			SceneManager.graphics.setClip(0, dy, transformedW+dx, transformedH);
			SceneManager.graphics.clipRect(0, dy, transformedW+dx, transformedH);
		} else if (dx+transformedW > 176) {
			SceneManager.graphics.setClip(dx, dy, 176-dx, transformedH);
			SceneManager.graphics.clipRect(dx, dy, 176-dx, transformedH);
		} else {
			SceneManager.graphics.setClip(dx, dy, transformedW, transformedH);
			SceneManager.graphics.clipRect(dx, dy, transformedW, transformedH);
		}

		drawRotatedImage(SceneManager.graphics, SceneManager.images[index], sx, sy, drawWidth, drawHeight, transform, dx, dy, SceneManager.anchorDefault);
	}

	/**
	 * Maps the transform code to a DirectGraphics manipulation. It also moves the region origin to
	 * where the region lies inside the transformed image. Example for code 2: in an image 100
	 * wide, a region at x 10 and width 20 flips to x = 100 - 30 = 70.
	 */
	private static void drawRotatedImage(Graphics graphics, Image image, int regionX, int regionY, int width, int height, int transform, int targetX, int targetY, int anchor) {
		int manipulation;
		switch (transform) {
			case 1:
				manipulation = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180;
				regionY = image.getHeight() - (regionY + height);
				break;
			case 2:
				manipulation = DirectGraphics.FLIP_HORIZONTAL;
				regionX = image.getWidth() - (regionX + width);
				break;
			case 3:
				manipulation = DirectGraphics.ROTATE_180;
				regionX = image.getWidth() - (regionX + width);
				regionY = image.getHeight() - (regionY + height);
				break;
			case 4:
				manipulation = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
				int tmp = regionX;
				regionX = image.getHeight() - (regionY + height);
				regionY = image.getWidth() - (tmp + width);
				break;
			case 5:
				manipulation = DirectGraphics.ROTATE_270;
				tmp = regionY;
				regionY = regionX;
				regionX = image.getHeight() - (tmp + height);
				break;
			case 6:
				manipulation = DirectGraphics.ROTATE_90;
				tmp = regionX;
				regionX = regionY;
				regionY = image.getWidth() - (tmp + width);
				break;
			case 7:
				manipulation = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270;
				tmp = regionX;
				regionX = regionY;
				regionY = tmp;
				break;
			default:
				manipulation = 0;
				break;
		}
		// The manipulation goes straight to DirectGraphics.drawImage.
		// The target is shifted back by the remapped origin so the region still starts at
		// (targetX, targetY).
		DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
		// The whole transformed image is drawn, and the caller's clip leaves only the region
		// visible.
		dg.drawImage(image, targetX - regionX, targetY - regionY, anchor, manipulation);
	}

	/**
	 * The untransformed counterpart of drawImageRegion: it clips to the visible part of the w x h
	 * box at (dx, dy) and draws the whole image offset by (-sx, -sy). w and h are not trimmed to
	 * the image. Any exception, such as Graphics.drawImage's NullPointerException for an empty
	 * slot, is swallowed.
	 */
	static void drawImageClipped(byte index, int dx, int dy, int sx, int sy, int w, int h) {
		try {
			int drawWidth = w;
			int drawHeight = h;
			if (w <= 0 || h <= 0) return;
			if (dy+drawHeight < 0 || dy > 208) return;
			if (dx+drawWidth < 0 || dx > 176) return;
			if (dy < 0) {
				if (dx < 0) {
					SceneManager.graphics.setClip(0, 0, drawWidth+dx, drawHeight+dy);
				} else {
					if (dx+drawWidth > 176) {
						SceneManager.graphics.setClip(dx, 0, 176-dx, drawHeight+dy);
					} else {
						SceneManager.graphics.setClip(dx, 0, drawWidth, drawHeight+dy);
					}
				}
			} else {
				if (dy+drawHeight > 208) {
					if (dx < 0) {
						SceneManager.graphics.setClip(0, dy, drawWidth+dx, 208-dy);
					} else if (dx+drawWidth > 176) {
						SceneManager.graphics.setClip(dx, dy, 176-dx, 208-dy);
					} else {
						SceneManager.graphics.setClip(dx, dy, drawWidth, 208-dy);
					}
				} else if (dx < 0) {
					SceneManager.graphics.setClip(0, dy, drawWidth+dx, drawHeight);
				} else if (dx+drawWidth > 176) {
					SceneManager.graphics.setClip(dx, dy, 176-dx, drawHeight);
				} else {
					SceneManager.graphics.setClip(dx, dy, drawWidth, drawHeight);
				}
			}
			SceneManager.graphics.drawImage(SceneManager.images[index], dx-sx, dy-sy, SceneManager.anchorDefault);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Draws the prepared off-screen background at (dx, dy) with the top-left anchor.
	 */
	public static void drawScreenBuffer(int dx, int dy) {
		SceneManager.graphics.drawImage(screenBuffer, dx, dy, SceneManager.anchorDefault);
	}
	
	/**
	 * keyCode must be 0 to 13.
	 */
	static byte getKeyState(byte keyCode) {
		return SceneManager.keyStates[keyCode];	
	}
	
	/**
	 * Clears the pending latched values as well as the current states, so a press made before a
	 * scene change does not reach the new scene.
	 */
	static void clearKeys() {
		for (int i = 0; i < 14; i++) {
			SceneManager.keyStates[i] = 0;
			SceneManager.nextKeyStates[i] = 0;
		}
	}
	
	/**
	 * Runs at the end of each updateScene. For keys 0 to 11, a latched value replaces the state
	 * and is consumed. Without one, 1 becomes 2, -1 becomes 0, and 2 stays. Keys 12 and 13 are not
	 * copied from nextKeyStates; they are zeroed, so a value written to them lasts until the end
	 * of the next updateScene.
	 */
	static void updateKeys() {
		for (int i = 0; i <= 11; i++) {
			if (SceneManager.nextKeyStates[i] == 0) {
				if (SceneManager.keyStates[i] == 1) {
					SceneManager.keyStates[i] = 2;
				} else {
					if (SceneManager.keyStates[i] == -1) {
						SceneManager.keyStates[i] = 0;
					}
				}
			} else {
				SceneManager.keyStates[i] = SceneManager.nextKeyStates[i];
				SceneManager.nextKeyStates[i] = 0;
			}
		}
		SceneManager.keyStates[12] = 0;
		SceneManager.keyStates[13] = 0;
	}
	
	/**
	 * Both ends are inclusive. For example, min 3 and max 5 take the value modulo 3 and give 3, 4
	 * or 5.
	 */
	static int randomRange(int min, int max) {
		return min + (Math.abs(SceneManager.random.nextInt()) % (max - min + 1)); 
	}
	
	/**
	 * Record layout: every byte of ScriptEngine.memory, then the 30 tableData pairs as shorts,
	 * then timer, lastSlot and cursorSlot as shorts. loadGame reads the same order, so the two
	 * methods must change together. Record 1 is overwritten when any record exists; otherwise a
	 * record is added.
	 */
	static void saveGame() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("SSA", true);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			for (int i = 0; i < ScriptEngine.memory.length; i++) {
				dataOutputStream.writeByte(ScriptEngine.memory[i]);
			}
			for (int i = 0; i < SceneManager.tableData.length; i++) {
				dataOutputStream.writeShort(SceneManager.tableData[i][0]);
				dataOutputStream.writeShort(SceneManager.tableData[i][1]);
			}
			dataOutputStream.writeShort(SceneManager.timer);
			dataOutputStream.writeShort(SceneManager.lastSlot);
			dataOutputStream.writeShort(SceneManager.cursorSlot);
			
			byte[] data = byteArrayOutputStream.toByteArray();
			if (recordStore.getNumRecords() > 0) {
				recordStore.setRecord(1, data, 0, data.length);
			} else {
				recordStore.addRecord(data, 0, data.length);
			}
			recordStore.closeRecordStore();
			// The flag is set only once the record is written.
			SpaceGameCanvas.saveExists = true;
			data = null;
			System.gc();
		} catch (Exception e) {

		}
	}

	/**
	 * Reads back the saveGame layout in the same order. A missing store or a short record raises
	 * an exception that is swallowed, leaving fields not yet read as they were.
	 */
	static void loadGame() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("SSA", false);
			byte[] data = recordStore.getRecord(1);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			if (recordStore.getNumRecords() > 0) {
				dataInputStream.readFully(ScriptEngine.memory, 0, ScriptEngine.memory.length);
				for (int i = 0; i < SceneManager.tableData.length; i++) {
					SceneManager.tableData[i][0] = dataInputStream.readShort();
					SceneManager.tableData[i][1] = dataInputStream.readShort();
				}
				SceneManager.timer = dataInputStream.readShort();
				SceneManager.lastSlot = dataInputStream.readShort();
				SceneManager.cursorSlot = dataInputStream.readShort();
			}
			recordStore.closeRecordStore();
			data = null;
			System.gc();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Halts the script, pushes the current screen and shows screen 17, which pops back on key 13.
	 * The music id is set to -1 before pausing.
	 */
	static void openOverlay() {
		try {
			ScriptEngine.halted = true;
			SceneManager.sceneStack[SceneManager.stackDepth++] = SpaceGameCanvas.screenState;
			SpaceGameCanvas.screenState = 17;
			SpaceGameCanvas.currentMusicId = -1;
			SpaceGameCanvas.pauseMusic();
		} catch (Exception e) {

		}
	}
	
	/**
	 * The script runs before the screen dispatch, so the screenState the script sets takes effect
	 * within the same frame.
	 */
	public static void updateScene() {
		if (ScriptEngine.halted == false) {
			ScriptEngine.runScript();
		}
		switch (SpaceGameCanvas.screenState) {
		// loadStageData does one loading step per frame. When it reports -1, loadStage is reset
		// and the title is shown.
		case 2:
			loadStageData();
			if (SceneManager.loadStage < 0) {
				SceneManager.loadStage = 0;
				loadTitleScene();
			}
			break;
		case 3:
			// Scrolls the title backdrop 2 pixels per frame, wrapping at the width of image slot
			// 0.
			SpaceGameCanvas.scrollX = (short)((SpaceGameCanvas.scrollX + 2) % getImageWidth((byte)0));
			// Any key at state 1 or above leaves the title. The title images are freed, and this
			// path returns before updateKeys because loadMenuScene has already cleared the keys.
			for (int i = 0; i < 14; i++) {
				if (getKeyState((byte)i) >= 1) {
					clearImage((byte)0);
					clearImage((byte)15);
					clearImage((byte)16);
					clearImage((byte)17);
					loadMenuScene();
					return;
				}
			}
			break;
		case 4:
			SpaceGameCanvas.scrollX = (short)((SpaceGameCanvas.scrollX + 2) % getImageWidth((byte)0));
			handleMenuInput();
			// Keys 12 and 5 only start a transition (state 1). This method never moves it from 1
			// to 2; it acts only once the state is 2.
			if (getKeyState((byte)12) >= 1 || getKeyState((byte)5) >= 1) {
				if (SceneManager.transitionState == 0) {
					SceneManager.transitionState = 1;
					SceneManager.waitCounter = 0;
				}
				clearKeys();
			}
			if (SceneManager.transitionState == 2) {
				SceneManager.transitionState = 0;
				SceneManager.waitCounter = 0;
				// Index 0 starts a new game from script 0. Index 1 loads the save when one exists
				// and otherwise starts new. Indices 2, 3 and 4 push the menu and open screens 12,
				// 14 and 13. Index 5 goes to the exit screen without pushing.
				switch (SceneManager.menuIndex) {
				case 0:
					resetGame();
					ScriptEngine.startScript(0);
					ScriptEngine.loadBlock(0, false);
					break;
				case 1:
					if (SpaceGameCanvas.saveExists) {
						resetGame();
						loadGame();
						ScriptEngine.startScript(SceneManager.lastSlot);
						ScriptEngine.loadBlock(SceneManager.lastSlot, true);
					} else {
						resetGame();
						ScriptEngine.startScript(0);
						ScriptEngine.loadBlock(0, false);
					}
					break;
				case 2:
					SceneManager.sceneStack[SceneManager.stackDepth++] = SpaceGameCanvas.screenState;
					SpaceGameCanvas.screenState = 12;
					break;
				case 3:
					SceneManager.sceneStack[SceneManager.stackDepth++] = SpaceGameCanvas.screenState;
					SpaceGameCanvas.screenState = 14;
					break;
				case 4:
					SceneManager.sceneStack[SceneManager.stackDepth++] = SpaceGameCanvas.screenState;
					SpaceGameCanvas.screenState = 13;
					break;
				case 5:
					SpaceGameCanvas.screenState = 15;
					break;
				}
			}
			break;
		case 5:
		case 10:
			// On screen 10 the backdrop scrolls 2 pixels left per frame, wrapping at 176.
			if (SpaceGameCanvas.screenState == 10 || SpaceGameCanvas.screenState == 20) {
				SpaceGameCanvas.scrollX = (short)((SpaceGameCanvas.scrollX - 2 + 176) % 176);
			}
			// Player input is handled only while the script is halted, that is, while it waits.
			if (ScriptEngine.halted) {
				if (SpaceGameCanvas.subState == 0) {
					if (getKeyState((byte)10) >= 1) {
						ScriptEngine.startScript(SceneManager.cursorSlot);
						ScriptEngine.loadBlock(SceneManager.cursorSlot, true);
					}
					// Background mode 2 drains the timer by 7 per frame, so the initial 7000 lasts
					// 1000 frames; mode 4 drains it by 1. Mode 4 compares the value from before
					// the decrement. Both clamp at 0 and switch to screen 19.
					if (SpaceGameCanvas.backgroundMode == 2) {
						SceneManager.timer -= 7;
						if (SceneManager.timer < 0) {
							SceneManager.timer = 0;
							SpaceGameCanvas.screenState = 19;
						}
					} else if (SpaceGameCanvas.backgroundMode == 4) {
						if (SceneManager.timer-- < 0) {
							SceneManager.timer = 0;
							SpaceGameCanvas.screenState = 19;
						}
					}
				} else if (SpaceGameCanvas.subState == 6) {
					// While none of keys 5, 12 and 13 is held, keys 4 and 6 move selectedSlot
					// within 0 .. inventoryCount - 1, and keys 2 and 8 page within 0 .. pageCount.
					// Any of those three keys closes the list.
					if (getKeyState((byte)5) < 1 && getKeyState((byte)12) < 1 && getKeyState((byte)13) < 1) {
						if (getKeyState((byte)4) == 1) {
							if (SpaceGameCanvas.selectedSlot > 0) {
								SpaceGameCanvas.selectedSlot--;
							}
						} else if (getKeyState((byte)6) == 1) {
							if (SpaceGameCanvas.selectedSlot < SpaceGameCanvas.inventoryCount - 1) {
								SpaceGameCanvas.selectedSlot++;
							}
						} else if (getKeyState((byte)2) == 1) {
							if (SceneManager.currentPage > 0) {
								SceneManager.currentPage--;
							}
						} else if (getKeyState((byte)8) == 1) {
							if (SceneManager.currentPage < SceneManager.pageCount) {
								SceneManager.currentPage++;
							}
						}
					} else {
						SpaceGameCanvas.subState = 0;
						clearKeys();
					}
				}
				// Key 12 silences the music, halts the script and pushes into the pause menu
				// (screen 16). Key 13 opens the screen 17 overlay instead.
				if (getKeyState((byte)12) == 1) {
					SpaceGameCanvas.currentMusicId = -1;
					SpaceGameCanvas.pauseMusic();
					ScriptEngine.halted = true;
					SceneManager.sceneStack[SceneManager.stackDepth++] = SpaceGameCanvas.screenState;
					SpaceGameCanvas.screenState = 16;
				} else if (getKeyState((byte)13) == 1) {
					openOverlay();
				}
			}
			updateSprites();
			break;
		case 7:
			updateSprites();
			break;
		// Screen 12 scrolls its text by 7 in either direction. Key 13 pops back and resets the
		// text position for the next visit.
		case 12:
			if (getKeyState((byte)13) == 1) {
				SpaceGameCanvas.screenState = SceneManager.sceneStack[--SceneManager.stackDepth];
				SpaceGameCanvas.textIndex = 0;
				SpaceGameCanvas.textFinished = false;
				clearKeys();
			} else if (getKeyState((byte)2) == 1) {
				SpaceGameCanvas.textIndex -= 7;
				if (SpaceGameCanvas.textIndex < 0) {
					SpaceGameCanvas.textIndex = 0;
				}
			} else if (getKeyState((byte)8) == 1 && !SpaceGameCanvas.textFinished) {
				SpaceGameCanvas.textIndex += 7;
			}
			break;
		case 13:
			if (getKeyState((byte)12) == 1) {
				if (!SpaceGameCanvas.textFinished) {
					SpaceGameCanvas.textIndex += 7;
				}
			} else if (getKeyState((byte)13) == 1) {
				SpaceGameCanvas.textIndex = 0;
				SpaceGameCanvas.textFinished = false;
				SpaceGameCanvas.screenState = SceneManager.sceneStack[--SceneManager.stackDepth];
				clearKeys();
			}
			break;
		// Option 0 turns music on and resumes the last track if there is one; any other option
		// turns it off. Keys are cleared every frame on this screen.
		case 14:
			if (getKeyState((byte)2) == 1) {
				SpaceGameCanvas.optionIndex = (SpaceGameCanvas.optionIndex - 1 + SpaceGameCanvas.soundLabels.length) % SpaceGameCanvas.soundLabels.length;
			} else if (getKeyState((byte)8) == 1) {
				SpaceGameCanvas.optionIndex = (SpaceGameCanvas.optionIndex + 1 + SpaceGameCanvas.soundLabels.length) % SpaceGameCanvas.soundLabels.length;
			} else if (getKeyState((byte)5) == 1 || getKeyState((byte)12) == 1) {
				if (SpaceGameCanvas.optionIndex == 0) {
					SpaceGameCanvas.musicEnabled = true;
					if (SpaceGameCanvas.lastMusicId >= 0) {
						SpaceGameCanvas.playMusic(SpaceGameCanvas.lastMusicId, -1);
					}
				} else {
					SpaceGameCanvas.musicEnabled = false;
					SpaceGameCanvas.stopMusic();
				}
				SpaceGameCanvas.screenState = SceneManager.sceneStack[--SceneManager.stackDepth];
			} else if (getKeyState((byte)13) == 1) {
				SpaceGameCanvas.screenState = SceneManager.sceneStack[--SceneManager.stackDepth];
			}
			clearKeys();
			break;
		// Frees every sprite and image and sets SpaceGameCanvas.running to 0.
		case 15:
			sprites.removeAllElements();
			clearAllImages();
			SpaceGameCanvas.running = 0;
			System.gc();
			break;
		// Pause menu choices: 0 resumes and pops; 1 saves, then pushes and shows screen 18; 2
		// opens sound options; 3 opens screen 12; 4 resets to the main menu, which discards the
		// stack; 5 exits. Key 13 also resumes.
		case 16:
			if (getKeyState((byte)2) == 1) {
				SceneManager.menuIndex = (SceneManager.menuIndex - 1 + SpaceGameCanvas.pauseMenuLabels.length) % SpaceGameCanvas.pauseMenuLabels.length;
			} else if (getKeyState((byte)8) == 1) {
				SceneManager.menuIndex = (SceneManager.menuIndex + 1 + SpaceGameCanvas.pauseMenuLabels.length) % SpaceGameCanvas.pauseMenuLabels.length;
			} else if (getKeyState((byte)12) == 1 || getKeyState((byte)5) == 1) {
				switch (SceneManager.menuIndex) {
				case 0:
					SpaceGameCanvas.resumeMusic();
					ScriptEngine.halted = false;
					SpaceGameCanvas.screenState = SceneManager.sceneStack[--SceneManager.stackDepth];
					break;
				case 1:
					if (ScriptEngine.halted) {
						saveGame();
					}
					SceneManager.sceneStack[SceneManager.stackDepth++] = SpaceGameCanvas.screenState;
					SpaceGameCanvas.screenState = 18;
					break;
				case 2:
					SceneManager.sceneStack[SceneManager.stackDepth++] = SpaceGameCanvas.screenState;
					SpaceGameCanvas.screenState = 14;
					break;
				case 3:
					SceneManager.sceneStack[SceneManager.stackDepth++] = SpaceGameCanvas.screenState;
					SpaceGameCanvas.screenState = 12;
					break;
				case 4:
					SpaceGameCanvas.playMusic(0, -1);
					resetGame();
					loadMenuScene();
					SpaceGameCanvas.screenState = 4;
					break;
				case 5:
					SpaceGameCanvas.stopMusic();
					SpaceGameCanvas.screenState = 15;
					break;
				}
				clearKeys();
			} else if (getKeyState((byte)13) >= 1) {
				clearKeys();
				SpaceGameCanvas.resumeMusic();
				ScriptEngine.halted = false;
				SpaceGameCanvas.screenState = SceneManager.sceneStack[--SceneManager.stackDepth];
			}
			break;
		case 17:
			if (getKeyState((byte)13) >= 1) {
				SpaceGameCanvas.resumeMusic();
				clearKeys();
				ScriptEngine.halted = false;
				SpaceGameCanvas.screenState = SceneManager.sceneStack[--SceneManager.stackDepth];
			}
			break;
		case 18:
			if (getKeyState((byte)13) == 1 || getKeyState((byte)5) == 1) {
				SpaceGameCanvas.screenState = SceneManager.sceneStack[--SceneManager.stackDepth];
			}
			break;
		// Screen 19 is reached when the timer runs out. Either confirm key reloads the save and
		// restarts its last script.
		case 19:
			if (getKeyState((byte)12) >= 1 || getKeyState((byte)5) >= 1) {
				resetGame();
				loadGame();
				ScriptEngine.startScript(SceneManager.lastSlot);
				ScriptEngine.loadBlock(SceneManager.lastSlot, true);
			}
			break;
		}
		// Must stay last so that this frame's checks of == 1 see each new press exactly once.
		updateKeys();
	}
	
	/**
	 * Needs mainSprite from loadStageData. Only the listed image slots are freed; slots not
	 * listed, including 6, 8, 9 and 11 loaded once by loadStageData, stay loaded.
	 */
	static void resetGame() {
		SceneManager.filledSlots = 0;
		SceneManager.loadStage = 0;
		for (int i = 0; i < SceneManager.tableData.length; i++) {
			SceneManager.tableData[i][0] = 0;
			SceneManager.tableData[i][1] = 0;
		}
		SceneManager.mainSprite.setState(2);
		SceneManager.mainSprite.setPosition(88, 104);
		SceneManager.savedX = -1;
		SceneManager.savedY = -1;
		SceneManager.timer = SceneManager.INITIAL_TIMER;
		SceneManager.puzzleCursor = 1;
		SceneManager.movesLeft = 0;
		SceneManager.selected = 0;
		// Discards all suspended screens.
		SceneManager.stackDepth = 0;
		SceneManager.menuIndex = 0;
		SceneManager.transitionState = 0;
		SceneManager.waitCounter = 0;
		SceneManager.activeSprites.removeAllElements();
		SpaceGameCanvas.subState = 0;
		SpaceGameCanvas.scrollX = 0;
		SpaceGameCanvas.scrollY = 0;
		SpaceGameCanvas.backgroundMode = 0;
		SceneManager.sprites.removeAllElements();
		clearImage((byte)0);
		clearImage((byte)1);
		clearImage((byte)15);
		clearImage((byte)16);
		clearImage((byte)17);
		clearImage((byte)3);
		clearImage((byte)4);
		clearImage((byte)5);
		clearImage((byte)7);
		clearImage((byte)10);
		clearImage((byte)12);
		clearImage((byte)13);
		clearImage((byte)14);
		clearImage((byte)18);
	}
	
	/**
	 * Null entries are skipped. The first exception stops the remaining updates for this frame.
	 */
	public static void updateSprites() {
		try {
			for (int i = 0; i < SceneManager.sprites.size(); i++) {
				Block block = (Block)SceneManager.sprites.elementAt(i);
				if (block != null) {
					block.update();
				}
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Wraps over six entries, so moving up from 0 gives 5. Input is ignored while a transition is
	 * running.
	 */
	public static void handleMenuInput() {
		if (SceneManager.transitionState == 0) {
			if (getKeyState((byte)2) == 1) {
				SceneManager.menuIndex = (SceneManager.menuIndex - 1 + 6) % 6;
			} else if (getKeyState((byte)8) == 1) {
				SceneManager.menuIndex = (SceneManager.menuIndex + 1 + 6) % 6;
			}
		}
	}

	/**
	 * Grid cells are 22 pixels, and a cell centre is cell * 22 - 11. Offset mode 1 shifts half a
	 * cell right, and mode 2 shifts half a cell right and up. For example, gridX 3, gridY 2 and
	 * mode 2 give (66, 22). An active block with the same id is updated in place. Otherwise a
	 * block in sprites with the same type, state and position is reused, or a new one is made.
	 */
	public static void addSprite(int id, int type, int state, int gridY, int gridX, int offsetMode, int pending) {
		byte found = 0;
		Block block = null;
		try {
			int pendingX = gridX * 22 - 11;
			int pendingY = gridY * 22 - 11;
			switch (offsetMode) {
				case 1:
					pendingX += 11;
					break;
				case 2:
					pendingX += 11;
					pendingY -= 11;
			}
			for (int i = 0; i < SceneManager.activeSprites.size(); i++) {
				Block blockTmp = (Block)SceneManager.activeSprites.elementAt(i);
				if (blockTmp.id == id) {
					blockTmp.setType(type);
					blockTmp.setState(state);
					blockTmp.setPosition(pendingX, pendingY);
					blockTmp.setPending(id, pending);
					SceneManager.activeSprites.setElementAt(blockTmp, i);
					blockTmp = null;
					return;
				}
			}
			for (int i = 0; i < SceneManager.sprites.size(); i++) {
				block = (Block)SceneManager.sprites.elementAt(i);
				// Block positions are compared after shifting left by 8, the scale Block keeps
				// posX and posY in, which setPlacement also undoes with >> 8.
				if (block.type == type && block.state == state && block.posX == (pendingX<<8) && block.posY == (pendingY<<8)) {
					block.setPending(id, pending);
					SceneManager.activeSprites.addElement(block);
					found = 1;
					break;
				}
			}
			if (found == 0) {
				block = new Block(type);
				block.setState(state);
				block.setPosition(pendingX, pendingY);
				block.setPending(id, pending);
				SceneManager.activeSprites.addElement(block);
			}
			block = null;
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Removes only the first block with that id, and only from activeSprites; a shared block stays
	 * in sprites.
	 */
	public static void removeSpritesById(int id) {
		Block block = null;
		for (int i = 0; i < SceneManager.activeSprites.size(); i++) {
			block = (Block)SceneManager.activeSprites.elementAt(i);
			if (block.id == id) {
				SceneManager.activeSprites.removeElement(block);
				block = null;
				return;
			}
		}
	}
	
	/**
	 * Mode 1 selects sub-state 3 and mode 2 selects sub-state 7. Other modes change nothing.
	 */
	public static void setStatusText(int mode, String text) {
		try {
			switch (mode) {
				case 1:
					SpaceGameCanvas.subState = 3;
					SpaceGameCanvas.dialogText = text;
					break;
				case 2:
					SpaceGameCanvas.subState = 7;
					SpaceGameCanvas.dialogText = text;
					break;
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Lists the indices of rows whose first column is 1 and starts the cursor at the middle entry.
	 * For example, five rows give slot 2, and zero rows give (0 - 1) / 2 = 0.
	 */
	public static void collectSelectableRows() {
		int count = 0;

		SpaceGameCanvas.subState = 6;
		for (int i = 0; i < SceneManager.tableData.length; i++) {
			if (SceneManager.tableData[i][0] == 1) {
				SpaceGameCanvas.inventory[count++] = (byte)i;
			}
		}
		SpaceGameCanvas.inventoryCount = (byte)count;
		SpaceGameCanvas.selectedSlot = (byte)((SpaceGameCanvas.inventoryCount - 1) / 2);
	}

	/**
	 * A type-3 main sprite in state 2, 3, 4 or 5 has its raw position remembered in savedX and
	 * savedY before it is moved to the message position (0, 170) in state 1.
	 */
	public static void showMessage(String text) {
		SpaceGameCanvas.subState = 1;
		SpaceGameCanvas.dialogText = text;
		if (SceneManager.mainSprite.type == 3) {
			if (SceneManager.mainSprite.state == 2 || SceneManager.mainSprite.state == 3 || SceneManager.mainSprite.state == 5 || SceneManager.mainSprite.state == 4) {
				SceneManager.savedX = SceneManager.mainSprite.posX;
				SceneManager.savedY = SceneManager.mainSprite.posY;
			}
		}
		SceneManager.mainSprite.setState(1);
		SceneManager.mainSprite.setPosition(0, 170);
	}
	
	/**
	 * Mode 1 shows the notice only while loadStage is 0. Modes 2 and 4 use sub-state 2, mode 3
	 * uses sub-state 4, and other modes are ignored.
	 */
	public static void setNotice(int mode, String text) {
		switch (mode) {
			case 1:
				if (SceneManager.loadStage == 0) {
					SpaceGameCanvas.subState = 2;
					SpaceGameCanvas.dialogText = text;
				}
				break;
			case 2:
			case 4:
				SpaceGameCanvas.subState = 2;
				SpaceGameCanvas.dialogText = text;
				break;
			case 3:
				SpaceGameCanvas.subState = 4;
				SpaceGameCanvas.dialogText = text;
				break;
		}
	}
	
	/**
	 * Performs one loading step per call, so startup is spread over frames. After shapes, tiles
	 * and map data, images, and sprites, the stage reaches 100 and then -1. An exception leaves
	 * loadStage unchanged, so the same step runs again on the next call.
	 */
	public static void loadStageData() {
		try {
			if (SceneManager.loadStage < 30) {
				// a.bin holds an unsigned short count followed by that many shape records.
				DataInputStream dataInputStream = new DataInputStream("/res/a.bin".getClass().getResourceAsStream("/res/a.bin"));
				int count = dataInputStream.readUnsignedShort();
				SceneManager.shapeTables = new ShapeTable[count];
				for (int i = 0; i < count; i++) {
					SceneManager.shapeTables[i] = new ShapeTable();
					SceneManager.shapeTables[i].load(dataInputStream);
					SceneManager.shapeTables[i].convertVersion();
				}
				dataInputStream.close();
				dataInputStream = null;
				SceneManager.loadStage = 30;
			} else if (SceneManager.loadStage < 40) {
				// s.bin holds a short row count, each row as a short length and that many shorts,
				// then a byte-counted list of byte-length map records. Lengths are read as signed
				// bytes.
				DataInputStream dataInputStream = new DataInputStream("/res/s.bin".getClass().getResourceAsStream("/res/s.bin"));
				short rows = dataInputStream.readShort();
				SpaceGameCanvas.tileTable = new short[rows][];
				int index = 0;
				for (int i = 0; i < rows; i++) {
					short cols = dataInputStream.readShort();
					SpaceGameCanvas.tileTable[i] = new short[cols];
					for (int j = 0; j < cols; j++) {
						SpaceGameCanvas.tileTable[i][j] = dataInputStream.readShort();
					}
				}
				byte dataCount = dataInputStream.readByte();
				SpaceGameCanvas.mapData = new byte[dataCount][];
				for (int i = 0; i < dataCount; i++) {
					byte dataLen = dataInputStream.readByte();
					SpaceGameCanvas.mapData[i] = new byte[dataLen];
					dataInputStream.readFully(SpaceGameCanvas.mapData[i], 0, dataLen);
				}
				dataInputStream.close();
				dataInputStream = null;
				SceneManager.loadStage = 40;
			} else if (SceneManager.loadStage < 50) {
				loadImage((byte)6, "/res/misc.png");
				loadImage((byte)8, "/res/head.png");
				loadImage((byte)9, "/res/item.png");
				loadImage((byte)11, "/res/art.png");
				SceneManager.loadStage = 50;
			} else if (SceneManager.loadStage < 80) {
				SceneManager.mainSprite = new Block(3);
				SceneManager.mainSprite.setState(2);
				SceneManager.mainSprite.setPosition(88, 104);
				SceneManager.extraSprite = new Block(4);
				SceneManager.loadStage = 80;
			} else if (SceneManager.loadStage < 100) {
				SceneManager.loadStage = 100;
			} else if (SceneManager.loadStage == 100) {
				SceneManager.loadStage = -1;
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * loadImage skips slots that are already filled, so returning here keeps images already
	 * loaded.
	 */
	public static void loadTitleScene() {
		SpaceGameCanvas.screenState = 3;
		loadImage((byte)0, "/res/bg.png");
		loadImage((byte)1, "/res/bg2.png");
		loadImage((byte)15, "/res/title1.png");
		loadImage((byte)16, "/res/title2.png");
		loadImage((byte)17, "/res/title3.png");
		clearKeys();
		System.gc();
	}
	
	/**
	 * Resets the scroll, dialog text and transition, and loads the menu images into slots not
	 * already filled.
	 */
	public static void loadMenuScene() {
		try {
			SpaceGameCanvas.screenState = 4;
			SpaceGameCanvas.scrollX = 0;
			SpaceGameCanvas.scrollY = 0;
			SpaceGameCanvas.dialogText = "";
			SceneManager.transitionState = 0;
			SceneManager.waitCounter = 0;
			SceneManager.sprites.removeAllElements();
			loadImage((byte)0, "/res/bg.png");
			loadImage((byte)1, "/res/bg2.png");
			loadImage((byte)15, "/res/title1.png");
			loadImage((byte)3, "/res/ship.png");
			loadImage((byte)4, "/res/font.png");
			loadImage((byte)18, "/res/select.png");
			clearKeys();
		} catch (Exception e) {
			
		}
	}

	/**
	 * When the value at slotA is 0, the panel state follows whether slotB holds 1; otherwise it
	 * follows slotC. Each slot index is cast through byte before being stored.
	 */
	public static void enterShipSelect(int slotA, int slotB, int slotC) {
		try {
			SpaceGameCanvas.screenState = 11;
			SceneManager.sprites.removeAllElements();
			SceneManager.shipSlots[0] = (short)(byte)slotA;
			SceneManager.shipSlots[1] = (short)(byte)slotB;
			SceneManager.shipSlots[2] = (short)(byte)slotC;
			byte slotAValue = ScriptEngine.memory[slotA];
			byte slotBValue = ScriptEngine.memory[SceneManager.shipSlots[0]];
			Block panelSprite = new Block(6);
			if (slotBValue == 0) {
				if (ScriptEngine.memory[SceneManager.shipSlots[1]] == 1) {
					panelSprite.setState(1);
				} else {
					panelSprite.setState(0);
				}
			} else {
				if (ScriptEngine.memory[SceneManager.shipSlots[2]] == 1) {
					panelSprite.setState(1);
				} else {
					panelSprite.setState(0);
				}
			}
			panelSprite.setPosition(110, 110);
			SceneManager.sprites.addElement(panelSprite);
			panelSprite = null;
			// Redirects graphics to screenBuffer, so this drawing and all later helper drawing go
			// into the buffer rather than the screen.
			SceneManager.graphics = SceneManager.screenBuffer.getGraphics();
			loadImage((byte)14, "/res/rtscene.png");
			drawImageClipped((byte)14, 0, 0, 0, 0, getImageWidth((byte)14), getImageHeight((byte)14));
			clearImage((byte)14);
			System.gc();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Shows one type-2 block centred at (88, 104) on screen 7, whose frames only update the
	 * sprites.
	 */
	public static void enterExplodeScene() {
		try {
			SpaceGameCanvas.screenState = 7;
			loadImage((byte)5, "/res/explode.png");
			Block explodeSprite = new Block(2);
			explodeSprite.setState(0);
			explodeSprite.setPosition(88, 104);
			SceneManager.sprites.addElement(explodeSprite);
			explodeSprite = null;
			clearKeys();
		} catch (Exception e) {
			
		}
	}

	/**
	 * Rebuilds the level backdrop in screenBuffer: the tiled background, the tile grid (mode 1
	 * only for level 7), then objects from map record (level - 1) * 2 for a loaded game or that
	 * plus 1 for a new one. For example, a new game on level 3 uses record 5. Each record entry is
	 * five bytes: type, state, gridY, gridX and offset mode.
	 */
	public static void loadLevel(int levelIndex, boolean isLoadGame) {
		int tileData = 0;
		Block block = null;
		try {
			SpaceGameCanvas.scrollX = 0;
			SpaceGameCanvas.scrollY = 0;
			clearImage((byte)3);
			SceneManager.sprites.removeAllElements();
			System.gc();
			SpaceGameCanvas.screenState = 5;
			SceneManager.graphics = SceneManager.screenBuffer.getGraphics();
			loadImage((byte)0, "/res/bg.png");
			// tileData first holds the background width used for tiling, then the map record
			// index.
			tileData = getImageWidth((byte)0);
			int height = getImageHeight((byte)0);
			for (int x = 0; x < 176; x += tileData) {
				drawImageClipped((byte)0, x, 0, 0, 0, tileData, height);
			}
			clearImage((byte)0);
			loadImage((byte)7, "/res/scene.png");
			if (levelIndex != 7) {
				SpaceGameCanvas.drawTileGrid(SceneManager.graphics, SpaceGameCanvas.scrollX, SpaceGameCanvas.scrollY, 0);
			} else {
				SpaceGameCanvas.drawTileGrid(SceneManager.graphics, SpaceGameCanvas.scrollX, SpaceGameCanvas.scrollY, 1);
			}
			clearImage((byte)7);
			System.gc();
			loadImage((byte)10, "/res/goods.png");
			loadImage((byte)19, "/res/roomname.png");
			if (isLoadGame) {
				tileData = (levelIndex - 1) * 2;
			} else {
				tileData = (levelIndex - 1) * 2 + 1;
			}
			Block rectSprite = new Block(5);
			for (int i = 0; i < SpaceGameCanvas.mapData[tileData].length; i += 5) {
				// Type-5 entries are painted once into the buffer through one shared block that is
				// not kept. Types 6 and 4 become live sprites.
				if (SpaceGameCanvas.mapData[tileData][i] == 5) {
					block = rectSprite;
				} else if (SpaceGameCanvas.mapData[tileData][i] == 6) {
					block = new Block(6);
					SceneManager.sprites.addElement(block);
				} else if (SpaceGameCanvas.mapData[tileData][i] == 4) {
					block = new Block(4);
					SceneManager.sprites.addElement(block);
				}
				block.setState(SpaceGameCanvas.mapData[tileData][i+1]);
				int gridY = SpaceGameCanvas.mapData[tileData][i+2];
				int gridX = SpaceGameCanvas.mapData[tileData][i+3];
				int y = gridY * 22 - 11;
				int x = gridX * 22 - 11;
				switch (SpaceGameCanvas.mapData[tileData][i+4]) {
					case 1:
						x += 11;
						break;
					case 2:
						x += 11;
						y -= 11;
				}
				block.setPosition(x, y);
				if (SpaceGameCanvas.mapData[tileData][i] == 5) {
					block.draw();
				}
			}
			clearImage((byte)10);
			System.gc();
			// A type-3 block at (0, 0) is appended last, after the map's sprites.
			rectSprite = new Block(3);
			rectSprite.setState(0);
			rectSprite.setPosition(0, 0);
			SceneManager.sprites.addElement(rectSprite);
			block = null;
			rectSprite = null;
			System.gc();
			clearKeys();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Uses addSprite's grid-to-pixel rule. The first sprite matching type, state and position gets
	 * flags[2] cleared and its state changed; no match changes nothing.
	 */
	public static void setSpriteState(int type, int state, int gridY, int gridX, int offsetMode, int newState) {
		Block block = null;
		int pendingX = gridX * 22 - 11;
		int pendingY = gridY * 22 - 11;
		switch (offsetMode) {
			case 1:
				pendingX += 11;
				break;
			case 2:
				pendingX += 11;
				pendingY -= 11;
		}
		for (int i = 0; i < SceneManager.sprites.size(); i++) {
			block = (Block)SceneManager.sprites.elementAt(i);
			if (block.type == type && block.state == state && block.posX == (pendingX<<8) && block.posY == (pendingY<<8)) {
				block.flags[2] = false;
				block.setState(newState);
				SceneManager.sprites.setElementAt(block, i);
				block = null;
				return;
			}
		}
	}
	
	/**
	 * Sets the ship move start from the group in memory[slotA] and the target from memory[slotB].
	 * Groups 1 to 3 sit at y 62 and x 73, 93 or 109; groups 4 to 6 sit at y 102 with the same x
	 * values; group 7 sits at (109, 82). Each x is then shifted by that group's type-1 sprite
	 * offset from 88. For example, group 2 with its sprite at x 60 gives 93 - 28 = 65.
	 */
	public static void setPlacement(int slotA, int slotB) {
		byte groupA = 0;
		byte groupB = 0;
		SpaceGameCanvas.subState = 8;
		SceneManager.loadStage = 0;
		SpaceGameCanvas.moveStage = 0;
		int lane1 = 62;
		int lane2 = 82;
		int lane3 = 102;
		int slot1 = 73;
		int slot2 = 93;
		int slot3 = 109;
		groupA = ScriptEngine.memory[slotA];
		groupB = ScriptEngine.memory[slotB];
		Block block = null;
		switch (groupA) {
			case 1:
				SpaceGameCanvas.animX = (short)slot1;
				SpaceGameCanvas.animY = (short)lane1;
				break;
			case 2:
				SpaceGameCanvas.animX = (short)slot2;
				SpaceGameCanvas.animY = (short)lane1;
				break;
			case 3:
				SpaceGameCanvas.animX = (short)slot3;
				SpaceGameCanvas.animY = (short)lane1;
				break;
			case 4:
				SpaceGameCanvas.animX = (short)slot1;
				SpaceGameCanvas.animY = (short)lane3;
				break;
			case 5:
				SpaceGameCanvas.animX = (short)slot2;
				SpaceGameCanvas.animY = (short)lane3;
				break;
			case 6:
				SpaceGameCanvas.animX = (short)slot3;
				SpaceGameCanvas.animY = (short)lane3;
				break;
			case 7:
				SpaceGameCanvas.animX = (short)slot3;
				SpaceGameCanvas.animY = (short)lane2;
				break;
		}
		for (int i = 0; i < SceneManager.sprites.size(); i++) {
			block = (Block)SceneManager.sprites.elementAt(i);
			if (block.type == 1) {
				if (block.state == groupA) {
					int offset = (block.posX>>8) - 88;
					SpaceGameCanvas.animX = (short)(SpaceGameCanvas.animX + offset);
					break;
				}
			}
		}
		switch (groupB) {
			case 1:
				SpaceGameCanvas.targetX = (short)slot1;
				SpaceGameCanvas.targetY = (short)lane1;
				break;
			case 2:
				SpaceGameCanvas.targetX = (short)slot2;
				SpaceGameCanvas.targetY = (short)lane1;
				break;
			case 3:
				SpaceGameCanvas.targetX = (short)slot3;
				SpaceGameCanvas.targetY = (short)lane1;
				break;
			case 4:
				SpaceGameCanvas.targetX = (short)slot1;
				SpaceGameCanvas.targetY = (short)lane3;
				break;
			case 5:
				SpaceGameCanvas.targetX = (short)slot2;
				SpaceGameCanvas.targetY = (short)lane3;
				break;
			case 6:
				SpaceGameCanvas.targetX = (short)slot3;
				SpaceGameCanvas.targetY = (short)lane3;
				break;
			case 7:
				SpaceGameCanvas.targetX = (short)slot3;
				SpaceGameCanvas.targetY = (short)lane2;
				break;
		}
		for (int i = 0; i < SceneManager.sprites.size(); i++) {
			block = (Block)SceneManager.sprites.elementAt(i);
			if (block.type == 1) {
				if (block.state == groupB) {
					int offset = (block.posX>>8) - 88;
					SpaceGameCanvas.targetX = (short)(SpaceGameCanvas.targetX + offset);
					break;
				}
			}
		}
	}
	
	/**
	 * Moves one pixel per axis per call while moveStage is below 4. loadStage is reused as a bit
	 * mask, with 1 set when x arrives and 2 set when y arrives, so it reads 3 once both axes are
	 * done. setPlacement clears it first.
	 */
	public static void stepShipMovement() {
		if (SpaceGameCanvas.moveStage < 4) {
			if (SpaceGameCanvas.animX < SpaceGameCanvas.targetX) {
				SpaceGameCanvas.animX++;
				if (SpaceGameCanvas.animX >= SpaceGameCanvas.targetX) {
					SpaceGameCanvas.animX = SpaceGameCanvas.targetX;
					SceneManager.loadStage |= 1;
				}
			} else if (SpaceGameCanvas.animX > SpaceGameCanvas.targetX) {
				SpaceGameCanvas.animX--;
				if (SpaceGameCanvas.animX <= SpaceGameCanvas.targetX) {
					SpaceGameCanvas.animX = SpaceGameCanvas.targetX;
					SceneManager.loadStage |= 1;
				}
			} else if (SpaceGameCanvas.animX == SpaceGameCanvas.targetX) {
				SceneManager.loadStage |= 1;
			}
			if (SpaceGameCanvas.animY < SpaceGameCanvas.targetY) {
				SpaceGameCanvas.animY++;
				if (SpaceGameCanvas.animY >= SpaceGameCanvas.targetY) {
					SpaceGameCanvas.animY = SpaceGameCanvas.targetY;
					SceneManager.loadStage |= 2;
				}
			} else if (SpaceGameCanvas.animY > SpaceGameCanvas.targetY) {
				SpaceGameCanvas.animY--;
				if (SpaceGameCanvas.animY <= SpaceGameCanvas.targetY) {
					SpaceGameCanvas.animY = SpaceGameCanvas.targetY;
					SceneManager.loadStage |= 2;
				}
			} else if (SpaceGameCanvas.animY == SpaceGameCanvas.targetY) {
				SceneManager.loadStage |= 2;
			}
		}
	}
	
	/**
	 * A newState of -1 removes the first matching sprite; any other value changes that sprite's
	 * state.
	 */
	public static void removeSpriteAt(int type, int state, int gridY, int gridX, int offsetMode, int newState) {
		Block block = null;
		int pendingX = gridX * 22 - 11;
		int pendingY = gridY * 22 - 11;
		switch (offsetMode) {
			case 1:
				pendingX += 11;
				break;
			case 2:
				pendingX += 11;
				pendingY -= 11;
		}
		for (int i = 0; i < SceneManager.sprites.size(); i++) {
			block = (Block)SceneManager.sprites.elementAt(i);
			if (block.type == type && block.state == state && block.posX == (pendingX<<8) && block.posY == (pendingY<<8)) {
				if (newState == -1) {
					SceneManager.sprites.removeElement(block);
					break;
				} else {
					block.setState(newState);
					SceneManager.sprites.setElementAt(block, i);
					block = null;
					return;
				}
			}
		}
	}
	
	/**
	 * Sub-state becomes scene - 1. The mini-scene backdrop is painted into the buffer and freed,
	 * and the tile image in slot 13 stays loaded for drawing.
	 */
	public static void enterMiniScene(int scene) {
		try {
			SpaceGameCanvas.screenState = 8;
			SpaceGameCanvas.subState = (byte)(scene - 1);
			SceneManager.sprites.removeAllElements();
			SceneManager.loadStage = 0;
			System.gc();
			loadImage((byte)12, "/res/miniscene.png");
			SceneManager.graphics = SceneManager.screenBuffer.getGraphics();
			drawImageClipped((byte)12, 0, 0, 0, 0, getImageWidth((byte)12), getImageHeight((byte)12));
			clearImage((byte)12);
			System.gc();
			loadImage((byte)13, "/res/minitile.png");
			loadMiniTiles(scene);
		} catch (Exception e) {

		}
	}

	/**
	 * Skips the tile table and the map records that loadStageData read from s.bin to reach a third
	 * byte-record list, stored in levelData. Scenes 1 and 2 give 6 moves and scenes 3 and 4 give
	 * 7.
	 */
	public static void loadMiniTiles(int scene) {
		try {
			switch (scene) {
				case 1:
				case 2:
					// Values 1 and 2 give 6 moves, and values 3 and 4 give 7. Other
					// values leave movesLeft unchanged.
					SceneManager.movesLeft = 6;
					break;
				case 3:
				case 4:
					SceneManager.movesLeft = 7;
					break;
			}
			DataInputStream dataInputStream = new DataInputStream("/res/s.bin".getClass().getResourceAsStream("/res/s.bin"));
			short rows = dataInputStream.readShort();
			for (int i = 0; i < rows; i++) {
				short cols = dataInputStream.readShort();
				dataInputStream.skipBytes(cols*2);
			}
			byte groupCount = dataInputStream.readByte();
			for (int i = 0; i < groupCount; i++) {
				byte groupLen = dataInputStream.readByte();
				dataInputStream.skipBytes(groupLen);
			}
			byte dataCount = dataInputStream.readByte();
			SpaceGameCanvas.levelData = new byte[dataCount][];
			for (int i = 0; i < dataCount; i++) {
				byte dataLen = dataInputStream.readByte();
				SpaceGameCanvas.levelData[i] = new byte[dataLen];
				dataInputStream.readFully(SpaceGameCanvas.levelData[i], 0, dataLen);
			}
			dataInputStream.close();
			dataInputStream = null;
			System.gc();
		} catch (Exception e) {

		}
	}
	
	/**
	 * param[0] is first taken as the sub-state, then zeroed so that buildShipSprites does not swap
	 * positions. Entries 1 to 7 are script memory indices.
	 */
	public static void enterResultScene(short[] param) {
		SpaceGameCanvas.screenState = 9;
		SpaceGameCanvas.subState = (byte)param[0];
		SceneManager.loadStage = 0;
		SceneManager.sprites.removeAllElements();
		SceneManager.graphics = SceneManager.screenBuffer.getGraphics();
		loadImage((byte)14, "/res/rtscene.png");
		drawImageClipped((byte)14, 0, 0, 0, 0, getImageWidth((byte)14), getImageHeight((byte)14));
		clearImage((byte)14);
		SceneManager.selectedPart = 4;
		param[0] = 0;
		buildShipSprites(param);
		System.gc();
	}

	/**
	 * Paints the tiled background into the buffer on screen 10, then places the ships. ships[0] ==
	 * 1 selects the swapped layout.
	 */
	public static void enterSceneWithShips(short[] ships) {
		SpaceGameCanvas.scrollX = 0;
		SpaceGameCanvas.scrollY = 0;
		SceneManager.sprites.removeAllElements();
		SpaceGameCanvas.screenState = 10;
		SceneManager.graphics = SceneManager.screenBuffer.getGraphics();
		loadImage((byte)0, "/res/bg.png");
		int bgWidth = getImageWidth((byte)0);
		int bgHeight = getImageHeight((byte)0);
		for (int x = 0; x < 176; x += bgWidth) {
			drawImageClipped((byte)0, x, 0, 0, 0, bgWidth, bgHeight);
		}
		clearImage((byte)0);
		buildShipSprites(ships);
		System.gc();
	}

	/**
	 * params[1..7] name memory cells whose values are group ids. One type-1 sprite per group 1 to
	 * 7 starts at (88, 82) and shifts for each slot holding that group, and the shifts add up. For
	 * example, group 2 in slot 0 ends at x 60. Group 7 is never shifted.
	 */
	public static void buildShipSprites(short[] params) {
		int half = 0;
		Block shipSprite = null;
		loadImage((byte)3, "/res/ship.png");
		int paramIndex = 0;
		for (int j = 0; j < SceneManager.shipTypes.length; j++) {
			byte paramValue = (byte)params[j + 1];
			SceneManager.shipTypes[j] = ScriptEngine.memory[paramValue];
			SceneManager.shipSlots[j] = paramValue;
		}
		for (int groupID = 1; groupID <= 7; groupID++) {
			int baseX = 88;
			int baseY = 82;
			shipSprite = new Block(1);
			shipSprite.setState(groupID);
			if (groupID == 7 && params[0] == 1) {
				shipSprite.setState(8);
			}
			for (int instanceIndex = 0; instanceIndex < SceneManager.shipTypes.length; instanceIndex++) {
				if (groupID == SceneManager.shipTypes[instanceIndex]) {
					if (groupID != 1 && groupID != 4) {
						if (groupID == 2 || groupID == 5) {
							if (instanceIndex == 0 || instanceIndex == 3) {
								baseX -= 28;
							} else if (instanceIndex == 2 || instanceIndex == 5) {
								baseX += 16;
							} else if (instanceIndex == 1) {
								if (SceneManager.shipTypes[0] == 3) {
									baseX -= 12;
								}
							} else if (instanceIndex == 4 && SceneManager.shipTypes[3] == 6) {
								baseX -= 12;
							}
						} else if (groupID == 3 || groupID == 6) {
							if (instanceIndex == 0 || instanceIndex == 3) {
								baseX -= 44;
							} else if (instanceIndex == 1) {
								if (SceneManager.shipTypes[0] == 1) {
									baseX -= 16;
								} else {
									baseX -= 27;
								}
							} else if (instanceIndex == 4) {
								if (SceneManager.shipTypes[3] == 4) {
									baseX -= 16;
								} else {
									baseX -= 27;
								}
							}
						}
					} else if (instanceIndex == 1 || instanceIndex == 4) {
						baseX += 16;
					} else if (instanceIndex == 2 || instanceIndex == 5) {
						baseX += 32;
					}
				}
			}
			shipSprite.setPosition(baseX, baseY);
			SceneManager.sprites.addElement(shipSprite);
			shipSprite = null;
		}
		// With params[0] == 1 the first half of the sprites trades positions with the second half.
		// For seven sprites half is 3, so pairs 0-3, 1-4 and 2-5 swap and the last one stays.
		if (params[0] == 1) {
			half = SceneManager.sprites.size() / 2;
			for (int j = 0; j < half; j++) {
				Block shipA = (Block)SceneManager.sprites.elementAt(j);
				Block shipB = (Block)SceneManager.sprites.elementAt(j + half);
				int tempX = shipA.posX;
				int tempY = shipA.posY;
				shipA.posX = shipB.posX;
				shipA.posY = shipB.posY;
				shipB.posX = tempX;
				shipB.posY = tempY;
				SceneManager.sprites.setElementAt(shipA, j);
				SceneManager.sprites.setElementAt(shipB, j + half);
			}
		}
	}
	
	/**
	 * resetGame empties the stack, and loadMenuScene already sets screen 4.
	 */
	public static void resetToMenu() {
		resetGame();
		loadMenuScene();
		SpaceGameCanvas.screenState = 4;
	}

	/**
	 * Prints the tag, then the index of every loaded script and every filled image slot.
	 */
	public static void dumpDebugInfo(String tag) {
		System.out.println(tag);

		for (int i = 0; i < ScriptEngine.scripts.length; i++)
		{
				if (ScriptEngine.scripts[i] != null)
				{
					System.out.println("        ScriptID: " + i);
				}
		}
		System.out.println("");

		for (int i = 0; i < SceneManager.images.length; i++)
		{
				if (SceneManager.images[i] != null)
				{
					System.out.println("        Image: " + i);
				}
		}
	}
	
	/**
	 * Compares level record 2 * subState with the record after it, over the left record's length.
	 * In columns where col % 6 is 1 to 4, a negative right value counts as its absolute value;
	 * columns 0 and 5 must match exactly. For example, left 3 and right -3 match at column 2 but
	 * not at column 0.
	 */
	public static boolean isPatternMatch() {
		int left = SpaceGameCanvas.subState*2;
		int right = left+1;
		for (int col = 0; col < SpaceGameCanvas.levelData[left].length; col++) {
			int leftVal = SpaceGameCanvas.levelData[left][col];
			int rightVal = SpaceGameCanvas.levelData[right][col];
			if (col % 6 > 0 && col % 6 < 5 && rightVal < 0) {
				rightVal = -rightVal;
			}
			if (leftVal != rightVal) {
				return false;
			}
		}
		return true;
	}
}
