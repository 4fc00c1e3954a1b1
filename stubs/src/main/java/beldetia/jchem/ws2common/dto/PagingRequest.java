// Stand-in for the server platform's paging request: an offset and a row limit.
package beldetia.jchem.ws2common.dto;

public class PagingRequest {

    private final int offset;
    private final int limit;

    public PagingRequest(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public int getOffset() { return offset; }
    public int getLimit() { return limit; }
}
