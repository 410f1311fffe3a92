// Stands in for the asset server's workflow director: the next direction that workflow gives the user.
package psdi.workflow;

import psdi.util.MXSession;

public class WorkflowDirector
{
	private String title;
	private String body;

	public WorkflowDirector(MXSession session)
	{
	}

	/**
	 * Always null here; the real director gives workflow's next direction.
	 */
	public String getNextDirectionTitle()
	{
		return title;
	}

	public String getNextDirectionBody()
	{
		return body;
	}

	public void clearDirections()
	{
		title = null;
		body = null;
	}
}
