// Stand-in for the server platform's calculated fields of one molecule, with molecules still to be turned
// into their display form (batch items, never serialised).
package beldetia.jchem.ws2base.mapping.dto;

import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.mapping.dto.AdvancedFieldResultDto;
import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;
import beldetia.struc.Molecule;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AdvancedFieldResult extends AdvancedFieldResultDto implements PostProcessBatchProvider {

    private transient ListMultimap<FieldKey, PostProcessBatchItem> batchItems = MultimapBuilder.linkedHashKeys().arrayListValues().build();

    /** Sets the value and its header. */
    public void put(String key, Object value, FieldType type) {
        HeaderInfo header = new HeaderInfo();
        header.setName(key);
        header.setType(type);
        headers.put(key, header);
        values.put(key, value);
    }

    /** multiple: the value is a collection of that type; the header keeps the type only. */
    public void put(String key, Object value, FieldType type, boolean multiple) {
        put(key, value, type);
    }

    /** Sets the value, leaving the headers alone. */
    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) { return values.get(key); }
    public Set<String> keySet() { return values.keySet(); }
    public Object remove(String key) { return values.remove(key); }
    public void setWarningMessage(String warningMessage) { this.warningMessage = warningMessage; }

    /** Puts the molecule's display form under key now; with multiple it is appended to a list there. */
    @SuppressWarnings("unchecked")
    public void addPostProcressData(String key, Molecule molecule, boolean multiple) {
        BatchResultSet set = BatchResultSet.of(molecule);
        if (multiple) {
            Object present = values.get(key);
            List<Object> list = present instanceof List ? (List<Object>) present : new ArrayList<>();
            list.add(set);
            put(key, list, FieldType.MOLECULE);
        } else {
            put(key, set, FieldType.MOLECULE);
        }
    }

    @Override
    public ListMultimap<FieldKey, PostProcessBatchItem> getBatchItems() {
        return batchItems;
    }

    /** A copy with its own value, header and batch item maps (the values themselves are shared). */
    public AdvancedFieldResult copy() {
        AdvancedFieldResult copy = new AdvancedFieldResult();
        copy.values.putAll(values);
        copy.headers.putAll(headers);
        copy.warningMessage = warningMessage;
        copy.batchItems.putAll(batchItems);
        return copy;
    }
}
