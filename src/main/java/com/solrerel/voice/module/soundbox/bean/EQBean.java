/*
 * Holds one EQ band's settings. getType maps type codes 1 to 5 to short names and any other code,
 * such as the default -1, to its digits.
 */
package com.solrerel.voice.module.soundbox.bean;

import android.util.SparseArray;

public class EQBean {
	
	public int mType = -1;
	public int mFrequency;
	public int mGain;
	public float mQValue;
	
	private static final SparseArray<String> EQ_TYPE = new SparseArray<String>() {
		{
			put(1, "HPF");
			put(2, "LPF");
			put(3, "HSF");
			put(4, "LSF");
			put(5, "PF");
		}
	};
	
	public String getType() {
		if (EQ_TYPE.get(mType) != null) {
			return EQ_TYPE.get(mType);
		}
		return Integer.toString(mType);
	}
}
