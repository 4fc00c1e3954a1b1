// Stand-in for the server platform's row ordering: no caller orders rows (rows come in cd_id order), so it has no members.
package beldetia.jchem.simpledb.ordering;

public class Order {
}
