package com.ibm.tivoli.monitoring.deployment.config.ui.uiext;

import com.ibm.tivoli.monitoring.deployment.config.ui.AgentConfigPanel;
import com.ibm.tivoli.monitoring.deployment.config.ui.AgentConfigPanelProvider;
import com.ibm.tivoli.monitoring.deployment.config.ui.ProviderException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The configuration panel for deployment descriptors of the new style (version 2.0): the
 * sections whose condition holds are shown one page at a time, under the section's title,
 * and the user goes through them with gotoPrevSection, gotoNextSection and gotoFirstSection.
 * Section change listeners hear of each change of the page shown or of the pages there are.
 */
public class TreeAgentConfigPanel extends AgentConfigPanel
{
    /** The sections shown, one per page. */
    private final List<SectionEditor> m_pages = new ArrayList<SectionEditor>();

    private int m_current;

    private final JLabel m_title = new JLabel();

    private final CardLayout m_cardLayout = new CardLayout();

    private final JPanel m_cards = new JPanel(m_cardLayout);

    private final List<ChangeListener> m_listeners = new ArrayList<ChangeListener>();

    /**
     * @param context values, by name, that the descriptor's conditions may test besides the
     *            properties' (CONTEXT_INSTNAME, CONTEXT_PID, CONTEXT_PVER)
     * @param mode AgentConfigPanel.NEW_MODE or MODIFY_MODE
     */
    public TreeAgentConfigPanel(AgentConfigPanelProvider provider, Map context, int mode) throws ProviderException
    {
        super(provider, context, mode);
        for (int i = 0; i < m_sections.size(); i++)
            m_cards.add(new JScrollPane(m_sections.get(i)), String.valueOf(i));
        m_title.setFont(m_title.getFont().deriveFont(Font.BOLD, m_title.getFont().getSize2D() + 2));
        m_title.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new BorderLayout());
        add(m_title, BorderLayout.NORTH);
        add(m_cards, BorderLayout.CENTER);
        refresh();
    }

    /**
     * The number of sections of the descriptor, shown or not.
     */
    public int getSectionCountNoFilter()
    {
        return m_sections.size();
    }

    /**
     * The number of pages, as last laid out.
     */
    public int getSectionCount()
    {
        return m_pages.size();
    }

    /**
     * The number of sections whose condition holds for the values entered now.
     */
    public int getCurrentSectionCount()
    {
        int count = 0;
        for (Iterator<SectionEditor> it = m_sections.iterator(); it.hasNext();)
            if (it.next().isShown())
                count++;
        return count;
    }

    /**
     * The index of the page shown.
     */
    public int getCurrentIndex()
    {
        return m_current;
    }

    public void addSectionChangeListener(ChangeListener listener)
    {
        m_listeners.add(listener);
    }

    public void gotoPrevSection()
    {
        gotoSection(m_current - 1);
    }

    public void gotoNextSection()
    {
        gotoSection(m_current + 1);
    }

    public void gotoFirstSection()
    {
        gotoSection(0);
    }

    private void gotoSection(int index)
    {
        if (index < 0 || index >= m_pages.size())
            return;
        m_current = index;
        SectionEditor page = m_pages.get(index);
        m_title.setText(page.getTitle());
        m_cardLayout.show(m_cards, String.valueOf(m_sections.indexOf(page)));
        ChangeEvent event = new ChangeEvent(this);
        for (Iterator<ChangeListener> it = m_listeners.iterator(); it.hasNext();)
            it.next().stateChanged(event);
    }

    /**
     * Lays out the pages again for the sections shown, staying on the section shown if it
     * still is.
     */
    protected void sectionsChanged()
    {
        SectionEditor current = m_pages.isEmpty() ? null : m_pages.get(m_current);
        m_pages.clear();
        for (Iterator<SectionEditor> it = m_sections.iterator(); it.hasNext();)
        {
            SectionEditor s = it.next();
            if (s.isShown())
                m_pages.add(s);
        }
        int index = m_pages.indexOf(current);
        gotoSection(index >= 0 ? index : Math.min(m_current, m_pages.size() - 1));
    }

    protected void showSection(SectionEditor section)
    {
        gotoSection(m_pages.indexOf(section));
    }
}
