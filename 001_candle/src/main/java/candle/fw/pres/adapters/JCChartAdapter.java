package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedTable;
import candle.fw.pres.PresentationAdapter;

import com.objectspace.jgl.Sequence;

/**
 * A chart view. Its state holds the chart type ("-4201", see
 * ChartConstants), whether a plot shows the last span of history followed
 * by the real time samples ("-4250B"), that time span in seconds ("-4250A"),
 * the id of the time column it is measured on ("-4250C") and its time span
 * formula ("-4250D"). A chart may show an overlay model (a baseline) over
 * its data.
 */
public class JCChartAdapter extends PresentationAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /* ChartConstants.LINE_CHART and DEFAULT_HIST_AND_REALTIME_TIMESPAN (not
       used here: ChartConstants needs the JClass chart library) */
    private static final int PLOT_CHART = 4;
    private static final int DEFAULT_TIMESPAN = 3600;

    private transient PBasedTable overlayModel = null;

    /**
     * Only the plot chart shows history and real time samples together
     */
    public boolean isHistoricalAndRealtimeSupported()
    {
        Object type = getState().getProperty("-4201");
        return type instanceof Integer && ((Integer)type).intValue() == PLOT_CHART;
    }

    public boolean isHistoricalAndRealtime()
    {
        return isHistoricalAndRealtimeSupported() &&
               Boolean.TRUE.equals(getState().getProperty("-4250B"));
    }

    /**
     * The span of history shown before the real time samples, in seconds
     */
    public int getTimespan()
    {
        Object span = getState().getProperty("-4250A");
        return span instanceof Integer ? ((Integer)span).intValue()
                                       : DEFAULT_TIMESPAN;
    }

    public String getTimespanColumnId()
    {
        return (String)getState().getProperty("-4250C");
    }

    public Sequence getTimespanSeq()
    {
        return (Sequence)getState().getProperty("-4250D");
    }

    public boolean hasOverlay()
    {
        return overlayModel != null;
    }

    public PBasedTable getOverlayModel()
    {
        return overlayModel;
    }

    public void setOverlayModel(PBasedTable model)
    {
        overlayModel = model;
    }
}
