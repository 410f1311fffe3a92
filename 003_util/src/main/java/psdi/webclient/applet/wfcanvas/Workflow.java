/*
 * Holds a workflow's identifier, its title and two lists, one of nodes and one of relationships.
 * Callers fill the lists through the add methods and read them back as the same live Vector
 * objects.
 */
package psdi.webclient.applet.wfcanvas;

import java.util.Vector;

/**
 * A workflow: its ID, title, nodes and the relationships between them.
 */
public class Workflow
{
  protected String id;
  protected String title;
  /**
   * getNodes hands out this Vector itself, so any change made through it shows in the workflow.
   */
  protected Vector nodes = new Vector();
  protected Vector relationships = new Vector();

  public Workflow(String id)
  {
    this.id = id;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public void addNode(WorkflowNode node)
  {
    nodes.addElement(node);
  }

  public Vector getNodes()
  {
    return nodes;
  }

  public void addRelationship(WorkflowRelationship relationship)
  {
    relationships.addElement(relationship);
  }

  public Vector getRelationships()
  {
    return relationships;
  }
}
