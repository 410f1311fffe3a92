package psdi.webclient.applet.wfcanvas;

/**
 * A relationship from a source node to a target node, positive or negative.
 */
public class WorkflowRelationship
{
  protected WorkflowNode source;
  protected WorkflowNode target;
  /**
   * Defaults to false, so a relationship is positive unless setNegative(true) is called.
   */
  protected boolean negative;

  /**
   * Nodes are held by reference, not looked up by ID; neither argument is checked for null.
   */
  public WorkflowRelationship(WorkflowNode source, WorkflowNode target)
  {
    this.source = source;
    this.target = target;
  }

  public WorkflowNode getSource()
  {
    return source;
  }

  public WorkflowNode getTarget()
  {
    return target;
  }

  public boolean isNegative()
  {
    return negative;
  }

  public void setNegative(boolean negative)
  {
    this.negative = negative;
  }
}
