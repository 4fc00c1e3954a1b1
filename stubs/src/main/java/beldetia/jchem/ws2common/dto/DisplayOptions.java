// Stand-in for the server platform's display options of a calculated field.
package beldetia.jchem.ws2common.dto;

public class DisplayOptions {

    private String name;
    private boolean skipPostProcess;

    public DisplayOptions() {
    }

    public DisplayOptions(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public boolean isSkipPostProcess() { return skipPostProcess; }
    public void setSkipPostProcess(boolean skipPostProcess) { this.skipPostProcess = skipPostProcess; }
}
