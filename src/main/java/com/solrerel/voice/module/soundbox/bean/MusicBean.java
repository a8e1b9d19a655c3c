/*
 * Holds a track's number and name, set by constructor or setters. toString prints both, e.g.
 * MusicBean{mNo=3, mName='Song'}.
 */
package com.solrerel.voice.module.soundbox.bean;

public class MusicBean {

	private int mNo;

	private String mName;

	public int getNo() {
		return mNo;
	}

	public void setNo(int mNo) {
		this.mNo = mNo;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String mName) {
		this.mName = mName;
	}

	public MusicBean(int no, String name) {
		mNo = no;
		mName = name;
	}

	public MusicBean() {
		
	}

	@Override
	public String toString() {
		return "MusicBean{" +
				"mNo=" + mNo +
				", mName='" + mName + '\'' +
				'}';
	}
}
