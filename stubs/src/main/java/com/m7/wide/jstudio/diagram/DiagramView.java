package com.m7.wide.jstudio.diagram;

import com.nwoods.jgo.JGoViewEvent;
import com.nwoods.jgo.JGoViewListener;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * Stand-in for the host IDE's DiagramView: a plain Swing component (a scrolled canvas) holding
 * node boxes with child rows and link lines. Clicks select nodes and fire JGoViewEvent hints
 * (20 selected, 21 deselected, 22 right click, 23 double click, 24 click selection finished).
 */
public abstract class DiagramView extends JComponent {
    /** Colour and stroke of links. */
    public static class Pen {
        private final Color mColor;
        private final Stroke mStroke;

        Pen(Color color, Stroke stroke) {
            mColor = color;
            mStroke = stroke;
        }

        public Color getColor() {
            return mColor;
        }

        public Stroke getStroke() {
            return mStroke;
        }
    }

    public static final Pen LINK_PEN = new Pen(new Color(0x3C5A8C), new BasicStroke(1f));
    private static final Stroke THIN = new BasicStroke(1f), THICK = new BasicStroke(2f);
    private static final Color SEL_BORDER = new Color(0x2060E0), SEL_ROW = new Color(0xC8D8F8);

    /** The drawing surface: paints, takes the mouse, and fires the view events. */
    public class Canvas extends JComponent {
        private final EventListenerList mListeners = new EventListenerList();
        private Font mBoldOf, mBold; // mBold: mBoldOf in bold

        Canvas() {
            setFont(new Font(Font.DIALOG, Font.PLAIN, 11));
            setOpaque(true);
            setToolTipText("");
            MouseAdapter ma = new MouseAdapter() {
                private Point mDragFrom;
                private boolean mMoved;

                public void mousePressed(MouseEvent e) {
                    DiagramNode node = hit(e.getPoint());
                    select(node, e);
                    fire(24, e);
                    if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
                        fire(22, e);
                        return;
                    }
                    mDragFrom = node != null && node.getTopNode().canDrag() ? e.getPoint() : null;
                    mMoved = false;
                }

                public void mouseDragged(MouseEvent e) {
                    if (mDragFrom == null || mSelNode == null)
                        return;
                    DiagramNode top = mSelNode.getTopNode();
                    top.setTopLeft(Math.max(0, top.mRect.x + e.getX() - mDragFrom.x),
                                   Math.max(0, top.mRect.y + e.getY() - mDragFrom.y));
                    mDragFrom = e.getPoint();
                    mMoved = true;
                }

                public void mouseReleased(MouseEvent e) {
                    if (mMoved) {
                        revalidate();
                        nodesMoved();
                    }
                    mDragFrom = null;
                    mMoved = false;
                }

                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
                        fire(23, e);
                }
            };
            addMouseListener(ma);
            addMouseMotionListener(ma);
        }

        public void addViewListener(JGoViewListener l) {
            mListeners.add(JGoViewListener.class, l);
        }

        void fire(int hint, MouseEvent me) {
            JGoViewEvent event = new JGoViewEvent(this, hint, me);
            for (JGoViewListener l : mListeners.getListeners(JGoViewListener.class))
                l.viewChanged(event);
        }

        public String getToolTipText(MouseEvent e) {
            DiagramNode node = hit(e.getPoint());
            return node == null ? null : node.getToolTipText();
        }

        public Dimension getPreferredSize() {
            int w = 200, h = 150;
            for (DiagramNode n : mTopNodes) {
                w = Math.max(w, n.mRect.x + n.mRect.width + 20);
                h = Math.max(h, n.mRect.y + n.mRect.height + 20);
            }
            return new Dimension(w, h);
        }

        protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D) g0.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, getWidth(), getHeight());
            for (DiagramLink link : mLinks)
                link.paint(g);
            g.setStroke(THIN);
            for (DiagramNode n : mTopNodes) {
                paintRow(g, n, true);
                for (DiagramNode c : n.mChildNodes)
                    paintRow(g, c, false);
                Rectangle r = n.mRect;
                if (n.hasError() || n == mSelNode) {
                    g.setColor(n == mSelNode ? SEL_BORDER : Color.RED);
                    g.setStroke(THICK);
                    g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
                    g.setStroke(THIN);
                }
            }
            g.dispose();
        }

        /** The bold form of the current font, derived again only when the font changes. */
        synchronized Font boldFont() {
            if (getFont() != mBoldOf) {
                mBoldOf = getFont();
                mBold = mBoldOf.deriveFont(Font.BOLD);
            }
            return mBold;
        }

        private void paintRow(Graphics2D g, DiagramNode n, boolean header) {
            Rectangle r = header ? new Rectangle(n.mRect.x, n.mRect.y, n.mRect.width, DiagramNode.HEADER_HEIGHT) : n.mRect;
            DiagramRectPainter p = n.getPainter();
            p.paint(r, g);
            if (n == mSelNode && !header) {
                g.setColor(SEL_ROW);
                g.fillRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
            }
            int x = r.x + 4;
            Image image = n.getImage();
            if (image != null) {
                g.drawImage(image, x, r.y + (r.height - 16) / 2, 16, 16, null);
                x += 20;
            }
            g.setFont(header ? boldFont() : getFont());
            FontMetrics fm = g.getFontMetrics();
            g.setColor(!header && n.hasError() ? Color.RED : p.getTextColor());
            g.drawString(DiagramUtil.computeText(fm, r.x + r.width - x - 4, String.valueOf(n.getDisplayName())),
                         x, r.y + (r.height + fm.getAscent()) / 2 - 2);
        }
    }

    private final Canvas mCanvas = new Canvas();
    private final Map<Object, DiagramNode> mNodesByKey = new LinkedHashMap<>();
    private final List<DiagramNode> mTopNodes = new ArrayList<>();
    private final List<DiagramLink> mLinks = new ArrayList<>();
    private DiagramNode mSelNode;

    protected DiagramView() {
        setLayout(new BorderLayout());
        add(new JScrollPane(mCanvas), BorderLayout.CENTER);
    }

    public abstract DiagramNode createNode(Object modelObject, DiagramNodeContext nodeContext);

    /** Nodes are found by this key of their model object. */
    public abstract Object getKey(Object modelObject);

    protected abstract void createLinks();

    public Canvas getJGoView() {
        return mCanvas;
    }

    /** Creates the node, a child row node per child model object, and places it at the context's x, y. */
    public DiagramNode addNode(Object modelObject, DiagramNodeContext ctx) {
        DiagramNode node = createNode(modelObject, ctx);
        if (node == null)
            return null;
        mNodesByKey.put(getKey(modelObject), node);
        FontMetrics fm = mCanvas.getFontMetrics(mCanvas.boldFont());
        int width = Math.max(140, fm.stringWidth(String.valueOf(node.getDisplayName())) + 32);
        if (ctx.mShowChildren) {
            for (Iterator it = node.getChildren().iterator(); it.hasNext(); ) {
                Object child = it.next();
                DiagramNode cn = createNode(child, new DiagramNodeContext(0, 0, ctx.mLevel + 1,
                                                                          false, false, false, false, false));
                if (cn == null)
                    continue;
                cn.mParent = node;
                node.mChildNodes.add(cn);
                mNodesByKey.put(getKey(child), cn);
                width = Math.max(width, fm.stringWidth(String.valueOf(cn.getDisplayName())) + 32);
            }
        }
        node.mRect.setSize(width, DiagramNode.HEADER_HEIGHT + node.mChildNodes.size() * DiagramNode.ROW_HEIGHT);
        mTopNodes.add(node);
        node.setTopLeft(ctx.mX, ctx.mY);
        mCanvas.revalidate();
        return node;
    }

    /** Removes the node, its child rows and every link touching them. */
    public void removeNode(DiagramNode node) {
        List<DiagramNode> gone = new ArrayList<>(node.mChildNodes);
        gone.add(node);
        mTopNodes.remove(node);
        mNodesByKey.values().removeAll(gone);
        mLinks.removeIf(l -> gone.contains(l.getFromNode()) || gone.contains(l.getToNode()));
        if (gone.contains(mSelNode))
            mSelNode = null;
        repaintView();
    }

    public DiagramNode findNode(Object modelObject) {
        return mNodesByKey.get(getKey(modelObject));
    }

    /** All nodes, child rows included. */
    public Collection getNodes() {
        return Collections.unmodifiableCollection(new ArrayList<>(mNodesByKey.values()));
    }

    public List<DiagramLink> getLinks() {
        return Collections.unmodifiableList(mLinks);
    }

    public DiagramNode getSelectedNode() {
        return mSelNode;
    }

    public void setSelectedNode(DiagramNode node) {
        select(node, null);
    }

    public DiagramLink.Context createReferenceContext(DiagramNode destNode, int kind) {
        return new DiagramLink.Context(kind);
    }

    public DiagramLink createLinkFrom(DiagramNode src, DiagramNode dest, DiagramLink.Context ctx) {
        DiagramLink link = new DiagramLink(src, dest, ctx);
        mLinks.add(link);
        repaintView();
        return link;
    }

    /** Ends are computed from the nodes' current bounds at each paint, so this only repaints. */
    public void fixLinkPorts(DiagramLink link) {
        repaintView();
    }

    public void recomputeLinks() {
        mLinks.clear();
        createLinks();
        repaintView();
    }

    public void showContextMenu(JGoViewEvent event, JPopupMenu menu) {
        MouseEvent me = event.getMouseEvent();
        Point p = me != null ? me.getPoint() : new Point(20, 20);
        menu.show(mCanvas, p.x, p.y);
    }

    /** Lays out and repaints the drawing again. */
    public void updateView() {
        mCanvas.revalidate();
        repaintView();
    }

    /** Called after the user dragged a node. */
    protected void nodesMoved() {
    }

    protected List<DiagramNode> getTopNodes() {
        return mTopNodes;
    }

    void repaintView() {
        mCanvas.repaint();
    }

    private void select(DiagramNode node, MouseEvent me) {
        if (node == mSelNode)
            return;
        mSelNode = node;
        repaintView();
        mCanvas.fire(node != null ? 20 : 21, me);
    }

    private DiagramNode hit(Point p) {
        for (int i = mTopNodes.size() - 1; i >= 0; i--) {
            DiagramNode n = mTopNodes.get(i);
            if (!n.mRect.contains(p))
                continue;
            for (DiagramNode c : n.mChildNodes)
                if (c.mRect.contains(p))
                    return c;
            return n;
        }
        return null;
    }
}
