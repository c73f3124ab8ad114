package com.belsano.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * Result callback of the BELSANO SDK: a result code and its values.
 */
public interface NBResult {
	/**
	 * The empty result, for codes that carry no values.
	 */
	Map<String, String> DEFAULT_RESULT = new HashMap<String, String>();

	/**
	 * Results from NBUtils.post run on the main thread with a non-null map. DEFAULT_RESULT is one
	 * shared map, so receivers must not put into it.
	 */
	void onResult(int nbResultCode, Map<String, String> result);
}
