package beldetia.jchem.ws2.markush;

/**
 * Identifies one or more r-group annotated molecules to be exploded.
 * The object's primary objective is to identify which molecule members of an r-group list should be omitted.
 */
interface RgMoleculeSelection {

  /**
   * Gives the skip decisions for the members of the R-group at rGroupIndex.
   */
  RGroupSelectionIterator getRgroupSelectionIterator(int rGroupIndex);

  /**
   * Tracks and identifies r-group list members to skip during selection
   */
  interface RGroupSelectionIterator {

    /**
     * Indicate if the next member of r-group list should be omitted
     *
     * @return true if next member should be omitted
     */
    boolean skipNext();

  }
}
