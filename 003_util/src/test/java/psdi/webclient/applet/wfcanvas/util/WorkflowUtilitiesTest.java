/*
 * Checks how WorkflowUtilities parses comma-separated text into a Workflow, and how it builds a
 * node-only workflow from a list of names. The text tests cover the header line, comment, blank
 * and unknown lines, forward references in relationships, and the failures and fallbacks for bad
 * fields.
 */
package psdi.webclient.applet.wfcanvas.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import psdi.webclient.applet.wfcanvas.Workflow;
import psdi.webclient.applet.wfcanvas.WorkflowNode;
import psdi.webclient.applet.wfcanvas.WorkflowRelationship;

class WorkflowUtilitiesTest {

  /**
   * Encodes the text as UTF-8 and hands the bytes to buildWorkflow as a stream, so each test
   * states its whole input inline.
   */
  private static Workflow build(String text) throws IOException {
    return WorkflowUtilities.buildWorkflow(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
  }

  private static WorkflowNode node(Workflow wf, int i) {
    return (WorkflowNode) wf.getNodes().elementAt(i);
  }

  @Test
  void buildsWorkflowFromText() throws IOException {
    // A node line gives id, row, column, title, type and an optional field that is either current
    // or an error key. A relationship line gives source id, target id and an optional negative.
    Workflow wf = build("# workflow,id,title\n"
      + "workflow,PR,Purchase approval\n"
      + "\n"
      + "relationship,start,approve\n"
      + "node,start,0,0,Start,start,current\n"
      + "node,approve,1,2,Approve,task,error.noapprover\n"
      + "node,stop,x,3,Stop,stop\n"
      + "relationship,approve,stop,negative\n"
      + "relationship,approve,nowhere\n"
      + "note,ignored\n");

    assertEquals("PR", wf.getId());
    assertEquals("Purchase approval", wf.getTitle());
    assertEquals(3, wf.getNodes().size());
    WorkflowNode start = node(wf, 0), approve = node(wf, 1), stop = node(wf, 2);
    // The current field sets state 1 and leaves no error key, while an error-key field keeps state
    // 0.
    assertEquals(1, start.getState());
    assertNull(start.getErrorKey());
    assertEquals("Approve", approve.getTitle());
    assertEquals("task", approve.getType());
    assertEquals(1, approve.getRow());
    assertEquals(2, approve.getColumn());
    assertEquals(0, approve.getState());
    assertEquals("error.noapprover", approve.getErrorKey());
    // A bad row leaves the node off the grid.
    assertEquals(0, stop.getRow());
    assertEquals(0, stop.getColumn());

    // The forward reference is joined and the one naming an unknown node is dropped.
    Vector rels = wf.getRelationships();
    assertEquals(2, rels.size());
    WorkflowRelationship first = (WorkflowRelationship) rels.elementAt(0);
    WorkflowRelationship second = (WorkflowRelationship) rels.elementAt(1);
    assertSame(start, first.getSource());
    assertSame(approve, first.getTarget());
    assertFalse(first.isNegative());
    assertSame(approve, second.getSource());
    assertSame(stop, second.getTarget());
    assertTrue(second.isNegative());
  }

  @Test
  void workflowWithoutHeaderKeepsDefaultId() throws IOException {
    Workflow wf = build("node,a,0,0,A,task\nnode,b,0,1,B,task\n");
    // With no workflow line, the id stays at the builder's own default.
    assertEquals("1", wf.getId());
    assertEquals(2, wf.getNodes().size());
  }

  @Test
  void shortNodeLineFailsTheBuild() {
    // A node line with only five fields is not skipped: reading the missing type throws and aborts
    // the whole build.
    assertThrows(ArrayIndexOutOfBoundsException.class,
      () -> build("node,a,0,0,A,task\nnode,b,0,1,B\n"));
  }

  @Test
  void buildsToolbarDragNodesFromBundleList() {
    // The two trailing commas add empty names, yet only three nodes result, so empty entries are
    // skipped.
    Workflow wf = WorkflowUtilities.buildWorkflowDragIcons(Resources.getString("toolbar.dragnodes") + ",,");
    assertEquals("toolbardragnodes", wf.getId());
    assertEquals(3, wf.getNodes().size());
    String[] ids = {"start", "task", "stop"};
    for (int i = 0; i < ids.length; i++) {
      WorkflowNode n = node(wf, i);
      assertEquals(ids[i], n.getId());
      assertEquals(ids[i], n.getTitle());
      assertEquals(ids[i], n.getType());
      assertEquals(0, n.getRow());
      assertEquals(0, n.getColumn());
    }
    assertTrue(wf.getRelationships().isEmpty());
  }
}
