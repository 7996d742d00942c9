package com.ibm.tivoli.monitoring.deployment.config.ui;

import candle.kjr.util.CRYPTO;
import candle.kjr.util.CryptoFailedException;

import com.ibm.icu.text.MessageFormat;
import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.ConfigSection;
import com.ibm.tivoli.monitoring.deployment.config.InstanceConfig;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Agent;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Condition;
import com.ibm.tivoli.monitoring.deployment.config.metadata.NLSText;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Property;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Section;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Value;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.DataPool;
import com.ibm.tivoli.monitoring.install.nls.in.Messages;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The configuration panel of an agent, built from its deployment descriptor: each section of
 * the descriptor shows its properties with the control their type implies (text, number,
 * masked password, choice list, separator, label), labelled with the provider's texts. A
 * repeatable section (one with an id label) holds one copy of its properties per id, which
 * the user adds and removes. Sections and properties whose condition does not hold for the
 * values entered are hidden. In modify mode the panel starts from the agent's stored
 * configuration, in new mode from the descriptor's defaults.
 * <p>
 * validateInput() checks the entered values, saveConfig() gives them as an agent
 * configuration. This panel shows all sections one below the other; TreeAgentConfigPanel
 * shows them one page at a time.
 */
public class AgentConfigPanel extends JPanel
{
    public static final int NEW_MODE = 0;

    public static final int MODIFY_MODE = 1;

    private static final int SEPARATOR = 10;

    private static final int DISPLAY = 11;

    private static final int LABEL = 12;

    protected final AgentConfigPanelProvider m_provider;

    protected final Agent m_agent;

    /** One editor for each section of the descriptor, in its order. */
    protected final List<SectionEditor> m_sections = new ArrayList<SectionEditor>();

    private String m_instance = "";

    private InstanceConfig m_stored;

    /** Shows the instance in the key property of the section that has one. */
    private JTextField m_keyField;

    /**
     * A value entered in the panel is refused.
     */
    public static class ValidationException extends com.ibm.tivoli.monitoring.deployment.config.ui.uiext.component.ValidationException
    {
        public ValidationException(String message, Component source)
        {
            super(message, source);
        }
    }

    /**
     * @param mode NEW_MODE to start from the descriptor's defaults, MODIFY_MODE from the stored
     *            configuration
     */
    public AgentConfigPanel(AgentConfigPanelProvider provider, int mode) throws ProviderException
    {
        this(provider, null, mode);
        JPanel all = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0);
        for (Iterator<SectionEditor> it = m_sections.iterator(); it.hasNext();)
        {
            SectionEditor s = it.next();
            s.setBorder(BorderFactory.createTitledBorder(s.getTitle()));
            all.add(s, c);
        }
        c.weighty = 1;
        all.add(new JPanel(), c);
        setLayout(new BorderLayout());
        add(new JScrollPane(all), BorderLayout.CENTER);
        refresh();
    }

    /**
     * Builds the section editors, without laying them out.
     * 
     * @param context values, by name, that the descriptor's conditions may test besides the
     *            properties'
     */
    protected AgentConfigPanel(AgentConfigPanelProvider provider, Map context, int mode) throws ProviderException
    {
        RAS.entry(RASLevel.DEBUG_MID, provider, context, mode);
        m_provider = provider;
        m_agent = provider.getAgentSchema();
        DataPool.clear();
        if (context != null)
            for (Iterator it = context.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry e = (Map.Entry) it.next();
                DataPool.setValue((String) e.getKey(), String.valueOf(e.getValue()));
            }
        if (mode == MODIFY_MODE)
        {
            List instances = provider.getAgentConfig().getInstances();
            if (!instances.isEmpty())
            {
                m_stored = (InstanceConfig) instances.get(0);
                m_instance = m_stored.getName();
                warnUnknownSections();
            }
        }
        Section[] sections = m_agent.getSectionsNoFilter();
        for (int i = 0; i < sections.length; i++)
            m_sections.add(new SectionEditor(sections[i]));
        RAS.exit(RASLevel.DEBUG_MID);
    }

    private void warnUnknownSections()
    {
        Section[] sections = m_agent.getSectionsNoFilter();
        outer: for (Iterator it = m_stored.getSections().iterator(); it.hasNext();)
        {
            String name = ((ConfigSection) it.next()).getName();
            for (int i = 0; i < sections.length; i++)
                if (sections[i].getName().equals(name))
                    continue outer;
            m_provider.logWarning("Section " + name + " of the stored configuration is not in the deployment descriptor: it is left out.");
        }
    }

    /**
     * Sets the name of the agent instance configured, shown in the key property if a section
     * has one.
     */
    public void setInstance(String name)
    {
        m_instance = name == null ? "" : name;
        if (m_keyField != null)
            m_keyField.setText(m_instance);
    }

    /**
     * Checks the values of the sections and properties shown: a required value is given, a
     * number is a number, and the provider accepts the value.
     * 
     * @throws ValidationException for the first value refused, whose section is shown
     */
    public void validateInput() throws ValidationException
    {
        RAS.entry(RASLevel.DEBUG_MID);
        for (Iterator<SectionEditor> it = m_sections.iterator(); it.hasNext();)
        {
            SectionEditor s = it.next();
            if (s.isShown())
                for (Iterator<PropertyForm> f = s.m_forms.values().iterator(); f.hasNext();)
                    f.next().check(s);
        }
        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * The entered values as the configuration of one agent instance: a section for each plain
     * section shown, one for each copy of a repeatable section shown. Passwords are encrypted.
     */
    public AgentConfig saveConfig()
    {
        RAS.entry(RASLevel.DEBUG_MID);
        AgentConfig config = new AgentConfig();
        InstanceConfig instance = config.createInstance(m_instance);
        for (Iterator<SectionEditor> it = m_sections.iterator(); it.hasNext();)
        {
            SectionEditor s = it.next();
            if (!s.isShown())
                continue;
            for (Iterator<Map.Entry<String, PropertyForm>> f = s.m_forms.entrySet().iterator(); f.hasNext();)
            {
                Map.Entry<String, PropertyForm> e = f.next();
                ConfigSection section = new ConfigSection(s.m_section.getName());
                section.setId(e.getKey());
                e.getValue().store(section);
                instance.getSections().add(section);
            }
        }
        if (m_provider.isDebugLoggingEnabled())
            m_provider.logDebug("Configuration of instance \"" + instance.getName() + "\": " + instance.getSections().size() + " section(s)");
        RAS.exit(RASLevel.DEBUG_MID, config);
        return config;
    }

    /**
     * Forgets the values entered, when the panel is closed.
     */
    public void cleanup()
    {
        DataPool.clear();
        removeAll();
    }

    /**
     * Shows or hides the sections and properties by their conditions.
     */
    protected void refresh()
    {
        for (Iterator<SectionEditor> it = m_sections.iterator(); it.hasNext();)
        {
            SectionEditor s = it.next();
            s.setVisible(s.isShown());
            for (Iterator<PropertyForm> f = s.m_forms.values().iterator(); f.hasNext();)
                f.next().refresh();
        }
        sectionsChanged();
        revalidate();
        repaint();
    }

    /**
     * Called when the sections shown may have changed.
     */
    protected void sectionsChanged()
    {
    }

    /**
     * Brings the given section into view, before the user is told about a value of it.
     */
    protected void showSection(SectionEditor section)
    {
        section.scrollRectToVisible(section.getBounds());
    }

    /**
     * The translated text, or dflt if there is none.
     */
    protected String text(NLSText text, String dflt)
    {
        return text == null ? dflt : m_provider.getSchemaText(text);
    }

    private boolean holds(String conditionId)
    {
        if (conditionId == null)
            return true;
        Condition[] conditions = m_agent.getConditions();
        for (int i = 0; i < conditions.length; i++)
            if (conditions[i].getID().equals(conditionId))
                return DataPool.isConditionMatch(conditions[i], conditions);
        return true;
    }

    /**
     * Whether the property applies to the provider's architecture, by its supported platforms:
     * "unix" stands for every architecture but Windows.
     */
    private boolean appliesOnArch(Property p)
    {
        String arch = m_provider.getArchitectureType();
        String[] platforms = p.getSupportedPlatforms();
        if (arch == null || platforms.length == 0)
            return true;
        arch = arch.toLowerCase(Locale.ENGLISH).startsWith("wi") ? "winnt" : arch.toLowerCase(Locale.ENGLISH);
        for (int i = 0; i < platforms.length; i++)
            if (arch.equals(platforms[i]) || platforms[i].equals("unix") && !arch.equals("winnt"))
                return true;
        return false;
    }

    private void fail(SectionEditor section, String message, Component source) throws ValidationException
    {
        RAS.traceText(RASLevel.LOG_ERR, message);
        showSection(section);
        throw new ValidationException(message, source);
    }

    /**
     * The editor of one section: one form of its properties, or for a repeatable section one
     * form per id, chosen from a list, with buttons to add and remove ids.
     */
    protected class SectionEditor extends JPanel
    {
        final Section m_section;

        /** The forms by id; a plain section has one form, of the id null. */
        final Map<String, PropertyForm> m_forms = new LinkedHashMap<String, PropertyForm>();

        private JComboBox m_ids;

        private JPanel m_cards;

        SectionEditor(Section section)
        {
            super(new BorderLayout());
            m_section = section;
            String description = text(section.getDescription(), null);
            if (description != null && description.length() > 0)
            {
                JLabel label = new JLabel(description);
                label.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
                add(label, BorderLayout.NORTH);
            }
            if (section.getIdLabel() == null)
            {
                ConfigSection stored = m_stored == null ? null : m_stored.getSection(section.getName());
                PropertyForm form = new PropertyForm(section, stored, null);
                m_forms.put(null, form);
                add(form, BorderLayout.CENTER);
                return;
            }
            m_ids = new JComboBox();
            m_ids.setName(section.getName() + ".IDS");
            m_ids.setPrototypeDisplayValue("XXXXXXXXXXXXXXXX");
            m_cards = new JPanel(new CardLayout());
            JPanel ids = new JPanel(new FlowLayout(FlowLayout.LEFT));
            ids.add(new JLabel(text(section.getIdLabel(), "")));
            ids.add(m_ids);
            ids.add(button(Messages.getString("LKCIIN0006"), ".ADD", new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    addPressed();
                }
            }));
            ids.add(button(Messages.getString("LKCIIN0007"), ".REMOVE", new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    removePressed();
                }
            }));
            JPanel center = new JPanel(new BorderLayout());
            center.add(ids, BorderLayout.NORTH);
            center.add(m_cards, BorderLayout.CENTER);
            add(center, BorderLayout.CENTER);
            m_ids.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    if (m_ids.getSelectedItem() != null)
                        ((CardLayout) m_cards.getLayout()).show(m_cards, (String) m_ids.getSelectedItem());
                }
            });
            for (Iterator it = m_stored == null ? new ArrayList().iterator() : m_stored.getSections().iterator(); it.hasNext();)
            {
                ConfigSection stored = (ConfigSection) it.next();
                if (stored.getName().equals(section.getName()) && stored.getId() != null)
                    addCopy(stored.getId(), stored);
            }
        }

        private JButton button(String label, String name, ActionListener action)
        {
            JButton b = new JButton(label);
            b.setName(m_section.getName() + name);
            b.addActionListener(action);
            return b;
        }

        public String getTitle()
        {
            return text(m_section.getLabel(), m_section.getName());
        }

        /**
         * Whether the section's condition holds.
         */
        public boolean isShown()
        {
            return holds(m_section.getCondition());
        }

        /**
         * Adds a copy of the repeatable section with the descriptor's defaults, or the stored
         * values if any.
         * 
         * @return why the id is refused (blank or used already), or null when it is added
         */
        public String addCopy(String id, ConfigSection stored)
        {
            id = id == null ? "" : id.trim();
            if (id.length() == 0 || m_forms.containsKey(id))
                return MessageFormat.format(Messages.getString("KCIIN2574W"), new Object[] { text(m_section.getIdLabel(), "") });
            PropertyForm form = new PropertyForm(m_section, stored, id);
            m_forms.put(id, form);
            m_cards.add(form, id);
            m_ids.addItem(id);
            m_ids.setSelectedItem(id);
            form.refresh();
            return null;
        }

        /**
         * Removes the copy of the given id.
         */
        public void removeCopy(String id)
        {
            m_cards.remove(m_forms.remove(id));
            m_ids.removeItem(id);
        }

        private void addPressed()
        {
            String id = JOptionPane.showInputDialog(this, text(m_section.getIdLabel(), ""));
            String error = id == null ? null : addCopy(id, null);
            if (error != null)
                JOptionPane.showMessageDialog(this, error, Messages.getString("LKCIIN1366"), JOptionPane.WARNING_MESSAGE);
        }

        private void removePressed()
        {
            String id = (String) m_ids.getSelectedItem();
            if (id != null
                && JOptionPane.showConfirmDialog(this,
                    MessageFormat.format(Messages.getString("KCIIN2571I"), new Object[] { getTitle(), id }),
                    Messages.getString("LKCIIN0007"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                removeCopy(id);
        }

        void select(PropertyForm form)
        {
            if (m_ids != null)
                for (Iterator<Map.Entry<String, PropertyForm>> it = m_forms.entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry<String, PropertyForm> e = it.next();
                    if (e.getValue() == form)
                        m_ids.setSelectedItem(e.getKey());
                }
        }
    }

    /**
     * One set of values of a section's properties, a label and a control for each property.
     * The values of a plain section go to the data pool as they are entered, for the
     * descriptor's conditions.
     */
    class PropertyForm extends JPanel implements DocumentListener, ActionListener
    {
        private final List<Field> m_fields = new ArrayList<Field>();

        private final boolean m_pooled;

        private final String m_suffix;

        /**
         * @param id the id of the copy of a repeatable section, null for a plain section
         */
        PropertyForm(Section section, ConfigSection stored, String id)
        {
            super(new GridBagLayout());
            m_pooled = id == null;
            m_suffix = id == null ? "" : "." + id;
            Map entries = stored == null ? null : stored.getEntries();
            if (m_pooled && section.getKeyProperty() != null && m_keyField == null)
            {
                Property key = section.getKeyProperty();
                m_keyField = new JTextField(m_instance, 30);
                m_keyField.setName(key.getName());
                m_keyField.setEditable(false);
                row(new JLabel(text(key.getLabel(), key.getName())), m_keyField);
            }
            Property[] props = section.getProperties();
            for (int i = 0; i < props.length; i++)
                if (appliesOnArch(props[i]))
                {
                    String value = entries != null && entries.containsKey(props[i].getName())
                        ? (String) entries.get(props[i].getName()) : props[i].getDefaultValue();
                    m_fields.add(new Field(props[i], value));
                }
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.weighty = 1;
            add(new JPanel(), c);
        }

        private void row(JComponent label, JComponent control)
        {
            GridBagConstraints c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0);
            if (control == null)
            {
                c.gridwidth = 2;
                c.weightx = 1;
                add(label, c);
                return;
            }
            add(label, c);
            c.gridx = 1;
            c.weightx = 1;
            add(control, c);
        }

        void refresh()
        {
            for (Iterator<Field> it = m_fields.iterator(); it.hasNext();)
            {
                Field f = it.next();
                boolean shown = holds(f.m_prop.getCondition());
                f.m_label.setVisible(shown);
                if (f.m_control != null)
                    f.m_control.setVisible(shown);
            }
        }

        void check(SectionEditor section) throws ValidationException
        {
            for (Iterator<Field> it = m_fields.iterator(); it.hasNext();)
            {
                Field f = it.next();
                Property p = f.m_prop;
                String value = f.getValue();
                if (!f.isEditable() || !holds(p.getCondition()))
                    continue;
                String error = null;
                String label = text(p.getLabel(), p.getName());
                if (p.isRequired() && value.trim().length() == 0)
                    error = MessageFormat.format(Messages.getString("KCIIN2589W"), new Object[] { label });
                else if (p.getType() == 1 && value.length() > 0 && !isNumber(value))
                    error = MessageFormat.format(Messages.getString("KCIIN2592W"), new Object[] { label, value });
                else
                    error = m_provider.validateProperty(p.getName(), value, String.valueOf(p.getType()));
                if (error != null)
                {
                    section.select(this);
                    fail(section, error, f.m_control);
                }
            }
        }

        void store(ConfigSection section)
        {
            for (Iterator<Field> it = m_fields.iterator(); it.hasNext();)
            {
                Field f = it.next();
                String value = f.getValue();
                if (value == null || f.m_prop.isUIOnly())
                    continue;
                if (value.length() == 0 && !f.m_prop.isRequired())
                    continue;
                section.writeEntry(f.m_prop.getName(), f.m_prop.getType() == 2 ? encrypt(value) : value);
            }
        }

        public void actionPerformed(ActionEvent e)
        {
            changed();
        }

        public void insertUpdate(DocumentEvent e)
        {
            changed();
        }

        public void removeUpdate(DocumentEvent e)
        {
            changed();
        }

        public void changedUpdate(DocumentEvent e)
        {
            changed();
        }

        private void changed()
        {
            if (!m_pooled)
                return;
            for (Iterator<Field> it = m_fields.iterator(); it.hasNext();)
            {
                Field f = it.next();
                DataPool.setValue(f.m_prop.getName(), f.getValue());
            }
            AgentConfigPanel.this.refresh();
        }

        /**
         * A property's label and control.
         */
        private class Field
        {
            final Property m_prop;

            final JComponent m_label;

            JComponent m_control;

            Field(Property prop, String value)
            {
                m_prop = prop;
                String label = text(prop.getLabel(), prop.getName());
                switch (prop.getType())
                {
                case SEPARATOR:
                    m_label = new JSeparator();
                    break;
                case LABEL:
                    m_label = new JLabel(label);
                    break;
                case 2:
                    m_label = new JLabel(label);
                    m_control = new JPasswordField(decrypt(value), 30);
                    break;
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                    m_label = new JLabel(label);
                    m_control = choice(value);
                    break;
                default:
                    m_label = new JLabel(label);
                    JTextField field = new JTextField(value, 30);
                    field.setEditable(prop.getType() != DISPLAY);
                    m_control = field;
                }
                if (m_control != null)
                {
                    m_control.setName(prop.getName() + m_suffix);
                    m_control.setToolTipText(text(prop.getDescription(), null));
                    if (m_control instanceof JTextField)
                        ((JTextField) m_control).getDocument().addDocumentListener(PropertyForm.this);
                    else
                        ((JComboBox) m_control).addActionListener(PropertyForm.this);
                }
                row(m_label, m_control);
                if (m_pooled)
                    DataPool.setValue(prop.getName(), getValue());
            }

            private JComboBox choice(String value)
            {
                Value[] values = m_prop.getRestrictedValues();
                JComboBox box = new JComboBox();
                for (int i = 0; i < values.length; i++)
                {
                    box.addItem(text(values[i].getLabel(), values[i].getName()));
                    if (values[i].getName().equalsIgnoreCase(value))
                        box.setSelectedIndex(i);
                }
                return box;
            }

            boolean isEditable()
            {
                return m_control != null && m_prop.getType() != DISPLAY;
            }

            /**
             * The value entered, "" for none; null for a property without a value.
             */
            String getValue()
            {
                if (m_control instanceof JPasswordField)
                    return new String(((JPasswordField) m_control).getPassword());
                if (m_control instanceof JTextField)
                    return ((JTextField) m_control).getText();
                if (m_control instanceof JComboBox)
                {
                    int i = ((JComboBox) m_control).getSelectedIndex();
                    return i < 0 ? "" : m_prop.getRestrictedValues()[i].getName();
                }
                return null;
            }
        }
    }

    private static boolean isNumber(String value)
    {
        try
        {
            Float.parseFloat(value);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    private static String encrypt(String value)
    {
        try
        {
            return CRYPTO.encrypt(value.getBytes("UTF-8"), "AES256", "default");
        }
        catch (CryptoFailedException e)
        {
            throw new IllegalStateException(e);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stored password in clear; a value that does not decrypt is taken as it is.
     */
    private static String decrypt(String value)
    {
        if (value == null || value.length() == 0)
            return value;
        try
        {
            return new String(CRYPTO.decrypt(value), "UTF-8");
        }
        catch (Exception e)
        {
            RAS.exception(e);
            return value;
        }
    }
}
