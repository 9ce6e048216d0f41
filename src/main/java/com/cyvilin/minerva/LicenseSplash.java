/*
 * Shows a window with the license details, which are also printed to standard output, and beside
 * them an image from a resource when one can be read. Without an applet, the constructor blocks in
 * awaitReady until markReady is called from another thread, using the ready flag and the frame's
 * monitor.
 */
package com.cyvilin.minerva;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.io.IOException;
import java.io.InputStream;

final class LicenseSplash extends Frame
{
    boolean ready;

    LicenseSplash(String title, MinervaEngine initialConfig)
    {
        super(title);
        this.ready = false;
        // Stays null if the image cannot be read, and the text panel then fills the centre instead
        // of sitting beside the image.
        Object canvas = null;

        try
        {
            Image image = this.loadImage(initialConfig, "licimage");
            canvas = new ImageCanvas(image);
        }
        catch (IOException exc)
        {
            ;
        }

        Panel panel = new Panel(new GridLayout(6, 1));
        panel.add(new Label("powered by MINERVA"));
        panel.add(new Label("http://www.vendor.example"));
        Label label = new Label("MINERVA license for " + initialConfig.licenseKey);
        panel.add(label);
        panel.add(new Label("license.expiration=" + initialConfig.expiryDate));
        panel.add(new Label("license.hostname=" + initialConfig.hostName));
        panel.add(new Label("please request your licence key from support@vendor.example"));
        System.out.println();
        System.out.println("MINERVA license for " + initialConfig.licenseKey);
        System.out.println("license.expiration=" + initialConfig.expiryDate);
        System.out.println("license.hostname=" + initialConfig.hostName);
        System.out.println("please request your licence key from support@vendor.example");
        System.out.flush();
        label.setForeground(Color.red);
        this.setLayout(new BorderLayout());
        if (canvas != null)
        {
            this.add((ImageCanvas)canvas, "West");
            this.add(panel, "East");
        }
        else
        {
            this.add(panel, "Center");
        }

        this.addWindowListener(new WindowCloseAdapter(this));
        this.pack();
        this.show();
        // With an applet the constructor returns at once; otherwise the calling thread waits here.
        if (initialConfig.getApplet() == null)
        {
            this.awaitReady();
        }

    }

    /**
     * Waits on this frame's monitor until markReady sets ready; an interrupt is ignored and the
     * wait resumes.
     */
    synchronized void awaitReady()
    {
        while (!this.ready)
        {
            try
            {
                this.wait();
            }
            catch (InterruptedException exc)
            {
                ;
            }
        }

    }

    /**
     * Reads the whole resource into a buffer that grows by 1024 bytes each time it fills, so a
     * read never gets zero room. Example: 1500 bytes fill the first 1024 and grow the buffer to
     * 2048, and the next read brings 476 more before the stream returns -1.
     */
    Image loadImage(MinervaEngine initialConfig, String imageProperty) throws IOException
    {
        int capacity = 1024;
        int length = 0;
        int liveLiterals = 0;
        byte[] buffer = new byte[capacity];
        InputStream input = initialConfig.openResource(imageProperty);

        int rc;
        while ((rc = input.read(buffer, length, capacity - length)) > 0)
        {
            length += rc;
            if (length >= capacity)
            {
                capacity += 1024;
                byte[] temp = new byte[capacity];
                System.arraycopy(buffer, 0, temp, 0, length);
                buffer = temp;
            }
        }

        return this.getToolkit().createImage(buffer, 0, length);
    }

    /**
     * Sets ready under the monitor and wakes every thread waiting in awaitReady.
     */
    synchronized void markReady()
    {
        this.ready = true;
        this.notifyAll();
    }
}
