/*
 * Serializable holder for a play list of maps together with a total count and an item number, plus
 * a toString that prints the total and each map.
 */
package com.lorrefen.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PlaySetsData implements Serializable{

	private int mTotals;
	private int mItemNumber;

	private List<Map<String,Object>> mPlayList;
	
	public int getTotals() {
		return mTotals;
	}
	public void setTotals(int mTotals) {
		this.mTotals = mTotals;
	}
	public List<Map<String, Object>> getPlayList() {
		return mPlayList;
	}
	public void setPlayList(List<Map<String, Object>> mPlayList) {
		this.mPlayList = mPlayList;
	}
	
	/**
	 * The total is always printed; the braces and the maps appear only when the play list is
	 * non-null, so an empty list prints as "{  }".
	 */
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("total: ").append(mTotals).append(" ");
		if (mPlayList != null) {
			builder.append("{ ");
			for (Map<String, Object> m: mPlayList) {
				builder.append(m.toString()).append(" ");
			}
			builder.append(" }");
		}
		
		return builder.toString();
	}
	public int getItemNumber() {
		return mItemNumber;
	}
	public void setItemNumber(int mItemNumber) {
		this.mItemNumber = mItemNumber;
	}
	
}
