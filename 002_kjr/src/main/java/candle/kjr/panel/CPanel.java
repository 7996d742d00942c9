package candle.kjr.panel;

import candle.kjr.JR_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <code>CPanel</code> is a panel that tracks named child components in an internal
 * hashtable and delegates its data handling to an associated <code>CPanelHandler</code>.
 * It also keeps a table mapping field numbers to column names.
 **/

public class CPanel extends JPanel implements Serializable
{
    //  Copyright string
    public final static String IBMCopyright = JR_Globals.IBMCopyright;

    //  Trace Setup
    static Unit unit = null;

    static final long serialVersionUID = 262144L;

    //  Initialize trace
    static
    {
        unit = new Unit("CPanel","candle.kjr.panel","1.4");
    }

    //  Object Status
    private boolean cleanUpPerformed;

    //  Names for this component
    private String shortName;
    private String longName;
    private String iconName;

    //  Handles the data operations of this CPanel (i.e. - getData(), setData())
    private CPanelHandler classHandler;

    //  Tracks this CPanel's components by name
    private Hashtable components;

    //  Maps field numbers (i.e. - 0, 1, 2 ...) to column names
    private Hashtable fieldNumberReference;


    /******************************************************************************************
    * Constructor
    *******************************************************************************************/
    public CPanel()
    {
        super();

        //  Mark cleanup as NOT performed
        cleanUpPerformed = false;

        //  Build my instance variables
        components = new Hashtable(50);
        fieldNumberReference = new Hashtable(50);

        //  ClassHandler
        classHandler=null;

        //  Set up Name info
        shortName=null;
        longName=null;
        iconName=null;

        return;
    }


    /******************************************************************************************
    * CleanUp All Associated Objects
    *******************************************************************************************/
    public void cleanup()
    {
        //  Function Log
        Function fLog = unit.entry(entryOf.Public,"cleanup()");

        //  Check Cleanup State
        if(cleanUpPerformed)
        {
            return;
        }

        //  Mark cleanup as being performed
        cleanUpPerformed=true;


        //  Remove all child components
        removeAll();

        //  Delete Classhandler
        if(classHandler!=null)
        {
            //  Clean up or release objects set up by the classHandler
            classHandler.cleanup();
        }

        //  Free-up internal components hashtable & element
        if(components!=null)
        {
            components.clear();
            components=null;
        }

        if(fieldNumberReference!=null)
        {
            fieldNumberReference.clear();
            fieldNumberReference=null;
        }

        //  Clean up Names
        shortName=null;
        longName=null;
        iconName=null;

        //  Null and Clean-up class handler
        classHandler=null;

        //  Exit
        fLog.exit();
        return;
    }


    /******************************************************************************************
    * CleanUp All Associated Objects
    *******************************************************************************************/
    public void finalize()
    {
        //  Clean Up CPanel Items
        if(!cleanUpPerformed)
        {
            cleanup();
        }
        return;
    }


    /******************************************************************************************
    * Valid Instance Mechanism
    *******************************************************************************************/
    public boolean isValid()
    {
        //  Java Class (default, skip validation on these objects)
        String javaClass="java";

        //  Get the caller according to the stack
        StackTraceElement[] callStack = (new Throwable()).getStackTrace();
        String originalCaller = callStack[1].getClassName();

        boolean fieldValidation=super.isValid();

        //  Only delegate when the caller isn't a "java" class
        if(!originalCaller.startsWith(javaClass))
        {
            if(fieldValidation && classHandler!=null)
            {
                //  Let the classHandler check its own state to determine
                //  if the object state is valid.
                if(fieldValidation)
                {
                    fieldValidation=classHandler.isValid();
                }
            }
        }
        return(fieldValidation);
    }


    /******************************************************************************************
    * Delegate to the CPanelHandler
    *******************************************************************************************/
    public void setData(Object obj)
    {
        if(classHandler!=null)
        {
            //  Set this objects data pointer
            classHandler.setData(obj);
        }
    }


    /******************************************************************************************
    * Delegate to the CPanelHandler
    *******************************************************************************************/
    public void resetData()
    {
        if(classHandler!=null)
        {
            classHandler.resetData();
        }
    }


    /******************************************************************************************
    * Delegate to the CPanelHandler
    *******************************************************************************************/
    public void defaultData()
    {
        if(classHandler!=null)
        {
            classHandler.defaultData();
        }
    }


    /******************************************************************************************
    * Delegate to the CPanelHandler
    *******************************************************************************************/
    public void getData()
    {
        if(classHandler!=null)
        {
            classHandler.getData();
        }
    }


    /******************************************************************************************
    * Delegate to the CPanelHandler
    *******************************************************************************************/
    public void afterDataLoaded()
    {
        if(classHandler!=null)
        {
            classHandler.afterDataLoaded();
        }
    }


    /******************************************************************************************
    * Set the Short Name of this CPanel
    *******************************************************************************************/
    public void setName(String paramName)
    {
        shortName=paramName;
        return;
    }


    /******************************************************************************************
    * Get the Short Name of this CPanel
    *******************************************************************************************/
    public String getName()
    {
        return(shortName);
    }


    /******************************************************************************************
    * Set the Long/Descriptive Name of this CPanel
    *******************************************************************************************/
    public void setLongName(String paramName)
    {
        longName=paramName;
        return;
    }


    /******************************************************************************************
    * Get the Long/Descriptive Name of this CPanel
    *******************************************************************************************/
    public String getLongName()
    {
        return(longName);
    }


    /******************************************************************************************
    * Set the Icon Name of this CPanel
    *******************************************************************************************/
    public void setIconName(String paramName)
    {
        iconName=paramName;
        return;
    }


    /******************************************************************************************
    * Get the Icon Name of this CPanel
    *******************************************************************************************/
    public String getIconId()
    {
        return(iconName);
    }


    /******************************************************************************************
    * Set the CPanelHandler Link
    *******************************************************************************************/
    public void setClassHandler( CPanelHandler classHandlerLink )
    {
        classHandler=classHandlerLink;
        return;
    }


    /******************************************************************************************
    * Get the CPanelHandler Link
    *******************************************************************************************/
    public CPanelHandler getClassHandler()
    {
        return(classHandler);
    }


    /******************************************************************************************
    * Get any component in this CPanel via the hashtables
    *******************************************************************************************/
    public JComponent getComponent(String componentName)
    {
        //  Is the component being tracked?
        if(components.containsKey(componentName))
        {
            return ((JComponent)components.get(componentName));
        }
        return(null);
    }


    /******************************************************************************************
    * Add components to the hashtable
    *******************************************************************************************/
    public boolean addComponent(String componentName, JComponent componentValue)
    {
        if(components.containsKey(componentName))
        {
            //  Don't store it again, the operation was not succesfull
            return(false);
        }
        else
        {
            //  store the relationship between the component and it's name
            components.put(componentName, componentValue);
            return(true);
        }

    }


    /******************************************************************************************
    * Return the components currently being tracked
    *******************************************************************************************/
    public Enumeration getAllComponents()
    {
        return(components.elements());
    }


    /******************************************************************************************
    * Return the key names associated with the tracked components
    *******************************************************************************************/
    public Enumeration getComponentKeys()
    {
        return(components.keys());
    }


    /******************************************************************************************
    * Add a field number to column name reference
    *******************************************************************************************/
    public void addFieldNumberReference(String fieldNumber, String columnName)
    {
        //  An existing entry for this key is overwritten
        fieldNumberReference.put(fieldNumber, columnName);
        return;
    }


    /******************************************************************************************
    * Get the column name for a field number via String Reference Mode
    *******************************************************************************************/
    public String getFieldNumberReference(String fieldNumber)
    {
        //  Is the field number being tracked?
        if(fieldNumberReference.containsKey(fieldNumber))
        {
            return ((String)fieldNumberReference.get(fieldNumber));
        }
        return(null);
    }


    /******************************************************************************************
    * Get the column name for a field number via Numeric Integer Reference Mode
    *******************************************************************************************/
    public String getFieldNumberReference(int fieldNumber)
    {
        //  Any errors return null
        String hashKey=null;

        //  Get the columnName via field number
        try
        {
            hashKey=Integer.toString(fieldNumber);
            return(getFieldNumberReference(hashKey));
        }
        catch(Exception exc)
        {
            return(null);
        }
    }


    /******************************************************************************************
    * Return the column names currently being tracked
    *******************************************************************************************/
    public Enumeration getAllFieldNumbers()
    {
        return(fieldNumberReference.elements());
    }


    /******************************************************************************************
    * Return the field number keys currently being tracked
    *******************************************************************************************/
    public Enumeration getFieldNumberKeys()
    {
        return(fieldNumberReference.keys());
    }


    /******************************************************************************************
    * Return number of key field entries
    *******************************************************************************************/
    public int getNumberOfFieldNumberKeys()
    {
        //  Return the number of entries
        return(fieldNumberReference.size());
    }


    /******************************************************************************************
    * Return a string representation of this component - will be Name
    *******************************************************************************************/
    public String toString()
    {
        return(getName());
    }

}
