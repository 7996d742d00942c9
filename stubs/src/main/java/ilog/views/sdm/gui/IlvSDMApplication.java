/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * the diagram application settings that a document controller shares with its parts.
 */
package ilog.views.sdm.gui;

public class IlvSDMApplication {
    private String defaultStylesheet;

    public IlvSDMApplication(String defaultStylesheet) {
        this.defaultStylesheet = defaultStylesheet;
    }

    public String getDefaultStylesheet() { return defaultStylesheet; }
}
