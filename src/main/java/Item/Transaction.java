/*
 * Plain holder for a record's id, item, name, point value, and read and create timestamps.
 */
package Item;

public class Transaction {

	public String id;

	public String item;
	public String name;
	public String point;
	public String read_dt;
	public String create_dt;

}
