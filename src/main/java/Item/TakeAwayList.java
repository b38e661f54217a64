/*
 * One takeaway order line: a food item's id, name, price and quantity, on top of shop data copied
 * from a ShopLocation.
 */
package Item;

public class TakeAwayList  extends ShopLocation{

	public String foodID = "";
	public String foodName = "";
	public double foodPrice = 0;
	public int orderQty = 0;
	public String shopID;
	
	
	public TakeAwayList(){
	}
	
	public TakeAwayList(ShopLocation sl){
		super(sl);
	}
	
}
