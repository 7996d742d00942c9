package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The actions of every workspace (Workspace.actionPerformed switches on their ids),
 * its base menu bar and tool bar. The resources of an action are the group named like
 * its constant in Action (such as "NEW_WINDOW"). Editors add their tool actions
 * (addAction, from their static addTool()): a tool is a prototype copied into each
 * workspace; TOOL_IN_MENU puts it into the Edit menu, TOOL_IN_TOOLBAR on the tool bar.
 */
public final class WorkspaceActions
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("WorkspaceActions", "candle.fw.pres", "1.1");

    /** Values of a tool action: shown in the Edit menu, on the tool bar, enabled with the server. */
    public static final String TOOL_IN_MENU = "-19006";
    public static final String TOOL_IN_TOOLBAR = "-19007";
    public static final String TOOL_NEEDS_SERVER = "-19008";

    /** The names of the menus of the bar (keys of their texts). */
    public static final String FILE_MENU = "MENU_FILE";
    public static final String EDIT_MENU = "MENU_EDIT";
    public static final String VIEW_MENU = "MENU_VIEW";
    public static final String HELP_MENU = "MENU_HELP";
    public static final String WORKSPACE_MENU = "KFW014";
    public static final String NAVIGATOR_MENU = "KFW013";
    public static final String REFRESH_MENU = "MENU_REFRESH";

    /** The ids of the workspace actions. */
    public interface Action
    {
        int NEW_WINDOW = 0;
        int BACKWARD = 25;
        int BACKWARD_LIST = 26;
        int REFRESH_30_SECONDS = 30;
        int FORWARD = 50;
        int FORWARD_LIST = 51;
        int HISTORICAL_NAVIGATION = 52;
        int REFRESH_60_SECONDS = 60;
        int SAVE_WORKSPACE = 105;
        int SAVE_WORKSPACE_AS = 110;
        int RESTORE_ORIGINAL_WORKSPACE = 113;
        int DELETE_WORKSPACE = 114;
        int PRINT_PREVIEW = 116;
        int PRINT_WORKSPACE = 117;
        int CLOSE_WINDOW = 120;
        int EXIT_CNP = 125;
        int TRACE_OPTIONS = 126;
        int WORKSPACE_SWITCHING = 128;
        int PROPERTIES = 200;
        int HISTORY_CONFIG = 230;
        int WORKFLOW_EDITOR = 240;
        int SITUATION_EDITOR = 250;
        int ADMINISTER_USERS = 260;
        int QUERY_MANAGEMENT = 270;
        int MSL_EDITOR = 285;
        int TOOLBAR = 296;
        int REFRESH_5_MINUTES = 300;
        int SPLIT_PANE_TOOLBAR = 305;
        int STATUS_BAR = 310;
        int REFRESH_MODEL = 315;
        int REFRESH_ON_DEMAND = 325;
        int PAUSE_RESUME_AUTO_REFRESH = 335;
        /** Not shown: they hold the resources of PAUSE_RESUME_AUTO_REFRESH while refreshing or paused. */
        int PAUSE_AUTO_REFRESH = 340;
        int RESUME_AUTO_REFRESH = 345;
        int RELOAD_WORKSPACE = 350;
        int STOP_REQUEST = 355;
        int MUTE_SOUND = 360;
        int SHOW_NAVIGATOR = 365;
        int RESOLVE_TEXT = 370;
        int WORKSPACE_GALLERY = 375;
        int HOME_WORKSPACE = 380;
        int HELP_INDEX = 400;
        int HELP_CONTENTS = 401;
        int HELP_WELCOME = 402;
        int HELP_PROBLEM_DETERMINATION = 403;
        int HELP_PRODUCT_TOUR = 410;
        int HELP_FAQ = 411;
        int HELP_CNP_USERS = 420;
        int HELP_DM_USERS = 421;
        int HELP_ONLINE_SUPPORT = 430;
        int HELP_IBM_INFO_CENTER = 431;
        int HELP_CONTACTING_IBM_SW_SUPPORT = 432;
        int HELP_TROUBLESHOOTING = 433;
        int HELP_OBTAINING_FIXES = 435;
        int HELP_ABOUT_CNP = 440;
        int HELP_BP_OPAL = 451;
        int HELP_ITM_WIKI = 452;
        int PRESENTATION_ACTION = 505;
        int ADMINISTER_GROUPS = 620;
        int REFRESH_15_MINUTES = 900;
        int REFRESH_60_MINUTES = 3600;

        /** Keys of the texts of the menus to disable while the server is down. */
        String[] SERVER_DOWN_DISABLE_MENUS = {WORKSPACE_MENU, NAVIGATOR_MENU, EDIT_MENU};
        /** The actions to disable while the server is down. */
        int[] SERVER_DOWN_DISABLE_SUBMENUS = {SAVE_WORKSPACE, SAVE_WORKSPACE_AS, RESTORE_ORIGINAL_WORKSPACE,
            DELETE_WORKSPACE, WORKSPACE_SWITCHING, WORKSPACE_GALLERY, PROPERTIES, HISTORICAL_NAVIGATION,
            REFRESH_MODEL, RELOAD_WORKSPACE, HOME_WORKSPACE};
    }

    /** The base actions: id, name of the resources; a null name is a separator. */
    private static final Object[][] FILE_ITEMS = {
        {new Integer(Action.NEW_WINDOW), "NEW_WINDOW"}, {null, null},
        {new Integer(Action.SAVE_WORKSPACE), "SAVE_WORKSPACE"},
        {new Integer(Action.SAVE_WORKSPACE_AS), "SAVE_WORKSPACE_AS"},
        {new Integer(Action.RESTORE_ORIGINAL_WORKSPACE), "RESTORE_ORIGINAL_WORKSPACE"},
        {new Integer(Action.DELETE_WORKSPACE), "DELETE_WORKSPACE"},
        {new Integer(Action.WORKSPACE_GALLERY), "WORKSPACE_GALLERY"},
        {new Integer(Action.WORKSPACE_SWITCHING), "WORKSPACE_SWITCHING"}, {null, null},
        {new Integer(Action.PRINT_PREVIEW), "PRINT_PREVIEW"},
        {new Integer(Action.PRINT_WORKSPACE), "PRINT_WORKSPACE"}, {null, null},
        {new Integer(Action.TRACE_OPTIONS), "TRACE_OPTIONS"},
        {new Integer(Action.RESOLVE_TEXT), "RESOLVE_TEXT"}, {null, null},
        {new Integer(Action.CLOSE_WINDOW), "CLOSE_WINDOW"},
        {new Integer(Action.EXIT_CNP), "EXIT_CNP"}};
    private static final Object[][] EDIT_ITEMS = {
        {new Integer(Action.PROPERTIES), "PROPERTIES"}, {null, null},
        {new Integer(Action.HISTORY_CONFIG), "HISTORY_CONFIG"},
        {new Integer(Action.WORKFLOW_EDITOR), "WORKFLOW_EDITOR"},
        {new Integer(Action.SITUATION_EDITOR), "SITUATION_EDITOR"},
        {new Integer(Action.ADMINISTER_USERS), "ADMINISTER_USERS"},
        {new Integer(Action.QUERY_MANAGEMENT), "QUERY_MANAGEMENT"},
        {new Integer(Action.ADMINISTER_GROUPS), "ADMINISTER_GROUPS"},
        {new Integer(Action.MSL_EDITOR), "MSL_EDITOR"}};
    private static final Object[][] VIEW_ITEMS = {
        {new Integer(Action.BACKWARD), "BACKWARD"},
        {new Integer(Action.FORWARD), "FORWARD"},
        {new Integer(Action.HOME_WORKSPACE), "HOME_WORKSPACE"}, {null, null},
        {new Integer(Action.TOOLBAR), "TOOLBAR", Boolean.TRUE},
        {new Integer(Action.STATUS_BAR), "STATUS_BAR", Boolean.TRUE},
        {new Integer(Action.SPLIT_PANE_TOOLBAR), "SPLIT_PANE_TOOLBAR", Boolean.TRUE},
        {new Integer(Action.SHOW_NAVIGATOR), "SHOW_NAVIGATOR", Boolean.TRUE},
        {new Integer(Action.MUTE_SOUND), "MUTE_SOUND", Boolean.TRUE}, {null, null},
        {new Integer(Action.REFRESH_MODEL), "REFRESH_MODEL"},
        {new Integer(Action.STOP_REQUEST), "STOP_REQUEST"},
        {new Integer(Action.RELOAD_WORKSPACE), "RELOAD_WORKSPACE"},
        {new Integer(Action.PAUSE_RESUME_AUTO_REFRESH), "PAUSE_AUTO_REFRESH"}};
    private static final Object[][] REFRESH_ITEMS = {
        {new Integer(Action.REFRESH_ON_DEMAND), "REFRESH_ON_DEMAND", Boolean.TRUE},
        {new Integer(Action.REFRESH_30_SECONDS), "REFRESH_30_SECONDS", Boolean.TRUE},
        {new Integer(Action.REFRESH_60_SECONDS), "REFRESH_60_SECONDS", Boolean.TRUE},
        {new Integer(Action.REFRESH_5_MINUTES), "REFRESH_5_MINUTES", Boolean.TRUE},
        {new Integer(Action.REFRESH_15_MINUTES), "REFRESH_15_MINUTES", Boolean.TRUE},
        {new Integer(Action.REFRESH_60_MINUTES), "REFRESH_60_MINUTES", Boolean.TRUE}};
    private static final Object[][] HELP_ITEMS = {
        {new Integer(Action.HELP_CONTENTS), "HELP_CONTENTS"},
        {new Integer(Action.HELP_INDEX), "HELP_INDEX"},
        {new Integer(Action.HELP_WELCOME), "HELP_WELCOME"},
        {new Integer(Action.HELP_CNP_USERS), "HELP_CNP_USERS"},
        {new Integer(Action.HELP_DM_USERS), "HELP_DM_USERS"},
        {new Integer(Action.HELP_PRODUCT_TOUR), "HELP_PRODUCT_TOUR"},
        {new Integer(Action.HELP_FAQ), "HELP_FAQ"}, {null, null},
        {new Integer(Action.HELP_PROBLEM_DETERMINATION), "HELP_PROBLEM_DETERMINATION"},
        {new Integer(Action.HELP_TROUBLESHOOTING), "HELP_TROUBLESHOOTING"},
        {new Integer(Action.HELP_ONLINE_SUPPORT), "HELP_ONLINE_SUPPORT"},
        {new Integer(Action.HELP_IBM_INFO_CENTER), "HELP_IBM_INFO_CENTER"},
        {new Integer(Action.HELP_CONTACTING_IBM_SW_SUPPORT), "HELP_CONTACTING_IBM_SW_SUPPORT"},
        {new Integer(Action.HELP_OBTAINING_FIXES), "HELP_OBTAINING_FIXES"},
        {new Integer(Action.HELP_BP_OPAL), "HELP_BP_OPAL"},
        {new Integer(Action.HELP_ITM_WIKI), "HELP_ITM_WIKI"}, {null, null},
        {new Integer(Action.HELP_ABOUT_CNP), "HELP_ABOUT_CNP"}};
    /** Actions on no menu. */
    private static final Object[][] OTHER_ITEMS = {
        {new Integer(Action.BACKWARD_LIST), "BACKWARD_LIST"},
        {new Integer(Action.FORWARD_LIST), "FORWARD_LIST"},
        {new Integer(Action.PAUSE_AUTO_REFRESH), "PAUSE_AUTO_REFRESH"},
        {new Integer(Action.RESUME_AUTO_REFRESH), "RESUME_AUTO_REFRESH"}};
    private static final Object[][][] ALL_ITEMS = {FILE_ITEMS, EDIT_ITEMS, VIEW_ITEMS, REFRESH_ITEMS, HELP_ITEMS, OTHER_ITEMS};
    /** The tool bar: ids, SEPARATOR for a separator. */
    private static final int SEPARATOR = Integer.MIN_VALUE;
    private static final int[] TOOLBAR_ITEMS = {Action.BACKWARD, Action.BACKWARD_LIST, Action.FORWARD, Action.FORWARD_LIST,
        Action.HOME_WORKSPACE, SEPARATOR, Action.NEW_WINDOW, Action.SAVE_WORKSPACE, Action.PRINT_WORKSPACE, SEPARATOR,
        Action.REFRESH_MODEL, Action.STOP_REQUEST, Action.PAUSE_RESUME_AUTO_REFRESH, SEPARATOR};
    /** The classes whose static addTool() adds their tool action (when they can be loaded). */
    private static final String[] TOOL_CLASSES = {"candle.fw.pres.dialogs.SituationPropertiesDialog",
        "candle.fw.pres.dialogs.QuerySelectionDialog", "candle.fw.pres.dialogs.UserAdministrationDialog",
        "candle.fw.pres.dialogs.ObjectGroupDialog"};

    /** The tool actions by id, in the order added. */
    private static final Hashtable tools = new Hashtable();
    private static final Vector toolOrder = new Vector();
    private static boolean toolsLoaded = false;

    private WorkspaceActions()
    {
    }

    /** Adds (or replaces) a tool action: copies of it go into each workspace. */
    public static synchronized void addAction(ActionAdapter tool)
    {
        Integer id = new Integer(tool.getAction());
        if (tools.put(id, tool) == null)
            toolOrder.addElement(id);
    }

    /** Adds the base and tool actions of a workspace to its dispatcher. */
    public static void initBaseActions(ActionDispatcher dispatcher)
    {
        Function function = unit.entry(entryOf.Public, "initBaseActions(ActionDispatcher)");
        for (int m = 0; m < ALL_ITEMS.length; m++)
            for (int i = 0; i < ALL_ITEMS[m].length; i++)
                if (ALL_ITEMS[m][i][0] != null)
                {
                    int id = ((Integer) ALL_ITEMS[m][i][0]).intValue();
                    dispatcher.addAction(new ActionAdapter(dispatcher, id, new ResourceGroup((String) ALL_ITEMS[m][i][1])));
                }
        dispatcher.getAction(Action.REFRESH_ON_DEMAND).setSelected(true);
        dispatcher.getAction(Action.TOOLBAR).setSelected(true);   // shown at the start
        dispatcher.getAction(Action.STATUS_BAR).setSelected(true);
        ActionAdapter[] list = getTools();
        for (int i = 0; i < list.length; i++)
        {
            ActionAdapter copy = new ActionAdapter(dispatcher, list[i].getAction(), list[i].getResourceGroup());
            Object[] keys = list[i].getKeys();
            for (int k = 0; k < keys.length; k++)
                copy.putValue((String) keys[k], list[i].getValue((String) keys[k]));
            copy.setEnabled(list[i].isEnabled());
            dispatcher.addAction(copy);
        }
        if (function.isTracing(classOf.Detail))
            function.print(list.length + " tool actions");
        function.exit();
    }

    /** A new base menu bar: File, Edit, View, Help, with the tools in Edit. */
    public static MenuDefinition getBaseMenuDefinition()
    {
        MenuDefinition bar = new MenuDefinition();
        addItems(bar.addMenu(FILE_MENU), FILE_ITEMS);
        MenuDefinition edit = bar.addMenu(EDIT_MENU);
        addItems(edit, EDIT_ITEMS);
        ActionAdapter[] list = getTools();
        for (int i = 0; i < list.length; i++)
            if (Boolean.TRUE.equals(list[i].getValue(TOOL_IN_MENU)) && !contains(EDIT_ITEMS, list[i].getAction()))
                edit.addAction(list[i].getAction());
        MenuDefinition view = bar.addMenu(VIEW_MENU);
        view.addMenu(WORKSPACE_MENU);
        view.addMenu(NAVIGATOR_MENU);
        view.addSeparator();
        addItems(view, VIEW_ITEMS);
        addItems(view.addMenu(REFRESH_MENU), REFRESH_ITEMS);
        addItems(bar.addMenu(HELP_MENU), HELP_ITEMS);
        return bar;
    }

    /** A new base tool bar, ending with the tools shown on the tool bar. */
    public static ActionListDefinition getBaseToolBarDefinition()
    {
        ActionListDefinition toolBar = new ActionListDefinition();
        for (int i = 0; i < TOOLBAR_ITEMS.length; i++)
            if (TOOLBAR_ITEMS[i] == SEPARATOR)
                toolBar.addSeparator();
            else
                toolBar.addAction(TOOLBAR_ITEMS[i]);
        ActionAdapter[] list = getTools();
        for (int i = 0; i < list.length; i++)
            if (Boolean.TRUE.equals(list[i].getValue(TOOL_IN_TOOLBAR)))
                toolBar.addAction(list[i].getAction());
        return toolBar;
    }

    private static void addItems(MenuDefinition menu, Object[][] items)
    {
        for (int i = 0; i < items.length; i++)
            if (items[i][0] == null)
                menu.addSeparator();
            else if (items[i].length > 2)
                menu.addSelectableAction(((Integer) items[i][0]).intValue());
            else
                menu.addAction(((Integer) items[i][0]).intValue());
    }

    private static boolean contains(Object[][] items, int id)
    {
        for (int i = 0; i < items.length; i++)
            if (items[i][0] != null && ((Integer) items[i][0]).intValue() == id)
                return true;
        return false;
    }

    /** The tool actions; the tool classes add theirs the first time. */
    private static ActionAdapter[] getTools()
    {
        synchronized (WorkspaceActions.class)
        {
            if (toolsLoaded)
            {
                ActionAdapter[] list = new ActionAdapter[toolOrder.size()];
                for (int i = 0; i < list.length; i++)
                    list[i] = (ActionAdapter) tools.get(toolOrder.elementAt(i));
                return list;
            }
            toolsLoaded = true;
        }
        Function function = unit.entry(entryOf.Private, "getTools()");
        for (int i = 0; i < TOOL_CLASSES.length; i++)
        {
            try
            {
                Class.forName(TOOL_CLASSES[i]).getMethod("addTool").invoke(null);
            }
            catch (Throwable e)
            {
                if (function.isTracing(classOf.Error))
                    function.print("EXCEPTION: no tool of " + TOOL_CLASSES[i] + ": " + e);
            }
        }
        function.exit();
        return getTools();
    }
}
