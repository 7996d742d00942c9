/*
 * Runs the client side of a monitoring portal, either as browser applets or as a desktop
 * application, through one static manager that every applet shares. make builds the singleton for
 * the first applet. bindCNPWindow then binds each applet to a CNPAppContext, and initCNPWorkplace
 * shows the splash and starts logon. modelSelected completes logon by loading the shared
 * Workplace, and later applet starts open new windows or select workspaces from URL parameters.
 * Most state is held in static fields: the workplace, logonInProgress, workplaceLoaded,
 * firstApplet and the workspace-switch failsafe thread; cleanup resets it so a later make starts a
 * fresh session. Swing work is handed to the event dispatch thread. Browser features such as
 * cookies, URL publishing and page display go through JavaScript calls on the applet's window
 * object.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.corba.CTDataBus.DataBus;
import candle.fw.corba.CTEvent.EventBus;
import candle.fw.help.ICEBrowserLoader;
import candle.fw.model.Attribute;
import candle.fw.model.Authorizer;
import candle.fw.model.EventModelMgr;
import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.QueryModelMgr;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.EventConsoleAdapter;
import candle.fw.pres.adapters.FrameAdapter;
import candle.fw.pres.adapters.TakeActionAdapter;
import candle.fw.pres.adapters.TerminalEmulatorAdapter;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.pres.adapters.topo.TopologyManager;
import candle.fw.pres.dialogs.LogonDialog;
import candle.fw.pres.dialogs.ServerStatusDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Client;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.PropertiesLoader;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.Utility;

import com.objectspace.jgl.Array;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimerTask;

import javax.swing.JApplet;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

/**
 * Manager of Tivoli client-server connectivity, as well as managing client
 * lifecycle, logon, and administration of the client desktop.
 * 
 * 
 */
public class CNPClientMgr implements ModelSelectListener, KfwIds {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Trace units; each entry(...) call returns a Function that traces entry, exit and messages.
	 * The numbered units serve the anonymous runnables and inner classes, so their traces carry
	 * their own names.
	 */
	static Unit unit = new Unit("CNPClientMgr", "candle.fw.pres", "1.85.3.3");
	static Unit unit2 = new Unit("CNPClientMgr.SplashListener",
			"candle.fw.pres", "1.85.3.3");
	static Unit unit3 = new Unit("CNPClientMgr.openNewWindow",
			"candle.fw.pres", "1.85.3.3");
	static Unit unit4 = new Unit("CNPClientMgr.openCNPWorkplace",
			"candle.fw.pres", "1.85.3.3");
	static Unit unit5 = new Unit("CNPClientMgr.openCNPWorkspace",
			"candle.fw.pres", "1.85.3.3");
	static Unit unit6 = new Unit("CNPClientMgr.switchWindow", "candle.fw.pres",
			"1.85.3.3");
	static Unit unit7 = new Unit("CNPClientMgr.ActionListener",
			"candle.fw.pres", "1.85.3.3");
	static Unit unit8 = new Unit("CNPClientMgr.StopWindow", "candle.fw.pres",
			"1.85.3.3");
	static Unit unit9 = new Unit("CNPClientMgr.AccSplash", "candle.fw.pres",
			"1.85.3.3");
	static Unit unit11 = new Unit("CNPClientMgr.CookiePollThread",
			"candle.fw.pres", "1.85.1.72");
	/**
	 * A password value from the query string that starts with this prefix has the prefix removed
	 * and the rest URL-decoded as UTF-8 in logon; for example DECODE_a%2Bb becomes a+b.
	 */
	static String DECODE_PREFIX = "DECODE_";
	/**
	 * Browser-only daemon thread started by make. It checks the LtpaTokenInvalid cookie at a fixed
	 * interval and, when it reads exactly "true", schedules an automatic client termination.
	 */
	private class CookiePollThread extends Thread {
		public void run() {

			final Function function = unit11.entry(entryOf.Public, "run()");

			try {
				// The loop ends in three ways: the singleton was cleared by cleanup
				// (isTerminated), a termination has been scheduled, or an exception escapes to the
				// outer catch.
				while (true) {
					if (isTerminated()) {
						break;
					}
					try {
						// The interval is in seconds, so the default of 10 sleeps 10000 ms; an
						// interrupted sleep is ignored and the checks below still run.
						Thread.sleep(logoutCookiePollInterval * 1000);
					} catch (Exception ignore) {
					}
					// The cookie is not checked until logon has finished and the workplace has
					// loaded, so a stale cookie seen during startup cannot end the session.
					if (!isLoginPast()) {
						continue;
					}
					// getLTPAInvalidCookie reads the cookie on the event dispatch thread through
					// invokeAndWait, so this background thread blocks until the read is done.
					if (getLTPAInvalidCookie(CNPAppContextMgr
							.getSafeAppContext())) {
						// logout cookie detected, exit automatically
						javax.swing.SwingUtilities.invokeLater(new Runnable() {
							// confirm is false here, so terminate neither shows the exit dialog
							// nor calls setLTPAInvalidCookie; forceExit is false, so a browser
							// client navigates to the normal termination page.
							public void run() {
								// exit without a dialog and without clearing
								// the cookie
								CNPClientMgr.terminate(CNPAppContextMgr
										.getSafeAppContext(), false, false);
							}
						});
						// Stop polling at once so that only one termination is ever queued.
						break;
					}
				}
			} catch (Exception e) {
				// Any exception ends polling for the rest of the session; it is only traced.
				if (function.isTracing(classOf.Error)) {
					function.print("Exception caught in CookiePollThread");
				}
			}
			function.exit();
		}
	}

	/** Internal reference to the single instance of this class */
	private static CNPClientMgr cnpClientMgr = null;

	/**
	 * Created in make and torn down in cleanup; an InstantiationException from its constructor
	 * aborts make.
	 */
	private static FrameMgr frameMgr = null;

	/**
	 * Returned by CNPAppContextMgr.make in make; it manages the contexts that applets bind to and
	 * is cleaned up in cleanup.
	 */
	private static CNPAppContextMgr appContextMgr = null;

	/**
	 * Created once per session by initCNPWorkplace for the first applet and shared by all windows;
	 * cleanup sets it back to null.
	 */
	private static Workplace workplace = null;

	private static java.lang.ClassLoader classloader = null;

	/**
	 * Exists only between logonOnEventDispatchThread and modelSelected (or cleanup);
	 * reportLogonStatus falls back to the trace when it is null.
	 */
	private static LogonDialog logonDialog = null;

	/**
	 * True from the start of logon until modelSelected runs. bindCNPWindow reads it to choose the
	 * logon-in-progress page, and isLoginPast reads it to gate the cookie poll.
	 */
	private static boolean logonInProgress = false;

	/**
	 * True until the first applet binds. That applet runs make and initCNPWorkplace; later applets
	 * only open windows. cleanup sets it back to true.
	 */
	private static boolean firstApplet = true;

	/**
	 * Set only after loadWorkplace and initializePackages both succeed. It stops the workplace
	 * from loading twice and decides in modelSelected whether startup failed.
	 */
	private static boolean workplaceLoaded = false;

	/**
	 * Set by initApplet when a later applet arrives in a different thread group than the one
	 * recorded. The bind still happens, and then the client terminates.
	 */
	private static boolean terminateAfterBind = false;

	/**
	 * Set once in make from the caller's flag; throughout the class it selects the browser
	 * behaviour (pages, cookies, JavaScript calls) or the desktop behaviour (dialogs,
	 * System.exit).
	 */
	private static boolean browserClient;

	/**
	 * Written only through setServerReconnectInProgress, which changes it just for browser
	 * clients; runPublishURL clears it on every publish.
	 */
	private static boolean serverReconnectInProgress = false;

	/**
	 * The last URL published in same-tab mode; showLastPublishedURL sends the browser back to it
	 * when an applet fails to bind.
	 */
	private static URL lastPublishedURL = null;

	/**
	 * Seconds to wait before publishing a URL to the browser; 0 publishes immediately, and only
	 * positive values of cnp.publishurl.delay replace it.
	 */
	private static int publishURLDelay = 0;

	/**
	 * Failsafe timeout in seconds for a workspace switch; -1 means not yet configured.
	 * setParametersFromEnvironment fills it once per JVM from cnp.workspaceswitch.failsafe or from
	 * the 300-second default.
	 */
	private static int workspaceSwitchFailsafe = -1;
	private static final int workspaceSwitchFailsafeDefault = 300; // sec
	/**
	 * Holds only the most recently started failsafe thread; starting another replaces the
	 * reference, and ending a switch interrupts and clears it.
	 */
	private static Thread wsSwitchFailsafeThread = null;

	/**
	 * Serializes setWorkspaceSwitchInProgress between the event dispatch thread and the failsafe
	 * thread that may end a switch.
	 */
	private static Object wsSwitchLock = new Object();

	/**
	 * Public overlap time in seconds; -1 means not yet configured. It is filled once from
	 * cnp.appletoverlap.delay, or from the 30-second default.
	 */
	public static int CNPAppletOverlapTime = -1;

	private static final int CNPAppletOverlapTimeDefault = 30; // sec

	/**
	 * Identity of the thread group the first browser applet ran in. initApplet compares later
	 * applets against its hash code and replaces it with the current group each time.
	 */
	private static ThreadGroup thrgrp = null;

	private static String thrgrpName;

	private static int thrgrpHashCode;

	/**
	 * Passed to showSplash by initCNPWorkplace.
	 */
	private static final int SPLASH_DURATION = 5; // seconds

	/**
	 * Set by showSplash and cleared by SplashListener.dismissSplash or by cleanup.
	 */
	private static Splash splash;

	private static Container splashFrame;

	/**
	 * Seconds between LtpaTokenInvalid checks in CookiePollThread.
	 */
	static int logoutCookiePollInterval = 10;

	private static URL workspaceNotFoundURL = null;

	private static String[] workspaceNotFoundArgs = null;

	/**
	 * Page file names, each resolved by showDocument against the localized code base, so every
	 * locale can supply its own copy.
	 */
	private static final String terminationPage = "exit.html";

	private static final String forceTerminationPage = "forceExit.html";

	private static final String startupInProgressPage = "startupInProgress.html";

	private static final String logonInProgressPage = "logonInProgress.html";

	private static final String newBrowserWindowPage = "newBrowserWindow.html";

	private static final String workspaceNotFoundPage = "workspaceNotFound.html";

	private static final String workplaceLoadFailedPage = "workplaceLoadFailed.html";

	private static final String serverNotAvailablePage = "serverNotAvailable.html";

	private static final String versionsMismatchURL = "incompatibleVersions.html";

	private static final String BUILD_LEVEL_DECORATION = "**********************************************************************";

	/**
	 * This value is a complete URL; showDocument compares against it and skips the localized
	 * code-base prefix for it alone.
	 */
	private static final String pluginHelpURL = "http://help.example/docs/plugin_memory.htm";

	/**
	 * This is the page to display when the login page doesn't contain the query
	 * string credential parameters.
	 */
	protected static final String credentialsFailedPage = "credentialsFailed.html";
	protected static final String credentialsChangedPage = "credentialsChanged.html";

	////////////////////////////////////////////////////////////////// CONSTRUCTORS

	/**
	 * Create a single instance of this class. Required by Browser-CNP API
	 * method init to initialize the CNPClientMgr singleton.
	 *   
	 */
	public static CNPClientMgr make(Applet applet, boolean browserImpl,
			String args[]) throws InstantiationException {
		Function function = unit.entry(entryOf.Public, "make()");

		// Only the first call builds anything; later calls trace a note and return the existing
		// instance, ignoring their arguments.
		if (cnpClientMgr == null) {

			// browserClient must be set before CNPAppContextMgr.make and everything after it,
			// because each of those branches on the client type.
			browserClient = browserImpl;
			// Startup stays flagged until modelSelected clears it after logon. While it is set,
			// confirmTerminate skips its dialog and bindCNPWindow shows the startup-in-progress
			// page to new windows.
			SystemStateMgr.setStartupInProgress(true);

			cnpClientMgr = new CNPClientMgr();
			// Registered with SingletonManager here; cleanup removes it again.
			SingletonManager.add(cnpClientMgr);

			appContextMgr = CNPAppContextMgr.make(applet, browserClient, args);
			// add a format to the message for a desktop client
			if (!browserClient) {
				String kfw011 = KfwBundle.getBundle().getString("KFW011");
				StringBuffer buf = new StringBuffer(kfw011);
				buf.append(" Desktop Client Application ");
				buf.append("Version:");
				buf.append(System.getProperty("client.version"));
				buf.append(" Build:");
				buf.append(System.getProperty("client.build"));

				function.print(BUILD_LEVEL_DECORATION);
				function.print("Start Time:  " + new Date().toString());
				function.print(buf.toString());
				function.print(BUILD_LEVEL_DECORATION);
			}

			try {
				// A failure here is traced and rethrown, so initApplet stops before binding any
				// window.
				frameMgr = new FrameMgr();
			} catch (InstantiationException e) {
				if (function.isTracing(classOf.Error)) {
					function
							.print("EXCEPTION: FrameMgr instantiation error. Exiting");
				}
				throw e;
			}

			// Sets the look-and-feel and tooltip defaults before the splash, logon dialog or any
			// frame is created later in startup.
			cnpClientMgr.initializeUI();

			// getClassLoader returns null for the bootstrap loader, so only a real loader is
			// registered with SingletonManager.
			classloader = applet.getClass().getClassLoader();
			if (classloader != null) {
				if (function.isTracing(classOf.Detail)) {
					function.print("CNP ClassLoader is "
							+ classloader.getClass().getName());
				}

				SingletonManager.add(classloader);
			}

			// Reads the publish delay, workspace-switch failsafe and applet overlap settings used
			// later in the session.
			setParametersFromEnvironment();

			if(browserClient)
			{
				// Daemon thread, so it never keeps the JVM alive by itself; it stops on its own
				// once cleanup clears the singleton.
				Thread cookiePollThread = cnpClientMgr.new CookiePollThread();
				cookiePollThread.setDaemon(true);
				cookiePollThread.start();
			}
		} else {
			if (function.isTracing(classOf.Detail)) {
				function.print("CNPClientMgr already initialized");
			}
		}
		return (CNPClientMgr) function.exitFunction(cnpClientMgr);
	}

	/**
	 * Compares java.version exactly against the property names (not the values) in
	 * certifiedJavaVersions.properties. A version that is not listed is traced and shown in a
	 * warning dialog that can end the client. When the file cannot be read, only a trace is
	 * written.
	 */
	public static void doJVMCheck() {
		Function function = unit.entry(entryOf.Public, "doJVMCheck())");

		boolean versionCertified = false;
		String jvmVersion = System.getProperty("java.version");
		String jvmVendor = System.getProperty("java.vendor");

		PropertiesLoader loader = new PropertiesLoader();
		Properties certJVMVersions = loader.getProperties(
				"candle/fw/properties", "certifiedJavaVersions.properties");

		if (certJVMVersions != null) {
			for (Enumeration enumerators = certJVMVersions.propertyNames(); enumerators
					.hasMoreElements();) {
				if (((String) enumerators.nextElement()).equals(jvmVersion)) {
					versionCertified = true;
					break;
				}
			}

			if (!versionCertified) {
				function
						.print("WARNING: The version of Java being used has not been certified by ExampleCorp for use with the TEP. ");
				function.print("Java version detected: " + jvmVersion);
				function.print("Java vendor detected:  " + jvmVendor);
				
				showJVMWarningDialog(jvmVersion, jvmVendor);
			}
		} else {
			if (function.isTracing(classOf.Error)) {
				function
						.print("EXCEPTION: Unable to read certifiedJavaVersions.properties");
			}
		}

		function.exit();
	}

	/**
	 * Shows an OK/Cancel warning unless the property set stored on the workplace under -19099
	 * holds Boolean false for -19009. Ticking the checkbox writes that false value and saves the
	 * workplace. Cancel terminates the client without confirmation, as a forced exit.
	 */
	private static void showJVMWarningDialog(String javaVersion, String javaVendor) {
		Function function = unit.entry(entryOf.Public, "showJVMWarningDialog(String, String)");

		//check to see if the use has asked to not see this warning message again
		boolean showJVMWarning = true;
		Workplace workplace = Workplace.getWorkplace();
		PropertySet userPreferences = (PropertySet)workplace.getProperty("-19099");
		if(userPreferences != null)
		{
			if(userPreferences.containsProperty("-19009")) {
				//check the flag, basically it said don't show the warning message
				if(!((Boolean)userPreferences.getProperty("-19009")).booleanValue()) {
					showJVMWarning = false;
				}
			}
		}

		if(showJVMWarning) {
			//Bundles
			Bundle b = KfwBundle.getBundle();
			ResourceBundle messages = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

			Font font = new Font("Dialog", Font.PLAIN, 12);

			//create panel
			JPanel jvmWarningPanel = new JPanel(new BorderLayout(0,5));
			//check box, remember my choice
			JCheckBox doNotShowAgainChkBox = new JCheckBox(b.getString("DIALOG_JVM_DO_NOT_SHOW"));
			doNotShowAgainChkBox.setFont(font);

			//text area
			String formatString = messages.getString("JVM_VERSION_WARNING");
			String warningMsg = FixMessageFormat.format(formatString, new String[]{javaVersion,javaVendor});
			JTextArea warningMsgTextArea = new JTextArea(warningMsg);
			warningMsgTextArea.setBackground(Colors.dialogBackground());
			warningMsgTextArea.setFont(font);

			jvmWarningPanel.add(warningMsgTextArea, BorderLayout.CENTER);
			jvmWarningPanel.add(doNotShowAgainChkBox, BorderLayout.SOUTH);

			//parent frame
			FrameAdapter fa = getFrameAdapter(null);
			Frame parentFrame = null;
			if(fa != null) {
				parentFrame = WindowAdapter.getFrame((Container)fa.getComponent());
			}

			// With null options the standard OK and Cancel buttons appear. Closing the dialog
			// returns CLOSED_OPTION, which is not CANCEL_OPTION, so the client continues.
			int response = JOptionPane.showOptionDialog(WindowAdapter.getFrame(parentFrame),
					jvmWarningPanel,
					b.getString("DIALOG_JVM_CHECK_TITLE"),
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					null,
					null);

			//if the don't show again check box was selected then save this preference
			if(doNotShowAgainChkBox.isSelected()) {
				if(userPreferences == null) {
					userPreferences = new PropertySet();
				}
				userPreferences.putProperty("-19009", false);
				workplace.putProperty("-19099", userPreferences);
				//save workplace so these preferences are written now
				workplace.saveWorkplace(1, null);

				if (function.isTracing(classOf.Error)) {
					function.print("User has requested not to show JVM warning message again.");
				}
			}

			if(response == JOptionPane.CANCEL_OPTION) {
				function.print("TEP client is terminating because user wants to exit.");
				// forceExit is true, so a browser client shows the forced-exit page; a desktop
				// client exits the process with code 0.
				terminate(null, false, true);
			} else {
				function.print("User has requested that detected version be used.");
			}
		}
		else {
			function.print("User has requested not to show JVM warning and proceed with detected java version .");
		}
		function.exit();
	}

	/**
	 * Reads javaplugin.vm.options and treats the settings as valid only when -Xmx, -Xms and
	 * -Xverify:none all appear and the last -Xmx value is at least 128 MB. Invalid settings bring
	 * up the plugin warning; a missing property is only traced.
	 */
	private static void doPluginCheck() {
		Function function = unit.entry(entryOf.Public, "doPluginCheck())");

		boolean memorySettingsValid = false;
		
		String pluginVMOptions = System.getProperty("javaplugin.vm.options");
		if(pluginVMOptions != null) {
			//check that options are as expected (these are all we check for right now)
			memorySettingsValid = true;
			if((pluginVMOptions.indexOf("-Xmx") > -1) && (pluginVMOptions.indexOf("-Xms") > -1)
					&& (pluginVMOptions.indexOf("-Xverify:none") > -1)) {

				//validate 
				//identify where -Xmx is
				int lastMaxHeapSettingIndex = pluginVMOptions.lastIndexOf("-Xmx")+4; //4 skips past -Xmx
				//identify where the unit is after the index
				int indexOfM = lastMaxHeapSettingIndex;
				// Scans the digits after -Xmx. For "-Xmx256m -Xms64m -Xverify:none" the digits are
				// "256" and the unit is 'm', giving 256 MB.
				while (indexOfM < pluginVMOptions.length() && Character.isDigit(pluginVMOptions.charAt(indexOfM))) {
					indexOfM++;
				}
				//get the number between -Xmx and the unit
				String maxValueStr = pluginVMOptions.substring(lastMaxHeapSettingIndex, indexOfM);

				int maxHeapSetting = Integer.parseInt(maxValueStr);
				// The unit is lowercased, and a number at the very end of the string counts as
				// megabytes. Thus "-Xmx1g" gives 1024, "-Xmx65536k" gives 64, and "-Xmx512" gives
				// 512.
				char heapUnit = (indexOfM < pluginVMOptions.length()) ? Character.toLowerCase(pluginVMOptions.charAt(indexOfM)) : 'm';
				if (heapUnit == 'g') {
					maxHeapSetting *= 1024;
				} else if (heapUnit == 'k') {
					maxHeapSetting /= 1024;
				}
				// Compared in megabytes after the unit conversion above, so 64 falls below the
				// limit while 128 and 1024 pass.
				if(maxHeapSetting < 128) {
					memorySettingsValid = false;
				}					
			} else {
				//at least some options not present, assume not valid
				memorySettingsValid = false;
			}

			if(!memorySettingsValid) {
				showPluginWarningDialog();
			}
		}
		else {
			function.print("Warning: Unable to determine plugin settings. The property 'javaplugin.vm.options' is null.");
			function.print("TEP start-up execution will continue.");
		}

		function.exit();
	}

	/**
	 * The do-not-show choice lives in the browser cookie -19010 rather than on the workplace; the
	 * string "false" suppresses the dialog. Button index 0 (help) tears down the workplace and
	 * sends the browser to the help page. Index 1 or closing the dialog (-1) continues startup.
	 */
	private static void showPluginWarningDialog() {
		Function function = unit.entry(entryOf.Public, "showPluginWarningDialog()");

		//check to see if the use has asked to not see this warning message again
		boolean showPluginWarning = true;
		//the preference is kept in a browser cookie
		String showWarningUserPref = getBrowserCookie(workplace.getAppContext(), "-19010");
		if((showWarningUserPref != null) && (showWarningUserPref.equals(Boolean.FALSE.toString()))) {
			showPluginWarning = false;
		}


		if(showPluginWarning) {
			//Bundles
			Bundle b = KfwBundle.getBundle();
			ResourceBundle messages = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

			Font font = new Font("Dialog", Font.PLAIN, 12);

			//create panel
			JPanel pluginWarningPanel = new JPanel(new BorderLayout(0,5));
			//check box, remember my choice
			JCheckBox doNotShowAgainChkBox = new JCheckBox(b.getString("DIALOG_JVM_DO_NOT_SHOW"));
			doNotShowAgainChkBox.setFont(font);

			//text area
			String warningMsg = messages.getString("PLUGIN_WARNING");
			JTextArea warningMsgTextArea = new JTextArea(warningMsg);
			warningMsgTextArea.setBackground(Colors.dialogBackground());
			warningMsgTextArea.setFont(font);
			warningMsgTextArea.setEditable(false);

			pluginWarningPanel.add(warningMsgTextArea, BorderLayout.CENTER);
			pluginWarningPanel.add(doNotShowAgainChkBox, BorderLayout.SOUTH);

			String[] options = { b.getString("DIALOG_PLUGIN_BUTTON_HELP"), b.getString("DIALOG_PLUGIN_BUTTON_CONTINUE")};
			int response = JOptionPane.showOptionDialog(workplace.getAppContext().getApplet(),
					pluginWarningPanel,
					b.getString("DIALOG_PLUGIN_TITLE"),
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					options,
					options[0]);

			//if the don't show again check box was selected then save this preference
			if(doNotShowAgainChkBox.isSelected()) {
				// setBrowserCookie passes Integer.MAX_VALUE as the expiry argument, so the
				// preference outlives the browser session.
				setBrowserCookie(workplace.getAppContext(), "-19010", Boolean.FALSE.toString());
				if (function.isTracing(classOf.Error)) {
					function.print("User has requested not to show plugin warning message again.");
				}
			}

			if(response == 0) {
				//client is quitting, display help
				function.print("TEP client is terminating because user wants to display plugin help.");
				// destroyCNPWorkplace sets the shutdown flag, so initCNPWorkplace then skips
				// logon.
				destroyCNPWorkplace(pluginHelpURL);
			} else {
				function.print("User has requested to continue with current plugin settings.");
			}
		}
		else {
			function.print("User has requested not to show plugin warning.");
		}
		function.exit();
	}

	/**
	 * Retrieve settings provided in the web page (or on command line) that
	 * vary client behavior.
	 *  
	 */
	private static void setParametersFromEnvironment() {
		Function function = unit.entry(entryOf.Public,
				"setParametersFromEnvironment()");

		String publishURLDelayStr = null;
		// Only positive values replace publishURLDelay; zero, negative or non-numeric values keep
		// the previous setting (0 when never set).
		if ((publishURLDelayStr = CNPGlobalAppContext
				.getProperty("cnp.publishurl.delay")) != null) {
			try {
				int pubUrlDelay = (new Integer(publishURLDelayStr)).intValue();
				if (pubUrlDelay > 0) {
					publishURLDelay = pubUrlDelay;
				}
			} catch (NumberFormatException e) {
				if (function.isTracing(classOf.Error)) {
					function
							.print("EXCEPTION: NumberFormatException attempting to convert URL Publishing delay value");
					function.print("EXCEPTION: Value specified --> "
							+ publishURLDelayStr);
				}
			}
		}

		// The -1 guard, together with cleanup leaving this field alone, means the failsafe is read
		// only once per JVM; a later session keeps the first value.
		if (workspaceSwitchFailsafe < 0)
		{
			String workspaceSwitchFailsafeStr = CNPGlobalAppContext
					.getProperty("cnp.workspaceswitch.failsafe");

			if (workspaceSwitchFailsafeStr == null) {
				if (function.isTracing(classOf.Detail))
					function
							.print("cnp.workspaceswitch.failsafe not found. Using default");
				workspaceSwitchFailsafe = workspaceSwitchFailsafeDefault;
			} else {
				try {
					int wsSwitchFailsafeTime = (new Integer(
							workspaceSwitchFailsafeStr)).intValue();

					// Negative values are not accepted, and 0 is; with 0 the failsafe thread wakes
					// at once.
					if (wsSwitchFailsafeTime >= 0) {
						workspaceSwitchFailsafe = wsSwitchFailsafeTime;
					}
				} catch (NumberFormatException e) {
					if (function.isTracing(classOf.Error)) {
						function
								.print("EXCEPTION: NumberFormatException attempting to convert WorkspaceSwitchFailsafe value");
						function.print("EXCEPTION: Value specified --> "
								+ workspaceSwitchFailsafeStr);
					}
				}
			}
		}
		if (function.isTracing(classOf.Detail))
			function.print("WorkspaceSwitchFailsafe: "
					+ workspaceSwitchFailsafe);

		// Configured once per JVM under the same rule as the failsafe; a negative or non-numeric
		// value leaves the field at -1.
		if (CNPAppletOverlapTime < 0) {
			String appletOverlapTimeStr = CNPGlobalAppContext
					.getProperty("cnp.appletoverlap.delay");

			if (appletOverlapTimeStr == null) {
				if (function.isTracing(classOf.Detail))
					function
							.print("cnp.appletoverlap.delay not found. Using default");
				CNPAppletOverlapTime = CNPAppletOverlapTimeDefault;
			} else {
				try {
					int appletOverlapTime = (new Integer(appletOverlapTimeStr))
							.intValue();

					if (appletOverlapTime >= 0) {
						CNPAppletOverlapTime = appletOverlapTime;
					}
				} catch (NumberFormatException e) {
					if (function.isTracing(classOf.Error)) {
						function
								.print("EXCEPTION: NumberFormatException attempting to convert CNPAppletOverlapTime value");
						function.print("EXCEPTION: Value specified --> "
								+ appletOverlapTimeStr);
					}
				}
			}

		}
		if (function.isTracing(classOf.Detail))
			function.print("CNPAppletOverlapTime: " + CNPAppletOverlapTime);

		function.exit();
	}

	/** no-arg constructor */
	private CNPClientMgr() {
		// The constructor is private, so make is the only way to get an instance, and it builds at
		// most one.
		Function function = unit.entry(entryOf.Public, "CNPClientMgr()");

		function.exit();
	}

	/**
	 * Check if configuration has been done
	 * 
	 * Returns: boolean true if class initialized, false otherwise
	 * 
	 * This methods checks if the CNPClientMgr has been configured.
	 *  
	 */
	public static boolean isInitialized() {
		Function function = unit.entry(entryOf.Public, "isInitialized()");

		// True from make until cleanup clears the singleton.
		boolean result = true;
		if (cnpClientMgr == null) {
			result = false;
		}
		return (boolean) function.exitFunction(result);
	}

	/**
	 * Check if the client has been terminated
	 * 
	 * Returns: boolean true if class not initialized, false otherwise
	 * 
	 * This methods checks if the CNPClientMgr has been terminated.
	 *  
	 */
	public static boolean isTerminated() {
		Function function = unit.entry(entryOf.Public, "isTerminated()");

		// The exact opposite of isInitialized, so it is also true before make has ever run;
		// CookiePollThread uses it as its exit test.
		boolean result = false;
		if (cnpClientMgr == null) {
			result = true;
		}
		return (boolean) function.exitFunction(result);
	}

	/**
	 * Configure installation-specific Swing UI settings.
	 *  
	 */
	private void initializeUI() {
		Function function = unit.entry(entryOf.Public, "initializeUI()");

		// set the Look-and-Feel for ourselves
		try {
			// A failure to set the look-and-feel is traced and its stack printed; the client
			// continues with the default Swing look-and-feel.
			UIManager.setLookAndFeel("com.ibm.tivoli.plaf.TivoliLookAndFeel");
			function.print(UIManager.getLookAndFeel().toString());
		} catch (Exception e) {
			function.print("EXCEPTION: Setting look-and-feel: " + e.toString());
			e.printStackTrace();
		}

		FW_Utility.initializeToolTipDefaults();

		function.exit();
	}

	/**
	 * Binds a TEP Window to the applet; called from the applet's
	 * initialization, which bootstraps the CNP initialization process.
	 *  
	 */
	public static CNPAppContext bindCNPWindow(CMWApplet applet)
			throws InstantiationException {
		Function function = unit.entry(entryOf.Public, "bindCNPWindow()");

		CNPAppContext appContext = null;
		int appletID = applet.getAppletID();
		if (function.isTracing(classOf.Detail)) {
			function.print("Binding TEP Window to TEP Applet: " + appletID);
		}

		// Binds the applet to a context keyed by its applet id; a null result means the bind
		// failed, and no further setup runs for this applet.
		appContext = CNPAppContextMgr.bindCNPAppContext(applet, appletID);

		// terminateAfterBind was set by initApplet just before this call; the bind still completes
		// so that initApplet can then terminate the client.
		if (terminateAfterBind) {
			if (function.isTracing(classOf.Detail)) {
				function
						.print("Exiting due to TerminateAfterBind condition for TEP Applet: "
								+ appletID);
			}
		} else if (appContext == null) {
			if (function.isTracing(classOf.Error)) {
				function.print("Bind of TEP Window to TEP Applet " + appletID
						+ " failed");
			}
		} else {
			// A browser applet that comes back cancels the abandonment timer that destroyApplet
			// started for its context, so the context survives.
			if (browserClient) {
				setCookieTargetURL(appContext);
				appContext.cancelAbandonedTimer();
			}

			// Only the first applet runs the full startup (splash, environment check, logon);
			// firstApplet is cleared right after, so later binds take the branch below.
			if (firstApplet) {
				initCNPWorkplace(appContext);
				firstApplet = false;
			} else {
				if (browserClient) {
					// open a new workplace when the applet binds if we're in
					// the browser
					openCNPWorkplaceOnEventDispatchThread(appContext, null);

					// if we are in the middle of loading a new bookmark/new
					// window, then show a startup page...
					if (appContext.isNewWindowInProgress()) {
						appContext.getApplet();
						// test if the user is currently logging in
						if (logonInProgress) {
							if (function.isTracing(classOf.Detail)) {
								function
										.print("Attempt to open new TEP Window while TEP Client logon still in progress");
							}
							try {
								showDocument(appContext, logonInProgressPage,
										false);
							} catch (Exception e1) {
								if (function.isTracing(classOf.Error)) {
									function
											.print("EXCEPTION: Failed to successfully show TEP Applet StartupInProgress Page: "
													+ e1.toString());
								}
							}
						} else if (SystemStateMgr.isStartupInProgress()) {
							if (function.isTracing(classOf.Detail)) {
								function
										.print("Attempt to open new TEP Window while TEP Client still starting");
							}
							try {
								showDocument(appContext,
										startupInProgressPage, false);
							} catch (Exception e1) {
								if (function.isTracing(classOf.Error)) {
									function
											.print("EXCEPTION: Failed to successfully show TEP Applet StartupInProgress Page: "
													+ e1.toString());
								}
							}
						}
					}
				}
			}
		}
		return (CNPAppContext) function.exitFunction(appContext);
	}

	/**
	 * Runs openCNPWorkplaceHelper on the event dispatch thread. From any other thread it uses
	 * invokeAndWait, so the caller blocks until the load is done, unlike the window and workspace
	 * variants, which use invokeLater. Exceptions are only traced; a null context does nothing.
	 */
	public static void openCNPWorkplaceOnEventDispatchThread(
			final CNPAppContext appCtx, final StatusReporter reporter) {
		Function function = unit.entry(entryOf.Public,
				"openCNPWorkplaceOnEventDispatchThread()");
		if (appCtx == null) {
			if (function.isTracing(classOf.Error)) {
				function
						.print("Error: Safe CNPAppContext not available to open Workplace. Exiting");
			}
		} else {
			int appletID = appCtx.getAppletID();

			if (function.isTracing(classOf.Detail)) {
				function.print("Opening TEP Workplace");
			}

			if (!SwingUtilities.isEventDispatchThread()) {
				Runnable sendToThreadRunnable = new Runnable() {
					public void run() {
						Function function = unit4.entry(entryOf.Public,
								"run()");
						try {
							openCNPWorkplaceHelper(appCtx, reporter);
						} catch (Exception e) {
							if (function.isTracing(classOf.Error)) {
								function
										.print("Exception opening TEP Workplace");
							}
						}
						function.exit();
					}
				};

				try {
					SwingUtilities.invokeAndWait(sendToThreadRunnable);
				} catch (Exception e) {
					if (function.isTracing(classOf.Error)) {
						function
								.print("Exception opening TEP Workplace: "
										+ e.toString());
					}
				}
			} else {
				try {
					openCNPWorkplaceHelper(appCtx, reporter);
				} catch (Exception e) {
					if (function.isTracing(classOf.Error)) {
						function.print("Exception opening TEP Workplace: "
								+ e.toString());
					}
				}
			}
		}
		function.exit();
	}

	/**
	 * Loads the shared workplace at most once per session, then initializes this applet's own
	 * workplace whenever the shared one is loaded. Called only with a non-null context.
	 */
	private static void openCNPWorkplaceHelper(CNPAppContext appCtx,
			StatusReporter reporter) {
		// here the appCtx is guaranteed to be non-null
		Function function = unit.entry(entryOf.Public,
				"openCNPWorkplaceHelper()");
		int appletID = appCtx.getAppletID();
		CMWApplet applet = (CMWApplet) appCtx.getApplet();
		if (workplaceLoaded) {
			if (function.isTracing(classOf.Detail)) {
				function.print("Initial Workplace load already completed for "
						+ "TEP Applet " + appletID);
			}
		} else if (!workplaceLoaded) {
			if (function.isTracing(classOf.Detail)) {
				function.print("Opening TEP Workplace using CNPAppContext "
						+ "for TEP Applet " + appletID);
			}

			try {
				// Needs UserManager's current user, so logon must have succeeded first; any
				// failure leaves workplaceLoaded false, and modelSelected then terminates the
				// client.
				workplace.loadWorkplace(UserManager.getCurrentUser().getUserId(), reporter);
				initializePackages();
				workplaceLoaded = true;
			} catch (Exception e) {
				if (function.isTracing(classOf.Error)) {
					function.print("EXCEPTION: Failed to successfully load "
							+ "Workplace: " + e.toString());
					function.print(e, true);
				}
			}
		}
		// A separate check rather than an else, so the applet workplace is also initialized right
		// after the first successful load.
		if (workplaceLoaded) {
			try {
				applet.initAppletWorkplace(appCtx, reporter);
			} catch (Exception e) {
				if (function.isTracing(classOf.Error)) {
					function.print("EXCEPTION: Failed to successfully "
							+ "initialize Workplace: " + e.toString());
					function.print(e, true);
				}
			}
		}
		function.exit();
	}
	
	public static URL getResourceBaseURL()
			throws MalformedURLException {
		// This overload always passes true for trustLtpaHeader.
		return CNPGlobalAppContext.getResourceBaseURL( true );
	}
	
	public static URL getResourceBaseURL( boolean trustLtpaHeader )
			throws MalformedURLException {
		return CNPGlobalAppContext.getResourceBaseURL( trustLtpaHeader );
	}

	private static void initializeSoundSupport() {
		Function function = unit.entry(entryOf.Public,
				"initializeSoundSupport()");

		try {
			// Any failure is only traced; the client runs without alert sounds.
			AlertSoundManager.make();
		} catch (Exception e) {
			if (function.isTracing(classOf.Error)) {
				function.print("EXCEPTION: Play Sound Support aborted."
						+ e.toString());
			}
		}
		function.exit();
	}

	private static void setResourceBaseUrlToKjr() {
		Function function = unit.entry(entryOf.Public,
				"setResourceBaseUrlToKjr()");

		URL resourceBaseUrl = null;
		try {
			// An unresolved base URL is traced, and null is then handed to JR_Utility.
			resourceBaseUrl = getResourceBaseURL(true);
		} catch (Exception e) {
			function.print("Warning: Could not resolve ResourceBaseURL.");
		}
		JR_Utility.setResourceBaseURL(resourceBaseUrl);
		function.exit();
	}

	private static void initializeHelpSupport() {
		Function function = unit.entry(entryOf.Public, "initializeHelpSupport()");

		URL resourceBaseUrl = null;
		try {
			resourceBaseUrl = getResourceBaseURL(true);
		} catch (Exception e) {
			function.print("Warning: Could not resolve ResourceBaseURL.");
		}
		// The help manager is initialized with an ICEBrowserLoader whether or not the base URL
		// resolved.
		HelpManager.initialize(new ICEBrowserLoader());
		function.exit();
	}

	public static void handleWelcomePage()
	{
		// Shows the welcome help topic to users without workspace admin-mode permission. It
		// appears when the -19099 property set is missing, lacks -19005, or holds true there. The
		// flag is then set to false and the workplace saved, so the topic shows only once.
		Function function = unit.entry(entryOf.Public, "handleWelcomePage()");

		//only display welcome page on first successful login for users without admin mode permissions
		if(!UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE")) {
			Workplace workplace = Workplace.getWorkplace();
			PropertySet userPreferences = (PropertySet)workplace.getProperty("-19099");
			if(userPreferences == null || 
					!userPreferences.containsProperty("-19005") ||
					((Boolean)userPreferences.getProperty("-19005")).booleanValue()) {
		   
				HelpManager.loadTopic("kfw.menu.welcome", null);
				if(userPreferences == null) {
					userPreferences = new PropertySet();
				}
				
				userPreferences.putProperty("-19005", false);
			    
			    workplace.putProperty("-19099", userPreferences);
			    workplace.saveWorkplace(1, null);
			}
		}
		function.exit();
	}
	
	/**
	 * Starts a scripted workspace-switching run when a script name is configured. Desktop clients
	 * read system properties; browser clients read the global app context. The result is true only
	 * when the script started; initWorkspaceAppletWorkplace then skips opening the initial
	 * workspace.
	 */
	public static boolean handleWorkspaceSwitchAutoTest() {

		Function function = unit.entry(entryOf.Public,
				"handleWorkspaceSwitchAutoTest()");
		
		boolean result = false;
		WorkspaceSwitchingManager wsm = null;
		String script = null;
		String interval = null;
		String duration = null;
		String intervalMin = null;
		String intervalMax = null;
		String biLevelStart = null;
			
		if(!CNPGlobalAppContext.isBrowserClient())
		{
			script = System.getProperty("cnp.auto.script.name");
			interval = System.getProperty("cnp.auto.script.interval");
			duration = System.getProperty("cnp.auto.script.duration");
			intervalMin = System.getProperty("cnp.auto.script.interval.min");
			intervalMax = System.getProperty("cnp.auto.script.interval.max");
			biLevelStart = System.getProperty("cnp.auto.script.random.start");
		}
		else
		{
			script = CNPGlobalAppContext.getProperty("cnp.auto.script.name");
			interval = CNPGlobalAppContext.getProperty("cnp.auto.script.interval");
			duration = CNPGlobalAppContext.getProperty("cnp.auto.script.duration");
			intervalMin = CNPGlobalAppContext.getProperty("cnp.auto.script.interval.min");
			intervalMax = CNPGlobalAppContext.getProperty("cnp.auto.script.interval.max");
			biLevelStart = CNPGlobalAppContext.getProperty("cnp.auto.script.random.start");
		}
		
		if(script != null && script.trim().length() > 0)
		{
			// Defaults: an interval of 60, and -1 for duration, min and max when they are not
			// given. Random start is enabled only for the text "true", in any case.
			int i = 60;
			int d = -1;
			int min = -1;
			int max = -1;
			boolean startRandom = false;
			
			if(interval != null && interval.length() > 0)
				i = Integer.parseInt(interval);
			if(duration != null && duration.length() > 0)
				d = Integer.parseInt(duration);
			if(intervalMin != null && intervalMin.length() > 0)
				min = Integer.parseInt(intervalMin);
			if(intervalMax != null && intervalMax.length() > 0)
				max = Integer.parseInt(intervalMax);
			if(biLevelStart != null && biLevelStart.trim().length() > 0)
			{
				if(biLevelStart.equalsIgnoreCase("true"))
					startRandom = true;
			}
			
			try {
				wsm = WorkspaceSwitchingManager.make();
			}
			catch(Exception e) {
				if (function.isTracing(classOf.Error)) {
					function.print("EXCEPTION: Workspace Switching Support aborted."
							+ e.toString());
				}
			}
			
			if(wsm != null)
				result = wsm.startScript(script, i, d, min, max, startRandom);
			
			// After a successful start, the script name, interval and duration are recorded on the
			// workplace and saved at once.
			if(result)
			{
				Workplace wp = Workplace.getWorkplace();
				wp.putProperty("-19011", script);
				
				// Min and max together take precedence over the plain interval; for min 10 and max
				// 30 the text is the localized label followed by " 10 - 30". With neither pair nor
				// interval given, -19012 is not written.
				if(intervalMin != null && intervalMax != null)
				{
					String minmax = KfwBundle.getBundle().getString("KFWz002040") + " " + min + " - " + max;
					wp.putProperty("-19012", minmax);
				}
				else if(interval != null)
					wp.putProperty("-19012", Integer.valueOf(i).toString());
				// Without a duration, a localized text is stored in place of a number.
				if(duration == null)
					wp.putProperty("-19013", KfwBundle.getBundle().getString("KFWz002033"));
				else
					wp.putProperty("-19013", Integer.valueOf(d).toString());
				
				wp.saveWorkplace(1, null);
			}
		}
		
		return (boolean) function.exitFunction(result);
	}

	/**
	 * initWorkspaceAppletWorkplace () - initial load and selection of workspace
	 * on Workspace Applet load.
	 * 
	 * Parameters:
	 * 
	 * CNPAppContext - the appContext to create a workplace in StatusReporter -
	 * the StatusReporter to report status
	 * 
	 * Description:
	 * 
	 * Initialize the workplace and open the initial workspace.
	 *  
	 */
	public static void initWorkspaceAppletWorkplace(CNPAppContext appCtx,
			StatusReporter reporter, String args[]) {
		Function function = unit.entry(entryOf.Public,
				"initWorkspaceAppletWorkplace()");

		int appletID = appCtx.getAppletID();
		CMWApplet applet = (CMWApplet) appCtx.getApplet();

		try {
			// Fetches the resource base URLs from the server; a failure is traced and startup
			// continues without them.
			setResourceBaseURLGlobalProperties();
		} catch (Exception e) {
			if (function.isTracing(classOf.Error)) {
				function
						.print("EXCEPTION: setting ResourceBaseURLGlobalProperties."
								+ e.toString());
			}
		}

		try {
			setResourceBaseUrlToKjr();
		} catch (Exception e) {
			function.print(e.toString());
		}

		try {
			// On failure, workplaceLoaded is reset, so none of the steps below run and isLoginPast
			// stays false.
			workplace.initializeForWorkspaceApplet();
		} catch (Exception e) {
			if (function.isTracing(classOf.Error)) {
				function
						.print("EXCEPTION: Unable to initialize Workplace for Workspace Applets: "
								+ e.toString());
				function.print(e, true);
			}
			workplaceLoaded = false;
		}

		if (workplaceLoaded) {
			initializeSoundSupport();
			initializeHelpSupport();	
			handleWelcomePage();

			// A started auto-test script drives the workspaces itself, so the initial workspace is
			// opened only when no script is running.
			if(!handleWorkspaceSwitchAutoTest())
			{
				Navigator nav = null;

				try {
					nav = getNavigator(appCtx);

					if (browserClient) {
						// Three cases follow. A non-empty query selects a workspace from its
						// parameters. A null query goes to selectWorkspaceByURL(null), which ends
						// in the workspace-not-found page. An empty query opens the home
						// workspace.
						String currentURLSearch = appCtx.updateURLContext();
						if (currentURLSearch != null
								&& currentURLSearch.length() > 0) {
							// Each id is read first under its internal property key and then under
							// its public query-string name; for example, navigator_id is used only
							// when -5001 is absent.
							String nav_id = (String) appCtx.getProperty("-5001");
							if (nav_id == null)
								nav_id = (String) appCtx
										.getProperty("navigator_id");
							String workspace_type = (String) appCtx.getProperty("-1021A");
							if (workspace_type == null)
								workspace_type = (String) appCtx.getProperty(
										"workspace_type");
							String object_id = (String) appCtx.getProperty("-1020");
							if (object_id == null)
								object_id = (String) appCtx
										.getProperty("object_id");
							String workspace_id = (String) appCtx.getProperty("-10105");
							if (workspace_id == null)
								workspace_id = (String) appCtx.getProperty(
										"workspace_id");
							String workspace_group_id = (String) appCtx.getProperty("-2400");

							// If any of the four ids is missing, or an EVENT workspace comes
							// without a group id, the workspace is searched for through
							// createFilters. The second argument is true here and false in the
							// desktop branch.
							if (nav_id == null
									|| workspace_type == null
									|| object_id == null
									|| workspace_id == null
									|| (workspace_group_id == null && workspace_type != null && workspace_type
											.equals("EVENT"))) {

								WorkspaceLinkHelper
										.LocateWorkspace(
												createFilters(appCtx),
												true,
												appCtx);
							} else {
								try {
									workplace.openHomeWorkspace(nav, nav_id,
											workspace_type, object_id,
											workspace_group_id, workspace_id);
								} catch (Exception e) {
									// A failure to open the named workspace replaces the window
									// content with the workspace-not-found page.
									try {
										showDocument(appCtx,
												workspaceNotFoundPage, true);
									} catch (Exception e1) {
										// should not happen
										if (function.isTracing(classOf.Error)) {
											function
													.print("EXCEPTION: Unable to successfully show Workspace Not Found page");
											function.print("EXCEPTION: "
													+ e1.toString());
										}
									}
								}
							}
						} else if (currentURLSearch == null) {
							selectWorkspaceByURL(null, appCtx);
						} else {
							workplace.openHomeWorkspace(nav);
						}
					} else {
						// Desktop clients use the command-line args in the same way; without args
						// the home workspace opens. A failure to open a named workspace is
						// silently ignored here.
						if (args == null) {
							workplace.openHomeWorkspace(nav);
						} else {
							appCtx.updateAppContext(args);

							String nav_id = (String) appCtx.getProperty("-5001");
							if (nav_id == null)
								nav_id = (String) appCtx
										.getProperty("navigator_id");
							String workspace_type = (String) appCtx.getProperty("-1021A");
							if (workspace_type == null)
								workspace_type = (String) appCtx.getProperty(
										"workspace_type");
							String object_id = (String) appCtx.getProperty("-1020");
							if (object_id == null)
								object_id = (String) appCtx
										.getProperty("object_id");
							String workspace_id = (String) appCtx.getProperty("-10105");
							if (workspace_id == null)
								workspace_id = (String) appCtx.getProperty(
										"workspace_id");
							String workspace_group_id = (String) appCtx.getProperty("-2400");

							if (nav_id == null
									|| workspace_type == null
									|| object_id == null
									|| workspace_id == null
									|| (workspace_group_id == null && workspace_type != null && workspace_type
											.equals("EVENT"))) {
								WorkspaceLinkHelper
										.LocateWorkspace(
												createFilters(appCtx),
												false,
												appCtx);
							} else {
								try {
									workplace.openHomeWorkspace(nav, nav_id,
											workspace_type, object_id,
											workspace_group_id, workspace_id);
								} catch (Exception e) {
								}
							}
						}
					}
				} catch (Exception e) {
					if (function.isTracing(classOf.Error)) {
						function
								.print("EXCEPTION: Failed to successfully open initial Workspace: "
										+ e.toString());
						function.print(e, true);
					}
				}
			}
		}
		function.exit();

	}

	/**
	 * Opens a workspace for a started applet. From a non-dispatch thread the work is queued with
	 * invokeLater and this method returns before the workspace opens.
	 */
	private static void openCNPWorkspaceOnEventDispatchThread(
			final CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public,
				"openCNPWorkspaceOnEventDispatchThread()");

		int appletID = appCtx.getAppletID();

		if (function.isTracing(classOf.Detail)) {
			function.print("Opening TEP Workspace using CNPAppContext for "
					+ "TEP Applet " + appletID);
		}

		if (!SwingUtilities.isEventDispatchThread()) {
			Runnable sendToThreadRunnable = new Runnable() {
				public void run() {
					Function function = unit5.entry(entryOf.Public, "run()");
					int appletID = appCtx.getAppletID();
					try {
						openCNPWorkspaceHelper(appCtx);
					} catch (Exception e) {
						if (function.isTracing(classOf.Error)) {
							function
									.print("Exception while opening new TEP Window using TEP Applet "
											+ appletID);
						}
					}
					function.exit();
				}
			};

			try {
				SwingUtilities.invokeLater(sendToThreadRunnable);
			} catch (Exception e) {
				if (function.isTracing(classOf.Error)) {
					function.print("Exception opening new TEP Workspace: "
							+ e.toString());
				}
			}
		} else {
			try {
				openCNPWorkspaceHelper(appCtx);
			} catch (Exception e) {
				if (function.isTracing(classOf.Error)) {
					function.print("Exception opening new TEP Workspace: "
							+ e.toString());
				}
			}
		}
		function.exit();
	}

	private static void openCNPWorkspaceHelper(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public,
				"openCNPWorkspaceHelper()");

		int appletID = appCtx.getAppletID();

		if (function.isTracing(classOf.Detail)) {
			function.print("Opening TEP Workspace using CNPAppContext for "
					+ "TEP Applet " + appletID);
		}

		String contextSearchableURL = appCtx.getSearchableURL();
		String lastRenderedURL = appCtx.getLastRenderedURL();
		// "UNKNOWN" is a sentinel that stopCNPWindowHelper also sets; it makes the code below read
		// the current URL from the browser through getCurrentURL.
		if (lastRenderedURL == null) {
			lastRenderedURL = "UNKNOWN";
		}

		if (function.isTracing(classOf.Detail)) {
			// Only the query part is traced: for "page.html?a=1" the trace shows "?a=1", and a URL
			// without '?' is shown whole.
			String lastRenderedDetail = null;
			if (lastRenderedURL != null) {
				int offset = lastRenderedURL.indexOf("?");
				if (offset >= 0) {
					lastRenderedDetail = lastRenderedURL.substring(offset);
				} else {
					lastRenderedDetail = lastRenderedURL;
				}
			}

			function.print("LastRenderedURL: " + lastRenderedDetail);
			function.print("SearchableURL:   " + contextSearchableURL);
		}

		if (lastRenderedURL.equals("UNKNOWN")) {
			JSObject windowJSObj = appCtx.getWindow();

			if (windowJSObj == null) {
				if (function.isTracing(classOf.Detail)) {
					function
							.print("JSObject Window is null. LastRenderURL not set for "
									+ "TEP Applet " + appCtx.getAppletID());
				}
			} else {
				Object args[] = {};
				String currentURL = (String) windowJSObj.call("getCurrentURL",
						args);

				if (function.isTracing(classOf.Detail)) {
					function.print("Current URL: " + currentURL);
				}
				appCtx.setLastRenderedURL(currentURL);
			}
		}

		boolean workspaceSwitchAllowed = true;

		// An empty searchable URL opens the home workspace. A null or non-empty one goes to
		// selectWorkspaceByURL, where null ends in the workspace-not-found page.
		if (contextSearchableURL != null
				&& contextSearchableURL.length() <= 0) {
			if (workplace.getNavigator().getCurrentWorkspace()
					.getParentContainer() == null
					|| contextSearchableURL.length() == 0) {
				if (function.isTracing(classOf.Detail)) {
					function.print("Opening Home Workspace Workspace for "
							+ "TEP Applet " + appCtx.getAppletID());
				}
				// The switch is marked in progress before opening, so the busy state and the
				// failsafe cover the open; the call returns false while the server is unavailable,
				// and then nothing opens.
				workspaceSwitchAllowed = setWorkspaceSwitchInProgress(appCtx, true);
				if (workspaceSwitchAllowed)
					workplace.openHomeWorkspace(getNavigator(appCtx));
			}
		} else {
			if (function.isTracing(classOf.Detail)) {
				function.print("Selecting Workspace for " + "TEP Applet "
						+ appCtx.getAppletID());
			}
			workspaceSwitchAllowed = setWorkspaceSwitchInProgress(appCtx, true);
			if (workspaceSwitchAllowed)
				selectWorkspaceByURL(contextSearchableURL, appCtx);
		}

		if (!workspaceSwitchAllowed) {
			if (function.isTracing(classOf.Error)) {
				function
						.print("WorkspaceSwitch denied due to ServerUnavailable condition");
			}
			// A denied switch shows the server-not-available page to browser clients before the
			// system alert.
			recoverWorkspaceSwitch(appCtx);
			UIFeedbackMgr.presentSystemAlert(
					SystemStateMgr.getServerState(), SystemStateMgr
							.getServerStateProperties());
		}
		function.exit();
	}

	/**
	 * With a null context, every bound context is checked and only those with a switch in progress
	 * get the page. With a given context, the page is shown regardless of its flag. Only browser
	 * clients navigate.
	 */
	public static void recoverWorkspaceSwitch(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public,
				"recoverWorkspaceSwitch()");

		if (function.isTracing(classOf.Error)) {
			function.print("WorkspaceSwitch recovery started");
		}

		if (appCtx == null) {
			Enumeration contexts = CNPAppContextMgr.getAppContexts();

			if (contexts != null) {
				while (contexts.hasMoreElements()) {
					appCtx = (CNPAppContext) contexts.nextElement();

					int appletID = appCtx.getAppletID();
					if (isWorkspaceSwitchInProgress(appCtx)) {
						if (function.isTracing(classOf.Detail)) {
							function
									.print("WorkspaceSwitch recovery started for "
											+ "TEP Applet " + appletID);
						}
						if (CNPGlobalAppContext.isBrowserClient())
							showDocument(appCtx, serverNotAvailablePage, true);
					}
				}
			}
		} else {
			int appletID = appCtx.getAppletID();

			if (function.isTracing(classOf.Detail)) {
				function.print("WorkspaceSwitch recovery started for "
						+ "TEP Applet " + appletID);
			}
			if (CNPGlobalAppContext.isBrowserClient())
				showDocument(appCtx, serverNotAvailablePage, true);
		}

		function.exit();
	}

	/**
	 * Opens a new browser window for a started applet, using invokeLater from non-dispatch
	 * threads, so the window opens after this method returns.
	 */
	private static void openCNPWindowOnEventDispatchThread(
			final CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public,
				"openCNPWindowOnEventDispatchThread()");

		int appletID = appCtx.getAppletID();

		if (function.isTracing(classOf.Detail)) {
			function.print("Opening TEP Window using CNPAppContext for "
					+ "TEP Applet " + appletID);
		}

		if (!SwingUtilities.isEventDispatchThread()) {
			Runnable sendToThreadRunnable = new Runnable() {
				public void run() {
					Function function = unit3.entry(entryOf.Public, "run()");
					int appletID = appCtx.getAppletID();
					try {
						openCNPWindowHelper(appCtx);
					} catch (Exception e) {
						if (function.isTracing(classOf.Error)) {
							function
									.print("Exception while opening new TEP Window using TEP Applet "
											+ appletID);
						}
					}
					function.exit();
				}
			};

			try {
				SwingUtilities.invokeLater(sendToThreadRunnable);
			} catch (Exception e) {
				if (function.isTracing(classOf.Error)) {
					function.print("Exception opening new TEP Window: "
							+ e.toString());
				}
			}
		} else {
			try {
				openCNPWindowHelper(appCtx);
			} catch (Exception e) {
				if (function.isTracing(classOf.Error)) {
					function.print("Exception opening new TEP Window: "
							+ e.toString());
				}
			}
		}
		function.exit();
	}

	private static void openCNPWindowHelper(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public,
				"openCNPWindowHelper()");

		int appletID = appCtx.getAppletID();

		if (function.isTracing(classOf.Detail)) {
			function.print("Opening TEP Window using CNPAppContext for "
					+ "TEP Applet " + appletID);
		}

		// With an opener window name, the new window shares the opener's workspace; without one,
		// it is built from the workplace navigator.
		String openerWindowName = appCtx.getWindowOpenerName();
		if (openerWindowName == null) {
			openCNPWindow(appCtx);
		} else {
			openCNPWindow(appCtx, openerWindowName);
		}

		Workspace appWorkspace = getWorkspace(appCtx);
		Workspace parentWorkspace = getWorkspace(appCtx.getParentAppContext());
		Navigator nav = getNavigator(appCtx);

		// A parent context exists only when openCNPWindow(appCtx, opener) found the opener. The
		// new window then selects the same model and workspace definition as its parent.
		if (parentWorkspace != null) {
			nav.selectWorkspace("", parentWorkspace.getNavigator()
					.getSelectedModel(), parentWorkspace.getRequestDef(), false,
					false);
		} else {
			String contextSearchableURL = appCtx.getSearchableURL();
			// Without a parent, a null or non-empty searchable URL selects a workspace by URL; an
			// empty one leaves the new window as it was created.
			if (contextSearchableURL == null
					|| contextSearchableURL.length() > 0) {
				selectWorkspaceByURL(contextSearchableURL, appCtx);
			}
		}
		function.exit();
	}

	/**
	 * Handles a window close and returns whether the close goes ahead. Confirmation is asked only
	 * when this is the last frame and the context requests it. Browser clients tear down
	 * everything only for the last context. Desktop clients also destroy the applet and exit with
	 * code 0 after the last window.
	 */
	public static boolean detachCNPWindow(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public, "detachCNPWindow()");

		if (appCtx == null) {
			if (function.isTracing(classOf.Error)) {
				function
						.print("CNPAppContext is null. TEP Window not closable");
			}
			return (boolean) function.exitFunction(false);
		}

		CMWApplet applet = (CMWApplet) appCtx.getApplet();
		int appletID = appCtx.getAppletID();
		int frameCount = FrameMgr.getFrameCount();
		boolean terminate = true;

		if (function.isTracing(classOf.Detail)) {
			function.print("TEP Window closing for TEP Applet " + appletID
					+ ". " + "TEP Windows currently open: " + frameCount);
		}

		if (function.isTracing(classOf.Detail)) {
			dumpBoundObjects(appCtx);
		}

		if (frameCount == 1) {
			if (appCtx.isConfirmTerminate()) {
				terminate = confirmTerminate(applet);
			}
		} else {
			if (function.isTracing(classOf.Detail)) {
				function
						.print("Other TEP Windows still open. TEP Session continuing");
			}
		}

		if (terminate) //user clicks close
		{
			// we need to terminate our own client session
			if (browserClient) {
				URL url = null;
				try {
					String exitSecure = Utility.getLocalizedBaseURL(
							CNPGlobalAppContext.getCodeBase().toString(),
							terminationPage, BundleManager.getCurrentLocale());
					url = new URL(exitSecure + terminationPage);
				} catch (Exception e) {
					if (function.isTracing(classOf.Error)) {
						function
								.print("EXCEPTION: Forming TerminationPage URL: "
										+ e.toString());
						function.print(e, true);
					}
				}

				// A browser client with other contexts still bound destroys only this context; the
				// last one destroys the workplace and navigates every window to the termination
				// page.
				if (CNPAppContextMgr.getAppContextCount() == 1) {
					if (function.isTracing(classOf.Error)) {
						function
								.print("Performing normal exit of TEP Workplace");
					}
					destroyCNPWorkplace(terminationPage);
				} else {
					// we exit, not the whole app
					CNPAppContextMgr.destroyCNPAppContext(appCtx);
				}
			} else {
				// The order matters: stop the applet, drop its context, destroy the workplace if
				// this was the last window, destroy the applet, and only then exit, so that
				// cleanup runs before System.exit.
				applet.stop();

				boolean lastWindow = CNPAppContextMgr
						.destroyCNPAppContext(appCtx);
				if (lastWindow) {
					destroyCNPWorkplace(null);
				}
				applet.destroy();

				if (lastWindow) {
					exitDesktopClient(0);
				}
			}
		}
		return (boolean) function.exitFunction(terminate);
	}

	/**
	 * Returns true without asking while startup is in progress. Otherwise only the Yes button
	 * returns true; No or closing the dialog returns false.
	 */
	public static boolean confirmTerminate(CMWApplet applet) {
		Function function = unit.entry(entryOf.Public, "confirmTerminate()");

		boolean terminate = true;

		// give Java a chance to catch up with user generated events...
		Thread th = Thread.currentThread();
		// yield is a static method, so this yields the current thread whatever reference it is
		// called through.
		th.yield();

		// no confirmation is asked while start-up is in progress
		if (SystemStateMgr.isStartupInProgress()) {
			terminate = true;
		} else {
			Bundle b = KfwBundle.getBundle();
			//show confirmation dialog
			ResourceBundle messages = ResourceBundle
					.getBundle("candle.fw.resources.KfwMessageBundle");
			FrameAdapter fa = getFrameAdapter(null);
			Frame parentFrame = null;
			if(fa != null) {
				parentFrame = WindowAdapter.getFrame((Container)fa.getComponent());
			}
			int response = JOptionPane.showOptionDialog(parentFrame,  
					messages.getString("EXIT_DIALOG_MESSAGE"),
					b.getString("KFWp0001"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, null, null);
			switch (response) {
			case JOptionPane.YES_OPTION:
				if (function.isTracing(classOf.Detail)) {
					function.print("User confirmed TEP termination");
				}
				break;
			default:
				terminate = false;
				if (function.isTracing(classOf.Detail)) {
					function.print("User cancelled TEP termination");
				}
				break;
			}
		}
		return (boolean) function.exitFunction(terminate);
	}

	/**
	 * Entry point for every applet's init. The first applet builds the singleton, and a failure
	 * there returns before any bind. Browser applets are checked against the recorded thread
	 * group. The applet is then bound, and its window is marked busy.
	 */
	public static void initApplet(CMWApplet applet, boolean isBrowserClient,
			String args[]) {
		Function function = unit.entry(entryOf.Public, "initApplet()");

		if (function.isTracing(classOf.Detail)) {
			function.print("TEP Applet " + applet.getAppletID()
					+ " initializing");
		}

		// Cleared on every call, so only a mismatch found during this call can trigger
		// termination.
		terminateAfterBind = false;

		if (firstApplet) {
			try {
				CNPClientMgr.make(applet, isBrowserClient, args);
			} catch (InstantiationException e) {
				if (function.isTracing(classOf.Error)) {
					function
							.print("EXCEPTION: CNPClientMgr instantiation error. Exiting");
				}
				function.exit();
				return;
			}
		}

		if (isBrowserClient) {
			// get the thread group and check
			if (firstApplet) {
				// The first browser applet records its thread group as the reference for the later
				// checks.
				thrgrp = Thread.currentThread().getThreadGroup();
				thrgrpHashCode = thrgrp.hashCode();
				thrgrpName = thrgrp.getName();
				if (function.isTracing(classOf.Detail)) {
					function.print("ThreadGroup name: " + thrgrpName
							+ "  HashCode: "
							+ Integer.toHexString(thrgrpHashCode));
				}
				if (CNPGlobalAppContext.systemOutEnabled()) {
					System.out.println("Applet ThreadGroup "
							+ Integer.toHexString(thrgrpHashCode));
				}
			} else {
				ThreadGroup currentTG = Thread.currentThread()
						.getThreadGroup();
				String currentName = currentTG.getName();
				int currentHashCode = currentTG.hashCode();
				if (function.isTracing(classOf.Detail)) {
					function
							.print("ThreadGroup interruption for " + thrgrpName
									+ "  HashCode: "
									+ Integer.toHexString(thrgrpHashCode));
				}
				// Groups are compared by hash code. A later applet arriving in a different group
				// causes termination after its bind, and the current group then becomes the new
				// reference either way.
				if (thrgrpHashCode != currentHashCode) {
					if (function.isTracing(classOf.Error)) {
						function.print("ERROR: ThreadGroup interrupted: "
								+ thrgrpName + "  HashCode: "
								+ Integer.toHexString(thrgrpHashCode));
					}
					if (CNPGlobalAppContext.systemOutEnabled()) {
						System.out
								.println("*** Applet ThreadGroup "
										+ Integer.toHexString(thrgrpHashCode)
										+ " interrupted");
					}
					terminateAfterBind = true;
				} else {
					if (function.isTracing(classOf.Detail)) {
						function.print("ThreadGroup not changed: "
								+ thrgrpName + "  HashCode: "
								+ Integer.toHexString(thrgrpHashCode));
					}
					if (CNPGlobalAppContext.systemOutEnabled()) {
						System.out.println("Applet ThreadGroup "
								+ Integer.toHexString(thrgrpHashCode) + " okay");
					}
				}
				thrgrp = currentTG;
				thrgrpName = currentName;
				thrgrpHashCode = currentHashCode;
			}
		}

		CNPAppContext appCtx = null;
		try {
			appCtx = CNPClientMgr.bindCNPWindow(applet);
			firstApplet = false;

			// Termination here skips confirmation and is forced, so a browser client shows the
			// forced-exit page.
			if (terminateAfterBind) {
				if (function.isTracing(classOf.Error)) {
					function
							.print("Terminating TEP Client due to ThreadGroup interruption");
				}
				terminate(null, false, true);
				function.exit();
				return;
			}
		} catch (InstantiationException e) {
			if (function.isTracing(classOf.Error)) {
				function.print("EXCEPTION: CNPAppContext binding error");
			}
			// When the bind throws, the browser is sent back to the last published URL, if there
			// is one.
			showLastPublishedURL(applet);
		}
		UIFeedbackMgr.setCNPWindowBusy("CNPClientMgr.initApplet", appCtx, true);
		function.exit();
	}

	/** Registers the view types of the client, in the order of the workspace's view tools. */
	private static void registerAdapterTypes() {
		// Called from the finally block of initializePackages, so the view types are registered
		// even when the package lookup fails.
		candle.fw.pres.adapters.TableAdapter.registerAdapterType();
		EventConsoleAdapter.registerAdapterType();
		TakeActionAdapter.registerAdapterType();
		TerminalEmulatorAdapter.registerAdapterType();
		candle.fw.pres.adapters.BrowserAdapter.registerAdapterType();
		TopologyAdapter.registerAdapterType();
		candle.fw.pres.adapters.JCChartAdapter.registerAdapterType();
		candle.fw.pres.adapters.JCCircularGaugeAdapter.registerAdapterType();
		candle.fw.pres.adapters.JCLinearGaugeAdapter.registerAdapterType();
	}

	/**
	 * Looks up the installed packages and traces each package definition. The finally block always
	 * registers the view types and resets Attribute, and it disables the topology view type when
	 * no topology package is registered.
	 */
	public static void initializePackages() {
		Function function = unit.entry(entryOf.Public, "initializePackages()");

		int registeredTopologyPackages;

		try {
			PropertySet packages = ObjectTypeMgr.getPackages();

			if (packages != null) {
				if (packages.propertyCount() > 0) {
					String[] packageNames = new String[packages.propertyCount()];
					int i = 0;
					for (Enumeration enumerator = packages.propertyElements(); enumerator
							.hasMoreElements(); ++i) {
						PropertyElement p = (PropertyElement) enumerator
								.nextElement();
						// Each package name gets a trailing dot, so a package named abc is
						// requested as "abc.".
						packageNames[i] = p.getName() + ".";
					}

					Array definitions = ObjectTypeMgr
							.getObjectTypePackages(packageNames);
					if (definitions != null) {
						if (definitions.size() > 0) {
							for (Enumeration enumerator = definitions
									.elements(); enumerator.hasMoreElements();) {
								PBased p = (PBased) enumerator.nextElement();
								// Each definition's -1020 and -1024 values are traced, with
								// "<unknown>" as the fallback.
								function.print("Package initialized: "
										+ p
												.getProperty(
														"-1020",
														"<unknown>")
										+ ", version: "
										+ p
												.getProperty(
														"-1024",
														"<unknown>"));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			if (function.isTracing(classOf.Error)) {
				function
						.print("EXCEPTION: package definitions not successfully retrieved: "
								+ e);
			}
		} finally {
			registerAdapterTypes();

			Attribute.init();

			Attribute.clearAttributeCache();

			registeredTopologyPackages = TopologyManager.getSingleton()
					.getRegisteredCount();

			AdapterType topologyType = AdapterTypeTable
					.getAdapterType(TopologyAdapter.MY_ADAPTER_TYPE);
			// When no topology package is registered but the topology view type exists, -3011 on
			// that type is set to FALSE.
			if (registeredTopologyPackages == 0 && topologyType != null) // no topology package registered
			{
				topologyType.putProperty("-3011",
						Boolean.FALSE);
			}
		}
		function.exitFunction(registeredTopologyPackages);
	}

	/**
	 * Handles an applet start and acts only for browser clients. A restarted applet refreshes its
	 * context and window object, then shows the reset panel as busy. Nothing further happens
	 * before logon has set a user. Afterwards the start either opens a pending new window or
	 * re-renders the workspace for this context.
	 */
	public static void startApplet(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public, "startApplet()");

		if (appCtx == null) {
			if (function.isTracing(classOf.Error)) {
				function.print("Unbound TEP Applet starting");
			}
		} else {
			if (function.isTracing(classOf.Detail)) {
				function.print("TEP Applet " + appCtx.getAppletID()
						+ " starting");
			}

			if (browserClient) {
				CMWApplet applet = (CMWApplet) appCtx.getApplet();

				if (applet == null) {
					if (function.isTracing(classOf.Error)) {
						function
								.print("***** APPLET NULL AT INITIALIZATION *****");
					}
				} else {
					// Only a restart, not the first start, needs a fresh window object, because
					// the browser page may have changed.
					if (!applet.isFirstStart()) {
						// non-initial restart.
						appCtx.refresh();
						applet.setWindow(appCtx.getWindow());
					}

					// A gray 195,195,195 background while the reset panel is shown;
					// switchContentPaneHelper later swaps in the real content.
					applet.setBackground(new Color(195, 195, 195));
					applet.resetPanel.setVisible(true);
					applet.setContentPane(applet.resetPanel);

					UIFeedbackMgr.setCNPWindowBusy("CNPClientMgr.startApplet",
							appCtx, true);
					//force something to show
					applet.setVisible(true);
					applet.invalidate();
					applet.validate();
					applet.repaint();
				}

				if (UserManager.getCurrentUser() == null) {
					if (function.isTracing(classOf.Detail)) {
						function.print("TEP Applet " + appCtx.getAppletID()
								+ " skipping");
					}
				} else if (appCtx.isNewWindowInProgress()) {
					if (function.isTracing(classOf.Detail)) {
						function.print("TEP Applet " + appCtx.getAppletID()
								+ " opening new TEP Window "
								+ appCtx.getWindowName());
					}
					// The pending-window flag is cleared right after queuing the open, so a
					// further start re-renders instead of opening a second window.
					openCNPWindowOnEventDispatchThread(appCtx);
					appCtx.setNewWindowInProgress(false);
				} else {
					if (appCtx.isRebindInProgress()) {
						if (function.isTracing(classOf.Detail)) {
							function.print("TEP Applet " + appCtx.getAppletID()
									+ " rebinding");
						}
						// After a rebind the bound objects are updated and the flag cleared before
						// the workspace is re-opened.
						appCtx.updateObjects();
						appCtx.setRebindInProgress(false);
					} else {
						if (function.isTracing(classOf.Detail)) {
							function.print("TEP Applet " + appCtx.getAppletID()
									+ " not rebinding");
						}
					}
					openCNPWorkspaceOnEventDispatchThread(appCtx);
				}
			} else {
				if (function.isTracing(classOf.Detail)) {
					function.print("Desktop Client. No action");
				}
			}
		}
		function.exit();
	}

	public static void stopApplet(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public, "stopApplet()");

		if (appCtx == null) {
			if (function.isTracing(classOf.Detail)) {
				function.print("Unbound TEP Applet stopping");
			}
		} else {
			if (function.isTracing(classOf.Detail)) {
				function.print("TEP Applet " + appCtx.getAppletID()
						+ " stopping");
			}

			// Only under the legacy lifecycle does a stopped applet lose its safe status, and the
			// kjr layer is pointed at another context.
			if (CNPAppContextMgr.isLegacyLifecycleEnabled()) {
				appCtx.setSafeAppContext(false);
				CNPAppContextMgr.setKjrAppContext();
			}
		}
		function.exit();
	}

	/**
	 * Handles an applet destroy. A browser client starts an abandonment timer, 300 seconds by
	 * default or cnp.window.timeout, and 0 disables it. When the timer fires, abandonedAppContext
	 * runs. Either way the context is detached, so a rebinding applet can reclaim it.
	 */
	public static void destroyApplet(final CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public, "destroyApplet()");

		if (appCtx == null) {
			if (function.isTracing(classOf.Detail)) {
				function.print("Unbound TEP Applet destroying");
			}
		} else {
			if (function.isTracing(classOf.Detail)) {
				function.print("TEP Applet " + appCtx.getAppletID()
						+ " destroying");
			}

			if (browserClient) {
				int seconds = 300;
				String timeoutStr = CNPGlobalAppContext.getProperty("cnp.window.timeout");
				if (timeoutStr != null && timeoutStr.length() > 0) {
					seconds = Integer.parseInt(timeoutStr);
				}
				if(function.isTracing(classOf.Detail)) {
					if(seconds == 0) {
						function.print("TEP Window Timeout disabled");
					} else {
						function.print("TEP Window timeout: "+seconds+" seconds");
					}
				}
				//timeout value of 0 means disabled
				if(seconds != 0) {
					appCtx.startAbandonedTimer(seconds, new TimerTask() {
						@Override
						public void run() {
							Function function = unit7.entry(
									entryOf.Public, "run()");
							CNPClientMgr.abandonedAppContext(appCtx);
							function.exit();
						}
					});
				}						
			}

			CNPAppContextMgr.detachCNPAppContext(appCtx);
		}
		function.exit();
	}

	/**
	 * Only browser clients switch panes; the swap runs on the event dispatch thread, queued with
	 * invokeLater from other threads.
	 */
	public static void switchContentPane(final CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public,
				"switchContentPane()");
		// switch the applet content pane - this should force a paint of the
		// content pane
		if (CNPGlobalAppContext.isBrowserClient()) {
			// if this is a content pane switch operation for the app, we must do it on the event dispatch thread...
			if (!SwingUtilities.isEventDispatchThread()) {

				Runnable sendToThreadRunnable = new Runnable() {
					public void run() {
						Function function = unit6.entry(entryOf.Public,
								"run()");
						if (function.isTracing(classOf.Detail)) {
							function.print("Entering CNPClientMgr.switchWindow.run for "
									+ "TEP Applet "
									+ appCtx.getAppletID());
						}

						try {
							switchContentPaneHelper(appCtx);
						} catch (Exception e) {
							if (function.isTracing(classOf.Error)) {
								function.print("Exception caught in CNPClientMgr.switchWindow.run for "
										+ "TEP Applet " + appCtx.getAppletID());
							}
						}
						if (function.isTracing(classOf.Detail)) {
							function.print("Exiting CNPClientMgr.switchWindow.run for "
									+ "TEP Applet " + appCtx.getAppletID());
						}

					}
				};

				try {
					SwingUtilities.invokeLater(sendToThreadRunnable);
				} catch (Exception e) {
					if (function.isTracing(classOf.Error)) {
						function.print("Exception caught: " + e.toString());
					}
				}

			} else {
				switchContentPaneHelper(appCtx);
			}

		}
		function.exit();
	}

	/**
	 * Moves the FrameAdapter's menu bar, content pane and glass pane into the applet, but only
	 * when the applet does not already show that pane.
	 */
	private static void switchContentPaneHelper(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public,
				"switchContentPaneHelper()");

		FrameAdapter fa = getFrameAdapter(appCtx);
		if (fa == null) {
			if (function.isTracing(classOf.Error)) {
				function
						.print("FrameAdapter not found in CNPAppContext. Skipping "
								+ "ContentPane switch");
			}
		} else {
			JApplet opener = (JApplet) appCtx.getApplet();
			if (opener == null) {
				if (function.isTracing(classOf.Error)) {
					function
							.print("TEP Applet detached from CNPAppContext. Skipping "
									+ "ContentPane switch");
				}
			} else {
				if (!fa.isSameContentPane(opener.getContentPane())) {
					if (function.isTracing(classOf.Detail)) {
						function.print("Setting ContentPane switch from FrameAdapter "
								+ "ContentPane. TEP Applet: "
								+ appCtx.getAppletID());
					}

					fa.setMenuBar();
					JPanel contentPane = fa.getContentPane();

					// The pane stops being a validate root once it lives inside the applet;
					// resetContentPane turns it back on when the pane is taken out again.
					if (fa.isValidateRoot()) {
						fa.setValidateRoot(false);
					}

					opener.setContentPane(contentPane);
					opener.setGlassPane(getFrameAdapter(appCtx)
							.getGlassPane());

					int paneSwitchCount = appCtx.incrementPaneSwitchCount();
					// The first switch for a context resizes the applet to its preferred size;
					// later switches only revalidate and repaint the root pane.
					if (paneSwitchCount == 1) {
						opener.resize(opener.getPreferredSize());
					} else {
						Container cp = opener.getRootPane();
						cp.setVisible(true);
						cp.invalidate();
						cp.validate();
						cp.repaint();
					}
					UIFeedbackMgr.setForegroundBusy(
							opener, true, false, false);

					// trace the visibility of the content pane's parent chain
					if (function.isTracing(classOf.Detail)) {
						dumpParentChain(contentPane);
					}
				}
			}
		}
		function.exit();
	}

	/**
	 * Called by the abandonment timer. The timer is cancelled first so that it cannot fire again.
	 * When destroying this context leaves none and the manager still exists, the whole workplace
	 * is torn down with the termination page.
	 */
	public static void abandonedAppContext(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public,
				"abandonedAppContext()");

		if (function.isTracing(classOf.Error)) {
			function.print("TEP Window for " + appCtx.getWindowName()
					+ " abandoned");
		}

		appCtx.cancelAbandonedTimer();

		if (CNPAppContextMgr.destroyCNPAppContext(appCtx)
				&& cnpClientMgr != null) {
			if (function.isTracing(classOf.Error)) {
				function
						.print("Last TEP Window destroyed. Exiting TEP Client");
			}
			destroyCNPWorkplace(terminationPage);
		}

		function.exit();
	}

	/**
	 * Startup for the first applet: a browser banner, the splash, a one-second pause, the busy
	 * cursor, the Workplace, the environment check and then logon. It always returns true;
	 * exceptions are traced with their stack, and the busy state is cleared in finally.
	 */
	public static boolean initCNPWorkplace(CNPAppContext appContext) {
		Function function = unit.entry(entryOf.Public,
				"initCNPWorkplace(CNPAppContext)");

		boolean result = true;

		// print the build level for a browser client
		if (browserClient) {
			// Browser parameters are set first so that the banner can report the browser type and
			// version.
			CNPGlobalAppContext.setBrowserParameters(appContext);
			String kfw011 = KfwBundle.getBundle().getString("KFW011");
			StringBuffer buf = new StringBuffer(kfw011);
			StringBuffer buf1 = new StringBuffer();
			buf.append(" Browser Client Applet  ");
			buf.append("Version: ");
			buf.append(System.getProperty("client.version"));
			buf.append(" Build: ");
			buf.append(System.getProperty("client.build"));
			buf1.append("Browser: ");
			buf1.append(CNPGlobalAppContext.getBrowserType());
			buf1.append(" ");
			buf1.append(CNPGlobalAppContext.getBrowserVersion());

			function.print(BUILD_LEVEL_DECORATION);
			function.print("Start Time:  " + new Date().toString());
			function.print(buf.toString());
			function.print(buf1.toString());
			function.print(BUILD_LEVEL_DECORATION);
		}

		showSplash(SPLASH_DURATION);

		// let the screen rest for a second
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}
		// indicate that we're busy doing start-up
		UIFeedbackMgr.setForegroundBusy(splash, true);
		try {
			workplace = new Workplace(appContext);

			// The plugin check may already have torn the workplace down through its help button;
			// that sets the shutdown flag, and logon is then skipped.
			checkExecutionEnvironment();
			//if user is not logged in, cause logon dialog
			if(!SystemStateMgr.isShutdownInProgress())
			{				
				cnpClientMgr.logon(appContext, workplace);
			}
		} catch (Exception e) {
			if (function.isTracing(classOf.Error)) {
				function
						.print("EXCEPTION: Failed to successfully complete product initialization: "
								+ e.toString());
				StackTraceElement[] elements = e.getStackTrace();
				for (int a = 0; elements != null && a < elements.length; a++) {
					function.print(elements[a].toString());
				}

			}
		} finally {
			// setting this flag will automatically flip the cursor
			SystemStateMgr.setForegroundBusy(false);
		}

		return (boolean) function.exitFunction(result);
	}

	/**
	 * Tears down the session. The shutdown flag is set and the current user cleared first, so
	 * later checks see the shutdown. Each browser window loses its LtpaToken cookies, is renamed,
	 * is marked terminated and is sent to url in its parent frame. Cleanup always follows, and the
	 * result is always true.
	 */
	public static boolean destroyCNPWorkplace(String url) {
		Function function = unit.entry(entryOf.Public,
				"destroyCNPWorkplace()");

		boolean result = true;
		SystemStateMgr.setShutdownInProgress(true);
		UserManager.setCurrentUser(null);
		if (browserClient) {
			try {
				for (Enumeration enumerator = CNPAppContextMgr
						.getAppContexts(); enumerator.hasMoreElements();) {
					CNPAppContext appCtx = (CNPAppContext) enumerator
							.nextElement();

					CMWApplet applet = (CMWApplet) appCtx.getApplet();
					// Contexts without an applet are skipped, and so are their cookies and page.
					if (applet == null)// This window might have been closed
					// already
					{
						continue;
					}
					if(appCtx.getWindow() != null) {
						// remove the LTPA cookies of this window
						if (getBrowserCookie(appCtx, "LtpaToken") != null) {
							deleteBrowserCookie(appCtx, "LtpaToken");
						}
						if (getBrowserCookie(appCtx, "LtpaToken2") != null) {
							deleteBrowserCookie(appCtx, "LtpaToken2");
						}
						CNPAppContextMgr.setCNPWindowName(applet, "CNP_UNNAMED");
					}

					applet.setWindowTerminated();
					appCtx.setWindowTerminated();

					// A null or empty url leaves the window where it is; the window is still
					// marked terminated.
					if (url == null || url.length() == 0) {
						if (function.isTracing(classOf.Detail)) {
							function.print("Exit page for TEP Applet "
									+ appCtx.getAppletID() + " is "
									+ "null or empty string");
						}
					} else {
						if(appCtx.getWindow() != null)
							showDocument(appCtx, url, false);
					}
				}
			} catch (Exception e) {
				if (function.isTracing(classOf.Error)) {
					function
							.print("EXCEPTION: Failed to successfully show "
									+ "TEP Applet Terminate Page: "
									+ e.toString());
				}
			}

			if (cnpClientMgr != null) {
				cnpClientMgr.cleanup();
			}

		} else {
			cnpClientMgr.cleanup();
		}

		return (boolean) function.exitFunction(result);
	}

	/**
	 * validateEnvironment - checks that the TEPS host system property
	 * (cnp.http.url.host) is set, and reports an error dialog otherwise.
	 *  
	 */
	protected static boolean validateEnvironment() {
		// Besides returning false, a missing cnp.http.url.host shows a modal error dialog with no
		// parent frame.
		Function function = unit.entry(entryOf.Public, "validateEnvironment()");

		boolean rc = true;
		String tempstr = System.getProperty("cnp.http.url.host");
		if (tempstr == null || tempstr.length() == 0) {
			String errMsgDesc = KfwBundle.getBundle().getString("KFWa0001");
			JOptionPane.showMessageDialog(null, ResourceBundle.getBundle(
					"candle.fw.resources.KfwMessageBundle").getString("NO_TEPS_HOST_SYS_PROP"),
					errMsgDesc, JOptionPane.ERROR_MESSAGE);
			function.print("ERROR - TEPS hostname system property not set");
			rc = false;
		}
		return (boolean) function.exitFunction(rc);
	}

	private static void checkExecutionEnvironment() {
		Function function = unit.entry(entryOf.Public,
				"checkExecutionEnvironment()");

		// The plugin check runs only for browser clients and only when no shutdown has started.
		if(!SystemStateMgr.isShutdownInProgress())
		{
			if (CNPGlobalAppContext.isBrowserClient()) {
				doPluginCheck();
			}
		}
		function.exit();
	}

	/**
	 * Open a new window, reuse context and workspace argument.
	 * 
	 */
	public static void openCNPWindow(Workspace ws) {
		Function function = unit.entry(entryOf.Public,
				"openCNPWindow(Workspace)");

		if (!browserClient) {
			CNPAppContext appCtx = CMWApplet.makeCMWApplet().getAppContext();
			Workspace w = new Workspace(appCtx);
			w.openWorkspaceFrameCascaded((WorkspaceFrame) ws
					.getParentContainer());

			Navigator nav = new Navigator(ws.getNavigator(), appCtx);
			w.setNavigator(nav);
			nav.setCurrentWorkspace(w);
			w.render(0);

			// copy workspace context
			PropertyContextPool pcp = (PropertyContextPool) ObjectCloneHelper
					.cloneShallow(ws.getPropertyPool());
			w.setPropertyPool(pcp);
			nav.setPropertyPool(pcp);

			nav.selectWorkspace("", ws.getNavigator().getSelectedModel(), ws
					.getRequestDef(), false, false);

			nav.syncHistoryActions();
		}
		function.exit();
	}

	/**
	 * Desktop only. With reuseFrame, an open frame is reused when its navigator has the same
	 * selected model and its workspace definition has the same -1020 value; "" counts as a missing
	 * value. Otherwise a cascaded frame opens. The given pool is set directly, not cloned. navName
	 * switches to that navigator instead of selecting the workspace.
	 */
	public static void openCNPWindow(Workspace ws, PBased wsDef,
			PBasedModel model, PropertyContextPool pcp, boolean reuseFrame,
			String navName) {
		Function function = unit.entry(entryOf.Public,
				"openCNPWindow(Workspace,PBased,PBasedModel,PropertyContextPool,boolean,String)");

		if (!browserClient) {
			Navigator nav = null;
			Workspace w = null;
			WorkspaceFrame wf = null;
			if (reuseFrame) {
				// check if a frame of the right type already exists
				WorkspaceFrame frame;
				for (Enumeration enumerator = WorkspaceFrame
						.getWorkspaceFrames(); enumerator.hasMoreElements();) {
					frame = (WorkspaceFrame) enumerator.nextElement();
					w = frame.getWorkspace();
					if (w != null) {
						nav = w.getNavigator();
						if (nav != null) {
							if (model.equals(nav.getSelectedModel())
									&& ((String) nav.getCurrentWorkspaceDef()
											.getProperty("-1020",
													""))
											.equals(wsDef.getProperty(
													"-1020", ""))) {
								wf = frame;
								break;
							}
						}
					}
					// Both are reset after each frame that does not match, so after a loop with no
					// match they are null and the new-frame branch fills them.
					nav = null;
					w = null;
				}

				if (wf != null) {
					wf.toFront();
				}
			}

			if (wf == null) {
				// create new window close to the parent
				CNPAppContext appCtx = CMWApplet.makeCMWApplet()
						.getAppContext();
				w = new Workspace(appCtx);

				w.openWorkspaceFrameCascaded((WorkspaceFrame) ws
						.getParentContainer());

				nav = new Navigator(ws.getNavigator(), appCtx);
				w.setNavigator(nav);
				nav.setCurrentWorkspace(w);
			}

			w.setPropertyPool(pcp);
			nav.setPropertyPool(pcp);

			if (navName == null) {
				nav.selectWorkspace("", model, wsDef, false, false);
			} else {
				nav.switchNavigator(navName, true);
			}
		}
		function.exit();
	}

	/**
	 * Open a new window, share workspace.
	 * 
	 */
	public static void openCNPWindow(CNPAppContext appCtx, String openerWindow) {
		Function function = unit.entry(entryOf.Public,
				"openCNPWindow(CNPAppContext,String)");

		if (browserClient) {
			// here the appCtx is guaranteed to be non-null
			int appletID = appCtx.getAppletID();
			String appCtxWindowName = appCtx.getWindowName();

			if (openerWindow == null) {
				if (function.isTracing(classOf.Error)) {
					function.print("Opener window for TEP Window "
							+ appCtxWindowName + " not found. "
							+ "New window not opened");
				}
			} else {
				CNPAppContext parentAppCtx = CNPAppContextMgr
						.findAppContext(openerWindow);

				if (parentAppCtx == null) {
					if (function.isTracing(classOf.Error)) {
						function.print("Opener CNPAppContext for TEP Window "
								+ appCtxWindowName + " not found. "
								+ "New window not opened");
					}
				} else {
					appCtx.setParentAppContext(parentAppCtx);

					Workspace parentWorkspace = getWorkspace(parentAppCtx);

					if (parentWorkspace == null) {
						if (function.isTracing(classOf.Error)) {
							function.print("Opener Workspace for TEP Window "
									+ appCtxWindowName + " not found. "
									+ "New window not opened");
						}
					} else {
						// create new window
						Workspace w = new Workspace(appCtx);

						w.openWorkspaceFrame();
						Navigator nav = new Navigator(parentWorkspace
								.getNavigator(), appCtx);
						w.setNavigator(nav);
						nav.setCurrentWorkspace(w);

						// copy workspace context
						PropertyContextPool pcp = (PropertyContextPool) ObjectCloneHelper
								.cloneShallow(parentWorkspace.getPropertyPool());

						w.setPropertyPool(pcp);
						nav.setPropertyPool(pcp);

						// Select the workspace later...
						nav.syncHistoryActions();

						nav.setReuseBookmarkId(true);
					}
				}
			}
		}

		function.exit();
	}

	/**
	 * Open a new window, reuse context and workspace argument.
	 * 
	 */
	public static void openCNPWindow(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public,
				"openCNPWindow(CNPAppContext)");

		if (browserClient) {
			int appletID = appCtx.getAppletID();
			String appCtxWindowName = appCtx.getWindowName();

			if (workplace == null) {
				if (function.isTracing(classOf.Error)) {
					function.print("Workplace is null. TEP Window not "
							+ "opened for TEP Applet " + appletID);
				}
			} else {
				Navigator wpNav = workplace.getNavigator();
				if (wpNav == null) {
					if (function.isTracing(classOf.Error)) {
						function
								.print("Workplace Navigator not found. TEP Window not "
										+ "opened for TEP Applet " + appletID);
					}
				} else {
					Navigator nav = new Navigator(wpNav, appCtx);
					Workspace w = new Workspace(appCtx);
					w.openWorkspaceFrame();
					w.setNavigator(nav);
					nav.setCurrentWorkspace(w);
					nav.setReuseBookmarkId(true);

					// update the workspace link target pool so that we get
					// propagation
					// to the last event window
					PropertyContextPool pcp = null;
					String linkTargetName = (String) appCtx
							.getProperty("-10114");

					if (linkTargetName != null) {
						String contextSearchableURL = appCtx
								.getParentSearchableURL();
						if (contextSearchableURL != null) {
							CNPAppContext parentAppCtx = CNPAppContextMgr
									.findAppContextSearchableURL(contextSearchableURL);

							if (parentAppCtx != null) {
								Navigator parentNav = getNavigator(parentAppCtx);
								pcp = parentNav
										.getPropertyPoolForLinkTarget(linkTargetName);
								if (pcp != null) {
									w.setPropertyPool(pcp);
									nav.setPropertyPool(pcp);
								}
							}
						}
					}
				}
			}
		}
		function.exit();
	}

	/**
	 * Handles the browser's stop on a window; the helper runs on the event dispatch thread, queued
	 * with invokeLater from other threads.
	 */
	public static void stopCNPWindow(final CNPAppContext appCtx) {

		Function function = unit.entry(entryOf.Public, "stopCNPWindow()");

		if (function.isTracing(classOf.Detail)) {
			if (appCtx != null) {
				function.print("BrowserStop on " + appCtx.getWindowName()
						+ " " + appCtx.getAppletID());
			} else {
				function.print("BrowserStop with null CNPAppContext");
			}
		}

		if (appCtx != null) {
			if (!SwingUtilities.isEventDispatchThread()) {
				Runnable sendToThreadRunnable = new Runnable() {
					public void run() {
						Function function = unit8.entry(
								entryOf.Public, "run()");
						try {
							stopCNPWindowHelper(appCtx);
						} catch (Exception e) {
							if (function.isTracing(classOf.Error)) {
								function.print("Exception stopping TEP Window: "
										+ e.toString());
							}
						}
						function.exit();
					}
				};

				try {
					SwingUtilities.invokeLater(sendToThreadRunnable);
				} catch (Exception e) {
					if (function.isTracing(classOf.Error)) {
						function.print("Exception stopping TEP Window: "
								+ e.toString());
					}
				}
			} else {
				try {
					stopCNPWindowHelper(appCtx);
				} catch (Exception e) {
					if (function.isTracing(classOf.Error)) {
						function.print("Exception stopping TEP Window: "
								+ e.toString());
					}
				}
			}
		}
		function.exit();
	}

	/**
	 * Ends any workspace switch, cancels the current workspace's outstanding requests and clears
	 * its skip-restore condition. The last rendered URL is reset to the sentinel, so the next
	 * start reads it again from the browser.
	 */
	public static void stopCNPWindowHelper(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public,
				"stopCNPWindowHelper()");

		if (function.isTracing(classOf.Detail)) {
			function.print("CNPWindowStop on " + appCtx.getWindowName() + " "
					+ appCtx.getAppletID());
		}

		if (isWorkspaceSwitchInProgress(appCtx)) {
			setWorkspaceSwitchInProgress(appCtx, false);
		}

		Navigator nav = getNavigator(appCtx);
		if (nav != null) {
			Workspace w = nav.getCurrentWorkspace();
			if (w != null) {
				ContextGroup cg = w.getContextGroup();
				if (cg != null) {
					cg.cancelAllRequests();
				}

				w.setSkipRestoreCondition(false);
			}
		}
		appCtx.setLastRenderedURL("UNKNOWN");

		function.exit();
	}

	/**
	 * restartFlag becomes the process exit code; 0 is traced as a normal exit. Client.terminate
	 * runs before System.exit, and the method never returns.
	 */
	public static void exitDesktopClient(int restartFlag) {
		Function function = unit.entry(entryOf.Public,
				"exitDesktopClient()");

		if (restartFlag == 0) {
			if (function.isTracing(classOf.Error)) {
				function
						.print("Exiting Tivoli Enterprise Portal Desktop Client with normal exit code "
								+ restartFlag);
			}
		} else {
			if (function.isTracing(classOf.Error)) {
				function
						.print("Exiting Tivoli Enterprise Portal Desktop Client with error exit code  "
								+ restartFlag);
			}
		}
		Client.terminate();
		System.exit(restartFlag);
	}
	
	
	public static Workplace getWorkplace() {
		return workplace;
	}
	
	/**
	 * @param appCtx
	 */
	public static Navigator getNavigator(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public,
				"getNavigator(CNPAppContext)");

		Navigator nav = null;

		if (appCtx == null) {
			if (function.isTracing(classOf.Error)) {
				function.print("Input CNPAppContext is null");
			}
		} else {
			Enumeration enumerator = appCtx.getBoundObjects();
			if (enumerator != null) {
				while (enumerator.hasMoreElements()) {
					AppContextBindable bObject = (AppContextBindable) enumerator
							.nextElement();

					if (bObject instanceof Navigator) {
						nav = (Navigator) bObject;
						break;
					}
				}
			}

			if (nav == null) {
				if (function.isTracing(classOf.Detail)) {
					function.print("Navigator not found in CNPAppContext "
							+ "with appletID " + appCtx.getAppletID());
				}
			} else {
				if (function.isTracing(classOf.Detail)) {
					function.print("Navigator found in CNPAppContext "
							+ "with appletID " + appCtx.getAppletID());
				}
			}
		}
		return (Navigator) function.exitFunction(nav);
	}

	/**
	 * @param appCtx
	 */
	public static FrameAdapter getFrameAdapter(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public,
				"getFrameAdapter(CNPAppContext)");

		FrameAdapter fa = null;

		CNPAppContext ctx = null;

		if (appCtx == null) {
			ctx = CNPAppContextMgr.getBestAvailableAppContext();
		} else {
			ctx = appCtx;
		}

		if (ctx == null) {
			if (function.isTracing(classOf.Error)) {
				function.print("Error: Searchable CNPAppContext not found");
			}
		} else {
			Enumeration enumerator = ctx.getBoundObjects();

			if (enumerator != null) {
				while (enumerator.hasMoreElements()) {
					AppContextBindable bObject = (AppContextBindable) enumerator
							.nextElement();

					if (bObject instanceof FrameAdapter) {
						fa = (FrameAdapter) bObject;
						break;
					}
				}
			}

			if (fa == null) {
				if (function.isTracing(classOf.Detail)) {
					function
							.print("FrameAdapter not found in CNPAppContext with "
									+ "appletID " + ctx.getAppletID());
				}
			} else {
				if (function.isTracing(classOf.Detail)) {
					function.print("FrameAdapter found in CNPAppContext with "
							+ "appletID " + ctx.getAppletID());
				}
			}
		}
		return (FrameAdapter) function.exitFunction(fa);
	}

	/**
	 * @param windowName
	 */
	public static Navigator getNavigator(String windowName) {
		Function function = unit.entry(entryOf.Public, "getNavigator(String)");

		Navigator nav = null;

		if (windowName == null || windowName.length() == 0) {
			if (function.isTracing(classOf.Error)) {
				function.print("Input CNP Window name null or empty string");
			}
		} else {
			CNPAppContext appCtx = CNPAppContextMgr
					.findAppContext(windowName);

			if (appCtx == null) {
				if (function.isTracing(classOf.Error)) {
					function.print("CNPAppContext for TEP Window "
							+ windowName + " not found");
				}
			} else {
				nav = getNavigator(appCtx);

				if (nav == null) {
					if (function.isTracing(classOf.Detail)) {
						function.print("Navigator for TEP Window " + windowName
								+ " not found");
					}
				}
			}
		}

		if (nav != null) {
			if (nav == Workplace.getWorkplace().getNavigator()) {
				if (function.isTracing(classOf.Detail)) {
					function.print("Found Navigator is Workplace Navigator");
				}
			} else {
				if (function.isTracing(classOf.Detail)) {
					function
							.print("Found Navigator is not Workplace Navigator");
				}
			}
		}
		return (Navigator) function.exitFunction(nav);
	}

	/**
	 * @param appCtx
	 */
	public static Workspace getWorkspace(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public,
				"getWorkspace(CNPAppContext)");

		Workspace workspace = null;

		if (appCtx == null) {
			if (function.isTracing(classOf.Detail)) {
				function.print("Input CNPAppContext is null");
			}
		} else {
			Enumeration enumerator = appCtx.getBoundObjects();
			if (enumerator != null) {
				while (enumerator.hasMoreElements()) {
					AppContextBindable bObject = (AppContextBindable) enumerator
							.nextElement();

					if (bObject instanceof Workspace) {
						workspace = (Workspace) bObject;
						break;
					}
				}
			}
		}

		if (appCtx != null) {
			if (workspace == null) {
				if (function.isTracing(classOf.Detail)) {
					function.print("Workspace not found in CNPAppContext with"
							+ " appletID " + appCtx.getAppletID());
				}
			} else {
				if (function.isTracing(classOf.Detail)) {
					function.print("Workspace found in CNPAppContext with "
							+ "appletID " + appCtx.getAppletID());
				}
			}
		}
		return (Workspace) function.exitFunction(workspace);
	}

	/**
	 * @param adapter
	 */
	public static CNPAppContext findAppContext(Adapter adapter) {
		Function function = unit.entry(entryOf.Public, "findAppContext(Adapter)");

		CNPAppContext searchAppContext = null;

		if (adapter == null) {
			// silent return
		} else {
			Adapter currentAdapter = adapter;
			while (true) {
				if (currentAdapter == null) {
					break;
				}
				CNPAppContext appCtx = currentAdapter.getAppContext();
				if (appCtx == null) {
					if (function.isTracing(classOf.Detail)) {
						function.print("CNPAppContext not found in Adapter "
								+ currentAdapter.adapterID);
					}

					currentAdapter = currentAdapter.getParent();
				} else {
					if (function.isTracing(classOf.Detail)) {
						function
								.print("CNPAppContext bound to TEP Applet "
										+ appCtx.getAppletID() + " found in "
										+ "Adapter " + currentAdapter.adapterID);
					}
					searchAppContext = appCtx;
					break;
				}
			}

			if (searchAppContext == null) {
				String windowName = adapter.getCNPWindowName();

				if (windowName == null || windowName.length() == 0) {
					if (function.isTracing(classOf.Detail)) {
						function.print("TEP Window Name empty or null for "
								+ "Adapter " + adapter.adapterID);
					}
				} else {
					if (function.isTracing(classOf.Detail)) {
						function
								.print("TEP Window Name " + windowName
										+ " associated with Adapter "
										+ adapter.adapterID);
					}

					searchAppContext = CNPAppContextMgr
							.findAppContext(windowName);
				}
			}
		}
		return (CNPAppContext) function.exitFunction(searchAppContext);
	}

	/**
	 * @param container
	 */
	public static CNPAppContext findAppContext(Container container) {
		Function function = unit.entry(entryOf.Public,
				"findAppContext(Container)");

		CNPAppContext appCtx = null;

		if (container == null) {
			if (function.isTracing(classOf.Error)) {
				function.print("Input container is null");
			}
		} else {
			DialogAdapter da = DialogAdapter.findDialogAdapter(container);
			if (da != null) {
				appCtx = da.getAppContext();
			}

			if (appCtx == null) {
				FrameAdapter fa = FrameMgr.findFrameAdapter(container);
				if (fa != null) {
					appCtx = fa.getAppContext();
				}
			}

			if (appCtx == null) {
				appCtx = CNPAppContextMgr.findAppContext(container);
			}
		}

		if (function.isTracing(classOf.Detail)) {
			if (appCtx == null) {
				function.print("CNPAppContext not found");
			} else {
				function.print("CNPAppContext for TEP Applet "
						+ appCtx.getAppletID() + " found");
			}
		}

		return (CNPAppContext) function.exitFunction(appCtx);
	}

	/**
	 * Purpose: destroy() method to clean up.
	 * 
	 * Returns: Nothing
	 *  
	 */
	public void destroy() {
		// Only traces entry and exit; the session teardown happens in cleanup.
		Function function = unit.entry(entryOf.Public, "destroy()");
		function.exit();
	}

	/**
	 * Purpose: finalize() method to clean up.
	 * 
	 * Returns: Nothing
	 *  
	 */
	@Override
	public void finalize() {
		Function function = unit.entry(entryOf.Public, "finalize()");
		function.exit();
	}

	public static void terminate(CNPAppContext appCtx) {
		// Asks for confirmation and performs a normal, non-forced exit.
		terminate(appCtx, true, false);
	}

	public static void terminate(CNPAppContext appCtx, boolean confirm, boolean forceExit) {
		terminate(appCtx, confirm, forceExit, null);
	}	

	/**
	 * The exit page takes priority, then the forced page, then the normal page; desktop clients
	 * destroy the workplace and exit with code 0 instead. With confirm, nothing happens unless the
	 * user agrees. A confirmed browser exit first sets LtpaTokenInvalid, so a later logon ignores
	 * the existing LtpaToken cookies.
	 */
	public static void terminate(CNPAppContext appCtx, boolean confirm, boolean forceExit, String exitPage) {

		Function function = unit.entry(entryOf.Public, "terminate(CNPAppContext,boolean, boolean, String)");

		// to disallow the user to close the client while the operation is in progress
		synchronized(CMWApplet.getOperationInProgressLock())
		{
			// With no context, the applet of the safe context serves as the dialog owner.
			CMWApplet applet = null;
			if (appCtx == null) {
				applet = (CMWApplet) CNPAppContextMgr.getSafeApplet();
			} else {
				applet = (CMWApplet) appCtx.getApplet();
			}
			if (confirm) {
				if (confirmTerminate(applet)) {
					if (browserClient) {
						// mark the LTPA token invalid when the user confirmed the exit
						if(confirm) {
							setLTPAInvalidCookie(appCtx, true);
						}	    
						if(exitPage != null) {
							function.print("Performing termination of TEP Client "+exitPage);
							destroyCNPWorkplace(exitPage);
						} else if (forceExit) {
							function.print("Performing forced exit of TEP Workplace");
							destroyCNPWorkplace(forceTerminationPage);
						} else {
							function.print("Performing normal exit of TEP Workplace");
							destroyCNPWorkplace(terminationPage);
						}
					} else {

						destroyCNPWorkplace(null);
						exitDesktopClient(0);
					}
				}
			} else {
				if (browserClient) {
					if(exitPage != null) {
						function.print("Performing termination of TEP Client "+exitPage);
						destroyCNPWorkplace(exitPage);
					} else if (forceExit) {
						function.print("Performing forced exit of TEP Workplace");
						destroyCNPWorkplace(forceTerminationPage);
					} else {
						function.print("Performing normal exit of TEP Workplace");
						destroyCNPWorkplace(terminationPage);
					}
				} else {
					destroyCNPWorkplace(null);
					exitDesktopClient(0);
				}
			}
			function.print("Tivoli Enterprise Portal Client terminated");
			if (CNPGlobalAppContext.systemOutEnabled()) {
				System.out.println("*** TEP Client terminated");
			}
		}
		function.exit();
	}

	/**
	 * Purpose: public void cleanup()
	 * 
	 * Returns: void
	 *  
	 */
	public void cleanup() {
		Function function = unit.entry(entryOf.Public, "cleanup()");

		if(logonDialog != null) {
			logonDialog.cleanup();
			logonDialog = null;
		}
		if (workplace != null) {
			workplace.cleanup();
			workplace = null;
		}

		if (frameMgr != null) {
			frameMgr.cleanup();
			frameMgr = null;
		}

		if (appContextMgr != null) {
			appContextMgr.cleanup();
			appContextMgr = null;
		}

		ICEBrowserLoader.shutdown();

		Attribute.shutdown();

		AlertSoundManager.shutDownAlertSoundManager();

		EventModelMgr.shutDownEventModelMgr();
		QueryModelMgr.shutDownQueryModelMgr();

		EventBus.shutDownEventBus();

		DataBus.shutDownDataBus();

		RequestFactory.shutDownRequestFactory();
		
		WorkspaceSwitchingManager.shutDownWorkspaceSwitchingManager();
		
		ServerStatusDialog.shutdownServerStatusDialog();

		splash = null;
		splashFrame = null;
		// firstApplet goes back to true, so the next initApplet runs make and the full startup
		// again.
		firstApplet = true;
		logonDialog = null;
		workspaceNotFoundURL = null;
		workspaceNotFoundArgs = null;
		workplaceLoaded = false;
		terminateAfterBind = false;

		Adapter.resetAdapterCounter();
		AdapterTypeTable.cleanup();
		CMWApplet.cleanupStatic();

		SystemStateMgr.terminate();

		if (cnpClientMgr != null) {
			SingletonManager.remove(cnpClientMgr);
			cnpClientMgr = null;
		}

		function.exit();
	}

	/**
	 * Static method to select the workspace specified in the Portal specific
	 * URL for the current safe window.
	 *  
	 */
	public static void selectWorkspaceByURL(String url, CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public,
				"selectWorkspaceByURL(String)");

		try {
			if (url == null || url.length() <= 0) {
				throw new IllegalArgumentException(
						"Required URL arguments invalid");
			}

			Navigator nav = getNavigator(appCtx);

			if (nav != null) {
				String nav_id = (String) appCtx.getProperty("-5001");
				if (nav_id == null)
					nav_id = (String) appCtx.getProperty("navigator_id");
				String workspace_type = (String) appCtx.getProperty("-1021A");
				if (workspace_type == null)
					workspace_type = (String) appCtx.getProperty(
							"workspace_type");
				String object_id = (String) appCtx.getProperty("-1020");
				if (object_id == null)
					object_id = (String) appCtx.getProperty("object_id");
				String workspace_id = (String) appCtx.getProperty("-10105");
				if (workspace_id == null)
					workspace_id = (String) appCtx.getProperty("workspace_id");
				String workspace_group_id = (String) appCtx.getProperty("-2400");
				String linkTarget = (String) appCtx.getProperty("-10114");

				if (nav_id == null
						|| workspace_type == null
						|| object_id == null
						|| workspace_id == null
						|| (workspace_group_id == null && workspace_type != null && workspace_type
								.equals("EVENT"))) {

					WorkspaceLinkHelper.LocateWorkspace(
							createFilters(appCtx), true, appCtx);
				} else {
					// A workspace without a parent container has no frame yet, so the named
					// workspace opens as home; otherwise it is selected in place with the link
					// target.
					if (nav.getCurrentWorkspace().getParentContainer() == null) {
						workplace.openHomeWorkspace(getNavigator(appCtx),
								nav_id, workspace_type, object_id,
								workspace_group_id, workspace_id);
					} else {
						nav.selectWorkspace(nav_id, workspace_type, object_id,
								workspace_group_id, workspace_id, linkTarget);
					}
				}
			}
		} catch (Exception e) {
			if (function.isTracing(classOf.Detail)) {
				function
						.print("EXCEPTION: Failed to successfully select "
								+ "workspace by URL: " + e.toString());
				function.print(e, true);
			}

			try {
				showDocument(appCtx, workspaceNotFoundPage, true);
			} catch (Exception e1) {
				// should not happen
				if (function.isTracing(classOf.Error)) {
					function
							.print("EXCEPTION: Unable to successfully show "
									+ "Workspace Not Found page");
					function.print("EXCEPTION: " + e1.toString());
				}
			}
		}
		function.exit();
	}

	/**
	 * Returns true when client and server are incompatible. It first copies the server's
	 * environment settings into the global context. A server value, when present, must equal the
	 * client value. When absent, only the value "610" passes, so with the fixed client value an
	 * absent server value counts as incompatible. Browser clients are sent to a page; desktop
	 * clients see a dialog and exit.
	 */
	public static boolean checkServerClientCompatibility(CNPAppContext context) {
		Function function = unit.entry(entryOf.Public,
				"checkServerClientCompatibility( CNPAppContext )");

		String serverCompatibleVersionVal = null;
		String clientCompatibleVersionVal = null;

		PropertySet envProps = (PropertySet)UserManager
				.getCurrentUser().getProperty("-1081");
		if(envProps != null)
		{
			if(function.isTracing( classOf.Detail ))
			{				
				function.print("Environment variables from KFWENV found and set");
			}

			Integer attachSegmentMax = (Integer)envProps.getProperty("-10517");
			Integer attachTotalMax = (Integer)envProps.getProperty("-10516");
			
			Boolean loggingLevel = (Boolean)envProps.getProperty("-17003c", Boolean.FALSE);
			Boolean duplicateCheck = (Boolean)envProps.getProperty("-1085", Boolean.FALSE);
			Boolean displayErrorNodes = (Boolean)envProps.getProperty("-1087", Boolean.FALSE);			
			
			String portNum = (String)envProps.getProperty("-1083");
			
			// A fixed default is stored when the server sends no value.
			if(portNum == null)
				portNum = "8008"; //set the default
			
			CNPGlobalAppContext.putProperty("-1083", portNum);

			CNPGlobalAppContext.putProperty("ATTACH_SEGMENT_MAX", attachSegmentMax.toString());
			CNPGlobalAppContext.putProperty("ATTACH_TOTAL_MAX", attachTotalMax.toString());
			
			CNPGlobalAppContext.putProperty("-17003c", loggingLevel.toString());
			CNPGlobalAppContext.putProperty("-1085", duplicateCheck.toString());
			CNPGlobalAppContext.putProperty("-1087", displayErrorNodes.toString());
			
		}

		clientCompatibleVersionVal = "6222";

		if (function.isTracing(classOf.Detail)) {
		    function
				.print("TEP Client compatibility version is " + clientCompatibleVersionVal);
		}

		String serverBuildProperty = (String) UserManager
				.getCurrentUser().getProperty("-1024");

		serverCompatibleVersionVal = extractCompatibilityVersion (serverBuildProperty);

		boolean isIncompatible = false;
		// allow cases when the client is mainline and server is
		// branch or vice-versa
		if ((serverCompatibleVersionVal != null && !clientCompatibleVersionVal
				.equals(serverCompatibleVersionVal))
				|| (serverCompatibleVersionVal == null && !clientCompatibleVersionVal
						.equals("610"))) {
			isIncompatible = true;
			if (function.isTracing(classOf.Error)) {
				function
						.print("ERROR: The Tivoli Enterprise Portal client and server versions are not compatible; your client session will terminate.");
				function.print("ERROR: Have your system administrator update the client or server to a suitable version.");
			}
		}

		if (isIncompatible) {
			if (CNPGlobalAppContext.isBrowserClient()) {
				try {
					showDocument(context, versionsMismatchURL, false);
				} catch (Exception e) {

					if (function.isTracing(classOf.Error)) {
						function
								.print("EXCEPTION: Failed to successfully show incompatibleVersions Page: "
										+ e.toString());
					}

				}
			} else {
				String titleBar = KfwBundle.getBundle().getString(
						"KFWc0098ac");
				String msg = ResourceBundle.getBundle(
						"candle.fw.resources.KfwMessageBundle").getString(
						"VERSIONS_MISSMATCH_ERROR_TEXT");
				JOptionPane.showMessageDialog(
						(java.awt.Component) CNPClientMgr.logonDialog.getComponent(), msg,
						titleBar, JOptionPane.ERROR_MESSAGE);
				// The desktop client exits with code 0 right after the user dismisses the error.
				CNPClientMgr.exitDesktopClient(0);
			}
		}

		return (boolean) function.exitFunction(isIncompatible);

	}

	/**
	 * Splits the build text on spaces into key=value tokens, splitting each at its first '='. The
	 * last COMPATIBLE token wins: "BUILD=a COMPATIBLE=b" gives "b", and "COMPATIBLE=x=y" gives
	 * "x=y". Tokens without '=' are traced and skipped, and null is returned when no such key
	 * exists.
	 */
	private  static String extractCompatibilityVersion(
			String serverBuildProperty) {
		Function function = unit.entry(entryOf.Private, "extractCompatibilityVersion(String)");

		String serverCompatibleVersionVal = null;

		if (serverBuildProperty != null
				&& serverBuildProperty.trim().length() > 0) {
			StringTokenizer tokenizer = new StringTokenizer(
					serverBuildProperty, " ");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();

				int index = token.indexOf("=");
				if (index > -1) {

					String key = token.substring(0, index);
					String val = token.substring(index + 1);

					if (key != null
							&& key
									.equals("COMPATIBLE")) {
						serverCompatibleVersionVal = val;
						if (function.isTracing(classOf.Detail)) {
							function.print("Server Compatible Version is "
									+ val);
						}
					}
				} else {
					if (function.isTracing(classOf.Detail)) {
						function.print("Equals sign not found in Token: "
								+ token);
					}
				}
			}
		}

		if (serverCompatibleVersionVal == null
				&& function.isTracing(classOf.Detail)) {
			function.print("Server Compatible Version was not found.");
		}
		
		return (String)function.exitFunction(serverCompatibleVersionVal);
	}

	private static PropertySet createFilters(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Private,
				"createFilters ( CNPAppContext )");

		Object o;

		// Only the listed keys are copied, and absent ones are left out. For example, object_id
		// "A" with -1020 "B" yields object_id "B". workspace_group_id has no internal key.
		PropertySet props = new PropertySet();

		// Query string names ('_' separated lower case) are the public Portal
		// URL API; where an internal property id is also present, its value
		// overrides the query string value.

		// navigator_id = -5001
		o = appCtx.getProperty("navigator_id");
		if (o != null) {
			props.putProperty("navigator_id", o);
		}
		o = appCtx.getProperty("-5001");
		if (o != null) {
			props.putProperty("navigator_id", o);
		}

		o = appCtx.getProperty("managed_system_name");
		if (o != null) {
			props.putProperty("managed_system_name", o);
		}

		o = appCtx.getProperty("hostname");
		if (o != null) {
			props.putProperty("hostname", o);
		}

		o = appCtx.getProperty("ip_address");
		if (o != null) {
			props.putProperty("ip_address", o);
		}

		o = appCtx.getProperty("product_code");
		if (o != null) {
			props.putProperty("product_code", o);
		}

		o = appCtx.getProperty("affinity");
		if (o != null) {
			props.putProperty("affinity", o);
		}

		o = appCtx.getProperty("smfid");
		if (o != null) {
			props.putProperty("smfid", o);
		}

		// workspace_type = -1021A
		o = appCtx.getProperty("workspace_type");
		if (o != null) {
			props.putProperty("workspace_type", o);
		}
		o = appCtx.getProperty("-1021A");
		if (o != null) {
			props.putProperty("workspace_type", o);
		}

		// workspace_id = -10105
		o = appCtx.getProperty("workspace_id");
		if (o != null) {
			props.putProperty("workspace_id", o);
		}
		o = appCtx.getProperty("-10105");
		if (o != null) {
			props.putProperty("workspace_id", o);
		}

		o = appCtx.getProperty("workspace_group_id");
		if (o != null) {
			props.putProperty("workspace_group_id", o);
		}

		// object_id = -1020
		o = appCtx.getProperty("object_id");
		if (o != null) {
			props.putProperty("object_id", o);
		}
		o = appCtx.getProperty("-1020");
		if (o != null) {
			props.putProperty("object_id", o);
		}

		return (PropertySet) function.exitFunction( props );
	}

	/**
	 * Returns the content pane of the context's FrameAdapter, or null for a null context or when
	 * no FrameAdapter is bound.
	 */
	public static Container getAdapterContentPane(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public,
				"getAdapterContentPane()");

		JPanel contentPane = null;
		if (appCtx != null) {
			int appletID = appCtx.getAppletID();

			FrameAdapter fa = getFrameAdapter(appCtx);

			if (fa == null) {
				if (function.isTracing(classOf.Error)) {
					function.print("FrameAdapter not found for TEP Applet " + appletID);
				}
			} else {
				contentPane = fa.getContentPane();
			}
		}
		return (Container)function.exitFunction(contentPane);
	}  
	  

	/**
	 * Posts runPublishURL to the event dispatch thread. With a delay configured, a new thread
	 * first sleeps publishURLDelay seconds (3 gives 3000 ms), and an interruption only publishes
	 * early.
	 */
	public static void publishURL(final URL _pageURL,
			final CNPAppContext _appContext) {
		Function function = unit.entry(entryOf.Public,
				"publishURL(URL,CNPAppContext)");

		final URL pageURL = _pageURL;
		final CNPAppContext appContext = _appContext;

		Runnable r = new Runnable() {
			public void run() {
				runPublishURL(pageURL, appContext);
			}
		};

		if (publishURLDelay > 0) {
			if (function.isTracing(classOf.Detail)) {
				function.print("URL publishing delayed for "
						+ publishURLDelay + " seconds");
			}
			new Thread() {
				public void run() {
					try {
						Thread.sleep(publishURLDelay * 1000);
					} catch (InterruptedException e) {
					}
					SwingUtilities.invokeLater(r);
				}
			}.start();
		} else {
			if (function.isTracing(classOf.Detail)) {
				function.print("URL being published with no delay");
			}
			SwingUtilities.invokeLater(r);
		}
		function.exit();
	}

	private static void runPublishURL(URL _pageURL,
			CNPAppContext _appContext) {
		Function function = unit.entry(entryOf.Private,
				"runPublishURL(URL,CNPAppContext)");

		if (CNPGlobalAppContext.systemOutEnabled()) {
			System.out.println("PublishURL "
					+ ((CMWApplet) _appContext.getApplet()).appletID);
		}

		URL pageURL = _pageURL;
		try {
			CNPAppContext appContext = _appContext;

			String windowName = null;

			// In new-tab mode with reuse, the tab is looked up by the query part of the URL,
			// ignoring the bookmark id. The URL is then rebuilt from its base and that tab's
			// searchable URL, and the tab is marked ready and switching. A URL without '?' makes
			// substring(-1) throw, which lands in the catch below.
			if (appContext.openInNewTab()) {
			    if (appContext.reuseTab()) {
				    String url = pageURL.toString();
					int qindex = url.indexOf('?');
					String canonical = url.substring(qindex);
					CNPAppContext tabContext = CNPAppContextMgr.findAppContextIgnoreBookmarkId(canonical);
					
					if(tabContext != null) {
	                    //redo the page url to include the new bookmark id
		                url = url.substring(0, qindex) + tabContext.getSearchableURL();
			            pageURL = new URL(url); 
            			
				        tabContext.setLastRenderedURL(pageURL.toString());
					    tabContext.setRenderReady(true);
					    tabContext.setContextSwitchInProgress(true);

                        windowName = tabContext.getWindowName();					
					}
				}
			} else {
				// In same-tab mode this context itself becomes render-ready with the new URL.
				appContext.setLastRenderedURL(pageURL.toString());
				appContext.setRenderReady(true);
			}

			setServerReconnectInProgress(false);

			JSObject window = CNPAppContextMgr.getJavaScriptWindow(appContext.getApplet());
			if (window != null) {
				// The JavaScript publishURL receives the URL, "true" or "false" for the new-tab
				// mode, and the reused tab's window name, which stays null when no tab was found.
				Object args[] = new Object[3];
				args[0] = pageURL.toString();
                args[1] = appContext.openInNewTab() ? "true" : "false";
                args[2] = windowName;
	            window.call("publishURL", args);
				// Same-tab publishes are remembered for showLastPublishedURL; after a new-tab
				// publish, the context returns to same-tab mode with reuse enabled.
				if(!appContext.openInNewTab()) {					
				    lastPublishedURL = pageURL;
				} else {
					appContext.setOpenInNewTab(false);
					appContext.setReuseTab(true);
				}
			} else {
				if (function.isTracing(classOf.Error)) {
					function.print("JavaScript window acquisition failed");
					function.print("TargetURL not published: "
							+ pageURL.toString());
				}
			}
		} catch (Exception e) {
			if (function.isTracing(classOf.Error)) {
				function.print("Exception during publishURL. Exception: "
						+ e.toString());
				function.print("Exception during publishURL. TargetURL: "
						+ pageURL.toString());
			}

			if (CNPGlobalAppContext.systemOutEnabled()) {
				System.out.println("*** PublishURL exception "
						+ _appContext.getAppletID());
			}
		}
		function.exit();
	}

	/**
	 * At detail tracing the current URL is read and traced first; the JavaScript
	 * setCookieTargetURL is then called with no arguments. Errors are only traced.
	 */
	public static void setCookieTargetURL(CNPAppContext appContext) {
		Function function = unit.entry(entryOf.Public, "setCookieTargetURL");

		try {
			JSObject window = appContext.getWindow();

			if (window != null) {
				if (function.isTracing(classOf.Detail)) {
					Object currentURLArgs[] = null;

					Object currentURLObject = window.call("getCurrentURL",
							currentURLArgs);

					function.print("Setting current URL into cookie: "
							+ currentURLObject.toString());
				}

				String setURLCookieArgs[] = {};
				window.call("setCookieTargetURL", setURLCookieArgs);
			}
		} catch (Exception e) {
			if (function.isTracing(classOf.Error)) {
				function.print("Exception when setting TargetURL. "
						+ "Exception: " + e.toString());
			}
		}
		function.exit();
	}

	/**
	 * Passes the cookie name and the LTPA cookie domain to the JavaScript deleteBrowserCookie; a
	 * missing window or an error leaves the cookie alone.
	 */
	public static void deleteBrowserCookie(CNPAppContext context,
			String cookieName) {
		Function mytracer = unit.entry(entryOf.Public,
				"deleteBrowserCookie (CNPAppContext, String)");
		try {
			JSObject window = CNPAppContextMgr.getJavaScriptWindow(context
					.getApplet());
			if (window != null) {
				if (mytracer.isTracing(classOf.Detail))
					mytracer.print("Deleting cookie " + cookieName);

				String ltpaCookieDomain = getLTPACookieDomain();

				Object args[] = new Object[2];
				args[0] = cookieName;
				args[1] = ltpaCookieDomain;

				window.call("deleteBrowserCookie", args);
			}
		} catch (Exception e) {
			if (mytracer.isTracing(classOf.Error)) {
				mytracer.print("Exception deleting cookie. Exception: "
						+ e.toString());
			}
		}
		mytracer.exit();
	}

	/**
	 * Sends only name, value and Integer.MAX_VALUE as the expiry argument; no path or domain is
	 * passed, so the JavaScript side picks its own.
	 */
	public static void setBrowserCookie(CNPAppContext context,
			String cookieName, String cookieValue) {
		Function mytracer = unit.entry(entryOf.Public,
				"setBrowserCookie (CNPAppContext, String, String)");
		try {
			JSObject window = CNPAppContextMgr.getJavaScriptWindow(context
					.getApplet());
			if (window != null) {
				if (mytracer.isTracing(classOf.Detail))
					mytracer.print("Setting cookie " + cookieName + " to "
							+ cookieValue);

				Object args[] = new Object[3];
				args[0] = cookieName;
				args[1] = cookieValue;
				args[2] = String.valueOf(Integer.MAX_VALUE);

				window.call("setBrowserCookie", args);
			}
		} catch (Exception e) {
			if (mytracer.isTracing(classOf.Error)) {
				mytracer.print("Exception when setting browser cookie. "
						+ "Exception: " + e.toString());
			}
		}
		mytracer.exit();
	}

	/**
	 * Expiry is 60 by default, replaced by cnp.cookie.ltpa.expiration when set; path "/" and the
	 * LTPA cookie domain are passed along.
	 */
	public static void setBrowserFileBasedCookie(CNPAppContext context,
			String cookieName, String cookieValue) {
		Function mytracer = unit.entry(entryOf.Public,
				"setBrowserFileBasedCookie (CNPAppContext, String, String)");
		try {
			JSObject window = CNPAppContextMgr.getJavaScriptWindow(context
					.getApplet());
			if (window != null) {
				if (mytracer.isTracing(classOf.Detail))
					mytracer.print("Setting cookie " + cookieName + " to "
							+ cookieValue);

				int cookieExpiration = 60; // in seconds
				String cookieExpirationString = CNPGlobalAppContext
						.getProperty("cnp.cookie.ltpa.expiration");
				if (cookieExpirationString != null
						&& cookieExpirationString.length() > 0) {
					cookieExpiration = Integer.parseInt(cookieExpirationString);
				}
				if (mytracer.isTracing(classOf.Detail))
					mytracer.print("Cookie expiration is set to: "
							+ cookieExpiration + " seconds.");

				String ltpaCookieDomain = getLTPACookieDomain();

				Object args[] = new Object[5];
				args[0] = cookieName;
				args[1] = cookieValue;
				args[2] = java.lang.Integer.toString(cookieExpiration);
				args[3] = "/";
				args[4] = ltpaCookieDomain;

				window.call("setBrowserCookie", args);
			}
		} catch (Exception e) {
			if (mytracer.isTracing(classOf.Error)) {
				mytracer.print("Exception when setting " + cookieName
						+ " cookie. " + "Exception: " + e.toString());
			}
		}
		mytracer.exit();
	}

	/**
	 * An empty expiry argument distinguishes this from setBrowserFileBasedCookie; path and domain
	 * are the same.
	 */
	public static void setBrowserSessionBasedCookie(CNPAppContext context,
			String cookieName, String cookieValue) {
		Function mytracer = unit
				.entry(entryOf.Public,
						"setBrowserSessionBasedCookie (CNPAppContext, String, String)");
		try {
			JSObject window = CNPAppContextMgr.getJavaScriptWindow(context
					.getApplet());
			if (window != null) {
				if (mytracer.isTracing(classOf.Detail))
					mytracer.print("Setting cookie " + cookieName + " to "
							+ cookieValue);

				String ltpaCookieDomain = getLTPACookieDomain();

				Object args[] = new Object[5];
				args[0] = cookieName;
				args[1] = cookieValue;
				args[2] = "";
				args[3] = "/";
				args[4] = ltpaCookieDomain;

				window.call("setBrowserCookie", args);
			}
		} catch (Exception e) {
			if (mytracer.isTracing(classOf.Error)) {
				mytracer.print("Exception when setting " + cookieName
						+ " cookie. " + "Exception: " + e.toString());
			}
		}
		mytracer.exit();
	}

	/**
	 * Browser only; desktop clients always get false. The cookie is read on the event dispatch
	 * thread, and only the exact value "true" counts. Callers include CookiePollThread, off the
	 * dispatch thread, and logon.
	 */
	public static boolean getLTPAInvalidCookie(final CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public, "getLTPAInvalidCookie");
		boolean result = false;
		try {
			if (browserClient) {

				// The local Runnable carries the result across the thread hop; invokeAndWait
				// finishes before getCookieIsTrue is read.
				final class GLC implements Runnable {
					boolean cookieTrue;

					GLC() {
						cookieTrue = false;
					}

					public void run() {
						String result = getBrowserCookie(appCtx, "LtpaTokenInvalid");
						if (result != null && result.equals("true")) {
							cookieTrue = true;
						} else {
							cookieTrue = false;
						}
					}

					public boolean getCookieIsTrue() {
						return cookieTrue;
					}
				}

				final GLC gLC = new GLC();
				if (javax.swing.SwingUtilities.isEventDispatchThread()) {
					gLC.run();
				} else {
					javax.swing.SwingUtilities.invokeAndWait(gLC);
				}

				result = gLC.getCookieIsTrue();
			}
		} catch (Exception e) {
			function.print("EXCEPTION: getting browser session cookie: "
					+ e.toString());
			function.print(e, true);
		}
		function.exitFunction(result);
		return result;
	}

	/**
	 * true sets a session cookie LtpaTokenInvalid=true; false deletes it. Runs on the event
	 * dispatch thread and waits for it, and does nothing for desktop clients.
	 */
	public static void setLTPAInvalidCookie(final CNPAppContext appCtx,
			final boolean value) {
		Function function = unit.entry(entryOf.Public, "setLTPAInvalidCookie");
		try {
			if (browserClient) {
				Runnable r = new Runnable() {
					public void run() {
						if (value) {
							setBrowserSessionBasedCookie(appCtx,
									"LtpaTokenInvalid", "true");
						} else {
							deleteBrowserCookie(appCtx, "LtpaTokenInvalid");
						}
					}
				};
				if (javax.swing.SwingUtilities.isEventDispatchThread()) {
					r.run();
				} else {
					javax.swing.SwingUtilities.invokeAndWait(r);
				}
			}
		} catch (Exception e) {
			function.print("EXCEPTION: setting browser session cookie: "
					+ e.toString());
			function.print(e, true);
		}
		function.exit();
	}

	/**
	 * Both conditions must hold: logon done and workplace loaded. A logon whose workplace load
	 * failed still returns false.
	 */
	public static boolean isLoginPast() {
		Function function = unit.entry(entryOf.Public, "isLoginPast()");
		boolean result = false;
		if (!logonInProgress && workplaceLoaded) {
			result = true;
		}
		function.exitFunction(result);
		return result;
	}

	/**
	 * Returns the cookie value from the JavaScript getBrowserCookie, or null when there is no
	 * window or the call throws.
	 */
	public static String getBrowserCookie(CNPAppContext context, String cookieName) {
		Function mytracer = unit.entry(entryOf.Public, "getBrowserCookie (CNPAppContext, String)");
		String result = null;
		try {
			JSObject window = CNPAppContextMgr.getJavaScriptWindow(context.getApplet());
			if (window != null) {
				if (mytracer.isTracing(classOf.Detail))
					mytracer.print("Getting cookie " + cookieName + " .");

				Object args[] = new Object[1];
				args[0] = cookieName;

				result = (String) window.call("getBrowserCookie", args);
			}
		} catch (Exception e) {
			if (mytracer.isTracing(classOf.Error)) {
				mytracer.print("Exception when retrieving " + cookieName + " cookie. "
						+ "Exception: " + e.toString());
			}
		}
		return (String)mytracer.exitFunction(result);
	}

	/**
	 * A built-in default domain is used unless cnp.cookie.domain is non-empty, in which case its
	 * trimmed value is returned.
	 */
	public static String getLTPACookieDomain() {
		Function function = unit.entry(entryOf.Public, "getLTPACookieDomain()");

		String ltpaCookieDomain = "company.example";

		String ltpaCookieDomainProperty = CNPGlobalAppContext
				.getProperty("cnp.cookie.domain");
		if (ltpaCookieDomainProperty != null
				&& ltpaCookieDomainProperty.length() > 0) {
			ltpaCookieDomain = ltpaCookieDomainProperty.trim();
		}
		return (String)function.exitFunction(ltpaCookieDomain);
	}

	/**
	 * Starts or ends a workspace switch for one context. Starting fails, with a system alert, only
	 * when the server is unavailable, and then returns false. Otherwise the window is marked busy,
	 * the expected vote count is set, and a failsafe thread is started for a new switch. Ending
	 * interrupts the failsafe and clears the flags.
	 */
	public static boolean setWorkspaceSwitchInProgress(CNPAppContext appCtx,
			boolean f) {
		Function function = unit.entry(entryOf.Public,
				"setWorkspaceSwitchInProgress");

		SystemStateMgr.setWorkspaceSwitchInProgress(f, appCtx.getWindowName());
		
		boolean result = true;

		synchronized (wsSwitchLock) {
			int appletID = 0;
			if (appCtx != null) {
				appletID = appCtx.getAppletID();
			}
			
			if(f)
			{
				result = SystemStateMgr.isServerAvailable();
				
				if(!result)
				{
					if (function.isTracing(classOf.Error)) {
						function
						.print("WorkspaceSwitch denied due to ServerUnavailable condition");
					}
					
					UIFeedbackMgr.presentSystemAlert(
							SystemStateMgr.getServerState(), SystemStateMgr
							.getServerStateProperties());
					
					return (boolean) function.exitFunction(false);
				}
			}

			if (function.isTracing(classOf.Detail)) {
				if (f) {
					function.print("Setting WorkspaceSwitch InProgress "
							+ appletID);
					if(CNPGlobalAppContext.systemOutEnabled)
						System.out.println("Setting WorkspaceSwitch InProgress "
							+ appletID);
				} else {
					function.print("Setting WorkspaceSwitch NotInProgress "
							+ appletID);
					if(CNPGlobalAppContext.systemOutEnabled)
						System.out.println("Setting WorkspaceSwitch NotInProgress "
							+ appletID);
				}
			}

			// Captured before any change; it tells a new switch from one already running, and
			// decides whether an end call has anything to clear.
			boolean currentContextSwitchInProgressFlag = false;

			if (appCtx != null) {
				currentContextSwitchInProgressFlag = appCtx
						.isContextSwitchInProgress();
			}
			if (f) {
				UIFeedbackMgr.setCNPWindowBusy("SwitchWorkspace", appCtx,
						true);

				if (appCtx == null) {
					if (function.isTracing(classOf.Error)) {
						function.print("Error: Input CNPAppContext is null");
					}
				} else {
					Workspace currentWorkspace = getWorkspace(appCtx);

					if (currentWorkspace == null) {
						if (function.isTracing(classOf.Detail)) {
							function
									.print("Warning: Workspace not bound to "
											+ "CNPAppContext");
						}
					} else {
						if (!currentContextSwitchInProgressFlag) {
							// A new switch expects 2 votes, or 3 when the navigator's current
							// context is an SGraphContext with its own switch in progress.
							int expectedVotes = 2;
				            Navigator appNav = getNavigator(appCtx);
				            if(appNav != null) {
					            Context appCtxt = appNav.getCurrentContext();
					            if(appCtxt instanceof SGraphContext)	    
					                if(((SGraphContext)appCtxt).isContextSwitchInProgress())
					                    expectedVotes++;
				            }
				            currentWorkspace.setWorkspaceSwitchExpectedVotes(expectedVotes);					
						}
					}

					if (currentContextSwitchInProgressFlag) {
						if (function.isTracing(classOf.Detail)) {
							function.print("WorkspaceSwitch already "
									+ "InProgress" + appCtx.getAppletID());
						}
						if(CNPGlobalAppContext.systemOutEnabled)
							System.out.println("WorkspaceSwitch already InProgress " + appCtx.getAppletID());
					} else {
						appCtx.setContextSwitchInProgress(true);

						// Started after the flag is set, so the failsafe records the context's
						// current switch count as its id.
						startWorkspaceSwitchFailsafeThread(appCtx);

					}
				}
			} else {
				// Ending a switch interrupts the pending failsafe, unless the failsafe thread
				// itself is ending the switch; either way the reference is dropped.
				if (wsSwitchFailsafeThread != null) {
					if (Thread.currentThread() != wsSwitchFailsafeThread) {
						if (!wsSwitchFailsafeThread.isInterrupted()) {
							if (function.isTracing(classOf.Detail))
								function
										.print("Interrupting WSSwitchFailSafe thread");
							wsSwitchFailsafeThread.interrupt();
						} else {
							if (function.isTracing(classOf.Detail))
								function
										.print("WSSwitchFailSafe thread already interrupted");
						}
					} else {
						if (function.isTracing(classOf.Detail))
							function
									.print("Warning: WSSwitchFailSafe is resetting WorkspaceSwitchInProgress");
					}
					wsSwitchFailsafeThread = null;
				}

				UIFeedbackMgr.setCNPWindowBusy("SwitchWorkspace", appCtx,
						false);

				if (appCtx == null) {
					if (function.isTracing(classOf.Error)) {
						function.print("Error: Input CNPAppContext is null");
					}
				} else {
					Workspace currentWorkspace = getWorkspace(appCtx);

					if (currentWorkspace == null) {
						if (function.isTracing(classOf.Detail)) {
							function
									.print("Warning: Workspace not bound to "
											+ "CNPAppContext");
						}
					} else {
					    // The vote count goes back to 1 only when a switch was actually in
					    // progress.
					    if (currentContextSwitchInProgressFlag)
						   currentWorkspace.setWorkspaceSwitchExpectedVotes(1);
					}

					if (!currentContextSwitchInProgressFlag) {
						if (function.isTracing(classOf.Detail)) {
						    function.print("WorkspaceSwitch already "
									+ "NotInProgress " + appCtx.getAppletID());
						}
						if(CNPGlobalAppContext.systemOutEnabled)
							System.out.println("WorkspaceSwitch already NotInProgress " + appCtx.getAppletID());
					} else {
						appCtx.setContextSwitchInProgress(false);
					}
				}
			}
		}
		return (boolean) function.exitFunction(result);
	}

	/**
	 * Starts a thread that sleeps workspaceSwitchFailsafe seconds; 300 gives 300000 ms. If not
	 * interrupted, it ends the switch only when one is still in progress with the same switch
	 * count it recorded. A newer switch, with a changed count, is left alone.
	 */
	public static void startWorkspaceSwitchFailsafeThread(
			final CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public,
				"startWorkspaceSwitchFailsafeThread");

		if (function.isTracing(classOf.Detail))
			function.print("WorkspaceSwitch Failsafe Interval: "
					+ workspaceSwitchFailsafe + " sec.");

		final Unit unit = CNPClientMgr.unit;
		final int wsSwitchID = appCtx.getContextSwitchCount();

		wsSwitchFailsafeThread = new Thread() {
			public void run() {
				Function function = unit
						.entry(entryOf.Public,
								"startWorkspaceSwitchFailsafeThread.run()");

				boolean interrupted = false;
				int myWsSwitchId = wsSwitchID;
				CNPAppContext myAppCtx = appCtx;

				try {
					if (function.isTracing(classOf.Detail))
						function.print("Sleeping " + workspaceSwitchFailsafe
								+ " seconds ");
					Thread.currentThread();
					Thread.sleep(workspaceSwitchFailsafe * 1000);
				} catch (Exception e) {
					if (function.isTracing(classOf.Detail))
						function
								.print("WorkspaceSwitchFailsafe interrupted. "
										+ "wsSwitchID: " + myWsSwitchId
										+ " No action");
					// An interrupt means the switch already ended normally, so the thread exits
					// without action.
					interrupted = true;
				}

				if (!interrupted) {
					if (isWorkspaceSwitchInProgress(appCtx)) {
						int currentWsSwitchID = myAppCtx.getContextSwitchCount();
						if (currentWsSwitchID == myWsSwitchId) {
							if (function.isTracing(classOf.Detail))
								function.print("WorkspaceSwitch "
										+ myWsSwitchId
										+ " still in progress. Resetting");

							setWorkspaceSwitchInProgress(myAppCtx, false);
						} else {
							if (function.isTracing(classOf.Detail))
								function.print("WorkspaceSwitch current "
										+ "WSSwitchID" + currentWsSwitchID
										+ " not matched with initial: "
										+ myWsSwitchId + " No action");
						}
					} else {
						if (function.isTracing(classOf.Detail))
							function.print("WorkspaceSwitch " + myWsSwitchId
									+ " not in progress. No action");
					}
				}
				function.exit();
			}
		};

		wsSwitchFailsafeThread.start();

		function.exit();
	}

	public static boolean isWorkspaceSwitchInProgress(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public,
				"isWorkspaceSwitchInProgress");

		boolean result = false;

		// A null context asks whether any bound context has a switch in progress.
		if (appCtx == null) {
			result = isWorkspaceSwitchInProgress();
		} else {
			result = appCtx.isContextSwitchInProgress();
		}

		return (boolean) function.exitFunction(result);
	}

	/**
	 * True as soon as one bound context has a switch in progress; false when none does or no
	 * context is bound.
	 */
	public static boolean isWorkspaceSwitchInProgress() {
		Function function = unit.entry(entryOf.Public,
				"isWorkspaceSwitchInProgress");

		boolean result = false;

		Enumeration appContexts = CNPAppContextMgr.getAppContexts();
		if (appContexts != null) {
			while (appContexts.hasMoreElements()) {
				CNPAppContext appCtx = (CNPAppContext) appContexts
						.nextElement();

				result = appCtx.isContextSwitchInProgress();

				if (result) {
					break;
				}
			}
		}
		return (boolean) function.exitFunction(result);
	}

	/**
	 * Shows the applet's reset panel, unless it is already shown, and makes the FrameAdapter a
	 * validate root again after switchContentPaneHelper turned that off.
	 */
	public static void resetContentPane(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public, "resetContentPane");

		CMWApplet applet = (CMWApplet) appCtx.getApplet();
		if (applet != null) {
			if (applet.getContentPane() == applet.resetPanel) {
				if (function.isTracing(classOf.Detail))
					function.print("ContentPane already reset. Skipping");
			} else {
				applet.setContentPane(applet.resetPanel);
			}

			FrameAdapter fa = getFrameAdapter(appCtx);
			if (fa != null) {
				fa.setValidateRoot(true);
			}
		}
		function.exit();
	}

	/**
	 * Browser only. Resolves filename under the localized code base; for example, exit.html
	 * becomes the localized base followed by exit.html, while pluginHelpURL is used as it is.
	 * replaceCurrent resets the pane and calls the JavaScript openNewBrowserWindow; otherwise the
	 * page is shown in the parent frame. Errors are traced.
	 */
	public static void showDocument(CNPAppContext appCtx, String filename,
			boolean replaceCurrent) {
		Function function = unit.entry(entryOf.Public, "showDocument()");

		if (browserClient) {
			if (filename == null || filename.length() == 0) {
				if (function.isTracing(classOf.Error)) {
					function.print("Error: Input HTML filename null or "
							+ "empty string");
				}
			} else if (appCtx == null) {
				if (function.isTracing(classOf.Error)) {
					function.print("Error: Input CNPAppContext is null");
				}
			} else {
				Applet opener = appCtx.getApplet();
				if (opener == null) {
					if (function.isTracing(classOf.Detail)) {
						function.print("Error: Input CNPAppContext not bound "
								+ "to TEP Applet");
					}
				} else {
					if (function.isTracing(classOf.Detail)) {
						function.print("Showing HTML document: " + filename);
					}

					try {

						String codeBaseName = "";
						if(!filename.equals(pluginHelpURL))
						{
							codeBaseName = Utility.getLocalizedBaseURL(
										CNPGlobalAppContext.getCodeBase()
										.toString(), filename,
										BundleManager.getCurrentLocale());
						}

						URL urlCodebase = new URL( codeBaseName + filename );

						if (function.isTracing(classOf.Detail)) {
							function.print("Full URL: " + urlCodebase.toString());
						}

						if (replaceCurrent) {
							resetContentPane(appCtx);

							Object[] args = { urlCodebase.toString() };

							appCtx.getWindow().call("openNewBrowserWindow", args);
						}
						else {
							// show the document in the parent frame
							opener.getAppletContext().showDocument(urlCodebase, "_parent");
						}
					} catch (Exception e) {
						if (function.isTracing(classOf.Error)) {
							function
									.print("EXCEPTION: Forming URL from "
											+ filename);
							function.print(e, true);
						}
					}
				}
			}
		}
		function.exit();
	}

	/**
	 * Uses the one-argument AppletContext.showDocument, which replaces the page holding the
	 * applet; nothing happens when no URL has been published yet.
	 */
	public static void showLastPublishedURL(Applet opener) {
		Function function = unit.entry(entryOf.Public,
				"showLastPublishedURL()");

		if (lastPublishedURL == null) {
			if (function.isTracing(classOf.Error)) {
				function.print("LastPublishedURL is null. Operation not "
						+ "performed");
			}
		} else {

			if (function.isTracing(classOf.Detail)) {
				function.print("Showing URL: " + lastPublishedURL.toString());
			}
			
			opener.getAppletContext().showDocument(lastPublishedURL);		         
		}
		function.exit();
	}

	/**
	 * Asks the server for a FILE definition. A request failure cleans the request up and throws
	 * FailedOperationException to the caller. The two URLs come from -10506 and -10507 on the
	 * result.
	 */
	public static void setResourceBaseURLGlobalProperties() {
		Function function = unit.entry(entryOf.Public,
				"setResourceBaseURLGlobalProperties ())");

		PBasedRequest request = null;
		String baseURL = null;
		String httpURL = null;
		try {
			request = RequestFactory.makeRequest("FILE",
					0, "FILE", "");
			request.putConstraint("-10505", Boolean.TRUE);
			request.putConstraint("-10508", CNPGlobalAppContext
					.getProperty("cnp.http.url.host"));
			request.execute();
		} catch (Exception e) {
			if (request != null) {
				request.cleanup();
			}

			throw new FailedOperationException();
		}

		Object result = null;
		if (request != null) {
			result = request.getResult();
		}

		if (result != null && result instanceof PBasedModel) {
			PBasedModel fileDef = (PBasedModel) result;

			baseURL = (String) fileDef
					.getProperty("-10506");
			httpURL = (String) fileDef
					.getProperty("-10507");

			// When the server gives neither URL, the base is derived from cnp.http.url.DataBus:
			// "x/cnp/client/ior/a.ior?q" loses its query, is cut after the last '/', and has
			// "/cnp/client/ior/" replaced, giving "x/cnp/kdh/lib/".
			if (httpURL == null && baseURL == null) {
				String httpURLBase = CNPGlobalAppContext
						.getProperty("cnp.http.url.DataBus");

				if (httpURLBase != null) {
					int end = httpURLBase.indexOf('?');
					if (end >= 0) {
						httpURLBase = httpURLBase.substring(0, end);
					}
					end = httpURLBase.lastIndexOf('/');
					if (end >= 0) {
						baseURL = httpURLBase.substring(0, end + 1);
						end = baseURL.lastIndexOf("/cnp/client/ior/");
						if (end >= 0) {
							baseURL = baseURL.substring(0, end) + "/cnp/kdh/lib/";
						}
					}
				}
			}
		}

		// Only non-null values are stored in the global context.
		if (baseURL != null) {
			CNPGlobalAppContext.putProperty(
					"-10506", baseURL);

			if (function.isTracing(classOf.Detail)) {
				function.print("Resource base URL: " + baseURL);
			}
		}

		if (httpURL != null) {
			CNPGlobalAppContext.putProperty("-10507", httpURL);

			if (function.isTracing(classOf.Detail)) {
				function.print("Resource base URL: " + httpURL);
			}
		}
		function.exit();
	}

	/**
	 * Trace-only listing of the bound objects in enumeration order, with adapter, context or group
	 * ids where the type has one.
	 */
	public static void dumpBoundObjects(CNPAppContext appCtx) {
		Function function = unit.entry(entryOf.Public, "dumpBoundObjects");

		if (function.isTracing(classOf.Detail)) {
			Enumeration enumerator = appCtx.getBoundObjects();
			int boundObjectNum = 0;

			while (enumerator.hasMoreElements()) {
				++boundObjectNum;
				AppContextBindable bObject = (AppContextBindable) enumerator
						.nextElement();

				function.print("boundObject " + boundObjectNum + ": "
						+ bObject.getClass().getName());

				if (bObject instanceof Adapter) {
					function.print("Adapter " + ((Adapter) bObject).adapterID);
				} else if (bObject instanceof Context) {
					function.print("Context " + ((Context) bObject).instanceID);
				} else if (bObject instanceof ContextGroup) {
					function.print("ContextGroup "
							+ ((ContextGroup) bObject).instanceID);
				}
			}
		}
		function.exit();
	}

	static void setServerReconnectInProgress(boolean f) {
		Function function = unit.entry(entryOf.Public,
				"setServerReconnectInProgress");

		// Desktop clients ignore the call entirely.
		if (CNPGlobalAppContext.isBrowserClient()) {
			serverReconnectInProgress = f;

			if (function.isTracing(classOf.Detail)) {
				if (f) {
					function.print("ServerReconnect set in progress");
				} else {
					function.print("ServerReconnect set not in progress");
				}
			}
		}
		function.exit();
	}

	////////////////////////////////////////////////////////////////// SPLASH
	/**
	 * Show a splash window while the client starts up.
	 *  
	 */
	public static void showSplash(int splashSeconds) {
		Function function = unit.entry(entryOf.Public, "showSplash");

		FrameAdapter fa = getFrameAdapter(null);
		Frame frame = null;
		if(fa != null) {
			frame = WindowAdapter.getFrame((Container)fa.getComponent());
		}
		splashFrame = new JWindow(frame);
		splashFrame.setVisible(false);

		String workspaceName = null;
		if (workplaceLoaded) {
			if(UserManager.getCurrentUser().isPermitted("KFW/FEATURE/DE/ENABLE")) {
				workspaceName = KfwBundle.getBundle().getString("KFWz0005a");
			} else {
				workspaceName = KfwBundle.getBundle().getString("KFWz0004a");
			}
			if(UserManager.getCurrentUser().isPermitted("KFW/FEATURE/EE/ENABLE")) {
				workspaceName = KfwBundle.getBundle().getString("KFWz0006a");
			}
		}

		splash = new Splash(splashFrame,
				KfwImageBundle.getBundle().getImage("SPLASH"), splashSeconds,
				new SplashListener(), workspaceName);

		splash.toFront();
		function.exit();
	}

	/**
	 * Fired by the splash; dismissal runs on the event dispatch thread and only drops the static
	 * references to the splash and its window.
	 */
	static private class SplashListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			Function function = unit.entry(entryOf.Public, "actionPerformed");

			if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dismissSplash();
					}
				});
			} else {
				dismissSplash();
			}

			function.exit();
		}

		public void dismissSplash() {
			splash = null;
			splashFrame = null;
		}
	}

	/**
	 * Hide password values in a URL or query string before tracing it.
	 */
	private static String maskCredentials(String text) {
		if (text == null) {
			return null;
		}
		// Case-insensitive, and the value ends at the next '&': "a=1&Password=x&b=2" becomes
		// "a=1&Password=****&b=2", and a -12100 value is masked the same way.
		return text.replaceAll("(?i)(password|-12100)=[^&]*", "$1=****");
	}

	/**
	 * Gathers credentials, then shows the logon dialog. The user id and password come from the
	 * browser URL's query string, but are used only when no usable LtpaToken cookie exists, with
	 * global properties as fallback. Results go to the USER and -12100 global properties, which
	 * logonOnEventDispatchThread reads.
	 */
	public void logon(CNPAppContext appContext, Authorizer auth) {
		Function function = unit.entry(entryOf.Public, "logon()");

		logonInProgress = true;

		String userString = null;
		String passwordString = null;

		JSObject window = appContext.getWindow();
		if (window != null) {
			Object args[] = {};
			String url = (String) window.call("getCurrentURL", args);

			function.print("url = '" + maskCredentials(url) + "'");

			if (url != null) {
				try {
					String query = (new URL(url)).getQuery();

					if (function.isTracing(classOf.Detail)) {
						function.print("query = '" + maskCredentials(query) + "'");
					}

					// A query of one character or less is not parsed.
					if (query != null && query.length() > 1) {
						// parse for username and password key value pairs
						StringTokenizer st = new StringTokenizer(query, "&");
						while (st.hasMoreTokens()) {
							String tk = st.nextToken();
							if (function.isTracing(classOf.Detail)) {
								function.print("--> " + maskCredentials(tk));
							}

							StringTokenizer parm = new StringTokenizer(tk, "=");
							// A key with no value after '=' makes nextToken throw; the catch below
							// ends parsing of the remaining parameters.
							String s = parm.nextToken();
							if (s.equals("USERID") || s.equals("userid")
									|| s.equals("-12000")) {
								userString = parm.nextToken();
								if (function.isTracing(classOf.Detail)) {
									function.print("   --> userid = '"	+ userString + "'");
								}
							} else if ( s.equals( "PASSWORD" ) || s.equals( "password" ) ||	s.equals("-12100") ) {
								passwordString = parm.nextToken();
								if (function.isTracing(classOf.Detail)) {
									function.print("   --> raw passwordString = '****'");
								}

								// Only a prefixed value is decoded; URLDecoder also turns '+' into
								// a space, so "DECODE_a+b" becomes "a b".
								if ( passwordString instanceof String && ((String) passwordString).startsWith(DECODE_PREFIX) ) {
									passwordString = ((String)passwordString).substring(DECODE_PREFIX.length());
									passwordString = URLDecoder.decode(passwordString, "UTF-8");
									if (function.isTracing(classOf.Detail)) {
										function.print("   --> decoded passwordString = '****'");
									}
								}
								if (function.isTracing(classOf.Detail)) {
									function.print("   --> password = '****'");
								}
							}
						}
					}
				} catch (Exception e) {
					if (function.isTracing(classOf.Detail)) {
						function.print(e.toString());
					}
				}
			}
		}

		//////////////////////////////////////////////////////////////////
		// Does the browser have a valid LTPA cookie?
		//////////////////////////////////////////////////////////////////
		String ltpaToken = null;
		String ltpaToken2 = null;
		boolean hasValidCookie = false;
		if (CNPGlobalAppContext.isBrowserClient()) {
			ltpaToken  = getBrowserCookie(appContext, "LtpaToken");
			ltpaToken2 = getBrowserCookie(appContext, "LtpaToken2");
			// A cookie counts as valid when LtpaTokenInvalid is not "true" and at least one token
			// cookie exists; only non-blank tokens are copied into the global context. Desktop
			// clients always fall through to the credential lookup.
			if ( getLTPAInvalidCookie(appContext) || (ltpaToken == null && ltpaToken2 == null ) ) {
				hasValidCookie = false;
			} else {
				hasValidCookie = true;

				if(ltpaToken != null  && ltpaToken.trim().length() > 0)
				{
					CNPGlobalAppContext.putProperty( "LtpaToken",  ltpaToken);
				}
				if(ltpaToken2 != null  && ltpaToken2.trim().length() > 0)
				{
					CNPGlobalAppContext.putProperty( "LtpaToken2", ltpaToken2);
				}
			}
		}
	
		//////////////////////////////////////////////////////////////////
		// Check for user/pswd in query string (valid only when no cookie exists)
		//////////////////////////////////////////////////////////////////
		if (!hasValidCookie) { //check to avoid overriding applet params.
			// The query value wins, then the "userid" property, then "USERID"; the password
			// follows the same order under its own names.
			if ( userString == null || userString.length() < 1 ) { // the case we prompt for credentials.
				userString = CNPGlobalAppContext.getProperty( "userid" );
			}
			if ( userString == null || userString.length() < 1 ) { // the case we prompt for credentials.
				userString = CNPGlobalAppContext.getProperty( "USERID" );
			}
			if (userString != null)
			{
				CNPGlobalAppContext.putProperty( "USER", userString);
			}
			if ( passwordString == null || passwordString.length() < 1 )	{ // look for it in another context
				passwordString = CNPGlobalAppContext.getProperty( "password" );
			}
			if ( passwordString == null || passwordString.length() < 1 ) {
				passwordString = CNPGlobalAppContext.getProperty( "PASSWORD" );
			}
			if ( passwordString != null ) {
				CNPGlobalAppContext.putProperty( "-12100", passwordString);
			}
		} 
		else
		{
			function.print("LTPA cookie was found, userid/pswd passed as query params would be ignored. ");
		}

		// From any other thread the dialog is only queued, so this method returns before the
		// dialog appears.
		if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					logonOnEventDispatchThread(appContext, auth, CNPClientMgr.this);
				}
			});
		} else {
			logonOnEventDispatchThread(appContext, auth, this);
		}
		function.exit();
	}

	/**
	 * Builds the logon dialog under the applet's root container, prefilled from the USER and
	 * -12100 global properties. The listener is registered before run so that modelSelected
	 * receives the successful logon.
	 */
	public static void logonOnEventDispatchThread(CNPAppContext appContext, Authorizer auth, ModelSelectListener listener) {

		Function function = unit.entry(entryOf.Public, "logonOnEventDispatchThread()");

		JApplet opener = (JApplet) appContext.getApplet();
		logonDialog = new LogonDialog((Container)SwingUtilities.getRoot((Component)opener), CNPGlobalAppContext
				.getProperty("USER"), (String)CNPGlobalAppContext
				.getProperty("-12100"), CNPGlobalAppContext
				.getProperty("cnp.authorization.newUserPattern"), auth);
		
		logonDialog.addModelSelectListener(listener);
		logonDialog.run();
		
		function.exit();
	}

	/**
	 * Sends status text to the open logon dialog, or to the trace when no dialog is open.
	 */
	public static void reportLogonStatus(String status) {
		Function error = unit.entry(entryOf.Public, "reportLogonStatus(String)");

		if (logonDialog != null) {
			logonDialog.reportStatus(status);
		} else {
			error.print(status);
		}
		error.exit();
	}

	/**
	 * Traces the visibility of the component and of each parent up to the top of its hierarchy.
	 */
	public static void dumpParentChain(java.awt.Component c) {
		Function function = unit.entry(entryOf.Public, "dumpParentChain()");

		if (c == null) {
			if (function.isTracing(classOf.Error)) {
				function.print("Input Component is null");
			}
		} else if (!(c instanceof java.awt.Component)) {
			if (function.isTracing(classOf.Error)) {
				function.print("Input Object " + c.getClass().getName()
						+ " is not a Component");
			}
		} else {
			java.awt.Component comp = null;

			comp = c;
			while (comp != null) {
				if (function.isTracing(classOf.Error)) {
					if (comp.isVisible()) {
						function.print(comp.getClass().getName()
								+ " is visible");
					} else {
						function.print(comp.getClass().getName()
								+ " is not visible");
					}
				}

				comp = comp.getParent();
			}
		}
		function.exit();
	}

	public static ThreadGroup getAppletThreadGroup() {
		return thrgrp;
	}

	/**
	 * Ignored; only modelSelected ends logon.
	 */
	public void modelOpened(ModelEvent e) {
	}

	/**
	 * Completes a successful logon. It opens the workplace with the dialog as status reporter;
	 * that call waits for the event dispatch thread, so workplaceLoaded already reflects the
	 * outcome when checked below. It then closes the dialog and clears the startup flag. A failed
	 * load tears down the workplace with the load-failed page, and a desktop client then exits.
	 */
	public void modelSelected(ModelEvent e) {
		Function function = unit.entry(entryOf.Public, "modelSelected(ModelEvent)");

		try {
			logonInProgress = false;

			logonDialog.removeModelSelectListener(this);
			logonDialog.reportStatus(ResourceBundle.getBundle(
					"candle.fw.resources.KfwMessageBundle").getString("LOADING_WORKPLACE"));

			CNPAppContext appCtx = logonDialog.getAppContext();
            // Without a bound context nothing is opened, so workplaceLoaded stays false and the
            // client terminates below.
            if(appCtx == null) {
				if (function.isTracing(classOf.Detail)) {
					function.print ("Error: LogonDialog not bound to CNPAppContext");
				}				
            } else {
				 CMWApplet applet = (CMWApplet)appCtx.getApplet();
				 openCNPWorkplaceOnEventDispatchThread(appCtx, logonDialog);
			}
			
			logonDialog.end();
			logonDialog = null;

			SystemStateMgr.setStartupInProgress(false);

			if (workplaceLoaded) {
				if (function.isTracing(classOf.Detail)) {
					function.print("Workplace successfully loaded");
				}
			} else {
				if (function.isTracing(classOf.Detail)) {
					function.print("Workplace load failed. Terminating");
				}
				destroyCNPWorkplace(workplaceLoadFailedPage);
				if (!browserClient) {
					exitDesktopClient(0);
				}
			}
		} catch (Exception ex) {
			if (function.isTracing(classOf.Error)) {
				function.print("EXCEPTION: Failed to successfully open TEP Workplace: "
								+ ex.toString());
				function.print(ex, true);
			}
		}
		function.exit();
	}
}
