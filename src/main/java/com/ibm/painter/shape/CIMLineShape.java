/*
 * Draws a labeled connector made of two orthogonal polylines, one from the first class to this
 * label box and one from the label box to the second class. drawContent measures the label first,
 * which sets this shape's size. setNodes then routes both polylines into _points, which contains,
 * select and the clipboard bounds read. Because the routes are rebuilt only while drawing, hit
 * tests use the geometry from the last draw.
 */
package com.ibm.painter.shape;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

public class CIMLineShape extends CIMShape {

	private CIMClassShape _refClass0;
	private CIMClassShape _refClass1;
	/**
	 * Entries 0 to 3 are the route from the first class to the label box, and entries 4 to 7 are
	 * the route from the label box to the second class; a group stays null when its two shapes
	 * overlap.
	 */
	private Point[] _points = new Point[8];
	private boolean _shift = false;
	private int _shiftDistance = 3;
	private Point _center;
	private TextLayout _text;
	private final static int SELECTION_RANGE = 5;
	/**
	 * Hides the base class's margin of 10, so code in this class, including its size overrides,
	 * uses 6.
	 */
	int _textMargine = 6;

	public CIMLineShape() {
		super();
	}
	public CIMLineShape(String label, CIMClassShape refClass0, CIMClassShape refClass1) {
		super(label);
		this._refClass0 = refClass0;
		this._refClass1 = refClass1;
	}

	public CIMLineShape(String label) {
		super(label);
	}

	public void draw(Graphics2D g, boolean drawSelection) {
		g.setFont(this._font);

		drawContent(g);
		if (drawSelection){
			drawSelection(g);
		}
	}
	/**
	 * Marks a square at every non-null route point plus one at each edge midpoint of the label
	 * box.
	 */
	private void drawSelection(Graphics2D g) {
		if (isSelected()) {
			g.setColor(_lineColor);
			for (int i=0; i<4;i++){
			if (_points[i] != null){
				g.drawRect(_points[i].x-_selectedMarkWidth/2,_points[i].y-_selectedMarkWidth/2,_selectedMarkWidth,_selectedMarkWidth);
			}
			if (_points[i+4] != null){
				g.drawRect(_points[i+4].x-_selectedMarkWidth/2,_points[i+4].y-_selectedMarkWidth/2,_selectedMarkWidth,_selectedMarkWidth);
			}
			}

			Point[] points = new Point[]{
				new Point(_orgPoint.x + getWidth() / 2, _orgPoint.y),
				new Point(_orgPoint.x + getWidth(), _orgPoint.y + getHeight() / 2),
				new Point(_orgPoint.x, _orgPoint.y + getHeight() / 2),
				new Point(_orgPoint.x + getWidth() / 2, _orgPoint.y + getHeight())};
			for (int i = 0; i < points.length; i++) {
				g.drawRect(points[i].x - _selectedMarkWidth/2, points[i].y - _selectedMarkWidth/2, _selectedMarkWidth, _selectedMarkWidth);
			}
		}

	}
	private void drawContent(Graphics2D g) {
		// With no origin set, the label box starts at the midpoint of the two class origins;
		// classes at (0,0) and (200,100) put it at (100,50). Once set, the origin is not
		// recomputed when the classes move.
		if (_orgPoint == null) {
			_orgPoint = new Point(
				(this._refClass0.getX() + this._refClass1.getX()) / 2,
				(this._refClass0.getY() + this._refClass1.getY()) / 2);
		}
		// Label size must be measured before setNodes, because the connector anchors on this
		// shape's getWidth and getHeight. TextLayout refuses an empty string, so a connector
		// without a label measures and draws a blank.
		_text = new TextLayout(this._label.length() > 0 ? this._label : " ", g.getFont(), g.getFontRenderContext());
		Rectangle2D bounds = _text.getBounds();
		_textHeight = bounds.getBounds().height;
		_textWidth = bounds.getBounds().width;
		Color cc = g.getColor();
		g.setColor(_lineColor);

		g.setColor(_textColor);
		_text.draw(g, _orgPoint.x + _textMargine, _orgPoint.y + _textHeight + _textMargine);
		g.setColor(cc);
		setNodes();
		g.setColor(_lineColor);
		if (_points[0] != null){
			g.drawPolyline(new int[] { _points[0].x, _points[1].x, _points[2].x, _points[3].x }, new int[] { _points[0].y, _points[1].y, _points[2].y, _points[3].y }, 4);
		}
		if (_points[4] != null){
			g.drawPolyline(new int[] { _points[4].x, _points[5].x, _points[6].x, _points[7].x }, new int[] { _points[4].y, _points[5].y, _points[6].y, _points[7].y }, 4);
		}
		Font old = g.getFont();
		g.setColor(this._textColor);
		if (_selected) {
			g.setFont(new Font(null, Font.ITALIC, this._font.getSize() + 2));
		}
		g.setFont(old);
	}

	// Orthogonal connector between two shapes; all entries stay null when the shapes overlap.
	private Point[] setNodes(CIMShape cls0, CIMShape cls1) {
		Point[] points = new Point[4];
		// Cases are tried in order: cls0 above cls1, then cls1 above cls0, then the side-by-side
		// cases, so vertical separation wins. For example, cls0 at (0,0) sized 70 by 58 and cls1
		// at (100,200) sized 40 by 24 give (35,58), (35,129), (120,129), (120,200).
		if (cls0.getY() + cls0.getHeight() < cls1.getY()) {
			points[0] = new Point(cls0.getX() + cls0.getWidth() / 2, cls0.getY() + cls0.getHeight());
			points[3] = new Point(cls1.getX() + cls1.getWidth() / 2, cls1.getY());
			points[1] = new Point(points[0].x, (points[0].y + points[3].y) / 2);
			points[2] = new Point(points[3].x, points[1].y);
		} else if (cls1.getY() + cls1.getHeight() < cls0.getY()) {
			// Here the route runs from cls1's bottom center to cls0's top center, so the point
			// order is reversed relative to the arguments.
			points[0] = new Point(cls1.getX() + cls1.getWidth() / 2, cls1.getY() + cls1.getHeight());
			points[3] = new Point(cls0.getX() + cls0.getWidth() / 2, cls0.getY());
			points[1] = new Point(points[0].x, (points[0].y + points[3].y) / 2);
			points[2] = new Point(points[3].x, points[1].y);
		} else if (cls0.getX() + cls0.getWidth() < cls1.getX()) {
			// This branch is reached only when the vertical ranges overlap; the bend is at the x
			// value midway between the two facing edges.
			points[0] = new Point(cls0.getX() + cls0.getWidth(), cls0.getY() + cls0.getHeight() / 2);
			points[3] = new Point(cls1.getX(), cls1.getY() + cls1.getHeight() / 2);
			points[1] = new Point((points[0].x + points[3].x) / 2, points[0].y);
			points[2] = new Point(points[1].x, points[3].y);
		} else if (cls1.getX() + cls1.getWidth() < cls0.getX()) {
			points[0] = new Point(cls1.getX() + cls1.getWidth(), cls1.getY() + cls1.getHeight() / 2);
			points[3] = new Point(cls0.getX(), cls0.getY() + cls0.getHeight() / 2);
			points[1] = new Point((points[0].x + points[3].x) / 2, points[0].y);
			points[2] = new Point(points[1].x, points[3].y);
		}
		return points;
	}
	private void setNodes() {
		this._shift = false;
		// The label box is the far end of the first route and the near end of the second, so its
		// last measured size decides where both routes attach.
		Point[] p1 = setNodes(this._refClass0, this);
		Point[] p2 = setNodes(this, this._refClass1);

		for (int i = 0; i < 4; i++) {
			this._points[i] = p1[i];
			this._points[i + 4] = p2[i];
		}
	}

	public Point[] getNodes() {
		return this._points;
	}

	public static void main(String[] args) {
	}

	public CIMClassShape getRefClass0() {
		return _refClass0;
	}

	public void setRefClass0(CIMClassShape refClass0) {
		this._refClass0 = refClass0;
	}

	public CIMClassShape getRefClass1() {
		return _refClass1;
	}
	public int getHeight() {
		_height = _textHeight + 2 * _textMargine;
		return _height;
	}

	/**
	 * The width takes the same six-pixel margin as the height, not the base class's margin.
	 */
	public int getWidth() {
		_width = _textWidth + 2 * _textMargine;
		return _width;
	}

	public void setRefClass1(CIMClassShape refClass1) {
		this._refClass1 = refClass1;
	}
    // A point lies near a segment when its distances to both ends barely exceed the segment length.
    public boolean contains(Point p) {
    	Rectangle bound = new Rectangle(getX(),getY(),getWidth(),getHeight());
    	if (bound.contains(p)){
			return true;
		}
    	// Each route has three segments. A point on a segment makes the two end distances sum
    	// exactly to its length. With a tolerance of 5, a point 10 off the middle of a 100-long
    	// segment gives 2 × 50.99 − 100 ≈ 1.98 and counts as a hit.
    	for (int i=0; i< 3; i++){
    		// Each branch of setNodes fills a route's four points together, so checking the first
    		// point of a pair is enough.
    		if ( _points[i] != null &&_points[i].distance(p) + _points[1+i].distance(p) - _points[i].distance(_points[1+i]) <SELECTION_RANGE){
    			return true;	
    		} else if (_points[i+4] != null&&_points[i+4].distance(p) + _points[1+i+4].distance(p) - _points[i+4].distance(_points[1+i+4]) <SELECTION_RANGE){
				return true;    			
    		}
    		
    	}
    	
		return false;
    }
    
    public void select(Point point){
    	// Clearing the selection first means a point that misses both the label box and every
    	// segment leaves the connector unselected.
    	_selected = false;
    	Rectangle bound = new Rectangle(getX(),getY(),getWidth(),getHeight());
    	if (bound.contains(point)){
			_selected =true;
    		return;
		}
		for (int i=0; i< 3; i++){
			if ( _points[i] != null &&_points[i].distance(point) + _points[1+i].distance(point) - _points[i].distance(_points[1+i]) <SELECTION_RANGE){
	  			_selected = true;
				return;    		
			} else if (_points[i+4] != null&&_points[i+4].distance(point) + _points[1+i+4].distance(point) - _points[i+4].distance(_points[1+i+4]) <SELECTION_RANGE){
				_selected = true;
				return;    			
			}
		
		}
    }
}
