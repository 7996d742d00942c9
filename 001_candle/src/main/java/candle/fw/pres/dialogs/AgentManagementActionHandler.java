package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.ConfigSection;
import com.ibm.tivoli.monitoring.deployment.config.InstanceConfig;

import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.adapters.topo.TopologyObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The agent management action of a managed system's menu: lists the agents
 * installed on the system (its inventory) and the configuration of the
 * managed system, both asked of the server through AgentManagementHelper.
 * The requests wait at most "cnp.agentdeploy.timeout" seconds for an agent
 * (0 or unset: the server's default).
 */
public class AgentManagementActionHandler extends ActionHandlerAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("AgentManagementActionHandler", "candle.fw.pres.dialogs", "1.1");

    /** Returns the agent expire timeout in seconds; 0 when none is set. */
    public static Integer GetTimeoutValue()
    {
        try {
            return Integer.valueOf(CNPGlobalAppContext.getProperty("cnp.agentdeploy.timeout").trim());
        } catch (RuntimeException e) {
            return Integer.valueOf(0);
        }
    }

    /**
     * Enabled for one managed system or agent node of the navigator: its
     * "-1021A", else its behaviour "-3000", is SYSTEM, AGENT or SUBAGENT; or
     * for one managed system of a topology view.
     */
    public boolean isEnabled(Hashtable context, Object[] targets, Object[] parms, int flags)
    {
        if (targets != null && targets.length == 1 && targets[0] instanceof TopologyObject)
            return true;
        if (targets == null || targets.length != 1 || !(targets[0] instanceof PBasedModel))
            return false;
        PBasedModel node = (PBasedModel) targets[0];
        Object type = node.getProperty("-1021A", node.getProperty("-3000"));
        return "SYSTEM".equals(type) || "AGENT".equals(type) || "SUBAGENT".equals(type);
    }

    public void execute(Hashtable context, Object target, Object[] parms)
    {
        execute(context, new Object[] { target }, parms, 0);
    }

    /** Shows the inventory and configuration of the target's managed system. */
    public void execute(Hashtable context, Object[] targets, Object[] parms, int flags)
    {
        Function function = unit.entry(entryOf.Public, "execute(Hashtable,Object[],Object[],int)");
        PBased node = (PBased) targets[0];
        String msn = String.valueOf(node.getProperty("NODE", node.getProperty("-1022")));
        if (function.isTracing(classOf.Detail))
            function.print("managed system: " + msn);
        try {
            String text = describe(msn);
            JTextArea area = new JTextArea(text, 20, 60);
            area.setEditable(false);
            JOptionPane.showMessageDialog(null, new JScrollPane(area), msn, JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            if (function.isTracing(classOf.Error))
                function.print(e, true);
            JOptionPane.showMessageDialog(null, e.getMessage() == null ? e.toString() : e.getMessage(),
                                          msn, JOptionPane.ERROR_MESSAGE);
        }
        function.exit();
    }

    /** Returns the text of the agents of a system and of its configuration. */
    static String describe(String msn) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        AgentManagementHelper.InventorySet inventory = AgentManagementHelper.loadSystemInventory(msn, msn);
        for (Enumeration e = inventory.inventory().elements(); e.hasMoreElements();) {
            PropertySet agent = (PropertySet) e.nextElement();
            sb.append(agent.getProperty("PRODUCT")).append(' ')
              .append(AgentManagementHelper.getDisplayableVersion(String.valueOf(agent.getProperty("VERSION"))))
              .append(' ').append(agent.getProperty("PRODDESC")).append('\n');
        }
        AgentConfig config = AgentManagementHelper.loadManagedSystemConfig(msn);
        for (Iterator i = config.getInstances().iterator(); i.hasNext();) {
            InstanceConfig instance = (InstanceConfig) i.next();
            sb.append('\n').append(instance.getName()).append('\n');
            for (Iterator s = instance.getSections().iterator(); s.hasNext();) {
                ConfigSection section = (ConfigSection) s.next();
                sb.append("  [").append(section.getName()).append("]\n");
                for (Iterator en = section.getEntries().entrySet().iterator(); en.hasNext();) {
                    Map.Entry entry = (Map.Entry) en.next();
                    sb.append("    ").append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
                }
            }
        }
        return sb.toString();
    }
}
