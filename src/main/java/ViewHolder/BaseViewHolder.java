package ViewHolder;

/*
 * Base class for the list view holders.
 */
public class BaseViewHolder {

}
