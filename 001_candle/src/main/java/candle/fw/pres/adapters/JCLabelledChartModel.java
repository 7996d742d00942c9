package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.StringUtility;

import com.klg.jclass.chart.ChartDataManager;
import com.klg.jclass.chart.ChartDataSupport;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.util.legend.JCLegendItem;
import com.objectspace.jgl.Sequence;

import java.awt.FontMetrics;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Chart data model whose x-axis points are labelled from a category or historical timestamp column.
 */
public class JCLabelledChartModel implements JCIChartDataModel 
{
	static Unit unit = null;
	static 
	{
		unit = new Unit("JCLabelledChartModel","candle.fw.pres.adapters","1.32.1.3");	
	}
	
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	// Instance variables *************************************
	protected String dataSourceName = null;
	protected double[] xData;
	protected double[][] yData;
	protected int modelRowNum;
	protected int modelColNum;
	protected int xDataNum;
	protected int yDataRowNum;
    protected int yDataColNum;
	protected PBasedTable filteredModel;
    protected PBasedTable unfilteredModel;
	protected boolean isPreview;
	protected String categoryColumnName;
	protected int categoryUnfilteredIndex;
	protected int categoryFilteredIndex;
	protected String historyColumnName;				//name of the historical timestamp column
	protected int historyUnfilteredIndex;			//index of the historical timestamp column in the unfiltered model
	protected int historyFilteredIndex;				//index of the historical timestamp column in the filtered model
	protected Vector<Date> histVector = null;		//historical timestamps  in Java Date
	protected Vector<Attribute> attributeList;
	protected int refreshRate;
	protected int duration;							//duration of the records to be displayed
	protected int lastDataPoint;
	/**
	 * The minimum starts at the largest double and the maximum at its negation, so the first real
	 * value sets both. Until such a value arrives, they stay at these extremes.
	 */
	protected double minYValue = Double.MAX_VALUE ;
	protected double maxYValue = -1.7976931348623157E308D;
	protected boolean truncatePointLabels = false;	//allow truncation of point labels
	/**
	 * Transient, so it is left out when the model is serialized.
	 */
	protected transient ChartDataSupport chartDataManager = new ChartDataSupport();
	protected boolean is100Percent = false;			//is100Percent indicates if the minimum and maximum values of all the axes are 0 and 100
	protected boolean is64bit = false;
	protected BigDecimal[][]  yDataBigDecimal = null;
	protected transient Vector<String> originNodeList;

	// Default constructor ************************************
	/**
	 * <p>Constructs new class.</p>
	 */
	protected JCLabelledChartModel()
	{
		super();
	}

	// Public methods ***************************************
	/**
	 * <p>Constructor for the model accepting a PBasedTable, category column and plot timing settings</p>
	 * @param table The PBasedTable being used as a model for the chart
	 * @param strXDataColumn The name of the category column
	 * @param categoryUnfilteredIndex the category column index of the unfiltered model
	 * @param categoryFilteredIndex the category column index of the filtered model
	 * @param nRefreshRate the refresh rate of the chart
	 * @param nXDataNum the plot duration
	 * @param isPreview true if the model is for a preview chart
	 */
	protected JCLabelledChartModel(PBasedTable table, String strXDataColumn, int categoryUnfilteredIndex, int categoryFilteredIndex, int nRefreshRate, int nXDataNum, boolean isPreview)
	{
		//initialize default values and create empty data structures
		super();
		
		Function function = unit.entry(entryOf.Public,"JCLabelledChartModel(PBasedTable,String,int,int,int,int,boolean)");

		// No history column is passed and hasHistory is false, so init skips the timestamp-column
		// check.
		this.init(table,null,strXDataColumn,categoryUnfilteredIndex,categoryFilteredIndex,null,-1,-1,false,false); //no history column

		if (filteredModel != null)
		{
			refreshRate = nRefreshRate;
			duration = nXDataNum;
			this.isPreview = isPreview;	//if the model is for a Preview chart, the xDataNum is limited to MAX_PREVIEW_CHART_DATA_POINTS
			// This is integer division, so refreshRate must not be 0 or it throws
			// ArithmeticException. A duration of 300 with a refresh rate of 60 gives 5 points. A
			// duration of 50 with a rate of 60 gives 0, which is raised to 1 below.
			xDataNum = duration/refreshRate; //number of data points to display in the x-axis
			
			if (xDataNum < 1)
			{
				if (function.isTracing(classOf.Detail))
				{
					function.print("WARNING:  invalid plot duration.");
					function.print("WARNING:  increase plot chart duration: "+nXDataNum+" to at least that of the refresh rate: "+refreshRate);
				}
		   	 	xDataNum = 1;
			}
			if (isPreview)
			{
				// Preview charts are capped at 100 points whatever the duration.
				final int MAX_PREVIEW_CHART_DATA_POINTS = 100;
				if (xDataNum > MAX_PREVIEW_CHART_DATA_POINTS)
				{
					xDataNum = MAX_PREVIEW_CHART_DATA_POINTS;
					if (function.isTracing(classOf.Detail))
						function.print("limiting preview adapter to xDataNum="+xDataNum);
				}
			}
			
			initXData(xDataNum);			//do not initialize yData at this moment as xDataNum may be changed
			
			// Only the first slot gets a real x value of 0. initXData left every other slot at
			// Double.MAX_VALUE, the marker for no data.
			xData[0] = 0;
		}
		
		function.exit();
	}
	
	/**
	 * <p>Constructor for the model accepting the filtered and unfiltered tables, category and history columns</p>
	 * @param filteredModel The PBasedTable being used as the (filtered) model for the chart data
	 * @param unfilteredModel The unfiltered PBasedTable
	 * @param yDataColumn the name of the category column
	 * @param categoryUnfilteredIndex the category column index of the unfiltered model
	 * @param categoryFilteredIndex the category column index of the filtered model
	 * @param historyColumnName the name of the historical timestamp column
	 * @param historyUnfilteredIndex the index of the historical timestamp column in the unfiltered model
	 * @param historyFilteredIndex the index of the historical timestamp column in the filtered model
	 */
	protected JCLabelledChartModel(PBasedTable filteredModel, PBasedTable unfilteredModel, String yDataColumn, int categoryUnfilteredIndex, int categoryFilteredIndex, String historyColumnName, int historyUnfilteredIndex, int historyFilteredIndex)
	{
		// initialize the data structures with empty values
		super();

		Function function = unit.entry(entryOf.Public, "JCLabelledChartModel(PBasedTable,PBasedTable,String,int,int,String,int,int)");
		
		// hasHistory is true here, so init checks the timestamp column. No x or y tables are built
		// by this constructor.
		init(filteredModel,unfilteredModel,yDataColumn,categoryUnfilteredIndex,categoryFilteredIndex,historyColumnName,historyUnfilteredIndex,historyFilteredIndex,false,true);
		function.exit();
	}
	
    /**
     * <p>Constructor for the model that also configures the given axis</p>
     * @param filteredModel The PBasedTable being used as the model for the chart data
     * @param unfilteredModel
     * @param yDataColumn the name of the category column
     * @param categoryUnfilteredIndex
     * @param categoryFilteredIndex
     * @param historyColumnName
     * @param historyUnfilteredIndex the index of the historical timestamp column in the unfiltered model
     * @param historyFilteredIndex the index of the historical timestamp column in the filtered model
     * @param nRefreshRate
     * @param nXDataNum the plot duration
     * @param axis the custom axis
     */
    protected JCLabelledChartModel(PBasedTable filteredModel, PBasedTable unfilteredModel, String yDataColumn, int categoryUnfilteredIndex, int categoryFilteredIndex, String historyColumnName, int historyUnfilteredIndex, int historyFilteredIndex, int nRefreshRate, int nXDataNum, JCAxis axis)
    {
        // initialize the data structures with empty values
        this(filteredModel, unfilteredModel, yDataColumn, categoryUnfilteredIndex, categoryFilteredIndex, historyColumnName, historyUnfilteredIndex, historyFilteredIndex);
		
		// This constructor leaves xData and yData unsized; xDataNum stays at -1 from init.
		Function function = unit.entry(entryOf.Public, "JCLabelledChartModel(PBasedTable,PBasedTable,String,int,int,String,int,int,int,int,int,JCAxis)");

		this.refreshRate = nRefreshRate;
		this.duration = nXDataNum;
        axis.setAnnotationMethod(2);
        axis.setPlacement(5);
        axis.setOrigin(0);
       
        function.exit();
    }
    
	/**
	 * Method to create a new JCLabelledChartModel for preview purposes
	 * 
	 * @param filteredModel - the filtered model of the selected KPI
	 * @param unfilteredModel - the unfilteed model of the selected KPI
	 * @param yDataColumn - the name of the category column
	 * @param categoryUnfilteredIndex - the category column index of the unfiltered model
	 * @param categoryFilteredIndex - the category column index of the filtered model
	 * @param historyColumnName - the name of the historical timestamp column
	 * @param historyUnfilteredIndex - the index of the historical timestamp column in the unfiltered model
	 * @param historyFilteredIndex - the index of the historical timestamp column in the filtered model
	 * @param isPreview - true if the chart is to be used for preview
	 */
	public JCLabelledChartModel(PBasedTable filteredModel, PBasedTable unfilteredModel, String yDataColumn,
			int categoryUnfilteredIndex, int categoryFilteredIndex, String historyColumnName,
			int historyUnfilteredIndex, int historyFilteredIndex, boolean isPreview)
	{
		// initialize the data structures with empty values
		super();

		Function function = unit.entry(entryOf.Public,"JCLabelledChartModel(PBasedTable, PBasedTable, String, int, int, String, int, int, boolean)");

		init(filteredModel,unfilteredModel,yDataColumn,categoryUnfilteredIndex,categoryFilteredIndex,historyColumnName,historyUnfilteredIndex,historyFilteredIndex,isPreview,false);

		if (this.filteredModel != null)
		{

			// An empty model still gets one point per series, filled with hole values below, so
			// the chart has a backing cell to read.
			if (modelRowNum == 0)
			{
				yDataColNum = 1;	//if there is no row in the model, still need to create one row (assuming one point) in the data table
				xDataNum = 1;		//to avoid exception when accessing the backing data table
			}
			else xDataNum = yDataColNum = modelRowNum;

			xData = new double[xDataNum];		//make sure the x-axis values are from 1 to xDataNum, rather than from 0 to nXDataNum-1
			
			for (int i = 0; i<xDataNum; i++)
			{
				// The x values run from 1 to n: 3 rows give 1, 2, 3.
				xData[i] = i+1;
			}
			
			//currentRow counts the data columns found so far; currentRow-1 is the row of the data table (yData[][]) being filled
			int currentRow = 0;

			//find the number of columns to be the data columns
			if ((yDataColumn != null) && (yDataColumn.length() > 0) && categoryFilteredIndex >= 0)
				yDataRowNum = modelColNum -1;
			else
				yDataRowNum = modelColNum;

			if ((historyColumnName != null) && (historyColumnName.length() > 0) && !historyColumnName.equals(categoryColumnName) &&  historyFilteredIndex >= 0)
				yDataRowNum--;

			// create the table to store the y-axis values - the actual size
			// may need to subtract 1 from modelColNum if one of the columns is
			// a category column
			if (xDataNum >= 0)
				attributeList = new Vector<Attribute>(yDataRowNum);

			// With no data columns, yData stays null and the loop below never writes to it.
			if (yDataRowNum > 0)
				yData = new double[yDataRowNum][yDataColNum];
			
			if (is64bit)
				yDataBigDecimal = new BigDecimal[yDataRowNum][yDataColNum];

			Attribute columnObject = null;
			
			//retrieve the data column objects in the model for the Data series and set the data accordingly
			
			for (int col = 0; col < modelColNum; col++)
			{
				// This filter and the yDataRowNum count above must exclude the same columns. Each
				// column that passes here takes the next row of yData, so one extra column would
				// index past its end.
				if (col != categoryFilteredIndex && col != historyFilteredIndex) 
				{
					//for data column to be used as the Y-Axis values
					columnObject = (Attribute) this.filteredModel.getColumn(col);				
					attributeList.addElement(columnObject);
					currentRow++;

					// This is null unless is64bit, so BigDecimal holes are written only when that
					// table exists.
					BigDecimal decimalData[][] = yDataBigDecimal;

					// insert initial data values
					for (int x = 0; x < yDataColNum; x++)
					{
						if (modelRowNum == 0)
						{
							//need to insert something if there is no cell in the model
							yData[currentRow-1][x] = Double.MAX_VALUE;
							
							if (decimalData != null)
								decimalData[currentRow-1][x] = HOLE_VALUE_64;
						}
						else
						{
							// Model row x feeds point x of series currentRow-1, so point order
							// follows the filtered model's row order.
							formatAndSetRowData(columnObject, x, col, currentRow-1, x);
						}
					
					}
				}
			}
		}

		function.exit();
	}

	
	/**
	 * Initializes the filtered and unfiltered models and related data structures.
	 * @param filteredTable
	 * @param unfilteredTable
	 * @param categoryColumnName
	 * @param categoryUnfilteredColumnNum
	 * @param categoryFilteredColumnNum
	 * @param historyColumnName
	 * @param historyUnfilteredColumnNum
	 * @param historyFilteredColumnNum
	 * @param isPreview whether is for preview chart
	 * @param hasHistory true if the model is used for a history chart
	 */
	protected void init(PBasedTable filteredTable, PBasedTable unfilteredTable, String categoryColumnName, int categoryUnfilteredColumnNum, int categoryFilteredColumnNum, String historyColumnName, int historyUnfilteredColumnNum, int historyFilteredColumnNum, boolean isPreview, boolean hasHistory)
	{
		Function function = unit.entry(entryOf.Public,"init(PBasedTable, PBasedTable, String, int, int, String, int, int, boolean, boolean)");

		this.filteredModel = filteredTable;	//set the table model

		this.unfilteredModel = unfilteredTable;
		
		if (filteredModel != null)
		{
			this.categoryColumnName = categoryColumnName;
			categoryUnfilteredIndex = categoryUnfilteredColumnNum;
			categoryFilteredIndex = categoryFilteredColumnNum;
			this.historyColumnName = historyColumnName;
			historyUnfilteredIndex = historyUnfilteredColumnNum;
			historyFilteredIndex = historyFilteredColumnNum;
			this.isPreview = isPreview;
			// A size of -1 marks the tables as not yet built; the constructors set the real sizes
			// afterwards.
			modelRowNum = filteredModel.getRowCount();
			modelColNum = filteredModel.getColumnCount();
			yDataRowNum = -1;
			yDataColNum = -1;
			xDataNum = -1;

			if (modelRowNum >= 0)
			{
				// Reusing histVector clears the old timestamps, so a second init does not append
				// to them.
				if (histVector == null)
					histVector = new Vector<Date>();
				else
					histVector.removeAllElements();					//prevent from adding elements if some elements exist but are unused
			}
			
			// This must run after the category and history indices are set above, because it uses
			// them to decide which columns become data series. It also resets is100Percent and
			// is64bit.
			buildAttributeList();
			if (this.originNodeList == null)
				this.originNodeList = new Vector<String>();
			else
				originNodeList.removeAllElements();
			
			if (hasHistory)
			{
				// When hasHistory is true, unfilteredTable must not be null, because its column
				// count is read here.
				if (this.historyUnfilteredIndex <this.unfilteredModel.getColumnCount() && this.historyUnfilteredIndex >= 0 && this.historyFilteredIndex <modelColNum && historyColumnName != null)
				{
					//check whether the time column obtained from unfiltered model is consistent with the column to be identified as the timestamp column
					Attribute historyAttr = (Attribute)this.unfilteredModel.getColumn(this.historyUnfilteredIndex);
					// The history column's -16005 property must be a Number equal to 8; a missing
					// value makes the unboxing call throw. Either error branch only traces and
					// returns, and the fields set above stay as they are.
					if (((Number)historyAttr.getProperty("-16005")).longValue() != 8L || historyColumnName.length()<1)
					{
						if (function.isTracing(classOf.Error))
							function.print("ERROR: failed to create model due to wrong time column index in unfiltered model: "+this.historyUnfilteredIndex);
						function.exit();
						return;
					}
				}
				else
				{
					if (function.isTracing(classOf.Error))
					{
						function.print("ERROR: fail to create model due to wrong time column name or index.");
						function.print("history column name: "+historyColumnName);
						function.print("index in filtered model: "+this.historyFilteredIndex);
						function.print("index in unfiltered model: "+this.historyUnfilteredIndex);
						function.print("history column name: "+historyColumnName);
					}
					function.exit();
					return;
				}
			}
		}
		function.exit();
	}

	/**
	 * Signal the model that any data source can be released.  Accessing the
	 * data after this method is called may cause an exception.
	 */
	public void cleanup()
	{
		Function function = unit.entry(entryOf.Public,"cleanup()");

		// After this, getX, getYSeries and getY fail on the null arrays. getNumSeries returns 0
		// and getPointLabels returns null.
		filteredModel = null;
		unfilteredModel = null;
		categoryColumnName = null;
		historyColumnName = null;
		chartDataManager = null;
		xData = null;
		
		if (yData != null)
		{
			for (int i = 0; i < yDataRowNum; i++)
				yData[i] = null;
		}
		yData = null;
		
		if ( yDataBigDecimal != null )
		{
			for (int i = 0; i < yDataBigDecimal.length; i++)
			{
				int count = yDataBigDecimal[i].length;
				for (int j = 0; j < count; j++)
					yDataBigDecimal[i][j] = null;
				yDataBigDecimal[i] = null;
			}
			yDataBigDecimal = null;
		}
		
		if (attributeList != null)
		{
			attributeList.removeAllElements();
			attributeList = null;
		}

		if (histVector != null)
		{
			histVector.removeAllElements();
			histVector = null;
		}

		if (this.originNodeList != null)
		{
			this.originNodeList.removeAllElements();
			this.originNodeList=null;
		}
		
		function.exit();
	}

	/**
	 * 
	 * @return the vector of attibutes for this chart
	 */
	public Vector<Attribute> getAttributeList()
	{
		return attributeList;
	}
	
	/**
	 * @return true if the model is used for a preview chart
	 */
	public boolean getIsPreview()
	{
		return isPreview;
	}

	public void setIsPreview(boolean i_isPreview)
	{
		isPreview = i_isPreview;
	}

	/**
	 * <p>Returns the model which contains the data,which is inserted into JCChart.</p>
	 * @return the model
	 */
	public PBasedTable getModel()
	{
		return filteredModel;
	}

	/**
	 * <p>Sets a single data value; hole values are stored as Double.MAX_VALUE.</p>
	 * @param nSeriesIndex
	 * @param nPointIndex
	 * @param dValue
	 * @return true if both indices are non-negative and the value was set
	 */
	public boolean setDataItem(int nSeriesIndex, int nPointIndex, double dValue)
	{
		// Only negative indices are rejected. An index at or past yDataRowNum or yDataColNum
		// throws ArrayIndexOutOfBoundsException.
		if (nSeriesIndex < 0 || nPointIndex < 0)
		{
			return false;
		}
		else 
		{
			if (ChartUtility.isHoleValue(dValue))
			{
				yData[nSeriesIndex][nPointIndex] = Double.MAX_VALUE;
				
				if ( yDataBigDecimal != null )
					yDataBigDecimal[nSeriesIndex][nPointIndex] = HOLE_VALUE_64;
			}
			else
			{
				yData[nSeriesIndex][nPointIndex] = dValue;
				
				if ( yDataBigDecimal != null )
					yDataBigDecimal[nSeriesIndex][nPointIndex] = new BigDecimal( dValue );
				
				// Once any value falls outside 0 to 100 the flag stays false; only
				// buildAttributeList sets it true again.
				if ( is100Percent && (dValue < 0 || dValue > 100) )
				{
					is100Percent = false;
				}
				
				// Holes never reach minYValue or maxYValue, so the Double.MAX_VALUE markers do not
				// widen the range.
				if(dValue < minYValue)
					minYValue = dValue;
				
				if(dValue > maxYValue)
					maxYValue = dValue;
			}
			return true;
		}
	}

	/**
	 * <p>Returns a double[] of X values for the series specified. For Label charts,
	 * All Y series use the same timestamp labels.</p>
	 * @param nSeriesIndex Index of the required dataseries 
	 * @return double[] of X values
	 */
	public double[] getXSeries(int nSeriesIndex)
	{
		//ignore nSeriesIndex as the timestamps are used for all series
		return this.xData;
	}

	/**
	 * <p>Returns a double[] of Y values for the series specified</p>
	 * @param nSeriesIndex Index of the required dataseries 
	 * @return double[] of Y values
	 */
	public double[] getYSeries(int nSeriesIndex)
	{
		return this.yData[nSeriesIndex];
	}

	/**
	 * <p>Returns a floating point value of the smallest Y value plotted in the chart.</p>
	 * @return a floating value represents the smallest Y value plotted in the chart
	 */
	public double getMinYValue()
	{
		return minYValue;
	}

	/**
	 * <p>Returns a floating point value of the largest Y value plotted in the chart.</p>
	 * @return a floating value represents the largest Y value plotted in the chart
	 */
	public double getMaxYValue()
	{
		return maxYValue;
	}

	public String getDataSourceName()
	{
		Function function = unit.entry(entryOf.Public, "getDataSourceName");
		return (String)function.exitFunction(dataSourceName);
	}

	public void setDataSourceName(String name)
	{
		Function function = unit.entry(entryOf.Public, "setDataSourceName(String)");
		dataSourceName = name;
		function.exit();
	}
	
	public Vector<Date> getHistoricalTimeLabels()
	{
		return histVector;
	}

	/**
	 * Gets data considered over the X axis in the chart.
	 * @param nIndex the index to the x data
	 * @return the point being queried
	 */
	public double getX(int nIndex)
	{
		return xData[nIndex];
	}

	/**
	 * Gets the y data point specified by given index.
	 * @param nSeriesIndex the index to the y data
	 * @param nPointIndex the index to the y data
	 * @return the point being queried
	 */
	public double getY(int nSeriesIndex, int nPointIndex)
	{
	    Function function = unit.entry(entryOf.Public, "getY(int,int)");
	    double value = yData[nSeriesIndex][nPointIndex];
		function.exitFunction( value );
		return value;
	}
	
	/**
	 * @return whether need use BigDecimal to hold y data
	 */
	public boolean is64bit()
	{
	    Function function = unit.entry(entryOf.Public, "is64bit()");
		return function.exitFunction( is64bit );
	}
	
	/**
	 * @return the BigDecimal y data point specified by given index.
	 */
	public BigDecimal getBigDecimalY(int sIndex, int pIndex)
	{
	    Function function = unit.entry(entryOf.Public, "getBigDecimalY(int,int)");
	    BigDecimal bigDecimal = null;
		if ( is64bit && yDataBigDecimal != null && 
				sIndex >=0 &&sIndex < yDataBigDecimal.length && 
				pIndex >=0 && pIndex < yDataBigDecimal[sIndex].length 
				)
			bigDecimal = yDataBigDecimal[sIndex][pIndex];
		function.exitFunction( bigDecimal );
		return bigDecimal;
	}
	
	public void buildHistoricalTimeLabels(PBasedTable filteredTable, PBasedTable unfilteredTable, int timestampIndex)
	{
		Function function = unit.entry(entryOf.Public, "buildHistoricalTimeLabels(PBasedTable,PBasedTable,int,boolean)");

		//if the source data table does not exist, do nothing

		if (filteredTable ==null || unfilteredTable == null || timestampIndex < 0 || timestampIndex >= unfilteredModel.getColumnCount())
		{
			function.exit();
			return;
		}
		int filteredRowNum = filteredTable.getRowCount();
		int unfilteredRowNum = unfilteredTable.getRowCount();
		
		// The column comes from the unfilteredModel field while the cells come from
		// unfilteredTable, so both must have the same columns.
		Object historyObj = unfilteredModel.getColumn(timestampIndex);			//retrieve the history column from the model

		Attribute historyAttr = null;

		if (historyObj instanceof Attribute)				//find the history column 
			historyAttr = (Attribute)historyObj;
		
		if (histVector!=null)								//remove existing elements in the historical labels vector
			histVector.removeAllElements();
		else 
			histVector = new Vector<Date>();					//create the vector to hold the historicalTimeLabels
		
		// Prepare historical points for setting data values later
		
		for (int i=0;i<filteredRowNum;i++)
		{
			// Rows that are not PBased, lack a numeric -1020 value, map outside the table or fail
			// to parse add nothing. So histVector can be shorter than the filtered row count, and
			// its positions need not match row positions.
			Sequence row = filteredTable.getRow(i);

			if (!(row instanceof PBased))		//check whether the row is PBased and otherwise go to next row
				continue;

			Object idIndcObj = ((PBased) row).getProperty("-1020");

			if (idIndcObj !=null && idIndcObj instanceof Number)
			{
				Object columnObj = null;

				// Maps the row's -1020 value to a row of the unfiltered table, counting back from
				// its last row. With 10 unfiltered rows, a value of Integer.MAX_VALUE gives row 9
				// and Integer.MAX_VALUE-3 gives row 6. A value more than 9 below Integer.MAX_VALUE
				// gives a negative index, which the check below skips.
				int rowIndex = unfilteredRowNum-1-(Integer.MAX_VALUE-((Number)idIndcObj).intValue());

				if (rowIndex >=0 )
				{
					if (timestampIndex>=0)
						columnObj= unfilteredTable.getCell(rowIndex, timestampIndex);
				}

				if (historyAttr != null && columnObj !=null)
				{
					String strTime = historyAttr.format(columnObj,false);
					Date historyTime = null;

					try 
					{
						historyTime = FW_Utility.toDate(strTime);
					}
					catch (ParseException pe)
					{
						if (function.isTracing(classOf.Error))
						{
							function.print("EXCEPTION: Cound not determine timestamp "+strTime+" in filtered model");
							function.print("EXCEPTION: "+pe.toString());
						}
					}
					
					if(historyTime !=null)
						histVector.addElement(historyTime);

				}
				else
				{
					if (function.isTracing(classOf.Error))
					{
						function.print("WARNING: historyAttr: "+historyAttr);
						function.print("WARNING: object to be added to histVector["+i+"]: "+ columnObj);
					}
				}
			}
		}
		
		function.exit();
	}

	/**
	 * <p>Retrieves the number of data series in the model</p>
	 * @return Number of data series
	 */
	public int getNumSeries()
	{
		if (attributeList == null)
			return 0;
		else
			return attributeList.size();
	}

	/**
	 * <p>Retrieves the label for the specified series</p>
	 * @param nSeriesIndex Index of the name of the required series
	 * @return Label for the specified series
	 */
	public String getSeriesLabel(int nSeriesIndex)
	{
		String result = null;

		if (attributeList != null) 
		{
			if (nSeriesIndex >= 0 && nSeriesIndex < attributeList.size())
			{
				Attribute attribute = (Attribute) attributeList.elementAt(nSeriesIndex);
				
				if (attribute != null)
				{
					String sLabel = (String) attribute.getProperty("-16009");
					
					if (sLabel == null)
						sLabel = (String) attribute.getProperty("-1022");

					if (sLabel != null)
					{
						//if the series label contains control characters, those control characters need to be removed
						result = ChartUtility.removeControlCharacters(sLabel, true);
					}
				}
			}
		}
		return result;
	}

	/**
	 * <p>Returns the name of the specified series</p>
	 * @param nSeriesIndex Index of the name of the required series
	 * @return Name of the specified series
	 */
	public String getSeriesName(int nSeriesIndex)
	{
		String result = null;

		if (attributeList != null) 
		{
			Attribute attribute = (Attribute) attributeList.elementAt(nSeriesIndex);
			if (attribute != null)
			{
				result = (String) attribute.getProperty("-1022");
			}
		}
		return result;
	}

	/**
	 * <p>Retrieves the name of all series in the model</p>
	 * @return String array of series names
	 */
	public String[] getSeriesNames()
	{
		String[] result = null;

		if (attributeList != null)
		{
			int size = attributeList.size();
			result = new String[size];
			Attribute attribute = null;
			String name = null;

			for (int index = 0; index < size; index++)
			{
				attribute = (Attribute) attributeList.elementAt(index);
				name = (String) attribute.getProperty("-1022");
				result[index] = name;
			}
		}
		return result;
	}
	/**
	 * <p>Provides the category labels for the data points in the model</p>
	 * @return String array of point labels
	 */
	public String[] getPointLabels()
	{
		Function function = unit.entry(entryOf.Public, "getPointLabels()");
		String[] result = null;

		try
		{
			//point labels are obtained from the filtered table model

			if ( filteredModel == null || filteredModel.getRowCount() <= 0 )
			{
				return (String[])function.exitFunction(result);
			}

			int size=attributeList.size();

			if (attributeList != null && size > 0)
			{
				Attribute attribute = null;	
				PBasedTable targetTable = null;
				
				//find out where the category column row values come from
				
				if (categoryFilteredIndex >= 0)
				{
					attribute = (Attribute)filteredModel.getColumn(categoryFilteredIndex);
					targetTable = filteredModel;
				}
				else if (categoryUnfilteredIndex >= 0)
				{
					attribute = (Attribute)unfilteredModel.getColumn(categoryUnfilteredIndex);
					targetTable = unfilteredModel;
				}
				else
				{
					if (function.isTracing(classOf.Detail))
					{
			 			function.print("result: "+result);
						return (String[])function.exitFunction(result);
					}
					return result;
				}
				
				int unfilteredRowIndex = -1;
				
				if (targetTable != null)
				{
					PropertySet ps = new PropertySet();
					ps.putProperty("-1021A", "-1027");

					// The target table's -1655 property, when present, is passed on to the label
					// formatting.
					String pbtProp = (String) targetTable.getProperty("-1655");
					if ( pbtProp != null )
					{
						ps.putProperty("-1655", pbtProp);
					}
					
					int targetRowNum = targetTable.getRowCount();
					if (targetRowNum > 0)			//only if there are rows in the target table
						result = new String[targetRowNum];
					
					for (int i = 0; i < targetRowNum; i++)
					{
						try
						{
							unfilteredRowIndex = i;

							if ( !(filteredModel.getRow(i) instanceof PBasedArray) )
							{
								continue;
							}

							int rowId = ((Integer)((PBasedArray)filteredModel.getRow(i)).getProperty("-1020")).intValue();
							// This is the same row mapping as in buildHistoricalTimeLabels,
							// written as rowId - Integer.MAX_VALUE + (rows - 1). With 10
							// unfiltered rows, rowId Integer.MAX_VALUE-2 gives row 7. Any
							// exception while reading this row is caught below and leaves
							// result[i] null.
							unfilteredRowIndex = rowId-Integer.MAX_VALUE+(unfilteredModel.getRowCount()-1);	//locate the row in the unfiltered model for the category column

							// The cell always comes from the unfiltered model at
							// categoryUnfilteredIndex, whichever table supplied the attribute and
							// the row count above.
							Object cellObj = unfilteredModel.getCell(unfilteredRowIndex,categoryUnfilteredIndex);

							result[i] = attribute.format(cellObj, false, ps, true, false); 

							if (function.isTracing(classOf.Detail))
							{
								function.print("category label before being formatted: "+cellObj.toString());
								function.print("category label after being formatted: "+result[i]);
							}
							
						}
						catch(Exception e)
						{
							//If we cannot obtain a value from attribute, the label stays null.
							if (unfilteredRowIndex >= 0 && function.isTracing(classOf.Error))
							{
								function.print("EXCEPTION: Cound not find rowIndex "+unfilteredRowIndex+" in filtered model");
								function.print("EXCEPTION: "+e.toString());
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{			 
			if (function.isTracing(classOf.Error))
				function.print("EXCEPTION: "+e.toString());
		}
 
		// longer strings are truncated only when truncation of point labels is enabled
		
		if(result !=null && result.length > 0)
		{
			if ( truncatePointLabels )
				result = StringUtility.truncate(result);
		}
		
 		return (String[])function.exitFunction(result);
	}

	/**
	 * <p>Retrieves the label for all series in the model</p>
	 * @return String array of series labels
	 */
	public String[] getSeriesLabels()
	{
		String[] result = null;

		if (attributeList != null)
		{
			int size = attributeList.size();
			result = new String[size];
			Attribute attribute = null;
			String label = null;

			for (int index = 0; index < size; index++)
			{
				attribute = (Attribute) attributeList.elementAt(index);
				String property = (String) attribute.getProperty("-16009");
				if (property == null)
					property = (String) attribute.getProperty("-1022");
				if (property != null)
				{
					label = ChartUtility.removeControlCharacters(property, true);
				}
				
				result[index] = label;
			}
		}
		return result;
	}

	/**
	 * @param refreshRate
	 */
	public void setRefreshRate(int refreshRate)
	{
		this.refreshRate = refreshRate;
	}

	/**
	 * @return the refresh rate
	 */
	public int getRefreshRate()
	{
		return refreshRate;
	}

	/**
	 * @param duration 
	 */
	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	/**
	 * @return the duration
	 */
	public int getDuration()
	{
		return duration;
	}

	/**
	 * <p>Allows the presentation layer to query the number of data points present in the model</p>
	 * @return The number of data points present
	 */
	public int getNumDataPoints()
	{
		return xDataNum;
	}

	/**
	 * getLastDataPoint
	 */
	public int getLastDataPoint()
	{
		Function function = unit.entry(entryOf.Public, "getLastDataPoint");
		return function.exitFunction(lastDataPoint);
	}

	/**
	 * <p> Retrieves the value of the first data point of the x axis (time point) <p>
	 * @return the time value of the first data point of the x axis (time point)
	 */
	public double getStartTime()
	{
		double startTime = Double.MAX_VALUE;
		
		boolean onlyPoint = (this.xData != null) & (this.xDataNum > 0);		//true if there is at least one data point
		
		if (onlyPoint)
		{
			startTime = this.xData[0];
		}
		
		return startTime;
	}

	
	/*
	 * <p>Retrieves the value of the last data point of the x axis (time point)</p>
	 * 
	 * @return the time value of the last data point of the x axis (time point)
	 */
	public double getEndTime()
	{
		double endTime = Double.MAX_VALUE;

		//check whether there is value in the xData array
		if ( (this.xData != null) && (xDataNum > 0) )
		{
			endTime = this.xData[xDataNum -1];
		}
		
		return endTime;
	}
	
	/*
	 * Retrieves the x value of the last data point.
	 * 
	 * @return the current time to set the pointer at
	 */
	public double getCurrentTime()
	{				
		double currentTime = Double.MAX_VALUE;
		
		// Double.MAX_VALUE is returned while no point has been filled, that is, while
		// lastDataPoint is below 0.
		if ((this.xData != null) && (this.xDataNum > 0) && (this.lastDataPoint >= 0))
		{
			currentTime = this.xData[lastDataPoint];
		}
		
		return currentTime;
	}

   /**
    * <p>formatAndSetRowData(Attribute,int, int, int, int)</p>
    * <p>formats the value in the data table from the model and inserts the value
    * into the data buffer at indices specified by nSeries and nIndex.</p>
    * @param columnObject the attribute of the column
    * @param nTableRow the row in the model table
    * @param nTableColumn the column in the model table
    * @param nSeries row of the data table for Y series
    * @param nIndex the column of the data table for Y series
    **/
	@SuppressWarnings("boxing")
	public void formatAndSetRowData(Attribute columnObject,int nTableRow,int nTableColumn,int nSeries,int nIndex)
	{
		Function function = unit.entry(entryOf.Public,"formatAndSetRowData");

		double dataValue = 0;		//hold the data value before being formatted
		Object valueObj  = null;

		// When the row or column index is out of range, the target slot is left unchanged.
		if (columnObject !=null && filteredModel != null &&  nTableRow >= 0 && nTableRow < filteredModel.getRowCount() && nTableColumn >= 0 && nTableColumn < filteredModel.getColumnCount())
		{
			valueObj = filteredModel.getCell(nTableRow,nTableColumn);
			
			if ( valueObj != null )
			{
				Double dValue = null;
				
				PropertySet ps = new PropertySet();
				ps.putProperty("-1021A", "-1027");
				
				try
				{
					// If the conversion throws, dValue stays null and the slot keeps its previous
					// value.
					dValue = ChartUtility.getDoubleValue(valueObj,columnObject,ps);
				}
				catch (Exception e)
				{
					if (function.isTracing(classOf.Error))
						function.print("EXCEPTION: Failed to format number as a double: "+e.toString());
				}
				
				//common code
				if (dValue != null)
				{
					dataValue = dValue.doubleValue();
					
					if (ChartUtility.isHoleValue(dataValue))
					{
						if (function.isTracing(classOf.Detail))
							function.print("setting yData["+nSeries+"]["+nIndex+"]="+Double.MAX_VALUE+", instead of original value="+dataValue);
						// Holes are stored as Double.MAX_VALUE whatever value was read, and they
						// are kept out of the min/max range.
						yData[nSeries][nIndex] = Double.MAX_VALUE;
						if ( yDataBigDecimal != null )
							yDataBigDecimal[nSeries][nIndex] = HOLE_VALUE_64;
					}
					else
					{
						if (function.isTracing(classOf.Detail))
							function.print("Setting yData["+nSeries+"]["+nIndex+"]="+dValue.toString());
						yData[nSeries][nIndex] = dataValue;
						
						if ( is100Percent && (dataValue < 0 || dataValue > 100) )
						{
							is100Percent = false;
							
							if (function.isTracing(classOf.Detail))
								function.print("is100Percent="+is100Percent);
						}
						
						if ( is64bit && yDataBigDecimal != null )
						{
							// Only Long cells get a BigDecimal copy; for other cell types the slot
							// keeps its previous value, which is null in a freshly allocated
							// table. With a cell value of 12345 and a -16016 scale of 2, the
							// stored value is 123.45.
							if ( valueObj instanceof Long )
							{
								BigDecimal bigDecimal = new BigDecimal( ((Long) valueObj).longValue() );
								
								Object object = columnObject.getProperty( "-16016" );

								//value is formatted with provided number of decimal
								int scale = 0;
								if ( object instanceof Number )
									scale = ((Number)object).intValue();
								
								if ( scale > 0 )
								{
									bigDecimal = bigDecimal.movePointLeft(scale);
									if (function.isTracing(classOf.Detail))
										function.print("using scale: "+scale
												+", Setting yDataBigDecimal["+nSeries+"]["+nIndex+"]="+bigDecimal.toString());
								}
								else 
									if (function.isTracing(classOf.Detail))
										function.print("Setting yDataBigDecimal["+nSeries+"]["+nIndex+"]="+bigDecimal.toString());
								yDataBigDecimal[nSeries][nIndex] = bigDecimal; 
							}
						}
						
						if(dataValue < minYValue)
						{
							minYValue = dataValue;	

							if (function.isTracing(classOf.Detail))
								function.print("new minYValue="+minYValue);
						}

						if(dataValue > maxYValue)
						{
							maxYValue = dataValue;

							if (function.isTracing(classOf.Detail))
								function.print("new maxYValue="+maxYValue);
						}
					}
				}
			}
			else
			{
				if (function.isTracing(classOf.Detail))
					function.print("Setting yData["+nSeries+"]["+nIndex+"]="+Double.MAX_VALUE);
				// A null cell becomes a hole in both tables.
				yData[nSeries][nIndex] = Double.MAX_VALUE;
				
				if ( yDataBigDecimal != null )
					yDataBigDecimal[nSeries][nIndex] = HOLE_VALUE_64;
			}
		}
		function.exit();
	}

	/**
	 * <p>Returns a string representation of this object</p>
	 * @return the string value
	 */
	@Override
	public String toString()
	{
		 Function function = unit.entry(entryOf.Public,"toString()");

		 StringBuffer buffer = new StringBuffer();
		 
		 if (xData != null)
		 {
			 for (int i=0; i<xDataNum; i++)
			 {
				buffer.append("xData["+i+"]=")
					.append(xData[i])
					.append(StringUtility.NEWLINE);
			 }
		 }

		 buffer.append(StringUtility.NEWLINE);

		 if (yData != null)
		 {
			 for(int i=0; i<yDataRowNum; i++)
			 {
			 	 for(int j=0; j<yDataColNum; j++)
			 	 {
			     	buffer.append("yData[")
			     		.append(i)
			     		.append("][")
			     		.append(j)
			     		.append("]=")
			     		.append(yData[i][j])
			     		.append(StringUtility.NEWLINE);
			 	 }
			 }
			 
		 }

		 buffer.append(StringUtility.NEWLINE);
		
		 if (histVector !=null)			//print out elements of historical label vector
		 {
			 for(int i=0;i<histVector.size();i++)
			 {
				 buffer.append("histVector.elementAt(")
				 	.append(i)
				 	.append(")=");
				 Object histTemp = histVector.elementAt(i);
				 buffer.append(histTemp.toString())
				 	.append(StringUtility.NEWLINE);
			 }
		 }
		 
		 buffer.append("is100Percent=")
		 	.append(this.is100Percent)
			.append(StringUtility.NEWLINE);
		 buffer.append("originNodeList=")
		 	.append(originNodeList)
			.append(StringUtility.NEWLINE);
		 buffer.append("minYValue=")
		 	.append(minYValue)
		 	.append(StringUtility.NEWLINE);
		 buffer.append("maxYValue=")
		 	.append(maxYValue)
		 	.append(StringUtility.NEWLINE);
		 
		 return (String)function.exitFunction(buffer.toString());
	}

	/**
	 * <p>Returns a deep duplicate of this model.</p>
	 * @return the duplicated model
	 */
	public Object copy(boolean isPreview)
	{
		Function function = unit.entry(entryOf.Public,"copy()");
		
		// chartDataManager is not copied; the new model keeps the one created by its own field
		// initializer.
		JCLabelledChartModel model = new JCLabelledChartModel();

		model.setIsPreview(isPreview);
		cloneDeep(model);

		return (JCLabelledChartModel)function.exitFunction(model);
	}

	/**
	 * Performs a deep clone of this class
	 * @return the duplicated model
	 */
	@SuppressWarnings("unchecked")
	protected JCLabelledChartModel cloneDeep(JCLabelledChartModel model)
	{
		Function function = unit.entry(entryOf.Public,"cloneDeep()");

		model.xDataNum = xDataNum;
		model.xData = new double[xDataNum];
		
		for(int i=0; i<xDataNum; i++)
			model.xData[i] = xData[i];

		model.yDataColNum = yDataColNum;
		model.yDataRowNum = yDataRowNum;
		model.yData = new double[yDataRowNum][yDataColNum];
		
		model.is64bit = is64bit;
		if ( is64bit && yDataBigDecimal !=null )
			model.yDataBigDecimal = new BigDecimal[yDataRowNum][yDataColNum];
		else
			model.yDataBigDecimal = null;
		
		for(int i=0; i<yDataRowNum; i++)
		{
			for(int j=0; j<yDataColNum; j++)
			{
				// BigDecimal is immutable, so the two models can share the same elements.
				model.yData[i][j] = yData[i][j];
				
				if ( model.yDataBigDecimal != null )
					model.yDataBigDecimal[i][j] = yDataBigDecimal[i][j];
			}
		}

		if (attributeList != null)
	  	{
	  		try
	  		{
				// Vector.clone is shallow: the copy holds the same Attribute objects, and only the
				// vector itself is new. The same holds for the Date and String elements cloned
				// below.
				model.attributeList = (Vector<Attribute>) attributeList.clone();
			}
	  		catch (Exception e)
			{
	  			if (function.isTracing(classOf.Error))
	  				function.print("EXCEPTION: "+e.toString());
			}
	  	}

		if (this.histVector != null)
		{
			try
			{
				model.histVector = (Vector<Date>) this.histVector.clone();
			}
			catch (Exception e)
			{
				if (function.isTracing(classOf.Error))
					function.print("EXCEPTION: "+e.toString());
			}
		}

		if (this.originNodeList != null)
		{
			try
			{
				model.originNodeList = (Vector<String>) this.originNodeList.clone();
			}
			catch (Exception e)
			{
				if (function.isTracing(classOf.Error))
					function.print("EXCEPTION: "+e.toString());
			}
		}

		if (filteredModel != null)
		{
			try
			{
				model.filteredModel = (PBasedTable) filteredModel.cloneDeep();
			}
			catch (Exception e)
			{
				if (function.isTracing(classOf.Error))
					function.print("EXCEPTION: "+e.toString());
			}
		}

		if (unfilteredModel != null)
		{
			try
			{
				model.unfilteredModel = (PBasedTable) unfilteredModel.cloneDeep();
			}
			catch (Exception e)
			{
				if (function.isTracing(classOf.Error))
					function.print("EXCEPTION: "+e.toString());
			}
		}

		model.modelRowNum = modelRowNum;
		model.modelColNum = modelColNum;
		model.yDataRowNum = yDataRowNum;
		model.yDataColNum = yDataColNum;
		model.lastDataPoint = lastDataPoint;
		model.refreshRate = refreshRate;
		model.duration = duration;
		model.isPreview = isPreview;
		model.historyColumnName = historyColumnName;
		model.historyFilteredIndex = historyFilteredIndex;
		model.historyUnfilteredIndex = historyUnfilteredIndex;
		model.categoryColumnName = categoryColumnName;
		model.categoryUnfilteredIndex = categoryUnfilteredIndex;
		model.categoryFilteredIndex = categoryFilteredIndex;
		model.maxYValue = maxYValue;
		model.minYValue = minYValue;
		model.is100Percent = this.is100Percent;
		
		return (JCLabelledChartModel)function.exitFunction(model);
	}

	// Protected methods ******************************************
	 /**
	  * <p>Method to create the vector to hold the list of Attribute objects which are to
	  * be used for the data series of the chart</p>
	  */
	 protected void buildAttributeList()
	 {
	 	 Function function = unit.entry(entryOf.Private, "buildAttributeList()");

	 	 //by default mark the chart as 100% chart
	 	 is100Percent = true;
	 	 is64bit = false;
	 	 
	 	 Attribute columnObject = null;
		 if (filteredModel != null)
		 {
			 modelColNum = filteredModel.getColumnCount();
		 	 if (attributeList != null)
		 	 {
		 	 	attributeList.removeAllElements();
		 	 }
		 	 else
		 	 {
		 	 	attributeList = new Vector<Attribute>();
		 	 }

		 	 for (int col = 0; col < modelColNum; col++)
		 	 {
		 	 	if (col != historyFilteredIndex && col!= categoryFilteredIndex) //exclude history labels column and category column
		 	 	{
					columnObject = (Attribute) filteredModel.getColumn(col);
					
					attributeList.addElement(columnObject);
					if (function.isTracing(classOf.Detail))
						function.print("adding Attribute :"+columnObject.toString());
					
					if ( is100Percent )
					{
						Number number;

						//check whether can use 100% format
						
						number = (Number)columnObject.getProperty( "-16013" );
						// equals on the boxed value is type-sensitive. An Integer 0 or a Float 0.0
						// does not equal Double 0.0 and clears the flag, and so does a missing
						// property.
						if ( number == null || !number.equals(0.0))
						{
							is100Percent = false;
						}
						
						number = (Number)columnObject.getProperty( "-16014" );
						if ( number == null || !number.equals(100.0))
						{
							is100Percent = false;
						}
					}
					
					// A single Long-typed data column is enough to keep BigDecimal copies for
					// every series.
					if ( !is64bit && Long.class.equals( filteredModel.getType(columnObject) ))
						is64bit = true;
		 	 	}
		 	 }
		 }
	 	 
		if (function.isTracing(classOf.Detail))
			function.print("is100Percent:"+is100Percent);
		if (function.isTracing(classOf.Detail))
			function.print("is64bit:"+is64bit);
		
	 	 function.exit();
	 }

	 /**
	  * <p>Creates the x data buffer and fills it with Double.MAX_VALUE</p>
	  * @param nDataNum The number of data points in the model
	  */
	 protected void initXData(int nDataNum)
	 {
	 	 Function function = unit.entry(entryOf.Private,"initXData()");

	 	 this.xDataNum = nDataNum;

		 if (xData != null)
	 	 	xData = null;

		 // A count of 0 or less leaves xData null, and the loop below does nothing.
		 if (xDataNum > 0)
	 	 	xData = new double[xDataNum];

		 for (int i = 0; i < xDataNum; i++)
		 {
		 	xData[i] = Double.MAX_VALUE;	 //Double.MAX_VALUE indicates no data value inserted in this part of the chart
		 }
		 function.exit();
	 }

	 protected void clearDataTable()
	 {
		Function function = unit.entry(entryOf.Private,"clearDataTable()");
		
		// clear the table 
		if (yData != null)
		{
			for(int i=0; i<yDataRowNum; i++){
				yData[i] = null;
			}
			yData = null;
		}
		
		if ( yDataBigDecimal != null )
		{
			for(int i=0; i<yDataBigDecimal.length; i++)
			{
				int count = yDataBigDecimal[i].length;
				for( int j = 0; j < count; j++)
					yDataBigDecimal[i][j] = null;
				
				yDataBigDecimal[i] = null;
			}
			yDataBigDecimal = null;
		}
		 
		function.exit();
	 }
	 
	 protected void createDataTable(int nRowNum,int nColNum)
	 {
		Function function = unit.entry(entryOf.Private,"createDataTable(int,int)");
		
		this.yDataRowNum = nRowNum;
		this.yDataColNum = nColNum;
		
		// create the table 
		if (this.yDataRowNum > 0 && this.yDataRowNum > 0)
		{
			yData = new double[yDataRowNum][yDataColNum];
			
			if ( is64bit )
				yDataBigDecimal = new BigDecimal[yDataRowNum][yDataColNum];
		}
		
		// init the table
		for(int i=0; i<yDataRowNum; i++)
		{
			for(int j=0; j<yDataColNum; j++)
			{
				yData[i][j] = Double.MAX_VALUE;
				if ( is64bit )
					yDataBigDecimal[i][j] = HOLE_VALUE_64;
			}
		}

		// -1 means no point has been filled yet. ensureTimeCapacity copies lastDataPoint+1
		// entries, so it then copies none.
		lastDataPoint = -1;
		
		function.exit();
	 }
	 
	/**
	* <p>Clears the data table and initialize it with the
  	* specified number of rows and columns.</p>
  	* @param nRowNum The row number of the table
  	* @param nColNum  The column number of the table
  	*/
	protected void initDataTable(int nRowNum,int nColNum)
	{
	 	Function function = unit.entry(entryOf.Private,"initDataTable(int,int)");
	 	
	 	// Clearing first drops any BigDecimal table left from an earlier shape. createDataTable
	 	// then rebuilds that table only if is64bit is set now.
	 	clearDataTable();
	 	createDataTable(nRowNum,nColNum);

	 	function.exit();
	}

	/**
	 * <p>Method to calculate the location of the row in the unfiltered<br>
	 * model for the given row in the filtered model</p><br>
	 * @param filteredRow - row in the filtered model
	 * 
	 * @return the index of the unfiltered row
	 */
	 protected int getUnfilteredModelIndex(PBased filteredRow)
	 {
		 int historyUnfilteredRowIndex = -1;
		
		 Object idIndicatorObj = filteredRow.getProperty("-1020");

		 if (idIndicatorObj != null && idIndicatorObj instanceof Number)
		 {
			int idIndicator = ((Number) idIndicatorObj).intValue();
			// This is the same row mapping as getPointLabels: with 5 unfiltered rows,
			// Integer.MAX_VALUE-1 gives row 3. The result can be negative when the value lies
			// further back than the table reaches, so callers must check it. -1 also means the row
			// had no numeric -1020 value.
			historyUnfilteredRowIndex = this.unfilteredModel.getRowCount()-1-(Integer.MAX_VALUE-idIndicator);	//locate the row in the unfiltered model for the history column 
		 }

		 return historyUnfilteredRowIndex;
	 }
	
	/*
	 * <p>Method to find whether to truncate point labels when getPointLabels called</p>
	 * @return true if point labels are truncated
	 */
	public boolean getTruncate()
	{
		return truncatePointLabels;
	}

	/**
	 * Set to indicate whether to truncate point labels when getPointLabels
	 * @param truncate - whether to truncate point labels
	 */
	public void setTruncate(boolean truncate)
	{
		this.truncatePointLabels = truncate;
	}
	
	/**
	 * @return whether the chart can use 100% format.
	 */
	public boolean is100Percent()
	{
		return	this.is100Percent;
	}
	
	public List<String> getOriginNodeList()
	{
		// Returns the internal vector itself, so changes by callers affect this model. It is null
		// after cleanup.
		return this.originNodeList;
	}

	public List<JCLegendItem> getLegendItems(FontMetrics metrics,List<JCLegendItem> legendCollection) 
	{
		// Adds nothing and returns the given collection as passed.
		return legendCollection;
	}

	public void clearLegendItems() 
	{
	}	
	
	/**
	 * Used to increase the time capacity (i.e. x values). This is done by increasing
	 * the current capacity by 20%.
	 */
	protected void increaseTimeCapacity()
	{
		Function function = unit.entry(entryOf.Public, "increaseTimeCapacity()");
		
		// Grows by 20 percent, rounded down: 10 points become 12, while 4 points stay 4 and are
		// then bumped to 5.
		int newSize = this.xDataNum + (int)(this.xDataNum*0.2);
		if (newSize == this.xDataNum)	// for less than 5 elements, newSize will be the same as xDataNum
			newSize += 1;				// want to ensure we add one
		
		//call ensureTimeCapacity now that we now have an exact amount
		this.ensureTimeCapacity(newSize);
		
		function.exit();
	}

	/**
	 * Method to ensure that the vectors can grow to the specified capacity. If the current capacity
	 * is greater than the specified capacity then nothing is done.
	 * @param nSize The new capacity of the chart model
	 */
	protected void ensureTimeCapacity(int nSize)
	{
		Function function = unit.entry(entryOf.Public, "ensureTimeCapacity(int)");
		
		// Call the appropriate methods for each of the vectors
		if (nSize > this.xDataNum && nSize > 0)
		{
			//the new slots are filled with hole values
			
			double tmpXData[] = new double[nSize];
			double tmpYData[][] = new double[this.yDataRowNum][nSize];
	
			BigDecimal[][]
			       newBigDecimals = null;
			if ( yDataBigDecimal != null )
				newBigDecimals = new BigDecimal[this.yDataRowNum][nSize];
			
			// Only the first lastDataPoint+1 points are kept, and every later slot becomes a hole.
			// With lastDataPoint at -1, nothing is copied.
			System.arraycopy(this.xData,0,tmpXData,0,this.lastDataPoint+1);
			
			for (int i = this.lastDataPoint+1; i < nSize; i++)
			{
				tmpXData[i] = Double.MAX_VALUE;
			}
			
			for (int j=0; j<yDataRowNum;j++)
			{
				System.arraycopy(this.yData[j],0,tmpYData[j],0,this.lastDataPoint+1);
				
				if ( yDataBigDecimal != null )
					System.arraycopy( yDataBigDecimal[j], 0, newBigDecimals[j], 0, lastDataPoint+1);
				
				for (int i = this.lastDataPoint+1; i < nSize; i++)
				{
					tmpYData[j][i] = Double.MAX_VALUE; 
	
					if ( yDataBigDecimal != null )
						newBigDecimals[j][i] = HOLE_VALUE_64;
				}
			}
			
			this.xData = tmpXData;
			this.yData = tmpYData;
			yDataBigDecimal = newBigDecimals;
			
			//maintain new sizes
			this.xDataNum = nSize;
			// After growing, the x and y tables always have the same point count.
			this.yDataColNum = nSize;
		}
		function.exit();
	}
	
	/**
	 * @return a reference to the chart data manager
	 */
	public ChartDataManager getChartDataManager()
	{
		return this.chartDataManager;
	}

	/**
	 * Dump JCLabelledChartModel
	 */
	public void dumpChartModel()
	{
		Function function = unit.entry(entryOf.Public, "dumpChartModel()");
		
		if (function.isTracing(classOf.Detail))
			function.print(this.toString());
		
		function.exit();
	}	
}
