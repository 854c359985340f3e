/*
 * Stand-in for the pictures of the Home Center stand-in (HcStub): camera snapshots and icon files,
 * drawn on the fly (headless java.awt) from the state they show, with no text so that no font is
 * needed.
 */
package com.ralmefen.stub.hc;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class HcImages {

    private HcImages() {
    }

    /**
     * A 320x240 JPEG: the scene is as bright as the camera's room light (0..1), a door in it is
     * drawn open or shut, a cross marks where the camera points (pan/tilt -5..5) and a bar at the
     * bottom grows with each frame.
     */
    static byte[] camera(int cameraId, double light, boolean doorOpen, int pan, int tilt, long frame) throws IOException {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int base = 40 + (int) (180 * Math.max(0, Math.min(1, light)));
        g.setColor(new Color(base, base, Math.min(255, base + 20)));
        g.fillRect(0, 0, 320, 240);
        g.setColor(new Color(90, 60, 30));
        g.fillRect(0, 170, 320, 70);
        g.setColor(new Color(120, 80, 40));
        g.fillRect(120, 70, 60, 100);
        if (doorOpen) {
            g.setColor(Color.BLACK);
            g.fillRect(124, 74, 52, 96);
        }
        int x = 160 + pan * 25, y = 120 + tilt * 20;
        g.setColor(cameraId % 2 == 0 ? Color.RED : Color.GREEN);
        g.fillRect(x - 12, y - 1, 24, 3);
        g.fillRect(x - 1, y - 12, 3, 24);
        g.setColor(Color.WHITE);
        g.fillRect(0, 232, (int) (frame % 32) * 10, 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** A 64x64 PNG icon, one colour taken from the file's name, with a lighter centre for a lit state (name ending in a number above 0). */
    static byte[] icon(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        String stem = name.replaceAll("\\.png$", "");
        String set = stem.replaceAll("[0-9]+$", "");
        int h = set.hashCode();
        g.setColor(new Color(64 + (h & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + ((h >> 16) & 0x7f)));
        g.fillOval(2, 2, 60, 60);
        String digits = stem.substring(set.length());
        if (!digits.replace("0", "").isEmpty()) {
            g.setColor(new Color(255, 240, 160));
            g.fillOval(20, 20, 24, 24);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
