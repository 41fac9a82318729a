package com.m7.wide.jstudio.diagram;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the host IDE's FreeDiagramView: a diagram whose nodes the user places freely.
 * Positions are kept in the nodes state file (key=x,y per top node); nodes without a saved
 * position are placed on a free spot by checkAutoLayout.
 */
public abstract class FreeDiagramView extends DiagramView {
    private File mStateFile;
    private final Properties mState = new Properties();
    private final List<DiagramNode> mUnplaced = new ArrayList<>();

    public void setNodesStateFile(File file) {
        mStateFile = file;
        mState.clear();
        if (file != null && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                mState.load(in);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /** Places every node (saved position or auto layout), then creates the links. */
    protected void initNodes() {
        for (DiagramNode node : new ArrayList<>(getTopNodes()))
            restoreNodePosition(node);
        createLinks();
        checkAutoLayout();
    }

    public void restoreNodePosition(DiagramNode node) {
        String pos = mState.getProperty(stateKey(node));
        if (pos != null) {
            String[] xy = pos.split(",");
            try {
                node.setTopLeft(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
                return;
            } catch (RuntimeException ex) {
                // bad entry: placed by the layout below
            }
        }
        mUnplaced.add(node);
    }

    /** Places the nodes that got no saved position, each on the first free spot of a grid. */
    public void checkAutoLayout() {
        List<DiagramNode> nodes = getTopNodes();
        mUnplaced.retainAll(nodes);
        if (mUnplaced.isEmpty())
            return;
        List<Rectangle> taken = new ArrayList<>();
        for (DiagramNode n : nodes)
            if (!mUnplaced.contains(n))
                taken.add(n.getBoundingRect());
        for (DiagramNode n : mUnplaced) {
            Rectangle r = n.getBoundingRect();
            found:
            for (int y = 20; ; y += 20) {
                for (int col = 0; col < 4; col++) {
                    r.setLocation(20 + col * 220, y);
                    Rectangle grown = new Rectangle(r.x - 15, r.y - 15, r.width + 30, r.height + 30);
                    boolean free = true;
                    for (Rectangle t : taken)
                        free &= !t.intersects(grown);
                    if (free)
                        break found;
                }
            }
            n.setTopLeft(r.x, r.y);
            taken.add(r);
        }
        mUnplaced.clear();
        getJGoView().revalidate();
        saveNodesState();
    }

    protected void nodesMoved() {
        saveNodesState();
    }

    private void saveNodesState() {
        for (DiagramNode n : getTopNodes()) {
            Rectangle r = n.getBoundingRect();
            mState.setProperty(stateKey(n), r.x + "," + r.y);
        }
        if (mStateFile == null)
            return;
        mStateFile.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(mStateFile)) {
            mState.store(out, "diagram node positions");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private String stateKey(DiagramNode node) {
        return String.valueOf(getKey(node.getObject()));
    }
}
