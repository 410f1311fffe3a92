// Stands in for the asset server's spelling checker session held by the web client session.
package psdi.webclient.beans.common;

public class SpellingSessionAdapter
{
}
