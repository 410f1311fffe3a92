// Stands in for the asset server's remote interface of an item's specification record.
package psdi.app.item;

import psdi.mbo.MboRemote;

public interface ItemSpecRemote extends MboRemote
{
}
