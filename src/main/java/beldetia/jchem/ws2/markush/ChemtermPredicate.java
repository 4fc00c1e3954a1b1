package beldetia.jchem.ws2.markush;

import beldetia.jchem.ws2base.util.ChemicalTermsUtils;
import beldetia.jchem.ws2base.util.pool.PooledInstance;
import beldetia.jep.ChemJEP;
import beldetia.jep.context.MolContext;
import beldetia.struc.Molecule;
import beldetia.util.MolFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chemical term query evaluation.
 */
public class ChemtermPredicate implements MolFilter {

    private static final Logger LOG = LoggerFactory.getLogger(ChemtermPredicate.class);

    // value of ChemTerm to be parsed
    private final String chemicalTerms;

    /**
     * Creator for {@link ChemtermPredicate}  instances
     *
     * @param chemicalTerms ChemTerm expression set in end-user params
     * @return Predicate instance filtering {@link Molecule} instances
     */
    public static ChemtermPredicate create(String chemicalTerms) throws Exception {
        return new ChemtermPredicate(chemicalTerms);
    }

    // allow only instantiation by factory method
    private ChemtermPredicate(String chemicalTerms) throws Exception {
        // The expression is not parsed or checked here. An invalid expression shows up only in
        // accept, where it is logged and the molecule kept.
        this.chemicalTerms = chemicalTerms;
    }

    @Override
    public boolean accept(Molecule mol) {
        // Try-with-resources returns the borrowed instance to the pool when the block exits,
        // including when evaluation throws.
        try (PooledInstance<ChemJEP> chemJep = ChemicalTermsUtils.borrow(chemicalTerms)) {
            MolContext molContext = new MolContext(mol);
            return chemJep.get().evaluate_boolean(molContext);
        } catch (Exception e) {
            // Errors in filter queries are NOT terminative. Allow molecule.
            LOG.warn("ChemTerm evaluation failed", e);
            // Returning true keeps the molecule, so a failing expression never filters anything
            // out.
            return true;
        }
    }
}
