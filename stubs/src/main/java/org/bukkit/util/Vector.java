// Stand-in for the Bukkit API (not the real one): a velocity or direction.
package org.bukkit.util;

public class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector multiply(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%.2f, %.2f, %.2f", x + 0.0, y + 0.0, z + 0.0);
    }
}
