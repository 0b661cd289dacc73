package com.linktop.API;

/**
 * Stand-in for the bracelet maker's SDK class (no registry serves that SDK): the HTTP status of a cloud call
 * and its answer.
 */
public class CSSResult<S, R> {

	private final S status;
	private final R resp;

	public CSSResult(S status, R resp) {
		this.status = status;
		this.resp = resp;
	}

	public S getStatus() {
		return status;
	}

	public R getResp() {
		return resp;
	}
}
