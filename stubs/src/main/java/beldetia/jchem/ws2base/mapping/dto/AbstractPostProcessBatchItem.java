// Stand-in for the server platform's post-process item base that carries a context value.
package beldetia.jchem.ws2base.mapping.dto;

public abstract class AbstractPostProcessBatchItem<C> implements PostProcessBatchItem {

    private final C itemContext;

    public AbstractPostProcessBatchItem(C itemContext) {
        this.itemContext = itemContext;
    }

    public C getItemContext() {
        return itemContext;
    }
}
