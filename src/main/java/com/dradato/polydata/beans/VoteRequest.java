/*
 * Carries a vote request: the integer vote and the id of the device casting it.
 */
package com.dradato.polydata.beans;

/**
 * Vote request body
 */
public class VoteRequest {

	protected int vote;
	protected String deviceId;

	public int getVote() {
		return vote;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setVote(int vote) {
		this.vote = vote;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
