package psdi.app.assetcatalog;

import psdi.mbo.MboRemote;

/**
 * Remote interface of an asset attribute.
 */
public interface AssetAttributeRemote extends MboRemote
{
}
