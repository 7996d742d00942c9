package com.ibm.tivoli.monitoring.install.nls.in;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message catalog backed by the label and message bundles.
 *
 */
public class Messages {
    private static final String[] BUNDLE_NAME = new String[] {
    		"com.ibm.tivoli.monitoring.install.nls.kci_u_in_lab",
    		"com.ibm.tivoli.monitoring.install.nls.kci_u_in_msg"
    };

    /**
     * Both bundles load when the class initializes, so if either is absent, every use of this
     * class fails, not just lookups.
     */
    private static final ResourceBundle[] RESOURCE_BUNDLE = new ResourceBundle[] {
    		ResourceBundle.getBundle(BUNDLE_NAME[0]),
    		ResourceBundle.getBundle(BUNDLE_NAME[1])
    };

    private Messages() {
    }

    /**
     * Returns the message matching the key from the first bundle that contains it.
     *
     * @param key The key in the bundle.
     * @return the message in the default language, or the key enclosed in '!' if not found.
     */
    public static String getString(String key) {
    	// Searched in array order, so a key in both bundles resolves to the label text.
    	for (int i = 0; i < RESOURCE_BUNDLE.length; ++i) {
    		try {
    			// Only a missing key is caught; a null key throws NullPointerException.
    			return RESOURCE_BUNDLE[i].getString(key);
    		}
    		catch (MissingResourceException e) {
    		}
    	}
        return '!' + key + '!';
    }
    
    /**
     * Returns the message matching the key from the first bundle that contains it, using the en_US locale.
     *
     * @param key The key in the bundle.
     * @return the message in English, or the key enclosed in '!' if not found.
     */
    public static String getEnglishString(String key) {
    	for (int i = 0; i < BUNDLE_NAME.length; ++i) {
    		try {
    			// A bundle missing for en_US is caught as well, and the search moves on.
    			return ResourceBundle.getBundle(BUNDLE_NAME[i], new Locale("en", "US")).getString(key);
    		}
    		catch (MissingResourceException e) {
    		}
    	}
        return '!' + key + '!';
    }
}
