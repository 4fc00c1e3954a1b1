// Stand-in for the server platform's Markush enumeration parameters, read from request JSON with Gson.
package beldetia.jchem.ws2common.calculator.dto;

public class MarkushEnumerationParams {

    public enum EnumerationType {
        SEQUENTIAL, RANDOM
    }

    private boolean enumerateHomology;
    private boolean handleValenceErrors;
    private boolean ringStrainError;
    private String filterCT;
    private long maxStructureCount = 1000;
    private EnumerationType enumerationType = EnumerationType.SEQUENTIAL;
    private boolean duplicateFiltering;
    private Boolean asyncStorage;

    public boolean isEnumerateHomology() { return enumerateHomology; }
    public boolean isHandleValenceErrors() { return handleValenceErrors; }
    public boolean isRingStrainError() { return ringStrainError; }
    public String getFilterCT() { return filterCT; }
    public long getMaxStructureCount() { return maxStructureCount; }
    public EnumerationType getEnumerationType() { return enumerationType; }
    public boolean isDuplicateFiltering() { return duplicateFiltering; }

    /** True unless it is set to false. */
    public boolean isAsyncStorage() { return asyncStorage == null || asyncStorage; }
    public void setAsyncStorage(Boolean asyncStorage) { this.asyncStorage = asyncStorage; }
}
