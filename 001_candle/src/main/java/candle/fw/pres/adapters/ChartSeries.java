package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import java.io.Serializable;

/**
 * One series of a chart or one gauge, as saved in the view's state (the
 * legend labels, "-4220"): the attribute it shows (name), its legend label,
 * its fill and line colors ("r-g-b" strings) and its line, symbol and fill
 * styles (indexes of the style choices, -1 when not chosen). The data view
 * index is 1 for a series of the chart's overlay (baseline), else 0.
 */
public class ChartSeries implements Serializable
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    private static final long serialVersionUID = 1L;

    private String name;
    private String label;
    private String color;
    private String lineColor = null;
    private int linePattern = -1;
    private int lineWidth = -1;
    private int symbolShape = -1;
    private int symbolSize = -1;
    private int fillPattern = -1;
    private int dataViewIndex = 0;

    public ChartSeries(String name, String label, String color)
    {
        this.name = name;
        this.label = label;
        this.color = color;
    }

    public String getName() { return name; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public String getColor() { return color; }

    public void setColor(String color) { this.color = color; }

    public String getLineColor() { return lineColor; }

    public void setLineColor(String lineColor) { this.lineColor = lineColor; }

    public int getLinePattern() { return linePattern; }

    public void setLinePattern(int linePattern) { this.linePattern = linePattern; }

    public int getLineWidth() { return lineWidth; }

    public void setLineWidth(int lineWidth) { this.lineWidth = lineWidth; }

    public int getSymbolShape() { return symbolShape; }

    public void setSymbolShape(int symbolShape) { this.symbolShape = symbolShape; }

    public int getSymbolSize() { return symbolSize; }

    public void setSymbolSize(int symbolSize) { this.symbolSize = symbolSize; }

    public int getFillPattern() { return fillPattern; }

    public void setFillPattern(int fillPattern) { this.fillPattern = fillPattern; }

    public int getDataViewIndex() { return dataViewIndex; }
}
