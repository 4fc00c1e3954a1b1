package beldetia.jchem.ws2.markush.restservices.v0.resources;

import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.ws2.markush.source.MarkushEnumerationSourceProvider;
import beldetia.jchem.ws2base.dto.ChMolecule;

/**
 * Base for the analysis and enumeration resources. Both share the rgMolecule and database access.
 */
public abstract class AbstractMarkushResourceBase {

  /**
   * Provides access to rgMolecule used for both calculation types.
   * 
   * @return {@link ChMolecule}
   */
  protected abstract ChMolecule getRgMolecule();

  /**
   * Provides access database where r-group source tables can be found.
   * 
   * @return {@link DatabaseProvider}
   */
  protected abstract DatabaseProvider getDatabaseProvider();

  /**
   * Provides access to source provider to decide which source is needed for original and current request
   * 
   * @return {@link MarkushEnumerationSourceProvider}
   */
  protected final MarkushEnumerationSourceProvider getSourceProvider() {
    // A new provider is returned on each call. It delegates to this resource's methods, so it
    // reads their current values whenever it is used.
    return new AbstractMarkushEnumerationSourceProvider() {

      @Override
      protected ChMolecule getRgMolecule() {
        return AbstractMarkushResourceBase.this.getRgMolecule();
      }

      @Override
      protected DatabaseProvider getDatabaseProvider() {
        return AbstractMarkushResourceBase.this.getDatabaseProvider();
      }
    };
  }
}
