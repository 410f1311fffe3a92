/*
 * Parses a comma-separated text description of a workflow into a Workflow of nodes and
 * relationships, and builds a separate workflow of toolbar drag nodes from a list of ids. In
 * buildWorkflow the workflow, node and relationship lines are read in one pass, but relationship
 * lines are only queued; they are linked in a second pass through an id-to-node index once every
 * node exists. A relationship may therefore appear before the nodes it joins.
 */
package psdi.webclient.applet.wfcanvas.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import psdi.webclient.applet.wfcanvas.Workflow;
import psdi.webclient.applet.wfcanvas.WorkflowNode;
import psdi.webclient.applet.wfcanvas.WorkflowRelationship;

/**
 * Handles input and output for simple text file based workflows and flows. 
 * Sample workflow file:
 * # workflow,id,title
 * workflow,ID3,ID3 Algorithm
 * # node,id,row,column,title,type[,flags]
 * node,root,0,0,Root Node,data,current
 * node,node1,4,4,Node 1,data
 * # relationship,sourceNodeID,targetNodeID[,negative]
 * relationship,root,node1,negative
 * 
 */
public class WorkflowUtilities
{
  /**
   * Builds a new workflow from the input stream loaded in.
   */
  public static Workflow buildWorkflow(InputStream input) throws IOException
  {
    // The id "1" stays only if no workflow line is read.
    Workflow workflow = new Workflow("1");
    String line;
    BufferedReader in = new BufferedReader(new InputStreamReader(input));
    Hashtable nodeIndex = new Hashtable();
    WorkflowRelationship rel;
    Vector tokens, fromTos = new Vector();
    WorkflowNode node;
    String type;
    WorkflowNode fromNode;
    WorkflowNode toNode;

    try
    {
      while ((line = in.readLine()) != null)
      {
        if (line.startsWith("#"))
        {
          continue;
        }

        tokens = StringTools.btokenize(line, ',');

        type = (String)tokens.elementAt(0);

        // Queued tokens are resolved after reading ends, so forward references to later nodes
        // work.
        if (type.equals("relationship"))
        {
          fromTos.add(tokens);
          // Skip these for now
        }

        if (type.equals("workflow"))
        {
          workflow.setId((String)tokens.elementAt(1));
          workflow.setTitle((String)tokens.elementAt(2));
        }

        if (type.equals("node"))
        {
          node = new WorkflowNode((String)tokens.elementAt(1));
          workflow.addNode(node);
          // A repeated node id replaces the earlier entry here, so relationships attach to the
          // last node with that id, although both are passed to addNode.
          nodeIndex.put(node.getId(), node);

          try
          {
            // If the row parses and the column fails, the row is kept and only the column stays
            // unset.
            node.setRow(Integer.parseInt((String)tokens.elementAt(2)));
            node.setColumn(Integer.parseInt((String)tokens.elementAt(3)));
          }
          catch (NumberFormatException e)
          { // skip, no grid
          }

          node.setTitle((String)tokens.elementAt(4));

          node.setType((String)tokens.elementAt(5));

          // The seventh field is a flag: "current" marks the node with state 1, and a value such
          // as "error.foo" becomes its error key.
          if (tokens.size() > 6)
          {
            if (tokens.elementAt(6).equals("current"))
            {
              node.setState(1);
            }
            if (((String)tokens.elementAt(6)).startsWith("error."))
            {
              node.setErrorKey((String)tokens.elementAt(6));
            }
          }

        }

      }
    }
    finally
    {
      in.close();
    }

    // Add relationships once all nodes are known
    for (int i = 0; i < fromTos.size(); i++)
    {
      tokens = (Vector)fromTos.elementAt(i);
      fromNode = (WorkflowNode)nodeIndex.get(tokens.elementAt(1));
      toNode = (WorkflowNode)nodeIndex.get(tokens.elementAt(2));
      // A relationship naming an unknown id on either end is dropped without notice.
      if (fromNode != null && toNode != null)
      {
        rel = new WorkflowRelationship(fromNode, toNode);
        workflow.addRelationship(rel);
        // Only an exact fourth field "negative" sets this; "relationship,a,b" stays positive.
        rel.setNegative(tokens.size() >= 4 &&
          tokens.elementAt(3).equals("negative"));
      }
    }

    return workflow;
  }

  /**
   * Builds a workflow from the given String of toolbar node IDs.
   */
  public static Workflow buildWorkflowDragIcons(String toolbarDragNodes)
  {
    Workflow workflow = new Workflow("toolbardragnodes");
    String nodeId;
    WorkflowNode node;
    StringTokenizer tokens;

    // StringTokenizer skips empty tokens, so "start,,task" gives two nodes, each using its id as
    // title and type at row 0, column 0.
    tokens = new StringTokenizer(toolbarDragNodes,",");
    while (tokens.hasMoreTokens())
    {
      nodeId = tokens.nextToken();

      node = new WorkflowNode(nodeId);
      workflow.addNode(node);

      node.setRow(0);

      node.setColumn(0);

      node.setTitle(nodeId);

      node.setType(nodeId);
    }
    return workflow;
  }
}
