/*
 * Collects the chart package's shared settings as interface fields. These are numeric codes for
 * chart types, axes, legend placements, line and fill styles, truncation modes and date views;
 * default fonts, sizes, colors and gauge settings; and localized labels read from a resource
 * bundle. Every field is implicitly public, static and final, and the non-constant initializers
 * run once, in textual order, when the interface is first initialized, so a field that reads
 * another field must stay below it. Int and String fields with literal initializers are
 * compile-time constants that get copied into the classes using them, so changing one means
 * recompiling those classes.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Utility;
import candle.fw.pres.ResString;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.util.Colors;

import com.klg.jclass.gauge.JCCircularGauge;
import com.klg.jclass.gauge.JCIndicatorStyle;
import com.klg.jclass.gauge.JCLinearScale;
import com.klg.jclass.gauge.JCTickStyle;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/** constants used in charting. */
public interface ChartConstants
{

	/**
	 * Fetched once, when the interface is initialized. Every bundle.getString initializer below
	 * reads from this instance, so the localized text is fixed at that moment and a later locale
	 * change never reaches these fields. If this call or any lookup below throws, the first access
	 * to the interface fails with ExceptionInInitializerError and every later access fails with
	 * NoClassDefFoundError.
	 */
	final static Bundle bundle = KfwBundle
			.getBundle();

	/* Supported chart types */
	public final static int BAR_CHART = 0;
	/**
	 * Chart type codes run 0 through 15 with no gaps. STACKING_AREA sits at 15, apart from
	 * AREA_CHART at 5, so any switch or lookup table built over these codes has to cover the whole
	 * 0..15 range, not just the first few.
	 */
	public final static int STACKBAR_CHART = 1;
	public final static int DELTABAR_CHART = 2;
	public final static int PIE_CHART = 3;
	public final static int LINE_CHART = 4;
	public final static int AREA_CHART = 5;
	public final static int SPEEDOMETER = 6;
	public final static int GRID_TABLE = 7;
	public final static int THERMOMETER = 8;
	public final static int BARMETER = 9;
	public final static int MAP_CHART = 10;
	public final static int TEXTAREA = 11;
	public final static int NEEDLE_GAUGE = 12;
	public final static int LINEAR_GAUGE = 13;
	public final static int CIRCULAR_GAUGE = 14;
	public final static int STACKING_AREA = 15;

	/* Supported Font Styles in legend and chart descriptions */
	public final static int PLAIN = 0;
	/**
	 * These four values equal Font.PLAIN (0), Font.BOLD (1), Font.ITALIC (2) and Font.BOLD |
	 * Font.ITALIC (3), so a stored style can be passed straight to a java.awt.Font constructor
	 * without translation.
	 */
	public final static int BOLD = 1;
	public final static int ITALIC = 2;
	public final static int BOLD_ITALIC = 3;

	/* Supported Axis */
	public final static int X_AXIS = 1;
	/**
	 * Axis codes start at 1, so 0 names no axis, and indexing a zero-based array of four axes
	 * needs the code minus one.
	 */
	public final static int Y_AXIS = 2;
	public final static int X2_AXIS = 3;
	public final static int Y2_AXIS = 4;

	/* Supported legend placements in predefined quadrants */
	public final static int RIGHT = 0;
	/**
	 * Placement codes run 0 through 7, eight values in all, and RIGHT (0) is the default used by
	 * DEF_LEGEND_POSITION.
	 */
	public final static int UPPER_RIGHT = 1;
	public final static int TOP = 2;
	public final static int UPPER_LEFT = 3;
	public final static int LEFT = 4;
	public final static int LOWER_LEFT = 5;
	public final static int BOTTOM = 6;
	public final static int LOWER_RIGHT = 7;

	/**
	 * Holds eight labels, as many as the placement codes 0 through 7, so any placement code is a
	 * valid index. The resource keys are not in numeric order, so reordering entries changes which
	 * label a given code gets.
	 */
	public final static String positions[] = { bundle.getString("KFWcp0121"),
			bundle.getString("KFWcp0122"), bundle.getString("KFWcp0127"),
			bundle.getString("KFWcp0125"), bundle.getString("KFWcp0124"),
			bundle.getString("KFWcp0126"), bundle.getString("KFWcp0128"),
			bundle.getString("KFWcp0123") };

	/* Supported chart styles */
	public final static boolean TWO_DIM = false;
	/**
	 * A boolean flag rather than an int code: false (TWO_DIM) means a flat chart and true means
	 * the 3D style.
	 */
	public final static boolean THREE_DIM = true;

	/* Tick Label Orientation */
	public final static int HORIZONTAL = 1;
	/**
	 * Orientation codes start at 1 and are a separate scale from the tick angle values below,
	 * which are 0, 45 and 90.
	 */
	public final static int VERTICAL = 2;

	/* Tick Angle */
	public final static int HORIZONTAL_TICK_ANGLE = 0;
	public final static int SLANTED_TICK_ANGLE = 45;
	public final static int VERTICAL_TICK_ANGLE = 90;

	// use today we know both axes are "HORIZONTAL", so "DEFAULT_TICK_ANGLE" is
	// 0.
	public final static int DEFAULT_TICK_ANGLE = HORIZONTAL_TICK_ANGLE;

	/* Min / Default Font Sizes for Widgets */
	public final static int MIN_FONT_SIZE = 8;
	/**
	 * Font sizes outside the range 8 to 34 are out of bounds. All DEF_*_FONT_SIZE values below
	 * (10, 12, 14) fall inside it.
	 */
	public final static int MAX_FONT_SIZE = 34;

	/* header and legend borders */
	public final static Border HEADER_BORDER_TYPE = BorderFactory.createEtchedBorder();
	/**
	 * Each border field holds one Border object created at initialization and shared by every
	 * component that uses it.
	 */
	public final static int HEADER_BORDER_WIDTH = 3;
	public final static Border LEGEND_BORDER_TYPE = BorderFactory.createEtchedBorder();
	public final static int LEGEND_BORDER_WIDTH = 3;

	/* localized labels */
	public final static String INFO_STR = bundle.getString("KFWcp0101");
	/**
	 * Each label is resolved once from the bundle at initialization; see the bundle field above.
	 */
	public final static String HEADER_STR = bundle.getString("KFWf046");
	public final static String FOOTER_STR = bundle.getString("KFWf047");
	public final static String VALUE_STR = bundle.getString("KFWf039");
	public final static String XAXIS_STR = bundle.getString("KFWcp0111");
	public final static String YAXIS_STR = bundle.getString("KFWcp0112");
	public final static String LEGEND_STR = bundle.getString("KFWcp0115");
	public final static String LEGEND_LABEL_STR = bundle.getString("KFWcp0116");
	public final static String CATEGORY_LABEL_STR = bundle.getString("KFWcp0113");
	public final static String GAUGE_MAJOR_TICK_MARK_STR = bundle.getString("KFWcp0117");
	public final static String GAUGE_MINOR_TICK_MARK_STR = bundle.getString("KFWcp0118");
	public final static String DEFAULT_CATEGORY_LABEL = bundle.getString("KFWcp0119");
	public final static String DEFAULT_LEGEND_LABEL = bundle.getString("KFWcp0245");
	public final static String NO_CATEGORY_LABEL = bundle.getString("KFWcp0120");

	/* localized chart type names */
	public final static String BAR_CHART_STR = ResString.getString("BAR");
	/**
	 * These names come from ResString rather than the bundle, but are likewise looked up only
	 * once, at initialization.
	 */
	public final static String STACKBAR_CHART_STR = ResString.getString("STACKING_BAR");
	public final static String DELTABAR_CHART_STR = ResString.getString("DELTA_BAR");
	public final static String PIE_CHART_STR = ResString.getString("PIE");
	public final static String LINE_CHART_STR = ResString.getString("PLOT");
	public final static String AREA_CHART_STR = ResString.getString("AREA");
	public final static String STACKING_AREA_CHART_STR = ResString.getString("STACKING_AREA");
	public final static String SPEEDOMETER_STR = ResString.getString("SPEEDOMETER");
	public final static String THERMOMETER_STR = ResString.getString("THERMOMETER");
	public final static String CIRCULAR_GAUGE_STR = ResString.getString("CIRCULAR_GAUGE");
	public final static String LINEAR_GAUGE_STR = ResString.getString("LINEAR_GAUGE");
	public final static String MAP_CHART_STR = ResString.getString("MAP_CHART");
	public final static String TEXTAREA_STR = ResString.getString("TEXTAREA");

	/**
	 * Two localized names per family, used to offer a plain and a stacking variant of bar and area
	 * charts.
	 */
	public final static String[] barChartTypes = { BAR_CHART_STR, STACKBAR_CHART_STR };
	public final static String[] areaChartTypes = { AREA_CHART_STR, STACKING_AREA_CHART_STR };

	// graph type identifiers.
	public final static int REALTIME = 0;
	/**
	 * Graph type codes 0 to 2.
	 */
	public final static int HISTORICAL = 1;
	public final static int HISTORICAL_AND_REALTIME = 2;

	/**
	 * Lists the three graph types in value order, so chartImplTypes[i] == i for i from 0 to 2.
	 */
	public final static int chartImplTypes[] = { REALTIME, HISTORICAL,
			HISTORICAL_AND_REALTIME };

	/**
	 * new String yields a distinct object, so comparing with == against the literal ";" is false;
	 * compare separators with equals. It is also not a compile-time constant, so callers read this
	 * field at run time instead of copying the value.
	 */
	public final static String PRIMARYKEY_SEPARATOR = new String(";");

	/**
	 * The Java literal "\\" is a single backslash character, one char long.
	 */
	public final static String ATTR_SEPARATOR = new String("\\");

	/**
	 * Evaluates to 1 at initialization; keeps substring offsets in step with ATTR_SEPARATOR if
	 * that value changes.
	 */
	public final static int ATTR_SEPARATOR_LENGTH = ATTR_SEPARATOR.length();

	public final static String PLOT_INSTANCE_LABEL = bundle
			.getString("KFWcp0243");

	/**
	 * One less than Integer.MAX_VALUE (2147483647), held as a boxed Integer.
	 */
	public final static Integer MAX_PULL_SIZE = 2147483646;

	// plot defaults.
	public final static int DEFAULT_HIST_AND_REALTIME_TIMESPAN = 3600; // 60 minutes
	public final static int DEFAULT_REFRESH_RATE = 30;
	/**
	 * Plot durations are in seconds: the default 3600 is one hour, the minimum 300 is five minutes
	 * and the maximum 86400 is one day.
	 */
	public final static int DEFAULT_PLOT_DURATION = 3600;
	public final static int MIN_PLOT_DURATION = 300;
	public final static int MAX_PLOT_DURATION = 86400;

	// same plot, in minutes.
	public final static int MIN_PLOT_DURATION_MINUTES = 5;
	/**
	 * Each minute value is the matching seconds value divided by 60: 300 / 60 = 5, 86400 / 60 =
	 * 1440, 3600 / 60 = 60. Edit both sets together.
	 */
	public final static int MAX_PLOT_DURATION_MINUTES = 1440;
	public final static int DEFAULT_PLOT_DURATION_MINUTES = 60;

	// originnode string for temporary or permanent override.

	public final static String ORIGINNODE = new String("ORIGINNODE");
	/**
	 * Matched as a prefix; its length is stored next so the text after the '=' can be cut off
	 * directly.
	 */
	public final static String ORIGINNODE_EQ = new String("ORIGINNODE=");
	/**
	 * "ORIGINNODE=" has 11 characters, so for "ORIGINNODE=abc" a substring(11) yields "abc".
	 */
	public final static int originnodePrefixLength = ORIGINNODE_EQ.length();

	// markers for an unset 3D depth, rotation and elevation
	public final static int INVALID_DEPTH = -999;
	/**
	 * -999 lies outside the range of the positive DEF_*_DEPTH, ROTATION and ELEVATION defaults
	 * below, so it cannot be confused with a real setting.
	 */
	public final static int INVALID_ROTATION = -999;
	public final static int INVALID_ELEVATION = -999;

	// header.
	public final static boolean DEF_SHOW_HEADER = true;
	/**
	 * Header defaults: shown, with no border, bold Dialog at 14 points.
	 */
	public final static boolean DEF_SHOW_HEADER_BORDER = false;
	public final static String DEF_HEADER_TEXT = "";
	public final static String DEF_HEADER_FONT = Font.DIALOG;
	public final static int DEF_HEADER_FONT_STYLE = Font.BOLD;
	public final static int DEF_HEADER_FONT_SIZE = 14;

	// footer.
	public final static boolean DEF_SHOW_FOOTER = false;
	public final static String DEF_FOOTER_TEXT = "";
	public final static String DEF_FOOTER_FONT = Font.DIALOG;
	public final static int DEF_FOOTER_FONT_STYLE = Font.BOLD;
	public final static int DEF_FOOTER_FONT_SIZE = 12;

	// legend.
	public final static boolean DEF_SHOW_LEGEND = true;
	public final static boolean DEF_SHOW_LEGEND_BORDER = true;
	/**
	 * The legend defaults to the RIGHT placement (0), shown with a border, in plain Dialog at 10
	 * points, and not collapsed.
	 */
	public final static int DEF_LEGEND_POSITION = RIGHT;
	public final static String DEF_LEGEND_FONT = Font.DIALOG;
	public final static int DEF_LEGEND_FONT_STYLE = Font.PLAIN;
	public final static int DEF_LEGEND_FONT_SIZE = 10;
	public final static boolean DEF_LEGEND_COLLAPSED = false;

	// x axis.
	public final static boolean DEF_SHOW_XAXIS_GRID = true;
	public final static boolean DEF_SHOW_XAXIS_TITLE = false;

	public final static String DEF_XAXIS_TITLE_TEXT = "";
	public final static String DEF_XAXIS_TITLE_FONT = Font.DIALOG;
	public final static int DEF_XAXIS_TITLE_FONT_STYLE = Font.PLAIN;
	public final static int DEF_XAXIS_TITLE_FONT_SIZE = 10;
	/**
	 * X-axis title text is horizontal while its tick labels are vertical; the y-axis defaults
	 * below are the reverse.
	 */
	public final static int DEF_XAXIS_TITLE_ORIENT = HORIZONTAL;

	public final static String DEF_XAXIS_TICK_FONT = Font.DIALOG;
	public final static int DEF_XAXIS_TICK_FONT_STYLE = Font.PLAIN;
	public final static int DEF_XAXIS_TICK_FONT_SIZE = 10;
	/**
	 * VERTICAL (2) is an orientation code, not an angle; DEFAULT_TICK_ANGLE above is kept
	 * separately.
	 */
	public final static int DEF_XAXIS_TICK_ORIENT = VERTICAL;

	// y axis.
	public final static boolean DEF_SHOW_YAXIS_GRID = true;
	public final static boolean DEF_SHOW_YAXIS_TITLE = false;

	public final static String DEF_YAXIS_TITLE_TEXT = "";
	public final static String DEF_YAXIS_TITLE_FONT = Font.DIALOG;
	public final static int DEF_YAXIS_TITLE_FONT_STYLE = Font.PLAIN;
	public final static int DEF_YAXIS_TITLE_FONT_SIZE = 10;
	/**
	 * The y-axis title defaults to vertical while its tick labels default to horizontal.
	 */
	public final static int DEF_YAXIS_TITLE_ORIENT = VERTICAL;

	public final static String DEF_YAXIS_TICK_FONT = Font.DIALOG;
	public final static int DEF_YAXIS_TICK_FONT_STYLE = Font.PLAIN;
	public final static int DEF_YAXIS_TICK_FONT_SIZE = 10;
	public final static int DEF_YAXIS_TICK_ORIENT = HORIZONTAL;

	// miscellaneous.
	public final static boolean DEF_INVERT_XAXIS_AND_YAXIS = false;
	/**
	 * false, so charts start flat; the depth, rotation and elevation values below apply once the
	 * 3D style is chosen.
	 */
	public final static boolean DEF_CHART_3D_EFFECT = ChartConstants.TWO_DIM;

	public final static int DEF_CHART_TYPE = BAR_CHART;
	/**
	 * Bar 3D defaults: depth 15, rotation 15, elevation 10.
	 */
	public final static int DEF_BAR_DEPTH = 15;
	public final static int DEF_BAR_ROTATION = 15;
	public final static int DEF_BAR_ELEVATION = 10;
	/**
	 * Pie 3D defaults: depth 40, rotation 15, elevation 30.
	 */
	public final static int DEF_PIE_DEPTH = 40;
	public final static int DEF_PIE_ROTATION = 15;
	public final static int DEF_PIE_ELEVATION = 30;
	/**
	 * Shared needle color. The gauge needle and center color strings below reuse its string form,
	 * and DEF_GAUGE_CENTER_COLOR and DEF_GAUGE_NEEDLE_COLOR reuse the Color object itself.
	 */
	public final static Color DEF_NEEDLE_COLOR = new Color(7, 88, 196);
	public final static String DEF_NEEDLE_COLOR_STR = Colors.buildColorString(ChartConstants.DEF_NEEDLE_COLOR);
	public final static String DEF_CIRCULAR_GAUGE_TYPE_STR = "KFWz001301";
	public final static String DEF_LINEAR_GAUGE_ORIENTATION_STR = "KFWz001309";
	public final static String DEF_GAUGE_NEEDLE_STYLE_STR = "KFWz001200";
	/**
	 * Equals tickTypes[1], the second of the five tick type keys listed below.
	 */
	public final static String DEF_GAUGE_TICK_TYPE_STR = "KFWz001402";
	public final static String DEF_GAUGE_SCALE_COLOR_STR = Colors.buildColorString(Color.white);
	public final static String DEF_GAUGE_NEEDLE_COLOR_STR = DEF_NEEDLE_COLOR_STR;
	public final static String DEF_GAUGE_CENTER_COLOR_STR = DEF_NEEDLE_COLOR_STR;
	public final static String DEF_GAUGE_TICK_COLOR_STR = Colors.buildColorString(Color.black);
	public final static String DEF_GAUGE_TICK_LABEL_ORIENTATION_STR = "KFWz001414";
	public final static String DEF_GAUGE_TICK_LABEL_COLOR_STR = Colors.buildColorString(Color.black);
	/**
	 * A second palette with the same five roles as the DEF_GAUGE_*_COLOR_STR group above: scale,
	 * needle, center, tick and tick label.
	 */
	public final static String DEF_621_GAUGE_SCALE_COLOR_STR = Colors.buildColorString(new Color(0, 102, 153));
	public final static String DEF_621_GAUGE_NEEDLE_COLOR_STR = Colors.buildColorString(Color.green);
	public final static String DEF_621_GAUGE_CENTER_COLOR_STR = Colors.buildColorString(Color.green);
	public final static String DEF_621_GAUGE_TICK_COLOR_STR = Colors.buildColorString(new Color(0, 153, 255));
	public final static String DEF_621_GAUGE_TICK_LABEL_COLOR_STR = Colors.buildColorString(Color.white);
	/**
	 * Five tick type keys; the default tick type string is the entry at index 1.
	 */
	public final static String tickTypes[] = { "KFWz001400", "KFWz001402", "KFWz001403", "KFWz001404",
		"KFWz001405" };
	

	/**
	 * Twenty-one entries: the white scale color string first, then the same twenty strings that
	 * open DefaultColors. The two lists are separate literals, so editing one does not update the
	 * other.
	 */
	public final static String DefaultGaugeColors[] = { DEF_GAUGE_SCALE_COLOR_STR, "127-102-153", "226-141-0",
			"139-173-231", "76-204-51", "0-0-93", "204-178-229", "208-160-72", "7-88-196", "195-195-0", "102-102-127",
			"39-14-150", "188-210-232", "152-96-48", "255-170-28", "32-88-112", "127-173-220", "153-153-29",
			"153-127-178", "248-208-128", "21-60-5" };

	/**
	 * Seven subrange color strings, starting with black.
	 */
	public final static String[] DefaultGaugeSubrangesColors = { "0-0-0", "255-0-0","255-255-0", "255-153-0", "51-204-0", "204-204-204", "102-204-255" };
	
	/* Constants for Speedometer font */
	public final static Font DEF_GAUGE_NEEDLE_SLIDER_FONT = new Font("SansSerif", Font.BOLD, 9);
	public final static Font DEF_GAUGE_TICK_LABEL_FONT = new Font("SansSerif", Font.BOLD, 9);

	public final static Color DEF_CHART_BACKGROUND_PRIMARY_COLOR = Color.WHITE;
	/**
	 * A white primary background paired with a pale blue secondary color.
	 */
	public final static Color DEF_CHART_BACKGROUND_SECONDARY_COLOR = new Color(220, 233, 245);
	public final static Color DEF_GAUGE_BAD_STATUS_COLOR = Color.gray;
	/**
	 * Color-object counterparts of the DEF_GAUGE_*_COLOR_STR strings above, for callers that need
	 * a Color rather than a string.
	 */
	public final static Color DEF_GAUGE_SCALE_COLOR = Color.white;
	public final static Color DEF_GAUGE_CENTER_COLOR = ChartConstants.DEF_NEEDLE_COLOR;
	public final static Color DEF_GAUGE_NEEDLE_COLOR = ChartConstants.DEF_NEEDLE_COLOR;
	public final static Color DEF_GAUGE_TICK_COLOR = Color.black;
	/**
	 * Tick labels default to black, like the ticks themselves.
	 */
	public final static Color DEF_GAUGE_TICK_LABEL_COLOR = Color.black;

	// speedometer gauge type and linear gauge orientation

	public final static JCCircularGauge.GaugeType DEF_CIRCULAR_GAUGE_TYPE = JCCircularGauge.GaugeType.TOP_HALF_CIRCLE;
	/**
	 * Circular gauges default to the top-half-circle type; linear gauges default to horizontal.
	 */
	public final static JCLinearScale.Orientation DEF_LINEAR_GAUGE_ORIENTATION = JCLinearScale.Orientation.HORIZONTAL;
	public final static boolean DEF_GAUGE_SHOW_CENTER = true;
	public final static double DEF_GAUGE_CENTER_RADIUS = 0.05;

	// gauge needle style

	public final static JCIndicatorStyle DEF_GAUGE_NEEDLE_STYLE = JCIndicatorStyle.ARROW;
	public final static double DEF_GAUGE_NEEDLE_LENGTH = 0.65;
	/**
	 * Needle defaults: arrow style, length 0.65, width 12.
	 */
	public final static int DEF_GAUGE_NEEDLE_WIDTH = 12;

	/**
	 * Both the default tick name and the selected tick mark equal the localized major tick label,
	 * so a gauge starts on its major ticks with minor ticks hidden.
	 */
	public final static String DEF_GAUGE_TICK_NAME = ChartConstants.GAUGE_MAJOR_TICK_MARK_STR;
	public final static boolean DEF_GAUGE_SHOW_MINOR_TICK = false;
	public final static String DEF_GAUGE_SELECTED_TICK_MARK = ChartConstants.GAUGE_MAJOR_TICK_MARK_STR;

	// tick style
	public final static JCTickStyle DEF_GAUGE_TICK_TYPE = JCTickStyle.LINE;
	public final static boolean DEF_GAUGE_TICK_SHOW_LABEL = true;
	public final static boolean DEF_GAUGE_TICK_USE_DEFAULT = true;

	public final static double DEF_GAUGE_TICK_START_VALUE = 0.0;
	/**
	 * From 0 to 100 in steps of 10 gives (100 - 0) / 10 = 10 intervals, matching
	 * DEF_GAUGE_TICK_MARK_NUMBER below; change these values together.
	 */
	public final static double DEF_GAUGE_TICK_STOP_VALUE = 100.0;
	public final static double DEF_GAUGE_TICK_INCREMENT_VALUE = 10.0;
	public final static int DEF_GAUGE_TICK_PRECISION_VALUE = 0;
	/**
	 * Ten tick marks by default, each 5 wide, with labels at precision 0.
	 */
	public final static int DEF_GAUGE_TICK_MARK_NUMBER = 10;
	public final static int DEF_GAUGE_TICK_WIDTH = 5;

	/**
	 * Distance used when picking points on a chart.
	 */
	public final static int DEFAULT_PICKED_DISTANCE = 5;

	/* line styles */
	public final static int SOLID_LINE = 0;
	/**
	 * Line style codes 0 through 5, where NO_LINE (5) draws nothing.
	 */
	public final static int LONG_DASH_LINE = 1;
	public final static int SHORT_DASH_LINE = 2;
	public final static int LSL_DASH_LINE = 3;
	public final static int DASH_DOT_LINE = 4;
	public final static int NO_LINE = 5;

	/* fill styles */
	public final static int SOLID_FILL = 0;
	/**
	 * Fill style codes 0 through 11, with NO_FILL at 10 and GRADIENT_FILL at 11.
	 */
	public final static int PER_25_FILL = 1;
	public final static int PER_50_FILL = 2;
	public final static int PER_75_FILL = 3;
	public final static int HORIZ_STRIPE_FILL = 4;
	public final static int VERT_STRIPE_FILL = 5;
	public final static int STRIPE_45_FILL = 6;
	public final static int STRIPE_135_FILL = 7;
	public final static int DIAG_HATCHED_FILL = 8;
	public final static int CROSS_HATCHED_FILL = 9;
	public final static int NO_FILL = 10;
	public final static int GRADIENT_FILL = 11;

	/* defaults for axis, threshold and marker properties */
	public final static Boolean DEFAULT_USE_DEFAULT = Boolean.TRUE;
	public final static Boolean DEFAULT_OBJECT_VISIBLE = Boolean.TRUE;
	public final static Boolean DEFAULT_OBJECT_VISIBLE_IN_LEGEND = Boolean.FALSE;
	public final static Boolean DEFAULT_OBJECT_INCLUDED_IN_BOUNDS = Boolean.FALSE;
	/**
	 * Boxed value 0, the same value as SOLID_LINE.
	 */
	public final static Integer DEFAULT_LINE_PATTERN = 0; // solid
	public final static Integer DEFAULT_LINE_WIDTH = 2; // two px wide.
	public final static Color DEFAULT_LINE_COLOR = Color.black;
	public final static String DEFAULT_LINE_COLOR_STR = Colors.buildColorString(Color.black);

	/* default threshold values */
	public final static String CATEGORY_AXIS_STR = bundle
			.getString("KFWcp0111");
	/**
	 * CATEGORY_AXIS_STR reads the same key as XAXIS_STR (KFWcp0111) and VALUE_AXIS_STR the same
	 * key as YAXIS_STR (KFWcp0112), so each pair yields the same text.
	 */
	public final static String VALUE_AXIS_STR = bundle.getString("KFWcp0112");
	public final static String OVERLAY_AXIS_STR = bundle
			.getString("KFWcp0346");
	/**
	 * New thresholds attach to the value axis by default.
	 */
	public final static String DEFAULT_ASSOCIATED_WITH_AXIS = VALUE_AXIS_STR;
	public final static String DEFAULT_MAX_VALUE_STR = "MAX";
	public final static String DEFAULT_MIN_VALUE_STR = "-MAX";
	/**
	 * -Double.MAX_VALUE is the most negative finite double. Double.MIN_VALUE would instead be the
	 * smallest positive double, so it cannot serve as this lower bound. "MAX" and "-MAX" above are
	 * the text forms of this bound and the one below.
	 */
	public final static Double DEFAULT_MIN_VALUE = -Double.MAX_VALUE;
	public final static Double DEFAULT_MAX_VALUE = Double.MAX_VALUE;

	/**
	 * Boxed 1, the same value as PER_25_FILL.
	 */
	public final static Integer DEFAULT_THRESHOLD_FILL_PATTERN = 1;
	public final static Color DEFAULT_THRESHOLD_COLOR = Color.green;
	public final static String DEFAULT_THRESHOLD_COLOR_STR = Colors.buildColorString(DEFAULT_THRESHOLD_COLOR);

	/* defaults for markers */
	public final static Boolean DEFAULT_USE_START_LINE = Boolean.FALSE;
	public final static Boolean DEFAULT_USE_END_LINE = Boolean.FALSE;

	public final static String DEFAULT_MARKER_VALUE_STR = "0";
	public final static double DEFAULT_MARKER_VALUE = 0;
	public final static Integer DEFAULT_MARKER_LINE_WIDTH = 4;
	public final static Color DEFAULT_MARKER_LINE_COLOR = DEFAULT_THRESHOLD_COLOR;
	/**
	 * Marker lines reuse the threshold green, both as a Color and as a string.
	 */
	public final static String DEFAULT_MARKER_LINE_COLOR_STR = DEFAULT_THRESHOLD_COLOR_STR;
	public final static Boolean DEFAULT_MARKER_DRAWN_BEFORE_DATA = Boolean.FALSE;
	public final static Boolean DEFAULT_MARKER_START_USE_DEFAULT = Boolean.TRUE;
	public final static Boolean DEFAULT_MARKER_END_USE_DEFAULT = Boolean.TRUE;
	public final static Boolean DEFAULT_MARKER_SHOW_LABEL = Boolean.FALSE;
	public final static String DEFAULT_MARKER_LABEL_TEXT = "";
	/**
	 * Marker labels default to black text on a light background.
	 */
	public final static Color DEFAULT_MARKER_LABEL_BCKGRND_CLR = new Color(
			236, 233, 216);
	public final static String DEFAULT_MARKER_LABEL_BCKGRND_CLR_STR = Colors.buildColorString(DEFAULT_MARKER_LABEL_BCKGRND_CLR);
	public final static Color DEFAULT_MARKER_LABEL_FOREGRND_CLR = Color.black;
	public final static String DEFAULT_MARKER_LABEL_FOREGRND_CLR_STR = Colors.buildColorString(DEFAULT_MARKER_LABEL_FOREGRND_CLR);
	
	public final static String DEFAULT_MARKER_LABEL_FONT = Font.DIALOG;
	public final static Integer DEFAULT_MARKER_LABEL_FONT_SIZE = 10;
	/**
	 * Font.PLAIN boxed as an Integer, unlike the int style fields used elsewhere.
	 */
	public final static Integer DEFAULT_MARKER_LABEL_FONT_STYLE = Font.PLAIN;
	/**
	 * One shared raised bevel border for every marker label.
	 */
	public final static Border CHART_MARKER_LABEL_BORDER_TYPE = BorderFactory
			.createBevelBorder(BevelBorder.RAISED);

	/* defaults for chart and marker label positioning */
	public final static Boolean DEFAULT_CHART_LABEL_USE_OFFSET = Boolean.FALSE;
	/**
	 * Offsets stay 0 and are only used when DEFAULT_CHART_LABEL_USE_OFFSET is switched on.
	 */
	public final static Integer DEFAULT_CHART_LABEL_X_OFFSET = 0;
	public final static Integer DEFAULT_CHART_LABEL_Y_OFFSET = 0;
	public final static Boolean DEFAULT_CHART_LABEL_ADD_CONNECTING_LINE = Boolean.FALSE;

	/* constants for Current Time Marker and BaseLine Thresholds */
	public final static String CHART_CURRENT_TIME_MARKER_NAME = "__CurrentTimeMarker__";
	/**
	 * Fixed names given to the current-time marker and the baseline threshold; they are matched as
	 * exact strings.
	 */
	public final static String ESTABLISH_BASELINE_THRESHOLD_NAME = "__EstablishBaselineThreshold__";

	/*
	 * constants for datapoint flyover, zooming, and threshold edit support
	 */
	public final static int ZOOM_DISTANCE = 5;
	/**
	 * Alpha 128 of 255 makes the highlight color about half transparent. When the SystemColor
	 * field is null, a fixed color with the same alpha is used instead.
	 */
	public static final Color CHART_ZOOM_FLYOVER_COLOR = (SystemColor.controlLtHighlight != null) ? new Color(
			SystemColor.controlLtHighlight.getRed(),
			SystemColor.controlLtHighlight.getGreen(),
			SystemColor.controlLtHighlight.getBlue(), 128) : // 50% alpha blend
			new Color(255, 255, 255, 128);
	/**
	 * Same pattern as above: the system text highlight color at alpha 128, or a fixed grey at the
	 * same alpha when that field is null.
	 */
	public static final Color CHART_HIGHLIGHT_COLOR = (SystemColor.textHighlight != null) ? new Color(
			SystemColor.textHighlight.getRed(),
			SystemColor.textHighlight.getGreen(),
			SystemColor.textHighlight.getBlue(), 128) : // 50% alpha blend
			new Color(178, 180, 191, 128);

	public final static int ZOOM_BACK_BUTTON = KeyEvent.VK_ESCAPE; // esc to
																	// zoom back
																	// out.
	public static final Font CHART_ZOOM_MESSAGE_FONT = new Font(Font.DIALOG,
			Font.BOLD, 14);
	/**
	 * One shared raised bevel border for every flyover.
	 */
	public static final Border CHART_FLYOVER_BORDER_TYPE = BorderFactory
			.createBevelBorder(BevelBorder.RAISED);
	/**
	 * Flyover text lines are limited to 64 characters.
	 */
	public final static int MAX_FLYOVER_LINE_LENGTH = 64;

	public final static Integer MINIMUM_PIE_SLICE_OFFSET = 0;
	/**
	 * Pie slice offsets range from 0 to 100, and the default of 10 sits inside that range.
	 */
	public final static Integer MAXIMUM_PIE_SLICE_OFFSET = 100;

	/* default pie chart slice offset */
	public final static int DEFAULT_PIE_SLICE_OFFSET = 10;
	/**
	 * "10", the default offset as text.
	 */
	public final static String DEFAULT_PIE_SLICE_OFFSET_STR = Integer.toString(DEFAULT_PIE_SLICE_OFFSET);

	/* show/hide chart label */
	public final static Boolean DEFAULT_SHOW_CHART_LABEL = Boolean.TRUE;

	/* default bounds rectangle */
	public final static Rectangle DEFAULT_LAYOUT = new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE);

	/* Dimensions for Horizontal padding */
	public final static Dimension ZERO_DIM = new Dimension(0, 0);
	/**
	 * Horizontal pads are the given width by 1 pixel high, for example HPAD20 is 20 x 1. Dimension
	 * is mutable and each field is one shared object, so callers must not change it in place.
	 */
	public final static Dimension HPAD5 = new Dimension(5, 1);
	public final static Dimension HPAD10 = new Dimension(10, 1);
	public final static Dimension HPAD20 = new Dimension(20, 1);
	public final static Dimension HPAD25 = new Dimension(25, 1);
	public final static Dimension HPAD30 = new Dimension(30, 1);
	public final static Dimension HPAD40 = new Dimension(40, 1);
	public final static Dimension HPAD80 = new Dimension(80, 1);

	/* Dimensions for Vertical padding */
	public final static Dimension VPAD5 = new Dimension(1, 5);
	/**
	 * Vertical pads are 1 pixel wide by the given height, for example VPAD40 is 1 x 40.
	 */
	public final static Dimension VPAD10 = new Dimension(1, 10);
	public final static Dimension VPAD20 = new Dimension(1, 20);
	public final static Dimension VPAD25 = new Dimension(1, 25);
	public final static Dimension VPAD30 = new Dimension(1, 30);
	public final static Dimension VPAD40 = new Dimension(1, 40);
	public final static Dimension VPAD80 = new Dimension(1, 80);

	/* Supported Fixed Padding */
	public final static int NOPAD = 0;
	public final static int PAD1 = 1;
	public final static int PAD2 = 2;
	public final static int PAD3 = 3;
	public final static int PAD4 = 4;
	public final static int PAD5 = 5;
	public final static int PAD6 = 6;
	public final static int PAD7 = 7;
	public final static int PAD8 = 8;
	public final static int PAD9 = 9;
	public final static int PAD10 = 10;
	/**
	 * 7 pixels.
	 */
	public final static int DEFAULTPAD = PAD7; // default pad for sizing
												// reference components
												// like JPanels
	public final static int DEFAULTVPAD = PAD5; // default Vertical pad for
												// laying out components like
												// Labels/Text fields
	public final static int DEFAULTHPAD = PAD7; // default Horizontal pad for
												// laying out components like
												// Labels/Text fields

	/* Supported Insets */
	public final static Insets INSETS0 = new Insets(0, 0, 0, 0);
	public final static Insets INSETS5 = new Insets(5, 5, 5, 5);
	public final static Insets INSETS10 = new Insets(10, 10, 10, 10);
	public final static Insets INSETS15 = new Insets(15, 15, 15, 15);
	public final static Insets INSETS20 = new Insets(20, 20, 20, 20);
	/**
	 * Insets take top, left, bottom, right, so this is 5 and 7: the same values as DEFAULTVPAD (5)
	 * and DEFAULTHPAD (7). DEFAULTINSETS2 drops the top inset to 0. Insets are mutable shared
	 * objects.
	 */
	public final static Insets DEFAULTINSETS = new Insets(5, 7, 5, 7);
	public final static Insets DEFAULTINSETS2 = new Insets(0, 7, 5, 7);

	/**
	 * The font lists are computed once, at interface initialization, and later calls to FW_Utility
	 * do not refresh them.
	 */
	public final static Pair[] fontStyleList = FW_Utility.getFontStyles();

	public final static String[] fontNameList = FW_Utility.getFontNames();

	/**
	 * Fifteen color strings, with the first one used as DEFAULT_OVERLAY_COLOR.
	 */
	public final static String OverlayDefaultColors[] = { "169-0-163", "0-248-0",
			"255-120-0", "0-0-255", "246-0-116", "0-237-223", "248-0-248",
			"250-29-0", "81-0-230", "185-254-0", "160-0-19", "0-239-96",
			"14-0-123", "24-142-0", "248-255-0" };

	/**
	 * Fifty color strings, given as decimal red-green-blue triples separated by hyphens.
	 */
	public final static String[] DefaultColors = { "127-102-153", "226-141-0",
			"139-173-231", "76-204-51", "0-0-93", "204-178-229", "208-160-72",
			"7-88-196", "195-195-0", "102-102-127", "39-14-150", "188-210-232",
			"152-96-48", "255-170-28", "32-88-112", "127-173-220", "153-153-29",
			"153-127-178", "248-208-128", "21-60-5", "88-71-107", "158-98-0",
			"97-121-161", "53-142-35", "0-0-65", "142,124,160", "145-112-50",
			"4-61-137", "136-136-0", "71-71-88", "27-9-105", "131-147-162",
			"106-67-33", "178-118-19", "22-61-78", "88-121-154", "107-107-20",
			"107-88-124", "173-145-89", "14-42-3", "88-71-107", "158-98-0",
			"97-121-161", "53-142-35", "0-0-65", "142-124-160", "145-112-50",
			"4-61-137", "136-136-0", "71-71-88" };

	/**
	 * Built from DefaultColors at initialization. DefaultColors must therefore stay above this
	 * line, or it would still be null when this initializer reads it.
	 */
	public final static Array SeriesColors = ChartUtility
			.initColorArray(DefaultColors);

	//default colors for Plot are the entries in PlotChartDefaultColors.
	public final static String[] PlotChartDefaultColors = { "127-102-153",
			"226-141-0", "139-173-231", "76-204-51", "0-0-93", "204-178-229",
			"208-160-72", "7-88-196", "195-195-0", "102-102-127", "39-14-150",
			"188-210-232", "152-96-48", "255-170-28", "32-88-112",
			"127-173-220", "153-153-29", "153-127-178", "248-208-128",
			"21-60-5", "88-71-107", "158-98-0", "97-121-161", "53-142-35",
			"0-0-65", "142-124-160", "145-112-50", "4-61-137", "136-136-0",
			"71-71-88", "27-9-105", "131-147-162", "106-67-33", "178-118-19",
			"22-61-78", "88-121-154", "107-107-20", "107-88-124", "173-145-89",
			"14-42-3", "88-71-107", "158-98-0", "97-121-161", "53-142-35",
			"0-0-65", "142-124-160", "145-112-50", "4-61-137", "136-136-0",
			"71-1-88" };

	/**
	 * Built from PlotChartDefaultColors once at initialization, so that list has to be declared
	 * above this line.
	 */
	public final static Array PlotChartSeriesColors = ChartUtility
			.initColorArray(PlotChartDefaultColors);

	/**
	 * Derived from the list's length, which is 50 here; adding an entry raises the series limit to
	 * 51.
	 */
	public final static int PLOT_MAX_NUMSERIES = PlotChartDefaultColors.length;

	/**
	 * Same fifteen strings as OverlayDefaultColors, but held in a separate array object.
	 */
	public final static String[] StatisticalFunctionColors = { "169-0-163", "0-248-0",
			"255-120-0", "0-0-255", "246-0-116", "0-237-223", "248-0-248",
			"250-29-0", "81-0-230", "185-254-0", "160-0-19", "0-239-96",
			"14-0-123", "24-142-0", "248-255-0" };

	/**
	 * The same fifteen colors as OverlayDefaultColors, rotated by seven places: entry i is
	 * OverlayDefaultColors[(i + 7) % 15]. For example, index 8 gives (8 + 7) % 15 = 0, which is
	 * "169-0-163".
	 */
	public final static Color SituationThresholdColors[] = {
			Colors.parseColor("250-29-0"), Colors.parseColor("81-0-230"),
			Colors.parseColor("185-254-0"), Colors.parseColor("160-0-19"),
			Colors.parseColor("0-239-96"), Colors.parseColor("14-0-123"),
			Colors.parseColor("24-142-0"), Colors.parseColor("248-255-0"),
			Colors.parseColor("169-0-163"), Colors.parseColor("0-248-0"),
			Colors.parseColor("255-120-0"), Colors.parseColor("0-0-255"),
			Colors.parseColor("246-0-116"), Colors.parseColor("0-237-223"),
			Colors.parseColor("248-0-248") };

	/**
	 * The largest finite double, used as the marker value for a gap in the data.
	 */
	public final static double HOLE_VALUE = Double.MAX_VALUE;
	public final static double HOLE_ALIAS = -2.1474836E7;
	/**
	 * new BigDecimal(double) keeps the exact binary value of Double.MAX_VALUE. Compare against it
	 * with compareTo, because BigDecimal.equals also compares scale.
	 */
	public final static BigDecimal HOLE_VALUE_64 = new BigDecimal(
			Double.MAX_VALUE);

	// list of line patterns and corresponding icons and tool tips.
	public final static String linePatternImages[] = { "KFWz003207t",
			"KFWz003207u", "KFWz003207v", "KFWz003207w", "KFWz003207x",
			"KFWz003207ii" };
	/**
	 * Six line pattern codes, the same count as the six images and six tool tips around them.
	 * Solid (0) comes last, after codes 1 to 5.
	 */
	public final static Integer linePatterns[] = { 1, 2, 3, 4, 5, 0 };
	public final static String linePatternToolTips[] = { bundle.getString("KFWcp0282"),
			bundle.getString("KFWcp0283"), bundle.getString("KFWcp0284"),
			bundle.getString("KFWcp0285"), bundle.getString("KFWcp0286"),
			bundle.getString("KFWcp0287") };
	/**
	 * Ten widths where index i holds i + 1; the overlay defaults below read index 2 (3) and index
	 * 4 (5).
	 */
	public final static Integer chartStyleWidths[] = { 1, 2, 3, 4, 5, 6, 7, 8,
			9, 10 };

	public final static String symbolShapeImages[] = { "KFWz003207y",
			"KFWz003207z", "KFWz003207aa", "KFWz003207bb", "KFWz003207cc",
			"KFWz003207dd", "KFWz003207ee", "KFWz003207ff", "KFWz003207gg",
			"KFWz003207hh" };
	/**
	 * Ten shape codes 1 to 10, the same count as the ten images and tool tips.
	 */
	public final static Integer symbolShapes[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9,
			10 };
	public final static String symbolShapeToolTips[] = {
			bundle.getString("KFWcp0288"), bundle.getString("KFWcp0289"),
			bundle.getString("KFWcp0290"), bundle.getString("KFWcp0291"),
			bundle.getString("KFWcp0292"), bundle.getString("KFWcp0293"),
			bundle.getString("KFWcp0294"), bundle.getString("KFWcp0295"),
			bundle.getString("KFWcp0296"), bundle.getString("KFWcp0297") };

	public final static String fillPatternImages[] = { "KFWcp0246",
			"KFWcp0247", "KFWcp0248", "KFWcp0249", "KFWcp0250", "KFWcp0251",
			"KFWcp0252", "KFWcp0253", "KFWcp0254", "KFWcp0255", "KFWcp0256",
			"KFWcp0269" };
	/**
	 * Twelve entries, the same count as fillPatternImages and fillPatternToolTips: codes 1 to 10,
	 * then 0, then 1 again.
	 */
	public final static Integer fillPatterns[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9,
			10, 0, 1 };
	public final static String fillPatternToolTips[] = {
			bundle.getString("KFWcp0270"), bundle.getString("KFWcp0272"),
			bundle.getString("KFWcp0273"), bundle.getString("KFWcp0274"),
			bundle.getString("KFWcp0275"), bundle.getString("KFWcp0276"),
			bundle.getString("KFWcp0277"), bundle.getString("KFWcp0278"),
			bundle.getString("KFWcp0279"), bundle.getString("KFWcp0280"),
			bundle.getString("KFWcp0281"), bundle.getString("KFWcp0271") };

	// Chart Proportions - 75% to chart, 25% to legend.
	public final static double CHART_PROPORTION = .75;
	/**
	 * The two shares add up to 1.0, so an 800-pixel area gives 600 pixels to the chart and 200 to
	 * the legend.
	 */
	public final static double LEGEND_PROPORTION = .25;

	// truncation mode.
	public final static int TRUNCATE_TRAILING = 0;
	public final static int TRUNCATE_LEADING = 1;
	/**
	 * Truncation codes run 0 through 5.
	 */
	public final static int TRUNCATE_LEFT = 2;
	public final static int TRUNCATE_MIDDLE = 3;
	public final static int TRUNCATE_RIGHT = 4;
	public final static int TRUNCATE_END = 5;

	/**
	 * The array order is not the value order: index 0 holds TRUNCATE_END (5) and index 1 holds
	 * TRUNCATE_RIGHT (4). Look up a mode by its position here, not by its code. truncationModeList
	 * has the same six entries.
	 */
	public final static int truncationModes[] = { TRUNCATE_END, TRUNCATE_RIGHT,
			TRUNCATE_TRAILING, TRUNCATE_LEFT, TRUNCATE_LEADING, TRUNCATE_MIDDLE

	};

	public final static String truncationModeList[] = {
			bundle.getString("KFWcp0257"), bundle.getString("KFWcp0258"), bundle.getString("KFWcp0259"),
			bundle.getString("KFWcp0260"), bundle.getString("KFWcp0261"), bundle.getString("KFWcp0262")

	};

	// overlay line properties
	public final static Integer DEFAULT_OVERLAY_LINE_PATTERN = SOLID_LINE;

	/**
	 * Boxed 0; overlay lines default to solid with this symbol shape.
	 */
	public final static Integer DEFAULT_OVERLAY_SYMBOL_SHAPE = 0;

	public final static String DEFAULT_OVERLAY_COLOR = OverlayDefaultColors[0];

	public final static Integer DEFAULT_OVERLAY_LINE_WIDTH = chartStyleWidths[2]; // 3.

	/**
	 * chartStyleWidths[4], which is 5.
	 */
	public final static Integer DEFAULT_OVERLAY_SYMBOL_SIZE = chartStyleWidths[4];

	public final static String DEFAULT_OVERLAY_FONT = Font.DIALOG;

	public final static Integer DEFAULT_OVERLAY_FONT_SIZE = 10;

	public final static int DEFAULT_OVERLAY_FONT_STYLE = Font.PLAIN;

	//
	// Constants used throughout time pulldown
	//

	// type of call the buttons will pass to the date widget
	public final static int FLYOVER_TEXT = 0;
	/**
	 * These codes reuse the values 0 to 5, which the date button indices below also use, so a bare
	 * int cannot tell which group it belongs to.
	 */
	public final static int ZOOM = 1;
	public final static int THRESHOLD = 2;
	public final static int HISTORICAL_BASELINE = 3;
	public final static int MONITORED_BASELINE = 4;
	public final static int CREATE_SCHEDULE = 5;

	/**
	 * CHART (15) and OVERLAY (16) sit between the date indices 0 to 14 and the overlay indices 17
	 * to 31.
	 */
	public final static int CHART = 15;
	public final static int OVERLAY = 16;


	// valid date button selections - index value
	public final static int YESTERDAY = 0;
	/**
	 * Date button indices 0 through 14.
	 */
	public final static int LAST_WEEK = 1;
	public final static int THIS_DAY = 2;
	public final static int WEEKDAY1 = 3;
	public final static int WEEKDAY2 = 4;
	public final static int WEEKDAY3 = 5;
	public final static int WEEKDAY4 = 6;
	public final static int WEEKDAY5 = 7;
	public final static int CALDAY1 = 8;
	public final static int CALDAY2 = 9;
	public final static int CALDAY3 = 10;
	public final static int CALDAY4 = 11;
	public final static int CALDAY5 = 12;
	public final static int CALDAY6 = 13;
	public final static int CALDAY7 = 14;

	// OVERLAY
	public final static int YESTERDAY_OVERLAY = 17;
	/**
	 * Each overlay index equals its date index plus 17: YESTERDAY 0 becomes 17, and CALDAY7 14
	 * becomes 31.
	 */
	public final static int LAST_WEEK_OVERLAY = 18;
	public final static int THIS_DAY_OVERLAY = 19;
	public final static int WEEKDAY1_OVERLAY = 20;
	public final static int WEEKDAY2_OVERLAY = 21;
	public final static int WEEKDAY3_OVERLAY = 22;
	public final static int WEEKDAY4_OVERLAY = 23;
	public final static int WEEKDAY5_OVERLAY = 24;
	public final static int CALDAY1_OVERLAY = 25;
	public final static int CALDAY2_OVERLAY = 26;
	public final static int CALDAY3_OVERLAY = 27;
	public final static int CALDAY4_OVERLAY = 28;
	public final static int CALDAY5_OVERLAY = 29;
	public final static int CALDAY6_OVERLAY = 30;
	public final static int CALDAY7_OVERLAY = 31;

	/**
	 * Thirty-two entries covering every value from 0 to 31 exactly once, but not in numeric order:
	 * CHART and OVERLAY come first.
	 */
	public final static int chartDataViews[] = { CHART, OVERLAY, YESTERDAY,
			LAST_WEEK, THIS_DAY, WEEKDAY1, WEEKDAY2, WEEKDAY3, WEEKDAY4,
			WEEKDAY5, CALDAY1, CALDAY2, CALDAY3, CALDAY4, CALDAY5, CALDAY6,
			CALDAY7, YESTERDAY_OVERLAY, LAST_WEEK_OVERLAY, THIS_DAY_OVERLAY,
			WEEKDAY1_OVERLAY, WEEKDAY2_OVERLAY, WEEKDAY3_OVERLAY,
			WEEKDAY4_OVERLAY, WEEKDAY5_OVERLAY, CALDAY1_OVERLAY,
			CALDAY2_OVERLAY, CALDAY3_OVERLAY, CALDAY4_OVERLAY, CALDAY5_OVERLAY,
			CALDAY6_OVERLAY, CALDAY7_OVERLAY };

	//types of baselines
	
	public final static int BASELINES[] = { YESTERDAY, LAST_WEEK, THIS_DAY,
			WEEKDAY1, WEEKDAY2, WEEKDAY3, WEEKDAY4,
			WEEKDAY5, CALDAY1, CALDAY2, CALDAY3, CALDAY4, CALDAY5,
			CALDAY6, CALDAY7 };
	
	/**
	 * Baseline drawing defaults. DEFAULT_BASELINE_SYMBOL_SHAPE unboxes symbolShapes[0], which is
	 * 1.
	 */
	public final static int DEFAULT_BASELINE_LINE_PATTERN = 1;
	public final static int DEFAULT_BASELINE_SYMBOL_SHAPE = symbolShapes[0];
	public final static int DEFAULT_BASELINE_SIZE = 1;
	/**
	 * Alpha 127 of 255 draws baseline lines about half transparent; the historical baseline colors
	 * use the same alpha.
	 */
	public final static int DEFAULT_BASELINE_LINE_TRANSPARENCY = 127;
	public final static int HIGHLIGHTED_BASELINE_SIZE = 3;
	public final static int DEFAULT_MONITORED_BASELINE_SIZE = 3;
	public final static int DEFAULT_MONITORED_BASELINE_PATTERN = 1;
	public final static int DEFAULT_OVERRIDE_BASELINE_PATTERN = 2;
	public final static int HIGHLIGHTED_MONITORED_BASELINE_SIZE = 5;
	public final static int ACTIVE_MONITORED_BASELINE_SIZE = 4;
	/**
	 * The inactive sizes derive from the active ones: 3 - 1 = 2 for monitored baselines and 4 - 1
	 * = 3 for highlighted ones. Changing a base size moves its inactive size with it.
	 */
	public final static int INACTIVE_MONITORED_BASELINE_SIZE = DEFAULT_MONITORED_BASELINE_SIZE-1;
	public final static int INACTIVE_HIGHLIGHTED_MONITORED_BASELINE_SIZE = ACTIVE_MONITORED_BASELINE_SIZE-1;
	/**
	 * A lower alpha than the active 127, so inactive lines look fainter.
	 */
	public final static int INACTIVE_BASELINE_LINE_TRANSPARENCY = 96; //transparency of inactive lines
	
	//colors currently up to 15 -used for historical baseline lines.
	public final static Color HistoricalBaselineColors[] = {new Color(169, 0, 163,DEFAULT_BASELINE_LINE_TRANSPARENCY), 
			new Color(0,248,0,DEFAULT_BASELINE_LINE_TRANSPARENCY), 
			new Color( 255, 120, 0,DEFAULT_BASELINE_LINE_TRANSPARENCY ),
			new Color( 0, 0, 255,DEFAULT_BASELINE_LINE_TRANSPARENCY ),
			new Color( 0, 237, 223,DEFAULT_BASELINE_LINE_TRANSPARENCY ),
			new Color( 248, 0, 248,DEFAULT_BASELINE_LINE_TRANSPARENCY ),
			new Color(185,254,0,DEFAULT_BASELINE_LINE_TRANSPARENCY),
			new Color(250, 29, 0,DEFAULT_BASELINE_LINE_TRANSPARENCY),
			new Color(0, 0, 255,DEFAULT_BASELINE_LINE_TRANSPARENCY),
			new Color( 0, 237, 223,DEFAULT_BASELINE_LINE_TRANSPARENCY ),
			new Color( 248, 0, 248,DEFAULT_BASELINE_LINE_TRANSPARENCY ),
			new Color(185,254,0,DEFAULT_BASELINE_LINE_TRANSPARENCY),
			new Color(250, 29, 0,DEFAULT_BASELINE_LINE_TRANSPARENCY),
			new Color(14,0,123,DEFAULT_BASELINE_LINE_TRANSPARENCY),
			new Color(160,0,19,DEFAULT_BASELINE_LINE_TRANSPARENCY)
	};

	
	//distance in pixels in which we will highlight a historical baseline
	public final static int SELECT_HISTORICAL_BASELINE_DISTANCE = 50;
	//number of milliseconds that form one day
	public final static long MILLISECS_PER_DAY = 86400000;
	//lead and lag for pulling historical baseline
	public final static int BASELINE_LEAD_TIME = -60;
	/**
	 * The lead and lag have the same magnitude and opposite signs, giving a window of equal size
	 * on each side.
	 */
	public final static int BASELINE_LAG_TIME = 60;
	
	//number of seconds we wait to receive the baseline. stops user from dragging threshold until timeout
	//or baseline is received
	public final static int BASELINE_TIME_TO_REQUEST_THRESHOLD = 15;
	
	public final static String BASELINE_FUNCTIONS[] = { "-17603", "-17601", "-17602","-17605","-17604" };
	   /**
	    * Six localized function names, the same count as the function codes 0 to 5 below.
	    */
	   public final static String BASELINE_FUNCTION_NAMES[] = {
		   bundle.getString("KFWc2216"),
		   bundle.getString("KFWc2050"),
		   bundle.getString("KFWc2051"),
		   bundle.getString("KFWc2052"),
		   bundle.getString("KFWc2054"),
		   bundle.getString("KFWc2053")	
	};
	
	//constants defining the baseline functions
	public final static int RANGE = 0;
	/**
	 * Baseline function codes run from RANGE (0) to MODE (5).
	 */
	public final static int AVG = 1;
	public final static int MIN = 2;
	public final static int MAX = 3;
	public final static int PERCENTILE= 4;
	public final static int MODE = 5;
	
  /**
   * Closes HTML text that Swing renders as HTML because it starts with "<html>".
   */
  public final static String HTML_SUFFIX = "</html>";
  public final static String UNDERLINED_HTML_PREFIX = "<html><u>";
  public final static String UNDERLINED_HTML_SUFFIX = "</u></html>";
  
  public final static String YESTERDAY_TEXT = bundle.getString("KFWc2217");	// Matches the text on Yesterday button
  public final static String LAST_WEEK_TEXT = bundle.getString("KFWc2218");	// Matches the text on Last Week button
  /**
   * Wraps the button text so that, for example, a label X becomes "<html><u>X</u></html>" and
   * displays underlined.
   */
  public final static String YESTERDAY_UNDERLINED_HTML = UNDERLINED_HTML_PREFIX + YESTERDAY_TEXT + UNDERLINED_HTML_SUFFIX;
  public final static String LAST_WEEK_UNDERLINED_HTML = UNDERLINED_HTML_PREFIX + LAST_WEEK_TEXT + UNDERLINED_HTML_SUFFIX;
  
/**
 * A percentage, kept separate from the pixel-based SELECT_HISTORICAL_BASELINE_DISTANCE (50).
 */
public final static double SELECT_BASELINE_DISTANCE_PCT = 2.0;

//Override prefix and postfix for legend colorization
public final static String CHART_LEGEND_OVERRIDE_PREFIX = "<html>(<font face=\"SansSerif\" size=\"2\"><span style=\"color:blue\"><b><i>fx</i></b></span>)";
/**
 * Must follow any text that starts with CHART_LEGEND_OVERRIDE_PREFIX, which opens a font element
 * and an html block; this suffix closes both, so the legend label goes between them.
 */
public final static String CHART_LEGEND_OVERRIDE_SUFFIX = "</font></html>";

    }
