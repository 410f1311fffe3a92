// Stands in for the asset server's remote interface of a set of crews.
package com.ibm.tivoli.maximo.amcrew.app;

import psdi.mbo.MboSetRemote;

public interface AMCrewSetRemote extends MboSetRemote
{
}
