/*
 * Remote interface of a purchasing line specification record, adding no methods.
 */
package psdi.app.po;

import psdi.mbo.MboRemote;

public interface PDSpecRemote extends MboRemote
{
}
