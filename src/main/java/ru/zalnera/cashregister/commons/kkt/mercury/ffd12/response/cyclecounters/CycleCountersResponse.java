package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cyclecounters;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.ResultResponse;

/**
 * Reply of cyclecounters.json: the result code and the counters of the current shift.
 */
public class CycleCountersResponse extends ResultResponse {

	/**
	 * Null when the reply has no "cycleCounters" key, so check it before use.
	 */
	@SerializedName("cycleCounters")
	private CycleCounters cycleCounters;

	public CycleCounters getCycleCounters() {
		return cycleCounters;
	}
}
