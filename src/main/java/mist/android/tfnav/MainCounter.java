package mist.android.tfnav;

/**
 * counter for generated ids
 */
public class MainCounter
	{
	/**
	 * Each call returns the next id, starting at 5000.
	 */
	private static int mainID=5000;

	static int getID()
		{
		return(mainID++);
		}

	}
