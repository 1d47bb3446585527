package com.newland.mtype.module.common.emv;

/**
 * Stand-in for the Newland SDK's EmvTransController: the running EMV transaction handed to the
 * EMV callbacks.
 */
public interface EmvTransController {
}
