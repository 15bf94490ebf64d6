package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.fscounters;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.ResultResponse;

/**
 * Reply of fscounters.json: the result code and the counters kept by the fiscal storage.
 */
public class FsCountersResponse extends ResultResponse {

	/**
	 * Null when the reply has no "fsCounters" key, so check it before use.
	 */
	@SerializedName("fsCounters")
	private FsCounters fsCounters;

	public FsCounters getFsCounters() {
		return fsCounters;
	}
}
