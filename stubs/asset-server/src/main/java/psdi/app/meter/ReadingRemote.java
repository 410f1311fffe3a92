// Stands in for the asset server's meter reading record interface.
package psdi.app.meter;

import psdi.mbo.MboRemote;

public interface ReadingRemote extends MboRemote
{
}
