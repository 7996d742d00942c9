/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * makes the interactors and helpers that a diagram view uses; subclasses make specialised ones.
 */
package ilog.views.sdm.util;

import ilog.views.IlvManagerView;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.interactor.IlvMakeSDMLinkInteractor;
import ilog.views.sdm.interactor.IlvMakeSDMNodeInteractor;

public class IlvSDMUtilitiesFactory {
    public IlvMakeSDMNodeInteractor createMakeSDMNodeInteractor(IlvSDMEngine engine, IlvManagerView view) {
        return new IlvMakeSDMNodeInteractor();
    }

    public IlvMakeSDMLinkInteractor createMakeSDMLinkInteractor(IlvSDMEngine engine, IlvManagerView view) {
        return new IlvMakeSDMLinkInteractor();
    }

    public IlvSDMLinkReconnector createLinkReconnector(IlvSDMEngine engine, IlvManagerView view) {
        return new IlvSDMLinkReconnector(engine, view);
    }

    public IlvSDMDropTarget createDropTarget(IlvSDMEngine engine, IlvManagerView view) {
        return new IlvSDMDropTarget(engine, view);
    }
}
