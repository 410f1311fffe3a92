// Stands in for the asset server's shared helpers.
package psdi.util;

import java.rmi.RemoteException;

import psdi.server.MXServer;

public class CommonUtil
{
	/**
	 * The task id after maxTask: the seed when none reaches it, else the next step of the interval
	 * above the seed (seed 10, interval 10: 15 gives 20).
	 */
	public static int getNextTaskID(int maxTask, String seedVar, String intervalVar, String orgSite) throws MXException, RemoteException
	{
		int seed = MXFormat.stringToInt(MXServer.getMXServer().getMaxVar().getString(seedVar, orgSite));
		int interval = MXFormat.stringToInt(MXServer.getMXServer().getMaxVar().getString(intervalVar, orgSite));
		if (maxTask < seed)
			return seed;
		return seed + ((maxTask - seed) / interval + 1) * interval;
	}
}
