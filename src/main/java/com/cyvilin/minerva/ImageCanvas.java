/*
 * AWT canvas that draws one image at its top-left corner on a white background. The constructor
 * blocks on a MediaTracker until the image has loaded, so the width and height read afterwards are
 * known. That size is reported as both the minimum and the preferred size.
 */
package com.cyvilin.minerva;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

final class ImageCanvas extends Canvas {

    public void paint(Graphics g) { g.drawImage(image, 0, 0, null); }

    public Dimension getMinimumSize() { return size; }

    public Dimension getPreferredSize() { return size; }

    public ImageCanvas(Image image) {
        setBackground(Color.white);
        this.image = image;
        MediaTracker mt = new MediaTracker(this);
        mt.addImage(image, 0);
        try {
            mt.waitForAll();
        } catch (InterruptedException ignore) {}
        size =
            new Dimension(image.getWidth(null), image.getHeight(null));
    }

    Image image;
    Dimension size;
}
