package candle.fw.pres.dialogs;

import candle.fw.FW_Utility;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.DistributionHelper;
import candle.fw.pres.adapters.PredicateTableAdapter;
import candle.fw.util.AbstractFormula;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.SituationFormula;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessCollator;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.ResourceBundle;
import javax.swing.JOptionPane;

public class SituationPropertiesDialog extends BasePropertiesDialog implements
		CollapseExpandEventListener, PBasedModel.Listener, WindowListener {
	static Unit unit;
	private static final Bundle bundle;
	private static boolean noSelectOnNew;

	/**
	 * assignment state of the situation, stored on the model after a save
	 */
	private boolean sitIsAssigned = false;

	private boolean standAlone = false;
	private boolean eifForwarding = false;

	private static final ResourceBundle msgBundle;

	/**
	 * Root model for this instance
	 */
	private PBasedModel rootModel;

	/**
	 * saved copy of the situation properties, used as a comparison
	 */
	private PropertySet originalData = null;

	private Array attributeSet = null;

	/**
	 * cached reference to the Navigator tree
	 */

	private PBasedTree navigationTree;

	/**
	 * last selected model in the Navigation tree
	 */

	private PBasedModel lastModelSelected;

	/**
	 * this is a saved 'editable' setting, in case newly selected model does not
	 * have one, we can stuff this one in
	 */

	private Boolean savedEditableProperty;

	private boolean createNew = false;

	/** set to true (before request) if user deletes this model */
	private boolean deleteAction = false;

	private boolean putSituationDefinition(String name, PBasedModel data,
			boolean promptUser) {
		return unit.entry(entryOf.Private,
				"putSituationDefinition(String,PBasedModel,boolean)")
				.exitFunction(
						PutSituationDefinition(this, name, data, promptUser,
								false));
	}

	private static boolean PutSituationDefinition(
			SituationPropertiesDialog spd, String name, PBasedModel data,
			boolean promptUser, boolean forcePut) {

		Function f = unit
				.entry(entryOf.Private,
						"PutSituationDefinition(SituationPropertiesDialog,String,PBasedModel,boolean,boolean)");
		if (data == null) {
			throw new NullPointerException();
		}
		if (spd.deleteAction) {
			if (f.isTracing(classOf.Detail)) {
				f.print("ignoring situation save due to deleteAction");
			}
			return f.exitFunction(false);
		}

		boolean warnEIFUser = false;
		boolean breject = false;
		if (!forcePut) {
			if (spd.savedEditableProperty != null)
				data.putProperty("-1036", spd.savedEditableProperty);
		}
		PropertySet newData = new PropertySet();
		boolean mustSave = false;
		boolean mustSaveSoundOnly = false;
		boolean mustSaveDistrOnly = false;
		boolean nameChanged = false;

		String sitName = (String) data.getProperty("-1020");
		String displayName = (String) data.getProperty("-1022");
		if (displayName == null || displayName.length() == 0)
			displayName = sitName;

		newData.putProperty("-1022", displayName);

		newData.putProperty("-17007a", data.getProperty("-17007a", ":"));

		newData.putProperty("-1036",
				data.getProperty("-1036", Boolean.valueOf(true)));
		newData.putProperty("-1023",
				NamedAttributeHelper.getDESCRIPTION(data, ""));
		newData.putProperty("-17001",
				data.getProperty("-17001", Integer.valueOf(900)));
		newData.putProperty("-17005",
				data.getProperty("-17005", new Array()));
		newData.putProperty("-17002",
				data.getProperty("-17002", Boolean.valueOf(true)));

		String affinity = (String) data.getProperty("-1032");
		try {
			Affinity affinityObj = new Affinity(affinity);
			AbstractFormula formula = (AbstractFormula) data
					.getProperty("-17007b");
			String fName = formula.getFormulaName();
			if (!sitName.equals(fName)) {
				nameChanged = true;
				formula.setFormulaName(sitName);
			}

			Affinity formulaAffinity = formula.getAffinity();
			affinityObj.clearAll(1);
			affinityObj.or(formulaAffinity.versions());
			String finalAffinity = affinityObj.toString();
			newData.putProperty("-1032", finalAffinity);
			data.putProperty("-1032", finalAffinity);

		} catch (Exception e) {
		}
		if (!spd.standAlone) {
			newData.putProperty("-17003",
					data.getProperty("-17003", Integer.valueOf(90)));
		}
		Array clearServers = (Array) data.getProperty("-17003b", new Array());
		String clearCondition = (String) data.getProperty("-17003a");
		if (clearCondition != null) {
			newData.putProperty("-17003a", clearCondition);
		}

		newData.putProperty("-17003d", data.getProperty("-17003d",
				SituationTECPanel.TEC_FORWARDING_DEFAULT));
		newData.putProperty("-17003b", clearServers);
		Boolean defaulted = (Boolean) data.getProperty("-17003f",
				Boolean.FALSE);
		if (spd.originalData != null) {
			Array oClearServer = (Array) spd.originalData.getProperty(
					"-17003b", new Array());
			if (defaulted && clearServers.size() == 1
					&& oClearServer.size() == 0) {
				// reset to defaulted
				spd.originalData.putProperty("-17003b", clearServers);
				if (f.isTracing(classOf.Detail))
					f.print("Blocked false positive change check for defaulted EIF server list");
			}
			if (isTecServersEqual(oClearServer, clearServers)) {
				// reset to  sorted
				spd.originalData.putProperty("-17003b", clearServers);
				if (f.isTracing(classOf.Detail))
					f.print("Blocked false positive change check for re-sorted EIF server list");
			}
		}
		newData.putProperty("-17004", data.getProperty("-17004", ""));
		newData.putProperty("-17009", data.getProperty("-17009", ""));
		newData.putProperty("-17010",
				data.getProperty("-17010", Boolean.valueOf(false)));
		newData.putProperty("-17011",
				data.getProperty("-17011", Boolean.valueOf(false)));
		newData.putProperty("-17012",
				data.getProperty("-17012", Boolean.valueOf(false)));
		newData.putProperty("-17020", data.getProperty("-17020", ""));
		newData.putProperty("-17021", data.getProperty("-17021", ""));
		newData.putProperty("-17029",
				data.getProperty("-17029", Boolean.FALSE));
		newData.putProperty("-17026",
				data.getProperty("-17026", Integer.valueOf(1)));
		newData.putProperty("-17027", data.getProperty("-17027", ""));
		newData.putProperty("-17028", data.getProperty("-17028", ""));

		newData.putProperty("-10600",
				data.getProperty("-10600", new PBasedArray()));

		breject = ((Boolean) data.getProperty("-17037", Boolean.FALSE))
				.booleanValue();
		if (spd.lastModelSelected != null) {
			spd.lastModelSelected.putProperty("-1023",
					data.getProperty("-1023"));
		}
		String escapedString = (String) data.getProperty("-17007d");
		if (!breject && (escapedString != null)) {
			newData.putProperty("-17007a", escapedString);
		}
		if (forcePut)
			mustSave = true;
		else if (breject) // reject distribution
			mustSave = true;
		else if (spd.originalData != null) {
			Sequence oldSoundDefinitions = (Sequence) spd.originalData
					.getProperty("-10600");

			if (spd.originalData.containsProperty("-10600")) {
				spd.originalData.removeProperty("-10600");
			}

			Sequence newSoundDefinitions = (Sequence) newData
					.getProperty("-10600");

			if (newData.containsProperty("-10600")) {
				newData.removeProperty("-10600");
			}

			Array originalDistributionList = (Array) spd.originalData
					.getProperty("-17005");
			Array newDistributionList = (Array) newData.getProperty("-17005");

			boolean distChanged = !(originalDistributionList
					.equals(newDistributionList));

			// if distribution list has changed filter for direct only
			if (distChanged) {
				Array newDirectList = new Array();
				 Enumeration pbls = originalDistributionList.elements();
				 while(pbls.hasMoreElements()) {
					Object entry = pbls.nextElement();
					if (entry instanceof PBasedModel) {
						PBasedModel pbl = (PBasedModel) entry;
						Boolean isDirect = (Boolean) pbl.getProperty(
								"IS_DIRECT", new Boolean(false));
						if (isDirect.booleanValue()) {
							newDirectList.add(entry);
						}
					}
				}
				 distChanged = !(newDirectList.equals(newDistributionList));
				 newDirectList.clear();
				 newDirectList = null;
			}

			spd.originalData.removeProperty("-17005");
			newData.removeProperty("-17005");

			if (nameChanged)
				mustSave = true;
			else
				mustSave = spd.checkPropertySet(spd.originalData, newData);

			if ((distChanged) && !mustSave)
				mustSaveDistrOnly = true;
			else
				mustSaveDistrOnly = false;

			spd.originalData.putProperty("-17005", originalDistributionList);
			newData.putProperty("-17005", newDistributionList);

			// compare Sounds, if the rest is the same
			if (!mustSave && !spd.standAlone) {
				if (oldSoundDefinitions != null && newSoundDefinitions != null) {
					mustSaveSoundOnly = spd.checkPropertySequence(
							oldSoundDefinitions, newSoundDefinitions);
				} else {
					mustSaveSoundOnly = true;
				}
			}

			if (newSoundDefinitions != null) {
				newData.putProperty("-10600", newSoundDefinitions);
			}

			if (oldSoundDefinitions != null) {
				spd.originalData.putProperty("-10600", oldSoundDefinitions);
			}

		}

		Boolean another = (Boolean) data.getProperty("CreateAnother");
		
		if (another != null) {
			data.removeProperty("CreateAnother");
			mustSave = mustSave | another.booleanValue();
			mustSaveSoundOnly = false;
		}

		if (f.isTracing(classOf.Detail)) {
			f.print("mustsave=" + mustSave);
			f.print("mustSaveSoundOnly=" + mustSaveSoundOnly);
			f.print("distrOnlyChange=" + mustSaveDistrOnly);
			f.print("promptUser=" + promptUser);
			f.print("false == spd.deleteAction=" + (false == spd.deleteAction));
		}

		if (((mustSave || mustSaveSoundOnly || mustSaveDistrOnly) && promptUser && false == spd.deleteAction)
				&& (JOptionPane.showConfirmDialog(
						spd.getWindow(),
						msgBundle.getString("SITUATION_SAVE_TEXT"),
						bundle.getString("KFWc0099a"),
						JOptionPane.YES_NO_OPTION) == 1)) {
			mustSave = false;
			mustSaveSoundOnly = false;
			mustSaveDistrOnly = false;
			// a declined save of a newly created situation removes it from
			// the navigator tree
			if (((another != null) && another.booleanValue())
					|| spd.createNew) {
				((PBasedTree) spd.getNavigatorModel())
						.removeNode(data);
			}
		}

		if (mustSave || mustSaveSoundOnly || mustSaveDistrOnly) {
			PBasedArray depList = new PBasedArray();

			AbstractFormula formula = (AbstractFormula) data
					.getProperty("-17007b");
			if (formula != null) {
				boolean doCoordinateStatusScreen = false;
				String corName = formula.untilSIT();

				if (corName != null && corName.length() > 0)
					doCoordinateStatusScreen = true;

				if (doCoordinateStatusScreen
						|| (formula.hasSituation() && !formula.isCorrelated())) {

					if (doCoordinateStatusScreen) {
						Array sits = formula.gatherEmbeds(corName);
						formula.updateEmbeddedSitNames(sits);
					}

					data.putProperty("-17007b", formula);

					boolean coordinationAccepted = true;

					try {
						coordinationAccepted = DistributionHelper
								.CoordinateDistributions(data,
										spd.getClientPane());
					} catch (IllegalStateException e) {
						if (f.isTracing(classOf.Error))
							f.print("Distribution Coordination failed: " + e);
					} catch (NullPointerException e) {
						if (f.isTracing(classOf.Error))
							f.print("Distribution Coordination failed -- Null Model");
					}

					if (!coordinationAccepted) {
						if (f.isTracing(classOf.Error))
							f.print("Distribution Coordination rejected by user");

						noSelectOnNew = true;
						data.putProperty("-17037", Boolean.TRUE);
						return f.exitFunction(false);
					}
				}

				if (spd.eifForwarding && formula instanceof SituationFormula) {
					formula.compileFormula();
					Array thisSet = ((SituationFormula) formula)
							.getAttributeNames();
					// warn when the attribute set of a forwarded situation changed
					check: if ((Boolean) newData.getProperty("-17003d",
							Boolean.FALSE)) {
						if (spd.attributeSet.size() != thisSet.size()) {
							warnEIFUser = true;
							break check;
						}

						Enumeration enumer = thisSet.elements();

						while (enumer.hasMoreElements()) {
							Object attrName = enumer.nextElement();
							if (!spd.attributeSet.contains(attrName)) {
								warnEIFUser = true;
								break;
							}
						}
					}
					spd.attributeSet = new Array(thisSet);
				}

				Array embeds = formula.getEmbeddedSitNames();

				if (corName != null && !embeds.contains(corName)) {
					embeds.add(corName);
				}

				int embedsize = embeds.size();

				for (int i = 0; i < embedsize; i++) {
					PBasedList pbl = new PBasedList();
					pbl.putProperty("-1020", embeds.at(i));
					pbl.putProperty("-1021", "SITUATION");
					depList.add(pbl);
				}
			}

			if (!forcePut) {
				spd.saveOriginal(newData);
			}
			newData.putProperty("-1020", sitName);
			newData.putProperty("-1021", data.getProperty("-1021"));

			// change to actual distribution list names
			Array names = new Array();
			Array sitDist = (Array) newData.getProperty("-17005");
			for (int i = 0; i < sitDist.size(); i++) {
				names
						.add((String) ((PBasedModel) sitDist.at(i))
								.getProperty("-1020"));
			}
			newData.putProperty("-17005", names);

			String lcl = BundleManager.getCurrentLocale().toString();

			if (lcl.trim().length() == 0)
				lcl = "en_US";

			newData.putProperty("-2060", lcl);

			Object subtype = data.getProperty("-1021A");
			if (subtype != null)
				newData.putProperty("-1021A", subtype);

			try {
				PBasedRequest PCreate = RequestFactory.makeRequest(
						"SITUATION", 1, "", sitName);

				String affinityConstraint = (String) data
						.getProperty("-1032");
				if (affinityConstraint == null) {
					affinityConstraint = (String) spd.navigationTree
							.getPathPropertyForModel(spd.rootModel, "-1032");
					if (affinityConstraint == null)
						affinityConstraint = "################################00000000000";
				}

				String groupConstraint = (String) data.getProperty("-16002");

				if (groupConstraint == null) {
					groupConstraint = (String) spd.navigationTree
							.getPathPropertyForModel(spd.rootModel, "-16002");

					if (groupConstraint == null)
						groupConstraint = "*BADGRP";
				}

				String managedObjectId = null;
				Boolean navContextUnknown = (Boolean) data
						.getProperty("NAV_CTX_UNKNOWN", Boolean.FALSE);

				if (!spd.standAlone && !navContextUnknown.booleanValue()) {
					PBasedModel model = (PBasedModel) data
							.getProperty("-1000");

					if (model != null) {
						if (model.getProperty("-1021").equals("EVENT")) {
							PBasedTree tree = spd.navigationTree;

							PBasedModel parent = (PBasedModel) tree
									.getParentNode(model);
							managedObjectId = (String) parent
									.getProperty("-1020");
						} else
							managedObjectId = (String) model
									.getProperty("-1020");

					} else {
						if (f.isTracing(classOf.Error))
							f.print("Error: Situation does not have a root model");
					}
				}

				// truncate the description if it is too long
				String description = (String) (data
						.getProperty("-1023", ""));
				description = FW_Utility.getUTF8MaxString(description, 64);
				newData.putProperty("-1023", description);
				if (managedObjectId != null)
				{
					PCreate.putConstraint("-17014", managedObjectId);
				}
				PCreate.putConstraint("-1032", affinityConstraint);
				PCreate.putConstraint("-16002", groupConstraint);

				PCreate.putConstraint("-1072", depList);

				if (f.isTracing(classOf.Detail)) {
					f.print("Situation being sent to Server.........");
					f.print("Situation Constraints.........");
					f.print("Affinity:                     "
							+ affinityConstraint);
					f.print("Group:                        "
							+ groupConstraint);
					f.print("ManagedObject ID:             "
							+ managedObjectId);
					f.print("Situation data................");
					f.print("Name:                 "
							+ newData.getProperty("-1022"));
					f.print("ID:                   "
							+ newData
									.getProperty("-1020"));
					f.print("Type:                 "
							+ newData.getProperty("-1021"));
					f.print("Object Type:          "
							+ newData.getProperty("-1021A"));
					f.print("Editable:             "
							+ newData
									.getProperty("-1036"));
					f.print("Description:          "
							+ newData
									.getProperty("-1023"));
					f.print("Sit Interval:         "
							+ newData.getProperty("-17001"));
					f.print("Sit Persist Count:    "
							+ newData
									.getProperty("-17026"));
					f.print("Sit Distribution:     "
							+ newData
									.getProperty("-17005"));
					f.print("MultiNode:            "
							+ newData
									.getProperty("-17029"));
					f.print("Auto Start            "
							+ newData
									.getProperty("-17002"));
					f.print("State:                "
							+ newData
									.getProperty("-17003"));
					f.print("TEC Severity:         "
							+ newData.getProperty("-17003a"));
					f.print("TEC Forwarding:        "
							+ newData
									.getProperty("-17003d"));
					f.print("TEC Servers:           "
							+ newData
									.getProperty("-17003b"));
					f.print("Advice:               "
							+ newData.getProperty("-17004"));
					f.print("Action Command:       "
							+ newData.getProperty("-17009"));
					f.print("Action/Each Item:     "
							+ newData
									.getProperty("-17010"));
					f.print("Action/Each Interval: "
							+ newData
									.getProperty("-17011"));
					f.print("Action/By CMS:        "
							+ newData
									.getProperty("-17012"));
					f.print("Until Situation:      "
							+ newData
									.getProperty("-17020"));
					f.print("Until Expiration:     "
							+ newData
									.getProperty("-17021"));
					f.print("Atomize Property:     "
							+ newData
									.getProperty("-17027"));
					f.print("Atomize Object:       "
							+ newData
									.getProperty("-17028"));
					f.print("Sound Records:        "
							+ newData
									.getProperty("-10600"));
					f.print("Formula String:       "
							+ newData
									.getProperty("-17007a"));
					f.print("Client Locale:        "
							+ newData
									.getProperty("-2060"));

					f.print("Dependents:        " + depList);
				}

				// strip control characters from string values before save
				Enumeration enumer = newData.propertyElements();
				while (enumer.hasMoreElements()) {
					PropertyElement prop = (PropertyElement) enumer
							.nextElement();
					Object propValue = prop.getValue();

					if (propValue instanceof String) {
						String stringVal = (String) propValue;
						char[] array = stringVal.toCharArray();
						int end = array.length;
						int notPos = -1;
						int moved = 0;
						int p;
						// overwrite array removing any ISO control
						// characters
						for (p = 0; p < end; p++) {
							if (Character.isISOControl(array[p])) {
								// skip the moving the character forward,
								// and don't advance the not position mark.
								// we will replace the contents of the string
								// with a trimmed result
								if (f.isTracing(classOf.Error))
									f
											.print("NOTE: Control character >"
													+ array[p]
													+ "< at offset >"
													+ p
													+ "< in situation >"
													+ newData
															.getProperty("-1022")
													+ "<, property >"
													+ prop.getName()
													+ "<, removed during save");
							} else {
								// char is good, advance not mark first then
								// move if necessary
								if (++notPos != p)
									array[notPos] = array[p];
							}

						}
						// mod not mark to record next position
						if (++notPos != p) {
							// blank the rest of the array
							while (notPos < p) {
								array[notPos++] = ' ';
							}
							prop.setValue(new String(array).trim());
						}

					}

				}

				PCreate.setObject(newData);
				// Send the request
				if (mustSaveSoundOnly && !mustSaveDistrOnly) {
					PCreate.putConstraint("-2031", 2);

					issueRequest(PCreate, name, newData, spd);
				} else if (mustSaveSoundOnly && mustSaveDistrOnly) {
					PCreate.putConstraint("-2031", 2);
					issueRequest(PCreate, name, newData, spd);
					PCreate.putConstraint("-2031", 3);

					issueRequest(PCreate, name, newData, spd);
				} else {
					if (mustSaveDistrOnly)
						PCreate.putConstraint("-2031", 3);

					issueRequest(PCreate, name, newData, spd);
				}
				data.putProperty("-17036", Boolean.FALSE);
				data.putProperty("-17037", Boolean.FALSE);

				if (breject)
					data
							.putProperty(
									"-17007d",
									newData.getProperty("-17007a"));

				if (warnEIFUser) {
					String title = bundle
							.getString("EIF_WARN_ATTRS_TITLE");
					String message = bundle
							.getString("EIF_WARN_ATTRS_MSG");
					int status = JOptionPane.showOptionDialog(spd.getWindow(),
							message, title, JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, null, null);

					if (status == JOptionPane.YES_OPTION) {
						String displayName2 = (String) newData
								.getProperty("-1022");
						String sitName2 = (String) newData
								.getProperty("-1020");
						SituationFormula formula2 = (SituationFormula) data
								.getProperty("-17007b");
						String affinity2 = (String) newData
								.getProperty("-1032");
						new EIFSlotEditorDialog(spd.getWindow(), affinity2,
								sitName2, displayName2, formula2)
								.setVisible(true);
					}
				}
				PredicateTableAdapter pa = (PredicateTableAdapter) data
						.getProperty("-17023");

				if (pa != null)
					pa.cleanupAfterCommit();

			} catch (Exception e) {
				if (f.isTracing(classOf.Error)) {
					f.print("EXCEPTION: Sending situation definition for:  >"
							+ name + "<");
					f.print("EXCEPTION: " + e.toString());
				}
				throw new FailedOperationException();
			}
			data.removeProperty("-17015");
			data.putProperty("-17030", spd.sitIsAssigned);

			Array distributionList = ObjectGroupManager
					.getDistributionsForObject(sitName, "SITUATION", null,
							false);

			if (distributionList == null)
				distributionList = new Array();

			data.putProperty("-17005", distributionList);

			return f.exitFunction(true);

		}

		if (f.isTracing(classOf.Detail))
			f.print("ignoring situation save, mustSave=" + mustSave + ",  mustSaveSoundOnly=" + mustSaveSoundOnly + ",distrOnlyChange=" + mustSaveDistrOnly);

		return f.exitFunction(false);
	}

	public static boolean isTecServersEqual(Object originalObj, Object newObj) {
		boolean rc = false;
		if (originalObj != null && newObj != null
				&& originalObj instanceof Array && newObj instanceof Array) {
			if (((Array) originalObj).size() == ((Array) newObj).size()) {
				Array origTECServers = new Array();
				Array newTECServers = new Array();
				Enumeration origen = ((Array) originalObj).elements();
				Enumeration newen = ((Array) newObj).elements();
				while (origen.hasMoreElements()) {
					Object origTECObj = origen.nextElement();
					Object newTECObj = newen.nextElement();
					origTECServers.add(origTECObj);
					newTECServers.add(newTECObj);
				}
				Sorting.sort(origTECServers, new LessCollator());
				Sorting.sort(newTECServers, new LessCollator());
				rc = origTECServers.equals(newTECServers);
			}
		}
		return rc;
	}

}
