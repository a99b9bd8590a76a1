/*
 * Writes the network's MCC, MNC and locale country into the wizard's info text on the UI thread;
 * for example, 234, 15 and GB give "config :234:15:GB". NoConfigUpdater later quotes this text.
 */
package uk.co.beltavex.smartmessenger.wizards;

final class CarrierInfoUpdater implements Runnable {
	private int mcc;
	private int mnc;
	private String country;
	private SM_mms_wizard_dialog dialog;

	CarrierInfoUpdater(final SM_mms_wizard_dialog dialog,
			final int mcc, final int mnc, final String country) {

		this.dialog = dialog;
		this.mcc = mcc;
		this.mnc = mnc;
		this.country = country;

	}

	@Override
	public final void run() {

		dialog.infoText.setText("config :" + Integer.toString(mcc) + ":" + Integer.toString(mnc)
				+ ":" + country);
	}
}
