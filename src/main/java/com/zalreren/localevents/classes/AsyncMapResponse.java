/*
 * Callback whose single method hands a LocationInfo result to the implementer.
 */
package com.zalreren.localevents.classes;

public interface AsyncMapResponse {
	void processFinish(LocationInfo output);
}
