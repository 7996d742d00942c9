package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.util.CNPAppContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;

import org.junit.After;
import org.junit.Test;

/**
 * The registry of view types, views made from their type, the layout of views in a workspace and
 * the votes of the Contexts of a workspace switch.
 */
public class AdapterTypeAndLayoutTest {

    /** A view without a component, made by name like the client's views. */
    public static class View extends PresentationAdapter {
    }

    private static final String VIEW = View.class.getName();

    /** A view that gives its placement up, as a topology view does when its provider dialog is cancelled. */
    public static class GivingUp extends PresentationAdapter {
        public boolean justDroppedOnWorkspace(Adapter parentAdapter) {
            return false;
        }
    }

    /** A type definition as the view classes' registerAdapterType build it. */
    private static AdapterType register(String id) throws Exception {
        return register(id, VIEW, "PBasedTable");
    }

    private static AdapterType register(String id, String view, String format) throws Exception {
        PBasedModel def = new PBasedModel(id, "candle.fw.pres.AdapterType", id);
        def.putProperty("-4000", view);
        def.putProperty("-1010", format);
        PBasedModel prototype = new PBasedModel(view);
        prototype.putProperty("-1022", "Table view");
        PBasedModel state = new PBasedModel();
        state.putProperty("-2508", 100);
        prototype.putProperty("-1029", state);
        def.putProperty("-4060", prototype);
        AdapterType type = (AdapterType) ObjectFactory.make(def);
        AdapterTypeTable.addAdapterType(type);
        return type;
    }

    @After
    public void forgetTypes() {
        AdapterTypeTable.cleanup();
    }

    @Test
    public void typesAreFoundByIdOrViewClassAndMakeViewsWithTheirOwnState() throws Exception {
        AdapterType first = register("FIRST");
        assertSame(first, AdapterTypeTable.getAdapterType(VIEW));
        assertNull(AdapterTypeTable.getAdapterType("candle.fw.pres.adapters.NoSuchAdapter"));

        // a view class may have several types (the bar, pie and plot charts), each found by its id;
        // registering an id again replaces its type
        AdapterType second = register("SECOND");
        assertSame(second, AdapterTypeTable.getAdapterType("SECOND"));
        first = register("FIRST");
        Enumeration types = AdapterTypeTable.elements();
        assertSame(first, types.nextElement());
        assertSame(second, types.nextElement());
        assertTrue(!types.hasMoreElements());

        Adapter a = first.createAdapter(null);
        Adapter b = first.createAdapter(null);
        assertTrue(a instanceof View);
        assertEquals("Table view", a.getProperty("-1022"));
        assertEquals(100, a.getState().getProperty("-2508"));
        assertSame(first, a.getAdapterType());
        a.getState().putProperty("-2508", 5);
        assertEquals(100, b.getState().getProperty("-2508"));
        assertTrue(a.adapterID != b.adapterID);
        assertEquals("PBasedTable", ((PresentationAdapter) a).getAdapterType().getModelFormat());

        AdapterTypeTable.cleanup();
        assertNull(a.getAdapterType());
        assertTrue(!AdapterTypeTable.elements().hasMoreElements());
    }

    private static PBasedModel leaf(String id, Object constraints) {
        PBasedModel leaf = new PBasedModel();
        leaf.putProperty("-1020", id);
        leaf.putProperty("-4003", constraints);
        return leaf;
    }

    @Test
    public void viewsTakeThePlaceOfTheirLeafAndTheLayoutIsSavedAsDefinitions() {
        PBasedTree saved = new PBasedTree();
        PBasedModel splitter = new PBasedModel("SPLIT", VIEW);
        saved.addEdge(splitter, leaf("V1", 0), null);
        saved.addEdge(splitter, leaf("V2", 1), null);

        AdapterLayoutMgr layout = new AdapterLayoutMgr(saved);
        layout.restoreGraph(null);
        PresentationAdapter root = layout.rootAdapter();
        assertTrue(root instanceof View);
        assertEquals("SPLIT", root.getProperty("-1020"));

        View v2 = new View();
        v2.putProperty("-1020", "V2");
        v2.setContext(new Context());
        assertSame(root, layout.setAdapter(v2));
        assertEquals(1, v2.getLayoutConstraints());
        View stranger = new View();
        stranger.putProperty("-1020", "NOT_IN_LAYOUT");
        assertNull(layout.setAdapter(stranger));

        PBasedTree again = layout.saveGraph();
        PBased savedRoot = (PBased) again.getRootNode();
        assertEquals(VIEW, savedRoot.getProperty("-1021"));
        StringBuffer leaves = new StringBuffer();
        for (Enumeration e = again.childNodes(savedRoot); e.hasMoreElements(); ) {
            PBased child = (PBased) e.nextElement();
            leaves.append(child.getProperty("-1020")).append('@').append(child.getProperty("-4003")).append(' ');
        }
        assertEquals("V1@0 V2@1 ", leaves.toString());
    }

    @Test
    public void refreshWaitsUntilEveryContextWithViewsHasVoted() {
        CNPAppContext window = new CNPAppContext(1, null, "win");
        ContextGroup group = new ContextGroup(window);
        Context[] contexts = new Context[2];
        for (int i = 0; i < contexts.length; i++) {
            View view = new View();
            window.bindObject(view);
            contexts[i] = new Context(group, view);
        }
        new Context(group); // no views: not expected to vote

        group.setRequiredVoteCountForRefresh(true);
        window.setContextSwitchInProgress(true);
        group.initializeWorkspaceSwitchVoting(null);
        assertTrue(!group.isRefreshAllowed());
        group.voteContextGroupRealized(contexts[0]);
        group.voteContextGroupRealized(contexts[0]);
        assertTrue(!group.isRefreshAllowed());
        group.voteContextGroupRealized(contexts[1]);
        assertTrue(group.isRefreshAllowed());

        // a null vote ends the voting at once
        group.initializeWorkspaceSwitchVoting(null);
        group.voteContextGroupRealized(null);
        assertTrue(group.isRefreshAllowed());

        // Refresh Now restarts the voting after the switch, when no Context votes: refresh stays allowed
        window.setContextSwitchInProgress(false);
        group.initializeWorkspaceSwitchVoting(null);
        assertTrue(group.isRefreshAllowed());
    }

    /** A view placed from the palette that gives its placement up leaves the workspace's contexts as they were (saved as they were). */
    @Test
    public void placementGivenUpLeavesTheContextsAsTheyWere() throws Exception {
        CNPAppContext window = new CNPAppContext(2, null, "win");
        Workspace workspace = new Workspace(window);
        Field parent = Workspace.class.getDeclaredField("parentContainer");
        parent.setAccessible(true);
        parent.set(workspace, new PanelAdapter());
        ContextGroup group = new ContextGroup(window, workspace);
        PresentationAdapter table = (PresentationAdapter) register("TABLE").createAdapter(window);
        Context context = new Context(group, table);
        table.setContext(context);

        Method place = Workspace.class.getDeclaredMethod("placeAdapter", AdapterType.class, PresentationAdapter.class);
        place.setAccessible(true);
        place.invoke(workspace, register("GIVINGUP", GivingUp.class.getName(), "TOPOLOGY"), table);

        Enumeration contexts = group.contexts();
        assertSame(context, contexts.nextElement());
        assertTrue(!contexts.hasMoreElements());
        assertEquals(1, context.getAdapterListSize());
    }
}
