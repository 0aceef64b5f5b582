package ebs.plugins.output;

/**
 * A data handler is a data repository storing data locally in a
 * a data object.
 *
 * @param <Data> a data object storing data locally in a bean
 */
public  interface DataHandler<Data>
{
	/**
	 * Sets the data.
	 * @param data the data
	 */
	public void setData(Data data) ;


	/**
	 * Reads all data from components and stores them into a data object.
	 * @return the data
	 */
    public Data getData() ;
}
