// Stand-in for the server platform's structure link generator provider: nothing calls its members, so it has none.
package beldetia.jchem.ws2base.content.structure;

public interface StructureLinkGeneratorProvider {
}
