/*
 * Offers a list of shapes on the clipboard in two forms: text, with one label per line, and an
 * image in which the shapes are drawn without selection handles on a white canvas. getBounds sizes
 * the canvas from the largest right and bottom extents of class boxes and connector route points,
 * plus a 20-pixel border. The canvas starts at 0,0, so shapes are drawn at their own coordinates.
 */
package com.ibm.painter.shape;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

public class CIMShapeDataTransfer implements Transferable, ClipboardOwner {
	public static final int DELTA_EXTENTION = 20;
	/**
	 * Index 0 holds the text flavor and index 1 the image flavor; getTransferData and
	 * isDataFlavorSupported depend on this order.
	 */
	private DataFlavor[] flavors = new DataFlavor[2];
	private List _shapeList;

	public CIMShapeDataTransfer(List shapeList) {
		super();
		flavors[0] = DataFlavor.stringFlavor;
		flavors[1] = DataFlavor.imageFlavor;

		_shapeList = shapeList;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor.equals(flavors[0]) || flavor.equals(flavors[1])) {
			return true;
		}
		return false;
	}

	public Object getTransferData(DataFlavor flavor)
		throws UnsupportedFlavorException, IOException {
		if (_shapeList == null) {
			return null;
		}
		if (flavor.equals(flavors[1])) {
			Rectangle rec = getBounds(_shapeList);
			// The image size comes from the shapes' last drawing, because class sizes and
			// connector routes are set while drawing; one class at (10,10) sized 70 by 58 gives a
			// 100 by 88 image.
			BufferedImage image = new BufferedImage(rec.width, rec.height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = (Graphics2D)image.getGraphics();
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, rec.width, rec.height);
			g2.setColor(Color.BLACK);

			for (int i = 0; i < _shapeList.size(); i++) {
				CIMShape shape = (CIMShape) _shapeList.get(i);
				shape.draw(g2, false);
			}
			return image;
		} else if (flavor.equals(flavors[0])) {
			// An empty list gives an empty string, and every label, even an empty one, is followed
			// by a newline.
			String str = "";
			for (int i = 0; i < _shapeList.size(); i++) {
				CIMShape shape = (CIMShape) _shapeList.get(i);
				str += shape.getLabel() + "\n";
			}
			return str;
		} else {
			return null;
		}

	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		System.out.println("lostownership");

	}

	private Rectangle getBounds(List shapeList) {
		int maxX = 0, maxY = 0;
		for (int i = 0; i < _shapeList.size(); i++) {
			
			if (_shapeList.get(i) instanceof CIMClassShape) {
				CIMClassShape rec = (CIMClassShape) _shapeList.get(i);
				if (maxX < rec.getX() + rec.getWidth()) {
					maxX = rec.getX() + rec.getWidth();
				}
				if (maxY < rec.getY() + rec.getHeight()) {
					maxY = rec.getY() + rec.getHeight();
				}
			} else
				if (_shapeList.get(i) instanceof CIMLineShape) {
					CIMLineShape line = (CIMLineShape) _shapeList.get(i);

					for (int j = 0; j < line.getNodes().length; j++) {
						// nodes stay null where the connected shapes overlap
						if (line.getNodes()[j] == null) {
							continue;
						}
						if (maxX < line.getNodes()[j].x) {
							maxX = line.getNodes()[j].x;
						}
						if (maxY < line.getNodes()[j].y) {
							maxY = line.getNodes()[j].y;
						}
					}
				}
		}
		// For connectors, only route points count toward the bounds, not their label boxes.
		return new Rectangle(0, 0, maxX + DELTA_EXTENTION, maxY + DELTA_EXTENTION);
	}
}
