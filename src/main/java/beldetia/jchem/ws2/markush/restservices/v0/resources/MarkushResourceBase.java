/*
 * Builds a combined molecule from an exploded R-group request. getRgMolecule first runs
 * loadRequestData, which uses convertToGroup to turn each R-group source into structures read from
 * a database table and merges them with the request's own groups. It then explodes the request and
 * implodes it into one molecule. Subclasses supply the database provider and a fallback molecule,
 * which is narrowed by the selection when the request yields no molecule. Failures surface as
 * IllegalStateException.
 */
package beldetia.jchem.ws2.markush.restservices.v0.resources;

import beldetia.formats.MolExporter;
import beldetia.jchem.simpledb.conditions.simple.SimpleField;
import beldetia.jchem.simpledb.ordering.Order;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.simpledb.v2.TableHandler;
import beldetia.jchem.ws2.markush.ExplodedRgMolecule;
import beldetia.jchem.ws2.markush.MarkushUtils;
import beldetia.jchem.ws2.markush.api.BooleanRGroupSelection;
import beldetia.jchem.ws2.markush.api.GenericExplodedRgMolecule.GenericRGroup;
import beldetia.jchem.ws2.markush.api.dto.ExplodedRgMoleculeRequest;
import beldetia.jchem.ws2.markush.api.dto.RGroupSource;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2common.dto.PagingRequest;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public abstract class MarkushResourceBase {
	
	protected abstract ChMolecule getRgMolecule();
	protected abstract DatabaseProvider getDatabaseProvider();
	
	public ChMolecule getRgMolecule(ExplodedRgMoleculeRequest molRequest, List<BooleanRGroupSelection> selection) {
		try {
			ChMolecule retVal = null;
			// Both arguments are mutated here. The request's groups are rebuilt, and once sources
			// exist the selection list is cleared, so the select step and the fallback below then
			// see an empty list.
			loadRequestData(molRequest, selection);
			ExplodedRgMolecule rgMolecule = ExplodedRgMolecule.fromRequest(molRequest);
			if (rgMolecule != null && (selection != null && !selection.isEmpty())) {
				rgMolecule = rgMolecule.select(selection);
			}
			// A null request skips the built molecule and uses the subclass molecule instead.
			Molecule implodedMol = molRequest == null ? null : rgMolecule.getMolecule();
			if (implodedMol != null) {
				retVal = new ChMolecule(implodedMol);
			} else {
				retVal = MarkushUtils.applySelection(getRgMolecule(), selection);
			}
			return retVal;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void loadRequestData(ExplodedRgMoleculeRequest molRequest, List<BooleanRGroupSelection> selection) throws IOException {
		if (molRequest == null || molRequest.getRGroupSources() == null) {
			return;
		}
		// Normalizing first decides, per source, whether convertToGroup filters its table by ids
		// or reads it whole.
		MarkushUtils.prepareSelection(molRequest);
		Collection<Integer> rGroupSources = new HashSet<Integer>();
		List<GenericRGroup<String>> rGroups = new ArrayList<GenericRGroup<String>>();
		for (RGroupSource rgroup: molRequest.getRGroupSources()) {
			rGroups.add(convertToGroup(rgroup, molRequest.getInputFormat()));
			rGroupSources.add(rgroup.getGroupId());
		}
		if (molRequest.getrGroups() != null) {
			for (GenericRGroup<String> rgr: molRequest.getrGroups()) {
				// Groups built from sources win on duplicate ids. For example, sources 1 and 2
				// with request groups 2 and 3 yield groups 1, 2 and 3, with group 2 taken from its
				// source.
				if (rgr != null && !rGroupSources.contains(rgr.getGroupId())) {
					rGroups.add(rgr);
				}
			}
		}
		molRequest.setrGroups(rGroups);
		if (selection != null) {
			selection.clear();
		}
	}

	private GenericRGroup<String> convertToGroup(RGroupSource rgroup, String format) throws IOException {
		GenericRGroup<String> retVal = new GenericRGroup<String>();
		retVal.setGroupId(rgroup.getGroupId());
		SimpleField<Integer> cd_id = SimpleField.byName("cd_id", Integer.class);
		TableHandler tableHandler = getDatabaseProvider().getDatabase(rgroup.getDbConfigName()).getTable(rgroup.getTableName());
		List<ChMolecule> rgTableContent = new ArrayList<ChMolecule>();
		if (tableHandler != null) {
			// Fetches every matching row in one page. A null selection adds no condition;
			// otherwise rows are limited to cd_id values in the selection. A missing table leaves
			// the group with no structures.
			rgTableContent = tableHandler.query(
					new PagingRequest(0, Integer.MAX_VALUE),
					rgroup.getSelection() == null ? null : cd_id.in(rgroup.getSelection()),
					new Order[0]).getPage();
		}
		List<String> structures = new ArrayList<String>();
		for (ChMolecule mol: rgTableContent) {
			Molecule queryMol = mol.getMolecule();
			// Each structure is exported in the request's input format and carries its cd_id as a
			// text property.
			queryMol.setProperty("cd_id", Integer.toString(mol.getProcessResult().getCd_id()));
			structures.add(MolExporter.exportToFormat(queryMol, format));
		}
		retVal.setStructures(structures);
		return retVal;
	}
}
