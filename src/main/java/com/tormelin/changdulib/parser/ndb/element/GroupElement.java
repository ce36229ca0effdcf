/*
 * A container layer that reads its own position and size and then a counted list of nested layers,
 * and maps those children into a target block for hit testing and sibling navigation. getRects
 * computes one Rect per child, scaled from the children's combined bounds to the given block size,
 * and caches the list; findChildAt and findRectAt search that cache and return null until getRects
 * has run. Each Rect's index matches its child's index, with null for children that are not
 * PositionedLayers, so a hit Rect leads back to its child.
 */
package com.tormelin.changdulib.parser.ndb.element;

import android.graphics.Rect;

import com.tormelin.changdulib.io.DataStream;
import com.tormelin.changdulib.parser.ndb.BitmapUtils;
import com.tormelin.changdulib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupElement extends PositionedLayer {
    private int flags;
    private int childCount;
    /**
     * Cached result of getRects, valid for a block of lastWidth by lastHeight.
     */
    private List<Rect> childRects;
    private int lastWidth;
    private int lastHeight;

    private List<Rect> scaleRects(Rect block, int width, int height) {

        if (children == null) return null;

        // Block coordinates are divided by these ratios: a block 200 wide mapped to width 100
        // gives scaleX 2, so a child at x 50 with width 40 and block.left 10 maps to left 20 and
        // right 40.
        float scaleX = block.width() * 1.0F / width;
        float scaleY = block.height() * 1.0F / height;
        List<Rect> rects = new ArrayList<>(children.size());
        Rect rect;
        PositionedLayer imageElement;
        Layer layer;

        for (int i = 0, n = children.size(); i < n; i++) {
            rect = null;
            layer = children.get(i);
            if (layer instanceof PositionedLayer) {
                imageElement = (PositionedLayer) layer;
                rect = new Rect();
                // Each result is truncated to short before it is stored.
                rect.left = (short) ((imageElement.getX() - block.left) / scaleX);
                rect.top = (short) ((imageElement.getY() - block.top) / scaleY);
                rect.right = (short) ((imageElement.getX() + imageElement.getWidth() - block.left) / scaleX);
                rect.bottom = (short) ((imageElement.getY() + imageElement.getHeight() - block.top) / scaleY);
            }
            // A null entry is still added so that list positions stay aligned with child
            // positions.
            rects.add(i, rect);
        }

        return rects;
    }

    private List<Rect> fitRects(Rect block, int width, int height) {

        if (children == null) return null;

        // Unlike scaleRects, the scale here is the ratio of the block's width to the width of the
        // rect returned by BitmapUtils.fitRect, and child coordinates are not shifted by the
        // block's origin.
        Rect newBlock = BitmapUtils.fitRect(block, width, height, false);
        float scale = block.width() * 1.0F / newBlock.width();
        List<Rect> rects = new ArrayList<>();
        Rect rect;
        PositionedLayer imageElement;
        Layer layer;

        for (int i = 0, n = children.size(); i < n; i++) {
            rect = null;
            layer = children.get(i);
            if (layer instanceof PositionedLayer) {
                imageElement = (PositionedLayer) layer;
                rect = new Rect();
                rect.left = (short) (imageElement.getX() / scale);
                rect.top = (short) (imageElement.getY() / scale);
                rect.right = (short) ((imageElement.getX() + imageElement.getWidth()) / scale);
                rect.bottom = (short) ((imageElement.getY() + imageElement.getHeight()) / scale);
            }
            rects.add(rect);
        }

        return rects;
    }

    /**
     * Any GroupElement counts, but an ImageElement counts only when its locked flag is clear; null
     * is never selectable.
     */
    public static boolean isSelectable(Layer child) {
        if (child == null) {
            return false;
        }
        return (child instanceof ImageElement && !((ImageElement) child).isLocked())
                || child instanceof GroupElement;

    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public boolean parseBody(DataStream reader, int front, boolean isAnalyze) throws Exception {
        // Fields are read in this order: flags, x, y, height, width, child count, so height comes
        // before width.
        flags = reader.readInt();
        x = reader.readShort();
        y = reader.readShort();
        height = reader.readShort();
        width = reader.readShort();
        childCount = reader.readShort();
        // With no children, the children field is left as it was.
        if (childCount <= 0) {
            return true;
        }
        // Built in a local list and assigned only after every child is read, so an exception from
        // Layer.read leaves the previous children in place.
        List<Layer> children = new ArrayList<>(childCount);
        for (int i = 0; i < childCount; i++) {
            Layer layer = Layer.read(reader, isAnalyze);
            // The index equals the child's position in the group.
            layer.setIndex(i);
            children.add(layer);
            Logger.debug("[read]add child " + layer.toString());
        }
        this.children = children;
        if (!isAnalyze) {
            checkValid(reader);
        }
        return true;
    }

    @Override
    public void skipBody(DataStream reader) throws IOException {
        // Skips flags and the four position and size shorts, 4 + 8 = 12 bytes.
        reader.skip(4 * 3);
        childCount = reader.readShort();
        // No total length is read here for the children, so each one is skipped in turn.
        for (int i = 0; i < childCount; i++) {
            Layer.skipLayer(reader);
        }
    }


    public List<Rect> getRects(int blockwidth, int blockheight) {
        // Reuses the cached list only when both dimensions match the previous call.
        if (childRects != null) {
            if (blockwidth == lastWidth && blockheight == lastHeight)
                return childRects;
        }
        lastWidth = blockwidth;
        lastHeight = blockheight;
        // The empty Rect takes the first non-empty child's bounds on union and then grows to cover
        // every PositionedLayer child, so the mapping uses the children's bounding box, not the
        // group's own x, y, width and height.
        Rect bounds = new Rect();
        PositionedLayer layer;
        for (Layer child : children) {
            if (child instanceof PositionedLayer) {
                layer = (PositionedLayer) child;
                bounds.union(layer.getX(), layer.getY(), layer.getX() + layer.getWidth(), layer.getY() + layer.getHeight());
            }
        }
        return childRects = scaleRects(bounds, blockwidth, blockheight);
    }

    public int getFlags() {
        return flags;
    }

    public Layer findChildAt(int x, int y) {
        if (childRects == null) {
            return null;
        }
        Rect rect;
        // Searched from the last child down, so where rects overlap the later child is returned.
        for (int i = childRects.size() - 1; i >= 0; i--) {
            rect = childRects.get(i);
            if (rect != null) {
                if (rect.contains(x, y)) {
                    return children.get(i);
                }
            }
        }

        return null;
    }

    public int getChildCount() {
        return childCount;
    }

    public Layer findSibling(Layer child, boolean next) {
        int i;
        // Matched by identity; returns null when the child is not among the first childCount
        // children.
        for (i = 0; i < childCount; i++) {
            Layer e_child = children.get(i);
            if (e_child == child) {
                break;
            }
        }
        if (i >= childCount) {
            return null;
        }
        Layer sibling;
        if (next) {
            // Children that are not selectable are passed over, so locked images and layers that
            // are neither images nor groups are never returned.
            for (int j = i + 1; j < childCount; j++) {
                sibling = children.get(j);
                if (isSelectable(sibling)) {
                    return sibling;
                }
            }
        } else {
            for (int j = i - 1; j >= 0; j--) {
                sibling = children.get(j);
                if (isSelectable(sibling)) {
                    return sibling;
                }
            }

        }
        return null;
    }

    public Rect findRectAt(int x, int y) {

        if (childRects == null) {
            return null;
        }
        Rect rect;
        for (int i = childRects.size() - 1; i >= 0; i--) {
            rect = childRects.get(i);
            if (rect != null) {
                if (rect.contains(x, y)) {
                    return rect;
                }
            }
        }
        return null;
    }

    public boolean hasInteractiveChild() {
        if (children == null) {
            return false;
        }
        for (Layer child : children) {
            // Any CompressedTextNode or unlocked ImageElement counts; unlike in isSelectable, a
            // nested GroupElement does not.
            if (child instanceof CompressedTextNode) {
                return true;
            } else if (child instanceof ImageElement &&
                    ((ImageElement) child).isLocked() == false) {
                return true;
            }
        }
        return false;
    }

    public void recycle() {
        super.recycle();
    }

    public String toString() {
        return super.toString() + "childCount=" + childCount;
    }

    @Override
    public boolean checkValid(DataStream stream) throws IOException {
        return true;
    }

}
