/*
 * Holds the state shared by all shapes: label, origin, font, colors, selection flag, and the text
 * size that subclasses measure while drawing. getWidth and getHeight rebuild the box from that
 * text size plus margins and a blank area, so they reflect the last draw. Each shape gets a key
 * built from its label, the current time and a class-wide counter, and equals compares only that
 * key.
 */
package com.ibm.painter.shape;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;

public abstract class CIMShape {
	/**
	 * Incremented for each constructed shape, so two shapes created in the same millisecond with
	 * the same label still get different keys.
	 */
	private static int _internalCounter = 0;

	protected boolean _selected = false;
	protected String _label = "";
	protected Point _orgPoint = null;
	protected Font _font = new Font(null, Font.PLAIN, 10);
	protected Color _lineColor = Color.BLACK;
	protected Color _textColor = Color.BLACK;
	protected Color _selectedColor = Color.GREEN;
	protected int _selectedMarkWidth = 4;

	protected String _key;
	protected int _height;
	protected int _width;
	protected int _textMargine = 10;
	protected int _blankHeight = 30;
	protected int _textHeight;
	protected int _textWidth;

	public CIMShape() {
		setupKey();
	}

	public CIMShape(String label) {
		this._label = label;
		setupKey();

	}

	public CIMShape(String label, boolean selected) {
		this._label = label;
		this._selected = selected;
		setupKey();
	}
	
	public boolean isSelected() {
		return _selected;
	}

	public String getLabel() {
		return _label;
	}
	public int getHeight(){
		// Gives the label band plus the blank area; a text height of 8 gives 8 + 2 × 10 + 30 = 58.
		_height = _textHeight +  2*_textMargine + _blankHeight; 
		return _height;
	}
		
	public int getWidth(){
		_width = _textWidth + 2*_textMargine;
		return _width;			
	}
	public int getX(){
		return _orgPoint.x;
	}
	public int getY(){
		return _orgPoint.y;
	}
	public Point getOrgPoint() {
		return _orgPoint;
	}
	
	
	public void setSelected(boolean flag) {
		this._selected = flag;
	}

	public void setLabel(String label) {
		this._label = label;
	}

	public void setOrgPoint(Point point) {
		this._orgPoint = point;
	}

	public void setFont(Font f) {
		this._font = f;
	}

	public void setLineColor(Color c) {
		this._lineColor = c;
	}

	public void setTextColor(Color c) {
		this._textColor = c;
	}

	abstract public void draw(Graphics2D g, boolean drawSelection);

	public static void main(String[] args) {
	}
	/**
	 * Two shapes with the same label and position are still unequal unless their keys match.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof CIMShape) {
			if (_key.equals(((CIMShape) obj)._key)) {
				return true;
			}
		}
		return false;
	}

	abstract public void select(Point point);
	abstract public boolean contains(Point p);
	private void setupKey() {
		_key = _label + ":" + System.currentTimeMillis() + ":" + _internalCounter++;
	}
	public void move(int x, int y) {
		// A new Point replaces the origin, so a Point obtained earlier from getOrgPoint keeps the
		// old position.
		_orgPoint = new Point(_orgPoint.x + x, _orgPoint.y + y);
	}
}
