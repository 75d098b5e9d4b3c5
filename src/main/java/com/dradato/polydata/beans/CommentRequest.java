/*
 * Holds the single comment text sent when posting a comment.
 */
package com.dradato.polydata.beans;

/**
 * Comment post request body
 */
public class CommentRequest {

	protected String comment;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
