// Stand-in for the chemistry toolkit's superatom group; only its expansion state is kept.
package beldetia.struc;

public class Sgroup {

    private int xState;

    public int getXState() { return xState; }
    public void setXState(int xState) { this.xState = xState; }
}
