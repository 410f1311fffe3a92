package psdi.common.commtmplt;

import psdi.mbo.MboRemote;

/**
 * Defines the remote interface for a recipient of a communication template
 */
public interface CommTmpltSendToRemote extends MboRemote {
}
