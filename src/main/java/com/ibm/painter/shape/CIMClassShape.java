/*
 * Draws a class box: a label band filled with a vertical gradient from the fill color to white, a
 * divider under the band, a second divider halfway down the blank area, and an outline in the line
 * color. The label's measured size is written into _textHeight and _textWidth during draw. The
 * inherited getWidth and getHeight derive the box size from those values, so contains and select
 * test against the size from the most recent draw.
 */
package com.ibm.painter.shape;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.font.TextLayout;

public class CIMClassShape extends CIMShape {
	/**
	 * Start color of the label band's gradient; GRAY unless setFillColor replaces it.
	 */
	protected Color _fillColor;

	public CIMClassShape(Point orgPoint, String label) {
		super(label);
		this._fillColor = Color.GRAY;
		this._orgPoint = orgPoint;
	}


	public void draw(Graphics2D g, boolean drawSelection) {
		Font oldFont = g.getFont();
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		Paint oldPaint = g.getPaint();

		Font currentFont;

		// A selected class shows its label two points larger and in italic; the width follows,
		// since _textWidth is measured from this layout.
		if (_selected) {
			currentFont =
				new Font(null, Font.ITALIC, this._font.getSize() + 2);
		} else {
			currentFont = this._font;
		}
		// Measuring with the chosen font sets the text size that getWidth and getHeight use for
		// the rest of this call; for example, text bounds 50 by 8 with the base margin 10 and
		// blank 30 give a box 70 wide and 8 + 20 + 30 = 58 high.
		TextLayout tl = new TextLayout(_label, currentFont, g.getFontRenderContext());
		Rectangle rec = tl.getBounds().getBounds();
		_textHeight = rec.height;
		_textWidth = rec.width;

		g.setColor(Color.WHITE);
		g.fillRect(_orgPoint.x, _orgPoint.y, getWidth(), getHeight());

		GradientPaint p =
			new GradientPaint(_orgPoint.x, _orgPoint.y, _fillColor, _orgPoint.x, _orgPoint.y + 2 * _textMargine + _textHeight, Color.WHITE);
		g.setPaint(p);
		g.fillRect(_orgPoint.x, _orgPoint.y, getWidth(), 2 * _textMargine + _textHeight);
		g.setPaint(oldPaint);

		g.setColor(_textColor);
		tl.draw(g, _orgPoint.x + _textMargine, _orgPoint.y + _textHeight + _textMargine);

		g.setColor(this._lineColor);

		g.drawRect(_orgPoint.x, _orgPoint.y, getWidth(), getHeight());
		g.drawLine(_orgPoint.x, _orgPoint.y + 2 * _textMargine + _textHeight, _orgPoint.x + getWidth(), _orgPoint.y + 2 * _textMargine + _textHeight);

		// Second divider sits half the blank height below the band: with the numbers above, at 28
		// + 15 = 43 pixels below the top edge.
		g.drawLine(_orgPoint.x, _orgPoint.y + 2 * _textMargine + _textHeight + _blankHeight / 2, _orgPoint.x + getWidth(), _orgPoint.y + 2 * _textMargine + _textHeight + _blankHeight / 2);

		// Handles appear only when the caller asks for them, so the clipboard image can render a
		// selected shape without them.
		if (_selected && drawSelection){
			drawSelection(g);
		}
		g.setFont(oldFont);
		g.setColor(oldColor);
		g.setStroke(oldStroke);

	}



	public Color getFillColor() {
		return _fillColor;
	}



	public void setFillColor(Color c) {
		_fillColor = c;
	}
	public boolean contains(Point p) {
		Rectangle rec = new Rectangle(_orgPoint.x, _orgPoint.y, getWidth(), getHeight());
		return rec.contains(p);

	}
	public void select(Point point) {
		Rectangle bound = new Rectangle(getX(), getY(), getWidth(), getHeight());
		if (bound.contains(point)) {
			_selected = true;
		} else {
			_selected = false;
		}
	}

	/**
	 * Marks the midpoints of the top, right, left and bottom edges with 6-by-6 squares centered on
	 * each point, in whatever color the graphics currently holds.
	 */
	private void drawSelection(Graphics2D g) {
		Color oldColor = g.getColor();
		Point[] points =
			new Point[] {
				new Point(_orgPoint.x + getWidth() / 2, _orgPoint.y),
				new Point(_orgPoint.x + getWidth(), _orgPoint.y + getHeight() / 2),
				new Point(_orgPoint.x, _orgPoint.y + getHeight() / 2),
				new Point(_orgPoint.x + getWidth() / 2, _orgPoint.y + getHeight())};
		for (int i = 0; i < points.length; i++) {
			g.drawRect(points[i].x - 3, points[i].y - 3, 6, 6);
		}
		g.setColor(oldColor);
	}

}
