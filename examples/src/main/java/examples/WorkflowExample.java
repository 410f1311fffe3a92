/*
 * Loads a workflow definition from the classpath resource approval.wf and prints the workflow's id
 * and title, then each node and each relationship. It then reads typed values from the canvas
 * resource bundle and prints them. WorkflowUtilities.buildWorkflow turns the stream into a
 * Workflow. The node and relationship lists are iterated as Object, so each element is cast before
 * use. The toolbar palette is built from the string stored under toolbar.dragnodes.
 */
package examples;

import java.io.InputStream;

import psdi.webclient.applet.wfcanvas.Workflow;
import psdi.webclient.applet.wfcanvas.WorkflowNode;
import psdi.webclient.applet.wfcanvas.WorkflowRelationship;
import psdi.webclient.applet.wfcanvas.util.Resources;
import psdi.webclient.applet.wfcanvas.util.WorkflowUtilities;

/**
 * Builds a workflow from a text file, prints its nodes and relationships,
 * and reads a few typed settings of the canvas bundle.
 */
public class WorkflowExample
{
  public static void main(String[] args) throws Exception
  {
    Workflow workflow;
    // getResourceAsStream resolves approval.wf relative to this class's package and gives null
    // when the resource is absent. Try-with-resources closes the stream as soon as buildWorkflow
    // returns.
    try (InputStream in = WorkflowExample.class.getResourceAsStream("approval.wf"))
    {
      workflow = WorkflowUtilities.buildWorkflow(in);
    }
    System.out.println("Workflow " + workflow.getId() + ": " + workflow.getTitle());
    for (Object o : workflow.getNodes())
    {
      WorkflowNode node = (WorkflowNode)o;
      // A state of 1 is shown as the current node, and the error key is appended only when it is
      // not null.
      System.out.println("  node " + node.getId() + " '" + node.getTitle() + "' " + node.getType()
        + " at " + node.getRow() + "," + node.getColumn()
        + (node.getState() == 1 ? " (current)" : "")
        + (node.getErrorKey() != null ? " " + node.getErrorKey() : ""));
    }
    for (Object o : workflow.getRelationships())
    {
      WorkflowRelationship rel = (WorkflowRelationship)o;
      System.out.println("  " + rel.getSource().getId() + (rel.isNegative() ? " -no-> " : " --> ")
        + rel.getTarget().getId());
    }
    // The node count is passed as the single value for the status.nodes text.
    System.out.println(Resources.formatSingleValue("status.nodes", workflow.getNodes().size()));
    System.out.println("Toolbar nodes: "
      + WorkflowUtilities.buildWorkflowDragIcons(Resources.getString("toolbar.dragnodes")).getNodes().size());
    System.out.println("canvas.size = " + Resources.getDimension("canvas.size"));
    System.out.println("canvas.background = " + Resources.getColor("canvas.background"));
    System.out.println("canvas.grid = " + Resources.getBoolean("canvas.grid") + ", gridsize = " + Resources.getInt("canvas.gridsize"));
    System.out.println("node.font = " + Resources.getFont("node.font"));
    System.out.println("key.delete = " + Resources.getKeyStroke("key.delete"));
    System.out.println("icon.start = " + Resources.getIcon("icon.start").getIconWidth() + "px");
  }
}
