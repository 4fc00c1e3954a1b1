package beldetia.jchem.ws2.markush;

import beldetia.enumeration.EnumerationTracker;
import beldetia.jchem.webservice2.util.importutil.DefaultTypeResolver;
import beldetia.jchem.ws2base.util.WsMolExporter;
import beldetia.jchem.ws2common.importer.PropertiesStatistics;
import beldetia.jchem.ws2common.importer.TypeResolver;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Markush Marker class is responsible for tracking and marking R-Group
 * substituents in enumeration result structures. The current implementation is
 * using the {@link EnumerationTracker} from the Marvin framework.
 *
 */
public class MarkushMarker {

  private static final Logger LOG = LoggerFactory.getLogger(MarkushMarker.class);
  private static final String RGROUP_PROPERTY_PATTERN = "%s: %s";
  private static final TypeResolver TYPE_RESOLVER = new DefaultTypeResolver();
  private final PropertiesStatistics propStats = new PropertiesStatistics();
  private final EnumerationTracker enumerationTracker;
  private final List<EnumerationTracker.RGroupOccurrence> rGroupOccurrences;
  /**
   * These properties are never copied or counted under R-group prefixed keys.
   */
  static final String ORIGINAL_ID_PROP = "origId";
  static final Set<String> EXCLUDED_PROPS = ImmutableSet.of("cd_id", "cd_structure", ORIGINAL_ID_PROP, "cd_id_rgroup");
  /**
   * The occurrence's toString() is used both as the property name holding the R-group structure
   * and as the prefix of its copied properties.
   */
  private static final Function<EnumerationTracker.RGroupOccurrence, String> RGROUP_KEY_GENERATOR = new Function<EnumerationTracker.RGroupOccurrence, String>() {
    @Override
    public String apply(EnumerationTracker.RGroupOccurrence rGroupOccurrence) {
      return rGroupOccurrence.toString();
    }
  };

  /**
   *
   * @param basicMarkush The Markush structure to track.
   */
  public MarkushMarker(RgMolecule basicMarkush) {

    this.enumerationTracker = new EnumerationTracker(basicMarkush);
    this.rGroupOccurrences = this.enumerationTracker.getRGroupOccurrences();
    scanProperties(basicMarkush);

  }

  /**
   * For example, prefix "X" and key "logP" give "X: logP".
   */
  private static String getPropertyKey(String rGroupKey, String originalKey) {
    return String.format(RGROUP_PROPERTY_PATTERN, rGroupKey, originalKey);
  }

  private void scanProperties(RgMolecule molecule) {
    for (EnumerationTracker.RGroupOccurrence rGroupOccurrence : rGroupOccurrences) {
      String propertyKeyPrefix = RGROUP_KEY_GENERATOR.apply(rGroupOccurrence);

      // R-group occurrences not defined in this molecule are ignored.
      int rGroupIndex = molecule.findRgroupIndex(rGroupOccurrence.getRGroupId());
      if (rGroupIndex < 0) continue;

      // Statistics cover every member of every R-group, collected at construction, so all possible
      // property columns are known before any result is marked.
      for (int memberIndex = 0; memberIndex < molecule.getRgroupMemberCount(rGroupIndex); memberIndex++) {
        Molecule rGroupMember = molecule.getRgroupMember(rGroupIndex, memberIndex);

        for (String key : rGroupMember.properties().getKeys()) {
          if (!EXCLUDED_PROPS.contains(key)) {
            String propertyKey = getPropertyKey(propertyKeyPrefix, key);
            propStats.update(propertyKey, rGroupMember.properties().getObject(key), TYPE_RESOLVER);
          }
        }
      }
    }
  }

  public void setProperties(Molecule originalEnumerated, Molecule target) {
    // Occurrences missing from this map are skipped, so the target gets no keys for them.
    Map<EnumerationTracker.RGroupOccurrence, Molecule> rGroupPropertyMap = enumerationTracker.getRGroupMap(originalEnumerated);

    for (EnumerationTracker.RGroupOccurrence rGroupOccurrence : rGroupOccurrences) {
      String rGroupKey = RGROUP_KEY_GENERATOR.apply(rGroupOccurrence);

      Molecule mol = rGroupPropertyMap.get(rGroupOccurrence);
      if (mol == null) {
        continue;
      }

      // When export fails, the structure property is not set, but the member's properties are
      // still copied below.
      try {
        target.setProperty(rGroupKey, WsMolExporter.exportToFormat(mol, "mrv"));
      } catch (IOException e) {
        // the R-group structure is left out, its properties are still copied
      }

      for (String key : mol.properties().getKeys()) {
        if (!EXCLUDED_PROPS.contains(key)) {
          String propertyKey = getPropertyKey(rGroupKey, key);

          // Overwrites any existing target property with the same key.
          target.properties().set(propertyKey, mol.properties().get(key));
        }
      }
    }
  }

  /**
   * Lists all R-Groups that are available for this MarkushMarker.
   * @return The list of R-Groups that are available for this MarkushMarker.
   */
  public List<String> getRGroupNameList() {
    // Lists.transform returns a lazy view, so keys are recomputed on each access.
    return Lists.transform(rGroupOccurrences, RGROUP_KEY_GENERATOR);
  }

  /**
   * Clears the enumeration code from the underlying action of a molecule to
   * make it ready to export.
   *
   * @param molecule The returned molecule to export.
   */
  public void clearEnumCode(Molecule molecule) {

    this.enumerationTracker.clearEnumCode(molecule);

  }

  public PropertiesStatistics getPropertiesStatistics() {
    return propStats;
  }
}
