/*
 * Builds Swing icons that carry a second, overlay image (the type field) drawn onto a corner of a
 * base image, plus filtered, shifted, scaled and serialised copies of them. Most operations return
 * a new instance and leave this one untouched. The overlay helpers first shift the base picture by
 * the BACK offsets and the overlay picture by the FRONT offsets, then store the overlay in type.
 * paintIcon draws the base and then the overlay at the corner named by position, and getImage
 * flattens both into one picture so that chained operations see the combined result.
 */
package de.belnevex.images.ui;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JxImageIcon extends ImageIcon {

	private static final long serialVersionUID = 6328214820075292126L;
	
	private static final Logger log = LoggerFactory.getLogger(JxImageIcon.class);

	/**
	 * Public and mutable, so changing these shifts affects every later standardFrontPictureMove
	 * and standardBackPictureMove call in the whole program.
	 */
	public static int HORIZONTALE_VERSCHIEBUNG_FRONT = 6;
	public static int VERTIKALE_VERSCHIEBUNG_FRONT = 3;
	
	public static int HORIZONTALE_VERSCHIEBUNG_BACK = -3;
	public static int VERTIKALE_VERSCHIEBUNG_BACK = 0;

	/**
	 * Corner that paintIcon anchors the overlay to, and the direction that move shifts towards.
	 */
	public enum POSITION {
		LINKS_OBEN,
		RECHTS_OBEN,
		LINKS_UNTEN,
		RECHTS_UNTEN
	}

	/**
	 * Overlay image; while null the icon behaves like a plain ImageIcon.
	 */
	private Image type;
	/**
	 * Only paintIcon reads this; addVerwendetImage sets it on the icon it returns.
	 */
	private POSITION position = POSITION.RECHTS_UNTEN;

	/**
	 * Set only by the URL constructor, so getPath works only on icons built that way.
	 */
	private URL url;

	/**
	 * Lazy cache for getChecksum; null means not yet computed, and once set it is never
	 * recomputed.
	 */
	private Long checksum;



	/**
	 * Moves each colour channel towards white (brighter) or towards black by percent, keeping
	 * alpha.
	 */
	private class HighlightFilter extends RGBImageFilter {

		boolean brighter;
		int percent;

		public HighlightFilter(boolean brighter, int percent) {
			this.brighter = brighter;
			this.percent = percent;
			// The result depends only on the colour and not on x or y, so RGBImageFilter may
			// filter an indexed image's colour table instead of every pixel.
			canFilterIndexColorModel = true;
		}

		public int filterRGB(int x, int y, int rgb) {
			int r = (rgb >> 16) & 0xff;
			int g = (rgb >> 8) & 0xff;
			int b = (rgb >> 0) & 0xff;

			// Brighter keeps (100 - percent) percent of the distance to 255: with percent 10 a red
			// of 100 becomes 255 - 155*90/100 = 116. A negative percent pushes away from 255
			// instead: with -10 a red of 100 becomes 255 - 170 = 85.
			if (brighter) { r = 255 - ((255 - r) * (100 - percent) / 100); g = 255 - ((255 - g) * (100 - percent) / 100); b = 255 - ((255 - b) * (100 - percent) / 100); }
			else { r = ((r) * (100 - percent) / 100); g = ((g) * (100 - percent) / 100); b = ((b) * (100 - percent) / 100); }
			// Needed when percent is negative or above 100; with -10 a channel of 0 would give -25
			// and is clamped to 0.
			if (r < 0) {r = 0;} if (r > 0xff) {r = 0xff;}
			if (g < 0) {g = 0;} if (g > 0xff) {g = 0xff;}
			if (b < 0) {b = 0;} if (b > 0xff) {b = 0xff;}

			// The original alpha byte is kept by masking it out of the input pixel.
			return (rgb & 0xff000000) | (r << 16) | (g << 8) | (b << 0);
		}
	}

	public JxImageIcon() {
		
	}
	
	/**
	 * Erzeugt das Bild aus den uebergebenen Bytes
	 * 
	 * @param bytes
	 */
	public JxImageIcon(byte[] bytes) {
		super(bytes);
	}

	/**
	 * Wrapt die uebergebene Swing Icon
	 * 
	 * @param icon
	 */
	public JxImageIcon(Icon icon){
		// Renders the given icon once into an ARGB buffer of its size; a width or height of 0
		// makes the BufferedImage constructor throw.
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		icon.paintIcon(new JPanel(), image.getGraphics(), 0, 0);
		setImage(image);
	}

	/**
	 * Wrapt das uebergebene Image
	 * 
	 * @param image
	 */
	public JxImageIcon(Image image) {
		super(image);
	}

	public JxImageIcon(URL url) {
		super(url);
		this.url = url;
	}

	/**
	 * Returns a 10 percent brighter copy; getImage includes any overlay, so the result is a flat
	 * image without a separate type.
	 */
	public JxImageIcon brighter() {
		HighlightFilter filter = new HighlightFilter(true, 10);
		FilteredImageSource f = new FilteredImageSource(this.getImage().getSource(), filter);
		return new JxImageIcon(new JFrame().createImage(f));
	}

	/**
	 * Values above 100 are capped at 100, which turns every channel white while keeping alpha;
	 * negative values are passed through and darken.
	 */
	public JxImageIcon brighter(int value) {
		if (value > 100) {
			value = 100;
		}
		HighlightFilter filter = new HighlightFilter(true, value);
		FilteredImageSource f = new FilteredImageSource(this.getImage().getSource(), filter);
		return new JxImageIcon(new JFrame().createImage(f));
	}

	/**
	 * GrayFilter with brighten true and 60 percent gray gives a light greyscale copy.
	 */
	public JxImageIcon brighterGray() {
		GrayFilter gray = new GrayFilter(true, 60);
		FilteredImageSource f = new FilteredImageSource(this.getImage().getSource(), gray);
		return new JxImageIcon(new JFrame().createImage(f));
	}

	/**
	 * Uses the brighter branch with -10 percent, which moves each channel away from 255 (see the
	 * worked values in filterRGB).
	 */
	public JxImageIcon darker() {
		HighlightFilter filter = new HighlightFilter(true, -10);
		FilteredImageSource f = new FilteredImageSource(this.getImage().getSource(), filter);
		return new JxImageIcon(new JFrame().createImage(f));
	}

	public JxImageIcon darkerGray() {
		GrayFilter filter = new GrayFilter(true, 40);
		FilteredImageSource f = new FilteredImageSource(this.getImage().getSource(), filter);
		return new JxImageIcon(new JFrame().createImage(f));
	}

	private JxImageIcon getAddImageRechtsunten(Image image) {
		JxImageIcon icon = new JxImageIcon(image).scaleIcon(8, 8);
		icon.position = POSITION.RECHTS_UNTEN;
		return new JxImageIcon(this.getImage()).getAddImage(icon.getImage());
	}

	/**
	 * Swing's standard disabled look, applied to the flattened image.
	 */
	public JxImageIcon getIconDisabled() {
		return new JxImageIcon(GrayFilter.createDisabledImage(this.getImage()));
	}

	public JxImageIcon getIconAdd() {
		return addFrontPicture("image/icons/navigation/navi_add.png", false);
	}

	public JxImageIcon getIconAddDisabled() {
		return addFrontPicture("image/icons/navigation/navi_add.png", true);
	}

	public JxImageIcon getIconEdit() {
		return addFrontPicture("image/icons/navigation/navi_edit.png", false);
	}

	public JxImageIcon getIconEditDisabled() {
		return addFrontPicture("image/icons/navigation/navi_edit.png", true);
	}

	public JxImageIcon getIconDelete() {
		return addFrontPicture("image/icons/navigation/navi_cancel.png", false);
	}

	public JxImageIcon getIconDeleteDisabled() {
		return addFrontPicture("image/icons/navigation/navi_cancel.png", true);
	}

	public JxImageIcon getIconSave() {
		return getAddImageYellow("image/icons/navigation/floppydisk.png", false);
	}

	public JxImageIcon getIconFragezeichen() {
		return addFrontPicture("image/icons/navigation/fragezeichen_yellow.png", false);
	}

	public JxImageIcon getIconFuture() {
		return getAddImageYellow("image/icons/anything/clock.png", false);
	}

	public JxImageIcon getIconArrowLeft() {
		return getAddImageYellow("image/icons/navigation/arrow_right.png", false);
	}

	public JxImageIcon getIconArrowLeftDisabled() {
		return getAddImageYellow("image/icons/navigation/arrow_right.png", true);
	}

	public JxImageIcon getIconArrowRight() {
		return getAddImageYellow("image/icons/navigation/arrow_left.png", false);
	}

	public JxImageIcon getIconArrowRightDisabled() {
		return getAddImageYellow("image/icons/navigation/arrow_left.png", true);
	}

	public JxImageIcon getIconCopy() {
		return getAddImageYellow("image/icons/navigation/navi_copy.png", false);
	}

	public JxImageIcon getIconCut() {
		return getAddImageYellow("image/icons/navigation/navi_cut.png", false);
	}

	public JxImageIcon getIconPaste() {
		return getAddImageYellow("image/icons/navigation/navi_insert.png", false);
	}

	public JxImageIcon getIconSearch() {
		return getAddImageYellow("image/icons/navigation/navi_search.png", false);
	}

	public JxImageIcon getIconSearchDisabled() {
		return getAddImageYellow("image/icons/navigation/navi_search.png", true);
	}

	public JxImageIcon getIconVerwendet() {
		return addFrontPicture("image/icons/navigation/verwendet_yellow.png", false);
	}

	public JxImageIcon getIconNichtVerwendet() {
		return addFrontPicture("image/icons/navigation/nicht_verwendet_yellow.png", false);
	}

	/**
	 * Picks the used or unused marker, shrinks it to 8x8 and puts it on a copy of this picture.
	 * The base is shifted back, the marker is shifted by the front offsets, and the marker sits in
	 * the bottom-left corner.
	 */
	public JxImageIcon addVerwendetImage(boolean verwendet) {
		JxImageIcon icon;
		if (verwendet) {
			icon = getIconVerwendet();
		}
		else {
			icon = getIconNichtVerwendet();
		}
		JxImageIcon image = new JxImageIcon(this.getImage()).getAddImage(icon.scaleIcon(8, 8).getImage());
		image.position = POSITION.LINKS_UNTEN;

		return image;
	}

	/**
	 * Unlike getAddImage, neither picture is shifted; the arrow is placed in the default
	 * bottom-right corner.
	 */
	public JxImageIcon getIconArrowFromExtern() {
		JxImageIcon ret = new JxImageIcon(this.getImage());
		ret.type = new JxImageIcon(MeisGraphic.class.getResource("image/icons/navigation/arrow_from_extern.png")).getImage();

		return ret;
	}

	public JxImageIcon getIconArrowFromExternBig() {
		JxImageIcon ret = new JxImageIcon(this.getImage());
		ret.type = new JxImageIcon(MeisGraphic.class.getResource("image/icons/navigation/arrow_from_extern_big.png")).getImage();

		return ret;
	}

	public JxImageIcon getIconArrowToExtern() {
		JxImageIcon ret = new JxImageIcon(this.getImage());
		ret.type = new JxImageIcon(MeisGraphic.class.getResource("image/icons/navigation/arrow_to_extern.png")).getImage();

		return ret;
	}

	public JxImageIcon getIconArrowToExternBig() {
		JxImageIcon ret = new JxImageIcon(this.getImage());
		ret.type = new JxImageIcon(MeisGraphic.class.getResource("image/icons/navigation/arrow_to_extern_big.png")).getImage();

		return ret;
	}

	public JxImageIcon getAddImageOriginal(JxImageIcon image) {
		return getAddImageOriginal(image, false);
	}

	/**
	 * The overlay is never shifted here; only the base is, and only when isBackPictureMove is
	 * true.
	 */
	public JxImageIcon getAddImageOriginal(JxImageIcon image, boolean isBackPictureMove) {
		JxImageIcon ret = new JxImageIcon(this.getImage());
		if (isBackPictureMove) {
			ret = ret.standardBackPictureMove();
		}
		ret.type = image.getImage();
		return ret;
	}

	public JxImageIcon getAddImage(Image image) {
		return getAddImage(new JxImageIcon(image));
	}

	/**
	 * Base moved by the BACK offsets, overlay by the FRONT offsets; both keep their own canvas
	 * size, so pixels pushed past an edge are cut off.
	 */
	public JxImageIcon getAddImage(JxImageIcon image) {
		JxImageIcon ret = new JxImageIcon(this.getImage()).standardBackPictureMove();
		ret.type = image.standardFrontPictureMove().getImage();

		return ret;
	}

	public JxImageIcon getAddImageYellow(String imagePath, boolean disabled) {
		return getAddImageYellow(new JxImageIcon(MeisGraphic.class.getResource(imagePath)), disabled);
	}

	/**
	 * Builds a composite marker before attaching it: the picture is shrunk to 11x11 and placed
	 * bottom-right on durchsichtig.png. That result is shifted 3 pixels left and up and then
	 * becomes the overlay of serverstatus_yellow.png.
	 */
	public JxImageIcon getAddImageYellow(JxImageIcon image, boolean disabled) {
		JxImageIcon yellowPoint = new JxImageIcon(MeisGraphic.class.getResource("image/icons/anything/serverstatus_yellow.png"));
		JxImageIcon durchsichtig = new JxImageIcon(MeisGraphic.class.getResource("image/icons/anything/durchsichtig.png"));

		JxImageIcon frontPicture = new JxImageIcon(image);
		frontPicture = frontPicture.scaleIcon(11, 11);
		frontPicture = durchsichtig.getAddImageOriginal(frontPicture);
		frontPicture = frontPicture.moveHorizontalUndVertikal(-3, -3);
		frontPicture = yellowPoint.getAddImageOriginal(frontPicture);

		return addFrontPicture(frontPicture, disabled);
	}

	/**
	 * Verschiebt das frontPicture nach Rechts Unten und bindet es, bei disabled mit dem DisabledFilter,
	 * auf das aktuelle Bild
	 * @param imagePath
	 */
	private JxImageIcon addFrontPicture(String imagePath, boolean disabled) {
		return addFrontPicture(new JxImageIcon(MeisGraphic.class.getResource(imagePath)), disabled);
	}

	/**
	 * Verschiebt das frontPicture nach Rechts Unten und bindet es, bei disabled mit dem DisabledFilter,
	 * auf das aktuelle Bild
	 * @param image
	 */
	private JxImageIcon addFrontPicture(JxImageIcon image, boolean disabled) {

		// The front shift is applied before the disabled filter, so a disabled overlay is shifted
		// the same way as an enabled one.
		image = image.standardFrontPictureMove();

		JxImageIcon ret = null;


		if (disabled) {
			// Base and overlay are grayed separately because the result must keep them apart as
			// base and type.
			ret = new JxImageIcon(GrayFilter.createDisabledImage(this.standardBackPictureMove().getImage()));
			ret.type = GrayFilter.createDisabledImage(image.getImage());
		}
		else {
			ret = new JxImageIcon(this.standardBackPictureMove().getImage());
			ret.type = image.getImage();
		}
		return ret;
	}

	/**
	 * alphaValue must lie between 0 and 1, or AlphaComposite.getInstance throws.
	 */
	public JxImageIcon changeAlphaValue(float alphaValue) {
		BufferedImage aimg = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_ARGB_PRE); 
		Graphics2D g = aimg.createGraphics(); 
		// Draws the flattened picture (base and overlay) once with the given alpha.
		g.setComposite (AlphaComposite.getInstance(AlphaComposite.SRC_OVER,alphaValue)); 
		g.drawImage(getImage(), 0, 0, getImageObserver()); 
		return new JxImageIcon(aimg);
	}
	
	/**
	 * The canvas keeps this icon's size: content shifted past an edge is lost and the uncovered
	 * strip stays transparent. For example, a shift of (6, 3) on a 16x16 icon drops the right 6
	 * columns and bottom 3 rows.
	 */
	public JxImageIcon moveHorizontalUndVertikal(int horizontal, int vertikal) {
		BufferedImage aimg = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR);
		
		Graphics2D graphics = aimg.createGraphics(); 
		// The translation applies only to this drawImage call.
		AffineTransform translateInstance = AffineTransform.getTranslateInstance(horizontal, vertikal);
		graphics.drawImage(this.getImage(), translateInstance, this.getImageObserver());
		return new JxImageIcon(aimg);
	}
	
	public JxImageIcon standardFrontPictureMove() {
		return moveHorizontalUndVertikal(HORIZONTALE_VERSCHIEBUNG_FRONT, VERTIKALE_VERSCHIEBUNG_FRONT);
	}

	public JxImageIcon standardBackPictureMove() {
		return moveHorizontalUndVertikal(HORIZONTALE_VERSCHIEBUNG_BACK, VERTIKALE_VERSCHIEBUNG_BACK);
	}
	
	/**
	 * Same clipping as moveHorizontalUndVertikal, but with a fixed 6-pixel step on each axis.
	 */
	public JxImageIcon move(POSITION pos) {
		BufferedImage aimg = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR);
		
		Graphics2D graphics = aimg.createGraphics(); 
		AffineTransform translateInstance = null;
		// Each case shifts by 6 pixels on both axes, towards the named corner.
		switch (pos) {
			case LINKS_OBEN:
				translateInstance = AffineTransform.getTranslateInstance(-6, -6);
				break;
			case LINKS_UNTEN:
				translateInstance = AffineTransform.getTranslateInstance(-6, 6);
				break;
			case RECHTS_OBEN:
				translateInstance = AffineTransform.getTranslateInstance(6, -6);
				break;
			case RECHTS_UNTEN:
				translateInstance = AffineTransform.getTranslateInstance(6, 6);
				break;
		}

		graphics.drawImage(this.getImage(), translateInstance, this.getImageObserver());

		
		return new JxImageIcon(aimg);
	}

	/**
	 * Image.SCALE_DEFAULT scaling of the flattened picture; the overlay becomes part of the new
	 * image.
	 */
	public JxImageIcon scaleIcon(int width, int height) {
		BufferedImage bi = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR);
		paintIcon(null, bi.getGraphics(), 0, 0);
		return new JxImageIcon(this.getImage().getScaledInstance(width, height, Image.SCALE_DEFAULT));
	}

	public JxImageIcon scaleIcon16x16(){
	    Image image = getImage().getScaledInstance(16,16, Image.SCALE_DEFAULT);
	    return new JxImageIcon(image);
	}

	/**
	 * Shrinks only when the image is wider than width*faktor or taller than height*faktor,
	 * otherwise returns it unchanged; null input yields null.
	 */
	public static JxImageIcon scaleIcon(Image image, int width, int height, boolean withProportion, double faktor) {
		
		if(image != null) {	
			JxImageIcon icon = new JxImageIcon(new ImageIcon(image));
			int iconHeight = icon.getIconHeight();
			int iconWidth = icon.getIconWidth();
			
			if (icon.getIconWidth()>width*faktor || icon.getIconHeight()>height*faktor) {
				if(withProportion) {
					// Worked example with width = height = 20 and faktor 1: a 100x50 image has
					// proportion 0.5 and becomes 20x10. A 50x100 image has proportion 2 and
					// becomes 20x40. The width is always width*faktor.
					double proportion = (double) iconHeight/iconWidth;
					int newHeight = iconHeight;
					if (proportion > 1) {
						newHeight = (int)(width*faktor*proportion);	
					} else {						
						newHeight = (int)(height*faktor*proportion );	
					}					
					return icon.scaleIcon((int)(width*faktor), newHeight);
				} else {
					return icon.scaleIcon((int)(width*faktor), (int)(height*faktor));
				}
			} else {
				return icon;
			}					
		}
		return null;
	}
	
	/**
	 * Sum of every pixel's packed ARGB int as a signed value, accumulated in a long; a null image
	 * gives 0.
	 */
	private long getChecksum() {
		if (checksum == null) {
			checksum = 0L;
			
			Image image = getImage();
			BufferedImage bi;
			if(image instanceof BufferedImage) {
				bi = (BufferedImage)image;
			} else {
				if(image != null) {
					// Non-buffered images are drawn into an opaque RGB buffer first, so their
					// alpha does not enter the sum.
					bi = new BufferedImage(image.getWidth(this.getImageObserver()), image.getHeight(this.getImageObserver()), BufferedImage.TYPE_INT_RGB);
					Graphics g = bi.getGraphics();
					g.drawImage(image, 0, 0, this.getImageObserver());
					g.dispose();
				} else {
					bi = null;
				}
			}
			if(bi != null) {
				for(int x=0; x < bi.getWidth(); x++) {
					for(int y=0; y < bi.getHeight(); y++) {
						checksum += bi.getRGB(x, y);
					}
				}
			}
		}
		return checksum;
	}
	
	@Override
	public Image getImage() {
		// When an overlay is set, returns a new flattened image on each call, so callers never see
		// the overlay separately.
		if (type == null) {
			return super.getImage();// Falls noch kein Type gesetzt ist
		}
		else {
			BufferedImage image = new BufferedImage(this.getIconWidth(), this.getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR);
			Graphics g = image.getGraphics();
			paintIcon(null, g, 0, 0);
			return image;
		}
	}

	
	/**
	 * Reads the URL passed to the URL constructor.
	 */
	public String getPath() {
		return url.getPath();
	}

	/**
	 * Gives paintIcon the base image without the overlay; calling getImage there would recurse,
	 * because getImage itself calls paintIcon.
	 */
	private Image getPlainImage() {
		return super.getImage();
	}

	@Override
	public void paintIcon(Component component, Graphics graphics, int x, int y) {
		graphics.drawImage(getPlainImage(), x, y, getImageObserver());
		if (type != null) {
			int width = this.getIconWidth();
			int height = this.getIconHeight();

			int typeWidth = type.getWidth(null);
			int typeHeight = type.getHeight(null);

			// Distance that anchors the overlay to the far edges: a 16x16 icon with an 8x8 overlay
			// gives offsets (8, 8), so RECHTS_UNTEN draws it at x+8, y+8.
			int offsetX = width - typeWidth;
			int offsetY = height - typeHeight;

			switch (position) {
			case LINKS_OBEN:
				graphics.drawImage(type, x, y, getImageObserver());
				break;
			case LINKS_UNTEN:
				graphics.drawImage(type, x, y + offsetY, getImageObserver());
				break;
			case RECHTS_OBEN:
				graphics.drawImage(type, x + offsetX, y, getImageObserver());
				break;
			case RECHTS_UNTEN:
				graphics.drawImage(type, x + offsetX, y + offsetY, getImageObserver());
				break;
			}
		}
	}
	
	@Override
	public int hashCode() {
		// Keeps the low 32 bits of the pixel sum, so it stays consistent with equals.
		return (int) getChecksum();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		JxImageIcon other = (JxImageIcon) obj;
		// Equality rests only on the pixel sum, so two pictures with the same sum compare equal.
		return getChecksum() == other.getChecksum();
	}

	/**
	 * Writes the flattened image as PNG into a temporary file, reads it back and deletes the file.
	 * Any I/O error is logged and null is returned.
	 */
	public byte[] getByte() {

		File tmp = null;
		try {
			// Temp file name prefix; a null suffix makes Java use ".tmp".
			tmp = File.createTempFile("bild2upload", null);
		} catch (IOException e1) {
			log.error("Caught Exception", e1);
			return null;
		}
		try {
			BufferedImage bufferedImage = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = bufferedImage.createGraphics();
			g2d.drawImage(this.getImage(), 0, 0, null);
			ImageIO.write(bufferedImage, "png", tmp);
		} catch (IOException e) {
			log.error("Caught Exception", e);
		}
		// A failed PNG write is only logged; reading still goes ahead on whatever the file holds.
		byte[] fileToByte = null;
		try {
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(tmp));
			long length = tmp.length();
			byte[] bytes = new byte[(int)length];
			int offset = 0;
			int numRead = 0;
			// read may return fewer bytes than asked, so it loops until the array is full or read
			// returns -1 at end of file.
			while ((offset < bytes.length) && ((numRead = is.read(bytes, offset, bytes.length-offset))>=0)) {
				offset += numRead;
			}
			// A short file is reported as an IOException, which the catch below turns into a null
			// result.
			if (offset < bytes.length) {
				throw new IOException("Could not completely read file " +tmp.getName());
			}
			is.close();
			fileToByte = bytes;
		} catch (IOException e) {
			log.error("Caught Exception", e);
		}
		// Runs on every path after the file was created.
		tmp.delete();
		return fileToByte;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// Manual demo: four menus, each showing the overlay variants on a different base icon.
		JFrame frame = new JFrame("Bildertest...");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JMenuBar jMenuBar = new JMenuBar();
		frame.setJMenuBar(jMenuBar);
		
				
		for (int i=1;i<=4;i++) {
			JMenu jMenu = new JMenu("Icon-Demo " + i);
			jMenuBar.add(jMenu);
			
			JxImageIcon jxImageIcon = null;
			if (i==1) {
				jxImageIcon = new JxImageIcon(MeisGraphic.class.getResource("image/icons/navigation/reset_freeze_cell.png"));
			} else if (i==2) {
				jxImageIcon = new JxImageIcon(MeisGraphic.class.getResource("image/icons/navigation/navi_settings.png"));
			} else if (i==3) {
				jxImageIcon = new JxImageIcon(MeisGraphic.class.getResource("image/icons/navigation/phone_gruen.png"));
			} else {
				jxImageIcon = new JxImageIcon(MeisGraphic.class.getResource("image/icons/navigation/phone_rot.png"));
			}
			
			// MyTestAction is an inner class, so each instance must be created through a
			// JxImageIcon object.
			jMenu.add(jxImageIcon.new MyTestAction("Add", jxImageIcon.getIconAdd()));
			jMenu.add(jxImageIcon.new MyTestAction("Add disabled", jxImageIcon.getIconAddDisabled()));
			jMenu.add(jxImageIcon.new MyTestAction("Edit", jxImageIcon.getIconEdit()));
			jMenu.add(jxImageIcon.new MyTestAction("Edit disabled", jxImageIcon.getIconEditDisabled()));
			jMenu.add(jxImageIcon.new MyTestAction("Delete", jxImageIcon.getIconDelete()));
			jMenu.add(jxImageIcon.new MyTestAction("Delete disabled", jxImageIcon.getIconDeleteDisabled()));
			jMenu.add(jxImageIcon.new MyTestAction("Delete", jxImageIcon.getIconDelete()));
			jMenu.add(jxImageIcon.new MyTestAction("Delete disabled", jxImageIcon.getIconDeleteDisabled()));
			jMenu.add(jxImageIcon.new MyTestAction("Save", jxImageIcon.getIconSave()));
			jMenu.add(jxImageIcon.new MyTestAction("Future", jxImageIcon.getIconFuture()));
			jMenu.add(jxImageIcon.new MyTestAction("Arrow Left", jxImageIcon.getIconArrowLeft()));
			jMenu.add(jxImageIcon.new MyTestAction("Arrow Left disabled", jxImageIcon.getIconArrowLeftDisabled()));
			jMenu.add(jxImageIcon.new MyTestAction("Arrow Right", jxImageIcon.getIconArrowRight()));
			jMenu.add(jxImageIcon.new MyTestAction("Arrow Right disabled", jxImageIcon.getIconArrowRightDisabled()));
			jMenu.add(jxImageIcon.new MyTestAction("Copy", jxImageIcon.getIconCopy()));
			jMenu.add(jxImageIcon.new MyTestAction("Cut", jxImageIcon.getIconCut()));
			jMenu.add(jxImageIcon.new MyTestAction("Insert", jxImageIcon.getIconPaste()));
			jMenu.add(jxImageIcon.new MyTestAction("Search", jxImageIcon.getIconSearch()));
			jMenu.add(jxImageIcon.new MyTestAction("Search disabled", jxImageIcon.getIconSearchDisabled()));
			jMenu.add(jxImageIcon.new MyTestAction("Verwendet", jxImageIcon.getIconVerwendet()));
			jMenu.add(jxImageIcon.new MyTestAction("Nicht Verwendet", jxImageIcon.getIconNichtVerwendet()));
			jMenu.add(jxImageIcon.new MyTestAction("Arrow From Extern (nicht verschoben)", jxImageIcon.getIconArrowFromExtern()));
			jMenu.add(jxImageIcon.new MyTestAction("Arrow To Extern (nicht verschoben)", jxImageIcon.getIconArrowToExtern()));
			jMenu.add(jxImageIcon.new MyTestAction("Arrow To Extern Big (nicht verschoben)", jxImageIcon.getIconArrowToExternBig()));
			

		}
		
			
		
		frame.pack();
		frame.setVisible(true);
	}
	
	/**
	 * Menu action that only carries a name and an icon; actionPerformed does nothing.
	 */
	private class MyTestAction extends AbstractAction  {

		private static final long serialVersionUID = 1L;

		public MyTestAction(String name, Icon icon) {
			super(name, icon);
		}
		@Override
		public void actionPerformed(ActionEvent e) {

		}
	}


	/**
	 * Encodes the flattened image as PNG in memory, with no temp file; returns null if encoding
	 * throws an IOException.
	 */
	public byte[] toByteArray() {
		try {
			BufferedImage bufferedImage = new BufferedImage(getImage().getWidth(null), getImage().getHeight(null), BufferedImage.TYPE_4BYTE_ABGR); 
			Graphics2D g2d = bufferedImage.createGraphics();
			g2d.drawImage(this.getImage(), 0, 0, null);
			g2d.dispose();
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ImageIO.write(bufferedImage, "PNG", byteArrayOutputStream);
			return byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			log.error("Caught Exception", e);
			return null;
		}
	}


}
