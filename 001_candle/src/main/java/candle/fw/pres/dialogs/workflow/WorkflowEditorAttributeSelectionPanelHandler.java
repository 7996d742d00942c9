package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.InvalidParameterException;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This is the handler class associated with an attribute selection panel used by
 * the WorkflowEditorAttributeSelectionDialog.
 * <p>
 * 
 * The panel contains the <i>Selected Attributes</i> list.  This is an editable list that
 * contains attributes that the user has selected.  The entries in this list are either
 * 2-element strings consisting of a <i>group</i> part and an <i>item</i>
 * part separated by a "." character, or AttrListItem objects.
 * <p>
 * The panel also contains a groups combo box and 4 buttons ("Add", "Add all",
 * "Remove", and "Remove all").
 * <p>
 * The <i>Available Attributes</i> list contains
 * AttrListItem objects that describe the attributes of the currently-selected attribute group
 * that have <i>not</i> yet been selected.
 * 
 * 
 * @see     AttrListItem
 */
public class WorkflowEditorAttributeSelectionPanelHandler extends CPanelBaseHandler implements KfwIds {
    //--------------------------------------------------------------------------------------
    //-----------------------------   Construction Methods   -------------------------------
    //--------------------------------------------------------------------------------------

    public WorkflowEditorAttributeSelectionPanelHandler() {
    //=====================================================================================
    //  Constructor:  WorkflowEditorAttributeSelectionPanelHandler     [public]
    //=====================================================================================
         super();
    }  //----------------  end of constructor  --------------------


    public void beforePanelBuilt(CPanelDialog thePanelDialog) {
    //=====================================================================================
    //  Method:  beforePanelBuilt       [public]
    //
    //  This is an overridden version of the super class method called before the
    //  panel is instantiated, realized, or visible.
    //=====================================================================================
        super.beforePanelBuilt(thePanelDialog);

    }  //----------------  end of beforePanelBuilt() method  --------------------


    public void afterPanelBuilt() {
    //=====================================================================================
    //  Method:  afterPanelBuilt           [public]
    //
    //  This is called after the panel is instantiated.  At this point, the
    //  panel is realized, though it may not be visible on the screen yet.
    //=====================================================================================
        // instrumentation...
        JTextArea  genericDesc = null;
        Function   entry = unit.entry(entryOf.Public, "afterPanelBuilt()");

        super.afterPanelBuilt();


        // save references to the panel components we are interated with
        //  in local variables for quicker access...
        _selectedAttrsList       = (JList)     tPanel.getComponent("SelectedAttrsList");
        _removeAllSelectedButton = (JButton)   tPanel.getComponent("RemoveAllSelectedButton");
        _groupsComboBox          = (JComboBox) tPanel.getComponent("GroupsComboBox");
        _availableAttrsList      = (JList)     tPanel.getComponent("AvailableAttrsList");
        _addAllAvailableButton   = (JButton)   tPanel.getComponent("AddAllAvailableButton");
        _addButton               = (JButton)   tPanel.getComponent("AddButton");
        _removeButton            = (JButton)   tPanel.getComponent("RemoveButton");
        _descriptionTextArea     = (JTextArea) tPanel.getComponent("DescriptionTextArea");

        // setup the list boxes to allow more than one list item to be selected...
        _selectedAttrsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _availableAttrsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // add an item listener to the group combo box so that when the user selects
        //  a new attribute group, we repopulate the available list...
        _groupsComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Deselect events are ignored. Otherwise every group change would also fire for
                // the group being left.
                if (e.getStateChange() == ItemEvent.SELECTED)
                    _refreshAvailableList(e.getItem());
            }
        });

        // setup the Add button (located between the list boxes) to initially be
        //  disabled and to perform the add action when clicked...
        _addButton.setEnabled(false);
        // Arrows are prefixed to the bundle text to show the direction of the move. Add points
        // toward the Selected list and Remove away from it.
        _addButton.setText("<< " + _addButton.getText());
        _addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                _doAdd();
            }
        });

        // setup the Remove button (located between the list boxes) to initially be
        //  disabled and to perform the remove action when clicked...
        _removeButton.setEnabled(false);
        _removeButton.setText(">> " + _removeButton.getText());
        _removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                _doRemove();
            }
        });

        // add a selection listener to the "Available Attributes" list box
        //  so that the Add button and the description follow the selection...
        _availableAttrsList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                // Intermediate events from a drag are skipped, so the button and description
                // update once per finished gesture.
                if (evt.getValueIsAdjusting())
                  return;
                if (_availableAttrsList.isSelectionEmpty()) {
                    _addButton.setEnabled(false);
                    _descriptionTextArea.setText("");
                }
                else {
                    _addButton.setEnabled(true);
                    // With several rows selected, only the first selected row's attribute
                    // description is shown.
                    AttrListItem attrItem = (AttrListItem)_availableAttrsList.getSelectedValue();
                    _descriptionTextArea.setText(attrItem.getDescription(1));
                }
            }
        });

        // add a mouse listener to the "Available Attributes" list box
        //  so that when the user double-clicks on a list item the item
        //  is added to the selected list (as if the Add button was hit)...
        _availableAttrsList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                if (me.getClickCount() != 2)
                    return;

                int index = _availableAttrsList.locationToIndex(me.getPoint());
                if (index > -1) {
                    // addSelectionInterval adds to the existing selection, so a double-click moves
                    // every selected item plus the clicked one. locationToIndex returns the
                    // nearest cell even below the last item and -1 only when the list is empty.
                    _availableAttrsList.addSelectionInterval(index, index);
                    _doAdd();
                }
            }
        });

        // add a selection listener to the "Selected Attributes" list box
        //  so that the Remove button and the description follow the selection...
        _selectedAttrsList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                if (evt.getValueIsAdjusting())
                  return;
                if (_selectedAttrsList.isSelectionEmpty()) {
                    _removeButton.setEnabled(false);
                    _descriptionTextArea.setText("");
                }
                else {
                    _removeButton.setEnabled(true);
                    Object object = _selectedAttrsList.getSelectedValue();
                    // Strings that have not been resolved to an AttrListItem carry no Attribute,
                    // so the description is cleared.
                    if (object instanceof AttrListItem)
                        _descriptionTextArea.setText((
                            (AttrListItem)object).getDescription(1));
                    else
                        _descriptionTextArea.setText("");
                }

            }
        });

        // add a mouse listener to the "Selected Attributes" list box
        //  so that when the user double-clicks on a list item the item
        //  is removed from the selected list (as if the Remove button was hit)...
        _selectedAttrsList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                if (me.getClickCount() != 2)
                    return;

                int index = _selectedAttrsList.locationToIndex(me.getPoint());
                if (index > -1) {
                    // Same as the available list: the clicked row joins the current selection and
                    // all selected rows are removed.
                    _selectedAttrsList.addSelectionInterval(index, index);
                    _doRemove();
                }
            }
        });

        // setup the "Remove all" button to initially be disabled
        //  and to remove all items from the "Selected Attributes" list
        //  when clicked...
        _removeAllSelectedButton.setEnabled(false);
        _removeAllSelectedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The button is only enabled while the selected list is nonempty, so the range
                // 0..size-1 is never empty when this runs.
                _selectedAttrsList.setSelectionInterval(0,
                    _selectedAttrsList.getModel().getSize() - 1);
                _doRemove();
            }
        });

        // setup the "Add all" button (located between the list boxes) to
        //  initially be disabled and to add *all* items in the
        //  "Available Attributes" list to the "Selected Attributes" list
        //  when clicked...
        _addAllAvailableButton.setEnabled(false);
        _addAllAvailableButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The Add all button is enabled only while the shown available list is nonempty,
                // so the range is never empty here.
                _availableAttrsList.setSelectionInterval(0,
                    _availableAttrsList.getModel().getSize() - 1);
                _doAdd();
            }
        });

        // setup the list model for the selected attributes list so that
        //  when the list is empty the remove-all button is disabled
        //  and when the list is nonempty it is enabled...
        _selectedAttrsModel.addListDataListener(
            new ListDataListenerAdapter(_removeAllSelectedButton));

        // setup the description text area...
        genericDesc = _descriptionTextArea;
        genericDesc.setLineWrap(true);
        genericDesc.setWrapStyleWord(true);
        // The area is gray and read-only because it only shows descriptions.
        genericDesc.setBackground(Color.lightGray);
        genericDesc.setEditable(false);
        genericDesc.setText("");

        entry.exit();

    }  //----------------  end of afterPanelBuilt() method  --------------------


    /**
     * Items that are not GroupListItems are ignored and the shown list stays as it is.
     */
    private void _refreshAvailableList(Object groupItem) {
    //=====================================================================================
    //  Method:  _refreshAvailableList          [private]
    //
    //  This method refreshes the contents of the available attributes list when
    //  the user selects a new group via the groups combo box.  When a group is
    //  selected for the first time, we obtain the attributes for that group and leave
    //  out those attributes that are currently in the Selected Attributes list.
    //
    //  Parameters:
    //     groupItem             new item selected by user in the groups combo box
    //=====================================================================================
         // instrumentation...
         GroupListItem    groupListItem = null;
         DefaultListModel availableAttrsModel = null;
         Function         entry = unit.entry(entryOf.Public, "_refreshAvailableList()");


         if (groupItem instanceof GroupListItem) {
             groupListItem = (GroupListItem)groupItem;

             // obtain the list model currently associated with the specified group
             //  and if it hasn't been initialized yet, set up the data model for
             //  the "Available attributes" list...
             availableAttrsModel = groupListItem.getListModel();
             // Each group's model is built once and then cached on its GroupListItem. Later visits
             // reuse it with every add and remove since. A string entry for a group that has not
             // been shown yet stays a plain string until that group is first selected.
             if (availableAttrsModel == null) {
                 Array attrs = Attribute.getAttributesInGroup(null, groupListItem.getTableName());
                 // On a null or empty result the group keeps a null model. The next time the same
                 // group is selected the retrieval is tried again, and meanwhile an empty list is
                 // shown.
                 if (attrs == null || attrs.size() <= 0)
                     _theDialog.setStatus("Unable to retrieve list of " +
                         "attributes for group <" + groupItem.toString() + ">");
                 else {
                     available_list_creation_stmt: {
                         AttrListItem overviewAttrItem = null;
                         String      overviewGroupName = null;
                         String      overviewItemName = null;
                         int         idx = 0;
                         int         startDelimIdx;

                         // instantiate the model for the "Available Attributes" list
                         availableAttrsModel = new DefaultListModel();

                         Enumeration elements = attrs.elements();
                         while (elements.hasMoreElements()) {
                             Attribute attr = (Attribute)elements.nextElement();

                             // create an available-list element for this attribute...
                             overviewAttrItem = new AttrListItem(attr);
                             overviewGroupName = overviewAttrItem.getGroupName();
                             overviewItemName = overviewAttrItem.getItemName();

                             // before adding the attribute to the list of available
                             //  attributes, check if it member of the currently-selected
                             //  attributes and, if so, replace that reference in the
                             //  selected attributes collection with the available
                             //  attribute...
                             //Q: probable flaw is that we're relying on certain
                             //Q:  delimeters in group and name that ATGUI can't handle
                             for (idx = 0; idx < _selectedAttrsModel.getSize(); ++idx) {
                                 Object object = _selectedAttrsModel.getElementAt(idx);
                                 if (!(object instanceof String))
                                     continue;

                                 String selectedAttrName = (String)object;
                                 startDelimIdx = selectedAttrName.indexOf(GROUPITEMDELIM);
                                 // The string is split at its first '.'. Entries with no
                                 // delimiter, with an empty group part, or with an empty item part
                                 // are skipped. For "grp.item" the delimiter index is 3, which
                                 // lies inside the allowed range 1..6 for length 8.
                                 if (startDelimIdx < 1 || startDelimIdx > selectedAttrName.length() - 2)
                                     continue;

                                 String selectedGroupName = selectedAttrName.substring(0, startDelimIdx);
                                 // The item part is everything after the first delimiter, so it
                                 // may itself contain '.', while the group part never can.
                                 String selectedItemName = selectedAttrName.substring((startDelimIdx + 1));
                                 if (selectedGroupName.equals(overviewGroupName) &&
                                     selectedItemName.equals(overviewItemName)) {

                                     // the attribute is already in the list of selected attributes
                                     //  so replace the item in the selected attributes model
                                     //  with the corresponding AttrListItem so we can more
                                     //  easily handle this attribute if the user removes
                                     //  it from the selected attributes list...
                                     _selectedAttrsModel.setElementAt(overviewAttrItem, idx);
                                     // The string is swapped for the AttrListItem so that later
                                     // removes can hand the item back to its group's list. Marking
                                     // it selected makes it display with its group prefix.
                                     overviewAttrItem.setSelected(true);

                                     // at this point we're certain this attribute is in
                                     //  the selected attributes list so clear the
                                     //  reference so we don't mistakenily add it to
                                     //  the available attributes list...
                                     overviewAttrItem = null;
                                     // Only the first matching string is replaced. A second
                                     // identical string later in the list stays a string.
                                     break;
                                 }
                             }

                             // add the attribute to the list of available attributes...
                             if (overviewAttrItem != null) {
                                 // A null item here means it matched a selected entry, so it is
                                 // left out of the available list.
                                 availableAttrsModel.addElement(overviewAttrItem);
                             }
                         }  // end-while loop

                         // now that the model has been created for the "Available attributes"
                         //  list for the current group, save a pointer to that model
                         //  in the group's metadata...
                         groupListItem.setListModel(availableAttrsModel);

                         // setup this new list model for the "Available Attributes" list so that
                         //  when the list is empty the add-all button is disabled
                         //  and when the list is nonempty it is enabled...
                         availableAttrsModel.addListDataListener(
                             new ListDataListenerAdapter(_addAllAvailableButton));

                         // make sure the screen status text shown by the owning dialog is "Ready"...
                         _theDialog.setStatus("Ready");
                     }  //-----------------------------------------------------------------
                 }
             }

             // inject the list model for the specified group of attributes, and if
             //  that model is missing then display an empty list; the description
             //  area shows the group description, or the "unavailable" text when
             //  the list is empty...
             _availableAttrsList.setModel((availableAttrsModel != null) ?
                 availableAttrsModel : new DefaultListModel());
             String desc;
             // The Add all listener only reacts to later changes in the model, so its state is set
             // here for both a new model and a reused one. It also runs when the list was shown
             // empty because retrieval failed.
             if (availableAttrsModel == null || availableAttrsModel.getSize() <= 0) {
                  _addAllAvailableButton.setEnabled(false);
                  desc = DESC_UNAVAILABLE;
             }
             else {
                  _addAllAvailableButton.setEnabled(true);
                  // The group description is taken from the first attribute, which is kind 0 in
                  // getDescription. Every item in this model came from the same group query.
                  AttrListItem item = (AttrListItem)availableAttrsModel.getElementAt(0);
                  desc = item.getDescription(0);
             }
             _descriptionTextArea.setText(desc);
         }  //-------------  end of if-statement  -----------

         entry.exit();

    }  //----------------  end of _refreshAvailableList() method  --------------------


    public void setData(Object object) {
    //=====================================================================================
    //  Method:  setData         [public]
    //
    //  This overrides the abstract method defined in CPanelBaseHandler to save a
    //  copy of a pool of data that is used for communication between the
    //  parent dialog and this panel.
    //=====================================================================================
        // instrumentation...
        Object[]  attrList = null;
        Function  entry = unit.entry(entryOf.Public, "setData");


        // make sure the parameter is a PBasedPanelDataPool object...
        if (object instanceof PBasedPanelDataPool) {
            _thePool = (PBasedPanelDataPool)object;

            // establish the list of groups/catalogs that can be chosen from
            //  and the order in which they are to be displayed in the groups
            //  combo box...
            Array groupsList = (Array)_thePool.getInitialValue("AttrGroups");
            invariant_group_setting: {

                int index = 0;
                // A missing or empty group list throws before anything is added to the selected
                // model or the combo box.
                if (groupsList == null || groupsList.size() < 1)
                    throw new InvalidParameterException("Attribute group list missing or empty");

                // fill the selected attributes model with any attributes that
                //  were already selected...
                attrList = (Object[])_thePool.getInitialValue("SelectedAttrs");
                // The selected model is filled before the combo box is loaded on purpose.
                // Selecting the first group runs _refreshAvailableList, which needs these entries
                // to turn matching "group.item" strings into AttrListItems and keep them out of
                // the available list.
                if (attrList != null)
                    for (index = 0; index < attrList.length; ++index)
                        _selectedAttrsModel.addElement(attrList[index]);

                // now that the list of attributes has been initially instantiated, use the
                //  data model to set the "Selected Attributes" list model of the list
                //  panel...
                _selectedAttrsList.setModel(_selectedAttrsModel);

                // inject the list of group names into the groups combo box
                //  and select the initial group...
                GroupListItem[] groupListItems = new GroupListItem[groupsList.size()];
                Enumeration elements = groupsList.elements();
                index = 0;
                while (elements.hasMoreElements()) {
                    Pair pair = (Pair)elements.nextElement();
                    // Each Pair holds the invariant table name first and the display name second.
                    groupListItems[index] = new GroupListItem((String)pair.first, (String)pair.second);
                    ++index;
                }
                _groupsComboBoxModel = new DefaultComboBoxModel(groupListItems);
                _groupsComboBox.setModel(_groupsComboBoxModel);
                // Clearing the selection first forces an ItemEvent.SELECTED for index 0. The new
                // DefaultComboBoxModel already holds its first element as selected, so setModel
                // alone would not fire one, and the first group's available list would never be
                // built.
                _groupsComboBox.setSelectedIndex(-1);
                _groupsComboBox.setSelectedIndex(0);
            }  // end-invariant_group_setting

        }
        entry.exit();

    }  //----------------  end of setData() method  --------------------


    public void getData() {
    //=====================================================================================
    //  Method:  getData       [public]
    //
    //  This overrides the abstract method defined in CPanelBaseHandler to acquire
    //  data from this panel.
    //=====================================================================================
        if (_selectedAttrsModel.getSize() > 0) {
            int i = 0;
            Object[] attrs = new Object[_selectedAttrsModel.getSize()];

            Enumeration enum1 = _selectedAttrsModel.elements();
            while (enum1.hasMoreElements()) {
                Object attr = enum1.nextElement();
                if (attr instanceof String) {
                    attrs[i] = (String)attr;
                }
                else {
                    AttrListItem attr1 = (AttrListItem) attr;

                    // AttrListItems are written back as the invariant "group.attr" string, not
                    // their displayed text. Strings pass through unchanged, so every element
                    // handed to the pool is a string in the form _refreshAvailableList parses.
                    attrs[i] = attr1.getInvariantGroupAttr();
                }
                ++i;
            }

            _thePool.setCurrentValue("SelectedAttrs", attrs);
        }
        else
            throw new IllegalStateException("No attributes selected");

    }  //----------------  end of getData() method  --------------------


    public void cleanup() {
    //=====================================================================================
    //  Method:  cleanup         [public]
    //
    //  This perform housekeeping.
    //=====================================================================================
        // instrumentation...
        Function  entry = unit.entry(entryOf.Public, "cleanup()");


        // have super class perform housekeeping...
        super.cleanup();

        // drop the reference to the panel we've been managing...
        if (tPanel != null) {
            // The super class housekeeping runs before the panel's own cleanup, and the reference
            // is dropped so a second call skips it.
            tPanel.cleanup();
            tPanel = null;
        }

        entry.exit();

    }  //----------------  end of cleanup() method  --------------------


    public void completePanelInitialization(
            WorkflowEditorAttributeSelectionDialog theDialog, boolean inWizardMode) {
        // this is called to finish the initialization of some of the
        //   panel's components...
        _theDialog = theDialog;

        // if we're running inside a wizard then we want to (a) obtain a reference to
        //  the "OK" button so we can enable/disable it when the "remove all selected"
        //  button is enabled/disabled and (b) immediately disable the "OK" button...
        if (inWizardMode) {
            _OKButton = _theDialog.getOKButton();
            // The OK button is only re-enabled by the Remove all listener, that is, by a later
            // change to the selected model. In wizard mode OK therefore stays off until the
            // selected list changes.
            _OKButton.setEnabled(false);
        }

    }  //----------------  end of patch-up method  --------------------


    /**
     * Focus starts on the available list because adding from it is the first step.
     */
    public Component getInitialFocusComponent() {
    //===========================================================================
    //  Method:  getInitialFocusComponent     [public]
    //
    //  This is called so that the specified component gets the input focus
    //  first.  In this case, the "available attributes" list.
    //===========================================================================
        return (_availableAttrsList);

    }  //----------------  end of getInitialFocusComponent() method  --------------------


    //--------------------------------------------------------------------------------------
    //---------------------------   Supporting Methods   -----------------------------------
    //--------------------------------------------------------------------------------------

    private void _doAdd() {
    //===========================================================================
    //  Method:  _doAdd     [private]
    //
    //  This method contains the action code associated with the "add" button.
    //===========================================================================
        // because we are potentially modifying the contents of the underlying
        //  model for the "Available Attributes" list, we must have
        //  an instance reference to the DefaultListModel class...
        DefaultListModel listModel =
              (DefaultListModel) _availableAttrsList.getModel();

        // move each selected element from the available list
        //  to the selected list...
        Object[] selectedItems = _availableAttrsList.getSelectedValues();
        // getSelectedValues is a snapshot taken before any removal. Removing elements shifts
        // indices and clears the selection.
        for (int i = 0; i < selectedItems.length; ++i) {
            // removeElement matches with equals. AttrListItem does not override it, so this
            // removes the very instance that was selected.
            listModel.removeElement(selectedItems[i]);
            ((AttrListItem)selectedItems[i]).setSelected(true);
            _selectedAttrsModel.addElement(selectedItems[i]);
        }

        // The button is disabled explicitly and the description cleared, because the moved items
        // leave nothing selected in this list.
        _addButton.setEnabled(false);
        _descriptionTextArea.setText("");

    }  //----------------  end of _doAdd() support method  --------------------


    private void _doRemove() {
    //===========================================================================
    //  Method:  _doRemove     [private]
    //
    //  This method contains the action code associated with the "remove" button.
    //===========================================================================
        // remove each selected element from the selected list...
        Object[] selectedAttrs = _selectedAttrsList.getSelectedValues();
        for (int i = 0; i < selectedAttrs.length; ++i) {
            // A plain string entry is just dropped here. If its group has not been built yet, that
            // later build will list it as available because it is no longer selected.
            _selectedAttrsModel.removeElement(selectedAttrs[i]);

            // if the element is one of our AttrListItem items then
            //  find the corresponding attribute group in the group combo box model
            //  and re-add the item back to the list for the group so it can
            //  be chosen again, and also reset the item's "selected" state
            //  so that it is given the correct name at display-time...
            if (selectedAttrs[i] instanceof AttrListItem) {
                AttrListItem attrItem = (AttrListItem)selectedAttrs[i];
                attrItem.setSelected(false);
                for (int j = 0; j < _groupsComboBoxModel.getSize(); ++j) {
                    GroupListItem groupItem = (GroupListItem)_groupsComboBoxModel.getElementAt(j);
                    if (groupItem.getTableName().equals(attrItem.getTableName())) {
                        // AttrListItems are only created while a group's model is being built, and
                        // that model is stored on its group, so the matching group is expected to
                        // have one. The item is appended at the end, not at its old position. If
                        // that group is the one shown, the list updates at once because it is the
                        // same model instance.
                        groupItem.getListModel().addElement(attrItem);
                        break;
                    }
                }
            }
        }

        // Same as after an add: the removed rows leave nothing selected, so Remove and the
        // description are reset.
        _removeButton.setEnabled(false);
        _descriptionTextArea.setText("");

    }  //----------------  end of _doRemove() support method  --------------------


    //-----------------------------------------------------------------------
    //-------------------------    NESTED CLASSES    ------------------------
    //-----------------------------------------------------------------------

    private class GroupListItem {
    //=====================================================================================
    //  Class:  GroupListItem
    //
    //  This class describes an individual item in the group combo box.
    //=====================================================================================

        DefaultListModel _listModel = null;
        AttrListItem[] _attributes = null;
        String _name;
        String _localizedname;

        /**
         * The invariant name is the lookup key against AttrListItem.getTableName. The localized
         * name is only for display.
         */
        GroupListItem(String name1, String localizedname1) {
        //===========================================================================
        //  Method:  GroupListItem      [public]
        //
        //  This constructor does nothing except instantiating this object.
        //===========================================================================
            // the invariant name is kept separately from the localized name
            //  that is displayed...
            _name = name1;
            _localizedname = localizedname1;

        }  //----------------  end of constructor  --------------------


        /**
         * This text is both the combo box entry and the group prefix of selected items.
         */
        public String toString() {
        //===========================================================================
        //  Method:  toString      [public]
        //
        //  This provides the string representation of this object.
        //===========================================================================
            return (_localizedname);

        }  //----------------  end of toString() method  --------------------


        public String getTableName() {
        //===========================================================================
        //  Method:  getTableName     [public]
        //
        //  This method returns the table name associated with the attribute group.
        //
        //  Returns:  table name associated with attribute group
        //===========================================================================
            return (_name);

        }  //----------------  end of getTableName() method  --------------------


        public AttrListItem[] getAttrList() {
        //===========================================================================
        //  Method:  getAttrList     [public]
        //
        //  This method returns the underlying attribute array for associated with
        //  the attribute group, or null if not set.
        //===========================================================================
            return (_attributes);

        }  //----------------  end of getAttrList() method  --------------------


        public DefaultListModel getListModel() {
        //===========================================================================
        //  Method:  getListModel     [public]
        //
        //  This method returns the underlying list model for associated with
        //  the attribute group.
        //
        //  Returns:  list model associated with attribute group, or null if not
        //            set
        //===========================================================================
            return (_listModel);

        }  //----------------  end of getListModel() method  --------------------


        public void setListModel(DefaultListModel listModel) {
        //===========================================================================
        //  Method:  setListModel     [public]
        //
        //  This method sets the underlying list model associated with the group.
        //===========================================================================
            _listModel = listModel;

        }  //----------------  end of setListModel() method  --------------------


        public void setAttrList(AttrListItem[] attributes) {
        //===========================================================================
        //  Method:  setAttrList     [public]
        //
        //  This method sets the underlying attribute array for associated with
        //  the attribute group.
        //===========================================================================
            _attributes = attributes;

        }  //----------------  end of setAttrList() method  --------------------

    }  //----------------  end of GroupListItem class  --------------------


    /**
     * Lists compare these items by identity, so each attribute of a group has one instance that
     * moves between the available and selected models.
     */
    private class AttrListItem {
    //-----------------------------------------------------------------------
    //  Class:  AttrListItem  [private]
    //
    //  This class encapsulates an individual item in the "Selected attributes" or
    //  "Available attributes" list.  It keeps the underlying Attribute so that
    //  its names and descriptions can be obtained, while the list displays the
    //  result of this class's toString() call.
    //-----------------------------------------------------------------------

        Attribute _attr;
        /**
         * This flag only changes toString. It must be true exactly while the item sits in the
         * selected model, or the group prefix will be shown or hidden wrongly.
         */
        boolean _selected = false;

        AttrListItem(Attribute attr) {
        //===========================================================================
        //  Method:  AttrListItem      [public]
        //
        //  This constructor does nothing except instantiating this object.
        //===========================================================================
            _attr = attr;

        }  //----------------  end of constructor  --------------------


        /**
         * A display name from property "-16009" wins and has its control characters removed;
         * otherwise the item name is used. Once selected, the item shows as "<group>.<name>",
         * where the group is the combo box's display name for its table and falls back to
         * getGroupName when none matches. For example, a group shown as Disk and an item named
         * Free display as "Disk.Free".
         */
        public String toString() {
        //===========================================================================
        //  Method:  toString      [public]
        //
        //  This provides the string rep of this object.  A selected item is
        //  shown with its own group in dot notation.
        //===========================================================================
            String displayName = (String) _attr.getProperty(
                "-16009", "");

            String s = (displayName.length() > 0) ?
                     FW_Utility.removeControlCharacters(displayName)
                     : (String) _attr.getProperty("-1022", "");

            if (!_selected)
                return (s);

            String groupName = getGroupName();
            for (int j = 0; j < _groupsComboBoxModel.getSize(); ++j) {
                GroupListItem groupItem = (GroupListItem)_groupsComboBoxModel.getElementAt(j);
                if (groupItem.getTableName().equals(getTableName())) {
                    groupName = groupItem.toString();
                    break;
                }
            }
            return (groupName + "." + s);

        }  //----------------  end of toString() method  --------------------


        /**
         * This builds the same "group.item" form that _refreshAvailableList splits at
         * GROUPITEMDELIM, so entries handed back by getData are matched again on the next setData.
         */
        public String getInvariantGroupAttr() {
        //===========================================================================
        //  Method:  getInvariantGroupAttr      [public]
        //
        //  This returns the the invariant group.attr string.
        //===========================================================================
             return((String) _attr.getProperty("-16000", "")
                 + "." + (String) _attr.getProperty("-1022"));

        }  //----------------  end of getInvariantGroupAttr() method  --------------------


        public String getGroupName() {
        //===========================================================================
        //  Method:  getGroupName     [public]
        //
        //  This returns the attribute group name.
        //===========================================================================
            return ((String)_attr.getProperty("-16000", ""));

        }  //----------------  end of getGroupName() method  --------------------


        /**
         * This value is the key matched against GroupListItem.getTableName when an item is
         * displayed or handed back to its group.
         */
        public String getTableName() {
        //===========================================================================
        //  Method:  getTableName    [public]
        //
        //  This returns the internal name of the underyling table or catalog.
        //===========================================================================
            return ((String)_attr.getProperty("-16002", ""));


        }  //----------------  end of getTableName() method  --------------------


        public String getItemName() {
        //===========================================================================
        //  Method:  getItemName     [public]
        //
        //  This returns the name of the attribute.
        //===========================================================================
            return ((String)_attr.getProperty("-1022", ""));

        }  //----------------  end of getItemName() method  --------------------


        public Attribute getAttribute() {
        //===========================================================================
        //  Method:  getAttribute     [public]
        //
        //  This method returns the Attribute object associated with
        //  this list item.
        //===========================================================================
            return (_attr);

        }  //----------------  end of getAttribute() method  --------------------


        public void setSelected(boolean selected) {
        //===========================================================================
        //  Method:  setSelected      [public]
        //
        //  This marks whether the item is in the selected list, which changes
        //  how it is displayed.
        //===========================================================================
            _selected = selected;

        }  //----------------  end of setSelected() method  --------------------


        /**
         * Kind 1 gives the attribute description; any other value gives the group description. An
         * empty help string falls back to the stored property. Only a null result becomes
         * DESC_UNAVAILABLE, so an empty stored value is returned as is.
         */
        public String getDescription(int kind) {
        //===========================================================================
        //  Method:  getDescription     [public]
        //
        //  This returns the description of the attribute (kind 1) or attribute
        //  group. If the help manager has no description, then the static
        //  metadata information is used as backup.
        //===========================================================================
            String topic = (String) _attr.getProperty("-1020");
            String context = (String) _attr.getProperty("-16004");
	String desc;

	if (kind == 1) {

		desc = HelpManager.attributeHelpString(context, topic);
		if (desc == null || desc.length() == 0)
			desc = (String) _attr.getProperty("-16016B");

	} else {
		desc = HelpManager.groupHelpString(context, topic);
		if (desc == null || desc.length() == 0)
			desc = (String) _attr.getProperty("-16016C");

	}

	if (desc == null) desc = DESC_UNAVAILABLE;

	return desc;

        }  //----------------  end of getDescription() method  --------------------

    }  //----------------  end of AttrListItem class  --------------------



    /**
     * One adapter is registered on the shared selected model for Remove all, and one on each
     * group's available model for Add all.
     */
    private class ListDataListenerAdapter implements ListDataListener {
    //=====================================================================================
    //  Class:  ListDataListenerAdapter
    //
    //  This class enables or disables a button depending on whether its
    //  list is empty.
    //=====================================================================================

        JButton _button;

        ListDataListenerAdapter(JButton button) {
        //===========================================================================
        //  Method:  ListDataListenerAdapter      [public]
        //
        //  This constructor does nothing except instantiating this object.
        //===========================================================================
            _button = button;

        }  //----------------  end of constructor  --------------------


        /**
         * The list is chosen by which button this adapter drives. For Add all it reads whichever
         * model the available list shows now, not necessarily the model that fired the event.
         */
        public void contentsChanged(ListDataEvent evt) {
        //===========================================================================
        //  Method:  contentsChanged     	[public]
        //
        //  This enables the button when its list is nonempty and disables it
        //  otherwise; the "OK" button follows the "Remove all" button.
        //===========================================================================
            DefaultListModel overviewListModel;

            // start off by either obtaining the list model for the
            //  "Remove all" button ("Selected attributes" list) or for
            //  the "Add all" button ("Available attributes" list)...
            if (_button == _removeAllSelectedButton)
                overviewListModel = _selectedAttrsModel;
            else
                overviewListModel =
                    (DefaultListModel) _availableAttrsList.getModel();

            // now enable or disable the button, as needed...
            if (overviewListModel.getSize() > 0) {
                _button.setEnabled(true);
                // The OK button follows the Remove all button only when
                // completePanelInitialization ran in wizard mode. Otherwise _OKButton is null and
                // only the list button changes.
                if (_button == _removeAllSelectedButton &&
                    _OKButton != null)
                    _OKButton.setEnabled(true);
            }
            else {
                _button.setEnabled(false);
                if (_button == _removeAllSelectedButton &&
                    _OKButton != null)
                    _OKButton.setEnabled(false);
            }

        }  //----------------  end of contentsChanged() method  --------------------


        /**
         * Each add is handled like a content change, so the button is re-evaluated against the new
         * size.
         */
        public void intervalAdded(ListDataEvent evt) {
        //===========================================================================
        //  Method:  intervalAdded     	[public]
        //
        //  This public method is required the satisify the ListDataListener
        //  interface but is implemented as just a dummy method that calls
        //  contentsChanged() to ensure proper action is taken.
        //===========================================================================
            // because we placed all the respone-to-list-model-change-loginc in
            //  one location for both add and remove listeners, just call
            //  that routine and let it determine the proper action to take...
            contentsChanged(evt);

        }  //----------------  end of intervalAdded() method  --------------------


        /**
         * This catches the list becoming empty after a removal.
         */
        public void intervalRemoved(ListDataEvent evt) {
        //===========================================================================
        //  Method:  intervalRemoved     	[public]
        //
        //  This public method is required the satisify the ListDataListener
        //  interface but is implemented as just a dummy method that calls
        //  contentsChanged() to ensure proper action is taken if the list
        //  is empty after a deleting operation.
        //===========================================================================
            // because we placed all the respone-to-list-model-change-loginc in
            //  one location for both add and remove listeners, just call
            //  that routine and let it determine the proper action to take...
            contentsChanged(evt);

        }  //----------------  end of intervalRemoved() method  --------------------

    }  //----------------  end of ListDataListenerAdapter  --------------------


    //-----------------------------------------------------------------------
    //-------------------------   INSTANCE VARIABLES   ----------------------
    //-----------------------------------------------------------------------

    public static final char GROUPITEMDELIM = '.';
    private static Bundle _bundle = KfwBundle.getBundle();
    /**
     * The text is read from the bundle once, when the class is loaded. getDescription and
     * _refreshAvailableList show it when no description is found.
     */
    private static final String DESC_UNAVAILABLE =
      _bundle.getString("WORKFLOW_DESC_UNAVAILABLE");


    /**
     * These match the kind argument of getDescription: 0 for a group and 1 for an attribute.
     */
    public static final int GROUP     = 0;
    public static final int ATTRIBUTE = 1;

    private WorkflowEditorAttributeSelectionDialog _theDialog;
    private PBasedPanelDataPool _thePool;
	private static Unit unit = null;
    /**
     * This one model is shared across all groups. It holds "group.item" strings from the pool and
     * AttrListItems, and it exists before setData, so afterPanelBuilt can attach its listener.
     */
    private DefaultListModel _selectedAttrsModel = new DefaultListModel();
    private JList     _selectedAttrsList;
    private JButton   _removeAllSelectedButton;
    private JComboBox _groupsComboBox;
    private JList     _availableAttrsList;
    private JButton   _addAllAvailableButton;
    private JButton   _addButton;
    private JButton   _removeButton;
    private JTextArea _descriptionTextArea;
    private JButton   _OKButton;
    /**
     * This is null until setData runs. AttrListItem.toString and _doRemove read it, but
     * AttrListItems only exist after setData.
     */
    private DefaultComboBoxModel _groupsComboBoxModel;

    static {
        // The trace unit must exist before any instance method calls unit.entry. Being static, it
        // is created once per class load.
        if (unit == null) unit = new Unit(
            "WorkflowEditorAttributeSelectionPanelHandler",
            "candle.fw.pres.dialogs.workflow",
            "kcj/candle/fw/pres/dialogs/workflow/WorkflowEditorAttributeSelectionPanelHandler.java, teps, tms622fp9, initial.level 1.7 5/7/07 15:16:31");
    }


}  //----------------  end of WorkflowEditorAttributeSelectionPanelHandler class  --------------------
