package beldetia.jchem.ws2.markush.dto;

import beldetia.jchem.ws2.markush.ExplodedRgMolecule;
import beldetia.jchem.ws2.markush.api.GenericExplodedRgMolecule;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AbstractPostProcessBatchItem;
import beldetia.jchem.ws2base.mapping.dto.FieldKey;
import beldetia.jchem.ws2base.mapping.dto.PostProcessBatchItem;
import beldetia.jchem.ws2base.mapping.dto.PostProcessBatchProvider;
import beldetia.jchem.ws2base.mapping.dto.PostProcessMolecule;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;
import beldetia.struc.Molecule;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;

/**
 * Elements of this class are exact copies of a corresponding {@link
 * ExplodedRgMolecule}, delegated elements are transposed to {@link
 * BatchResultSet} by supplying {@link PostProcessBatchItem} instances to batch
 * processing
 */
public class ExplodedRgMoleculeResult extends GenericExplodedRgMolecule<BatchResultSet> implements PostProcessBatchProvider {

  /**
   * postProcessSource is transient, so getBatchItems must run before this object is serialized.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Contains the original result instance - its values are set in {@link
   * #getBatchItems()}
   */
  private transient ExplodedRgMolecule postProcessSource;

  public ExplodedRgMoleculeResult(ExplodedRgMolecule postProcessSource) {
    this.postProcessSource = postProcessSource;
  }

  @Override
  public ListMultimap<FieldKey, PostProcessBatchItem> getBatchItems() {

    // Array-list values keep the items under one key in insertion order.
    ListMultimap<FieldKey, PostProcessBatchItem> result = MultimapBuilder.hashKeys().arrayListValues().build();

    result.put(
        new FieldKey("scaffold", new DisplayOptions("detailPrimary")),
        new PostProcessBatchItem() {

          @Override
          public PostProcessMolecule get() {
            return new PostProcessMolecule(new ChMolecule(postProcessSource.getScaffold()), null);
          }

          @Override
          public void set(BatchResultSet result) {
            setScaffold(result);
          }

        }
    );

    // Result R-groups are added in the same order as the source R-groups.
    for (int rGroupIndex = 0; rGroupIndex < postProcessSource.getrGroups().size(); rGroupIndex++) {
      final GenericExplodedRgMolecule.GenericRGroup<Molecule> rGroup = postProcessSource.getrGroups().get(rGroupIndex);
      // Result counterpart of rGroup, its items are set by the batch items below
      final GenericExplodedRgMolecule.GenericRGroup<BatchResultSet> rGroupResult = new GenericExplodedRgMolecule.GenericRGroup<>(rGroup.getGroupId());

      for (int groupItemIndex = 0; groupItemIndex < rGroup.getStructures().size(); groupItemIndex++) {
        // The placeholder makes the position exist, so the later set(index) call does not throw
        // IndexOutOfBoundsException. The result can arrive in any order.
        rGroupResult.getStructures().add(null); //initial null value to be replaced by the value of the returned batch item

        result.put(
            new FieldKey("rGroups", new DisplayOptions("detailSecondary")),
            new AbstractPostProcessBatchItem<Integer>(groupItemIndex) {

              @Override
              public PostProcessMolecule get() {
                return new PostProcessMolecule(new ChMolecule(rGroup.getStructures().get(getItemContext())), null);
              }

              @Override
              public void set(BatchResultSet result) {
                //Replace translated item in the proper position
                rGroupResult.getStructures().set(getItemContext(), result);
              }

            });

      }

      // The group is added right away. Its slots stay null until the batch set calls fill them.
      getrGroups().add(rGroupResult);

    }

    return result;
  }

}
