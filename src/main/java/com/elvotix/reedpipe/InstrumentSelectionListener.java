/*
 * Callback the dialog reaches by casting its host activity to this type.
 */
package com.elvotix.reedpipe;

/**
 * Told of the instrument picked in InstrumentSelectFragment, as an Instrument ordinal.
 */
public interface InstrumentSelectionListener {

	void onInstrumentSelect(int newInstruIndex);
}
