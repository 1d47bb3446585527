/*
 * Receives the outcome of a card read: a swipe result or a cancelled read is reported directly,
 * while the EMV methods receive an EmvTransController and an EmvTransInfo, and several of them may
 * throw. DeviceControllerImpl.startTransfer calls only the first and the third method.
 */
package com.evdeto.jlpay.sdk.nl.utils;

import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.external.me11.ME11SwipResult;

/**
 * 刷卡/插卡交易过程回调
 */
public interface TransferListener {
	void onSwipMagneticCard(SwipResult swipRslt);

	void onSwipMagneticCardByME11(ME11SwipResult swipRslt);

	/**
	 * Called by DeviceControllerImpl.startTransfer when the manager returns no swipe result.
	 */
	void onOpenCardreaderCanceled();

	void onError(EmvTransController controller, Exception e);

	void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info) throws Exception;

	void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info) throws Exception;

	void onRequestPinEntry(EmvTransController controller, EmvTransInfo info) throws Exception;

	void onRequestOnline(EmvTransController controller, EmvTransInfo info) throws Exception;

	void onQpbocFinished(EmvTransInfo info);

	void onFallback(EmvTransInfo info) throws Exception;

	void onEmvFinished(boolean isSuccess, EmvTransInfo info) throws Exception;
}
