/*
 * Builds a MarkushEnumerationPlugin from the enumeration parameters, runs it on a
 * property-stripped clone of the RgMolecule, and either reports the library size or wraps the
 * prepared plugin in an ImportMoleculeProvider that streams the enumerated structures. The
 * provider pulls results from a MarkushIterator through an ordered processor on the task manager's
 * executor. Each result becomes a ChMolecule with its colors cleared and R-group properties set by
 * a MarkushMarker, and the colored structure is attached as mrv bytes. Column headers and the
 * returned statistics come from the same marker-based statistics.
 */
package beldetia.jchem.ws2.markush;

import beldetia.jchem.importer.util.ImportCallback;
import beldetia.jchem.importer.util.ImportMoleculeProvider;
import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.webservice2.util.importutil.PropertyStatistics2HeaderInfo;
import beldetia.jchem.ws2.markush.source.MarkushEnumerationSource;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.util.WsMolExporter;
import beldetia.jchem.ws2base.util.orderedprocessor.DefaultOrderedProcessorFactory;
import beldetia.jchem.ws2base.util.orderedprocessor.OrderedProcessor;
import beldetia.jchem.ws2base.util.orderedprocessor.OrderedProcessorFactory;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStream;
import beldetia.jchem.ws2common.calculator.dto.MarkushEnumerationParams;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.importer.PropertiesStatistics;
import beldetia.jchem.ws2common.importer.PropertyDbType;
import beldetia.jchem.ws2common.importer.PropertyDisplayType;
import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.util.MolFilter;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class responsible for creating and running {@link MarkushEnumerationPlugin} instances.
 */
public class MarkushEnumerator {

    static final Logger LOG = LoggerFactory.getLogger(MarkushEnumerator.class);

    /**
     * Key used both for the colored structure stored in each molecule's additional data and for
     * the matching column in the statistics.
     */
    private static final String COLORED_MOL = "Colored Structure";

    /**
     * One factory shared by every provider this class creates.
     */
    private static final OrderedProcessorFactory processorFactory = new DefaultOrderedProcessorFactory();

    /**
     * A single filter is returned unchanged; otherwise all filters are joined by AND. An empty
     * list yields a filter that accepts every molecule, since the result stays true.
     */
    private static MolFilter combineFilters(List<MolFilter> filters){
        if (filters.size()==1){
            return filters.get(0);
        }
        return new MolFilter(){
            @Override
            public boolean accept(Molecule molecule) {
                boolean result = true;
                for (MolFilter filter: filters){
                    // The non-short-circuit &= runs every filter even after one rejects. For
                    // example, with [valence, chemterm], a valence failure still evaluates the
                    // ChemTerm and then returns false.
                    result &= filter.accept(molecule);
                }
                return result;
            }
        };
    }

    public static MarkushEnumerationPlugin getPluginInstance(MarkushEnumerationParams parameters, boolean enumCodeNeeded) throws PluginException {
        // Null parameters fall back to a default MarkushEnumerationParams, so the flags read below
        // have values.
        MarkushEnumerationParams params = (parameters==null)? new MarkushEnumerationParams():parameters;
        MarkushEnumerationPlugin plugin = new MarkushEnumerationPlugin();
        plugin.setEnumCodeNeeded(enumCodeNeeded);
        plugin.setColoring(2);
        plugin.setAlignScaffold(true);
        plugin.setEnumerateHomology(params.isEnumerateHomology());
        List<MolFilter> filters = Lists.newArrayList();
        if (params.isHandleValenceErrors()) {
            filters.add(MarkushEnumerationPlugin.FILTER_VALENCE);
        }
        // The ChemTerm filter is added only when the ring strain flag is off and the expression is
        // non-empty. A failure to create it is rethrown as a PluginException.
        if (!params.isRingStrainError() && params.getFilterCT() != null && !"".equals(params.getFilterCT())) {
            try {
                filters.add(ChemtermPredicate.create(params.getFilterCT()));
            } catch (Exception e) {
                throw new PluginException(e.getMessage(), e);
            }
        }
        plugin.setFilter(combineFilters(filters));
        return plugin;
    }

    /**
     * Keeps the plugin together with the exact clone it enumerates, so the marker later reads the
     * same molecule the plugin works on.
     */
    private static class MarkushEnumerationPluginWithRgMolecule {

        private final MarkushEnumerationPlugin plugin;

        private final RgMolecule rgMolecule;


        MarkushEnumerationPluginWithRgMolecule(MarkushEnumerationPlugin plugin, RgMolecule rgMolecule){
            this.plugin = plugin;
            this.rgMolecule = rgMolecule;
        }

        public MarkushEnumerationPlugin getPlugin() {
            return plugin;
        }

        public RgMolecule getRgMolecule() {
            return rgMolecule;
        }
    }

    /**
     * The caller's molecule is cloned and the clone's properties are cleared, leaving the original
     * untouched. checkMolecule, setMolecule and run come before countEnumerations, which needs the
     * run.
     */
    private static MarkushEnumerationPluginWithRgMolecule getPluginInstance(RgMolecule molecule, MarkushEnumerationParams params, boolean enumCodeNeeded) throws PluginException{
        Preconditions.checkArgument(params != null, "Missing parameters for Markush enumeration");
        RgMolecule clonedMolecule = molecule.cloneMoleculeWithDocument();
        clonedMolecule.properties().clear();
        MarkushEnumerationPlugin plugin = getPluginInstance(params, enumCodeNeeded);
        plugin.checkMolecule(clonedMolecule);
        plugin.setMolecule(clonedMolecule);
        plugin.run();
        BigInteger count = plugin.countEnumerations();
        // Random enumeration is switched on only when the library is larger than the maximum and
        // the type is RANDOM. For example, with a maximum of 100, a count of 250 turns it on,
        // while a count of 80 keeps the plugin's default mode.
        if( BigInteger.valueOf(params.getMaxStructureCount()).compareTo(count) < 0 &&
                MarkushEnumerationParams.EnumerationType.RANDOM.equals(params.getEnumerationType()) ) {
            plugin.setRandomEnumeration();
        }
        // The limit is reset only after the count and random decision above have used
        // params.getMaxStructureCount().
        plugin.setMaxStructureCount(-1L);
        return new MarkushEnumerationPluginWithRgMolecule(plugin, clonedMolecule);
    }
    
    /**
     * Enumeration codes are not requested, because only the count is read here.
     */
    public static BigInteger enumerationLibrarySize(RgMolecule molecule, MarkushEnumerationParams params) throws Exception {
        MarkushEnumerationPlugin plugin = getPluginInstance(molecule, params, false).getPlugin();
        return plugin.countEnumerations();
    }


    public static ImportMoleculeProvider getMarkushImportProvider(MarkushEnumerationSource source, final MarkushEnumerationParams params,
            final TaskManager taskManager) throws Exception {
        RgMolecule rgMolecule = source.getRgMolecule();
        // Enumeration codes are requested because the marker relies on them and strips them from
        // each output afterwards.
        final MarkushEnumerationPluginWithRgMolecule pluginWithRgMol = getPluginInstance(rgMolecule, params, true);
        return new ImportMoleculeProvider(){

            // Built from the same clone the plugin enumerates.
            private final MarkushMarker marker = new MarkushMarker(pluginWithRgMol.getRgMolecule());

            // Removes colors in place across the molecule's whole document, so callers pass a
            // clone when the colored version must survive.
            private Molecule clearColors(Molecule m) {
                m.getDocument().removeColorsFromMolecules();
                return m;
            }

            @Override
            public PropertiesStatistics writeMolecules(final MoleculeOutputStream out, ImportCallback callback) throws Exception {
                // A null callback is replaced by ImportCallback.DUMMY, so the iterator always has
                // a monitor.
                ImportCallback monitor = callback == null ? ImportCallback.DUMMY : callback;
                Iterator<MarkushIteratorResult> markushIterator = new MarkushIterator(pluginWithRgMol.getPlugin(),params, monitor);
                OrderedProcessor<ChMolecule, MarkushIteratorResult, String> orderedProcessor = processorFactory.newProcesor(
                        taskManager.getExecutor2(),
                        (MarkushIteratorResult markushResult, String context) -> {
                            Molecule originalColoredEnumerationResult = markushResult.getOriginalEnumerationResult();
                            Molecule fixedColoredEnumerationResult = markushResult.getFixedEnumerationResult();
                            // The fixed result is cloned before its colors are cleared, which
                            // keeps the colored original intact for the mrv export below.
                            Molecule markushStructure = clearColors(fixedColoredEnumerationResult.cloneMoleculeWithDocument());
                            // Properties are derived from the original colored result but written
                            // onto the uncolored structure that is sent out.
                            marker.setProperties(originalColoredEnumerationResult, markushStructure);
                            marker.clearEnumCode(fixedColoredEnumerationResult);
                            marker.clearEnumCode(markushStructure);
                            ChMolecule molecule = new ChMolecule(markushStructure);
                            try {
                                molecule.getAdditionalData().put(COLORED_MOL, WsMolExporter.exportToBinFormat(fixedColoredEnumerationResult, "mrv"));
                                return molecule;
                            } catch (IOException e) {
                                // The IOException is wrapped unchecked because the lambda cannot
                                // throw checked exceptions.
                                throw new IllegalStateException(e.getMessage(), e);
                            }
                        }
                );
                // Converted molecules are pulled lazily through the buffered processor, with 20
                // and a null context passed as its arguments.
                Iterator<ChMolecule> chMoleculeIterator = orderedProcessor.createBufferedProcessor(markushIterator, null, 20);
                while (chMoleculeIterator.hasNext()) {
                    ChMolecule molecule = chMoleculeIterator.next();
                    out.write(molecule, null);
                    // Flushing after each write pushes every molecule to the stream as soon as it
                    // is produced.
                    out.flush();
                }
                return getPropertiesStatistics();
            }

            // Declares the colored-structure column first, then one structure column per R-group
            // name, then merges the marker's own property statistics.
            private PropertiesStatistics getPropertiesStatistics() {
                PropertiesStatistics stats = new PropertiesStatistics();
                stats.update(COLORED_MOL, PropertyDbType.BLOB, PropertyDisplayType.STRUCTURE, 0);
                List<String> rGroupNames = marker.getRGroupNameList();
                for(String groupName : rGroupNames) {
                    stats.update(groupName, PropertyDbType.BLOB, PropertyDisplayType.STRUCTURE, 0);
                }
                stats.updateAll(marker.getPropertiesStatistics());
                return stats;
            }

            @Override
            public Map<String, HeaderInfo> getColumnHeaders() {
                // Headers come from the same statistics that writeMolecules returns, so the
                // columns match the written data.
                return PropertyStatistics2HeaderInfo.getHeaders(getPropertiesStatistics());
            }

        };
    }
    
}
