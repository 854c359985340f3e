/*
 * A sensor that measures acceleration on three axes, kept in the accelerationX, accelerationY and
 * accelerationZ properties.
 */
package com.ralmefen.backend.model;

/**
 * Reads the sensor's three axes from its properties into an Acceleration value; each call builds a
 * fresh Acceleration from the current properties.
 */
public class AccelerometerDevice extends BreachSensor {

    public static class Acceleration {
        private final double x;
        private final double y;
        private final double z;

        Acceleration(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getZ() {
            return z;
        }
    }

    public Acceleration getAcceleration() {
        return new Acceleration(axis("accelerationX"), axis("accelerationY"), axis("accelerationZ"));
    }

    /**
     * Returns the same values as getAcceleration.
     */
    public Acceleration getAccelerometerData() {
        return getAcceleration();
    }

    private double axis(String property) {
        Double v = toDouble(propertiesJson.opt(property));
        return v != null ? v : 0.0;
    }
}
