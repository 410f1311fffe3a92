/*
 * Holds one node's identifier, grid row and column, title, type, a numeric state and an error key.
 * Every field except the identifier is set after construction and starts at zero or null.
 */
package psdi.webclient.applet.wfcanvas;

/**
 * A node of a workflow, placed on the canvas grid by row and column.
 * State 1 marks the current node.
 */
public class WorkflowNode
{
  protected String id;
  /**
   * Row and column start at 0, so a node whose position is never set sits in the grid's top-left
   * cell.
   */
  protected int row;
  protected int column;
  protected String title;
  protected String type;
  protected int state;
  /**
   * Stays null until it is set; the tests read it from the seventh field of a node line when that
   * field is not current.
   */
  protected String errorKey;

  public WorkflowNode(String id)
  {
    this.id = id;
  }

  public String getId()
  {
    return id;
  }

  public int getRow()
  {
    return row;
  }

  public void setRow(int row)
  {
    this.row = row;
  }

  public int getColumn()
  {
    return column;
  }

  public void setColumn(int column)
  {
    this.column = column;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public int getState()
  {
    return state;
  }

  public void setState(int state)
  {
    this.state = state;
  }

  public String getErrorKey()
  {
    return errorKey;
  }

  public void setErrorKey(String errorKey)
  {
    this.errorKey = errorKey;
  }
}
