package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.Sequence;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.text.NumberFormatter;

/**
 * Helper methods for dealing with the time span elements of the ExpressionSet
 *
 */
public class TimeSpanHelper {
	//debug trace info
	private static final Unit unit=new Unit("TimeSpanHelper","candle.fw.model","1.9");
	private static Bundle _resources=KfwBundle.getBundle();
	public static final String copyright= FW_Globals.IBMCopyright;
	

	/**
	 * Historical Analysis summarization interval constants
	 */
	private static final String DETAILED="0";
	private static final String SUMMARIZED="1";

	/**
	 * timespan array indices
	 */
	public static final int VALUE=0;
	public static final int START=1;
	public static final int END=2;
	public static final int DELTA=3;
	public static final int DATASOURCE=4;
	public static final int AGGTABLE=5;
	public static final int SHIFT=6;
	public static final int VACATION=7;
	public static final int USE_HUBTIME=8;
	
	/**
	 * units (in seconds) for the timespan granularity
	 */
	public static final int ONE_MINUTE=1 * 60;
	public static final int ONE_HOUR=1 * 60 * 60;
	public static final int ONE_DAY=1 * 24 * 60 * 60;
	public static final int ONE_WEEK=7 * ONE_DAY;
	/**
	 * A month is counted as a fixed 28 days, so ONE_QUARTER is 84 days and ONE_YEAR, at 13 such
	 * months, is 364 days (31449600 seconds).
	 */
	public static final int ONE_MONTH=(28 * ONE_DAY);
	public static final int ONE_QUARTER=3 * ONE_MONTH;
	public static final int ONE_YEAR=13 * ONE_MONTH;
	public static final int FIFTEEN_MINUTES=15 * ONE_MINUTE;
	public static final int THIRTY_MINUTES=30 * ONE_MINUTE;
	public static final int TWENTY_FOUR_HOURS= 24*ONE_HOUR;
    
    /**
     * 32 * 31449600 = 1006387200 seconds, which still fits in an int.
     */
    public static final int THIRTY_TWO_YEARS=(32 * ONE_YEAR) ;
 
	
	/**
	 *  table column name that for a custom time interval
	 */
	private static final String DEFAULT_COLUMN_NAME="*DEFAULT";
	private static final String DEFAULT_COLUMN_ATTRIBUTE="#*DEFAULT."+DEFAULT_COLUMN_NAME;
	private static final String DEFAULT_COLUMN_ITEM="WRITETIME";
	
	
	/**
	 * maximum historical time span
	 */
	public static final int MAX_LAST_TIMESPAN=THIRTY_TWO_YEARS; 
	/**
	 * 2 * 86400 = 172800 seconds, so real-and-last spans run from 1 to 48 hours.
	 */
	public static final int MAX_REAL_AND_LAST_TIMESPAN=2 * ONE_DAY; // 2 days
	
	/**
	  units for custom durations
	  */
	public static final int HOURS=0;
	public static final int DAYS=1;
	public static final int WEEKS=2;
	public static final int MONTHS=3;
	public static final int QUARTERS=4;
	public static final int YEARS=5;	
	/**
	 * Indexed by HOURS..YEARS, so the order must match those constants and UNIT_LABELS.
	 */
	public static final int [] UNITS={ONE_HOUR,ONE_DAY,ONE_WEEK,ONE_MONTH,ONE_QUARTER,ONE_YEAR};
	/**
	 * Must have the same length and order as UNITS, because validateTimespan bounds a unit index
	 * by this array's length before indexing UNITS.
	 */
	public static final String [] UNIT_LABELS={_resources.getString("KFWj135"),

												_resources.getString("KFWj133"),

												_resources.getString("KFWj0153"),

												_resources.getString("KFWj0152"),

												_resources.getString("KFWj0151"),

												_resources.getString("KFWj0150"),

	};
	
	/**
	 * validation error codes
	 */
	public static final int OK=0;
	public static final int INTERVAL_ERROR=-1;
	public static final int START_DATE_ERROR=-2;
	public static final int REAL_AND_LAST_INTERVAL_ERROR=-3;
	
	/**
	 * Validate a time interval based on its value and the amount of units specified:
	 * @param aValue - an integer stored as a String used as a n.
	 * @param aUnits the relative time span unit index - HOURS, DAYS, WEEKS, MONTHS, QUARTERS, YEARS
	 * @return the time span in seconds if it is within MAX_LAST_TIMESPAN,
	 *  otherwise INTERVAL_ERROR
	 */
	
	public static int validateTimespan(String aValue,int aUnits) {
		Function func=unit.entry(entryOf.Public,"validateTimespan(String,int)");
		int rc = INTERVAL_ERROR;
		// Only blank input is rejected here; parseInt does not trim, so a value with surrounding
		// spaces fails to parse and yields INTERVAL_ERROR.
		if(aValue != null && aValue.trim().length()>0) {
			if ((0 <= aUnits) && (aUnits < UNIT_LABELS.length)){
				int internalError=-1;
				int  value;
				try {
					value = Integer.parseInt(aValue);
				} catch(NumberFormatException nfe) {
					value = internalError;
				}
				// Non-numeric input becomes -1 and so fails this test together with zero and
				// negatives.
				if(value>0) {
					// For example "3" in DAYS gives 3 * 86400 = 259200 seconds, which is returned
					// as is.
					value=(value * UNITS[aUnits]);
					if ((1<=value && value<=MAX_LAST_TIMESPAN))
						rc = value;
				}
			}
		} 
		rc=func.exitFunction(rc);
		return rc;
	}
	
	/**
	 * Validate two dates;
	 * @param aStart the start date
	 * @param anEnd the end date, which must be after the start date
	 * @return OK or START_DATE_ERROR
	 */
	public static int validateTimespan(Date aStart, Date anEnd) {
		Function func=unit.entry(entryOf.Public,"validateTimespan(Date,Date)");
		int returnValue=START_DATE_ERROR;
		// Equal dates are rejected, since the end must be strictly after the start.
		if (aStart != null && anEnd != null && anEnd.after(aStart)) 
			returnValue=OK; 
		return func.exitFunction(returnValue);
	}
		
	
	/**
	 * Validate a real and last time interval based on its value in hours. The resulting
	 * number of seconds must not be greater than 172800 (2 days). 
	 * @param aValue an integer number of hours stored as a String
	 * @return the time span in seconds, or REAL_AND_LAST_INTERVAL_ERROR
	 */
	public static int validateTimespan(String aValue) {
		Function func=unit.entry(entryOf.Public,"validateTimespan(String,int)");
		int returnValue=REAL_AND_LAST_INTERVAL_ERROR;
		if(aValue != null && aValue.trim().length()>0 ) {
			int intValue;
			int internalError= -1;
			try {
				intValue = Integer.parseInt(aValue);
			} catch (NumberFormatException exception){
				intValue=internalError;
			}
			// For example "48" gives 172800 and is accepted, while "49" gives 176400 and returns
			// REAL_AND_LAST_INTERVAL_ERROR.
			if (intValue > 0){
				intValue=(intValue * UNITS[HOURS]);
				if(intValue> 0 && intValue <=MAX_REAL_AND_LAST_TIMESPAN)
					returnValue =intValue;
			}
		} 
		return func.exitFunction(returnValue);
		
	}

        

	/**
	 * Define a custom time span starting 24 hours before now
	 * @return Sequence of 1 Expression of 1 ExpressionList of 1 Expression Predicate
	 */
	public static Sequence getLast24HourTimespan(String aColumnAttribute){
		Function func=unit.entry(entryOf.Private,"getLast24HourTimespan(String)");		
		Sequence returnValue=getLastTimespan(aColumnAttribute,ONE_DAY);
		return (Sequence) func.exitFunction(returnValue);
	}

	/**
	 * Define a time span covering the given number of seconds before now
	 */
	public static Sequence getLastTimespan(String aColumnAttribute, int aTimestamp) {
		Function func=unit.entry(entryOf.Private,"getLastTimespan(String,int)");		
		Sequence returnValue=null; 

		// A null attribute or a non-positive span returns null instead of an expression set.
		if ((aColumnAttribute != null)  && (aTimestamp >0)){
			/**
			 * Last 24 hours over the default attribute: use the cached TimeSpan, if any
			 */
			if (DEFAULT_COLUMN_ATTRIBUTE.equals(aColumnAttribute) && aTimestamp == ONE_DAY) {
				// Only the default attribute with exactly ONE_DAY consults the cached set; a null
				// cache falls through to building a new one.
				returnValue=last24HourTimeSpan;
			}
			/* Otherwise, compute a new TimeSpan. */
			if( returnValue==null) {
				//format a timestamp for the requested interval
				StringBuffer timeFmt= new StringBuffer();
				// Builds eight comma-separated fields that getConstraintValue maps to indices
				// START..USE_HUBTIME, so the span lands in DELTA, e.g. "0,0,86400,0,0,0,0,0" for
				// one day.
				timeFmt.append("0").append(",").append("0").append(",").append(aTimestamp);
				timeFmt.append(",0,0,0,0,0");

				//create the default expression set
				ExpressionDefinition exprDef=new ExpressionDefinition("Last 24 hours");
				ExpressionList list=new ExpressionList();
				list.addPredicate(new ExpressionPredicate("TIMESPAN",aColumnAttribute,"EQ",timeFmt.toString(),"AND"));
				exprDef.addExpression(list,"AND");
				
				returnValue = ExpressionHelper.createExpressionSet(exprDef, true,true);
			}
		}
		
		return (Sequence)func.exitFunction(returnValue);
	}	
	/**
	 * Define a custom time span starting 24 hours before now
	 * @return Sequence of 1 Expression of 1 ExpressionList of 1 Expression Predicate
	 */
	
	public static Sequence getLast24HourTimespan(){
		
		Sequence returnValue=getLastTimespan(DEFAULT_COLUMN_ATTRIBUTE,ONE_DAY);
		return returnValue;
	}
	/**
	 * Define a time span covering the given number of seconds before now
	 */
	public static Sequence getLastTimespan(int aTimestamp) {

		Sequence returnValue=getLastTimespan(DEFAULT_COLUMN_ATTRIBUTE,aTimestamp);

		return returnValue;
	}	
	 

	/**
	 * Define a custom time span _duration_ from now
	 * @param aDuration an integer duration value
	 * @param aUnit one of HOURS, DAYS, WEEKS, MONTHS, QUARTERS, YEARS
	 * @return Sequence of 1 Expression of 1 ExpressionList of 1 Expression Predicate
	 */
	
	
	public static Sequence getTimespan(int aDuration,int aUnit,String aColumnAttribute) {
		Function func=unit.entry(entryOf.Private,"getLastTimespan(int,int,String)");		
		// A zero duration passes and produces a span of 0 seconds.
		if (aDuration < 0) throw new IllegalArgumentException("delta value must be greater than zero, delta:" + aDuration);
		if (aUnit != HOURS && aUnit != DAYS & aUnit != WEEKS & aUnit != MONTHS & aUnit != QUARTERS && aUnit != YEARS){
			throw new IllegalArgumentException("illegal value for units:" + aUnit);
		}
		if (aColumnAttribute == null  || aColumnAttribute.trim().length() ==0) {
			aColumnAttribute=getDefaultColumnAttribute();
		}
		Sequence rc=null; 
		StringBuffer buffer= new StringBuffer("Last ");
		// The display name uses the localized unit label, e.g. "Last 2 " followed by the DAYS
		// label.
		buffer.append(aDuration).append(" ").append(UNIT_LABELS[aUnit]);

		//create the expression set
		ExpressionDefinition def=new ExpressionDefinition(buffer.toString());
		ExpressionList list=new ExpressionList();
		
		buffer.delete(0,buffer.length());
		// The DELTA field holds the span in seconds, e.g. 2 DAYS gives 172800.
		buffer.append(0).append(",").append(0).append(",").append((aDuration * UNITS[aUnit]));
		buffer.append(",0,0,0,0,0");
		list.addPredicate(new ExpressionPredicate("TIMESPAN",aColumnAttribute,"EQ",buffer.toString(),"AND"));
		def.addExpression(list,"AND");        
		rc=ExpressionHelper.createExpressionSet(def,true,true);
		return (Sequence) func.exitFunction(rc);
	}

	/**
	 * Define a custom time span starting and ending at the specified dates. 
	 * @param aStart
	 * @param anEnd
	 * @return a Sequence of the Expressions
	 */
	public static Sequence getTimespan(Date aStart,Date anEnd, String aColumnAttribute) {
		Function func=unit.entry(entryOf.Private,"getLastTimespan(Date,Date,String)");				
		if (aStart == null) {
			throw new NullPointerException("start time can't be null");
		}
		if (anEnd == null) {
			throw new NullPointerException("end time can't be null");
		}
		if (aColumnAttribute == null  || aColumnAttribute.trim().length() ==0) {
			aColumnAttribute=getDefaultColumnAttribute();
		}

		Sequence rc = null;

		StringBuffer buf= new StringBuffer("Custom ");
		// The name uses Date.toString, while the predicate below uses CT timestamps; the order of
		// the two dates is not checked here.
		buf.append(aStart).append("-").append(anEnd);

		//create the expression set
		ExpressionDefinition def=new ExpressionDefinition(buf.toString());
		ExpressionList list=new ExpressionList();
		
		buf.delete(0,buf.length());
		buf.append(FW_Utility.ctTimeStampFromDate(aStart)).append(",");
		// Absolute range: START and END carry timestamps and DELTA stays 0, which is what makes
		// getTimespan(String[],...) take the absolute branch.
		buf.append(FW_Utility.ctTimeStampFromDate(anEnd)).append(",0,0,0,0,0,0");

		list.addPredicate(new ExpressionPredicate("TIMESPAN",aColumnAttribute,"EQ",buf.toString(),"AND"));
		def.addExpression(list,"AND");        
		rc=ExpressionHelper.createExpressionSet(def,true,true);
		return (Sequence) func.exitFunction(rc);
	}	
	/**
	 * Define the time span of the request's time span constraint, shifted back by the given number of days. 
	 * @param request
	 * @param daysAgo
	 * @return a Sequence of the Expressions
	 */
	public static Sequence getTimespan(PBasedRequest request,int daysAgo ) {
		return getTimespan(request,daysAgo,null,-1);
	}
	
	/**
	 * Define the time span of the request's time span constraint, or of the first and last
	 * timestamps in the given table column, shifted back by the given number of days. 
	 * @param request
	 * @param daysAgo
	 * @param timestampTable
	 * @param timestampCol
	 * @return a Sequence of the Expressions
	 */
	public static Sequence getTimespan(PBasedRequest request,int daysAgo,PBasedTable timestampTable,int timestampCol) {
		Function func= unit.entry(entryOf.Public, "getTimespan(PBasedRequest,int,PBasedTable,int)");
		Object timeSpanObj=null;
		if (request == null) {
			throw new NullPointerException("request can't be null");
		}
			
		if (daysAgo < 1) {
			throw new IllegalArgumentException("daysAgo must be at least one");
		}
		String key = "-17007";
		timeSpanObj = request.getConstraint(key);
		Sequence existingTimespan = null;
		
        if (timeSpanObj instanceof Sequence && ((Sequence)timeSpanObj).size() > 0) {
			existingTimespan = (Sequence) timeSpanObj;
        }
		
        // The column attribute is taken from the first element of the existing constraint; without
        // one, the default attribute is used.
        String columnAttribute = (existingTimespan != null) ? 
        	(String) ((PBased)existingTimespan.at(0)).getProperty("-17017") : null;
        
		if (columnAttribute == null  || columnAttribute.trim().length() ==0) {
			columnAttribute=getDefaultColumnAttribute();
		}
		Sequence hist;
		// Only the first and last rows of the column are read, so the rows are taken to be in time
		// order.
		if (timestampTable != null && timestampCol >=0 && timestampCol < timestampTable.getColumnCount()) {
			//extract and format the timestamps, and calc first and last recv times
			Calendar recvTimeStart=FW_Utility.calendarFromCTTimeStamp((String)timestampTable.getCell(0,timestampCol),false);
			Calendar recvTimeEnd=FW_Utility.calendarFromCTTimeStamp((String)timestampTable.getCell(timestampTable.getRowCount()-1,timestampCol),false);
			recvTimeStart.add(Calendar.DAY_OF_MONTH, -daysAgo);
			recvTimeEnd.add(Calendar.DAY_OF_MONTH, -daysAgo);
			// for single data point hist, adjust the start to begin at midnight
			Calendar singlePointTime = (Calendar) recvTimeEnd.clone();
			singlePointTime.set(Calendar.HOUR_OF_DAY,0);
			singlePointTime.set(Calendar.MINUTE,0);
			singlePointTime.set(Calendar.SECOND,0);
			if (singlePointTime.before(recvTimeEnd) && recvTimeStart.before(singlePointTime)) {
				recvTimeStart=singlePointTime;
			}
			hist = TimeSpanHelper.getTimespan(recvTimeStart.getTime(), recvTimeEnd.getTime(), columnAttribute);
		} else {
		    // With no existing constraint, getConstraintValue returns the defaults, which fall
		    // through to the one-hour-before-now range.
		    hist = TimeSpanHelper.getTimespan(getConstraintValue(existingTimespan),daysAgo,columnAttribute);
		}
		return (Sequence) func.exitFunction(hist);	
	}
		

	

	/* Convert a time span formula (either an absolute range from "start" to "end",
	or a relative duration "value" over "units") into a Sequence representing that
	time span, shifted back by daysAgo days. */


	 
		
	
	public static Sequence getTimespan(String aFormula[],int daysAgo,String aColumnAttribute){
		return getTimespan(aFormula,daysAgo,aColumnAttribute,false);
	}
		
	
	public static Sequence getTimespan(String aFormula[],int daysAgo,String aColumnAttribute, boolean clampDates){
		Function func= unit.entry(entryOf.Private, "getTimespan(String[],int,String,boolean)");
		if(aFormula==null) throw new NullPointerException("formula  can't be null");
			
		if (daysAgo < 1) {
			throw new IllegalArgumentException("daysAgo must be at least one");
		}

		int arrayLength = aFormula.length;	
		// At least six entries are needed because AGGTABLE (index 5) is read below.
		if (arrayLength <= AGGTABLE) throw new IllegalArgumentException("illegal formula value");
		
		// support processing with or without column attributes
		
		if (aColumnAttribute == null || aColumnAttribute.trim().length() == 0) {
			aColumnAttribute = getDefaultColumnAttribute();
		}
		// 1 start
		// 2 end
		// 3 relative value
		// 5 relative units	
		String xStart = aFormula[START];
		String xEnd = aFormula[END];
		String value = aFormula[DELTA];
		// The unit code of a relative span is read from index AGGTABLE.
		String units = aFormula[AGGTABLE];
		Calendar recvTimeStart=null;
		Calendar recvTimeEnd = null;
		// A DELTA of "0" means no relative span, which lets absolute START/END values win.
		if (value != null && value.length() > 0 && value.equals("0") == false && units != null && units.length() > 0) {
			recvTimeStart=Calendar.getInstance();
			recvTimeEnd=Calendar.getInstance();
			/* When a relative time span ("value" and "units"), */
			Integer aValue = null;
			try {aValue = Integer.valueOf(value);} catch(Exception exception) {}
			Integer aUnit = null;
			try {aUnit = Integer.valueOf(units);} catch(Exception exception) {}
				
	      switch (aUnit.intValue()) {
	      	case DAYS: 
	      		// DELTA is in seconds and is divided back into whole units, e.g. "172800" with
	      		// DAYS moves the start back 2 days.
	      		recvTimeStart.add(Calendar.DAY_OF_MONTH,-(aValue.intValue() / UNITS[DAYS]));			
			break;
	      	case WEEKS:
	      		// Whole weeks are converted to days, e.g. 1209600 seconds moves the start back 14
	      		// days.
	      		recvTimeStart.add(Calendar.DAY_OF_MONTH,-((aValue.intValue() / UNITS[WEEKS])*7));			
			break;
	      	case MONTHS: 
	      		recvTimeStart.add(Calendar.MONTH,-(aValue.intValue() / UNITS[MONTHS]));			
			break;
	      	case QUARTERS: 
	      		// A quarter is stepped as three calendar months: 3 * ONE_MONTH divided by
	      		// ONE_MONTH gives 3.
	      		recvTimeStart.add(Calendar.MONTH,-(aValue.intValue() / UNITS[MONTHS]));			
			break;
	      	case YEARS: 
	      		// ONE_YEAR seconds map to one calendar year, even though ONE_YEAR itself is only
	      		// 364 days.
	      		recvTimeStart.add(Calendar.YEAR,-(aValue.intValue() / UNITS[YEARS]));			
			break;
	      	default: 
	      		// HOURS and any other unit code step back in hours.
	      		recvTimeStart.add(Calendar.HOUR_OF_DAY,-(aValue.intValue() / UNITS[HOURS]));			
			break;            
	      } /*endswitch*/
	      					                 				
	} else if (xStart != null && xStart.length() > 0 && xEnd!=null && xEnd.length()>0) {
		/* Or, when an absolute time range ("start" and "end"), */

		//remove any quotes that might be around the time stamps 
		if (xStart.startsWith("'") && xStart.endsWith("'")) {
			xStart=xStart.substring(1,xStart.length()-1);
		} 
		if (xEnd.startsWith("'") && xEnd.endsWith("'")) {
			xEnd=xEnd.substring(1,xEnd.length()-1);
		} 

		recvTimeStart=FW_Utility.calendarFromCTTimeStamp(xStart,false);		
		recvTimeEnd=FW_Utility.calendarFromCTTimeStamp(xEnd,false);
		
		if (recvTimeEnd == null) {
			recvTimeEnd = Calendar.getInstance(); /* use now as a default */
			if (func.isTracing(classOf.Detail)) {
				func.print("defaulting custom end time:" + recvTimeEnd.getTime());
			}
		}
		
		if (recvTimeStart== null) {
			// A missing start defaults to one hour before now rather than one hour before the end.
			recvTimeStart	= Calendar.getInstance();
			recvTimeStart.add(Calendar.HOUR_OF_DAY, -1);
			if (func.isTracing(classOf.Detail)) {
				func.print("defaulting custom start time:" + recvTimeStart.getTime());
			}
		}			
	}
		
	// When neither a relative span nor a full absolute range is given, the range is the last hour.
	if (recvTimeStart == null || recvTimeEnd == null) {
		recvTimeEnd = Calendar.getInstance(); /* use now as a default */
		recvTimeStart = Calendar.getInstance();
		recvTimeStart.add(Calendar.HOUR_OF_DAY, -1);
	}

	// daysAgo is at least 1 after the earlier check, so both ends are always shifted.
	if (daysAgo > 0) {

		recvTimeStart.add(Calendar.DAY_OF_MONTH, -daysAgo);
		recvTimeEnd.add(Calendar.DAY_OF_MONTH, -daysAgo);
		// clampDates keeps the shifted range exactly as computed, without the midnight adjustment.
		if (!clampDates) {
			// for single data point hist, adjust the start to begin at midnight
			Calendar singlePointTime = Calendar.getInstance();				
			singlePointTime.set(Calendar.DAY_OF_MONTH,recvTimeEnd.get(Calendar.DAY_OF_MONTH));
			singlePointTime.set(Calendar.HOUR_OF_DAY,0);
			singlePointTime.set(Calendar.MINUTE,0);
			singlePointTime.set(Calendar.SECOND,0);
			if (singlePointTime.before(recvTimeEnd) && recvTimeStart.before(singlePointTime)) {
				recvTimeStart=singlePointTime;
			}
		}
	}
			
	
	Sequence hist = TimeSpanHelper.getTimespan(recvTimeStart.getTime(), recvTimeEnd.getTime(), aColumnAttribute);
	if (func.isTracing(classOf.Detail)) func.print("start:"+recvTimeStart.getTime()+", end:"+recvTimeEnd.getTime());
	return (Sequence)func.exitFunction(hist);

			
	}
	/** 
	 * Map TimeSpan string values to UI structure values
	 */
	public static String[] getConstraintValue(Sequence aConstraint){
		Function func=unit.entry(entryOf.Public,"getConstraintValues(Sequence)");
		// Defaults use VALUE, START and END as "" and the rest as "0"; the same layout is read by
		// getTimespan(String[],...).
		String value[]= { "","","","0","0","0","0","0","0" };
		
		if (aConstraint != null) {
			// Only the first expression list and its first predicate are read.
			ArrayIterator itExprList = (ArrayIterator) ExpressionHelper.decomposeFormula(aConstraint,false).elements();
			if (itExprList!= null) {
				ExpressionList list=(ExpressionList) itExprList.get();
				ArrayIterator itExprPred = (ArrayIterator) list.elements();
				if (itExprPred!= null) {
					ExpressionPredicate thePred = (ExpressionPredicate)itExprPred.get();
					String predValue= thePred.value();
					if (func.isTracing(classOf.Detail))
						func.print("thePred.value() = "+predValue);
	
					// Delimiters are returned as tokens so that empty fields such as ",," keep
					// their defaults.
					StringTokenizer predTokens=new StringTokenizer(predValue,",",true);
					// Predicate fields start at START, e.g. "0,0,86400,0,0,0,0,0" yields DELTA =
					// "86400" while VALUE stays "".
					int pos=1;
					// Fields beyond USE_HUBTIME are ignored.
					while(predTokens.hasMoreTokens() && pos <=value.length-1) {
						String token=predTokens.nextToken();
						if (token.equals(","))
							pos++;
						else {
							value[pos] = token;
						}
					}
						if (func.isTracing(classOf.Detail)) {
							StringBuffer buf=new StringBuffer();
							for(int i =0;i<value.length;i++) {
								if (i>0) buf.append(",");
								buf.append(value[i]);
							}
							func.print("ValueArray: "+buf.toString());
						}
					}
			}
		} 
		return (String[])func.exitFunction(value);
	}

	/**
	 * table column name for *DEFAULT - custom time span over adhoc queries
	 */
	public static String getDefaultColumnName() {
		return DEFAULT_COLUMN_NAME;	
	}
	
	/**
	 *@return the default table column item
	 */
	public static String getDefaultColumnItem() {
		return DEFAULT_COLUMN_ITEM;
	}
	
	/** 
	 * the default column attribute "#*DEFAULT.*DEFAULT"
	 */
	public static String getDefaultColumnAttribute() {
		return DEFAULT_COLUMN_ATTRIBUTE;
	}

	
	
	private static Sequence last24HourTimeSpan=null;

	//Number values for the duration fields
	public static final Integer[] DURATION_INTEGERS=new Integer[60];
	//get a international safe number formatter
	public static final NumberFormat numberFormat=NumberFormat.getIntegerInstance();
	public static final NumberFormatter hourFormatter=new NumberFormatter(numberFormat);
	public static final NumberFormatter minuteFormatter=new NumberFormatter(numberFormat);

	
	
	// initialize the statics
	static{
		//init the number array for the duration values
		for(int i=0;i<60;i++) {
			// Shared Integer values 0..59 serve as bounds for the formatters and as duration
			// values.
			DURATION_INTEGERS[i]=new Integer(i);
		}
		hourFormatter.setMinimum(DURATION_INTEGERS[0]);
		// Hours are limited to 0..24 and minutes, below, to 0..59.
		hourFormatter.setMaximum(DURATION_INTEGERS[24]);
		minuteFormatter.setMinimum(DURATION_INTEGERS[0]);
		minuteFormatter.setMaximum(DURATION_INTEGERS[59]);
	}	
}
