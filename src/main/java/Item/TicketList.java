/*
 * Plain holder for a ticket entry's title, id, content and integer rank.
 */
package Item;

public class TicketList {
	public String title;
	public String id;
	public String content;
	public int rank;

}
