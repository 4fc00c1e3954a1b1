/*
 * Pairs an enumerated Markush structure with its checked form; when ring strain checking is off,
 * MarkushIterator passes the same molecule for both.
 */
package beldetia.jchem.ws2.markush;

import beldetia.struc.Molecule;

class MarkushIteratorResult {

  private final Molecule originalEnumerationResult;
  /**
   * A fixed clone when checking is on; MarkushIterator skips rejected structures, so it never
   * passes null here.
   */
  private final Molecule fixedEnumerationResult;

  MarkushIteratorResult(Molecule originalEnumerationResult, Molecule fixedEnumerationResult) {

    this.originalEnumerationResult = originalEnumerationResult;
    this.fixedEnumerationResult = fixedEnumerationResult;

  }

  public Molecule getOriginalEnumerationResult() {

    return originalEnumerationResult;

  }

  public Molecule getFixedEnumerationResult() {

    return fixedEnumerationResult;

  }

}
