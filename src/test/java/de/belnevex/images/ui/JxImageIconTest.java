/*
 * Tests JxImageIcon by building icons from classpath PNGs or from solid-filled images, running one
 * transform, and reading pixels back through a helper that redraws the icon into an ARGB buffer.
 * Each source has a single fill colour, so one pixel read shows which layer is visible at that
 * spot (base, badge or symbol), and alpha 0 marks space left empty by a shift. The demo test opens
 * a real window and disposes of it in a finally block.
 */
package de.belnevex.images.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

class JxImageIconTest {

	/**
	 * Resolved relative to MeisGraphic's package, so the PNG must lie under
	 * de/belnevex/images/ui/image/icons/navigation on the test classpath.
	 */
	private static final URL BASE_URL = MeisGraphic.class.getResource("image/icons/navigation/reset_freeze_cell.png");

	// Farben der Platzhalter-Bilder
	private static final int BASE = 0xFF6495ED; // reset_freeze_cell.png
	/**
	 * Compared as full ARGB values, so the FF alpha byte is part of the match and a
	 * half-transparent pixel of the same colour would fail.
	 */
	private static final int ADD = 0xFF00A000; // navi_add.png
	private static final int YELLOW = 0xFFFFFF00; // serverstatus_yellow.png
	private static final int FLOPPY = 0xFF000080; // floppydisk.png
	private static final int FROM_EXTERN = 0xFFFF69B4; // arrow_from_extern.png
	/**
	 * RED and BLUE fill images built inside the tests and belong to no resource file.
	 */
	private static final int RED = 0xFFFF0000;
	private static final int BLUE = 0xFF0000FF;

	/**
	 * Every pixel gets the same colour, so any later read identifies this layer exactly.
	 */
	private static JxImageIcon filled(int width, int height, int argb) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, argb);
			}
		}
		return new JxImageIcon(image);
	}

	/** Das (flachgerechnete) Bild des Icons als ARGB-Puffer, zum Auslesen der Pixel. */
	private static BufferedImage pixels(ImageIcon icon) {
		// Drawing into a fresh TYPE_INT_ARGB buffer works for any Image type the icon holds, and
		// pixels the icon leaves undrawn stay 0, which the tests read as alpha 0 via >>> 24.
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		image.getGraphics().drawImage(icon.getImage(), 0, 0, null);
		return image;
	}

	/**
	 * Redraws the whole icon on every call; the icons here are at most 20x20.
	 */
	private static int pixel(ImageIcon icon, int x, int y) {
		return pixels(icon).getRGB(x, y);
	}

	private static void assertGrey(JxImageIcon icon) {
		BufferedImage image = pixels(icon);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				int p = image.getRGB(x, y);
				// Grey means red equals green and blue equals green; alpha is not checked, so
				// fully transparent pixels (all 0) also pass.
				assertEquals((p >> 16) & 0xff, (p >> 8) & 0xff, "pixel " + x + "," + y);
				assertEquals((p >> 8) & 0xff, p & 0xff, "pixel " + x + "," + y);
			}
		}
	}

	@Test
	void mainOpensDemoWindowWithFourMenus() {
		// The frame is found by title and visibility among all open frames; if several match, the
		// last one wins.
		JxImageIcon.main(new String[0]);
		JFrame frame = null;
		for (Frame f : Frame.getFrames()) {
			if ("Bildertest...".equals(f.getTitle()) && f.isVisible()) {
				frame = (JFrame) f;
			}
		}
		assertNotNull(frame);
		try {
			JMenuBar bar = frame.getJMenuBar();
			assertEquals(4, bar.getMenuCount());
			for (int i = 0; i < 4; i++) {
				JMenu menu = bar.getMenu(i);
				assertEquals("Icon-Demo " + (i + 1), menu.getText());
				assertEquals(24, menu.getItemCount());
				for (int j = 0; j < menu.getItemCount(); j++) {
					// The item text serves as the failure message, so a missing icon names its
					// menu entry.
					assertNotNull(menu.getItem(j).getIcon(), menu.getItem(j).getText());
				}
			}
			assertEquals("Arrow To Extern Big (nicht verschoben)", bar.getMenu(3).getItem(23).getText());
		} finally {
			// Disposal in finally keeps the window from staying open when an assertion fails.
			frame.dispose();
		}
	}

	@Test
	void loadsFromUrlBytesImageAndIcon() throws Exception {
		JxImageIcon fromUrl = new JxImageIcon(BASE_URL);
		assertTrue(fromUrl.getPath().endsWith("image/icons/navigation/reset_freeze_cell.png"));
		byte[] bytes;
		try (InputStream in = BASE_URL.openStream()) {
			bytes = in.readAllBytes();
		}
		// Four construction paths must give the same 16x16 image, checked at two opposite corners.
		JxImageIcon[] icons = { fromUrl, new JxImageIcon(bytes), new JxImageIcon(ImageIO.read(BASE_URL)), new JxImageIcon(new ImageIcon(BASE_URL)) };
		for (JxImageIcon icon : icons) {
			assertEquals(16, icon.getIconWidth());
			assertEquals(16, icon.getIconHeight());
			assertEquals(BASE, pixel(icon, 0, 0));
			assertEquals(BASE, pixel(icon, 15, 15));
		}
	}

	@Test
	void brighterAndDarkerChangeChannelsAndKeepAlpha() {
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, 0xFF64C832); // 100, 200, 50
		image.setRGB(1, 0, 0x80646464);
		JxImageIcon icon = new JxImageIcon(image);

		// heller: 255 - (255 - c) * 90 / 100
		BufferedImage brighter = pixels(icon.brighter());
		// Expected values follow truncating integer division: red (255-100)*90/100 = 139 (not
		// 140), 255-139 = 116 = 0x74; green 55*90/100 = 49 gives 206; blue 205*90/100 = 184 gives
		// 71.
		assertEquals(0xFF74CE47, brighter.getRGB(0, 0)); // 116, 206, 71
		assertEquals(0x80, brighter.getRGB(1, 0) >>> 24);
		// dunkler: 255 - (255 - c) * 110 / 100, unten bei 0 abgeschnitten
		BufferedImage darker = pixels(icon.darker());
		// Red 155*110/100 = 170 gives 85, green 60 gives 195, blue 225 gives 30; for 0x10,
		// 239*110/100 = 262 would give -7, which is clipped to 0.
		assertEquals(0xFF55C31E, darker.getRGB(0, 0)); // 85, 195, 30
		assertEquals(0x80, darker.getRGB(1, 0) >>> 24);
		assertEquals(0xFF000000, pixel(filled(1, 1, 0xFF101010).darker(), 0, 0));
		// mehr als 100 Prozent wird auf 100 begrenzt: weiss
		assertEquals(0xFFFFFFFF, pixel(icon.brighter(150), 0, 0));
	}

	@Test
	void greyVariantsAreGrey() {
		JxImageIcon icon = new JxImageIcon(BASE_URL);
		JxImageIcon brighterGray = icon.brighterGray();
		JxImageIcon darkerGray = icon.darkerGray();
		assertGrey(brighterGray);
		assertGrey(darkerGray);
		assertGrey(icon.getIconDisabled());
		// The blue channel stands for the grey level, since all three channels are equal.
		assertTrue((pixel(brighterGray, 0, 0) & 0xff) > (pixel(darkerGray, 0, 0) & 0xff));
	}

	@Test
	void badgeIsShiftedOverShiftedBase() {
		JxImageIcon icon = new JxImageIcon(BASE_URL).getIconAdd();
		assertEquals(16, icon.getIconWidth());
		assertEquals(BASE, pixel(icon, 0, 0));
		assertEquals(BASE, pixel(icon, 5, 15)); // links vom Zeichen
		assertEquals(BASE, pixel(icon, 12, 2)); // ueber dem Zeichen
		// The 16-wide base moved three columns left leaves columns 13..15 empty, so alpha is 0
		// where the badge does not reach.
		assertEquals(0, pixel(icon, 13, 0) >>> 24); // Basis um 3 nach links verschoben
		assertEquals(ADD, pixel(icon, 6, 3)); // Zeichen um 6 nach rechts, 3 nach unten
		assertEquals(ADD, pixel(icon, 15, 15));

		JxImageIcon disabled = new JxImageIcon(BASE_URL).getIconAddDisabled();
		assertGrey(disabled);
		// The disabled variant is grey, yet badge and base must still differ in shade.
		assertNotEquals(pixel(disabled, 0, 0), pixel(disabled, 6, 3));
	}

	@Test
	void yellowPointBadgeShowsScaledSymbol() {
		JxImageIcon icon = new JxImageIcon(BASE_URL).getIconSave();
		assertEquals(BASE, pixel(icon, 0, 0));
		assertEquals(0, pixel(icon, 14, 0) >>> 24);
		assertEquals(YELLOW, pixel(icon, 6, 3));
		assertEquals(YELLOW, pixel(icon, 15, 4));
		assertEquals(YELLOW, pixel(icon, 7, 15));
		// 11x11 Symbol rechts unten, 3 nach links oben, dann 6 nach rechts und 3 nach unten
		assertEquals(FLOPPY, pixel(icon, 8, 5));
		// The 11x11 symbol starts at 16-11 = 5, moves by -3 then +6 in x and by -3 then +3 in y,
		// so it spans x 8..15 and y 5..15 after clipping.
		assertEquals(FLOPPY, pixel(icon, 15, 15));

		// Only greyness is checked for this variant.
		assertGrey(new JxImageIcon(BASE_URL).getIconArrowLeftDisabled());
	}

	@Test
	void externArrowIsLaidOverUnshiftedBase() {
		// A 20x20 base shows that the arrow overlay scales with the icon and that the base is not
		// shifted: its colour stays at the top and left edges.
		JxImageIcon icon = filled(20, 20, RED).getIconArrowFromExtern();
		assertEquals(20, icon.getIconWidth());
		assertEquals(RED, pixel(icon, 0, 0));
		assertEquals(RED, pixel(icon, 19, 3));
		assertEquals(RED, pixel(icon, 3, 19));
		assertEquals(FROM_EXTERN, pixel(icon, 4, 4));
		assertEquals(FROM_EXTERN, pixel(icon, 19, 19));
	}

	@Test
	void combiningPlacesAddedPictureAndKeepsOriginal() {
		JxImageIcon icon = new JxImageIcon(BASE_URL);
		JxImageIcon red = filled(8, 8, RED);

		JxImageIcon added = icon.getAddImage(red.getImage());
		assertEquals(0, pixel(added, 13, 0) >>> 24);
		// The 8x8 picture at 8..15 moved by 6/3 covers x 14..21, y 11..18, clipped to x 14..15, y
		// 11..15; (14,10) lies above it in the emptied base columns, so alpha is 0 there.
		assertEquals(BASE, pixel(added, 12, 10)); // Bild 8x8 rechts unten, um 6/3 verschoben
		assertEquals(0, pixel(added, 14, 10) >>> 24);
		assertEquals(RED, pixel(added, 14, 11));

		// Here the added picture stays unshifted at 8..15, while the base still loses its right
		// three columns.
		JxImageIcon original = icon.getAddImageOriginal(red, true);
		assertEquals(BASE, pixel(original, 7, 7));
		assertEquals(RED, pixel(original, 8, 8));
		assertEquals(0, pixel(original, 13, 0) >>> 24);

		// The source icon keeps all its pixels, so each transform must return a new image rather
		// than paint into the original.
		assertEquals(BASE, pixel(icon, 15, 15));
		assertEquals(BASE, pixel(icon, 6, 3));

		// oben rot, unten blau: das auf 8x8 verkleinerte Bild, um 6/3 verschoben, zeigt links
		// unten bei x 6..7, y 11..14 sein oberes (rotes) Stueck ueber der blauen Basis
		BufferedImage halves = (BufferedImage) filled(16, 16, BLUE).getImage();
		// The cast needs getImage to hand back a BufferedImage; the top eight rows are then
		// painted red over the blue fill.
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 8; y++) {
				halves.setRGB(x, y, RED);
			}
		}
		// Both flag values must give the same pixels at every checked point.
		for (boolean verwendet : new boolean[] { true, false }) {
			JxImageIcon result = new JxImageIcon(halves).addVerwendetImage(verwendet);
			assertEquals(RED, pixel(result, 6, 11));
			assertEquals(RED, pixel(result, 7, 14));
			assertEquals(BLUE, pixel(result, 5, 15));
			assertEquals(BLUE, pixel(result, 8, 11));
			assertEquals(BLUE, pixel(result, 6, 10));
			// an anderer Stelle gemalt bleibt das Zeichen an seinem Platz im Icon
			BufferedImage canvas = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
			// Painting at offset 16,16 moves every pixel by 16: red at (6,11) appears at (22,27),
			// blue at (5,11) at (21,27).
			result.paintIcon(null, canvas.getGraphics(), 16, 16);
			assertEquals(RED, canvas.getRGB(22, 27));
			assertEquals(BLUE, canvas.getRGB(21, 27));
		}
	}

	@Test
	void movingShiftsPixels() {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(6, 6, RED);
		JxImageIcon icon = new JxImageIcon(image);

		// Shifting by (2,-3) moves the pixel at (6,6) to (8,3) and keeps the 16x16 size.
		JxImageIcon moved = icon.moveHorizontalUndVertikal(2, -3);
		assertEquals(16, moved.getIconWidth());
		assertEquals(16, moved.getIconHeight());
		assertEquals(RED, pixel(moved, 8, 3));
		assertEquals(0, pixel(moved, 6, 6) >>> 24);
		// Moving right by 1 leaves column 0 empty.
		assertEquals(0, pixel(filled(4, 4, BLUE).moveHorizontalUndVertikal(1, 0), 0, 0) >>> 24);

		// Rows pair with POSITION.values() in declaration order, so reordering the enum breaks
		// this test; the red pixel at (6,6) lands at 0 or 12 on each axis.
		int[][] expected = { { 0, 0 }, { 12, 0 }, { 0, 12 }, { 12, 12 } };
		JxImageIcon.POSITION[] positions = JxImageIcon.POSITION.values();
		for (int i = 0; i < positions.length; i++) {
			assertEquals(RED, pixel(icon.move(positions[i]), expected[i][0], expected[i][1]), positions[i].name());
		}
	}

	@Test
	void scalingGivesRequestedSizes() {
		JxImageIcon icon = filled(40, 20, BLUE);
		JxImageIcon scaled = icon.scaleIcon(8, 4);
		assertEquals(8, scaled.getIconWidth());
		assertEquals(4, scaled.getIconHeight());
		assertEquals(BLUE, pixel(scaled, 7, 3));
		JxImageIcon scaled16 = icon.scaleIcon16x16();
		assertEquals(16, scaled16.getIconWidth());
		assertEquals(16, scaled16.getIconHeight());

		// Keeping the ratio fits 40x20 into 16x16 as 16 wide and 16*20/40 = 8 high; with false the
		// height is forced to 16.
		JxImageIcon proportional = JxImageIcon.scaleIcon(icon.getImage(), 16, 16, true, 1);
		assertEquals(16, proportional.getIconWidth());
		assertEquals(8, proportional.getIconHeight());
		assertEquals(16, JxImageIcon.scaleIcon(icon.getImage(), 16, 16, false, 1).getIconHeight());
		JxImageIcon small = JxImageIcon.scaleIcon(new JxImageIcon(BASE_URL).getImage(), 16, 16, true, 1);
		assertEquals(16, small.getIconWidth());
		assertEquals(BASE, pixel(small, 0, 0));
		assertNull(JxImageIcon.scaleIcon(null, 16, 16, true, 1));
	}

	@Test
	void changeAlphaValueLowersAlpha() {
		JxImageIcon icon = new JxImageIcon(BASE_URL).changeAlphaValue(0.5f);
		assertEquals(16, icon.getIconWidth());
		assertEquals(16, icon.getIconHeight());
		int alpha = pixel(icon, 5, 5) >>> 24;
		// 0.5 of 255 is 127.5, so either rounding direction is accepted.
		assertTrue(alpha == 0x7F || alpha == 0x80, "alpha " + alpha);
	}

	@Test
	void equalsAndHashCodeFollowPixels() throws Exception {
		JxImageIcon fromUrl = new JxImageIcon(BASE_URL);
		JxImageIcon fromImage = new JxImageIcon(ImageIO.read(BASE_URL));
		// Equality and hash code follow pixel content, not how the icon was built.
		assertEquals(fromUrl, fromImage);
		assertEquals(fromUrl.hashCode(), fromImage.hashCode());

		JxImageIcon other = new JxImageIcon(MeisGraphic.class.getResource("image/icons/navigation/phone_rot.png"));
		assertNotEquals(fromUrl, other);
		assertNotEquals(fromUrl.hashCode(), other.hashCode());
	}

	@Test
	void exportGivesPngThatReadsBack() {
		JxImageIcon icon = new JxImageIcon(BASE_URL).getIconAdd();
		for (byte[] bytes : new byte[][] { icon.getByte(), icon.toByteArray() }) {
			// The first four bytes of any PNG file are 0x89 followed by "PNG".
			assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(bytes, 4));
			JxImageIcon back = new JxImageIcon(bytes);
			assertEquals(16, back.getIconWidth());
			assertEquals(16, back.getIconHeight());
			assertEquals(BASE, pixel(back, 0, 0));
			assertEquals(ADD, pixel(back, 6, 3));
			// The emptied column must read back with alpha 0, so the export keeps transparency.
			assertEquals(0, pixel(back, 13, 0) >>> 24);
		}
	}
}
