package cn.brirovia.puzzlebox.sdk.api;

/**
 * Launch puzzle box or sync data to puzzle box callback interface.
 */
public interface TacotyBoxListener {
	/**
	 * Sync data or launch puzzle box succeed.
	 */
	void listenerSucceed();

	/**
	 * Sync data or launch puzzle box failed.
	 * 
	 * @param errCode
	 */
	void launchFailed(int errCode);
}
