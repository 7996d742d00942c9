/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * the undo manager of a diagram document, and the model filter that records the undoable changes.
 */
package ilog.views.sdm.swing;

import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.model.IlvFilterSDMModel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class IlvSDMUndoManager extends UndoManager {

    /** records each change of the filtered model; while adjusting, the changes make one edit */
    public static class UndoSDMModel extends IlvFilterSDMModel {
        private final IlvSDMUndoManager undoManager;
        private CompoundEdit adjusting;

        public UndoSDMModel(IlvSDMModel filtered, IlvSDMUndoManager undoManager) {
            super(filtered);
            this.undoManager = undoManager;
        }

        public boolean isAdjusting() { return adjusting != null; }

        public void setAdjusting(boolean adjust) {
            if (adjust == isAdjusting())
                return;
            if (adjust) {
                adjusting = new CompoundEdit();
            } else {
                adjusting.end();
                undoManager.addEdit(adjusting);
                adjusting = null;
            }
        }

        private void record(UndoableEdit edit) {
            if (adjusting != null)
                adjusting.addEdit(edit);
            else
                undoManager.addEdit(edit);
        }

        public void setObjectProperty(Object obj, String name, Object value) {
            Object old = getObjectProperty(obj, name);
            super.setObjectProperty(obj, name, value);
            record(new Edit() {
                void apply(boolean redo) { UndoSDMModel.super.setObjectProperty(obj, name, redo ? value : old); }
            });
        }

        public void addObject(Object obj, Object parent, Object before) {
            super.addObject(obj, parent, before);
            record(new Edit() {
                void apply(boolean redo) {
                    if (redo)
                        UndoSDMModel.super.addObject(obj, parent, before);
                    else
                        UndoSDMModel.super.removeObject(obj);
                }
            });
        }

        public void removeObject(Object obj) {
            super.removeObject(obj);
            record(new Edit() {
                void apply(boolean redo) {
                    if (redo)
                        UndoSDMModel.super.removeObject(obj);
                    else
                        UndoSDMModel.super.addObject(obj, null, null);
                }
            });
        }
    }

    private abstract static class Edit extends AbstractUndoableEdit {
        abstract void apply(boolean redo);

        public void undo() {
            super.undo();
            apply(false);
        }

        public void redo() {
            super.redo();
            apply(true);
        }
    }
}
