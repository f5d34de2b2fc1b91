/*
 * Shows text over several lines in an AWT canvas, breaking it at carriage returns and line feeds.
 * makeSize and paint split the text the same way, so the measured height matches the lines drawn.
 * The first delimiter after a line ends it, and each further delimiter in a row adds an empty
 * line. The measured size is cached until setText clears it, and the minimum, maximum and
 * preferred sizes are all equal.
 */
package mdh.perilar.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

@SuppressWarnings("serial")
public class MultiLabel extends Canvas {
    private static final String TOKENS = "\r\n";
    /**
     * Cached preferred size; null means it must be measured again from the text.
     */
    private Dimension size;
    private String text;

    public MultiLabel(String t) {
	super();
	text = t;
    }

    public Dimension getMaximumSize() {
	return getPreferredSize();
    }

    public Dimension getMinimumSize() {
	return getPreferredSize();
    }

    public Dimension getPreferredSize() {
	if (size == null)
	    makeSize();
	// Returns a copy so callers cannot change the cached size.
	return new Dimension(size.width, size.height);
    }

    public String getText() {
	return text;
    }

    /**
     * Never takes focus, including through tab traversal.
     */
    public boolean isFocusable() {
	return false;
    }

    public boolean isFocusTraversable() {
	return isFocusable();
    }

    /**
     * Example: the text a, CR, LF, b gives three lines: a, an empty line, and b. A delimiter at
     * the very start is skipped and adds no line.
     */
    private void makeSize() {
	// Measures with the component's font, while paint uses the font of its Graphics.
	FontMetrics fm = getFontMetrics(getFont());
	int w = 0, h = 0;
	StringTokenizer st = new StringTokenizer(text, TOKENS, true);
	boolean lastnl = false;
	while (st.hasMoreTokens()) {
	    String s = st.nextToken();
	    if (TOKENS.indexOf(s.charAt(0)) >= 0) {
		if (!lastnl) {
		    lastnl = true;
		    continue;
		} else
		    s = "";
	    } else
		lastnl = false;
	    int sw = fm.stringWidth(s);
	    if (sw > w)
		w = sw;
	    h += fm.getHeight();
	}
	size = new Dimension(w, h);
    }

    public void paint(Graphics g) {
	g.clearRect(0, 0, getWidth(), getHeight());
	FontMetrics fm = g.getFontMetrics();
	// The first baseline sits one ascent below the top.
	int height = fm.getHeight(), ascent = fm.getAscent(), y = ascent;
	g.setColor(getForeground());
	StringTokenizer st = new StringTokenizer(text, TOKENS, true);
	boolean lastnl = false;
	while (st.hasMoreTokens()) {
	    String s = st.nextToken();
	    if (TOKENS.indexOf(s.charAt(0)) >= 0) {
		if (!lastnl) {
		    lastnl = true;
		    continue;
		} else
		    s = "";
	    } else
		lastnl = false;
	    g.drawString(s, 0, y);
	    y += height;
	}
    }

    public void setText(String t) {
	text = t;
	// Clearing the cache and invalidating the component lets the next layout use the new size.
	size = null;
	invalidate();
	repaint(0);
    }

    public void update(Graphics g) {
	paint(g);
    }
}
