/*
 * Static helpers for R-group selections on Markush molecules and requests. applySelection narrows
 * a molecule through ExplodedRgMolecule. prepareSelection uses the total from
 * getTotalSelectionCount to normalize each source's selection. removeSelection builds a request
 * copy whose sources carry no selection.
 */
package beldetia.jchem.ws2.markush;

import beldetia.jchem.ws2.markush.api.BooleanRGroupSelection;
import beldetia.jchem.ws2.markush.api.dto.ExplodedRgMoleculeRequest;
import beldetia.jchem.ws2.markush.api.dto.RGroupSource;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarkushUtils {
	
	/**
	 * A non-null molecule never turns into null: null arguments, or a selection that yields no
	 * molecule, return the input as it is.
	 */
	public static ChMolecule applySelection(ChMolecule mol, List<BooleanRGroupSelection> selection) throws Exception {
		if (mol == null || selection == null) {
			return mol;
		}
		Molecule implodedMol = new ExplodedRgMolecule(mol.getMolecule()).select(selection).getMolecule();
		return implodedMol != null ? new ChMolecule(implodedMol) : mol;
	}

	public static void prepareSelection(ExplodedRgMoleculeRequest molRequest) {
		// Selections are all-or-nothing across sources. With sizes 2, null and 0 the total is 2,
		// so the null becomes an empty list. With a total of 0, every selection, empty lists
		// included, is reset to null.
		boolean hasSelections = getTotalSelectionCount(molRequest) > 0;
		for (RGroupSource rgroup : molRequest.getRGroupSources()) {
			if (hasSelections && rgroup.getSelection() == null) {
				rgroup.setSelection(Collections.emptyList());
			} else if (!hasSelections) {
				rgroup.setSelection(null);
			}
		}
	}

	public static int getTotalSelectionCount(ExplodedRgMoleculeRequest molRequest) {
		// Null selections count as zero, so sources with 3 ids, null and 1 id give 4.
		if (molRequest != null && molRequest.getRGroupSources() != null) {
			int selectionCount = 0;
			for (RGroupSource rgroup : molRequest.getRGroupSources()) {
				if (rgroup.getSelection() != null) {
					selectionCount += rgroup.getSelection().size();
				}
			}
			return selectionCount;
		}
		return 0;
	}

	public static ExplodedRgMoleculeRequest removeSelection(ExplodedRgMoleculeRequest molRequest) {
		if (molRequest == null) {
			return null;
		}
		ExplodedRgMoleculeRequest retVal = new ExplodedRgMoleculeRequest();
		retVal.setScaffold(molRequest.getScaffold());
		retVal.setrGroups(molRequest.getrGroups());
		retVal.setInputFormat(molRequest.getInputFormat());

		List<RGroupSource> fullSources = new ArrayList<RGroupSource>();
		for (RGroupSource src : molRequest.getRGroupSources()) {
			// The selection is removed on the clone, not on the source object held by the
			// passed-in request.
			RGroupSource srcCopy = src.clone();
			srcCopy.removeSelection();
			fullSources.add(srcCopy);
		}
		retVal.setRGroupSources(fullSources);
		return retVal;
	}

}
