package com.ibm.tivoli.monitoring.install.cmdline;

import candle.kjr.util.CRYPTO;
import candle.kjr.util.CryptoFailedException;

import com.ibm.tivoli.monitoring.deployment.config.metadata.Condition;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Property;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.DataPool;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Generic holder for the property schema entry and its instance value. Also
 * has references back to the section/instance.
 */
public class PropertyNode extends AbsNode {
	private SectionNode m_section;

	private Property m_schema;

	private String m_value;

	private String original_value;

	/**
	 * Keep a reference back to the section, the schema entry, and the instance value.
	 */
	public PropertyNode(SectionNode section, Property property, String value) {
		RAS.entry(RASLevel.DEBUG_MID);
		m_section = section;
		m_schema = property;
		m_value = value;
		// type 2 is a password, stored encrypted
		if (m_schema.getType() == 2) {
			if (m_value != null && m_value.length() > 0) {
				try {
					m_value = new String(CRYPTO.decrypt(m_value), StandardCharsets.UTF_8);
				} catch (CryptoFailedException e) {
					RAS.exception((Throwable)e);
					e.printStackTrace(System.err);
				}
			}	
		}	
		/*
		 * Write the default value if instance value is null
		 */
		if (m_value == null) {
			if (getDefaultValue() != null) {
				setValue(getDefaultValue());
			}
		}

		original_value = this.getValue();
		RAS.exit(RASLevel.DEBUG_MID);
	}

	/**
	 * Schema's default value...
	 */
	String getDefaultValue() {
		if (m_schema.getDefaultValue() == null
				|| m_schema.getDefaultValue().length() == 0) {
			return null;
		} else {
			return m_schema.getDefaultValue();
		}
	}

	/**
	 * Instance's value...
	 */
	void setValue(String v) {
		m_value = v;
	}

	/**
	 * Redirect to driver.onProperty().
	 * @param driver
	 * @throws CmdLineException
	 */
	void invokeDriver(AbsDriver driver) throws CmdLineException {
		boolean satisfied = true;
		String cond = getSchema().getCondition();
		if (cond != null && cond.trim().length() > 0) {
			Condition matchCond = null;
			Condition[] conditions = getSection().getInst().getAgent()
					.getSchema().getConditions();
			for (int i = 0; i < conditions.length; i++) {
				Condition candidate = conditions[i];
				if (candidate != null) {
					if (candidate.getID().equals(cond)) {
						matchCond = candidate;
					}
				}
			}
			if (matchCond != null) {
				satisfied = DataPool.isConditionMatch(matchCond, conditions);
			}
		}
		if (satisfied)
			driver.onProperty(this);
	}

	/**
	 * access
	 */
	Property getSchema() {
		return m_schema;
	}

	/**
	 * access
	 */
	SectionNode getSection() {
		return m_section;
	}

	/**
	 * access
	 */
	String getValue() {
		return m_value;
	}

	/**
	 * Get the value to write to store.
	 * @return encrypted password (null if it can't be encrypted) or plain text
	 */
	String getStoreValue() {
		RAS.entry(RASLevel.DEBUG_MID);
		String retval = m_value;
		if (m_schema.getType() == 2) {
			if (m_value != null && m_value.length() > 0) {
				try {
					retval = CRYPTO.encrypt(m_value.getBytes("UTF-8"),"AES256", "default");
				} catch (UnsupportedEncodingException e) {
					RAS.exception((Throwable)e);
					e.printStackTrace(System.err);
				} catch (CryptoFailedException e) {
					RAS.exception((Throwable)e);
					e.printStackTrace(System.err);
					retval = null;	// never the password in clear
				}
			}	
		}
		RAS.exit(RASLevel.DEBUG_MID, retval);
		return retval;
	}

	/**
	 * The property name used as the key in the ini files.
	 */
	String getKey() {
		return m_schema.getName();
	}
	
    public boolean appliesOnArchType( String archType)
    {
    	RAS.entry(RASLevel.DEBUG_MID, archType);
    	
    	String[] plat = this.getSchema().getSupportedPlatforms();
    	
    	if( (archType == null) || (plat == null) || (plat.length == 0) )
		{
    		RAS.exit(RASLevel.DEBUG_MID, true);
			return true;
		}
    	
    	archType = archType.toLowerCase();
    	if(archType.startsWith("wi"))
    		archType = "winnt";

		
		for (int index = 0; index < plat.length; index++) {
			if (archType.equals(plat[index])) {
				RAS.exit(RASLevel.DEBUG_MID, true);
				return true;
			} else if (plat[index].equals("unix") && !archType.equals("winnt")) {
				RAS.exit(RASLevel.DEBUG_MID, true);
				return true;
			}
		}
		
		RAS.exit(RASLevel.DEBUG_MID, false);
    	return false;
    }

	public String getOrigValue() {
		return original_value;
	}

	public void setOrigValue(String v) {
		original_value = v;
	}
}
