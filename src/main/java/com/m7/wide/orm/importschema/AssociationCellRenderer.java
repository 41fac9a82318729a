/*
 * Paints one association per table row: a referrer table box on the left, a referenced table box
 * on the right, a connecting line with direction icons and cardinality marks at each end, and a
 * text description under the boxes. The table calls getTableCellRendererComponent before painting
 * each cell, which stores the association and selection state in fields and returns this same
 * component, so paintComponent always draws whatever that last call stored. Box positions are
 * recomputed from the current width on every paint. Colors and box styles depend on whether the
 * association is generated and whether it is custom.
 */
package com.m7.wide.orm.importschema;

import com.m7.util.SwingUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.doceditor.ImageCache;
import com.m7.wide.jstudio.diagram.DiagramRectPainter;
import com.m7.wide.jstudio.diagram.DiagramUtil;
import com.m7.wide.jstudio.diagram.DiagramView;
import com.m7.wide.jstudio.util.FontPreferences;
import com.m7.wide.mleditor.BorderPainter;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.sql.SQLException;
import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * One instance is reused for every cell, so all per-cell state lives in the two fields set by
 * getTableCellRendererComponent.
 */
class AssociationCellRenderer extends JComponent implements TableCellRenderer
{

	/*============================
	 * CONSTANTS
	 *==========================*/
	
	public static final int PREFERRED_HEIGHT = 46;
	
	/** The width of the renderer */
	private static final int PREFERRED_WIDTH = 100;
	
	/** The height of the boxes which represent tables */
	private static final int TABLE_BOX_HEIGHT = 20;

	/** Horizontal margin on the component */
	private static final int HORIZ_MARGIN = 8;
	
	/** Vertical margin on the component */
	private static final int VERT_MARGIN = 5;
	
	/** The default width of the "line" connecting the tables */
	private static final int LINE_WIDTH = 80;
	
	/** Padding for the box surrounding each table. This is used to keep the text of
	 * the table boxes from being too "tight" to the edge of the box.
	 */
	private static final int BOX_PADDING = 3;
	
	/** The amount of space reserved to either side of the line, where we will
	 *  paint the symbol for unidir, bidir, etc. and cardinality (e.g.
	 * for one-many, "1<--*".
	 */
	private static final int DIRECTIONALITY_MARGIN = 10;
	
	/** The height of the directionality icons */
	private static final int DIRECTIONALITY_ICON_HEIGHT = 16;
	/** The width of the directionality icons */
	private static final int DIRECTIONALITY_ICON_WIDTH = 16;
		
	/*============================
	 * INSTANCE VARIABLES
	 *==========================*/
	private Association mAssociation;

	/** Indicates whether we should draw the component highlighted in a manner appropriate to indicate
	 * that it is selected or not.
	 */
	private boolean mIsSelected;

	/*============================
	 * CONSTRUCTOR
	 *==========================*/
	public AssociationCellRenderer()
	{
	}
	
	/*============================
	 * PUBLIC METHODS
	 *==========================*/	
	
	// interface TableCellRenderer
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The cell value must be an Association; any other type throws ClassCastException here.
		mAssociation = (Association)value;
		mIsSelected = isSelected;
		return this;
	}
	
    public Dimension getPreferredSize()
    {
    	return new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT);
    }
    
    protected void paintComponent(Graphics g)
    {
        // The paint helpers change the font and color, so both are restored at the end, even when
        // an SQLException is caught.
        Color savedColor = g.getColor();
        Font savedFont = g.getFont();
		if (mIsSelected)
		{
			Rectangle r = new Rectangle(1, 1, getWidth() - 3, getHeight() - 3);
			SwingUtil.drawThickRect(r, 3, g);
		}
		try
		{
			// first we draw the two boxes on a line, then we draw a line connecting the boxes.
			Rectangle referrerBox = getReferrerTableBox();
			paintTableBox(referrerBox, mAssociation.getReferrerTable().getName(), g);
        	Rectangle referencedBox = getReferencedTableBox();
        	paintTableBox(referencedBox, mAssociation.getReferencedTable().getName(), g);
			String desc = getDescription();
			// The description baseline sits 13 pixels below the boxes: 5 + 20 + 13 = 38, inside
			// the 46-pixel preferred height.
			g.drawString(desc, referrerBox.x, referrerBox.y + referrerBox.height + 13);
		
			// Now we're ready to paint the connector between the two boxes. If this is a many-to-many association,
			// we paint a dashed line.
			g.setColor(mAssociation.isGenerated()? DiagramView.LINK_PEN.getColor() : Color.LIGHT_GRAY);
			// The connector runs through the vertical middle of the boxes, e.g. 5 + 20 / 2 = 15.
			int y = referrerBox.y + (referrerBox.height / 2);
			// The dashed stroke needs Graphics2D; without it, a many-to-many connector is drawn
			// solid.
			if (mAssociation.getCardinality().equals("many-to-many") && g instanceof Graphics2D)
			{
				Graphics2D g2 = (Graphics2D)g;
				Stroke stroke = BorderPainter.getDashedStroke();
				Stroke savedStroke = g2.getStroke();
				g2.setStroke(stroke);
				g.drawLine(referrerBox.x + referrerBox.width, y, referencedBox.x, y);
				g2.setStroke(savedStroke);
			}
			else
				g.drawLine(referrerBox.x + referrerBox.width, y, referencedBox.x, y);		

			// Each end's marks start a margin inside the line: right of the referrer box and left
			// of the referenced box.
			paintDirectionalityAndCardinality(referrerBox.x + referrerBox.width + DIRECTIONALITY_MARGIN,
				y, true, g);
			paintDirectionalityAndCardinality(referencedBox.x - DIRECTIONALITY_MARGIN, y, false, g);
			
		} catch (SQLException e)
		{
			// Table lookups on the association can throw SQLException; the cell is then left
			// partly painted and the error is logged.
			LogMgr.getUnhandledExceptionLogger().error("AssociationTableCellRenderer.paintComponent", e);
		}
		g.setColor(savedColor);
		g.setFont(savedFont);
    }

	/*============================
	 * PRIVATE METHODS
	 *==========================*/
	 	
	private void paintTableBox(Rectangle box, String tableName, Graphics g)
	{
		// Three stock painters are chosen from two flags: generated and custom, generated only, or
		// not generated.
		boolean isEnabled = mAssociation.isGenerated();
		DiagramRectPainter rectPainter;
		if (isEnabled)
		{
			if (mAssociation.isCustom())
				rectPainter = DiagramRectPainter.getStockPainter(2);
			else
				rectPainter = DiagramRectPainter.getStockPainter(1);
		}
		else
			rectPainter = DiagramRectPainter.getStockPainter(3);

		rectPainter.paint(box, (Graphics2D)g);

		// The table name is shortened by DiagramUtil.computeText to fit inside the box less its
		// padding. It is then centered, e.g. box x 8, width 102: available 96, so a 40-pixel name
		// starts at 8 + 3 + 28 = 39.
		int widthAvail = box.width - (2 * BOX_PADDING);
		FontMetrics fm = FontPreferences.getFontMetrics("diagram");
		tableName = DiagramUtil.computeText(fm, widthAvail, tableName);

		g.setFont(FontPreferences.getFont("diagram"));
		g.setColor(rectPainter.getTextColor());
		g.drawString(tableName,
			box.x + BOX_PADDING + ((widthAvail - fm.stringWidth(tableName)) / 2),
			box.y + (box.height / 2) + 3);
	}
	
	private void paintDirectionalityAndCardinality(int x, int y, boolean isReferrer, Graphics g)
	{
		Image image = null;
		String directionality = mAssociation.getDirectionality();
		
		String cardinality = mAssociation.getCardinality();
		String cardinalityStr;

		// The icon is centered on the line, e.g. y 15 gives icony 15 - 8 + 1 = 8.
		int icony = y - (DIRECTIONALITY_ICON_HEIGHT / 2) + 1;
		int iconx = x;
		
		if (isReferrer)
		{
			// At the referrer end "*" marks the many side. one-to-one, one-to-many or any other
			// value shows "1".
			if (cardinality.equals("many-to-one") || cardinality.equals("many-to-many"))
				cardinalityStr = "*";
			else
				cardinalityStr = "1";
			
			// The referrer end gets the less-than icon only for bi-di or opposite-di.
			if (directionality.equals("bi-di")
				|| directionality.equals("opposite-di"))
				image = ImageCache.getImage(this, "images/lessThan.gif", ResourceKeys.baseClass());
		}
		else
		{
			// At the referenced end, one-to-many, many-to-many or any other value shows "*".
			if (cardinality.equals("many-to-one") || cardinality.equals("one-to-one"))
				cardinalityStr = "1";
			else
				cardinalityStr = "*";

			if (directionality.equals("bi-di")
				|| directionality.equals("normal-di"))
				image = ImageCache.getImage(this, "images/greaterThan.gif", ResourceKeys.baseClass());

			// At the referenced end the icon sits to the left of x, so it ends at x.
			iconx -= DIRECTIONALITY_ICON_WIDTH;
		}

		// Icons are painted only for generated associations, but the cardinality text is always
		// drawn.
		if (mAssociation.isGenerated())
		{
			if (image != null)
			{
				Icon icon = new ImageIcon(image);
				icon.paintIcon(this, g, iconx, icony);
			}
		}

		// "*" uses the diagram font, while "1" uses an 8-point plain font of the same face.
		Font cardinalityFont = cardinalityStr.equals("*")? FontPreferences.getFont("diagram")
			: new Font(FontPreferences.getFontName("diagram"), Font.PLAIN, 8);
		
		g.setFont(cardinalityFont);
		g.setColor(mAssociation.isGenerated()? DiagramView.LINK_PEN.getColor() : Color.LIGHT_GRAY);
		
		// At the referenced end the text moves back right by the margin. With x = box.x - 10, the
		// icon starts at box.x - 26 and the text at box.x - 16.
		if (!isReferrer)
			iconx += DIRECTIONALITY_MARGIN;
		// The text baseline sits 5 below the icon top, e.g. icony 8 gives 13.
		g.drawString(cardinalityStr, iconx, icony + 5);
	}
	
	private Rectangle getReferrerTableBox()
	{
		Rectangle box = new Rectangle();
		box.x = HORIZ_MARGIN;
		box.width = getTableBoxWidth();
		box.y = VERT_MARGIN;
		box.height = TABLE_BOX_HEIGHT;
		return box;
	}

	private Rectangle getReferencedTableBox()
	{
		Rectangle box = new Rectangle();
		box.width = getTableBoxWidth();
		// The referenced box is right-aligned. At width 300 the box width is 102 and x = 300 - 8 -
		// 102 = 190, leaving an 80-pixel line from 110 to 190.
		box.x = getWidth() - HORIZ_MARGIN - box.width;
		box.height = TABLE_BOX_HEIGHT;
		box.y = VERT_MARGIN;
		return box;
	}
	
	private int getTableBoxWidth()
	{
		// Two margins and the line width are taken from the width and the rest is split between
		// both boxes. Width 300 gives (300 - 16 - 80) / 2 = 102, and the preferred width 100 gives
		// only 2. Any width of 96 or less falls back to 30.
		int w = (getWidth() - (2 * HORIZ_MARGIN) - LINE_WIDTH) / 2;
		if (w <= 0)
			w = 30;
		return w;
	}

	private String getDescription()
	{
		String cardinality = mAssociation.getCardinality();
		ORMGenTable referrerTable;
		ORMGenTable referencedTable;
		
		try
		{
			referrerTable = mAssociation.getReferrerTable();
			referencedTable = mAssociation.getReferencedTable();
		}
		catch (SQLException e)
		{
			// If either table cannot be loaded, an empty description is returned.
			return "";
		}
			
		String text;
		
		// Each cardinality picks a message pattern and fills its placeholders in a set order with
		// the two tables' variable names.
		if (cardinality.equals("many-to-one"))
		{
			text = ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "manyToOneDesc");
			text = MessageFormat.format(text, referencedTable.getVarName(true), referrerTable.getVarName(false));
		}
		else if (cardinality.equals("one-to-one"))
		{
			text = ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "oneToOneDesc");
			text = MessageFormat.format(text, referrerTable.getVarName(true), referencedTable.getVarName(true));
		}
		else if (cardinality.equals("many-to-many"))
		{
			text = ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "manyToManyDesc");
			text = MessageFormat.format(text, referrerTable.getVarName(true), referencedTable.getVarName(false), referencedTable.getVarName(true), referrerTable.getVarName(false));
		}
		else
		{
			// With assertions off, any unrecognized cardinality also lands here. one-to-many
			// reuses the many-to-one pattern with the tables passed in reverse order.
			assert cardinality.equals("one-to-many");
			text = ORMResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "manyToOneDesc");
			text = MessageFormat.format(text, referrerTable.getVarName(true), referencedTable.getVarName(false));
		}
		
		return text;
	}

}
