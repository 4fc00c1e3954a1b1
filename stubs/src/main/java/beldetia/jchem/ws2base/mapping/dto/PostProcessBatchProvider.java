// Stand-in for the server platform's source of post-process items, by field.
package beldetia.jchem.ws2base.mapping.dto;

import com.google.common.collect.ListMultimap;

public interface PostProcessBatchProvider {

    ListMultimap<FieldKey, PostProcessBatchItem> getBatchItems();
}
