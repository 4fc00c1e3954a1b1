/*
 * Chooses which enumeration source backs a Markush request. With no exploded molecule, the
 * configured molecule is used as a simple source, and a missing one fails with a
 * NullPointerException. An exploded molecule with a non-empty R-group source list gets a
 * database-backed source; otherwise a simple source is built from it and the selections.
 */
package beldetia.jchem.ws2.markush.restservices.v0.resources;

import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.ws2.markush.ExplodedRgMolecule;
import beldetia.jchem.ws2.markush.api.BooleanRGroupSelection;
import beldetia.jchem.ws2.markush.source.AdvancedMarkushEnumerationSource;
import beldetia.jchem.ws2.markush.source.MarkushEnumerationSource;
import beldetia.jchem.ws2.markush.source.MarkushEnumerationSourceProvider;
import beldetia.jchem.ws2.markush.source.SimpleMarkushEnumerationSource;
import beldetia.jchem.ws2base.dto.ChMolecule;

import com.google.common.base.Preconditions;

import java.util.List;

public abstract class AbstractMarkushEnumerationSourceProvider implements MarkushEnumerationSourceProvider {

  protected abstract ChMolecule getRgMolecule();

  protected abstract DatabaseProvider getDatabaseProvider();

  @Override
  public MarkushEnumerationSource get(ExplodedRgMolecule exploded, List<BooleanRGroupSelection> selection) {
    if (exploded == null) {
      ChMolecule molecule = getRgMolecule();
      Preconditions.checkNotNull(molecule, "Provided RgMolecule is missing!");
      return new SimpleMarkushEnumerationSource(molecule.getMolecule(), selection);
    } else {
      return createMarkushEnumerationSource(getDatabaseProvider(), exploded, selection);
    }
  }

  private static MarkushEnumerationSource createMarkushEnumerationSource(final DatabaseProvider databaseProvider,
      ExplodedRgMolecule exploded, List<BooleanRGroupSelection> selection) {
    Preconditions.checkNotNull(exploded, "ExplodedRgMoleculeRequest is missing!");
    if (exploded.getRGroupSources() != null && !exploded.getRGroupSources().isEmpty()) {
      // The R-group selections are not passed to the database-backed source.
      return new AdvancedMarkushEnumerationSource(databaseProvider, exploded);
    } else {
      return new SimpleMarkushEnumerationSource(exploded, selection);
    }
  }
}
