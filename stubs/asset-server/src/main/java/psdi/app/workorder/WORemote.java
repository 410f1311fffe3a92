// Stands in for the asset server's remote interface of a work order.
package psdi.app.workorder;

import psdi.mbo.StatefulMboRemote;

public interface WORemote extends StatefulMboRemote
{
}
