package beldetia.jchem.ws2.markush;

import beldetia.checkers.RingStrainErrorChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.jchem.importer.util.ImportCallback;
import beldetia.jchem.ws2base.structurechecker.StructureCheckerUtils;
import beldetia.jchem.ws2common.calculator.dto.MarkushEnumerationParams;
import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.google.common.base.Preconditions;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates mol structures from the supplied {@link MarkushEnumerationPlugin}
 * instance.
 */
public class MarkushIterator extends AbstractIterator<MarkushIteratorResult> {

  private static final Logger LOG = LoggerFactory.getLogger(MarkushIterator.class);

  private static final BigDecimal HUNDRED = new BigDecimal(100D);
  /**
   * Upper bound on the effective limit, which is the smaller of the requested maximum and the
   * library size. The constructor rejects anything larger.
   */
  private static final BigDecimal MAX_ENUMERATION_SIZE = new BigDecimal(500_000);

  private final ImportCallback monitor;
  private final MarkushEnumerationPlugin plugin;
  private final BigDecimal enumerationsLimit;
  private final CheckerRunner checkerRunner;

  /**
   * Counts every structure taken from the plugin, including ones later dropped by ring strain
   * checking. So dropped structures also use up the limit and advance progress.
   */
  private BigInteger counter = BigInteger.ZERO;

  public MarkushIterator(
      MarkushEnumerationPlugin plugin,
      MarkushEnumerationParams params,
      ImportCallback monitor
  ) throws PluginException {

    this.monitor = Preconditions.checkNotNull(monitor, "ImportCallback must be provided for MarkushIterator!");
    this.plugin = Preconditions.checkNotNull(plugin, "MarkushEnumerationPlugin instance must be provided for MarkushIterator!");
    Preconditions.checkNotNull(params, "MarkushEnumerationParams must be provided for MarkushIterator!");

    if (params.isRingStrainError()) {
      checkerRunner = StructureCheckerUtils.getCheckerRunner(Lists.<StructureChecker>newArrayList(new RingStrainErrorChecker()));
    } else {
      checkerRunner = null;
    }

    // count all possible enumerations and compare with limit
    BigInteger maxStructures = BigInteger.valueOf(params.getMaxStructureCount());
    BigInteger librarySize = plugin.countEnumerations();

    // use the smaller value from the two
    enumerationsLimit = maxStructures.compareTo(librarySize) < 0 ? new BigDecimal(maxStructures) : new BigDecimal(librarySize);

    // Throws IllegalArgumentException when the effective limit is above 500,000.
    Preconditions.checkArgument(
        enumerationsLimit.compareTo(MAX_ENUMERATION_SIZE) <= 0,
        "Enumerated library size must be less or equal to %s!",
        MAX_ENUMERATION_SIZE
    );

    // enumeration is prepared this way, and the first pre-call
    // is necessary for later hasMoreStructures calls during iterator calls.
    this.plugin.run();
  }

  @Override
  protected MarkushIteratorResult computeNext() {

    // The counter is zero only before the first structure is taken, so this runs once, even for an
    // empty library.
    if (counter.equals(BigInteger.ZERO)) {
      LOG.info("Markush enumeration started, limit: {}", enumerationsLimit);
      monitor.setProgress(0);
    }

    // A structure rejected by ring strain checking is skipped by taking the next one in this loop.
    while (true) {
      if (!plugin.hasMoreStructures()
          || monitor.isCancelled()
          || new BigDecimal(counter).compareTo(enumerationsLimit) >= 0
      ) {

        // The plugin is asked again so the log can tell whether the stop came from cancellation or
        // the limit rather than exhaustion.
        if (plugin.hasMoreStructures()) {
          LOG.info("Markush enumeration finished (partial due to cancellation or limit)");
        } else {
          LOG.info("Markush enumeration finished");
        }

        // On cancellation the progress is left where it stopped instead of being set to 100.
        if (!monitor.isCancelled()) {
          monitor.setProgress(100D);
        }

        return endOfData();
      }

      Molecule originalEnumerated = plugin.getNextStructure();

      // Counting happens before the fix step, so rejected structures count too.
      counter = counter.add(BigInteger.ONE);
      monitor.setProgress(getCurrentProgress());

      // A structure might be removed from enumeration by the fix errors process. fix() works on
      // a clone, so the original enumerated structure is kept unchanged.
      Molecule fixed = fix(originalEnumerated, checkerRunner);

      if (fixed == null) {
        LOG.warn("Structure removed from enumeration by ring strain error checking. (#{})", counter);
        continue;
      }

      return new MarkushIteratorResult(originalEnumerated, fixed);
    }

  }

  /**
   * Returns the input itself when no checker is set. Otherwise returns a fixed clone, or null if
   * errors remain after fixing.
   */
  private static Molecule fix(Molecule molecule, CheckerRunner checkerRunner) {

    if (checkerRunner == null) {
      return molecule;
    }

    Molecule fixCandidate = molecule.cloneMoleculeWithDocument(); // clone is necessary, will apply changes to structure

    checkerRunner.setMolecule(fixCandidate);
    checkerRunner.fix();

    return checkerRunner.checkAndWait().isEmpty() ? fixCandidate : null;

  }

  /**
   * Percentage of the limit to two decimals, for example 3 of 8 gives 37.5. The limit is never
   * zero here, because a zero limit ends iteration before any structure is counted.
   */
  private double getCurrentProgress() {

    return new BigDecimal(counter)
        .multiply(HUNDRED)
        .divide(enumerationsLimit, 2, BigDecimal.ROUND_HALF_UP)
        .doubleValue();

  }

}
