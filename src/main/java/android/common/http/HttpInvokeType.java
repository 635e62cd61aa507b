/*
 * Integer codes choosing how HttpEngine combines cache reads and server requests.
 */
package android.common.http;

public class HttpInvokeType
{
	public static final int CACHE_AND_SERVER			= 0;
	public static final int CACHE_OR_SERVER				= 1;
	public static final int CACHE_ONLY					= 2;
	public static final int SERVER_ONLY					= 3;
	public static final int CACHE_SERVER_SAME_RESULT_ONE_CALL = 4;
}
