/*
 * Shows the instrument list as a single-choice alert dialog and passes the tapped row straight to
 * the hosting activity. Row positions come from R.array.instrument_names, so that array's order is
 * what ties a row to an Instrument ordinal.
 */
package com.elvotix.reedpipe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Lists the instruments with the current one, KEY_CURR_INSTRUMENT of the arguments, checked, and
 * hands the pick to the activity as an Instrument ordinal.
 */
public class InstrumentSelectFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Needs arguments to have been set before the dialog is shown; a missing key reads as 0,
		// which checks the first row.
		int currInstru = getArguments().getInt(PlayReedPipe.KEY_CURR_INSTRUMENT);

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.select_instrument)
				.setSingleChoiceItems(R.array.instrument_names, currInstru,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								((InstrumentSelectionListener) getActivity())
										.onInstrumentSelect(which);
								// A single-choice list does not close the dialog by itself, so it
								// is dismissed here after the pick.
								dismiss();
							}
						}).create();
	}
}
