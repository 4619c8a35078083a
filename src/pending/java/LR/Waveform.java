/*
 * Describes a periodic wave whose phase advances by a piecewise-linear envelope: amplitudes at
 * sorted positions, their running integral, and a shape chosen by shapeType. addPoint inserts
 * points in sorted order, normalize scales amplitudes and fills integrals, and valueAt and
 * velocityAt take integralAt(progress) as the phase, so normalize must run after the last
 * addPoint. Shape 7 delegates to a ShapeFunction parsed from a name in setShape.
 */
package LR;

import java.util.Arrays;

public class Waveform {

    /**
     * Kept ascending by addPoint; amplitudes and integrals share its indexes.
     */
    public double[] positions;
    public float[] amplitudes;
    public double[] integrals;
    public double angularFrequency;

    // 1 square, 2 triangle, 3 saw, 4 reverse saw, 5 cosine, 6 spike, 7 custom, anything else sine
    public int shapeType;
    public ShapeFunction shape;
    public String shapeName;

    /**
     * Set by normalize and cleared by addPoint.
     */
    public boolean dirty;


    public Waveform() {
        amplitudes = new float[0];
        positions = new double[0];
        // 2π makes the sine and cosine shapes repeat once per unit of phase.
        angularFrequency = 2 * Math.PI;
        dirty = false;
    }

    public void addPoint(double pos, float amp) {
        int length = amplitudes.length + 1;

        // binarySearch returns minus the insertion point minus one when pos is absent, e.g.
        // positions {0, 1} and pos 0.5 give -2, then 1; a duplicate position is inserted before
        // the existing one.
        int idx = Arrays.binarySearch(positions, pos);
        if (idx < 0)
            idx = -idx - 1;
        positions = Arrays.copyOf(positions, length);
        amplitudes = Arrays.copyOf(amplitudes, length);
        // Replaced with zeros, so integrals are valid again only after normalize.
        integrals = new double[length];

        System.arraycopy(positions, idx, positions, idx+1, length - idx - 1);
        System.arraycopy(amplitudes, idx, amplitudes, idx+1, length - idx - 1);
        positions[idx] = pos;
        amplitudes[idx] = amp;
        dirty = false;
    }

    /**
     * Interpolates linearly between the points around period, e.g. points (0,1) and (1,3) give
     * slope 2 and value 2 at 0.5; needs a point below period and one at or above it.
     */
    public double amplitudeAt(double period) {
        if (period <= 0)
            return 0.;
        else if (period >= 1)
            return 1.;

        int idx = Arrays.binarySearch(positions, period);
        if (idx < 0)
            idx = -idx - 1;
        double slope = (amplitudes[idx] - amplitudes[idx - 1]) / (positions[idx] - positions[idx - 1]);
        return amplitudes[idx - 1] - slope * positions[idx - 1] + slope * period;
    }

    /**
     * Adds to the stored integral at the left point the area under the line up to period, e.g.
     * points (0,1),(1,3) with integral 0 at 0 give 1·0.5 + 2·0.25/2 = 0.75 at 0.5.
     */
    public double integralAt(double period) {
        if (period <= 0)
            return 0.;
        if (period >= 1)
            return 1.;

        int idx = Arrays.binarySearch(positions, period);
        if (idx < 0)
            idx = -idx - 1;
        double slope = (amplitudes[idx] - amplitudes[idx - 1]) / (positions[idx] - positions[idx - 1]);
        double i = integrals[idx - 1];
        i += (amplitudes[idx - 1] - slope * positions[idx - 1]) * (period - positions[idx - 1]);
        i += slope * (period * period - positions[idx - 1] * positions[idx - 1]) / 2.0;
        return i;
    }

    /**
     * Cases 1 to 6 and the default return v = baseAmplitude + amplitudeAt(progress) times the
     * derivative of the matching valueAt shape; period here is an offset added to the phase.
     */
    public double velocityAt(double progress, double period, double baseAmplitude) {
        period += integralAt(progress);
        double v = baseAmplitude +  amplitudeAt(progress);
        switch (shapeType) {
            case 1:
                return 0;
            case 2:
                // The sign matches the triangle's slope, e.g. phase 0.1 gives 1.4, so the rising
                // edge returns +4v.
                return v * 4 * Math.signum(((period * 4 + 3) % 4 - 2));
            case 3:
                return v * 2;
            case 4:
                return -v * 2;
            case 5: {
                double w = angularFrequency;
                return -w * v * Math.sin(w * period);
            }
            case 6: {
                double c = 1 - Math.abs(period * 4 % 4 - 2);
                return v * 8 * c * Math.signum(period * 4 % 4 - 2);
            }
            case 7:
                return shape.slopeAt(period % 1.0, 0);
            default: {
                double w = angularFrequency;
                return v * w * Math.cos(w * period);
            }
        }
    }

    /**
     * At phase 0.25, square, triangle, spike and sine give 1, saw 0.5, reverse saw -0.5, and
     * cosine about 0 with the default frequency.
     */
    public double valueAt(double progress, double offset) {
        double period = integralAt(progress) + offset;
        switch (shapeType) {
            case 1:
                return Math.signum(0.5-period%1);
            case 2:
                return 1-Math.abs((period*4+1)%4-2);
            case 3:
                return (period*2+1)%2-1;
            case 4:
                return 1-(period*2+1)%2;
            case 5:
                return Math.cos(angularFrequency*period);
            case 6: {
                double c = 1-Math.abs(period*4%4-2);
                return 1-c*c;
            }
            case 7:
                return shape.valueAt(period % 1.0, 0);
            default:
                return Math.sin(angularFrequency*period);
        }
    }

    /**
     * Scales amplitudes so the trapezoid area equals their plain sum, then stores cumulative
     * areas, e.g. points (0,1),(1,3): sum 4, area 2, so amplitudes become 2 and 6, integrals {0,
     * 4}; integrals exists only after an addPoint.
     */
    public void normalize() {
        double target;
        target = 0;
        for (int i = 0; i < amplitudes.length; i++)
            target += amplitudes[i];
        double size = 0;
        for (int i = 1; i < amplitudes.length; i++) {
            double v = (amplitudes[i - 1] + amplitudes[i]) / 2f;
            size += (positions[i] - positions[i - 1]) * v;
        }
        for (int i = 0; i < amplitudes.length; i++)
            amplitudes[i] *= (float)(target / size);

        integrals[0] = 0;
        for (int i = 1; i < amplitudes.length; i++) {
            double v = (amplitudes[i - 1] + amplitudes[i]) / 2f;
            double size2 = (positions[i] - positions[i - 1]) * v;
            integrals[i] = integrals[i - 1] + size2;
        }
        dirty = true;
    }

    /**
     * A null name keeps the previous ShapeFunction while shapeType still changes.
     */
    public void setShape(int shape, String customName) {
        this.shapeType = shape;
        this.shapeName = customName;
        if (customName != null)
            this.shape = ShapeFunction.parse(customName);
    }


    @Override
    public String toString() {
        // Amplitudes are printed under the label period.
        return "pos =" + Arrays.toString(positions) +
                " period=" + Arrays.toString(amplitudes);
    }
}
