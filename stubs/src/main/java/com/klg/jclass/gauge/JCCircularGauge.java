/*
 * Stands in for KL Group JClass chart/gauge (com.klg.jclass, outside code that no package registry
 * serves): a gauge whose scale is an arc: a full, half or quarter circle.
 */
package com.klg.jclass.gauge;

public class JCCircularGauge extends JCGauge
{
    /**
     * The part of the circle used: its arc (degrees counterclockwise from
     * three o'clock; values grow clockwise from start + sweep) and where the
     * center lies in the arc's bounding box, in radii.
     */
    public enum GaugeType
    {
        FULL_CIRCLE(-90, 360, 1, 1, 2, 2),
        TOP_HALF_CIRCLE(0, 180, 1, 1, 2, 1),
        BOTTOM_HALF_CIRCLE(180, 180, 1, 0, 2, 1),
        LEFT_HALF_CIRCLE(90, 180, 1, 1, 1, 2),
        RIGHT_HALF_CIRCLE(270, 180, 0, 1, 1, 2),
        UPPER_RIGHT_QUARTER_CIRCLE(0, 90, 0, 1, 1, 1),
        UPPER_LEFT_QUARTER_CIRCLE(90, 90, 1, 1, 1, 1),
        LOWER_LEFT_QUARTER_CIRCLE(180, 90, 1, 0, 1, 1),
        LOWER_RIGHT_QUARTER_CIRCLE(270, 90, 0, 0, 1, 1);

        private final int start, sweep;
        final int centerX, centerY, width, height;

        GaugeType(int start, int sweep, int centerX, int centerY, int width, int height)
        {
            this.start = start;
            this.sweep = sweep;
            this.centerX = centerX;
            this.centerY = centerY;
            this.width = width;
            this.height = height;
        }

        public int getStartAngle()
        {
            return start;
        }

        public int getSweepAngle()
        {
            return sweep;
        }
    }

    private GaugeType gaugeType = GaugeType.TOP_HALF_CIRCLE;

    public JCCircularGauge()
    {
        super(new JCCircularScale());
    }

    public GaugeType getGaugeType()
    {
        return gaugeType;
    }

    public void setGaugeType(GaugeType type)
    {
        gaugeType = type;
        redraw();
    }
}
